/*
 * Wraps an EditTextField so it stands out once it holds any text: the outline and the text switch
 * to the highlight colour. Emptying the field brings back the default outline and the primary text
 * colour. A text watcher re-runs updateHighlight after every edit, and the constructor runs it
 * once for the starting value. The accessors forward to the wrapped field.
 */
package com.renvinia.android.add;

import android.text.Editable;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditTextField;
import com.renvinia.android.edit.SmallTextWatcher;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldTextField extends PrefillField {

    private final EditTextField editTextField;

    public PrefillFieldTextField(EditTextField editTextField) {
        this.editTextField = editTextField;

        // Only afterTextChanged does work, so the style follows the text as it stands after each
        // edit. For example, deleting the only character of "a" returns the field to the default
        // look.
        editTextField.getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateHighlight();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });

        updateHighlight();
    }

    private final void updateHighlight() {
        CharSequence text = editTextField.getValue();
        // Null and "" are treated alike. A single space has length one, so it is highlighted.
        if (text == null || text.length() == 0) {
            editTextField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(editTextField.getContext(), R.color.material_border_color_default));
            editTextField.getTextInputEditText().setTextColor(getTextColorPrimary());
        } else {
            editTextField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(editTextField.getContext(), R.color.material_border_color_prefill_highlight));
            // getHighlightColor and getTextColorPrimary come from PrefillField.
            editTextField.getTextInputEditText().setTextColor(getHighlightColor());
        }
    }

    @NotNull
    public final EditTextField getEditTextField() {
        return editTextField;
    }

    @Nullable
    public final String getValue() {
        return editTextField.getValue();
    }

    public final void setValue(@Nullable String value) {
        editTextField.setValue(value);
    }


    @Override
    public UdfEditField getUdfEditField() {
        return editTextField;
    }

    @NotNull
    @Override
    public EditTextField getView() {
        return editTextField;
    }
}
