/*
 * Timer task that clears the activity's shake timeout time; it runs on the Timer's own thread.
 */
package com.renvinia.android.activity

import java.util.TimerTask

class ShakeTimeOutTask(private val activity: MainLayoutActivity) : TimerTask() {
	override fun run() {
		activity.mShakeTimeOutTime = null
	}
}
