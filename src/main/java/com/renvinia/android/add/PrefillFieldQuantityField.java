/*
 * Wraps an EditNumberField so its outline shows whether the quantity differs from one. The
 * constructor adds a text watcher that re-runs updateHightlight after every edit. It then calls
 * updateHightlight once, so the field starts with the right border. The other methods pass
 * straight through to the wrapped field.
 */
package com.renvinia.android.add;

import android.text.Editable;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditNumberField;
import com.renvinia.android.edit.SmallTextWatcher;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldQuantityField extends PrefillField {

    private final EditNumberField editNumberField;

    public PrefillFieldQuantityField(EditNumberField editNumberField) {
        this.editNumberField = editNumberField;

        // Only afterTextChanged does any work. Typing "12" passes through 1, which gets the
        // default border, and ends at 12, which gets the highlight border.
        editNumberField.getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateHightlight();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });

        updateHightlight();
    }

    // A quantity of 1 is the default and is not highlighted
    private final void updateHightlight() {
        // Only exactly 1 takes the default branch. A value of 0 or 5 goes to the else branch and
        // gets the highlight border.
        int number = editNumberField.getIntValue();

        if (number == 1) {
            editNumberField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(editNumberField.getContext(), R.color.material_border_color_default));
        } else {
            editNumberField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(editNumberField.getContext(), R.color.material_border_color_prefill_highlight));
        }
    }

    @NotNull
    public final EditNumberField getEditNumberField() {
        return editNumberField;
    }

    public final int getIntValue() {
        return editNumberField.getIntValue();
    }

    public final void setInputEnabled(boolean inputEnabled) {
        editNumberField.setEnabled(inputEnabled);
    }

    public final void setValue(@Nullable Integer value) {
        editNumberField.setValue(value);
    }

    @Override
    public UdfEditField getUdfEditField() {
        // This is the same object that getView and getEditNumberField return, exposed here as a
        // UdfEditField.
        return editNumberField;
    }

    @NotNull
    @Override
    public EditNumberField getView() {
        return editNumberField;
    }
}
