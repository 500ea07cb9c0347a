/*
 * Shows an indeterminate progress layout in a frameless 80 by 80 dp dialog with no window title.
 * Touches outside don't dismiss it, onBackPressed returns false, and the toolbar is hidden on
 * every resume.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;

import com.renvinia.R;

public class LoadingFragment extends OptionalFullscreenDialogFragment {

    @Override
    public int getLayoutResourceID() {
        return R.layout.dialog_indeterminate_progress;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.tinyDialog);
    }

    @Override public int desiredDialogWidthDP() { return 80; }
    @Override public int desiredDialogHeightDP() { return 80; }
    @Override public String windowTitle() { return null; }
    @Override public boolean onBackPressed() { return false; }
    @Override public boolean dismissOnTouchOutside() { return false; }

    @Override public void onResume() {
        super.onResume();

        hideToolBar();
    }
}
