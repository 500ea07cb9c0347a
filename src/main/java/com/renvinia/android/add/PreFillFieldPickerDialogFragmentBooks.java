/*
 * Book-specific version of the pre-fill field picker dialog. It supplies a fixed label for the
 * always-show option and builds a new books quick-fill field picker fragment on each call.
 */
package com.renvinia.android.add;

import org.jetbrains.annotations.NotNull;

public final class PreFillFieldPickerDialogFragmentBooks extends PreFillFieldPickerDialogFragment {

    @NotNull
    private final String alwaysShowText = "Show Pre-fill screen when adding books";

    @NotNull
    @Override
    public String getAlwaysShowText() {
        return this.alwaysShowText;
    }

    @Override
    @NotNull
    public QuickFillFieldPickerFragment getQuickFillFieldPickerFragment() {
        return new QuickFillFieldPickerFragmentBooks();
    }
}
