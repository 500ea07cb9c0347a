package com.renvinia.android.add;

import androidx.fragment.app.Fragment;

import com.renvinia.android.CoreSearch;
import com.renvinia.android.view.ResizableController;

import java.util.List;

/**
 * The barcode queue as the add-by-barcode tab sees it: a fragment listing searches, whatever
 * their concrete search type.
 */
public interface AddAutoBarcodeQueueInterface {
    Fragment getFragment();

    void setListener(CoreSearchFragment.CoreSearchFragmentListener listener);

    CoreFragment.CoreFragmentListener getCoreFragmentListener();

    void setCoreFragmentListener(CoreFragment.CoreFragmentListener listener);

    /**
     * Replaces the listed searches.
     */
    void setCoreItemsLol(List<? extends CoreSearch> searches);

    /**
     * Appends searches and scrolls to the last one.
     */
    void addCoreItemsAndScrollDownLol(List<? extends CoreSearch> searches);

    boolean isInActionMode();

    void stopActionMode();

    void reloadList();

    ResizableController getResizableController();

    OnboardingViewAddable getOnboardingViewAddable();

    /**
     * While set, the queue reports no minimum size, so a split view can shrink it to nothing.
     */
    void setIgnoreMinimumSize(boolean ignoreMinimumSize);
}
