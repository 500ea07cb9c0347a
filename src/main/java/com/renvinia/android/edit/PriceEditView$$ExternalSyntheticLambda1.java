/*
 * Routes focus changes for several edit and search views through one listener type. The stored
 * classId picks the branch, and the stored viewGroup is cast to that branch's view class and
 * passed on with the focused view and its new focus state. Ids 0 to 4 hand off to a static method
 * on PriceEditView, EditDurationField, EditTextNotEditableView, EditTrackDurationView or
 * CLZSearchView. Any other id treats viewGroup as a material SearchView and hides the soft
 * keyboard when focus is lost.
 */
package com.renvinia.android.edit;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.renvinia.android.view.CLZSearchView;
import com.google.android.material.search.SearchView;

public final class PriceEditView$$ExternalSyntheticLambda1 implements View.OnFocusChangeListener {
    /**
     * Chooses the switch branch, so it must match the real class of viewGroup; otherwise the cast
     * in that branch throws ClassCastException.
     */
    public final int classId;
    public final ViewGroup viewGroup;

    public PriceEditView$$ExternalSyntheticLambda1(ViewGroup viewGroup, int classId) {
        this.classId = classId;
        this.viewGroup = viewGroup;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.classId) {
            case 0:
                // With id 0 the PriceEditView re-parses and rewrites its price text when focus
                // leaves the field.
                PriceEditView.onInitFocusChange((PriceEditView) this.viewGroup, view, hasFocus);
                return;
            case 1:
                EditDurationField.$r8$lambda$OXMo_mBm75Wj17Aidah9eExu1Y4((EditDurationField) this.viewGroup, view, hasFocus);
                return;
            case 2:
                EditTextNotEditableView.$r8$lambda$dzVDxVDNgGhcPq_V9fASEiUXutA((EditTextNotEditableView) this.viewGroup, view, hasFocus);
                return;
            case 3:
                EditTrackDurationView.$r8$lambda$NJ0HJfRTjDRjnqhOoqDhRpdaz0U((EditTrackDurationView) this.viewGroup, view, hasFocus);
                return;
            case 4:
                CLZSearchView.$r8$lambda$CLh4goA8nvR_EKgWjihMvVMVt88((CLZSearchView) this.viewGroup, view, hasFocus);
                return;
            // Every id other than 0 to 4 lands here, not only 5.
            default:
                {
                    SearchView searchView = (SearchView) this.viewGroup;
                    if (!hasFocus) {
                        // Hide the soft keyboard once the search field loses focus
                        if (searchView.useWindowInsetsController) {
                            // The insets controller is tried only when the SearchView opts in. A
                            // successful hide returns so the InputMethodManager path is skipped,
                            // and a null controller falls through to that path.
                            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
                            if (windowInsetsController != null) {
                                windowInsetsController.hide(WindowInsetsCompat.Type.ime());
                                return;
                            }
                        }
                        InputMethodManager inputMethodManager = view.getContext().getSystemService(InputMethodManager.class);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        int classInit = SearchView.$r8$clinit;
                    }
                    return;
                }
        }
    }
}
