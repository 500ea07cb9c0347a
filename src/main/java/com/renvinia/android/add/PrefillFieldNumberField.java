/*
 * Wraps an EditNumberField and restyles its box as pre-filled whenever its text is non-empty. The
 * highlight stroke list and text colour are used for content, and the default stroke list and
 * primary text colour for an empty box. A text watcher on the inner input triggers the restyle,
 * and the constructor triggers it once.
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

public final class PrefillFieldNumberField extends PrefillField {

    @NotNull
    private final EditNumberField editNumberField;

    public PrefillFieldNumberField(@NotNull EditNumberField numberField) {
        this.editNumberField = numberField;

        // Only afterTextChanged acts, after the edit is applied, so each keystroke re-runs
        // updateHightlight.
        numberField.getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateHightlight();
            }
        });
        updateHightlight();
    }

    @NotNull
    public final EditNumberField getEditNumberField() {
        return this.editNumberField;
    }

    @Override
    @NotNull
    public EditNumberField getView() {
        return this.editNumberField;
    }

    @Override
    @NotNull
    public UdfEditField getUdfEditField() {
        return this.editNumberField;
    }

    /**
     * A null Integer is passed through unchanged. Restyling happens only if the change reaches the
     * text watcher.
     */
    public final void setValue(@Nullable Integer value) {
        this.editNumberField.setValue(value);
    }

    public final int getIntValue() {
        return this.editNumberField.getIntValue();
    }

    /**
     * Checks the raw text from getValue() rather than getIntValue(). A typed "0" has length 1 and
     * is highlighted, while a cleared box is plain.
     */
    private final void updateHightlight() {
        CharSequence value = this.editNumberField.getValue();

        if (value == null || value.length() == 0) {
            this.editNumberField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editNumberField.getContext(), R.color.material_border_color_default));
            this.editNumberField.getTextInputEditText().setTextColor(this.getTextColorPrimary());
        } else {
            this.editNumberField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editNumberField.getContext(), R.color.material_border_color_prefill_highlight));
            this.editNumberField.getTextInputEditText().setTextColor(this.getHighlightColor());
        }
    }
}
