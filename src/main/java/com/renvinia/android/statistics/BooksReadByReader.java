/*
 * Supplies the header title, empty-collection message and tap hint that a horizontal bar graph
 * statistics cell shows for books per reader.
 */
package com.renvinia.android.statistics;

import android.content.Context;

final class BooksReadByReader extends HorizontalBarGraphView {
    public BooksReadByReader(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books read per reader";
    }

    public String noDataTextText() {
        return "no readers in collection";
    }

    public String topBarDetailText() {
        return "tap to show all";
    }
}
