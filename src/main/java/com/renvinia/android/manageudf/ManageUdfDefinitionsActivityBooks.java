/*
 * Binds ManageUdfDefinitionsActivity to its concrete companion classes (the preview-edit,
 * new-definition picker, settings and edit activities) and to the text of a manual link. Three of
 * the classes are kept in final fields and returned by getters, while the preview class and the
 * link text are returned directly, so every call yields the same value.
 */
package com.renvinia.android.manageudf;

public final class ManageUdfDefinitionsActivityBooks extends ManageUdfDefinitionsActivity {
    @Override
    public Class<? extends PreviewEditUdfActivity> getUdfPreviewEditUdfActivity() {
        return PreviewEditUdfActivityBooks.class;
    }

    /**
     * Set once at construction, so this getter always returns the same class object.
     */
    private final Class<NewUdfDefinitionPickerActivityBooks> newUdfDefinitionPickerActivityClass = NewUdfDefinitionPickerActivityBooks.class;
    @Override
    public Class<NewUdfDefinitionPickerActivityBooks> getNewUdfDefinitionPickerActivityClass() {
        return newUdfDefinitionPickerActivityClass;
    }

    private final Class<UdfSettingsActivityBooks> udfSettingsActivityClass = UdfSettingsActivityBooks.class;
    @Override
    public Class<UdfSettingsActivityBooks> getUdfSettingsActivityClass() {
        return udfSettingsActivityClass;
    }

    private final Class<EditUdfActivityBooks> editUdfActivityClass = EditUdfActivityBooks.class;
    @Override
    public Class<EditUdfActivityBooks> getEditUdfActivityClass() {
        return editUdfActivityClass;
    }

    @Override
    public String getManualLinkText() {
        // A fixed address string pointing at the custom-fields topic of the manual.
        return "https://clz.com/books/mobile/manual/android/2/en/topic/custom-fields";
    }
}
