/*
 * Adapts an EditButtonGroupField, titled with the field name and framed by the edit_border
 * drawable, to the EditMultipleField contract. Options come in through setOptions. The selected
 * SimpleLookupItem is read back through getValue, getDecimalValue or getStringValue, and
 * validation is forwarded to the wrapped view.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

import com.renvinia.R;
import com.renvinia.android.database.SimpleLookupItem;

import java.util.List;

public abstract class EMEditButtonGroupField<T> extends EditMultipleField<T> {

    private final EditButtonGroupField editField;

    public EMEditButtonGroupField(Context context, String fieldName) {
        super(fieldName);

        editField = new EditButtonGroupField(context);
        editField.setOnValueChangedListener(field -> {
            updateBackground();
        });
        editField.setTitle(fieldName);

        updateBackground();

        editField.setBackgroundResource(R.drawable.edit_border);
    }

    @Override
    public View getViewFor(Context context) {
        return editField;
    }

    @Override
    public boolean hasContent() {
        // Reports content unconditionally, so this field counts as filled whatever is selected.
        return true;
    }

    private void updateBackground() {
    }

    @Override
    public void validateValue() {
        editField.validateValue();
    }

    public final String getStringValue() {
        // String.valueOf turns a null selection into the text "null" rather than throwing.
        return String.valueOf(editField.getValue());
    }

    public final SimpleLookupItem getValue() { return editField.getValue(); }

    public final SimpleLookupItem getDecimalValue() {
        return editField.getValue();
    }

    public final void setOptions(List<SimpleLookupItem> optionList) {
        // A null list fails here instead of reaching the wrapped field.
        if (optionList == null) { throw new NullPointerException(); }
        editField.setOptions(optionList);
    }
}
