/*
 * The queue keeps each search's selection on the CoreSearch itself and on its search result, not
 * in the adapter, and every row item compares by the identity of its search. A long press starts
 * an AppCompat action mode and toggles that row; while the mode runs, taps toggle instead of
 * opening, the title shows the count, and reaching zero ends the mode. Ending the mode by any
 * route clears every search's flags and redraws all rows. Outside the mode, taps and the clear
 * button are passed to the listener, which does the actual removing and clearing.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.renvinia.R;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.view.ResizableController;
import com.renvinia.android.view.Size;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The barcode queue: one row per search, either a no-results row or a row for its result. A tap
 * opens the search; a long press starts selecting rows, which can then be added or removed.
 * Subclasses build the rows.
 */
public abstract class CoreSearchFragment<CS extends CoreSearch> extends CoreFragment<CS> implements AddAutoBarcodeQueueInterface {

    /**
     * This class calls didSelectSearch or didSelectNoResults on a tap, didChangeSelection after
     * each toggle and after the action mode ends, shouldClearQueue from the clear button and
     * shouldRemoveSearches from the Remove action.
     */
    public interface CoreSearchFragmentListener {
        void didSelectSearchResult(CoreSearchFragment<?> fragment, CoreSearchResult result);
        void didSelectSearch(CoreSearchFragment<?> fragment, CoreSearch search);
        void didSelectNoResults(CoreSearchFragment<?> fragment, CoreSearch search);
        void shouldShowFullCover(CoreSearchFragment<?> fragment, String imagePath, View view);
        void didChangeSelection(CoreSearchFragment<?> fragment);
        void shouldClearQueue(CoreSearchFragment<?> fragment);
        void shouldRemoveSearches(List<CoreSearch> searches);
    }

    private static final int MENU_ITEM_REMOVE = 1;

    private CoreSearchFragmentListener mListener;
    /**
     * Kept here as well as handed to the superclass, so getCoreFragmentListener can return it.
     */
    private CoreFragment.CoreFragmentListener mCoreFragmentListener;
    /**
     * Non-null exactly while an action mode is running; isInActionMode reads only this.
     */
    private ActionMode mActionMode;
    private boolean mIgnoreMinimumSize = false;

    /**
     * Row for a search without results.
     */
    public abstract class NoResultsViewHolder<T extends CoreSearch> extends FlexibleViewHolder {
        protected T mModel;

        public NoResultsViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            super(view, adapter);
        }

        /**
         * The activated state mirrors the search's own selection flag, so a rebind is what makes a
         * toggle visible.
         */
        public void bind(@NonNull T model) {
            mModel = model;
            itemView.setActivated(model.isSelected());
        }

        public T getModel() {
            return mModel;
        }
    }

    /**
     * Row for a search with at least one result.
     */
    public abstract class SingleResultViewHolder<T extends CoreSearch> extends FlexibleViewHolder {
        protected T mModel;

        public SingleResultViewHolder(@NonNull View view, @NonNull FlexibleAdapter adapter) {
            super(view, adapter);
        }

        public void bind(@NonNull T model) {
            mModel = model;
            itemView.setActivated(model.isSelected());
        }

        public T getModel() {
            return mModel;
        }
    }

    /**
     * Base of the two row items: both hold one search and build their holder through a factory.
     */
    public abstract class SearchItem<T extends CoreSearch, VH extends FlexibleViewHolder, F extends CoreFragment.ViewHolderFactory<VH>> extends AbstractFlexibleItem<VH> {
        protected final T mModel;
        protected final F mViewHolderFactory;

        public SearchItem(@NonNull T model, @NonNull F viewHolderFactory) {
            mModel = model;
            mViewHolderFactory = viewHolderFactory;
            setSelectable(true);
        }

        public T getModel() {
            return mModel;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal only when they wrap the very same search object, whichever of
            // the two row kinds they are.
            return o instanceof CoreSearchFragment.SearchItem && ((SearchItem<?, ?, ?>) o).mModel == mModel;
        }

        @Override
        public int hashCode() {
            // Identity hash, to agree with the identity-based equals.
            return System.identityHashCode(mModel);
        }

        @Override
        public VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return mViewHolderFactory.getNewViewHolder(view, adapter);
        }
    }

    public class NoResultsItem<T extends CoreSearch, VH extends NoResultsViewHolder<T>, F extends CoreFragment.ViewHolderFactory<VH>> extends SearchItem<T, VH, F> {
        public NoResultsItem(@NonNull T model, @NonNull F viewHolderFactory) {
            super(model, viewHolderFactory);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.search_noresults;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
            holder.bind(mModel);
        }
    }

    public class SingleResultItem<T extends CoreSearch, VH extends SingleResultViewHolder<T>, F extends CoreFragment.ViewHolderFactory<VH>> extends SearchItem<T, VH, F> {
        public SingleResultItem(@NonNull T model, @NonNull F viewHolderFactory) {
            super(model, viewHolderFactory);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.search_singleresult;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
            holder.bind(mModel);
        }
    }

    public CoreSearchFragmentListener getListener() {
        return mListener;
    }

    @Override
    public void setListener(CoreSearchFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public CoreFragment.CoreFragmentListener getCoreFragmentListener() {
        return mCoreFragmentListener;
    }

    @Override
    public void setCoreFragmentListener(CoreFragment.CoreFragmentListener listener) {
        mCoreFragmentListener = listener;
        // The superclass needs the listener too.
        super.setCoreFragmentListener(listener);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public ResizableController getResizableController() {
        return this;
    }

    @Override
    public OnboardingViewAddable getOnboardingViewAddable() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setCoreItemsLol(List<? extends CoreSearch> searches) {
        // The cast is unchecked, so a list whose elements are not CS fails only later, where an
        // element is used as CS.
        setCoreItems((List<CS>) searches);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addCoreItemsAndScrollDownLol(List<? extends CoreSearch> searches) {
        addCoreItemsAndScrollDown((List<CS>) searches);
    }

    @Override
    public void reloadList() {
        // A fresh copy is passed, so setCoreItems never works on the list it already holds; the
        // rows are rebuilt from each search's current state.
        List<CS> items = getCoreItems();
        if (items != null) {
            setCoreItems(new ArrayList<>(items));
        }
    }

    @Override
    public void setIgnoreMinimumSize(boolean ignoreMinimumSize) {
        mIgnoreMinimumSize = ignoreMinimumSize;
    }

    @Override
    public Size getMinimumSizeDp() {
        if (mIgnoreMinimumSize) {
            return new Size(0, 0);
        }
        return super.getMinimumSizeDp();
    }

    /**
     * The checked results of every listed search, in list order.
     */
    @Override
    public List<CoreSearchResult> getCheckedCoreSearchResults() {
        // Never null; with no items the list is empty.
        List<CoreSearchResult> results = new ArrayList<>();
        List<CS> items = getCoreItems();
        if (items != null) {
            for (CS search : items) {
                results.addAll(search.getCheckedSearchResults());
            }
        }
        return results;
    }

    @Override
    public boolean shouldShowClearButton() {
        List<CS> items = getCoreItems();
        // True only while at least one search is listed.
        return items != null && !items.isEmpty();
    }

    @Override
    public boolean isInActionMode() {
        return mActionMode != null;
    }

    @Override
    public void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FlexibleAdapter adapter = getFlexibleAdapter();
        adapter.mItemClickListener = new FlexibleAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // A row that holds no search makes the click return false.
                CoreSearch search = getSearchAt(position);
                if (search == null) {
                    return false;
                }
                if (isInActionMode()) {
                    toggleSearchSelection(position, search);
                } else if (mListener != null) {
                    // A search with no results goes to didSelectNoResults, any other to
                    // didSelectSearch.
                    if (search.getCoreSearchResults().isEmpty()) {
                        mListener.didSelectNoResults(CoreSearchFragment.this, search);
                    } else {
                        mListener.didSelectSearch(CoreSearchFragment.this, search);
                    }
                }
                return true;
            }
        };
        adapter.mItemLongClickListener = new FlexibleAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                CoreSearch search = getSearchAt(position);
                if (search == null) {
                    return;
                }
                // The mode starts before the toggle, so the toggle already sees it and sets the
                // title.
                if (!isInActionMode()) {
                    startActionMode();
                }
                toggleSearchSelection(position, search);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View clearButton = getClearQueueButton();
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.shouldClearQueue(CoreSearchFragment.this);
                    }
                }
            });
        }
    }

    @Nullable
    private CoreSearch getSearchAt(int position) {
        // Any row that is not a SearchItem yields null.
        IFlexible item = getFlexibleAdapter().getItem(position);
        if (item instanceof CoreSearchFragment.SearchItem) {
            return ((SearchItem<?, ?, ?>) item).getModel();
        }
        return null;
    }

    /**
     * A selected search has its first result checked, so the add button adds it.
     */
    private void toggleSearchSelection(int position, CoreSearch search) {
        // The flag on the search result is set along with the search's, so
        // getCheckedCoreSearchResults picks it up for adding.
        boolean selected = !search.isSelected();
        search.setSelected(selected);
        CoreSearchResult result = search.getSearchResult();
        if (result != null) {
            result.setSelected(selected);
        }
        // Rebinds just this row to update its activated look.
        getFlexibleAdapter().notifyItemChanged(position);
        updateBottomBarAndButtonVisibility();

        if (mActionMode != null) {
            // With two rows selected, deselecting one gives 1 and the title "1 selected";
            // deselecting the last gives 0, which ends the mode and so clears all flags.
            int count = getSelectedSearches().size();
            if (count == 0) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(count + " selected");
            }
        }
        if (mListener != null) {
            mListener.didChangeSelection(this);
        }
    }

    private List<CoreSearch> getSelectedSearches() {
        List<CoreSearch> selected = new ArrayList<>();
        List<CS> items = getCoreItems();
        if (items != null) {
            for (CS search : items) {
                if (search.isSelected()) {
                    selected.add(search);
                }
            }
        }
        return selected;
    }

    private void startActionMode() {
        // Without an AppCompatActivity no mode starts and mActionMode stays null, so the long
        // press still toggles the row but later taps open searches as usual.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, MENU_ITEM_REMOVE, Menu.NONE, "Remove");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False: the menu is never changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == MENU_ITEM_REMOVE) {
                    if (mListener != null) {
                        // The mode is not finished here; the selected searches are handed over as
                        // a new list.
                        mListener.shouldRemoveSearches(getSelectedSearches());
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared first, so isInActionMode is already false for the listener called below.
                mActionMode = null;
                List<CS> items = getCoreItems();
                if (items != null) {
                    for (CS search : items) {
                        // Runs however the mode ends, by Back, by Remove or by reaching zero, so
                        // no search keeps a stale selection.
                        search.setSelected(false);
                        CoreSearchResult result = search.getSearchResult();
                        if (result != null) {
                            result.setSelected(false);
                        }
                    }
                }
                // Every row is rebound, since any of them may have been selected.
                getFlexibleAdapter().notifyDataSetChanged();
                updateBottomBarAndButtonVisibility();
                if (mListener != null) {
                    mListener.didChangeSelection(CoreSearchFragment.this);
                }
            }
        });
    }
}
