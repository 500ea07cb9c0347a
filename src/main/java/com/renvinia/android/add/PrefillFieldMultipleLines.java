/*
 * Wraps an EditMultipleLineTextField and marks a pre-filled value with the highlight stroke colour
 * list and text colour. An empty value keeps the default stroke list and the theme's primary text
 * colour. Restyling runs once at construction and again on every value-change notification from
 * the field.
 */
package com.renvinia.android.add;

import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditMultipleLineTextField;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.renvinia.android.util.ThemeUtil;

public final class PrefillFieldMultipleLines extends PrefillField {

    @NotNull
    private final EditMultipleLineTextField multipleLineTextField;

    public PrefillFieldMultipleLines(@NotNull EditMultipleLineTextField multipleLineTextField) {
        this.multipleLineTextField = multipleLineTextField;

        multipleLineTextField.setOnValueChangedListener(field -> {
            updateHighlight();
        });

        updateHighlight();
    }

    @NotNull
    public final EditMultipleLineTextField getMultipleLineTextField() {
        return this.multipleLineTextField;
    }

    @NotNull
    @Override
    public View getView() {
        return this.multipleLineTextField;
    }

    @NotNull
    @Override
    public UdfEditField getUdfEditField() {
        return this.multipleLineTextField;
    }

    @Nullable
    public final String getValue() {
        return this.multipleLineTextField.getValue();
    }

    /**
     * No restyle here. The look follows only through the value-change listener registered in the
     * constructor.
     */
    public final void setValue(@Nullable String val) {
        this.multipleLineTextField.setValue(val);
    }

    /**
     * A null or zero-length value counts as empty. Unlike the lookup, number and price wrappers,
     * both colours are resolved here, from ThemeUtil and from resources with the view's theme,
     * rather than taken from the inherited helpers.
     */
    private final void updateHighlight() {
        Resources.Theme theme = multipleLineTextField.getContext().getTheme();
        CharSequence value = this.multipleLineTextField.getValue();
        if (value == null || value.length() == 0) {
            this.multipleLineTextField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.multipleLineTextField.getContext(), R.color.material_border_color_default));

            int colorPrimary = ThemeUtil.getTextColorPrimary(this.multipleLineTextField.getContext());

            this.multipleLineTextField.getTextInputEditText().setTextColor(colorPrimary);
        } else {
            this.multipleLineTextField.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.multipleLineTextField.getContext(), R.color.material_border_color_prefill_highlight));

            int highLightColor = multipleLineTextField.getResources().getColor(R.color.prefillHighlightColor, theme);

            this.multipleLineTextField.getTextInputEditText().setTextColor(highLightColor);
        }
    }
}
