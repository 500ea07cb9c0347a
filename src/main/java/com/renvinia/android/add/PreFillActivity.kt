package com.renvinia.android.add

import android.os.Bundle
import android.view.MenuItem
import com.renvinia.android.activity.RoboORMSherlockActivity

/**
 * Hosts the pre-fill fragment. The fragment itself returns the pre-fill data through
 * setResult and finishes this activity.
 */
abstract class PreFillActivity : RoboORMSherlockActivity() {

    abstract fun getNewPrefillFragment(): PrefillFragment

    abstract fun getToolBarTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getToolBarTitle()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, getNewPrefillFragment(), FRAGMENT_TAG_PREFILL)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val FRAGMENT_TAG_PREFILL = "FRAGMENT_TAG_PREFILL"
    }
}
