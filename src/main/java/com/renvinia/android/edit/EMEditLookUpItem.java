/*
 * Adapts an EditLookUpItem, built from the field name and a LookUpItemFieldListener, to the
 * EditMultipleField contract. A text watcher on its inner text input re-runs updateBackground
 * after every edit. That shows the theme's themedEditMultipleBackground color while the value is
 * null or empty and clears it once text is present. The value is exposed as a string.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

public abstract class EMEditLookUpItem<T> extends EditMultipleField<T> {

    private final EditLookUpItem editLookUpItem;

    public EMEditLookUpItem(Context context, String fieldName, EditLookUpItem.LookUpItemFieldListener listener) {
        super(fieldName);

        editLookUpItem = new EditLookUpItem(context, fieldName, listener);
        // Watches the text input directly, so the background follows each edit as it is typed.
        editLookUpItem.getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        updateBackground();
    }

    @Override
    public View getViewFor(Context context) {
        return editLookUpItem;
    }

    @Override
    public boolean hasContent() {
        // Goes through UtilKt.isNotNullOrBlank, a separate test from the null-or-empty check that
        // updateBackground makes.
        return UtilKt.isNotNullOrBlank(editLookUpItem.getValue());
    }

    private void updateBackground() {
        String value = editLookUpItem.getValue();
        if (value != null && value.length() != 0) {
            editLookUpItem.setBackgroundColor(Color.TRANSPARENT);
        } else {
            TypedValue value1 = new TypedValue();
            editLookUpItem.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, value1, true);
            editLookUpItem.setBackgroundColor(value1.data);
        }
    }

    @Override
    public void validateValue() {
        editLookUpItem.validateValue();
    }

    public final String getValue() {
        return editLookUpItem.getValue();
    }
}
