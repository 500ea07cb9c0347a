/*
 * Configures a NavigationFragment to use its own layout in a 400 by 400 dp window with no title,
 * which touches outside do not dismiss.
 */
package com.renvinia.android.fragment;

import android.support.v4.app.Fragment;

import com.renvinia.R;
import com.renvinia.android.workfragment.NavigationFragment;

public class ManagePickListNavigationFragment extends NavigationFragment {

    private static final String FRAGMENT_TAG_ROOT = "FRAGMENT_TAG_ROOT";

    private Fragment mTempRootFragment;

    @Override
    protected int getLayoutResourceID() {
        return R.layout.fragment_managepicklist_nav;
    }

    @Override protected int desiredDialogWidthDP() { return 400; }
    @Override protected int desiredDialogHeightDP() { return 400; }
    @Override protected String windowTitle() { return null; }
    @Override protected boolean dismissOnTouchOutside() { return false; }
}
