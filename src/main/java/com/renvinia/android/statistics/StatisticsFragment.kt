/*
 * Base fragment for statistics screens. It registers a launcher for
 * HorizontalBarStatisticsActivity and pads its scroll view so content stays above the system bars.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.View
import android.widget.ScrollView

import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.renvinia.R
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

open class StatisticsFragment : RoboORMSherlockFragment() {
    lateinit var horizontalBarStatisticsActivityLauncher: ActivityResultLauncher<HorizontalBarStatisticsActivityInput>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because AndroidX requires registration before the fragment
        // starts; the launched activity's result is ignored.
        horizontalBarStatisticsActivityLauncher = registerForActivityResult(HorizontalBarStatisticsActivity.Contract()) { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain R.id.scrollView, or the non-null assertion throws.
        val scrollView = view.findViewById<ScrollView>(R.id.scrollView)!!
        // With clipping off, content scrolls beneath the bottom padding, while the last item can
        // still scroll clear of the system bars.
        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Bottom padding is the initial padding plus the bar inset, for example 16px plus a
            // 48px navigation bar gives 64px.
            v.updatePadding(bottom = initialPadding.bottom + systemBarsInsets.bottom)
        }
    }
}
