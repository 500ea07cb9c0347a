/*
 * Wraps an EditSwitchView so its border is highlighted while the switch is on. The checked-change
 * listener is attached before the first updateHighlight call. The thumb and track get fixed
 * prefill tint lists once, and only the border changes with the value.
 */
package com.renvinia.android.add;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditSwitchView;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;

public final class PrefillFieldSwitch extends PrefillField {

    private final EditSwitchView editSwitchView;

    public PrefillFieldSwitch(EditSwitchView editSwitchView) {

        this.editSwitchView = editSwitchView;
        this.editSwitchView.setOnCheckedChangeListener((switchView, value) -> updateHighlight());

        updateHighlight();

        // These tints are set only here. updateHighlight touches only the background, so any
        // per-state colouring of the switch comes from these colour state lists themselves.
        this.editSwitchView.getSwitch().setThumbTintList(ContextCompat.getColorStateList(editSwitchView.getSwitch().getContext(), R.color.switch_prefill_thumb_color));
        this.editSwitchView.getSwitch().setTrackTintList(ContextCompat.getColorStateList(editSwitchView.getSwitch().getContext(), R.color.switch_prefill_track_color));
    }

    private final void updateHighlight() {
        // On gives the highlight border and off gives the plain one; the tints are left as they
        // are.
        if (editSwitchView.getValue()) {
            editSwitchView.setBackgroundResource(R.drawable.edit_border_prefill_highlight);
        } else {
            editSwitchView.setBackgroundResource(R.drawable.edit_border);
        }
    }

    @NotNull
    public final EditSwitchView getEditSwitchView() {
        return editSwitchView;
    }

    @Override
    public UdfEditField getUdfEditField() {
        return editSwitchView;
    }

    public final boolean getValue() {
        return editSwitchView.getValue();
    }

    public final void setValue(boolean value) {
        editSwitchView.setValue(value);
    }

    @NotNull
    @Override
    public View getView() {
        return editSwitchView;
    }
}
