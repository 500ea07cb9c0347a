/*
 * Wraps an EditDurationField and restyles it as pre-filled once when constructed and again on
 * every value change. A positive value gets the highlight border and highlight colour on the hours
 * and minutes text. Any other value gets the plain border and the theme's primary text colour.
 */
package com.renvinia.android.add;

import android.content.res.Resources;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditDurationField;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import com.renvinia.android.util.ThemeUtil;

public final class PrefillDurationField extends PrefillField {

    @NotNull
    private final EditDurationField field;

    public PrefillDurationField(@NotNull EditDurationField field) {
        this.field = field;

        field.setOnValueChangedListener(editDurationView -> {
            updateHighlight();
        });

        updateHighlight();
    }

    @NotNull
    public final EditDurationField getField() {
        return this.field;
    }

    @Override
    @NotNull
    public View getView() {
        return this.field;
    }

    @Override
    @NotNull
    public UdfEditField getUdfEditField() {
        return this.field;
    }

    /**
     * The test is getValue() > 0, so a zero value counts as empty and stays plain, and so does a
     * negative one. Any value above 0 is highlighted. The theme is used only for the highlight
     * colour lookup.
     */
    private final void updateHighlight() {
        Resources.Theme theme = field.getContext().getTheme();
        if (field.getValue() > 0) {
            field.setBackgroundResource(R.drawable.edit_border_prefill_highlight);

            int highLightColor = ResourcesCompat.getColor(field.getResources(), R.color.prefillHighlightColor, theme);

            this.field.getHoursEditText().setTextColor(highLightColor);
            this.field.getMinutesEditText().setTextColor(highLightColor);
        } else {
            field.setBackgroundResource(R.drawable.edit_border);

            int colorPrimary = ThemeUtil.getTextColorPrimary(field.getContext());

            this.field.getHoursEditText().setTextColor(colorPrimary);
            this.field.getMinutesEditText().setTextColor(colorPrimary);
        }
    }
}
