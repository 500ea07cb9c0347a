/*
 * Lists the custom field definitions held in a view model and lets the user reorder, edit, remove
 * or add them. Drags swap entries in the view model's list and set the didReorder flag. onPause
 * then writes each definition's new sequence and notifies the folder, sort and prefill providers.
 * Edits and additions go through result launchers, and a returned definition triggers a reload and
 * the same notifications. Every change sets a result intent, so the caller learns through Contract
 * that something changed. The adapter shows one row per definition and ends with an add row.
 */
package com.renvinia.android.manageudf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.database.Database
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.prefill.PrefillOptionProvider
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.setUdfIsDirty
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.databinding.ManageUdfDefinitionsActivityAddCellBinding
import com.renvinia.databinding.ManageUdfDefinitionsActivityCellBinding
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Lists the custom field definitions in their sequence. Rows can be reordered by their handle,
 * opened for editing or removed; the last row adds a field or previews the edit screen.
 */
abstract class ManageUdfDefinitionsActivity : RoboORMSherlockActivity() {

    /**
     * Holds the definitions across configuration changes. The list is mutable so a drag can swap
     * rows in place.
     */
    class MyViewModel : ViewModel() {
        /**
         * The adapter and the drag code read and change this same list, so positions in it are
         * adapter positions.
         */
        val udfDefinitions = ArrayList<UdfDefinitionBase>()

        /**
         * Replaces the contents in place rather than the list object, so holders of the list see
         * the new entries.
         */
        fun setUdfDefinitions(udfDefinitions: List<UdfDefinitionBase>) {
            this.udfDefinitions.clear()
            this.udfDefinitions.addAll(udfDefinitions)
        }
    }

    /**
     * Returned to the caller to tell it whether any definition was added, edited, removed or
     * reordered.
     */
    data class ActivityOutput(
        val didChangeUdfDefinitions: Boolean,
    )

    /**
     * The activity class is abstract, so the caller names the concrete subclass to start.
     */
    class Contract : ActivityResultContract<Class<out ManageUdfDefinitionsActivity>, ActivityOutput>() {

        /**
         * The input class is the concrete subclass; no extras are passed.
         */
        override fun createIntent(context: Context, input: Class<out ManageUdfDefinitionsActivity>): Intent =
            Intent(context, input)

        // Closing the screen without any change sets no result intent, which gives false.
        override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput =
            ActivityOutput(intent?.getBooleanExtra(RESULT_KEY_DID_CHANGE, false) ?: false)

    }

    /**
     * A subclass supplies the concrete screens for its collection type and the help link.
     */
    abstract val udfPreviewEditUdfActivity: Class<out PreviewEditUdfActivity>
    abstract val newUdfDefinitionPickerActivityClass: Class<out NewUdfDefinitionPickerActivity>
    abstract val udfSettingsActivityClass: Class<out UdfSettingsActivity>
    abstract val editUdfActivityClass: Class<out EditUdfActivity>
    abstract val manualLinkText: String

    /**
     * Filled from the application in onCreate, before super.onCreate.
     */
    lateinit var database: Database
    lateinit var prefs: Prefs
    lateinit var sortOptionProvider: SortOptionProvider
    lateinit var folderProvider: FolderProvider
    lateinit var prefillOptionProvider: PrefillOptionProvider

    /**
     * Built by hand from the activity's store, factory and creation extras; it is created on first
     * access and kept across configuration changes.
     */
    val viewModel: MyViewModel by ViewModelLazy(
        MyViewModel::class,
        ViewModelStoreGetter(this),
        DefaultViewModelProviderFactory(this),
        ViewModelCreationExtrasGetter(null, this),
    )

    val adapter = UdfDefinitionsAdapter()
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Both launchers are registered in onCreate and report back only when a definition was
     * returned.
     */
    private lateinit var newUdfDefinitionLauncher: ActivityResultLauncher<NewUdfDefinitionPickerActivity.ActivityInput>
    private lateinit var editUdfLauncher: ActivityResultLauncher<UdfActivity.ActivityInput>

    /**
     * The definition and the position the remove dialog refers to, kept here because the dialog's
     * listener is a shared field object, not a closure over the row.
     */
    private var udfDefinitionToRemove: UdfDefinitionBase? = null
    private var indexOfRemoval = RecyclerView.NO_POSITION
    /**
     * Set by a drag and cleared in onPause once the new order is written.
     */
    private var didReorder = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dependencies are taken from the application object before super.onCreate.
        CLZApplication.getInstance().apply {
            this@ManageUdfDefinitionsActivity.database = database
            this@ManageUdfDefinitionsActivity.prefs = prefs
            this@ManageUdfDefinitionsActivity.sortOptionProvider = sortOptionProvider
            this@ManageUdfDefinitionsActivity.folderProvider = folderProvider
            this@ManageUdfDefinitionsActivity.prefillOptionProvider = prefillOptionProvider
        }
        super.onCreate(savedInstanceState)

        // Result launchers must be registered before the activity starts.
        newUdfDefinitionLauncher = registerForActivityResult(NewUdfDefinitionPickerActivity.Contract()) { output ->
            if (output.newUdfDefinition != null) {
                didChangeUdfDefinitions()
            }
        }
        editUdfLauncher = registerForActivityResult(UdfActivity.Contract()) { output ->
            if (output.newUdfDefinition != null) {
                didChangeUdfDefinitions()
            }
        }

        setContentView(R.layout.activity_manage_udf_definitions)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Manage Custom Fields"

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, 1, 2))
        recyclerView.adapter = adapter

        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // The add row at the end stays where it is.
                if (viewHolder !is UdfDefinitionViewHolder) return 0
                // Only vertical drags are enabled; swiping is never enabled, so onSwiped is not
                // reached.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN or ItemTouchHelper.UP)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // A definition row cannot be moved onto the add row, so the add row stays last.
                if (target !is UdfDefinitionViewHolder) return false
                // Example: dragging row 0 over row 1 swaps entries 0 and 1, then reports a move
                // from 0 to 1; the positions are still the old ones, because notifyItemMoved has
                // not run yet.
                Collections.swap(viewModel.udfDefinitions, viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                adapter.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                didReorder = true
                // Set at the move: finish hands back the result that is set by then, before onPause
                // writes the order.
                setDidChange()
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // do nothing
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Only the top system bar inset is added here; the list takes the bottom one.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        recyclerView.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(bottom = initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }

        // The view model keeps the list, possibly reordered, across recreation; a new one, as after
        // the process was ended, reads it again.
        if (viewModel.udfDefinitions.isEmpty()) {
            reload()
        }
    }

    override fun onPause() {
        super.onPause()
        // The new order is written once the user leaves the screen, not on every move.
        if (didReorder) {
            didReorder = false
            // Example: after the third of three fields is dragged to the top, all three are
            // written with sequence 0, 1 and 2 in their new order.
            viewModel.udfDefinitions.forEachIndexed { index, udfDefinition ->
                udfDefinition.sequence = index
                database.helper.updateUdfDefinition(udfDefinition)
            }
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
            // Marks the custom field data as dirty in prefs after a reorder.
            prefs.setUdfIsDirty(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE, "Settings")
        menu.add(Menu.NONE, MENU_ITEM_HELP, Menu.NONE, "Help")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            MENU_ITEM_SETTINGS -> {
                startActivity(Intent(this, udfSettingsActivityClass))
                return true
            }
            MENU_ITEM_HELP -> {
                // Opens the subclass's help link with whatever app handles the view action.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(manualLinkText)))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun reload() {
        // The whole list is redrawn once the loader's load returns, on the main thread.
        lifecycleScope.launch {
            UdfDefinitionsLoader(this@ManageUdfDefinitionsActivity).load()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A definition was added or edited: the list is read again and everyone showing definitions
     * is told.
     */
    private fun didChangeUdfDefinitions() {
        // The reload runs on a coroutine, so the providers are notified before it finishes.
        reload()
        folderProvider.notifyUdfDefinitionsChanged()
        sortOptionProvider.notifyUdfDefinitionsChanged()
        prefillOptionProvider.notifyUdfDefinitionsChanged()
        setDidChange()
    }

    fun setDidChange() {
        // Each call replaces the result with the same content, so calling it several times does no
        // harm.
        val intent = Intent()
        intent.putExtra(RESULT_KEY_DID_CHANGE, true)
        setResult(Activity.RESULT_OK, intent)
    }

    private fun editButtonPushed(udfDefinition: UdfDefinitionBase) {
        editUdfLauncher.launch(
            UdfActivity.ActivityInput(
                udfActivityClass = editUdfActivityClass,
                udfType = UdfType.values().firstOrNull {
                    // The type is the entry whose storage and control types both match the
                    // definition; with no match it is null.
                    it.storageType == udfDefinition.storageType && it.controlType == udfDefinition.controlType
                },
                udfDefinition = udfDefinition,
                udfDefinitionProvider = UdfDefinitionProvider(
                    prefs = prefs,
                    sortOptionProvider = sortOptionProvider,
                    folderProvider = folderProvider,
                )
            )
        )
    }

    private fun removeButtonPushed(udfDefinition: UdfDefinitionBase, index: Int) {
        udfDefinitionToRemove = udfDefinition
        indexOfRemoval = index
        // Yes goes to onRemoveListener; No and a null middle button leave things as they are.
        ThreeButtonDialogFragment.newInstance(
            "Remove custom field",
            "Are you sure you want to remove '${udfDefinition.name}'? Its values will be removed from all items.",
            "Yes",
            null,
            "No",
            onRemoveListener
        ).show(supportFragmentManager, FRAGMENT_TAG_REMOVE_UDF_DEFINITION)
    }

    private val onRemoveListener = object : ThreeButtonDialogFragment.OnYesNoClickListener() {
        override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
            // Returns early when no definition is pending.
            val udfDefinition = udfDefinitionToRemove ?: return
            val index = indexOfRemoval
            // The loading dialog covers the removal and is hidden after remove returns; the
            // pending fields are cleared only then.
            showIndeterminateLoadingDialog()
            lifecycleScope.launch {
                UdfDefinitionRemoval(this@ManageUdfDefinitionsActivity, udfDefinition, index).remove()
                hideIndeterminateLoadingDialog()
                setDidChange()
                udfDefinitionToRemove = null
                indexOfRemoval = RecyclerView.NO_POSITION
            }
        }

        override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
            // do nothing
        }
    }

    class UdfDefinitionViewHolder(val binding: ManageUdfDefinitionsActivityCellBinding) : RecyclerView.ViewHolder(binding.root)

    class AddViewHolder(val binding: ManageUdfDefinitionsActivityAddCellBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * One row per definition, then the add row.
     */
    inner class UdfDefinitionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One more than the definitions, for the add row.
         */
        override fun getItemCount(): Int = viewModel.udfDefinitions.size + 1

        override fun getItemViewType(position: Int): Int =
            if (position < viewModel.udfDefinitions.size) VIEW_TYPE_UDF_DEFINITION else VIEW_TYPE_ADD

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == VIEW_TYPE_UDF_DEFINITION) {
                UdfDefinitionViewHolder(ManageUdfDefinitionsActivityCellBinding.inflate(inflater, parent, false))
            } else {
                AddViewHolder(ManageUdfDefinitionsActivityAddCellBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is UdfDefinitionViewHolder -> {
                    val udfDefinition = viewModel.udfDefinitions[position]
                    holder.binding.titleTextView.text = udfDefinition.name
                    // Shows an empty detail when the definition has no control type.
                    holder.binding.detailTextView.text = udfDefinition.controlType?.identifier ?: ""
                    // No per-field item count is kept, so the count view stays hidden.
                    holder.binding.numCollectiblesTextView.visibility = View.GONE
                    holder.itemView.setOnClickListener { editButtonPushed(udfDefinition) }
                    holder.binding.removeButton.setOnClickListener {
                        // The position is read at tap time, so it reflects drags made after the
                        // row was bound.
                        removeButtonPushed(udfDefinition, holder.bindingAdapterPosition)
                    }
                    holder.binding.dragIndicatorImageView.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            // Pressing the handle starts a drag at once; the listener returns
                            // true, so the handle consumes every touch.
                            itemTouchHelper.startDrag(holder)
                        }
                        true
                    }
                }
                is AddViewHolder -> {
                    holder.binding.addButton.setOnClickListener {
                        newUdfDefinitionLauncher.launch(
                            NewUdfDefinitionPickerActivity.ActivityInput(newUdfDefinitionPickerActivityClass)
                        )
                    }
                    // Opens the preview screen directly; it returns no result.
                    holder.binding.previewEditScreenButton.setOnClickListener {
                        startActivity(Intent(this@ManageUdfDefinitionsActivity, udfPreviewEditUdfActivity))
                    }
                }
            }
        }
    }

    companion object {
        private const val RESULT_KEY_DID_CHANGE = "RESULT_KEY_DID_CHANGE"
        private const val FRAGMENT_TAG_REMOVE_UDF_DEFINITION = "FRAGMENT_TAG_REMOVE_UDF_DEFINITION"
        private const val MENU_ITEM_SETTINGS = 1
        private const val MENU_ITEM_HELP = 2
        /**
         * The two view types the adapter uses to tell definition rows from the add row.
         */
        private const val VIEW_TYPE_UDF_DEFINITION = 0
        private const val VIEW_TYPE_ADD = 1
    }

}
