/*
 * Books variant of the field-defaults screen, which supplies a FieldDefaultsFragmentBooks as its
 * content.
 */
package com.renvinia.android.main

class FieldDefaultsActivityBooks : FieldDefaultsActivity() {
    override fun getFieldDefaultsFragment(): FieldDefaultsFragment {
        return FieldDefaultsFragmentBooks()
    }

}
