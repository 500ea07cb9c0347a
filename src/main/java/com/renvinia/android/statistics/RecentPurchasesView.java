/*
 * Statistics cell that lists recently added books as a vertical stack of rows inside the cell's
 * content view. Each constructor creates the LinearLayout and calls init to attach it.
 * setCollectibles then clears the stack and, for each book in list order, inflates a row through
 * BookCellViewHolder. It binds that row with a 1-based position, title, authors, ISBN, image path
 * and localized added date, and puts dividers between rows. The no-data text is visible only for
 * an empty list.
 */
package com.renvinia.android.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.android.entity.Book;
import com.renvinia.javamobile.android.books.R;

import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

final class RecentPurchasesView extends StatisticsCell {
    private final LinearLayout linearLayout;

    public RecentPurchasesView(Context context) {
        super(context);

        // The layout must exist before init attaches it, so every constructor creates it first.
        linearLayout = new LinearLayout(getContext());

        init();
    }

    private final void init() {
        // Full width and wrapping its content, so the cell grows with the number of rows added.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        getContentView().addView(linearLayout);
    }

    public final LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public String topBarTitleText() {
        return "Most recent additions";
    }

    public String noDataTextText() {
        return "No books in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }

    public final void setCollectibles(List<Book> collectibles) {
        // An empty list shows the no-data text and, after the clear below, leaves no rows.
        if (!collectibles.isEmpty()) {
            getNoDataTextView().setVisibility(View.GONE);
        } else {
            getNoDataTextView().setVisibility(View.VISIBLE);
        }

        // Clearing first makes each call replace the previous rows instead of appending to them.
        linearLayout.removeAllViews();

        // Positions start at 1 and rise by one per book, so the third book is bound as 3.
        int index = 1;

        for (Book book : collectibles) {
            BookCellViewHolder.Companion companion = BookCellViewHolder.Companion;
            Context context = getContext();
            // A new holder is inflated for each book; nothing is recycled between calls.
            BookCellViewHolder bookCellViewHolder = companion.getNewBookCellViewHolder(context, linearLayout);

            // The stored value is multiplied into Date's milliseconds, and the long literal keeps
            // the product in long arithmetic; for example 1,500,000,000 becomes 1,500,000,000,000.
            long timeInDatabase = book.getDateAdded() * 1000L;
            Date date = new Date(timeInDatabase);
            String dateAdded = CLZStringUtils.localizedDate(date, true);

            bookCellViewHolder.bind(
                    index++, book.getTitle(),
                    book.getCommaSeparatedAuthorDisplayNames(),
                    book.getISBN(),
                    book.getDisplayImagePath(),
                    dateAdded
            );

            // Each row's height is fixed to the statisticsCoverSizeHeight dimension in pixels,
            // whatever the inflated layout set.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight));

            bookCellViewHolder.itemView.setLayoutParams(params);

            linearLayout.addView(bookCellViewHolder.itemView);


            // A divider is added after every book except the list's last element, compared by
            // reference, so three books give three rows and two dividers.
            if (book != CollectionsKt.lastOrNull(collectibles)) {
                View horizontalDividierView = new View(getContext());
                horizontalDividierView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1)));
                horizontalDividierView.setBackgroundResource(com.renvinia.R.drawable.list_divider_dark);
                linearLayout.addView(horizontalDividierView);
            }
        }
    }

    public RecentPurchasesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linearLayout = new LinearLayout(getContext());

        init();
    }

    public RecentPurchasesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        linearLayout = new LinearLayout(getContext());

        init();
    }
}
