/*
 * Tells NewUdfDefinitionPickerActivity to use UdfActivityBooks as its UdfActivity class.
 */
package com.renvinia.android.manageudf;

public final class NewUdfDefinitionPickerActivityBooks extends NewUdfDefinitionPickerActivity {
    @Override
    public Class<? extends UdfActivity> getUdfActivityClass() {
        return UdfActivityBooks.class;
    }
}
