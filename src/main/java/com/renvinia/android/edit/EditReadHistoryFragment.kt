/*
 * Shows and edits the read history of a book on one tab of the edit screen. The working list of
 * read events lives in a view model backed by a SavedStateHandle. The list is turned into
 * RecyclerView cells by generateCells, with an extra "add" cell at the end, and the adapter is
 * refreshed either through DiffUtil in updateCells or through a full notifyDataSetChanged. Adding
 * and editing happen in dialog fragments, whose results come back through child fragment result
 * listeners. readEventToEdit records which event an edit dialog was opened for.
 * recordInitialValues takes a snapshot that getModifiedFieldNames compares against, and updateUi
 * must run after cellsToDisplay changes because it reads that list to show or hide the empty
 * state.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.showSafely
import com.renvinia.android.util.ResourceHelper
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.books.databinding.EditAddReadHistoryCellBinding
import com.renvinia.javamobile.android.books.databinding.EditReadHistoryCellBinding
import com.renvinia.javamobile.android.books.databinding.EditReadHistoryFragmentBinding
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class EditReadHistoryFragment : EditBaseFragmentMaterial() {

	/**
	 * Read when the fragment is built; it supplies the default status for the add button label and
	 * decides whether a finished prefill sets pages read to the book's total.
	 */
	private val bookPrefs: BookPrefs = CLZApplicationBooks.getInstance().prefs

	private var _binding: EditReadHistoryFragmentBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView; touching it outside that window throws a
	 * NullPointerException.
	 */
	private val binding get() = _binding!!

	private lateinit var layoutManager: LinearLayoutManager
	/**
	 * Reads cellsToDisplay directly, so every assignment to that list must be followed by a notify
	 * call or a DiffUtil dispatch to keep the RecyclerView consistent.
	 */
	private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		override fun getItemCount(): Int = cellsToDisplay.size

		override fun getItemViewType(position: Int): Int = cellsToDisplay[position].cellType.viewTypeId

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// View type ids come from CellType.viewTypeId, so any new CellType needs a branch here
			// or this throws.
			if (viewType == CellType.READ_EVENT.viewTypeId) {
				val binding = EditReadHistoryCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
				return ReadEventViewHolder(binding)
			} else if (viewType == CellType.ADD_READ_EVENT.viewTypeId) {
				val binding = EditAddReadHistoryCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
				return AddReadEventViewHolder(binding)
			} else {
				throw IllegalStateException("unrecognized viewtypeid")
			}
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val cell = cellsToDisplay[position]

			if (holder is ReadEventViewHolder) {
				// generateCells pairs every READ_EVENT cell with a non-null event, so the
				// assertion holds for this view type.
				val editReadEvent = cell.editReadEvent!!
				holder.binding.statusTextView.text = editReadEvent.readingStatus.displayName
				// A year of 0 or less counts as an unset date. If both dates are set, a range is
				// shown; if only one is set, it gets a "Start:" or "End:" label; if neither is
				// set, the line is hidden.
				if (editReadEvent.startDateYear > 0 && editReadEvent.endDateYear > 0) {
					holder.binding.dateTextView.text = "${CLZStringUtils.localizedDate(editReadEvent.startDateYear, editReadEvent.startDateMonth, editReadEvent.startDateDay, true)} - ${CLZStringUtils.localizedDate(editReadEvent.endDateYear, editReadEvent.endDateMonth, editReadEvent.endDateDay, true)}"
					holder.binding.dateTextView.visibility = View.VISIBLE
				} else if (editReadEvent.startDateYear > 0) {
					holder.binding.dateTextView.text = "Start: ${CLZStringUtils.localizedDate(editReadEvent.startDateYear, editReadEvent.startDateMonth, editReadEvent.startDateDay, true)}"
					holder.binding.dateTextView.visibility = View.VISIBLE
				} else if (editReadEvent.endDateYear > 0) {
					holder.binding.dateTextView.text = "End: ${CLZStringUtils.localizedDate(editReadEvent.endDateYear, editReadEvent.endDateMonth, editReadEvent.endDateDay, true)}"
					holder.binding.dateTextView.visibility = View.VISIBLE
				} else {
					holder.binding.dateTextView.visibility = View.GONE
				}
				if (!editReadEvent.readBy.isNullOrEmpty()) {
					holder.binding.readByTextView.text = editReadEvent.readBy
					holder.binding.readByTextView.visibility = View.VISIBLE
				} else {
					holder.binding.readByTextView.visibility = View.GONE
				}
				// For example, 120 pages read with a total of 300 shows "120 / 300 pages", with
				// the total in the secondary text color; if the total is 0 (unknown), only "120"
				// is shown.
				if (editReadEvent.pagesRead > 0) {
					val spannableStringBuilder = SpannableStringBuilder()
					spannableStringBuilder.append(editReadEvent.pagesRead.toString())
					val totalNumberOfPages = getTotalNumberOfPages()
					if (totalNumberOfPages > 0) {
						spannableStringBuilder.append(" / ")
						val textColorSecondary = ThemeUtil.getTextColorSecondary(holder.itemView.context)
						spannableStringBuilder.append(totalNumberOfPages.toString(), ForegroundColorSpan(textColorSecondary), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						spannableStringBuilder.append(" pages")
					}
					holder.binding.pagesReadTextView.text = spannableStringBuilder
					holder.binding.pagesReadTextView.visibility = View.VISIBLE
				} else {
					holder.binding.pagesReadTextView.visibility = View.GONE
				}
				holder.binding.deleteButton.setOnClickListener {
					// Removes by identity, so another event with equal content stays in the list;
					// updateCells then animates the removal.
					myViewModel.readEvents = myViewModel.readEvents.filterNot { it === editReadEvent }
					updateCells()
					updateUi()
				}
				holder.itemView.setOnClickListener { editReadEvent(editReadEvent) }

				// The background alternates by adapter position, which is why DiffUtilCallBack
				// also compares row parity: rows that shift by one get rebound with the right
				// color.
				val evenColor = ResourceHelper.getColorForAttr(holder.itemView.context, R.attr.themedListAlternatingBackgroundEven)
				val oddColor = ResourceHelper.getColorForAttr(holder.itemView.context, R.attr.themedListAlternatingBackgroundOdd)
				if (position % 2 == 0) {
					holder.itemView.setBackgroundColor(evenColor)
				} else {
					holder.itemView.setBackgroundColor(oddColor)
				}
			} else if (holder is AddReadEventViewHolder) {
				holder.binding.addButton.setOnClickListener { addNewReadEvent() }
			}
		}
	}
	/**
	 * Scoped to this fragment through viewModels(), so the read events survive configuration
	 * changes together with the fragment.
	 */
	internal val myViewModel: MyViewModel by viewModels()
	internal var cellsToDisplay = listOf<Cell>()

	private val tabTitle: String = "Read History"

	override fun configureForAddManually() {

	}

	override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = listOf()

	override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = listOf()

	override fun getCantSaveMessages(): List<String> = listOf()

	override fun getModifiedFieldNames(): List<String> {
		val changedFieldNames = mutableListOf<String>()
		// The size check is a quick path; the list comparison relies on EditReadEvent equality
		// against the copies taken in recordInitialValues.
		if (myViewModel.initialReadEvents.size != myViewModel.readEvents.size || myViewModel.initialReadEvents != myViewModel.readEvents) {
			changedFieldNames.add("read events")
		}
		return changedFieldNames
	}

	override fun getTabTitle(): String = tabTitle

	override fun getViewHierarchyForPhone(context: Context): View = binding.root

	override fun getViewHierarchyForTablet(context: Context): View = binding.root

	override fun loadValuesFromViewModel() {}

	override fun validateInputs() {}

	override fun applyPrefill(prefillData: PrefillData) {
		// The cast throws if the prefill is not a PreFillDataBooks. Only an explicit true enables
		// the event; null counts as disabled.
		val prefillInfo = prefillData as PreFillDataBooks
		if (prefillInfo.readEventEnabled == true) {
			val readingStatus = prefillInfo.readEventReadingStatus ?: ReadingStatus.NO_STATUS
			var pagesRead = 0
			// When the prefilled status is FINISHED and the preference is on, pages read is set to
			// the book's total page count; otherwise it stays 0, which the adapter hides.
			if (readingStatus == ReadingStatus.FINISHED && bookPrefs.getWhenFinishedSetPagesRead()) {
				pagesRead = getTotalNumberOfPages()
			}
			val editReadEvent = EditReadEvent(
				readingStatus,
				prefillInfo.readEventStartDateYear ?: 0, prefillInfo.readEventStartDateMonth ?: 0, prefillInfo.readEventStartDateDay ?: 0,
				prefillInfo.readEventEndDateYear ?: 0, prefillInfo.readEventEndDateMonth ?: 0, prefillInfo.readEventEndDateDay ?: 0,
				prefillInfo.readEventReadBy, pagesRead
			)
			// Replaces any events already in the list with this single one. Missing date parts
			// became 0 above and therefore display as unset.
			myViewModel.readEvents = listOf(editReadEvent)
			cellsToDisplay = generateCells(myViewModel.readEvents)
			adapter.notifyDataSetChanged()
			updateUi()
		}
	}

	/**
	 * Collectibles that are not Books, or Books with null readEvents, leave the current state
	 * unchanged.
	 */
	override fun loadFromCollectible(collectible: Collectible) {
		(collectible as? Book)?.readEvents?.let { readEvents ->
			myViewModel.readEvents = readEvents
			cellsToDisplay = generateCells(readEvents)
			adapter.notifyDataSetChanged()
			updateUi()
		}
	}

	override fun saveCurrentValuesToViewModel() {}

	override fun clearViews() {
		myViewModel.readEvents = listOf()
		updateCells()
		updateUi()
	}

	override fun recordInitialValues() {
		// Copies each event so the snapshot does not share instances with the working list.
		// Identity-based removal and edit lookups on readEvents therefore cannot touch the
		// baseline.
		myViewModel.initialReadEvents = myViewModel.readEvents.map { it.copy() }
	}

	override fun removeEditViewsFromParent() {}

	/**
	 * The view model's list instance itself is assigned to the book.
	 */
	override fun saveToCollectible(collectible: Collectible) {
		(collectible as? Book)?.readEvents = myViewModel.readEvents
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflate the layout for this fragment
		_binding = EditReadHistoryFragmentBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		layoutManager = LinearLayoutManager(context)
		layoutManager.orientation = LinearLayoutManager.VERTICAL

		binding.recyclerView.layoutManager = layoutManager
		binding.recyclerView.adapter = adapter
		val dividerItemDecoration = DividerItemDecoration(context, 1, 2)
		binding.recyclerView.addItemDecoration(dividerItemDecoration)

		// Clears readEventToEdit so that an add is never treated as a replacement.
		binding.addReadEventButton.setOnClickListener { addNewReadEvent(); myViewModel.readEventToEdit = null }
		// For example, a default status whose display name is "Finished" gives "Mark as finished".
		binding.addReadEventButton.text = "Mark as ${bookPrefs.getNewReadEventDefaultStatus().displayName.lowercase(Locale.ROOT)}"

		childFragmentManager.setFragmentResultListener("AddReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
			val editReadEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
			myViewModel.readEvents = (myViewModel.readEvents + editReadEvent).sortedWith(EditReadEvent.SORT_COMPARATOR)
			updateCells()
			updateUi()
			myViewModel.readEventToEdit = null
		}
		childFragmentManager.setFragmentResultListener("EditReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
			val newEditReadEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
			// Drops the event being edited, matched by identity or else by equal content, adds the
			// edited result, then re-sorts, so an edit can move the row to a new position.
			val editTarget = myViewModel.readEventToEdit
			// If neither search matches, editIndex is -1, nothing is filtered, and the edited
			// event is simply added. The identity search can miss when the stored target is a
			// different instance from the list entry, for example after state restoration.
			val editIndex = myViewModel.readEvents.indexOfFirst { it === editTarget }.takeIf { it >= 0 } ?: myViewModel.readEvents.indexOfFirst { it == editTarget }
			myViewModel.readEvents = (myViewModel.readEvents.filterIndexed { index, _ -> index != editIndex } + newEditReadEvent).sortedWith(EditReadEvent.SORT_COMPARATOR)
			updateCells()
			myViewModel.readEventToEdit = null
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	private fun addNewReadEvent() {
		AddReadEventDialogFragment().apply {
			// The dialog receives the current total page count from the host activity, or 0 if the
			// total is unknown.
			setArguments(getTotalNumberOfPages())
		}.showSafely(childFragmentManager, "add read event")
	}

	private fun editReadEvent(editReadEvent: EditReadEvent) {
		EditReadEventDialogFragment().apply {
			// readEventToEdit is set before the dialog is shown, so the
			// "EditReadEventDialogFragment" listener knows which entry to replace.
			setArguments((activity as? EditActivityBooks)?.getNumberOfPages() ?: 0, editReadEvent)
		}.also { myViewModel.readEventToEdit = editReadEvent }.showSafely(childFragmentManager, "edit read event")
	}

	/**
	 * Returns 0 when the fragment is detached or hosted by any activity other than
	 * EditActivityBooks.
	 */
	fun getTotalNumberOfPages(): Int = (activity as? EditActivityBooks)?.getNumberOfPages() ?: 0

	private fun updateCells() {
		// The diff must be computed against the old cellsToDisplay before it is replaced. The
		// second generateCells call yields an equal list because it wraps the same event
		// instances.
		val diffResult = DiffUtil.calculateDiff(DiffUtilCallBack(cellsToDisplay, generateCells(myViewModel.readEvents)))
		cellsToDisplay = generateCells(myViewModel.readEvents)
		diffResult.dispatchUpdatesTo(adapter)
	}

	private fun updateUi() {
		// generateCells returns no cells only when there are no events, so an empty cell list
		// means there is nothing to show.
		if (cellsToDisplay.isEmpty()) {
			binding.noReadEventsYetContainer.visibility = View.VISIBLE
		} else {
			binding.noReadEventsYetContainer.visibility = View.GONE
		}
	}

	class DiffUtilCallBack(private val oldList: List<Cell>, private val newList: List<Cell>) : DiffUtil.Callback() {
		override fun getOldListSize(): Int = oldList.size
		override fun getNewListSize(): Int = newList.size

		/**
		 * The trailing add cell matches itself because both events are null. Read event cells
		 * match only when they hold the same event instance.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldCell = oldList[oldItemPosition]
			val newCell = newList[newItemPosition]
			return oldCell.cellType == newCell.cellType && oldCell.editReadEvent === newCell.editReadEvent
		}

		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldCell = oldList[oldItemPosition]
			val newCell = newList[newItemPosition]
			return oldCell.cellType == newCell.cellType
				&& oldCell.editReadEvent === newCell.editReadEvent
				&& oldItemPosition % 2 == newItemPosition % 2 // row parity decides the alternating background color
		}
	}

	class ReadEventViewHolder(val binding: EditReadHistoryCellBinding) : RecyclerView.ViewHolder(binding.root)
	class AddReadEventViewHolder(val binding: EditAddReadHistoryCellBinding) : RecyclerView.ViewHolder(binding.root)

	enum class CellType(val viewTypeId: Int) {
		/**
		 * These ids are returned from getItemViewType and decide the branch taken in
		 * onCreateViewHolder.
		 */
		READ_EVENT(0),
		ADD_READ_EVENT(1)
	}

	class MyViewModel(handle: SavedStateHandle) : ViewModel() {
		/**
		 * Each property is stored in the handle under its own name, so its value comes back when
		 * the view model is recreated with saved state.
		 */
		var initialReadEvents: List<EditReadEvent> by handle.delegate(listOf())
		var readEvents: List<EditReadEvent> by handle.delegate(listOf())
		var readEventToEdit: EditReadEvent? by handle.delegate(null)

		// Stores the property in the SavedStateHandle under its own name
		private fun <T> SavedStateHandle.delegate(defaultValue: T): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
			// Falls back to the default both when the key is absent and when null was stored.
			override fun getValue(thisRef: Any, property: KProperty<*>): T = get<T>(property.name) ?: defaultValue

			override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
				set(property.name, value)
			}
		}
	}

	data class Cell(val cellType: CellType, val editReadEvent: EditReadEvent?)

	companion object {
		/**
		 * Two events give three cells: two READ_EVENT cells followed by one ADD_READ_EVENT cell.
		 * With no events, no add cell is produced, and updateUi shows the empty-state container
		 * instead.
		 */
		private fun generateCells(readEvents: List<EditReadEvent>): List<Cell> {
			val cells = mutableListOf<Cell>()
			if (readEvents.isNotEmpty()) {
				cells += readEvents.map { Cell(CellType.READ_EVENT, it) }
				cells += Cell(CellType.ADD_READ_EVENT, null)
			}
			return cells
		}
	}

}
