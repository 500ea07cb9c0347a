/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books read by year.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksReadByYear extends HorizontalBarGraphView {
    public BooksReadByYear(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books read by year";
    }

    public String noDataTextText() {
        return "no books read in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
