/*
 * Wraps an EditFixedListField and highlights it whenever the chosen entry has a non-empty display
 * name. The value-changed listener and the constructor both run updateHighlight.
 */
package com.renvinia.android.add;

import android.view.View;

import com.renvinia.R;
import com.renvinia.android.edit.EditFixedListField;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;

public final class PrefillFixedListField extends PrefillField {

    private final EditFixedListField field;

    public PrefillFixedListField(EditFixedListField field) {
        this.field = field;
        this.field.setOnValueChangedListener(view -> updateHighlight());

        updateHighlight();
    }

    @NotNull
    public final EditFixedListField getField() {
        return field;
    }

    @Override
    public UdfEditField getUdfEditField() {
        return field;
    }

    @NotNull
    @Override
    public View getView() {
        return field;
    }

    private final void updateHighlight() {
        // field.getValue() and its display name must both be non-null, or this throws. An entry
        // whose display name is "" gets the plain border.
        int stringLength = field.getValue().getDisplayName().length();

        if (stringLength == 0) {
            field.setBackgroundResource(R.drawable.edit_border);
            field.setSelectedTextColor(0);
        } else {
            field.setBackgroundResource(R.drawable.edit_border_prefill_highlight);
            // A non-empty choice shows its selected text in the highlight colour inherited from
            // PrefillField.
            field.setSelectedTextColor(getHighlightColor());
        }
    }
}
