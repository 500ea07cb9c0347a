/*
 * Wraps an EditMultipleLookUpItem and shows pre-filled selections. The border switches on whether
 * any values are present, and every value chip is recoloured with the highlight colour. Restyling
 * runs at construction and on each value-change notification.
 */
package com.renvinia.android.add;

import android.content.res.ColorStateList;
import android.view.View;

import com.renvinia.R;
import com.renvinia.android.edit.EditMultipleLookUpItem;
import com.renvinia.android.edit.OnValueChangedListener;
import com.renvinia.android.edit.UdfEditField;
import com.google.android.material.chip.Chip;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PrefillFieldMultipleLookup extends PrefillField {

    @NotNull
    private final EditMultipleLookUpItem multipleLookup;

    public PrefillFieldMultipleLookup(@NotNull EditMultipleLookUpItem multipleLookup) {
        this.multipleLookup = multipleLookup;

        multipleLookup.setOnValueChangedListener(new OnValueChangedListener<EditMultipleLookUpItem>() {
            @Override
            public void onValueChanged(@NotNull EditMultipleLookUpItem field) {
                updateHighlight();
            }
        });
        updateHighlight();
    }

    @NotNull
    public final EditMultipleLookUpItem getMultipleLookup() {
        return this.multipleLookup;
    }

    @Override
    @NotNull
    public View getView() {
        return this.multipleLookup;
    }

    @Override
    @NotNull
    public UdfEditField getUdfEditField() {
        return this.multipleLookup;
    }

    @NotNull
    public final List<String> getValues() {
        return this.multipleLookup.getValues();
    }

    /**
     * Does not restyle directly; the highlight follows the field's value-change listener.
     */
    public final void setValues(@NotNull List<String> values) {
        this.multipleLookup.setValues(values);
    }

    /**
     * The border depends only on whether the values list is empty. The chips are recoloured on
     * every call regardless: each gets the highlight background, plus text and close icon set to
     * -1, which as an ARGB int is 0xFFFFFFFF, opaque white.
     */
    private final void updateHighlight() {
        if (!this.multipleLookup.getValues().isEmpty()) {
            this.multipleLookup.setBackgroundResource(R.drawable.edit_border_prefill_highlight);
        } else {
            this.multipleLookup.setBackgroundResource(R.drawable.edit_border);
        }

        for (Chip chip : this.multipleLookup.getValueChips()) {
            chip.setChipBackgroundColor(ColorStateList.valueOf(this.getHighlightColor()));
            chip.setTextColor(-1);
            chip.setCloseIconTint(ColorStateList.valueOf(-1));
        }
    }
}
