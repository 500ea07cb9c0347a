package com.renvinia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renvinia.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Class to create a snack bar
 */
public class CLZSnackBar {

    private static final String LOG = com.renvinia.android.util.CLZSnackBar.class.getSimpleName();

    private static java.lang.ref.WeakReference<Snackbar> sCurrentSnackbar = new java.lang.ref.WeakReference<>(null);

    /**
     * Dismisses the snack bar shown last, if it is still there.
     */
    public static void dismiss() {
        Snackbar snackbar = sCurrentSnackbar.get();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        sCurrentSnackbar.clear();
    }

    public static void showSnackBar(Activity pActivity, CharSequence pMessage, int pDuration) {
        showSnackBar(pActivity, R.id.coordinatorLayout, pMessage, pDuration);
    }

    /**
     * Silently does nothing when the activity is null or has no view with this id. It throws only
     * when no parent can be found while walking up from that view.
     */
    public static void showSnackBar(Activity pActivity, int layout, CharSequence pMessage, int pDuration) {
        if (pActivity != null && pActivity.findViewById(layout) != null) {

            View view = pActivity.findViewById(layout);

            ViewGroup parent = null;
            View currentView = view;

            // Walks up from the view. The first CoordinatorLayout wins at once, and the content
            // frame ends the walk too. Any other FrameLayout is only a fallback, overwritten by
            // each one found further up.
            do {
                if (currentView instanceof CoordinatorLayout) {
                    // We've found a CoordinatorLayout, use it
                    parent = (ViewGroup) currentView;
                    break;
                } else if (currentView instanceof FrameLayout) {
                    if (currentView.getId() == android.R.id.content) {
                        // If we've hit the decor content view, then we didn't find a CoL in the
                        // hierarchy, so use it.
                        parent = (ViewGroup) currentView;
                        break;
                    } else {
                        // It's not the content view but we'll use it as our fallback
                        parent = (ViewGroup) currentView;
                    }
                }

                if (currentView != null) {
                    // Else, we will loop and crawl up the view hierarchy and try to find a parent
                    final ViewParent currentParent = currentView.getParent();
                    currentView = currentParent instanceof View ? (View) currentParent : null;
                }
            } while (currentView != null);

            if (parent != null) {
                // Snackbar.make picks the content layout by the theme's snackbar styles and lets
                // the shared SnackbarManager decide when it appears and is dismissed.
                Snackbar snackbar = Snackbar.make(parent, pMessage, pDuration);

                ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setText(pMessage);

                snackbar.setDuration(pDuration);
                sCurrentSnackbar = new java.lang.ref.WeakReference<>(snackbar);

                if (snackbar.getView() != null) {
                    // Only the first TextView found depth-first is made white.
                    TextView tv = findTextView(snackbar.getView());
                    if (tv != null) {
                        tv.setTextColor(Color.WHITE);
                    }
                }

                snackbar.show();
            }
            else {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
        }
    }

    /**
     * Depth-first search; returns the first TextView, or null if there is none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView textView = findTextView(child);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

}
