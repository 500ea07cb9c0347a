/*
 * Shows the user's sub-collections as a drag-sortable list and lets them pick, add, rename, remove
 * or merge collections, then reports to the caller whether anything changed. onCreate pulls the
 * database, prefs and constants from the application object, takes a snapshot of the list as
 * initialCollections, and then wires up the toolbar, adapter, drag helper and switch. Drags
 * reorder currentCollections in place. onPause compares that list with the snapshot and, on any
 * difference, rewrites every row's sortRank. The dialog listeners call setDidSave and then
 * reloadCollections, so the result that Contract parses tells the caller to refresh. Subclasses
 * supply loading, saving, dialogs and item names.
 */
package com.renvinia.android.managecollections

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.main.RemoveCollectionFragment
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Collections
import java.util.Locale
import java.util.Objects

/**
 * Abstract so that each kind of collectible can plug in its own list source, persistence and
 * dialogs through the abstract methods below.
 */
abstract class ManageCollectionsActivity : DialogWhenLargeActivity() {

    private lateinit var appConstants: AppConstants
    lateinit var database: Database
    lateinit var prefs: Prefs
    private var initialCollections: List<SubCollectionBase>? = null
    /**
     * The list the adapter renders and the drag callback mutates. getSubCollectionList returns a
     * MutableList, which is what lets Collections.swap write through this read-only typed
     * reference.
     */
    var currentCollections: List<SubCollectionBase> = emptyList()

    private lateinit var newCollectionButton: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var itemTouchHelper: ItemTouchHelper

    private lateinit var collectionsAdapter: CollectionsAdapter

    private lateinit var alwaysShowSwitch: SwitchCompat
    private lateinit var toolbar: Toolbar

    /**
     * The application-level dependencies are assigned first, before any view, adapter or listener
     * code below reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        CLZApplication.getInstance().apply {
            this@ManageCollectionsActivity.database = database
            this@ManageCollectionsActivity.prefs = prefs
            this@ManageCollectionsActivity.appConstants = appConstants
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_managecollections)

        // This snapshot is the baseline for shouldReindex. Later reloads replace only
        // currentCollections, so this list keeps the order from when the screen opened or was
        // last saved.
        initialCollections = getSubCollectionList()


        toolbar = findViewById(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = "Manage Collections"
        }

        newCollectionButton = findViewById<Button>(R.id.newCollectionButton)!!.apply {
            setOnClickListener { newCollectionButtonPushed() }
        }

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            layoutManager = LinearLayoutManager(this@ManageCollectionsActivity)
            addItemDecoration(DividerItemDecoration(this@ManageCollectionsActivity, 1, 2))
        }

        // The adapter must exist before reloadCollections runs, because reloadCollections calls
        // notifyDataSetChanged on the lateinit collectionsAdapter.
        collectionsAdapter = getNewCollectionsAdapter()
        recyclerView.adapter = collectionsAdapter
        recyclerView.isNestedScrollingEnabled = false

        // Only vertical dragging is enabled. makeFlag sets no swipe directions, which is why
        // onSwiped is left empty.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                        ItemTouchHelper.DOWN or ItemTouchHelper.UP)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Swaps the backing list entries so that their indices match the new on-screen
                // order, which onPause later turns into sortRank values.
                Collections.swap(currentCollections, viewHolder.adapterPosition, target.adapterPosition)
                collectionsAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                // Set at the move: finish hands back the result that is set by then, before onPause
                // writes the order.
                setDidSave()
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // do nothing
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Kept in a field because each row's drag handle calls startDrag on it from
        // onBindViewHolder.
        this.itemTouchHelper = itemTouchHelper
        // This is a second fetch through getSubCollectionList. Drag swaps land in this list, while
        // initialCollections keeps the order taken a few lines above.
        reloadCollections()

        alwaysShowSwitch = findViewById<SwitchCompat>(R.id.alwaysShowSwitch)!!.apply {
            isChecked = prefs.showCollectionsBar
            // The preference is written immediately on each toggle and does not wait for onPause
            // or a save.
            setOnCheckedChangeListener { _, isChecked -> prefs.showCollectionsBar = isChecked }
        }

        val coordinatorLayout = findViewById<View>(R.id.coordinatorLayout)!!
        // The top padding is the layout's own padding plus the status bar inset. For example, an
        // initial 8 plus a 24 inset gives 32.
        coordinatorLayout.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            view.updatePadding(
                top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            )
        }
        val bottomBar = findViewById<View>(R.id.bottomBar)!!
        // Mirrors the top handling for the bottom bar, adding the navigation bar inset to its
        // original bottom padding.
        bottomBar.doOnApplyWindowInsetsPadding { _, insets, initialPadding ->
            bottomBar.updatePadding(
                bottom = initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // The Up arrow goes through the back dispatcher, so it leaves the screen the same way
            // Back does, carrying whatever result setDidSave has set.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        super.onPause()

        // need to update index
        if (shouldReindex()) {
            for (index in currentCollections.indices) {
                val base = currentCollections[index]
                base.sortRank = index
                save(base)
            }
            initialCollections = currentCollections.toList()
        }
    }

    /**
     * The result must be mutable, because the drag callback swaps its entries in place.
     */
    abstract fun getSubCollectionList(): MutableList<SubCollectionBase>

    abstract fun getNewCollectionsAdapter(): CollectionsAdapter

    /**
     * Called once per row from onPause to persist the updated sortRank.
     */
    abstract fun save(base: SubCollectionBase)

    abstract fun getNewOrEditCollectionFragment(): NewOrRenameCollectionFragment

    abstract fun getRemoveCollectionFragment(): RemoveCollectionFragment

    /**
     * Gives the item noun shown by the remove/merge fragment for the given collection.
     */
    abstract fun getCollectibleNamePluralForCollection(base: SubCollectionBase): String

    /**
     * Marks the collection as current by storing its hash in prefs.
     */
    private fun didPickCollection(base: SubCollectionBase) {
        prefs.currentCollectionHash = base.hash
    }

    /**
     * Uses the same fragment type as adding a collection. Passing the existing collection and a
     * different tag is what makes it a rename.
     */
    private fun editCollectionButtonPushed(base: SubCollectionBase) {
        val fragment = getNewOrEditCollectionFragment().apply {
            setExistingSubCollection(base)
            setListener(newOrRenameCollectionFragmentListener)
        }
        fragment.show(supportFragmentManager, FRAGMENT_TAG_EDIT_COLLECTION)
    }

    private fun newCollectionButtonPushed() {
        val fragment = getNewOrEditCollectionFragment().apply {
            setListener(newOrRenameCollectionFragmentListener)
        }
        fragment.show(supportFragmentManager, FRAGMENT_TAG_ADD_COLLECTION)
    }


    /**
     * Replaces the list with a fresh fetch and rebinds every row.
     */
    fun reloadCollections() {
        currentCollections = getSubCollectionList()
        collectionsAdapter.notifyDataSetChanged()
    }

    /**
     * Holds the target between showing a yes/no dialog and its Yes callback. The callback returns
     * early if this is null and clears it once removal finishes.
     */
    var collectionToRemove: SubCollectionBase? = null

    /**
     * Picks one of three flows. A sole collection gets a warning that its items go too, and that
     * check comes first, so it applies even when the collection is empty. An empty collection
     * among several gets a plain confirmation. Any other collection opens the remove/merge
     * fragment. The count uses all statuses and this collection's hash.
     */
    private fun removeCollectionButtonPushed(collection: SubCollectionBase) {
        var hasOnly1Collection = currentCollections.size == 1
        val numberCollectoblesInCollection = database.helper.countCollectibles(
            DatabaseFilter(CollectionStatus.allStatuses(), "", collection.hash, null)
        )
        var isEmpty = numberCollectoblesInCollection == 0

        if (hasOnly1Collection) {
            collectionToRemove = collection
            ThreeButtonDialogFragment.newInstance(
                "Remove collection",
                "If you remove '${collection.displayName}', all ${appConstants.collectibleNamePlural.lowercase(Locale.ROOT)} in this collection will also be removed. Are you sure you want to remove '${collection.displayName}'?",
                "Yes",
                null,
                "No",
                onRemoveLastCollectionListener
            ).show(supportFragmentManager, FRAGMENT_TAG_REMOVE_LAST_COLLECTION)
        } else if (isEmpty) {
            collectionToRemove = collection
            ThreeButtonDialogFragment.newInstance(
                "Remove collection",
                "Are you sure you want to remove the empty collection: '${collection.displayName}'?",
                "Yes",
                null,
                "No",
                onRemoveEmptyCollectionListener
            ).show(supportFragmentManager, FRAGMENT_TAG_REMOVE_LAST_COLLECTION)
        } else {
            getRemoveCollectionFragment().apply {
                collectionToRemove = collection
                allCollections = currentCollections
                listener = removeCollectionFragmentListener
                collectibleNamePlural = getCollectibleNamePluralForCollection(collection)
                show(supportFragmentManager, FRAGMENT_TAG_REMOVE_COLLECTION)
            }
        }
    }

    /**
     * Both outcomes change the stored collections, so both mark the result and refresh the list.
     */
    private val removeCollectionFragmentListener =
        object : RemoveCollectionFragment.Listener {
            override fun removeCollectionFragmentDidMergeCollection(fragment: RemoveCollectionFragment) {
                setDidSave()
                reloadCollections()
            }

            override fun removeCollectionFragmentDidRemoveCollection(fragment: RemoveCollectionFragment) {
                setDidSave()
                reloadCollections()
            }
        }

    private val newOrRenameCollectionFragmentListener =
        object : NewOrRenameCollectionFragment.Listener {
            override fun newOrRenameCollectionsFragmentDidSaveChanges(
                fragment: NewOrRenameCollectionFragment,
                collection: SubCollectionBase
            ) {
                setDidSave()
                reloadCollections()
            }
        }

    /**
     * After removing the only collection, inserts a default one so that at least one always
     * exists. It becomes current only if its hash is non-empty. The loading dialog is shown before
     * the coroutine and hidden once the removal call returns.
     */
    private val onRemoveLastCollectionListener =
        object : ThreeButtonDialogFragment.OnYesNoClickListener() {
            override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                val base = this@ManageCollectionsActivity.collectionToRemove ?: return

                showIndeterminateLoadingDialog()
                lifecycleScope.launch {
                    database.helper.removeSubCollection(base)
                    hideIndeterminateLoadingDialog()
                    val defaultCollection = database.insertDefaultSubCollection()
                    if (!TextUtils.isEmpty(defaultCollection.hash)) {
                        prefs.currentCollectionHash = defaultCollection.hash
                    }
                    setDidSave()
                    reloadCollections()
                    collectionToRemove = null
                }
            }

            override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                // do nothing
            }
        }

    /**
     * This path is reached only when more than one collection exists, so after removal
     * getSubCollections still has an element at index 0 to fall back to.
     */
    private val onRemoveEmptyCollectionListener =
        object : ThreeButtonDialogFragment.OnYesNoClickListener() {
            override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                val collectionToRemove = this@ManageCollectionsActivity.collectionToRemove ?: return

                // The hash is captured before removal so that it can be compared with the current
                // collection afterwards.
                val removedCollectionHash = collectionToRemove.hash
                showIndeterminateLoadingDialog()
                lifecycleScope.launch {
                    database.helper.removeSubCollection(collectionToRemove)
                    hideIndeterminateLoadingDialog()
                    if (removedCollectionHash == prefs.currentCollectionHash) {
                        // the removed collection was the current one, switch to the first remaining one
                        val collections = database.helper.getSubCollections()
                        prefs.currentCollectionHash = collections[0].hash
                    }
                    setDidSave()
                    reloadCollections()
                    this@ManageCollectionsActivity.collectionToRemove = null
                }
            }

            override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                // do nothing
            }
        }

    /**
     * Each call replaces the pending result with RESULT_OK plus a true flag. Repeated calls are
     * therefore harmless, and the caller receives the flag when the activity finishes.
     */
    fun setDidSave() {
        val intent = Intent()
        intent.putExtra(RESULT_KEY_DID_CHANGE, true)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Compares hashes position by position over the snapshot's length and skips indices the
     * current list lacks. [A, B, C] against [B, A, C] differs at index 0, so it returns true. [A,
     * B, C] against [A, B, C, D] finds no difference and returns false.
     */
    private fun shouldReindex(): Boolean {
        val currentCollections = this.currentCollections ?: return false
        val initialCollections = this.initialCollections ?: return false

        val count = initialCollections.size
        for (index in 0 until count) {
            if (index >= currentCollections.size) {
                continue
            }
            val currentCollection = currentCollections[index]
            if (initialCollections[index].hash != currentCollection.hash) {
                return true
            }
        }
        return false
    }

    /**
     * An inner class, so it reads the activity's currentCollections directly and reflects whatever
     * list reloadCollections last assigned.
     */
    open inner class CollectionsAdapter : RecyclerView.Adapter<CollectionViewHolder>() {

        override fun getItemCount(): Int = currentCollections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
            return CollectionViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.collection_cell, parent, false))
        }

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            // Resets recycled views before rebinding, so text and buttons from a previous row
            // don't leak through.
            holder.clear()

            // The current collection is looked up on every bind, so the activated highlight
            // follows prefs.currentCollectionHash.
            val currentCollection = runBlocking { database.helper.getSubCollectionForHash(prefs.currentCollectionHash) }

            val collection = currentCollections[position] ?: return
            holder.itemView.isActivated = (collection.hash == currentCollection?.hash)
            holder.textView.text = collection.displayName
            holder.editButton.setOnClickListener { editCollectionButtonPushed(collection) }
            holder.deleteButton.setOnClickListener { removeCollectionButtonPushed(collection) }
            holder.itemView.setOnClickListener { didPickCollection(collection) }
            // Uses the same all-statuses filter for this collection's hash that
            // removeCollectionButtonPushed uses to decide whether a collection is empty.
            holder.count.text = database.helper.countCollectibles(DatabaseFilter(
                    CollectionStatus.allStatuses(),
                    "",
                    Objects.requireNonNull(collection.hash),
                    null
                ))
                    .toString()
            // Touching the handle starts a drag at once, without a long press. Returning true
            // consumes the event.
            holder.dragIndicatorImageView.setOnTouchListener { _, event ->
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        itemTouchHelper.startDrag(holder)
                    }
                }
                true
            }
            // Tapping a row makes it current and closes the screen.
            holder.itemView.setOnClickListener {
                prefs.currentCollectionHash = collection.hash
                finish()
            }
        }
    }

    /**
     * Looks up the views of collection_cell once per holder. The text and two buttons use the
     * framework IDs text1, button1 and button2.
     */
    open inner class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dragIndicatorImageView: ImageView = view.findViewById(R.id.dragIndicatorImageView)!!
        val textView: TextView = view.findViewById(android.R.id.text1)!!
        val editButton: ImageButton = view.findViewById(android.R.id.button1)!!
        val deleteButton: ImageButton = view.findViewById(android.R.id.button2)!!
        val count: TextView = view.findViewById(R.id.count)!!

        /**
         * The no-op listeners stand in until onBindViewHolder attaches the real ones for the new
         * row.
         */
        fun clear() {
            textView.text = ""
            editButton.setOnClickListener { }
            deleteButton.setOnClickListener { }
        }
    }

    /**
     * The fragment tags label the dialogs in supportFragmentManager.
     */
    companion object {
        const val FRAGMENT_TAG_ADD_COLLECTION = "FRAGMENT_TAG_ADD_COLLECTION"
        const val FRAGMENT_TAG_EDIT_COLLECTION = "FRAGMENT_TAG_EDIT_COLLECTION"
        const val FRAGMENT_TAG_REMOVE_COLLECTION = "FRAGMENT_TAG_REMOVE_COLLECTION"
        const val FRAGMENT_TAG_REMOVE_LAST_COLLECTION = "FRAGMENT_TAG_REMOVE_LAST_COLLECTION"
        const val FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION = "FRAGMENT_TAG_REMOVE_EMPTY_COLLECTION"

        /**
         * The extra key that setDidSave writes and Contract.parseResult reads.
         */
        private const val RESULT_KEY_DID_CHANGE = "RESULT_KEY_DID_CHANGE"
    }

    /**
     * Launches whichever subclass the input names. It yields true only when the result intent
     * carries the change flag, and it returns false for a null intent or a missing extra, whatever
     * the result code.
     */
    class Contract : ActivityResultContract<ManageCollectionsActivityInput, Boolean>() {
        override fun createIntent(context: Context, input: ManageCollectionsActivityInput): Intent {
            return Intent(context, input.manageCollectionsClass)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return intent?.getBooleanExtra(RESULT_KEY_DID_CHANGE, false) ?: false
        }
    }

}
