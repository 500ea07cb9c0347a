/*
 * Hosts a field-defaults screen. On create it inflates the layout, installs the toolbar as the
 * action bar with an up arrow and a fixed title, then adds the fragment that the subclass supplies
 * into the root frame. Subclasses choose the content only through getFieldDefaultsFragment, and
 * the up arrow is routed to back navigation.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.renvinia.R
import com.renvinia.android.activity.DialogWhenLargeActivity

abstract class FieldDefaultsActivity : DialogWhenLargeActivity() {
    /**
     * Called only when no fragment with the tag is found, so a new instance is built on first
     * creation but not after a restore.
     */
    abstract fun getFieldDefaultsFragment(): FieldDefaultsFragment

    lateinit var toolBar: Toolbar
    lateinit var rootFrameLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fielddefaults)

        toolBar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolBar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle("Field Defaults")
        }

        rootFrameLayout = findViewById<View>(R.id.root_framelayout) as FrameLayout

        // Only add the fragment when it is not already restored
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_FIELD_DEFAULTS)
        // After a configuration change the fragment manager brings back the earlier fragment under
        // the same tag, and adding another would stack a second copy. A null lookup fails the type
        // check, so it also leads to the add.
        if (fragment !is FieldDefaultsFragment) {
            val orderFragment = getFieldDefaultsFragment()
            val ft = supportFragmentManager.beginTransaction()

            ft.add(R.id.root_framelayout, orderFragment, FRAGMENT_TAG_FIELD_DEFAULTS)
            ft.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow behaves like the back button rather than starting a parent activity.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The same tag is used both to find a restored fragment and to add a new one.
         */
        const val FRAGMENT_TAG_FIELD_DEFAULTS = "FRAGMENT_TAG_FIELD_DEFAULTS"
    }

}
