/*
 * Contract for a tab that adds items. Each tab hands back its Fragment, title and analytics action
 * name. It reports loading, action mode and the count of unsaved barcode results, manages its own
 * back stack, and is told before it becomes active or inactive.
 */
package com.renvinia.android.interf;

import androidx.fragment.app.Fragment;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;

import java.util.List;

public interface AddTab {

    void activityAddedSearchResults(List<CoreSearchResult> coreSearchResults);

    boolean canPopBackStack();

    void clearSearchAndFocusKeyboard();

    void didAddManually();

    String getAddActionForAnalytics();

    String getAddTabTitle();

    Fragment getFragment();

    int getNumberOfUnsavedBarcodeResults();

    boolean isInActionMode();

    boolean isLoading();

    void navigateToSearchable();

    boolean popBackStack();

    void setAddTabListener(AddAutoActivity.AddTabListener addTabListener);

    void setBlockScanning(boolean blockScanning);

    void setInstaSearchParameters(String uniqueName, String modelName);

    void willBecomeActive();

    void willBecomeInactive();
}
