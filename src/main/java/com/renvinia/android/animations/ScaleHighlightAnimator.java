/*
 * Pulses a view a given number of times. animateHighlight scales it up to 1.2 over 300 ms, and its
 * end listener starts the shrink back to 1.0. The shrink's end listener then calls
 * animateHighlight again with one fewer time left, so times 2 gives grow, shrink, grow, shrink and
 * stops at zero.
 */
package com.renvinia.android.animations;

import android.animation.Animator;
import android.view.View;

import com.renvinia.android.interf.AnimatorEndListener;

public final class ScaleHighlightAnimator {

	private static final long ANIMATION_DURATION = 300;
	private static final float SCALE = 1.2f;

	public static final ScaleHighlightAnimator INSTANCE = new ScaleHighlightAnimator();

	private ScaleHighlightAnimator() {
	}

	final void highLightAnimateShrink(final View view, final int times) {
		view.animate()
			.setDuration(ANIMATION_DURATION)
			.scaleX(1.0f)
			.scaleY(1.0f)
			.setListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(final Animator animator) {
					INSTANCE.animateHighlight(view, times - 1);
				}
			})
			.start();
	}

	public final void animateHighlight(final View view, final int times) {
		// Zero or a negative count ends the chain without touching the view.
		if (times > 0) {
			view.animate()
				.setDuration(ANIMATION_DURATION)
				.scaleX(SCALE)
				.scaleY(SCALE)
				.setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(final Animator animator) {
						INSTANCE.highLightAnimateShrink(view, times);
					}
				})
				.start();
		}
	}

}
