package com.renvinia.android.edit;

import androidx.annotation.Nullable;

/**
 * Values an add screen hands to the manual-add edit screen: the author, the title (e.g. the search
 * text) and the ISBN (e.g. a scanned barcode).
 */
public class EditPrefillValuesBooks extends EditPrefillValues {
    @Nullable
    private final String author;
    @Nullable
    private final String title;
    @Nullable
    private final String isbn;

    public EditPrefillValuesBooks(@Nullable String author, @Nullable String title, @Nullable String isbn) {
        this.author = author;
        this.title = title;
        this.isbn = isbn;
    }

    @Nullable
    public String getAuthor() {
        return author;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getISBN() {
        return isbn;
    }
}
