/*
 * Base fragment that shows a list of subclass-defined items in a RecyclerView through one
 * FlexibleAdapter, with a bottom toolbar holding an add button, an optional clear-queue button and
 * a settings button. Subclasses turn their item type into adapter rows in
 * getFlexibleItemsForCoreItems and report the checked search results; the count of those results
 * drives whether the add button shows, pulses, is enabled and what it says. Pressing add hands the
 * checked results and the button's collection status to the CoreFragmentListener; that status is
 * read from Prefs when the view is created and then follows the AddSettingsRepository stream while
 * the view lives. Views are found in onViewCreated and cleared in onDestroyView, so methods such
 * as updateBottomBarAndButtonVisibility and scrollToTop check them for null first.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.util.AddSettingsRepository;
import com.renvinia.android.util.LifecycleUtilsKt;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.RFastScroller;
import com.renvinia.android.view.ResizableController;
import com.renvinia.android.view.Size;
import com.renvinia.android.util.ThemeUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * CoreItem is a type parameter, not a class; mCoreItems keeps the raw items while the adapter
 * holds the converted rows, and setCoreItems and addCoreItems update both together.
 */
public abstract class CoreFragment<CoreItem> extends RoboORMSherlockFragment implements ResizableController, OnboardingViewAddable {

    /**
     * Told after every updateDataSet, because replacing the adapter's items can change how many
     * sections getNumberOfExpandedSections counts.
     */
    public interface ExpansionListener {
        void fragmentDidChangeExpansionStatus();
    }

    /**
     * Tag under which the header fragment is added to the child fragment manager, in the view with
     * id header.
     */
    private static final String FRAGMENT_TAG_HEADER = "FRAGMENT_TAG_HEADER";

    /**
     * The host of this fragment; it receives the start of a user drag, the add button's option
     * press, the add press with the checked results and status, and settings clicks.
     */
    public interface CoreFragmentListener {
        void coreFragmentDidStartScrolling(CoreFragment coreFragment);
        void shouldShowAddAutoCollectionStatusDialogFragment(View v);
        void shouldAddSearchResultsFromCoreFragment(CoreFragment coreFragment, List<CoreSearchResult> coreSearchResults, CollectionStatus collectionStatus);
        void settingsButtonPushed(View view);
    }

    public interface SelectionModeListener {
        void didChangeSelection(CoreFragment coreFragment);
        void fragmentDidEndActionMode(CoreFragment coreFragment);
        void fragmentDidStartActionMode(CoreFragment coreFragment);
    }

    /**
     * Created with the fragment rather than the view, so its rows outlive a view rebuild;
     * onDestroyView only detaches it from the old RecyclerView.
     */
    private FlexibleAdapter mFlexibleAdapter = new FlexibleAdapter(new ArrayList<AbstractFlexibleItem>());
    private ExpansionListener mExpansionListener;
    private FrameLayout mRootFrameLayout;
    private RecyclerView mRecyclerView;
    protected AddAutoAddButton mAddAutoAddButton;
    protected LinearLayout mBottomToolbar;
    private View mClearQueueButton;
    private AppCompatImageButton mSettingsButton;
    private LinearLayoutManager mLayoutManager;
    private CoreFragmentListener mCoreFragmentListener;
    private Fragment mHeaderFragment;
    /**
     * Kept equal to the adapter's mode by setSelectionMode; onItemClick toggles selection only
     * while the adapter mode is not 0.
     */
    private int mSelectionMode = 0;
    private List<CoreItem> mCoreItems;
    /**
     * Last visibility given to the add button, so the pulse plays only on a hidden to shown
     * change, not on every refresh.
     */
    private boolean mAddButtonVisible = false;

    private Database mDatabase;
    private Prefs mPrefs;
    protected AddSettingsRepository mAddSettingsRepository;

    public static abstract class ViewHolderFactory<VH extends FlexibleViewHolder> {
        public abstract VH getNewViewHolder(View view, FlexibleAdapter adapter);
    }

    public static abstract class MyExpandableViewHolder extends ExpandableViewHolder {
        public MyExpandableViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
        }

        /**
         * When collapsing, clears the selection if the first selected position is a visible child
         * of this parent, so no selection is left inside a closed group; when not expanded,
         * expands. Example: parent at 3 with children at 4 and 5 and selection [5] clears the
         * selection, while selection [8] in another group is kept.
         */
        public void myToggleExpansion() {
            int position = getFlexibleAdapterPosition();

            if (mAdapter.isExpanded(position)) {
                List<Integer> selectedIndices = new ArrayList<>(mAdapter.getSelectedPositions());
                // Only the first selected position is checked; other selected positions are not
                // examined.
                if (selectedIndices.size() > 0) {
                    int selectedIndex = selectedIndices.get(0);
                    List<IFlexible> subItems = new ArrayList<>();

                    FlexibleAdapter<IFlexible> adapter = (FlexibleAdapter<IFlexible>) mAdapter;
                    AbstractExpandableItem parentItem = (AbstractExpandableItem) adapter.getItem(position);
                    // Deleted children are items removed from view but kept so they can be
                    // restored. Those belonging to this parent must not count as visible sub
                    // items.
                    List<IFlexible> deletedItems = adapter.getDeletedChildren(parentItem);

                    if (parentItem != null && adapter.hasSubItems(parentItem)) {
                        subItems = new ArrayList<>(parentItem.getSubItems());
                        if (!deletedItems.isEmpty()) {
                            //Leave out the sub items that were deleted and are kept for restoring
                            subItems.removeAll(deletedItems);
                        }
                    }

                    // getItem(selectedIndex) is compared by containment in the parent's remaining
                    // sub items, so a deleted child that is still selected does not trigger the
                    // clear.
                    if (subItems.contains(mAdapter.getItem(selectedIndex))) {
                        mAdapter.clearSelection();
                    }
                }
                collapseView(position);
            }
            else {
                expandView(position);
            }
        }
    }

    public void clearSelection() {
        mFlexibleAdapter.clearSelection();
    }

    /**
     * Sets both the field and the adapter so getSelectionMode and the click handler agree.
     */
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        mFlexibleAdapter.setMode(selectionMode);
    }

    public void setSwipeEnabled(boolean enabled) {
        mFlexibleAdapter.setSwipeEnabled(enabled);
    }

    public void setCoreFragmentListener(CoreFragmentListener listener) {
        mCoreFragmentListener = listener;
    }

    public FlexibleAdapter getFlexibleAdapter() {
        return mFlexibleAdapter;
    }

    public abstract List<AbstractFlexibleItem> getFlexibleItemsForCoreItems(List<CoreItem> items);

    public abstract List<CoreSearchResult> getCheckedCoreSearchResults();

    public void setHeaderFragment(Fragment headerFragment) {
        mHeaderFragment = headerFragment;
    }

    public Fragment getHeaderFragment() {
        return mHeaderFragment;
    }

    public View getClearQueueButton() {
        return mClearQueueButton;
    }

    /**
     * Defaults to false, so the clear button stays hidden unless a subclass overrides this.
     */
    public boolean shouldShowClearButton() {
        return false;
    }

    /**
     * Calls getCheckedCoreSearchResults each time, so it reflects the current checks; zero checked
     * results hide the add button.
     */
    public boolean shouldShowAddButton() {
        return getCheckedCoreSearchResults().size() > 0;
    }

    /**
     * The toolbar shows when either button should show and is GONE otherwise, so it takes no space
     * when empty.
     */
    public void updateBottomBarAndButtonVisibility() {
        if (mBottomToolbar != null) {
            mBottomToolbar.setVisibility( (shouldShowAddButton() || shouldShowClearButton()) ? View.VISIBLE : View.GONE );
        }

        if (mAddAutoAddButton != null) {
            // Example: with mAddButtonVisible false and one result now checked, the button pulses
            // once and the flag turns true, so a second call with two results does not pulse
            // again.
            if (shouldShowAddButton() && !mAddButtonVisible) {
                mAddAutoAddButton.pulse();
            }

            mAddAutoAddButton.setVisibility(shouldShowAddButton() ? View.VISIBLE : View.GONE);
            mAddButtonVisible = shouldShowAddButton();
        }

        if (mClearQueueButton != null) {
            mClearQueueButton.setVisibility(shouldShowClearButton() ? View.VISIBLE : View.GONE);
        }

        // Always run last, so the label and enabled state follow the same checked results used for
        // visibility.
        updateAddButtonText();
    }

    /**
     * Builds the label from the checked count and the button's current status, and disables the
     * button at zero; example: three checked results give getDefaultAddAutoButtonStringFor(3,
     * status) and an enabled button.
     */
    public void updateAddButtonText() {
        if (mAddAutoAddButton != null) {
            List<CoreSearchResult> coreSearchResults = getCheckedCoreSearchResults();
            CollectionStatus collectionStatus = mAddAutoAddButton.getCollectionStatus();

            mAddAutoAddButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(coreSearchResults.size(), collectionStatus));
            mAddAutoAddButton.setEnabled(coreSearchResults.size() > 0);
        }
    }

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach mCoreItems;
     * then replaces the adapter's whole data set and refreshes the bar.
     */
    public void setCoreItems(List<CoreItem> coreItems) {
        mCoreItems = new ArrayList<>();
        mCoreItems.addAll(coreItems);

        List<AbstractFlexibleItem> flexibleItems = getFlexibleItemsForCoreItems(mCoreItems);
        updateDataSet(flexibleItems);

        updateBottomBarAndButtonVisibility();
    }

    public void updateDataSet(List<AbstractFlexibleItem> flexibleItems) {
        mFlexibleAdapter.updateDataSet(flexibleItems, false);
        ExpansionListener expansionListener = getExpansionListener();

        if (expansionListener != null) {
            expansionListener.fragmentDidChangeExpansionStatus();
        }
    }

    /**
     * Counts only items currently in the adapter that are expanded; with no expanded items the
     * result is 0.
     */
    public int getNumberOfExpandedSections() {
        FlexibleAdapter adapter = getFlexibleAdapter();

        List<IFlexible> allItems = adapter.getCurrentItems();
        List<IFlexible> expandedItems = new ArrayList<>();
        for (IFlexible item : allItems) {
            if (adapter.isExpanded(item)) {
                expandedItems.add(item);
            }
        }
        return expandedItems.size();
    }

    public ExpansionListener getExpansionListener() {
        return mExpansionListener;
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        mExpansionListener = expansionListener;
    }

    public List<CoreItem> getCoreItems() {
        return mCoreItems;
    }

    /**
     * Only mCoreItems changes here; the adapter's rows are not touched.
     */
    public void removeCoreItemFromDataSource(CoreItem coreItem) {
        mCoreItems.remove(coreItem);
    }

    /**
     * mCoreItems is null until setCoreItems runs, so that call must come first; only the new items
     * are converted and each row is appended after the current last row, leaving existing
     * positions unchanged.
     */
    public void addCoreItems(List<CoreItem> itemsToAdd) {
        mCoreItems.addAll(itemsToAdd);

        List<AbstractFlexibleItem> flexibleItems = getFlexibleItemsForCoreItems(itemsToAdd);
        for (AbstractFlexibleItem flexibleItem : flexibleItems) {
            mFlexibleAdapter.addItem(mFlexibleAdapter.getCurrentItems().size(), flexibleItem);
        }

        updateBottomBarAndButtonVisibility();
    }

    public void addCoreItemsAndScrollDown(List<CoreItem> itemsToAdd) {
        addCoreItems(itemsToAdd);
        if (mRecyclerView == null) {
            return;
        }
        // Posted so the scroll runs after the new rows are in the adapter, and checked again
        // inside because the view may be destroyed before the post runs.
        mRecyclerView.post(new Runnable() {
            @Override public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                }
            }
        });
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    public int getLayoutID() {
        return R.layout.fragment_core;
    }

    /**
     * Static entry used by the lambda in onViewCreated and by
     * CoreFragment$$ExternalSyntheticLambda0 for id 0.
     */
    public static void onCollectionStatusChanged(CoreFragment fragment, CollectionStatus collectionStatus) {
        fragment.handleCollectionStatusChanged(collectionStatus);
    }

    public static void onSettingsButtonClick(CoreFragment fragment, View view) {
        fragment.handleSettingsButtonClick(view);
    }

    private void handleCollectionStatusChanged(CollectionStatus collectionStatus) {
        if (mAddAutoAddButton != null) {
            mAddAutoAddButton.setCollectionStatus(collectionStatus);
        }
        updateAddButtonText();
    }

    /**
     * Passes the stored settings button rather than the clicked view; when the click came from
     * that button they are the same view.
     */
    private void handleSettingsButtonClick(View view) {
        if (mCoreFragmentListener != null) {
            mCoreFragmentListener.settingsButtonPushed(mSettingsButton);
        }
    }

    public LinearLayoutManager getNewLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dependencies are fetched before super.onCreate, so they are already set for anything the
        // parent does during creation.
        mDatabase = CLZApplication.Companion.getInstance().getDatabase();
        mPrefs = CLZApplication.Companion.getInstance().getPrefs();
        mAddSettingsRepository = CLZApplication.Companion.getInstance().getAddSettingsRepository();
        super.onCreate(savedInstanceState);

        mFlexibleAdapter.mItemClickListener = new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {

                // In mode 0 a click changes nothing, yet it is still reported as consumed.
                if (mFlexibleAdapter.getMode() != 0) {
                    mFlexibleAdapter.toggleSelection(position);
                }

                return true; // Consumed, false otherwise
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutID(), container, false);
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            // Detaching lets the long-lived adapter drop its link to the old RecyclerView; the
            // fields below are nulled so later calls see no view.
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;
        mLayoutManager = null;
        mAddAutoAddButton = null;
        mBottomToolbar = null;
        mClearQueueButton = null;
        mSettingsButton = null;
        mRootFrameLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout from getLayoutID must hold recyclerview and addbutton, as both are used below
        // without a null check; settingsButton may be absent because it is checked before use.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mAddAutoAddButton = (AddAutoAddButton) view.findViewById(R.id.addbutton);
        mSettingsButton = (AppCompatImageButton) view.findViewById(R.id.settingsButton);
        mClearQueueButton = view.findViewById(R.id.clearButton);
        mRootFrameLayout = (FrameLayout) view.findViewById(R.id.coreFragmentRoot);
        mBottomToolbar = (LinearLayout) view.findViewById(R.id.toolbar);

        mRecyclerView.setAdapter(mFlexibleAdapter);
        mLayoutManager = getNewLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);
        applyItemDecorations(mRecyclerView);
        new RFastScroller(mRecyclerView, getActivity().getColor(R.color.textColorSecondary), getActivity().getColor(R.color.colorPrimary));

        // isAdded guards a view rebuild while the header is still attached, so the same header
        // fragment is not added twice.
        if (mHeaderFragment != null && !mHeaderFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.header, mHeaderFragment, FRAGMENT_TAG_HEADER)
                    .commit();
        }

        mAddAutoAddButton.setAddButtonListener(new AddAutoAddButton.AddAutoAddButtonInterface() {
            @Override
            public void addButtonPushed(AddAutoAddButton addAutoAddButton) {
                if (mCoreFragmentListener == null) {
                    // Without a listener the add press cannot be handled, so the user is shown
                    // this error toast instead.
                    Toast.makeText(getContext(), "Error while adding: Code 6", Toast.LENGTH_LONG).show();
                } else {
                    mCoreFragmentListener.shouldAddSearchResultsFromCoreFragment(CoreFragment.this, getCheckedCoreSearchResults(), addAutoAddButton.getCollectionStatus());
                }
            }

            @Override
            public void addButtonOptionButtonPushed() {
                if (mCoreFragmentListener != null && mAddAutoAddButton != null) {
                    mCoreFragmentListener.shouldShowAddAutoCollectionStatusDialogFragment(mAddAutoAddButton);
                }
            }
        });

        // The stored status is set before the stream is collected, so the button has a status
        // before the first collected value arrives.
        mAddAutoAddButton.setCollectionStatus(mPrefs.getAddAutoCollectionStatus());
        updateBottomBarAndButtonVisibility();

        // Collection is tied to the view lifecycle, so status updates stop when the view is
        // destroyed. Each value goes to onCollectionStatusChanged.
        LifecycleUtilsKt.collectWithLifecycleJava(
                mAddSettingsRepository.getAddAutoCollectionStatus(),
                getViewLifecycleOwner(),
                value -> onCollectionStatusChanged(this, value)
        );

        if (mSettingsButton != null) {
            // The click goes to onSettingsButtonClick for this fragment.
            mSettingsButton.setOnClickListener(v -> onSettingsButtonClick(this, v));
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only user drags are reported; scrolls started by scrollToTop or
                // addCoreItemsAndScrollDown do not enter the dragging state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (mCoreFragmentListener != null) {
                        mCoreFragmentListener.coreFragmentDidStartScrolling(CoreFragment.this);
                    }
                }
            }
        });
    }

    /**
     * Smallest size, in dp, the resizable view may take: 250 wide and 100 high.
     */
    public Size getMinimumSizeDp() {
        return new Size(250, 100);
    }

    public View getResizableView() {
        return getView();
    }

    /**
     * Replaces the given group's layout params with wrap content, centered horizontally 4 dp below
     * the root's top, then adds it; mRootFrameLayout is null outside the view's life, so call this
     * only while the view exists.
     */
    public void addOnboardingView(ViewGroup viewGroup, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = CLZUtils.convertDpToPixel(4);
        viewGroup.setLayoutParams(params);

        mRootFrameLayout.addView(viewGroup);
    }

    /**
     * Called once per view creation, after the layout manager is set and before the fast scroller
     * is attached.
     */
    public void applyItemDecorations(RecyclerView recyclerView) {
        // no implementation, to be overridden in subclasses
    }

    public void setTextColor(int color, TextView... textViews) {
        for (final TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    public void scrollToTop() {
        if (mRecyclerView == null) {
            return;
        }
        // Posted and re-checked like addCoreItemsAndScrollDown, but jumps to the first row without
        // animation.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private int getColorForAttribute(int attribute) {
        return ThemeUtil.getColorFromAttr(getContext(), attribute);
    }

    public int getDefaultPrimaryTextColor() {
        return getColorForAttribute(android.R.attr.textColorPrimary);
    }

    public int getDefaultSecondaryTextColor() {
        return getColorForAttribute(android.R.attr.textColorSecondary);
    }

    /**
     * A non-null status gives its list bar color resolved through the context; null keeps the
     * caller's default.
     */
    public int childColorForExistStatus(CollectionStatus existStatus, int defaultColor) {
        if (existStatus != null) {
            return getContext().getColor(existStatus.getListBarColor());
        } else {
            return defaultColor;
        }
    }

    /**
     * Parent-row counterpart of childColorForExistStatus with the same rule here;
     * setHighLightedWithAttribute picks it when highlightFirstText is true.
     */
    public int parentColorForExistStatus(CollectionStatus existStatus, int defaultColor) {
        if (existStatus != null) {
            return getContext().getColor(existStatus.getListBarColor());
        } else {
            return defaultColor;
        }
    }

    /**
     * colors all texts with the existStatus color of the search result, or the default text color if it doesn't exist
     */
    public void setHighLightedIfExists(boolean highlightFirstText, CoreSearchResult searchResult, boolean strictOwnership, TextView... texts) {
        setHighLightedWithAttribute(highlightFirstText, searchResult, strictOwnership, android.R.attr.textColorPrimary, texts);
    }

    public void setHighLightedIfExistsSecondary(boolean highlightFirstText, CoreSearchResult searchResult, boolean strictOwnership, TextView... texts) {
        setHighLightedWithAttribute(highlightFirstText, searchResult, strictOwnership, android.R.attr.textColorSecondary, texts);
    }

    /**
     * Every given text gets the same color; highlightFirstText only chooses the parent or child
     * rule. Example: a result with a status gets that status's bar color, while a result with a
     * null status gets the theme color of the given attribute.
     */
    private void setHighLightedWithAttribute(boolean highlightFirstText, CoreSearchResult searchResult, boolean strictOwnership, int attribute, TextView... texts) {
        int defaultColor = getColorForAttribute(attribute);
        // The status is looked up against the database and the current collection hash, with
        // strictOwnership passed through unchanged.
        CollectionStatus existStatus = searchResult.getExistsStatus(mDatabase, strictOwnership, mPrefs.getCurrentCollectionHash());

        int firstTextColor = highlightFirstText ? parentColorForExistStatus(
                existStatus,
                defaultColor
        ) : childColorForExistStatus(
                existStatus,
                defaultColor
        );

        setTextColor(firstTextColor, texts);
    }
}
