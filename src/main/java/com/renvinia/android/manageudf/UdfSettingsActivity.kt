/*
 * Builds the custom-field settings screen. onCreate inflates the layout, sets up the toolbar with
 * an Up arrow and a fixed title, binds the single switch to the shared prefs and pads the
 * coordinator layout below the system bars. Tapping Up closes the screen.
 */
package com.renvinia.android.manageudf

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getShowUdfTabInEditScreen
import com.renvinia.android.util.setShowUdfTabInEditScreen

/**
 * Custom-field settings: whether the edit screen shows its custom-fields tab even when no field is
 * defined.
 */
abstract class UdfSettingsActivity : RoboORMSherlockActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_udf_settings)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Custom Field Settings"

        val prefs = CLZApplication.getInstance().prefs
        // The switch writes straight to prefs on each toggle.
        findViewById<SwitchCompat>(R.id.switchCompat)!!.apply {
            // The stored value is set before the listener is attached, so showing the initial
            // state does not write it back to prefs.
            isChecked = prefs.getShowUdfTabInEditScreen()
            setOnCheckedChangeListener { _, isChecked -> prefs.setShowUdfTabInEditScreen(isChecked) }
        }

        // The top padding is the layout's starting top padding plus the system-bar top inset. For
        // example, 8 px plus a 24 px status bar gives 32 px.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up arrow arrives as android.R.id.home. It closes the screen and reports
        // the item as handled, while other items go to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
