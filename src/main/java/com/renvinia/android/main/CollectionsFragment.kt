/*
 * Shows the list of sub-collections in a dialog where the user can pick the current one, add,
 * rename, remove and reorder them by dragging. Subclasses supply the list, the rename and remove
 * fragments and how a changed collection is saved. onCreate takes a snapshot of the starting
 * order. onStart builds the RecyclerView, adapter and drag helper and fills the list, drags swap
 * entries in currentCollections, and onPause compares the two orders and saves new sort ranks. A
 * removal that needs only a yes/no answer keeps its target in collectionToRemove, which survives
 * recreation by its hash; child dialogs reload the list when they are dismissed.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.R.attr
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.DividerItemDecoration
import com.google.inject.Inject
import java.util.Collections
import java.util.Locale

abstract class CollectionsFragment : OptionalFullscreenDialogFragment() {

  private companion object {
    const val FRAGMENT_TAG_ADD_COLLECTION = "FRAGMENT_TAG_ADD_COLLECTION"
    const val FRAGMENT_TAG_EDIT_COLLECTION = "FRAGMENT_TAG_EDIT_COLLECTION"
    const val FRAGMENT_TAG_REMOVE_COLLECTION = "FRAGMENT_TAG_REMOVE_COLLECTION"

    const val FRAGMENT_TAG_REMOVE_LAST_COLLECTION = "FRAGMENT_TAG_REMOVE_LAST_COLLECTION"
    const val FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION = "FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION"
    /**
     * Bundle key holding the hash of the collection waiting for a yes/no answer, so the target can
     * be found again after the fragment is recreated.
     */
    const val STATE_COLLECTION_TO_REMOVE_HASH = "STATE_COLLECTION_TO_REMOVE_HASH"
  }

  @Inject private lateinit var database: Database
  @Inject private lateinit var prefs: Prefs
  @Inject private lateinit var appConstants: AppConstants

  /**
   * The list the adapter shows and that dragging reorders; reloadCollections replaces it with a
   * fresh list from the subclass.
   */
  var currentCollections: List<SubCollectionBase>? = null
  /**
   * Order at creation or at the last save; shouldReindex compares it with currentCollections.
   */
  private var initialCollections: List<SubCollectionBase>? = null

  private var recyclerView: RecyclerView? = null
  /**
   * Kept so that a helper from an earlier onStart can be detached before a new one is attached.
   */
  private var touchHelper: ItemTouchHelper? = null
  private var topTextView: TextView? = null
  abstract fun getSubCollectionList(): List<SubCollectionBase>

  private inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var textView: TextView?
    var editButton: ImageButton?
    var deleteButton: ImageButton?
    var count: TextView

    init {
      textView = itemView.findViewById(android.R.id.text1)
      editButton = itemView.findViewById(android.R.id.button1)
      deleteButton = itemView.findViewById(android.R.id.button2)
      // The cell layout must contain R.id.count, or building the holder throws; the other views
      // may be missing.
      count = itemView.findViewById(R.id.count)!!
    }

    // Holders are recycled, so the text and click listeners are reset before each bind and no row
    // keeps acting on the collection it showed before.
    fun clear() {
      textView?.text = ""
      editButton?.setOnClickListener{}
      deleteButton?.setOnClickListener{}
    }
  }

  private inner class MyAdapter() : RecyclerView.Adapter<MyViewHolder>() {

    override fun getItemCount(): Int = currentCollections?.size ?: 0

    /**
     * Looks up the selected collection from the hash stored in prefs on every bind, then marks the
     * row activated when its hash matches that one.
     */
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {

      viewHolder.clear()

      val selectedSubCollection = database.getSubCollectionForHash(prefs.currentCollectionHash)

      currentCollections?.let { item ->
        viewHolder.itemView.isActivated = item[position].getHash() == selectedSubCollection?.hash
        viewHolder.textView?.text = item[position].displayName
        viewHolder.editButton?.setOnClickListener{ editCollectionButtonPushed(item[position]) }
        viewHolder.deleteButton?.setOnClickListener { removeCollectionButtonPushed(item[position]) }
        viewHolder.itemView.setOnClickListener{ didPickCollection(item[position]) }

        // The count uses a filter over every status and this row's hash, so it covers all
        // collectibles in the collection.
        viewHolder.count.text = database.countCollectibles(DatabaseFilter(
            CollectionStatus.allStatuses(),
            "",
            item[position].hash,
            null)).toString()
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

      val inflater = LayoutInflater.from(parent.context)
      val view = inflater.inflate(R.layout.collection_cell, parent, false)

      return MyViewHolder(view)
    }

  }

  /**
   * Uses a rename fragment without existingCollection set; dismissing it reloads the list so a new
   * entry appears.
   */
  private fun addCollectionButtonPushed() {

    val newCollectionFragment = getNewRenameCollectionFragment()
    newCollectionFragment.setOnDismissListener { reloadCollections() }
    newCollectionFragment.show(childFragmentManager, FRAGMENT_TAG_ADD_COLLECTION)
  }

  abstract fun getNewRenameCollectionFragment(): RenameCollectionFragment
  abstract fun getNewRemoveCollectionFragment(): RemoveCollectionFragment
  abstract fun save(subCollection: SubCollectionBase)

  /**
   * Stores the picked hash, refreshes the rows so the highlight moves, and closes the dialog.
   */
  private fun didPickCollection(collection: SubCollectionBase) {
    prefs.currentCollectionHash = collection.hash
    recyclerView?.adapter?.notifyDataSetChanged()
    dismiss()
  }

  /**
   * Same fragment as for adding, but with existingCollection set to the row being edited.
   */
  private fun editCollectionButtonPushed(subcollection: SubCollectionBase)  {

    val fragment = getNewRenameCollectionFragment()
    fragment.existingCollection = subcollection
    fragment.setOnDismissListener { reloadCollections() }
    fragment.show(childFragmentManager, FRAGMENT_TAG_EDIT_COLLECTION)
  }

  /**
   * The hint follows the count: with exactly one collection it suggests adding one; with any other
   * count, including none or a null list, it explains dragging.
   */
  private fun reloadCollections() {
    currentCollections = getSubCollectionList()
    recyclerView?.adapter?.notifyDataSetChanged()

    if (currentCollections?.size == 1) {
      topTextView?.text = "Tap + to create an extra collection."
    }
    else {
      topTextView?.text = "Tap and hold a collection to change its position."
    }
  }

  /**
   * The branch order matters. A single remaining collection always gets the last-collection
   * warning, even when it holds no items. For example, one collection with 0 items takes the first
   * branch, while two collections where this one has 0 items take the second.
   */
  private fun removeCollectionButtonPushed(collection: SubCollectionBase)  {

    val collectionCount = currentCollections?.size ?: 0
    val isLastRemainingCollection = collectionCount == 1

    val itemCount = database.countCollectibles(DatabaseFilter(
        CollectionStatus.allStatuses(),
        "",
        collection.hash ?: "",
        null))

    val subCollectionIsEmpty = itemCount == 0

    if (isLastRemainingCollection) {
      // The shared listener only learns yes or no, so the target is parked in collectionToRemove
      // for it to read.
      collectionToRemove = collection
      ThreeButtonDialogFragment.newInstance("Remove collection",
          "If you remove '" + collection.displayName + "', all " + appConstants.collectibleNamePlural?.lowercase(Locale.getDefault()) + " in this collection will also be removed. Are you sure you want to remove '" + collection.displayName + "'?", "Yes",
          null, "No", onRemoveLastCollectionListener).show(
          this.childFragmentManager, FRAGMENT_TAG_REMOVE_LAST_COLLECTION)
    }
    else if (subCollectionIsEmpty) {
      collectionToRemove = collection
      ThreeButtonDialogFragment.newInstance("Remove collection",
          "Are you sure you want to remove the empty collection: '" + collection.displayName + "'?", "Yes",
          null, "No", onRemoveEmptyCollectionListener).show(
          this.childFragmentManager, FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION)
    }
    else {
      // The collection has items and others exist, so the subclass fragment handles removal; it
      // gets the full list, and dismissing it reloads.
      val fragment = getNewRemoveCollectionFragment()
      fragment.collectionToRemove = collection
      fragment.allCollections = this.currentCollections
      fragment.setOnDismissListener { reloadCollections() }
      fragment.show(childFragmentManager, FRAGMENT_TAG_REMOVE_COLLECTION)
    }
  }

  private var collectionToRemove: SubCollectionBase? = null

  /**
   * On yes, deletes the collection, inserts a default one, makes it current if it has a hash, and
   * reloads.
   */
  private val onRemoveLastCollectionListener = object : ThreeButtonDialogFragment.OnYesNoClickListener() {
    override fun onYesClicked(dialog: ThreeButtonDialogFragment) {
      collectionToRemove?.let {
        database.removeSubCollection(it)
        // Removing the last collection leaves a fresh default collection in its place.
        val newCollection = database.insertDefaultSubCollection()
        newCollection?.hash?.let{ prefs.currentCollectionHash = it }
        reloadCollections()
      }
      collectionToRemove = null
    }

    override fun onNoClicked(dialog: ThreeButtonDialogFragment) {}
  }

  /**
   * On yes, deletes the empty collection; when it was the current one, the first collection left
   * in the database becomes current.
   */
  private val onRemoveEmptyCollectionListener = object : ThreeButtonDialogFragment.OnYesNoClickListener() {
    override fun onYesClicked(dialog: ThreeButtonDialogFragment) {

      collectionToRemove?.let {

        // The hash is read before removal, so the comparison with the current hash still works
        // afterwards.
        val hashToRemove = it.hash

        database.removeSubCollection(it)

        if (hashToRemove == prefs.currentCollectionHash) {
          prefs.currentCollectionHash = database.subCollections?.get(0)?.hash
        }
        reloadCollections()
      }
      collectionToRemove = null
    }

    override fun onNoClicked(dialog: ThreeButtonDialogFragment) {}
  }

  /**
   * True when any index present in both lists holds a different hash. For example, initial [A,B,C]
   * against current [B,A,C] differs at index 0. Only indices below both sizes are checked, so
   * lists that differ only past the shorter one's end give false.
   */
  private fun shouldReindex() : Boolean {

    val current = currentCollections ?: return false

    val initial = initialCollections ?: return false

    val size = initial.size
    for (index in 0 until size) {
      if (index < current.size && initial[index].hash != current[index].hash) return true
    }
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The snapshot is taken before any drag can happen; a pending removal target is matched back
    // by hash from this list.
    initialCollections = getSubCollectionList()
    savedInstanceState?.getString(STATE_COLLECTION_TO_REMOVE_HASH)?.let { hash ->
      collectionToRemove = initialCollections?.firstOrNull { it.hash == hash }
    }

    // Binds each yes/no listener under the same tag its dialog is shown with.
    ThreeButtonDialogFragment.bindListener(childFragmentManager, FRAGMENT_TAG_REMOVE_LAST_COLLECTION, onRemoveLastCollectionListener)
    ThreeButtonDialogFragment.bindListener(childFragmentManager, FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION, onRemoveEmptyCollectionListener)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Only the hash is saved; it is null when no removal is waiting for an answer.
    outState.putString(STATE_COLLECTION_TO_REMOVE_HASH, collectionToRemove?.hash)
  }

  override fun onPause() {
    super.onPause()
    // Persist the new order when collections were dragged around.
    if (shouldReindex()) {
      // Each collection's position becomes its sortRank and is saved through the subclass.
      currentCollections?.forEachIndexed{ index, sub ->
        sub.sortRank = index
        save(sub)
      }
      // A copy, so later swaps in currentCollections leave the snapshot unchanged and the next
      // pause compares against the saved order.
      initialCollections = currentCollections?.toList()
    }
  }
  override fun onStart() {
    super.onStart()

    val view = getViewForID<View>(R.id.recyclerView)
    recyclerView = view as? RecyclerView

    context?.let {
      recyclerView?.layoutManager = LinearLayoutManager(it)
      // onStart can run again on the same view, so the divider is added only when none is present
      // yet.
      if (recyclerView?.itemDecorationCount == 0) {
        recyclerView?.addItemDecoration(DividerItemDecoration(it, 1, 2))
      }
    }

    recyclerView?.adapter = MyAdapter()
    recyclerView?.isNestedScrollingEnabled = false

    // Only vertical drag flags are set, so rows can be dragged up and down but not swiped.
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

      override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN or ItemTouchHelper.UP)
      }

      override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The backing list is swapped first, then the adapter is told to move the row, so binds
        // read the new order.
        Collections.swap(currentCollections, viewHolder.adapterPosition, target.adapterPosition)
        recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
      }

      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}
    })
    this.touchHelper?.attachToRecyclerView(null)
    this.touchHelper = itemTouchHelper
    recyclerView?.let{ itemTouchHelper.attachToRecyclerView(it) }

    // Found before reloadCollections, because the reload sets this view's hint text.
    topTextView = getViewForID<View>(android.R.id.text1) as TextView?

    reloadCollections()

    val toolbar = this.fragmentToolbar
    toolbar?.let { tlbr ->

      this.context?.let {

        // Resolves the theme's up indicator to use as the toolbar's navigation icon, which closes
        // the dialog; throws if that drawable cannot be loaded.
        val typedVal = TypedValue()
        it.theme.resolveAttribute(attr.homeAsUpIndicator, typedVal, true)
        val drawableResourceId = typedVal.resourceId
        val drawable = ContextCompat.getDrawable(it, drawableResourceId) ?: throw IllegalArgumentException("Cannot load drawable ${drawableResourceId}")
        tlbr.navigationIcon = drawable

        tlbr.setNavigationOnClickListener {
          dismiss()
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The add item from this fragment's menu opens the new-collection dialog; other items go to
      // the base class.
      R.id.collections_menu_add -> {
        addCollectionButtonPushed()
        return true
      }
      else -> {
        return super.onOptionsItemSelected(item)
      }
    }
  }

  /**
   * Asks for a dialog 540dp wide whose height wraps its content; a touch outside the dialog
   * dismisses it.
   */
  override fun desiredDialogWidthDP() = 540
  override fun desiredDialogHeightDP() = ViewGroup.LayoutParams.WRAP_CONTENT
  override fun dismissOnTouchOutside() = true
  override fun onBackPressed() = false

  override fun getLayoutResourceID() = R.layout.fragment_collections
  override fun fragmentMenuResourceID() = R.menu.fragment_collections
  override fun windowTitle() = "Manage Collections"
}
