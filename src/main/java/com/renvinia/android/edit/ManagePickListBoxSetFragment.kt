/*
 * Edits a box set in a dialog with three tabs: details (name, sort name, ISBN, publication date),
 * the ordered list of books in the set, and the front and back covers, which a separate covers
 * fragment handles. bindViews builds the views and tabs and then calls fillFields. fillFields
 * loads values from the stored box set plus the current book, or from the saved-state view model
 * after recreation. onPause copies the field values into the view model, while the book list lives
 * only there and is reordered in place by dragging. On save, didValuesChange compares the edits
 * with the stored box set and its database books, and setChanges writes fields and covers onto the
 * box set before launching saveBooks with the edited order.
 */
package com.renvinia.android.edit

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentBooks
import com.renvinia.android.service.CoverType
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.books.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.util.Collections
import kotlinx.coroutines.launch

class ManagePickListBoxSetFragment : ManagePickListDetailFragment() {

    /**
     * Set in onCreate when a saved state bundle exists; fillFields then restores from the view
     * model instead of reloading the stored box set.
     */
    private var isRestored = false
    private var isCreated = false

    private lateinit var publicationDateEdit: EditDateView
    private lateinit var isbnEdit: EditBarcodeField

    private lateinit var sortnameEditText: TextInputEditText
    private lateinit var displayNameEditText: TextInputEditText

    /**
     * Looked up in bindViews from either the child or the parent fragment manager, and removed
     * again in onDismiss; it keeps its own cover edits and its own view model state.
     */
    private lateinit var editBoxSetCoversFragment: EditBoxSetCoversFragment

    private lateinit var tabLayout: TabLayout
    private lateinit var coverTab: TabLayout.Tab
    private lateinit var booksTab: TabLayout.Tab
    private lateinit var detailTab: TabLayout.Tab

    private lateinit var frameLayout: FrameLayout

    private lateinit var booksPanel: View
    private lateinit var detailPanel: View
    private lateinit var coverPanel: LinearLayout

    private lateinit var filePathHelper: FilePathHelperBooks

    /**
     * Holds the edited values and the book list; because every property is backed by a
     * SavedStateHandle, they survive recreation of the fragment.
     */
    internal val viewModel: MyViewModel by viewModels()

    internal val bookDatabase: BookDatabase = CLZApplicationBooks.getInstance().database

    /**
     * The adapter reads viewModel.boxSetBooks directly and keeps no copy, so any code that
     * replaces that list must notify it, as fillFields does.
     */
    private val adapter = BookRecyclerViewAdapter()

    private var recyclerView: RecyclerView? = null

    /**
     * Drag-only touch handling; the order left in viewModel.boxSetBooks is the order setChanges
     * passes to saveBooks.
     */
    private val itemTouchCallback = object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

            // Only vertical dragging is enabled and no swipe direction is given, so onSwiped has
            // nothing to do.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags)
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

            // The list is swapped before the adapter is notified, because the adapter binds rows
            // from this same list. Each call exchanges the source row with its current target, so
            // dragging row 0 down to 2 one step at a time swaps (0,1) and then (1,2).
            Collections.swap(viewModel.boxSetBooks, source.adapterPosition, target.adapterPosition)
            adapter.notifyItemMoved(source.adapterPosition, target.adapterPosition)
            // notifyItemMoved does not rebind the moved rows, so their number labels would be
            // stale without this pass.
            updatePositionLabels()

            // Returning true tells ItemTouchHelper the move was accepted and the holder now sits
            // at the target position.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {

        }
    }

    /**
     * Every property is a SavedStateHandle delegate, so values written here are restored along
     * with the saved state.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {

        var name: String? by handle.delegate<String?>(null)
        var sortName: String? by handle.delegate<String?>(null)
        var barcode: String? by handle.delegate<String?>(null)
        var publicationDateYear: Int by handle.delegate(0)
        var publicationDateMonth: Int by handle.delegate(0)
        var publicationDateDay: Int by handle.delegate(0)

        /**
         * Stays null until a tab is selected, which lets bindViews fall back to startInBooksTab on
         * the first opening.
         */
        var currentTabIndex: Int? by handle.delegate<Int>()
        /**
         * These BoxSetBook values are stored in the saved state, so their type must be one a
         * Bundle can hold.
         */
        var boxSetBooks: List<BoxSetBook> by handle.delegate<List<BoxSetBook>>(emptyList())
    }

    /**
     * Read only in bindViews and only when no tab index was saved; when true, the dialog opens on
     * the Books tab (index 1).
     */
    var startInBooksTab = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // setChanges needs this helper for the cover file operations.
        filePathHelper = CLZApplicationBooks.getInstance().filePathHelper
        super.onCreate(savedInstanceState)

        // A non-null bundle means the fragment is being recreated, so the edits already saved in
        // the view model must win over the database values.
        isRestored = savedInstanceState != null

        isCreated = true
    }

    /**
     * Dialog width in dp, passed to the base class.
     */
    override fun desiredDialogWidthDP(): Int {
        return 520
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Opens the scanner only when the camera permission was granted.
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showBarcodeScanPopUpFragment()
        }
    }

    /**
     * Returns true only when the camera permission is already granted, and false when no activity
     * is attached. Otherwise it either shows the rationale dialog or asks the system directly and
     * returns false, and the scanner opens later from onRequestPermissionsResult.
     */
    private fun checkCameraPermissions(): Boolean {

        val activity = activity ?: return false

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the dialog's positive button
            // (mCameraPermissionDialogListener) makes the actual request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ThreeButtonDialogFragment.newInstance("Permissions needed", "CLZ Comics needs the camera permission for barcode scanning", mCameraPermissionDialogListener).show(childFragmentManager)
            } else {
                // The fragment's own requestPermissions is used so the result reaches this
                // fragment's onRequestPermissionsResult under PERMISSION_REQUEST_CAMERA.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
            }
            return false
        }

        return true
    }

    private val mCameraPermissionDialogListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
        }
    }

    override fun recordInitialValues() {
        // nothing ... values are set from viewmodel or from getCollectible()
    }

    /**
     * Order matters here: the covers fragment and displayNameEditText must exist before the
     * fillFields call at the end, which uses the one and checks for the other.
     */
    override fun bindViews() {
        super.bindViews()

        // The layout must put the covers fragment in one of these two managers; otherwise the !!
        // throws.
        editBoxSetCoversFragment = ((childFragmentManager.findFragmentById(R.id.editCoversFragment) as? EditBoxSetCoversFragment)
                ?: (parentFragmentManager.findFragmentById(R.id.editCoversFragment) as? EditBoxSetCoversFragment))!!

        tabLayout = getViewForID(R.id.tabLayout) as TabLayout

        frameLayout = getViewForID(R.id.framelayout) as FrameLayout
        detailPanel = getViewForID(R.id.panel1)!!
        booksPanel = getViewForID(R.id.panel2)!!
        coverPanel = getViewForID(R.id.panel3) as LinearLayout

        displayNameEditText = getViewForID(R.id.mpl_displayname) as TextInputEditText
        sortnameEditText = getViewForID(R.id.mpl_sortname) as TextInputEditText

        val editPubDateContainer = getViewForID(R.id.editDateContainer) as? FrameLayout
        // The lambda reads publicationDateEdit only when tapped, after assignment, so the picker
        // opens at the current date and writes the picked date back through setDate.
        publicationDateEdit = EditDateView(requireContext(), "Publication Date") {
            DatePickerFragment.newInstance(publicationDateEdit.dateYear, publicationDateEdit.dateMonth, publicationDateEdit.dateDay) { _, year, month, day ->
                publicationDateEdit.setDate(year, month, day)
            }.show(childFragmentManager, "fragment_tag_edit_date")
        }
        // Without the container the view is never shown, but saveToViewModel, didValuesChange and
        // setChanges still read it.
        if (editPubDateContainer != null) {
            publicationDateEdit.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            editPubDateContainer.addView(publicationDateEdit)
        }

        val editIsbnContainer = getViewForID(R.id.editIsbnContainer) as? FrameLayout
        isbnEdit = EditBarcodeField(requireContext(), "ISBN")
        isbnEdit.setListener(object : EditBarcodeField.Listener {
            override fun barcodeButtonClicked() {
                if (checkCameraPermissions()) {
                    showBarcodeScanPopUpFragment()
                }
            }
        })
        if (editIsbnContainer != null) {
            isbnEdit.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            editIsbnContainer.addView(isbnEdit)
        }

        recyclerView = getViewForID(R.id.recyclerView) as? RecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(DividerItemDecoration(context, 1, 2))
        recyclerView?.adapter = adapter

        // attachToRecyclerView also accepts a null recyclerView.
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView)

        detailTab = tabLayout.newTab().apply { text = "Details" }
        booksTab = tabLayout.newTab().apply { text = "Books" }
        coverTab = tabLayout.newTab().apply { text = "Covers" }
        tabLayout.addTab(detailTab)
        tabLayout.addTab(booksTab)
        tabLayout.addTab(coverTab)

        // The list order fixes the index mapping: 0 Details, 1 Books, 2 Covers. Both
        // setTabVisibilityForIndex and viewModel.currentTabIndex use this mapping.
        val tabs = listOf(detailTab, booksTab, coverTab)
        // A saved index comes first. For example, a first opening with startInBooksTab true and no
        // saved index gives 1 (Books), and after a rotation the stored index is used instead.
        val selectedIndex = viewModel.currentTabIndex ?: (if (startInBooksTab) 1 else 0)
        // Selection happens before the listener is added, so the listener does not fire for it;
        // that is why the panels are set up explicitly on the next line and the index is not
        // written back.
        tabs.getOrNull(selectedIndex)?.select()
        setTabVisibilityForIndex(selectedIndex)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val index = tabs.indexOf(tab)
                viewModel.currentTabIndex = index
                setTabVisibilityForIndex(index)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // The base class's query string prefills the display name and is then cleared so it is
        // used once; fillFields, which runs right after, overwrites it when a box set exists or
        // state is restored.
        displayNameEditText.setText(getQueryString())
        clearQueryString()

        fillFields()
    }

    /**
     * All panels are hidden first and then one is shown, so an index outside 0..2 leaves all three
     * hidden; on Books and Covers the soft keyboard is closed using the frame layout's window
     * token.
     */
    internal fun setTabVisibilityForIndex(selectedIndex: Int) {
        detailPanel.visibility = View.GONE
        booksPanel.visibility = View.GONE
        coverPanel.visibility = View.GONE
        when (selectedIndex) {
            0 -> detailPanel.visibility = View.VISIBLE
            1 -> {
                booksPanel.visibility = View.VISIBLE
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(frameLayout.windowToken, 0)
            }
            2 -> {
                coverPanel.visibility = View.VISIBLE
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(frameLayout.windowToken, 0)
            }
        }
    }

    /**
     * Shown in the child fragment manager under FRAGMENT_TAG_BARCODE_SCANNER; the listener
     * dismisses the scanner and writes the scanned text into the ISBN field.
     */
    private fun showBarcodeScanPopUpFragment() {
        val barcodeScanPopUpFragment = BarcodeScanPopUpFragmentBooks()
        barcodeScanPopUpFragment.extensionSupport = false
        barcodeScanPopUpFragment.listener = object : BarcodeScanPopUpFragment.Listener {
            override fun didScanBarcode(fragment: BarcodeScanPopUpFragment, text: String) {
                fragment.dismiss()
                isbnEdit.value = text
            }
        }

        barcodeScanPopUpFragment.show(childFragmentManager, FRAGMENT_TAG_BARCODE_SCANNER)
    }

    override fun fillFields() {
        if (!::displayNameEditText.isInitialized) { // may be called before bindViews
            return
        }

        // After recreation the book list is not rebuilt: it stays as saved in the view model,
        // including any drag reordering, and only the covers fragment gets the box set again.
        if (isRestored) {
            restoreFieldsFromViewModel()
            editBoxSetCoversFragment.setBoxSet(getCurrentLookupItem() as? BoxSet)
        } else {
            // The current book is matched below by id and not by set membership, so a book already
            // in the box set is not listed twice.
            val boxSetBooks = HashSet<Book>()

            val set = getCurrentLookupItem() as? BoxSet
            if (set != null) {
                editBoxSetCoversFragment.setBoxSet(set)
                displayNameEditText.setText(set.displayName)
                sortnameEditText.setText(set.rawSortName)
                isbnEdit.value = set.isbn
                publicationDateEdit.setDate(set.publicationDateYear, set.publicationDateMonth, set.publicationDateDay)

                //include existing books
                boxSetBooks.addAll(bookDatabase.helper.getBooksForBoxSet(set))
            }

            //add the current book if it is not in the set yet
            val book = collectible as? Book
            if (book != null) {
                if (boxSetBooks.none { it.id == book.id }) {
                    boxSetBooks.add(book)
                }
            }

            // The initial order is the stored box-set order; the user can then reorder by dragging.
            viewModel.boxSetBooks = boxSetBooks.sortedBy { it.getBoxSetOrder() }.map { BoxSetBook.fromBook(it) }
        }

        // Both paths end here, so the covers fragment loads its data and the list redraws whether
        // the values were restored or freshly loaded.
        editBoxSetCoversFragment.loadData()
        adapter.notifyDataSetChanged()
    }

    /**
     * Mirrors saveToViewModel field for field, then lets the covers fragment restore its own
     * values.
     */
    private fun restoreFieldsFromViewModel() {
        displayNameEditText.setText(viewModel.name)
        sortnameEditText.setText(viewModel.sortName)
        isbnEdit.value = viewModel.barcode
        publicationDateEdit.setDate(viewModel.publicationDateYear, viewModel.publicationDateMonth, viewModel.publicationDateDay)
        editBoxSetCoversFragment.loadValuesFromViewModel()
    }

    /**
     * onPause runs before the state is saved, so the view model holds the current edits whenever
     * the fragment is recreated.
     */
    override fun onPause() {
        super.onPause()

        saveToViewModel()
    }

    /**
     * commitAllowingStateLoss is used because the dismissal can come after the state is saved,
     * when a plain commit would throw.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // remove the covers fragment from whichever manager holds it
        if (childFragmentManager.findFragmentById(R.id.editCoversFragment) != null) {
            childFragmentManager.beginTransaction().remove(editBoxSetCoversFragment).commitAllowingStateLoss()
        }
        if (parentFragmentManager.findFragmentById(R.id.editCoversFragment) != null) {
            parentFragmentManager.beginTransaction().remove(editBoxSetCoversFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Text is stored untrimmed; trimming happens only when values are read for comparison or
     * saving.
     */
    private fun saveToViewModel() {
        viewModel.name = displayNameEditText.text.toString()
        viewModel.sortName = sortnameEditText.text.toString()

        viewModel.barcode = isbnEdit.value
        viewModel.publicationDateYear = publicationDateEdit.dateYear
        viewModel.publicationDateMonth = publicationDateEdit.dateMonth
        viewModel.publicationDateDay = publicationDateEdit.dateDay

        editBoxSetCoversFragment.saveCurrentValuesToViewModel()
    }

    /**
     * Returning false keeps the dialog open when the user touches outside it.
     */
    override fun dismissOnTouchOutside(): Boolean {
        return false
    }

    override fun getEnteredDisplayName(): String = trimmedString(displayNameEditText)

    override fun getEnteredSortName(): String = trimmedString(sortnameEditText)

    override fun getLayoutResourceID(): Int {
        return R.layout.fragment_manage_pick_list_boxset
    }

    override fun getFirstEditText(): EditText = displayNameEditText

    /**
     * Uses the trimmed name, so a name made only of spaces counts as empty.
     */
    override fun hasEmptyField(): Boolean {
        return TextUtils.isEmpty(trimmedString(displayNameEditText))
    }

    /**
     * Only the display name counts as identifying; changes to the sort name, ISBN or date do not.
     */
    override fun didChangeIdentifyingFields(): Boolean {
        val boxSet = getCurrentLookupItem()

        return !CLZStringUtils.equals(trimmedString(displayNameEditText), boxSet?.displayName)
    }

    override fun didValuesChange(): Boolean {
        // Without an existing box set there is nothing to compare against, so this reports no
        // change.
        val boxSet = getCurrentLookupItem() as? BoxSet ?: return false

        val currentPublicationDateYear = boxSet.publicationDateYear
        val currentPublicationDateMonth = boxSet.publicationDateMonth
        val currentPublicationDateDay = boxSet.publicationDateDay

        val publicationDateYear = publicationDateEdit.dateYear
        val publicationDateMonth = publicationDateEdit.dateMonth
        val publicationDateDay = publicationDateEdit.dateDay

        // A null ISBN is compared as an empty string, matching setChanges, which stores an empty
        // string for null.
        val isbn = isbnEdit.value ?: ""

        // Any one difference is enough; for example, a stored year of 2001 edited to 2002 makes
        // this true even if everything else matches.
        val baseFieldsChanged = !(CLZStringUtils.equals(trimmedString(displayNameEditText), boxSet.displayName) && CLZStringUtils.equals(trimmedString(sortnameEditText), boxSet.rawSortName) && CLZStringUtils.equals(isbn, boxSet.isbn) && currentPublicationDateYear == publicationDateYear && currentPublicationDateMonth == publicationDateMonth && currentPublicationDateDay == publicationDateDay)

        //check if books changed
        val boxSetBooksSorted = bookDatabase.helper.getBooksForBoxSet(boxSet).sortedBy { it.getBoxSetOrder() }
        val boxSetBooksEdited = viewModel.boxSetBooks
        // The comparison is ordered: the stored books are sorted by their box-set order, the same
        // order the edited list starts in, so a reordering by the user counts as a change.
        val booksChanged = boxSetBooksSorted.map { it.id } != boxSetBooksEdited.map { it.databaseId }

        // Asking to clear a cover, or choosing a new cover file for either side, also counts as a
        // change.
        return baseFieldsChanged || booksChanged || editBoxSetCoversFragment.shouldClearFrontCover() || editBoxSetCoversFragment.shouldClearBackCover() || editBoxSetCoversFragment.getFrontCoverPathToSave() != null || editBoxSetCoversFragment.getBackCoverPathToSave() != null
    }

    /**
     * For each cover side, a clear request takes precedence over a new file, and a new file is
     * applied only if it exists. In both cases, pending requests for the collectible's id and that
     * cover type are first dropped from the lazy cover loader and from the database queue.
     */
    override fun setChanges(lookupItem: ILookupItem) {
        val boxSet = lookupItem as? BoxSet

        if (boxSet != null) {
            val collectible = this.collectible

            val frontCoverToSavePath = editBoxSetCoversFragment.getFrontCoverPathToSave()
            if (editBoxSetCoversFragment.shouldClearFrontCover()) {
                collectible?.apply {
                    CLZApplication.getInstance().lazyCoverLoader.removeCoverRequest(id, CoverType.BOX_SET_FRONT)
                    bookDatabase.helper.removeRequestFromQueue(id, CoverType.BOX_SET_FRONT)
                }

                boxSet.clearFrontCover(filePathHelper)
            } else if (frontCoverToSavePath != null && File(frontCoverToSavePath).exists()) {
                collectible?.apply {
                    CLZApplication.getInstance().lazyCoverLoader.removeCoverRequest(id, CoverType.BOX_SET_FRONT)
                    bookDatabase.helper.removeRequestFromQueue(id, CoverType.BOX_SET_FRONT)
                }

                boxSet.setFrontCoverFile(File(frontCoverToSavePath), true, filePathHelper, SetCoverMethod.COPY)
            }

            val backCoverToSavePath = editBoxSetCoversFragment.getBackCoverPathToSave()
            if (editBoxSetCoversFragment.shouldClearBackCover()) {
                collectible?.apply {
                    CLZApplication.getInstance().lazyCoverLoader.removeCoverRequest(id, CoverType.BOX_SET_BACK)
                    bookDatabase.helper.removeRequestFromQueue(id, CoverType.BOX_SET_BACK)
                }

                boxSet.clearBackCover(filePathHelper)
            } else if (backCoverToSavePath != null && File(backCoverToSavePath).exists()) {
                collectible?.apply {
                    CLZApplication.getInstance().lazyCoverLoader.removeCoverRequest(id, CoverType.BOX_SET_BACK)
                    bookDatabase.helper.removeRequestFromQueue(id, CoverType.BOX_SET_BACK)
                }

                boxSet.setBackCoverFile(File(backCoverToSavePath), true, filePathHelper, SetCoverMethod.COPY)
            }

            boxSet.setDisplayNameAndSortName(getEnteredDisplayName(), getEnteredSortName())

            // A null ISBN is stored as an empty string.
            boxSet.isbn = isbnEdit.value ?: ""
            boxSet.publicationDateYear = publicationDateEdit.dateYear
            boxSet.publicationDateMonth = publicationDateEdit.dateMonth
            boxSet.publicationDateDay = publicationDateEdit.dateDay
        }

        // The list is read before launching, and the launch happens even when lookupItem is not a
        // BoxSet. saveBooks runs in lifecycleScope, so it is cancelled if the fragment's lifecycle
        // ends first.
        val boxSetBooks = viewModel.boxSetBooks
        this.lifecycleScope.launch { saveBooks(boxSetBooks, this@ManagePickListBoxSetFragment) }
    }

    /**
     * Only rows that currently have a bound holder are updated; other rows get their number from
     * onBindViewHolder when they are bound.
     */
    fun updatePositionLabels() {
        for (i in 0 until adapter.itemCount) {
            val holder = recyclerView?.findViewHolderForAdapterPosition(i) as? BookViewHolder
            holder?.numberTextView?.text = (i + 1).toString()
        }
    }

    inner class BookRecyclerViewAdapter : RecyclerView.Adapter<BookViewHolder>() {

        override fun getItemCount(): Int {
            return viewModel.boxSetBooks?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {

            return BookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mpl_boxset_edit_movie_viewholder, parent, false))
        }

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {

            val book = viewModel.boxSetBooks?.get(position) ?: return

            holder.numberTextView?.text = (position + 1).toString()
            // The row title shows authors and title joined with " - ".
            holder.titleTextView?.text = CLZStringUtils.concatWithSeparator(book.authors, book.title, " - ")

            // A year of 0 or less hides the year view, and the view is made visible again when a
            // recycled holder is bound to a book with a year.
            if (book.year > 0) {
                holder.yearTextView?.text = book.year.toString()
                holder.yearTextView?.visibility = View.VISIBLE
            } else {
                holder.yearTextView?.visibility = View.GONE
            }
        }
    }

    /**
     * Views are looked up once per holder; all three are nullable, and the adapter sets them with
     * safe calls.
     */
    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberTextView: TextView? = itemView.findViewById(android.R.id.text1)
        val titleTextView: TextView? = itemView.findViewById(android.R.id.text2)
        val yearTextView: TextView? = itemView.findViewById(R.id.yearTextView)
    }

    companion object {
        /**
         * The request code that onRequestPermissionsResult checks before opening the scanner.
         */
        const val PERMISSION_REQUEST_CAMERA = 345
        const val FRAGMENT_TAG_BARCODE_SCANNER = "FRAGMENT_TAG_BARCODE_SCANNER"
    }

}
