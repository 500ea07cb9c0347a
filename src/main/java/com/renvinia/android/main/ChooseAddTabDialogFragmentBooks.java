/*
 * Fills the choose-add-tab dialog with book-specific content. The left button offers scanning an
 * ISBN or barcode and is paired with tab 0, and the right button offers searching by author or
 * title and is paired with tab 1. The getters only return the fixed values set below, so nothing
 * changes after construction.
 */
package com.renvinia.android.main;

import com.renvinia.javamobile.android.books.R;

public final class ChooseAddTabDialogFragmentBooks extends ChooseAddTabDialogFragment {

    private final int leftButtonImageResourceId = R.drawable.ic_scan_isbn96;
    /**
     * The embedded newline splits the button label over two lines.
     */
    private final String leftButtonText = "by scanning ISBN\nnumber/barcodes";
    /**
     * Tab index tied to the left button; it must match the position of the scanning tab, just as 1
     * below must match the search tab.
     */
    private final int leftButtonTabIndex = 0;

    /**
     * The search icon comes from the shared com.renvinia.R, while the scan icon comes from the
     * books app's own R.
     */
    private final int rightButtonImageResourceId = com.renvinia.R.drawable.ic_search96;
    private final String rightButtonText = "by searching\nauthor/title";
    private final int rightButtonTabIndex = 1;

    private final String titleText = "Add Books from CLZ Core";
    /**
     * The newlines fix where the intro text breaks instead of leaving it to wrapping.
     */
    private final String topText = "Adding books to the app is done by searching\nour CLZ Core central online book database,\neither by ISBN or by author/title.";
    private final String howToAddText = "How do you want to add books?";

    @Override
    public String getHowToAddText() {
        return this.howToAddText;
    }

    @Override
    public int getLeftButtonImageResourceId() {
        return this.leftButtonImageResourceId;
    }

    public final int getLeftButtonTabIndex() {
        return this.leftButtonTabIndex;
    }

    public final String getLeftButtonText() {
        return this.leftButtonText;
    }

    public final int getRightButtonImageResourceId() {
        return this.rightButtonImageResourceId;
    }

    public final int getRightButtonTabIndex() {
        return this.rightButtonTabIndex;
    }

    public final String getRightButtonText() {
        return this.rightButtonText;
    }

    public final String getTitleText() {
        return this.titleText;
    }

    public final String getTopText() {
        return this.topText;
    }
}
