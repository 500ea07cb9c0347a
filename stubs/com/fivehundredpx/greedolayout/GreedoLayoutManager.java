// Stand-in for com.fivehundredpx.greedolayout.GreedoLayoutManager (greedo-layout library, not
// available here), with the fields the app reads (mSizeCalculator, myFirstVisiblePosition): only
// the members the app calls. Lays the items out in rows whose widths follow each item's aspect
// ratio (see GreedoLayoutSizeCalculator); an optional first item spans the whole width.
package com.fivehundredpx.greedolayout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    public final GreedoLayoutSizeCalculator mSizeCalculator;
    public int myFirstVisiblePosition = 0;
    private boolean mFirstViewHeader = false;
    private int mScrollOffset = 0;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        mSizeCalculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        mSizeCalculator.setMaxRowHeight(maxRowHeight);
    }

    public void setFirstViewHeader(boolean firstViewHeader) {
        mFirstViewHeader = firstViewHeader;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int heightOf(RecyclerView.Recycler recycler, int index) {
        if (mFirstViewHeader && index == 0 && recycler != null) {
            View header = recycler.getViewForPosition(0);
            addView(header);
            measureChildWithMargins(header, getWidth() - contentWidth(), 0);
            int h = getDecoratedMeasuredHeight(header);
            removeAndRecycleView(header, recycler);
            return h;
        }
        return mSizeCalculator.heightForIndex(index);
    }

    private int mHeaderHeight = 0;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0 || contentWidth() <= 0) {
            myFirstVisiblePosition = 0;
            return;
        }
        mSizeCalculator.setContentWidth(contentWidth());
        mSizeCalculator.setFirstIndex(mFirstViewHeader ? 1 : 0);
        if (mFirstViewHeader) mHeaderHeight = heightOf(recycler, 0);
        int[] tops = tops(count);
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            mScrollOffset = tops[Math.min(mPendingScrollPosition, count - 1)];
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        clampOffset(tops[count]);
        fill(recycler, tops, count);
    }

    private int[] tops(int count) {
        int[] tops = new int[count + 1];
        int y = 0;
        int lastRow = -1;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            int row = mSizeCalculator.rowForIndex(i);
            if (row != lastRow) {
                y += rowHeight;
                lastRow = row;
                rowHeight = (mFirstViewHeader && i == 0) ? mHeaderHeight : mSizeCalculator.heightForIndex(i);
            }
            tops[i] = y;
        }
        tops[count] = y + rowHeight;
        return tops;
    }

    private void clampOffset(int totalHeight) {
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        int max = Math.max(0, totalHeight - visible);
        if (mScrollOffset > max) mScrollOffset = max;
        if (mScrollOffset < 0) mScrollOffset = 0;
    }

    private void fill(RecyclerView.Recycler recycler, int[] tops, int count) {
        int visibleTop = mScrollOffset;
        int visibleBottom = mScrollOffset + getHeight() - getPaddingTop() - getPaddingBottom();
        myFirstVisiblePosition = -1;
        int x = 0;
        int lastRow = -1;
        for (int i = 0; i < count; i++) {
            int row = mSizeCalculator.rowForIndex(i);
            if (row != lastRow) {
                x = 0;
                lastRow = row;
            }
            boolean header = mFirstViewHeader && i == 0;
            int width = header ? contentWidth() : mSizeCalculator.widthForIndex(i);
            int height = header ? mHeaderHeight : mSizeCalculator.heightForIndex(i);
            int top = tops[i];
            if (top + height > visibleTop && top < visibleBottom) {
                if (myFirstVisiblePosition == -1) myFirstVisiblePosition = i;
                View view = recycler.getViewForPosition(i);
                addView(view);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (!header) {
                    lp.width = width;
                    lp.height = height;
                }
                measureChildWithMargins(view, getWidth() - width, header ? 0 : getHeight() - height);
                int left = getPaddingLeft() + x;
                int t = getPaddingTop() + top - mScrollOffset;
                layoutDecoratedWithMargins(view, left, t, left + width, t + height);
            }
            x += width;
            if (top >= visibleBottom) break;
        }
        if (myFirstVisiblePosition == -1) myFirstVisiblePosition = 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getItemCount();
        if (count == 0) return 0;
        int[] tops = tops(count);
        int before = mScrollOffset;
        mScrollOffset += dy;
        clampOffset(tops[count]);
        detachAndScrapAttachedViews(recycler);
        fill(recycler, tops, count);
        return mScrollOffset - before;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        int count = getItemCount();
        return count == 0 ? 0 : tops(count)[count];
    }
}
