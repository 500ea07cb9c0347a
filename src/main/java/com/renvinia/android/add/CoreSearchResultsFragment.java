/*
 * Presents search results in a FlexibleAdapter list and reports taps to one optional listener.
 * setCoreItems stores the results, asks the subclass to turn them into flexible items, optionally
 * appends a can't-find row and passes the list to updateDataSet. Each item holds a view-holder
 * factory and a result, and on bind it passes the result to its holder. A holder's click calls
 * back into the enclosing fragment, which forwards to the listener if one is set. Parent items
 * build one child item per sub-result in their constructor, so the children reflect the sub-result
 * list at that moment.
 */
package com.renvinia.android.add;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.renvinia.R;
import com.renvinia.android.CoreSearchResult;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.ReverseListIterator;

public abstract class CoreSearchResultsFragment<CSR extends CoreSearchResult> extends CoreFragment<CSR> {
    public interface LoadSubResults {
        void didLoadSubResults();
    }

    public interface CoreSearchResultsFragmentListener {
        void didChangeSelection(CoreSearchResultsFragment fragment);

        void didSelectSearchResult(CoreSearchResultsFragment fragment, CoreSearchResult searchResult);

        void didSelectCantFind(CoreSearchResultsFragment fragment);

        void shouldShowLoadingScreen(CoreSearchResultsFragment fragment);

        void shouldHideLoadingScreen(CoreSearchResultsFragment fragment);

        void shouldShowFullCover(CoreSearchResultsFragment fragment, String urlString, View fromView);
    }

    /**
     * A single listener slot; while it is null, selections and taps are dropped. Each forwarding
     * method reads it once into a local before the null check.
     */
    private CoreSearchResultsFragmentListener mListener;

    /**
     * Should return a fresh row on each call; CantFindItem compares by identity, so two instances
     * never count as equal.
     */
    public abstract CoreSearchResultsFragment<CSR>.CantFindItem<?> getNewCantFindItem();

    public void didSelectCantFind() {
        CoreSearchResultsFragmentListener listener = mListener;
        if (listener != null) {
            listener.didSelectCantFind(this);
        }
    }

    public void didSelectSearchResult(CoreSearchResult searchResult) {
        CoreSearchResultsFragmentListener listener = mListener;
        if (listener != null) {
            listener.didSelectSearchResult(this, searchResult);
        }
    }

    public CoreSearchResultsFragmentListener getListener() {
        return mListener;
    }

    public void setListener(CoreSearchResultsFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Expands whatever item sits at adapter position 0, so this only opens something when the
     * first row is a ParentItem.
     */
    public void expandFirstParent() {
        getFlexibleAdapter().expand(0, false);
    }

    @Override
    public List<CoreSearchResult> getCheckedCoreSearchResults() {
        List<CoreSearchResult> ret = new ArrayList<>();
        List<CSR> coreItems = getCoreItems();
        if (coreItems == null) {
            coreItems = Collections.emptyList();
        }
        for (CoreSearchResult coreSearchResult : coreItems) {
            ret.addAll(coreSearchResult.getCheckedSearchResults());
        }
        return ret;
    }

    /**
     * The core list is stored before flexible items are built from it, and the can't-find row,
     * when requested, always goes last. The list returned by getFlexibleItemsForCoreItems must be
     * mutable for that append to work.
     */
    public void setCoreItems(List<CSR> coreItems, boolean addCantFind) {
        setCoreItems(coreItems);
        List<AbstractFlexibleItem> items = getFlexibleItemsForCoreItems(coreItems);
        if (addCantFind) {
            items.add(getNewCantFindItem());
        }
        updateDataSet(items);
    }

    /**
     * Lets subclasses choose which concrete child item ParentItem builds for each sub-result.
     */
    public abstract class ChildItemFactory<SR extends CoreSearchResult,
            CVH extends ChildViewHolder<SR>,
            CVHF extends CoreFragment.ViewHolderFactory<CVH>,
            CI extends ChildItem<SR, CVH, CVHF>> {
        public abstract CI getNewChildItem(CVHF childViewHolderFactory, SR coreSearchResult);
    }

    /**
     * Row for one sub-result under a parent. It keeps the bound result so that a click reports the
     * result shown at that moment.
     */
    public abstract class ChildViewHolder<SR extends CoreSearchResult> extends FlexibleViewHolder {
        private SR mCoreSearchResult;

        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
        }

        /**
         * isLast is not used here; subclasses that override bind can use it.
         */
        public void bind(SR coreSearchResult, boolean isLast) {
            mCoreSearchResult = coreSearchResult;

            // A subclass hook that runs on every bind, with the result just stored.
            updateExists(coreSearchResult);
        }

        public abstract void updateExists(SR coreSearchResult);

        @Override
        public void onClick(View view) {
            // FlexibleViewHolder's own click handling runs before the fragment forwards the
            // selection.
            super.onClick(view);

            didSelectSearchResult(mCoreSearchResult);
        }
    }

    /**
     * Row for the appended can't-find entry; a tap calls didSelectCantFind on the fragment.
     */
    public abstract class CantFindViewHolder extends FlexibleViewHolder {
        public CantFindViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
        }

        public void bind() {
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            didSelectCantFind();
        }
    }

    /**
     * Row for a result with no parent/child grouping. It binds and clicks like ChildViewHolder but
     * has no isLast flag.
     */
    public abstract class SingleViewHolder<SR extends CoreSearchResult> extends FlexibleViewHolder {
        private SR mCoreSearchResult;

        public SingleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
        }

        public void bind(SR coreSearchResult) {
            mCoreSearchResult = coreSearchResult;

            updateExists(coreSearchResult);
        }

        public abstract void updateExists(SR coreSearchResult);

        @Override
        public void onClick(View view) {
            super.onClick(view);

            didSelectSearchResult(mCoreSearchResult);
        }
    }

    public class ChildItem<SR extends CoreSearchResult, CIVH extends ChildViewHolder<SR>,
            CVHF extends CoreFragment.ViewHolderFactory<CIVH>>
            extends AbstractFlexibleItem<CIVH> {
        private SR mCoreSearchResult;
        private CVHF mChildViewHolderFactory;
        /**
         * ParentItem sets this while building its children; it stays false for a child item built
         * anywhere else.
         */
        private boolean mIsLast = false;

        public ChildItem(CVHF childViewHolderFactory, SR coreSearchResult) {
            mChildViewHolderFactory = childViewHolderFactory;
            mCoreSearchResult = coreSearchResult;
        }

        @Override
        public boolean equals(Object inO) {
            boolean equal = false;

            if (inO instanceof ChildItem) {
                // Compares the wrapped results by reference, so two items for the same result
                // object match even when their factories differ.
                equal = (mCoreSearchResult == ((ChildItem) inO).mCoreSearchResult);
            }

            return equal;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.searchresult_child;
        }

        @NonNull
        @Override
        public CIVH createViewHolder(View view, FlexibleAdapter adapter) {
            return mChildViewHolderFactory.getNewViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CIVH holder, int position, List<Object> payloads) {
            holder.bind(mCoreSearchResult, mIsLast);
        }

        public SR getCoreSearchResult() {
            return mCoreSearchResult;
        }

        public void setIsLast(boolean isLast) {
            mIsLast = isLast;
        }
    }

    public abstract class ParentViewHolder<SR extends CoreSearchResult> extends CoreFragment.MyExpandableViewHolder {
        /**
         * ParentItem.bindViewHolder sets this on every bind, so it points at the item most
         * recently bound to this holder.
         */
        ParentItem mParentItem;
        private SR mCoreSearchResult;

        public ParentViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }

        public void bind(SR coreSearchResult) {
            mCoreSearchResult = coreSearchResult;

            updateExists(coreSearchResult);
        }

        /**
         * Subclasses return false so that a tap on the row does nothing beyond the superclass
         * click handling.
         */
        public boolean isSelectable() {
            return true;
        }

        public abstract void updateExists(SR coreSearchResult);

        @Override
        public void onClick(View view) {
            super.onClick(view);

            if (isSelectable()) {
                didSelectSearchResult(mCoreSearchResult);
            }
        }

        /**
         * Expansion is driven only from this button, because isViewExpandableOnClick returns
         * false.
         */
        public void setExpandButtonClickListener(ImageButton expandButton) {
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myToggleExpansion();
                    updateExpandButtonImage(expandButton, true);
                }
            });
        }

        public void updateExpandButtonImage(final ImageButton expandButton, boolean animated) {
            // The icon is chosen from the adapter's expansion state as it stands 50 ms after
            // posting, not at click time. The animated flag is not read.
            itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Down arrow when the row is expanded, left arrow when it is collapsed.
                    int expandedDrawableID = mAdapter.isExpanded(getFlexibleAdapterPosition())
                            ? R.drawable.ic_disclose_down_24dp : R.drawable.ic_disclose_left_24dp;
                    expandButton.setImageResource(expandedDrawableID);
                }
            }, 50);
        }

        @Override
        public boolean isViewExpandableOnClick() {
            return false;
        }
    }

    /**
     * Subclasses return true to have ParentItem list sub-results in reverse order. ParentItem
     * reads this once, when it is constructed.
     */
    public boolean shouldFlipChildResults() {
        return false;
    }

    /**
     * Expandable row for a result with sub-results. Its children are created once in the
     * constructor and are not rebuilt if the result's sub-results change later.
     */
    public class ParentItem<SR extends CoreSearchResult, VH extends ParentViewHolder<SR>,
            CVH extends ChildViewHolder<SR>,
            CI extends ChildItem<SR, CVH, CVHF>,
            CVHF extends CoreFragment.ViewHolderFactory<CVH>,
            CIF extends ChildItemFactory<SR, CVH, CVHF, CI>
            >
            extends AbstractExpandableItem<VH, CI> {
        final SR mCoreSearchResult;
        private CoreFragment.ViewHolderFactory<VH> mParentViewholderFactory;

        public ParentItem(CoreFragment.ViewHolderFactory<VH> parentViewholderFactory,
                          CIF childItemFactory,
                          CVHF childViewHolderFactory,
                          SR coreSearchResult) {
            mParentViewholderFactory = parentViewholderFactory;

            mCoreSearchResult = coreSearchResult;

            Iterator subResults;
            // ReverseListIterator walks the sub-result list from its end.
            if (shouldFlipChildResults()) {
                subResults = new ReverseListIterator<>(coreSearchResult.getSubResults());
            } else {
                subResults = coreSearchResult.getSubResults().iterator();
            }

            while (subResults.hasNext()) {
                // Unchecked cast: every sub-result is assumed to have the parent's result type SR.
                SR subSearchResult = (SR) subResults.next();
                CI newChildItem = childItemFactory.getNewChildItem(childViewHolderFactory, subSearchResult);
                // The child created on the final iteration is marked last. For sub-results [a, b,
                // c] that is c, or a when the order is flipped.
                newChildItem.setIsLast(!subResults.hasNext());
                addSubItem(newChildItem);
            }
        }

        @Override
        public boolean equals(Object inO) {
            boolean equal = false;

            if (inO instanceof ParentItem) {
                equal = (mCoreSearchResult == ((ParentItem) inO).mCoreSearchResult);
            }

            return equal;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.searchresult_parent;
        }

        @NonNull
        @Override
        public VH createViewHolder(View view, FlexibleAdapter adapter) {
            return mParentViewholderFactory.getNewViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
            // Gives the holder a link back to this item before bind runs.
            holder.mParentItem = this;
            holder.bind(mCoreSearchResult);
        }
    }

    /**
     * Equality is by identity, so the adapter never matches a new can't-find row with an old one.
     */
    public abstract class CantFindItem<CFVH extends CantFindViewHolder> extends AbstractFlexibleItem<CFVH> {
        private CoreFragment.ViewHolderFactory<CFVH> mCantFindViewHolderFactory;

        public CantFindItem(CoreFragment.ViewHolderFactory<CFVH> cantFindViewHolderFactory) {
            mCantFindViewHolderFactory = cantFindViewHolderFactory;
        }

        @Override
        public boolean equals(Object inO) {
            return this == inO;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.searchresult_cantfind;
        }

        @NonNull
        @Override
        public CFVH createViewHolder(View view, FlexibleAdapter adapter) {
            return mCantFindViewHolderFactory.getNewViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CFVH holder, int position, List<Object> payloads) {
            holder.bind();
        }
    }

    /**
     * Flat row for one result; equality compares the wrapped results by reference.
     */
    public class SingleItem<SR extends CoreSearchResult, VH extends SingleViewHolder<SR>> extends AbstractFlexibleItem<VH> {
        private SR mCoreSearchResult;
        private CoreFragment.ViewHolderFactory<VH> mSingleViewHolderFactory;

        public SingleItem(CoreFragment.ViewHolderFactory<VH> singleViewHolderFactory, SR coreSearchResult) {
            mSingleViewHolderFactory = singleViewHolderFactory;
            mCoreSearchResult = coreSearchResult;
        }

        @Override
        public boolean equals(Object inO) {
            boolean equal = false;

            if (inO instanceof SingleItem) {
                equal = (mCoreSearchResult == ((SingleItem) inO).mCoreSearchResult);
            }

            return equal;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.searchresult_single;
        }

        @NonNull
        @Override
        public VH createViewHolder(View view, FlexibleAdapter adapter) {
            return mSingleViewHolderFactory.getNewViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
            holder.bind(mCoreSearchResult);
        }
    }
}
