/*
 * Supplies the header title and empty-collection message for a pie chart statistics cell of books
 * read, with a blank detail hint.
 */
package com.renvinia.android.statistics;

import android.content.Context;
import android.util.AttributeSet;

final class BooksByReadItView extends PieChartGraphView {
    public BooksByReadItView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books Read";
    }

    public String noDataTextText() {
        return "no books in collection";
    }

    public String topBarDetailText() {
        return "";
    }

    /**
     * These constructors pass the XML attributes and default style straight to the pie chart base,
     * which builds its chart the same way.
     */
    public BooksByReadItView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BooksByReadItView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
