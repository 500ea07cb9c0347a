package com.renvinia.android.edit;

/**
 * Book variant of the UDF edit screen. It adds nothing to the base class.
 */
public final class EditUdfFragmentBooks extends EditUdfFragment {
}
