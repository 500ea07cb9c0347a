/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books by author.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksByAuthorView extends HorizontalBarGraphView {
    public BooksByAuthorView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by author";
    }

    public String noDataTextText() {
        return "no authors in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
