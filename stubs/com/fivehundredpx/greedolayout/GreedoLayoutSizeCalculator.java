// Stand-in for com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator (greedo-layout library,
// not available here): only the members the app calls. Splits items into rows no taller than
// mMaxRowHeight that fill the content width, using each item's aspect ratio.
package com.fivehundredpx.greedolayout;

import java.util.ArrayList;
import java.util.List;

public class GreedoLayoutSizeCalculator {
    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate mDelegate;
    public int mMaxRowHeight = 600;
    private int mContentWidth = -1;
    private int mFirstIndex = 0;
    private final List<int[]> mSizes = new ArrayList<>();
    private final List<Integer> mRowForIndex = new ArrayList<>();
    private final List<Integer> mFirstIndexOfRow = new ArrayList<>();

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        mDelegate = delegate;
    }

    public void setContentWidth(int contentWidth) {
        if (mContentWidth != contentWidth) {
            mContentWidth = contentWidth;
            reset();
        }
    }

    public void setMaxRowHeight(int maxRowHeight) {
        if (mMaxRowHeight != maxRowHeight) {
            mMaxRowHeight = maxRowHeight;
            reset();
        }
    }

    /** Items before this index are not laid out in rows (e.g. a full-width header). */
    void setFirstIndex(int firstIndex) {
        if (mFirstIndex != firstIndex) {
            mFirstIndex = firstIndex;
            reset();
        }
    }

    public void reset() {
        mSizes.clear();
        mRowForIndex.clear();
        mFirstIndexOfRow.clear();
    }

    private void computeUpTo(int index) {
        if (mContentWidth <= 0) return;
        while (mSizes.size() <= index) {
            int start = mSizes.size();
            if (start < mFirstIndex) {
                mSizes.add(new int[]{mContentWidth, mMaxRowHeight});
                mRowForIndex.add(mFirstIndexOfRow.size());
                mFirstIndexOfRow.add(start);
                continue;
            }
            // Gather items until the row, at mMaxRowHeight, is at least as wide as the content.
            List<Double> ratios = new ArrayList<>();
            double widthSum = 0;
            int i = start;
            while (widthSum < mContentWidth && i <= index + 50) {
                double ratio = mDelegate.aspectRatioForIndex(i);
                ratios.add(ratio);
                widthSum += ratio * mMaxRowHeight;
                i++;
            }
            double ratioSum = 0;
            for (double r : ratios) ratioSum += r;
            int rowHeight = widthSum >= mContentWidth ? (int) Math.ceil(mContentWidth / ratioSum) : mMaxRowHeight;
            int row = mFirstIndexOfRow.size();
            mFirstIndexOfRow.add(start);
            int used = 0;
            for (int k = 0; k < ratios.size(); k++) {
                int w = (int) Math.round(ratios.get(k) * rowHeight);
                if (k == ratios.size() - 1 && widthSum >= mContentWidth) w = mContentWidth - used;
                used += w;
                mSizes.add(new int[]{Math.max(w, 1), rowHeight});
                mRowForIndex.add(row);
            }
        }
    }

    int widthForIndex(int index) {
        computeUpTo(index);
        return index < mSizes.size() ? mSizes.get(index)[0] : 0;
    }

    int heightForIndex(int index) {
        computeUpTo(index);
        return index < mSizes.size() ? mSizes.get(index)[1] : 0;
    }

    int rowForIndex(int index) {
        computeUpTo(index);
        return index < mRowForIndex.size() ? mRowForIndex.get(index) : 0;
    }

    int firstIndexOfRow(int row) {
        return row < mFirstIndexOfRow.size() ? mFirstIndexOfRow.get(row) : 0;
    }
}
