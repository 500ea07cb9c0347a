/*
 * Supplies the header title and empty-collection message for a pie chart statistics cell of books
 * by format, with a blank detail hint.
 */
package com.renvinia.android.statistics;

import android.content.Context;
import android.util.AttributeSet;

final class BooksByFormatView extends PieChartGraphView {
    public BooksByFormatView(Context context) {
        super(context);
    }

    public String topBarTitleText() {
        return "Books by format";
    }

    public String noDataTextText() {
        return "no formats in collection";
    }

    public String topBarDetailText() {
        return "";
    }

    /**
     * Android's layout inflater calls the two- and three-argument constructors, so this cell can
     * also be declared in XML.
     */
    public BooksByFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BooksByFormatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
