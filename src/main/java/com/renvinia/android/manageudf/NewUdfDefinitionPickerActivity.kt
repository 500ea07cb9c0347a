/*
 * Shows one list row per UdfType and lets the user pick which kind of custom field to create.
 * Tapping a row opens the subclass's UdfActivity through a result launcher, passing the chosen
 * type and no existing definition. If that editor returns a new definition, onUdfResult puts it
 * into this activity's result and finishes, and Contract.parseResult reads it back for the caller.
 * The prefs and provider fields are copied from the application in onCreate and later bundled into
 * each launch. Subclasses only choose the editor class through udfActivityClass.
 */
package com.renvinia.android.manageudf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getBackgroundFromAttrRes
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.databinding.ActivityCustomFieldPickerBinding
import com.renvinia.databinding.ActivityCustomFieldPickerCellBinding

abstract class NewUdfDefinitionPickerActivity : RoboORMSherlockActivity() {

    lateinit var binding: ActivityCustomFieldPickerBinding
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The adapter is built at construction with this activity, but it reads the activity's fields
     * only when binding or clicking, which happens after onCreate has set them.
     */
    private val adapter = CustomFieldAdapter(this)

    private lateinit var mUdfActivityLauncher: ActivityResultLauncher<UdfActivity.ActivityInput>

    /**
     * Nullable, yet the row click handler dereferences it with !!, so it must be filled in
     * onCreate before any row can be tapped.
     */
    var prefs: Prefs? = null
    lateinit var sortOptionProvider: SortOptionProvider
    lateinit var folderProvider: FolderProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        // Copies the application-wide prefs and providers into this activity; every row click
        // hands all three to a new UdfDefinitionProvider.
        CLZApplication.getInstance().apply {
            this@NewUdfDefinitionPickerActivity.prefs = prefs
            this@NewUdfDefinitionPickerActivity.sortOptionProvider = sortOptionProvider
            this@NewUdfDefinitionPickerActivity.folderProvider = folderProvider
        }
        super.onCreate(savedInstanceState)

        // The Activity Result API requires registration before the activity is started, so it
        // happens here; each editor result is forwarded to onUdfResult.
        mUdfActivityLauncher = registerForActivityResult(UdfActivity.Contract()) { output ->
            onUdfResult(this, output)
        }

        binding = ActivityCustomFieldPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Add Custom Field"

        layoutManager = LinearLayoutManager(this)

        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this, 1, 2)
        )

        binding.recyclerView.run {
            setLayoutManager(this@NewUdfDefinitionPickerActivity.layoutManager)
            setAdapter(this@NewUdfDefinitionPickerActivity.adapter)
        }

        // Top padding is the layout's initial top plus the system bar inset, so the toolbar clears
        // the status bar. Starting from initialPadding keeps repeated inset passes from stacking:
        // with initial top 0 and a 24px inset, every pass gives 24, not 48.
        binding.root.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, initialPadding.top + systemBarInsets.top, v.paddingRight, v.paddingBottom)
        }

        // Only the list's bottom padding grows, by the bottom system bar inset, so its last rows
        // can scroll clear of the navigation bar.
        binding.recyclerView.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, initialPadding.bottom + systemBarInsets.bottom)
        }
    }

    /**
     * Leaves without setting a result, so the caller's parseResult sees no intent and reports a
     * null definition.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Each subclass names which UdfActivity subclass opens to edit the new field.
     */
    abstract val udfActivityClass: Class<out UdfActivity>

    class CustomFieldViewHolder(
        val binding: ActivityCustomFieldPickerCellBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * The picker class is abstract, so callers must name the concrete subclass that the intent
     * should start.
     */
    data class ActivityInput(
        val newUdfDefinitionPickerActivityClass: Class<out NewUdfDefinitionPickerActivity>
    )

    data class ActivityOutput(
        val newUdfDefinition: UdfDefinitionBase?,
    )

    class Contract : ActivityResultContract<ActivityInput, ActivityOutput>() {

        override fun createIntent(context: Context, input: ActivityInput): Intent =
            Intent(context, input.newUdfDefinitionPickerActivityClass)

        // The result code is ignored; a null intent or a missing extra both give a null
        // newUdfDefinition.
        override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput =
            ActivityOutput(
                newUdfDefinition = intent?.getSerializableExtra(RESULT_NEW_UDF_DEFINITION)
                        as UdfDefinitionBase?,
            )

    }

    private class CustomFieldAdapter(
        private val activity: NewUdfDefinitionPickerActivity
    ) : RecyclerView.Adapter<CustomFieldViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFieldViewHolder =
            CustomFieldViewHolder(
                ActivityCustomFieldPickerCellBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

        /**
         * The row position is turned into a UdfType. Only the eight types listed get a title and
         * description; any other value throws IllegalStateException.
         */
        override fun onBindViewHolder(holder: CustomFieldViewHolder, position: Int) {
            val udfType = UdfType.getUdfTypeForInt(position)
            holder.binding.titleTextView.text = when (udfType) {
                UdfType.STRING -> "Text Field"
                UdfType.INTEGER -> "Whole Number"
                UdfType.FLOAT -> "Decimal Number"
                UdfType.BOOLEAN -> "True/False"
                UdfType.DATE -> "Date"
                UdfType.STRING_SELECTION -> "Pull Down Menu"
                UdfType.IMAGE -> "Photo"
                UdfType.CURRENCY -> "Currency"
                else -> throw IllegalStateException()
            }
            holder.binding.descriptionTextView.text = when (udfType) {
                UdfType.STRING -> "For things like player name, item style, manufacturer, notes, ..."
                UdfType.INTEGER -> "For things like player number, item version, edition size, ..."
                UdfType.FLOAT -> "For item size, weight, ..."
                UdfType.BOOLEAN -> "For signed, numbered, graded, ..."
                UdfType.DATE -> "For custom dates like release date, sold date, issue date, ..."
                UdfType.STRING_SELECTION -> "For things that have a limited set of choices"
                UdfType.IMAGE -> "For adding additional photos to your collection manually"
                UdfType.CURRENCY -> "For prices and values, in a currency you choose"
                else -> throw IllegalStateException()
            }

            // Only the last row gets a background with rounded bottom corners. With N types,
            // position N-1 gets it and every other row gets the plain selectable background.
            if (position == itemCount - 1) {
                holder.itemView.background = holder.itemView.getBackgroundFromAttrRes(
                    R.attr.selectableItemBackgroundBottomCornersRounded
                )
            } else {
                holder.itemView.background = holder.itemView.getBackgroundFromAttrRes(
                    R.attr.selectableItemBackground
                )
            }

            // Starts the editor for a brand-new field: the type comes from this row, and no
            // existing definition is passed.
            holder.itemView.setOnClickListener {
                activity.mUdfActivityLauncher.launch(
                    UdfActivity.ActivityInput(
                        udfActivityClass = activity.udfActivityClass,
                        udfType = udfType,
                        udfDefinition = null,
                        udfDefinitionProvider = UdfDefinitionProvider(
                            prefs = activity.prefs!!,
                            sortOptionProvider = activity.sortOptionProvider,
                            folderProvider = activity.folderProvider,
                        )
                    )
                )
            }
        }

        /**
         * One row per UdfType value, in the order getUdfTypeForInt maps positions.
         */
        override fun getItemCount(): Int = UdfType.values().size

    }

    companion object {

        /**
         * onUdfResult writes the definition under this key and Contract.parseResult reads it back.
         */
        private const val RESULT_NEW_UDF_DEFINITION = "RESULT_NEW_UDF_DEFINITION"

        /**
         * The callback is kept in the companion object, so it is given the activity explicitly
         * instead of using an implicit this.
         */
        private fun onUdfResult(
            activity: NewUdfDefinitionPickerActivity,
            output: UdfActivity.ActivityOutput
        ) {
            // If the editor returned no definition, the picker stays open and sets no result.
            val newUdfDefinition = output.newUdfDefinition ?: return
            val newActivityResultIntent = Intent()
            newActivityResultIntent.putExtra(RESULT_NEW_UDF_DEFINITION, newUdfDefinition)
            // Returns the new definition to the caller with RESULT_OK and closes the picker.
            activity.setResult(RESULT_OK, newActivityResultIntent)
            activity.finish()
        }

    }

}
