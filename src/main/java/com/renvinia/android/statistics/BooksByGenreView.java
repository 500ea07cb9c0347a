/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books by genre.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksByGenreView extends HorizontalBarGraphView {
    public BooksByGenreView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by genre";
    }

    public String noDataTextText() {
        return "no genres in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
