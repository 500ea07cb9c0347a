/*
 * Lists the sort options for one collection type and lets the user pick an option and a direction,
 * then returns that choice to the caller through an activity result contract. On first creation,
 * the saved option and direction for the collection type id in the launch intent are read from
 * prefs. The list is built with the saved option first and kept in a ViewModel, so it survives
 * configuration changes. A tap stores the choice in the ViewModel and in companion fields, redraws
 * the rows and finishes after a delay. Contract.parseResult then reads those companion fields and
 * resets them.
 */
package com.renvinia.android.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.ExtraSpaceVerticalLinearLayoutManager
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller

class SortOptionsActivity : DialogWhenLargeActivity() {

    private lateinit var sortOptionProvider: SortOptionProvider
    private lateinit var prefs: Prefs

    private var collectionTypeId: Int = 0

    private lateinit var viewModel: MyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        sortOptionProvider = CLZApplication.instance.sortOptionProvider
        prefs = CLZApplication.instance.prefs

        super.onCreate(savedInstanceState)

        // A missing extra or a null intent both give 0.
        collectionTypeId = intent?.getIntExtra(EXTRA_COLLECTION_TYPE_ID, 0) ?: 0

        viewModel = ViewModelProvider(this).get(MyViewModel::class.java)

        // A pending delayed finish from before a configuration change is scheduled again for this instance.
        if (viewModel.isFinishingWithTimeout) {
            Handler().postDelayed(this::finish, FINISH_TIMEOUT_MS)
        }

        // The list is built only for a fresh ViewModel, so after a rotation the earlier list and
        // any choice already made are kept. For example, provider options [A, B, C] with saved
        // option B give [B, A, C]. A saved option that equals none of them is still put first.
        if (viewModel.sortOptions == null) {
            val selectedSortOption = prefs.getSavedSortOptionConfig(collectionTypeId)
            val list = ArrayList<SortOption<*>>().apply {
                add(selectedSortOption)
                addAll(sortOptionProvider.getAllSortOptions().filter { it != selectedSortOption })
            }
            viewModel.sortOptions = list
            viewModel.selectedSortOption = selectedSortOption
            viewModel.selectedAsc = prefs.getSavedSortOrderIsAscending(collectionTypeId)
        }

        setContentView(R.layout.activity_sorting)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.title = "Select Sort Order"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter property is set when the activity is constructed, so it already exists here;
        // its methods read viewModel only when the list binds rows.
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            layoutManager = ExtraSpaceVerticalLinearLayoutManager(this@SortOptionsActivity)
            adapter = this@SortOptionsActivity.adapter
            addItemDecoration(DividerItemDecoration(this@SortOptionsActivity, 1, 2))
            RFastScroller(this, getColor(R.color.textColorSecondary), getColor(R.color.colorPrimary))
        }

        // Only the top padding changes: the status-bar inset is added to the padding value the
        // helper passes in.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { view, insets, padding ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, padding.top + systemInsets.top, view.paddingRight, view.paddingBottom)
        }

        recyclerView.apply {
            // With clipping off, rows can scroll under the bottom padding, while the added bottom
            // inset still lets the last row scroll clear of the system bar.
            clipToPadding = false
            doOnApplyWindowInsetsPadding { view, insets, padding ->
                val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding.bottom + systemInsets.bottom)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts like back. Leaving without a choice makes parseResult
            // return whatever the companion fields hold, which is null and ascending by default.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private val adapter = object : RecyclerView.Adapter<SortViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
            val view = layoutInflater.inflate(R.layout.list_item_sort_option, parent, false)
            return SortViewHolder(view)
        }

        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            // A null list or a position past its end leaves the holder as it was.
            val sortOption = viewModel.sortOptions?.getOrNull(position) ?: return
            val isSelected = sortOption == viewModel.selectedSortOption
            holder.titleTextView.text = sortOption.toString()
            holder.buttonBlock.visibility = if (isSelected) View.VISIBLE else View.GONE
            // Only the selected row shows the arrows; left marks ascending and right marks
            // descending. If selectedAsc is null, neither arrow is highlighted.
            holder.leftButton.isSelected = isSelected && viewModel.selectedAsc == true
            holder.rightButton.isSelected = isSelected && viewModel.selectedAsc == false
            // Tapping the title keeps the current direction, or ascending if none is set.
            holder.titleTextView.setOnClickListener { choose(sortOption, viewModel.selectedAsc ?: true) }
            holder.leftButton.setOnClickListener { choose(sortOption, true) }
            holder.rightButton.setOnClickListener { choose(sortOption, false) }
        }

        override fun getItemCount(): Int = viewModel.sortOptions?.size ?: 0

        // The ViewModel copy drives the redraw, and the companion copy is what the caller
        // receives. All rows are redrawn because the arrows move from the old selected row to the
        // new one; the list order stays the same.
        private fun choose(sortOption: SortOption<*>, ascending: Boolean) {
            viewModel.selectedSortOption = sortOption
            viewModel.selectedAsc = ascending
            NEW_SORT_OPTION = sortOption
            NEW_SORT_ASC = ascending
            notifyDataSetChanged()
            finishWithTimeout()
        }
    }

    // Closes the screen after a short delay so the chosen option is visible first; runs only once.
    private fun finishWithTimeout() {
        // Taps during the delay still update the choice, so the last tap wins, but only one finish
        // is posted.
        if (!viewModel.isFinishingWithTimeout) {
            viewModel.isFinishingWithTimeout = true
            Handler().postDelayed(this::finish, FINISH_TIMEOUT_MS)
        }
    }

    private lateinit var recyclerView: RecyclerView

    /**
     * A null sortOptions means the screen has not been set up yet.
     */
    class MyViewModel : ViewModel() {
        var sortOptions: List<SortOption<*>>? = null
        var selectedSortOption: SortOption<*>? = null
        var selectedAsc: Boolean? = null
        var isFinishingWithTimeout = false
    }

    class Contract : ActivityResultContract<SortOptionsActivityInput, SortOptionsActivityOutput>() {

        override fun createIntent(context: Context, input: SortOptionsActivityInput): Intent = Intent(context, SortOptionsActivity::class.java).also {
            it.putExtra(EXTRA_COLLECTION_TYPE_ID, input.collectionTypeId)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): SortOptionsActivityOutput {
            // The result code and intent are ignored. Resetting the fields means the next launch
            // starts from a null option and ascending.
            return SortOptionsActivityOutput(NEW_SORT_OPTION, NEW_SORT_ASC).also {
                NEW_SORT_OPTION = null
                NEW_SORT_ASC = true
            }
        }

    }

    data class SortOptionsActivityInput(val collectionTypeId: Int)
    data class SortOptionsActivityOutput(val newSortOption: SortOption<*>?, val newSortAsc: Boolean)
    
    /**
     * Each of the four views must exist in the row layout, or the non-null assertion throws.
     */
    inner class SortViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)!!
        val buttonBlock: ViewGroup = view.findViewById(R.id.buttonBlock)!!
        val leftButton: TextView = view.findViewById(R.id.leftButton)!!
        val rightButton: TextView = view.findViewById(R.id.rightButton)!!
    }

    companion object {
        private const val EXTRA_COLLECTION_TYPE_ID = "EXTRA_COLLECTION_TYPE_ID"
        /**
         * Delay, in milliseconds, between a choice and finish.
         */
        private const val FINISH_TIMEOUT_MS = 500L

        // Chosen sort settings, read and reset by Contract.parseResult
        internal var NEW_SORT_OPTION: SortOption<*>? = null
        internal var NEW_SORT_ASC: Boolean = true
    }
}
