/*
 * Gives PreviewEditUdfActivity its edit fragment. Each call builds a new EditUdfFragmentBooks, so
 * instances are never shared between callers.
 */
package com.renvinia.android.manageudf;

import com.renvinia.android.edit.EditUdfFragment;
import com.renvinia.android.edit.EditUdfFragmentBooks;

public final class PreviewEditUdfActivityBooks extends PreviewEditUdfActivity {
    @Override
    public EditUdfFragment getNewEditUdfFragment() {
        return new EditUdfFragmentBooks();
    }
}
