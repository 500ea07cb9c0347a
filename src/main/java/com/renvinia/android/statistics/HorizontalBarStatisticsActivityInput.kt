package com.renvinia.android.statistics

/**
 * Launch input of HorizontalBarStatisticsActivity: only the toolbar title; the values go through
 * HorizontalBarStatisticsActivity.VALUES.
 */
data class HorizontalBarStatisticsActivityInput(val title: String)
