/*
 * Hosts the custom-fields tab of the edit screen in a plain activity, so the user can preview the
 * defined fields. A subclass supplies the tab fragment. It is added only on first creation and
 * restored by the fragment manager after that. The up button closes the screen.
 */
package com.renvinia.android.manageudf

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.renvinia.R
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.edit.EditUdfFragment
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

/**
 * Shows the edit screen's custom-fields tab, so the user sees how the defined fields will look.
 */
abstract class PreviewEditUdfActivity : RoboORMSherlockActivity() {

    /**
     * The subclass supplies the collection type's own tab.
     */
    abstract fun getNewEditUdfFragment(): EditUdfFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_edit_udf)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Preview Edit Screen"

        // After recreation the fragment manager restores the tab itself.
        if (savedInstanceState == null) {
            // replace puts this fragment in place of anything already in the host frame.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentHostFrameLayout, getNewEditUdfFragment())
                .commit()
        }

        // Only the top system bar inset is added as padding.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up simply closes the screen; nothing is returned to the caller.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
