package com.renvinia.android.interf;

import android.animation.Animator;

/** An animator listener for the end only; the other callbacks do nothing. */
public interface AnimatorEndListener extends Animator.AnimatorListener {
    @Override
    default void onAnimationStart(Animator animation) {
    }

    @Override
    default void onAnimationCancel(Animator animation) {
    }

    @Override
    default void onAnimationRepeat(Animator animation) {
    }
}
