/*
 * Hides a view and then its fragment once an animation ends; the other three callbacks do nothing.
 */
package com.renvinia.android.activity

import android.animation.Animator
import android.view.View
import androidx.fragment.app.Fragment

@Suppress("EmptyMethod")
class SecondHideFragmentListener(
	private val view: View,
	private val activity: MainLayoutActivity,
	private val oldFragment: Fragment
) : Animator.AnimatorListener {

	override fun onAnimationStart(animation: Animator) {
		// nothing
	}

	override fun onAnimationEnd(animation: Animator) {
		view.visibility = View.GONE

		// The hide is skipped once state is saved, because committing then would throw.
		if (!activity.supportFragmentManager.isStateSaved) {
			activity.supportFragmentManager
				.beginTransaction()
				.hide(oldFragment)
				.commit()
		}
	}

	override fun onAnimationCancel(animation: Animator) {
		// nothing
	}

	override fun onAnimationRepeat(animation: Animator) {
		// nothing
	}
}
