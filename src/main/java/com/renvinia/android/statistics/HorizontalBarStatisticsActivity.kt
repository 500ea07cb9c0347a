/*
 * Shows a horizontal bar graph in its own activity with a toolbar that returns to the caller. Only
 * the title travels in the launch Intent, built by Contract. The graph values are read from the
 * companion's VALUES when onCreate runs, so a caller must assign VALUES before launching. Window
 * insets are applied as padding: the top system-bar inset goes on the coordinator layout and the
 * bottom inset goes on the scroller. Contract reports true for every result.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.renvinia.R
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.renvinia.android.view.HorizontalBarScroller

class HorizontalBarStatisticsActivity : StatisticPopupActivity() {
    companion object {
        /**
         * This is shared across all instances and read once in onCreate, so later changes do not
         * reach a graph that is already shown; the default empty list gives an empty graph.
         */
        var VALUES : List<HorizontalBarGraphicValue> = listOf()
        private const val EXTRA_TITLE = "EXTRA_TITLE"
    }

    private var toolbar: Toolbar? = null
    private lateinit var horizontalBarScroller: HorizontalBarScroller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_statistics_horizontalbar)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        this.toolbar = toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The !! throws if the layout has no view with this id.
        horizontalBarScroller = findViewById<HorizontalBarScroller>(R.id.horizontalBarScroller)!!
        horizontalBarScroller.setGraphValues(VALUES)

        val title = intent.getStringExtra(EXTRA_TITLE)
        // A missing EXTRA_TITLE, for example when the activity is started without Contract, falls
        // back to "Statistics".
        supportActionBar?.title = title ?: "Statistics"

        setFinishOnTouchOutside(true)

        // The new top padding is the view's initial top padding plus the system-bar top inset,
        // which pushes the toolbar below the status bar.
        findViewById<View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, w, initialPadding ->
            val systemBars = w.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = initialPadding.top + systemBars.top)
        }

        // Turning off clipping lets the rows draw into the bottom padding while scrolling, and the
        // padding still lets the last row scroll clear of the navigation bar.
        horizontalBarScroller.clipToPadding = false
        horizontalBarScroller.doOnApplyWindowInsetsPadding { v, w, initialPadding ->
            val systemBars = w.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(bottom = initialPadding.bottom + systemBars.bottom)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled above, arrives as android.R.id.home and simply finishes
        // the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    class Contract : ActivityResultContract<HorizontalBarStatisticsActivityInput, Boolean>() {
        override fun createIntent(context: Context, input: HorizontalBarStatisticsActivityInput): Intent {
            val intent = Intent(context, HorizontalBarStatisticsActivity::class.java)
            intent.putExtra(EXTRA_TITLE, input.title)
            return intent
        }

        /**
         * resultCode and intent are both ignored, so the launcher's callback always receives true.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return true
        }
    }
}
