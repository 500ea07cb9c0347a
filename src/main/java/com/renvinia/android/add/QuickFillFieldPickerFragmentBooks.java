/*
 * Book-specific quick-fill field picker that adds nothing to its base class.
 */
package com.renvinia.android.add;

public final class QuickFillFieldPickerFragmentBooks extends QuickFillFieldPickerFragment {
}
