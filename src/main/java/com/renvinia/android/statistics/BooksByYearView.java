/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for publication years.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksByYearView extends HorizontalBarGraphView {
    public BooksByYearView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by publication year";
    }

    public String noDataTextText() {
        return "no books in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
