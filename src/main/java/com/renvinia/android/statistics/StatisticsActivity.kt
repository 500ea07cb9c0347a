package com.renvinia.android.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.renvinia.R
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

/**
 * Slice colors of the statistics pie charts, used in turn; a sixth slice starts over at the first.
 */
val PASTEL_COLORS: List<Int> = listOf(
    Color.rgb(64, 89, 128),
    Color.rgb(149, 165, 124),
    Color.rgb(217, 184, 162),
    Color.rgb(191, 134, 134),
    Color.rgb(179, 48, 80)
)

/**
 * Host of the statistics screen: a toolbar with an up arrow above root_framelayout, where the
 * subclass puts its statistics fragment.
 */
open class StatisticsActivity : RoboORMSherlockActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_statistics)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Statistics"

        // The top system-bar inset goes on the root, so the toolbar clears the status bar.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
    }

    fun showLoading() {
        showIndeterminateLoadingDialog()
    }

    fun hideLoading() {
        hideIndeterminateLoadingDialog()
    }
}
