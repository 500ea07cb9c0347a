/*
 * Wraps an EditButtonGroupField and gives it the pre-fill look once, in the constructor.
 */
package com.renvinia.android.add;

import android.view.View;

import com.renvinia.R;
import com.renvinia.android.edit.EditButtonGroupField;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;

public final class PrefillFieldButtonGroup extends PrefillField {

    @NotNull
    private final EditButtonGroupField field;

    public PrefillFieldButtonGroup(@NotNull EditButtonGroupField field) {
        this.field = field;
        updateHighlight();
    }

    @NotNull
    public final EditButtonGroupField getField() {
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
     * No value-change listener is registered and no value is checked. The highlight border and the
     * toggle group's background resource are set unconditionally and stay the same whatever the
     * field later holds.
     */
    private final void updateHighlight() {
        field.getContext().getTheme();
        field.setBackgroundResource(R.drawable.edit_border_prefill_highlight);
        this.field.getBinding().toggleGroup.setBackgroundResource(R.drawable.tablayout_background_orange);
    }
}
