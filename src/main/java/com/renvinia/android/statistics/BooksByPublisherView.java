/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books by publisher.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksByPublisherView extends HorizontalBarGraphView {
    public BooksByPublisherView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by publisher";
    }

    public String noDataTextText() {
        return "no publishers in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
