/*
 * Hosts a StatisticsFragmentBook in the root frame layout and makes the toolbar's home button act
 * as back navigation.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.commit

import com.renvinia.R

class StatisticsActivityBook : StatisticsActivity() {
    private var statisticsFragment: StatisticsFragmentBook? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After a configuration change the fragment manager restores the fragment under this tag,
        // so reusing it stops a second copy from being added on top.
        val fragmentFound = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_STATISTICS)
        statisticsFragment = fragmentFound as? StatisticsFragmentBook

        if (statisticsFragment == null) {
            statisticsFragment = StatisticsFragmentBook()

            supportFragmentManager.commit {
                add(R.id.root_framelayout, statisticsFragment!!, FRAGMENT_TAG_STATISTICS)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like back rather than navigating to a parent screen; all other
        // items go to the superclass.
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val FRAGMENT_TAG_STATISTICS = "FRAGMENT_TAG_STATISTICS"
    }
}
