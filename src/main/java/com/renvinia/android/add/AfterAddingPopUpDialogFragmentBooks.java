/*
 * Supplies the book wording for the pop-up shown after adding items, and switches between singular
 * and plural based on the count.
 */
package com.renvinia.android.add;

import com.renvinia.android.activity.AfterAddingPopUpDialogFragment;

public final class AfterAddingPopUpDialogFragmentBooks extends AfterAddingPopUpDialogFragment {

    private final String viewMyText;
    private final String addMoreCollectiblesText;

    public AfterAddingPopUpDialogFragmentBooks() {
        // The labels are fixed when the object is built and never change.
        this.viewMyText = "View my books";
        this.addMoreCollectiblesText = "Add more books";
    }

    @Override
    public String getAddMoreCollectiblesText() {
        return this.addMoreCollectiblesText;
    }

    @Override
    public String getTitleTextForNumCollectibles(int numCollectibles) {
        StringBuilder sb = new StringBuilder();
        sb.append("Book");
        // Only a count of exactly 1 drops the "s", so 0 gives "Books added" and 1 gives "Book
        // added".
        sb.append((numCollectibles == 1) ? "" : "s");
        sb.append(" added");
        return sb.toString();
    }

    @Override
    public String getTopTextForNumCollectibles(int numCollectibles) {
        StringBuilder sb = new StringBuilder();
        // For 3 this builds "You've just added 3 books to your collection!", then a newline and
        // the question.
        sb.append("You've just added " + numCollectibles + " ");
        sb.append((numCollectibles == 1) ? "book" : "books");
        sb.append(" to your collection!\n");
        sb.append("What do you want to do next?");
        return sb.toString();
    }

    @Override
    public String getViewMyText() {
        return this.viewMyText;
    }

}
