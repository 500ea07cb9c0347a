package com.renvinia.android.statistics

import com.renvinia.android.activity.RoboORMSherlockActivity

/**
 * Base of the statistics detail screens opened over the statistics overview.
 */
open class StatisticPopupActivity : RoboORMSherlockActivity()
