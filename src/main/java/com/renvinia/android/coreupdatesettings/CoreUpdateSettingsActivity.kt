/*
 * Provides an abstract screen where a user picks a CoreUpdateSetting for each setting and can then
 * confirm an update. Callers launch it through Contract, which passes a settings-mode flag in and
 * reads a should-update flag back. onCreate reads that flag into mode, wires the toolbar, loading
 * overlay, checkbox and button, then hands the cell container to the subclass's
 * populateSettingsMenu. Each SettingCell reads its starting value through the setting's getter and
 * writes each new pick through its setter straight away. showLoading and hideLoading toggle an
 * overlay that blocks touches to the content beneath it.
 */
package com.renvinia.android.coreupdatesettings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.database.CoreUpdateSetting
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.util.addButtonWithText
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getSelectedIndex
import com.renvinia.android.util.setSelectedIndex

import info.hoang8f.android.segmented.SegmentedGroup

abstract class CoreUpdateSettingsActivity: DialogWhenLargeActivity() {
    /**
     * createIntent targets whichever subclass the input names. parseResult ignores resultCode, so
     * shouldUpdate is true only when the returned intent carries the extra set to true; back, Up
     * or a missing intent all give false.
     */
    class Contract : ActivityResultContract<CoreUpdateSettingsActivityInput, CoreUpdateSettingsActivityOutput>() {
        override fun createIntent(context: Context, input: CoreUpdateSettingsActivityInput) =
            Intent(context, input.coreUpdateSettingsActivityClass).apply {
                putExtra(INTENT_EXTRA_INPUT_SETTINGS_MODE, input.inSettingsMode)
            }

        override fun parseResult(resultCode: Int, intent: Intent?) =
            CoreUpdateSettingsActivityOutput(
                shouldUpdate = intent?.getBooleanExtra(INTENT_EXTRA_OUTPUT_SHOULD_UPDATE, false) == true,
            )
    }

    data class CoreUpdateSettingsActivityInput(
        val coreUpdateSettingsActivityClass: Class<out CoreUpdateSettingsActivity>,
        val inSettingsMode: Boolean,
    )

    data class CoreUpdateSettingsActivityOutput(
        val shouldUpdate: Boolean,
    )

    enum class Mode {
        SETTINGS,
        UPDATE,
    }

    class DividerLineView(context: Context) : View(context) {
        init {
            setBackgroundResource(
                ThemeUtil.getResourceIdFromAttr(context, R.attr.themedListSeparatorDrawable)
            )
        }
    }

    private lateinit var prefs: Prefs
    private lateinit var toolbar: Toolbar
    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var cellContainerLinearLayout: LinearLayout
    private lateinit var saveAndUpdateButton: Button
    private lateinit var showSettingsCheckBox: CheckBox

    /**
     * Stays UPDATE unless onCreate finds the settings-mode extra set to true.
     */
    var mode = Mode.UPDATE

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplication.instance.prefs

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_core_update_settings)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        loadingFrameLayout = findViewById<FrameLayout>(R.id.loading)!!
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = toolBarTitle
        }

        // Swallow touches so the content below the loading overlay can't be used
        loadingFrameLayout.setOnTouchListener { _, _ -> true }
        // The overlay starts hidden and only appears once showLoading is called.
        loadingFrameLayout.visibility = View.GONE

        val intent = intent
        // A null intent or a missing extra leaves mode as UPDATE.
        if (intent?.getBooleanExtra(INTENT_EXTRA_INPUT_SETTINGS_MODE, false) == true) {
            mode = Mode.SETTINGS
        }

        cellContainerLinearLayout = findViewById<LinearLayout>(R.id.cellContainerLinearLayout)!!

        saveAndUpdateButton = findViewById<Button>(R.id.saveAndUpdateButton)!!.apply {
            setOnClickListener {
                // This is the only place that sets RESULT_OK with the should-update extra. Because
                // SETTINGS mode hides this button, a caller in that mode always parses false.
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra(INTENT_EXTRA_OUTPUT_SHOULD_UPDATE, true)
                    }
                )
                finish()
            }
        }

        showSettingsCheckBox = findViewById<CheckBox>(R.id.showSettingsCheckBox)!!.apply {
            this.isChecked = prefs.showCoreUpdateSettings
            // isChecked here is the checkbox's own state via apply, so each toggle is written to
            // prefs at once without a save step.
            setOnCheckedChangeListener { _, _ ->
                prefs.showCoreUpdateSettings = isChecked
            }
        }

        // Runs before populateSettingsMenu, so subclasses that read mode see its final value.
        when (mode) {
            Mode.SETTINGS -> {
                saveAndUpdateButton.apply {
                    text = "Save"
                    visibility = View.GONE
                }
            }
            Mode.UPDATE -> {
                saveAndUpdateButton.apply {
                    text = "Update"
                    visibility = View.VISIBLE
                }
            }
        }

        populateSettingsMenu(cellContainerLinearLayout)

        // Adds the system-bar top inset to the initial top padding. For example, an initial
        // padding of 0 with a 24px status bar gives a top padding of 24px.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { view: View, windowInsetsCompat: WindowInsetsCompat, initialPadding: InitialPadding ->
            view.updatePadding(
                top = initialPadding.top + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top
            )
        }

        val bottomToolbar = findViewById<View>(R.id.bottomToolbar)!!
        // Does the same for the bottom toolbar with the bottom inset, keeping its buttons above
        // the navigation bar.
        bottomToolbar.doOnApplyWindowInsetsPadding { _: View, windowInsetsCompat: WindowInsetsCompat, initialPadding: InitialPadding ->
            bottomToolbar.updatePadding(
                bottom = initialPadding.bottom + windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up behaves like back and sets no result, so the caller receives shouldUpdate false.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    val toolBarTitle: String
        get() = "Update from Core Settings"

    abstract fun populateSettingsMenu(container: LinearLayout)

    fun showLoading() {
        loadingFrameLayout.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingFrameLayout.visibility = View.GONE
    }

    /**
     * Builds a full-width divider with 4dp margins on the left and right and no layout weight, for
     * subclasses to place between cells.
     */
    fun getNewDividerLine(context: Context): DividerLineView {
        return DividerLineView(context).apply {
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.0f
            )
            lp.setMargins(
                CLZUtils.convertDpToPixel(4), 0, CLZUtils.convertDpToPixel(4), 0
            )
            layoutParams = lp
        }
    }

    /**
     * Segment i always stands for CoreUpdateSetting.ordered[i], and that one index is used both to
     * show the current value and to map a user's pick back to a setting.
     */
    inner class SettingCell(
        context: Context,
        private val setting: Setting,
    ) : LinearLayout(context) {
        init {
            orientation = HORIZONTAL
            LayoutInflater.from(context).inflate(R.layout.core_update_setting_cell, this, true)
        }

        /**
         * Property initializers and init blocks run in source order, so this lookup happens after
         * the layout was inflated above.
         */
        val titleTextView = findViewById<TextView>(R.id.titleTextView)!!
        val segmentedGroup = findViewById<SegmentedGroup>(R.id.segmentedGroup)!!

        init {
            CoreUpdateSetting.ordered.forEach { coreUpdateSetting ->
                segmentedGroup.addButtonWithText(
                    coreUpdateSetting.title,
                )
            }
            // Called after every button has been added so the group's styling covers them all.
            segmentedGroup.updateBackground()
            titleTextView.text = setting.title
            // The starting selection is set before the listener is attached, so showing the
            // current value does not call the setter.
            segmentedGroup.setSelectedIndex(CoreUpdateSetting.ordered.indexOf(setting.getter()))
            segmentedGroup.setOnCheckedChangeListener { _, _ ->
                val selectedIndex = segmentedGroup.getSelectedIndex()

                setting.setter(CoreUpdateSetting.ordered[selectedIndex])
            }
        }

        fun setCoreUpdateSetting(coreUpdateSetting: CoreUpdateSetting) {
            segmentedGroup.setSelectedIndex(CoreUpdateSetting.ordered.indexOf(coreUpdateSetting))
        }
    }

    /**
     * This cell shows only a title, with no choice for the user to make.
     */
    inner class SettingAlwaysUpdateCell(
        context: Context,
        val title: String,
    ) : LinearLayout(context) {
        init {
            orientation = HORIZONTAL
            LayoutInflater.from(context).inflate(R.layout.core_update_setting_cell_always_replace, this, true)
        }

        /**
         * This lookup also relies on the init block above having already inflated the layout.
         */
        val titleTextView = findViewById<TextView>(R.id.titleTextView)!!.apply {
            text = title
        }
    }

    companion object {
        /**
         * The string differs from the constant's name. Contract and onCreate both use this same
         * constant, so the key stays consistent on both sides.
         */
        private const val INTENT_EXTRA_INPUT_SETTINGS_MODE = "INTENT_EXTRA_SETTINGS_MODE"
        private const val INTENT_EXTRA_OUTPUT_SHOULD_UPDATE = "INTENT_EXTRA_OUTPUT_SHOULD_UPDATE"

        const val CELL_HEIGHT_DP = 48
    }
}
