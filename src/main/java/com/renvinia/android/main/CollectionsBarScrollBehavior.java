/*
 * A CoordinatorLayout behavior that slides a bar down and fades it out as vertical nested scrolls
 * push it, and brings it back as they reverse. onStartNestedScroll accepts only vertical scrolls
 * and clears the direction. onNestedPreScroll moves the bar, changes its alpha and records the
 * direction. onStopNestedScroll then animates a partly shown bar fully in or out based on the last
 * direction. An optional child view is clickable and enabled only while the bar's translation is
 * exactly 0.
 */
package com.renvinia.android.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renvinia.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class CollectionsBarScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private final float barHeight;
    private final Context context;
    /**
     * May be null, in which case no input toggling happens; both the scroll path and the
     * animations update it.
     */
    private View interactableChildToToggleInputFor;
    /**
     * Direction of the most recent pre-scroll step, read by onStopNestedScroll to decide whether
     * to snap in or out.
     */
    private ScrollState scrollState;

    public CollectionsBarScrollBehavior(Context context, AttributeSet attributeSet) {
        super();

        this.context = context;
        // The 1.1 factor lets the bar slide slightly past its own height so it is fully off
        // screen; a 56px dimension gives a 61.6px limit.
        barHeight = context.getResources().getDimension(R.dimen.collectionsBarHeight) * 1.1f;
        scrollState = ScrollState.NONE;
    }

    public final Context getContext() {
        return this.context;
    }

    public final View getInteractableChildToToggleInputFor() {
        return this.interactableChildToToggleInputFor;
    }

    /**
     * Animates translation to barHeight and alpha to 0 at the same time. Unlike show, it leaves
     * visibility unchanged.
     */
    public final void hide(boolean animate, final View view) {
         ValueAnimator translateAnimator = ValueAnimator.ofFloat(view.getTranslationY(), barHeight);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator it) {
                Object obj = it.getAnimatedValue();
                float f2 = ((Float) obj).floatValue();

                view.setTranslationY(f2);
                // The hide target is barHeight, so input switches off as soon as the bar leaves 0.
                boolean touchable = f2 == 0.0f;
                if (interactableChildToToggleInputFor != null) {
                    interactableChildToToggleInputFor.setClickable(touchable);
                }
                if (interactableChildToToggleInputFor != null) {
                    interactableChildToToggleInputFor.setEnabled(touchable);
                }
            }
        });
        // A false animate gives a duration of 0 instead of the system short animation time.
        long mShortAnimTime = animate ? this.context.getResources().getInteger(android.R.integer.config_shortAnimTime) : 0;
        translateAnimator.setDuration(mShortAnimTime);
        translateAnimator.start();
         ValueAnimator alphaAnimator = ValueAnimator.ofFloat(view.getAlpha(), 0.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator it) {
                Object obj = it.getAnimatedValue();
                view.setAlpha(((Float) obj));
            }
        });

        long mShortAnimTimeAlpha = animate ? this.context.getResources().getInteger(android.R.integer.config_shortAnimTime) : 0L;
        alphaAnimator.setDuration(mShortAnimTimeAlpha);
        alphaAnimator.start();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {

        // These getClass calls throw NullPointerException on a null argument before any state
        // changes.
        coordinatorLayout.getClass();
        child.getClass();
        target.getClass();
        consumed.getClass();


        // This code never writes consumed, so the scrolling view still receives the full dy.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Clamps to [0, barHeight]: with barHeight 61.6 and translation 50, dy 20 gives 61.6, and
        // dy -60 gives 0.
        float newTranslation = Math.max(0.0f, Math.min(barHeight, child.getTranslationY() + dy));
        child.setTranslationY(newTranslation);
        if (dy == 0) {
            this.scrollState = ScrollState.NONE;
        } else if (dy > 0) {
            this.scrollState = ScrollState.DOWN;
        } else {
            this.scrollState = ScrollState.UP;
        }

        float transparency = child.getAlpha();
        // Alpha falls by dy/barHeight, so scrolling one full barHeight takes it from 1 to 0. For
        // example, alpha 1, dy 30.8 and barHeight 61.6 give 0.5. Alpha and translation are clamped
        // on their own, so they can drift apart.
        float newTransparency = transparency - (dy * (1f / barHeight));
        if(newTransparency < 0f) {newTransparency = 0f;}
        if(newTransparency > 1f) {newTransparency = 1f;}
        child.setAlpha(newTransparency);

        boolean touchable = newTranslation == 0.0f;
        if (interactableChildToToggleInputFor != null) {
            interactableChildToToggleInputFor.setClickable(touchable);
        }
        if (interactableChildToToggleInputFor != null) {
            interactableChildToToggleInputFor.setEnabled(touchable);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {

        coordinatorLayout.getClass();
        child.getClass();
        directTargetChild.getClass();
        target.getClass();

        this.scrollState = ScrollState.NONE;
        // 2 is the vertical scroll axis, and the equality test rejects combined axes.
        return axes == 2;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {

        coordinatorLayout.getClass();
        child.getClass();
        target.getClass();

        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Only a partly hidden bar snaps. At 0 or barHeight, or with state NONE, it stays where it
        // is.
        if (child.getTranslationY() > 0.0f && child.getTranslationY() < this.barHeight) {
            if (this.scrollState == ScrollState.UP) {
                show(true, child);
            } else if (this.scrollState == ScrollState.DOWN) {
                hide(true, child);
            }
        }
    }

    public final void setInteractableChildToToggleInputFor(View view) {
        this.interactableChildToToggleInputFor = view;
    }

    public final void show(boolean animate, final View view) {

        // 0 is View.VISIBLE, so a bar hidden elsewhere is made visible before it slides in.
        view.setVisibility(0);
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(view.getTranslationY(), 0.0f);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator it) {
                Object obj = it.getAnimatedValue();
                float f2 = ((Float) obj).floatValue();
                view.setTranslationY(f2);
                boolean touchable = f2 == 0.0f;
                if (interactableChildToToggleInputFor != null) {
                    interactableChildToToggleInputFor.setClickable(touchable);
                }
                if (interactableChildToToggleInputFor != null) {
                    interactableChildToToggleInputFor.setEnabled(touchable);
                }
            }
        });

        long mShortAnimTime = animate ? this.context.getResources().getInteger(android.R.integer.config_shortAnimTime) : 0L;
        translateAnimator.setDuration(mShortAnimTime);
        translateAnimator.start();
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(view.getAlpha(), 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator it) {
                Object obj = it.getAnimatedValue();
                view.setAlpha(((Float) obj));
            }
        });

        long mShortAnimTimeAlpha = animate ? this.context.getResources().getInteger(android.R.integer.config_shortAnimTime) : 0L;
        alphaAnimator.setDuration(mShortAnimTimeAlpha);
        alphaAnimator.start();
    }

    /**
     * Direction recorded for the current nested scroll; DOWN is stored for positive dy and UP for
     * negative.
     */
    public enum ScrollState {
        NONE,
        DOWN,
        UP;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

}
