/*
 * Wraps an EditLookUpItem and restyles its text box as pre-filled. A non-empty value gets the
 * highlight stroke colour list and highlight text colour. An empty or null value gets the default
 * stroke list and primary text colour. It listens on the inner text input, so every text edit
 * triggers a restyle.
 */
package com.renvinia.android.add;

import android.text.Editable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditLookUpItem;
import com.renvinia.android.edit.SmallTextWatcher;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldLookUpItem extends PrefillField {

    @NotNull
    private final EditLookUpItem editLookUpItem;

    public PrefillFieldLookUpItem(@NotNull EditLookUpItem editLookUpItem) {
        this.editLookUpItem = editLookUpItem;

        // Only afterTextChanged acts, because by then the new text is in place. The other two
        // callbacks are empty overrides.
        editLookUpItem.getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateHighlight();
            }
        });
        updateHighlight();
    }

    @NotNull
    public final EditLookUpItem getEditLookUpItem() {
        return this.editLookUpItem;
    }

    @NotNull
    @Override
    public View getView() {
        return this.editLookUpItem;
    }

    @NotNull
    @Override
    public UdfEditField getUdfEditField() {
        // Never built for a user-defined field, and only those are asked for their UdfEditField.
        throw new Error("Not implemented");
    }

    @Nullable
    public final String getValue() {
        return this.editLookUpItem.getValue();
    }

    /**
     * Does not restyle by itself. The look updates only if the resulting change reaches the text
     * watcher.
     */
    public final void setValue(@Nullable String value) {
        this.editLookUpItem.setValue(value);
    }

    /**
     * Reads the value from the wrapped item rather than from the Editable given to the watcher,
     * and null and "" both count as empty. Both colours come from the inherited
     * getTextColorPrimary and getHighlightColor.
     */
    private final void updateHighlight() {
        CharSequence value = this.editLookUpItem.getValue();

        if (value == null || value.length() == 0) {
            this.editLookUpItem.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editLookUpItem.getContext(), R.color.material_border_color_default));
            this.editLookUpItem.getTextInputEditText().setTextColor(this.getTextColorPrimary());
        } else {
            this.editLookUpItem.setBoxStrokeColorStateList(ContextCompat.getColorStateList(this.editLookUpItem.getContext(), R.color.material_border_color_prefill_highlight));
            this.editLookUpItem.getTextInputEditText().setTextColor(this.getHighlightColor());
        }
    }
}
