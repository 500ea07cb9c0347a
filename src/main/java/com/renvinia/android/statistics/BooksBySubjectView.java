/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books by subject.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksBySubjectView extends HorizontalBarGraphView {
    public BooksBySubjectView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by subject";
    }

    public String noDataTextText() {
        return "no subjects in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
