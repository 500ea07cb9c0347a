/*
 * Adapts an EditFixedListField to the EditMultipleField contract inside a FrameLayout, laid out as
 * a full-width 56 dp row with 2 dp top and bottom margins. Options arrive through setOptions, and
 * the selected SimpleLookupItem is read back either as the item itself or through its toString.
 * The frame shows the theme's themedEditMultipleBackground color while the selection's display
 * name is empty and turns transparent once it has text, re-checked on every value change.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.database.SimpleLookupItem;

import java.util.List;

public abstract class EMEditFixedListField<T> extends EditMultipleField<T> {

    private final EditFixedListField editField;
    private final FrameLayout layout;

    public EMEditFixedListField(Context context, String fieldName) {
        super(fieldName);

        layout = new FrameLayout(context);

        editField = new EditFixedListField(context, null, 2, null);
        editField.setOnValueChangedListener(field -> {
            updateBackground();
        });
        editField.setTitle(fieldName);

        // Called from the constructor, before any options are set, so the field's getValue must
        // already return an item here.
        updateBackground();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(56));
        params.topMargin = CLZUtils.convertDpToPixel(2);
        params.bottomMargin = CLZUtils.convertDpToPixel(2);
        layout.addView(editField, params);
    }

    @Override
    public View getViewFor(Context context) {
        return layout;
    }

    @Override
    public boolean hasContent() {
        // Needs an item with a non-null display name; an empty name, as in "" , reads as no
        // content and keeps the tint.
        return editField.getValue().getDisplayName().length() > 0;
    }

    private void updateBackground() {
        if (!hasContent()) {
            TypedValue value = new TypedValue();
            editField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, value, true);
            layout.setBackgroundColor(value.data);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void validateValue() {
        editField.validateValue();
    }

    public final String getStringValue() {
        return editField.getValue().toString();
    }

    public final SimpleLookupItem getValue() { return editField.getValue(); }

    public final SimpleLookupItem getDecimalValue() {
        return editField.getValue();
    }

    public final void setOptions(List<SimpleLookupItem> optionList) {
        // A null list fails here instead of reaching the wrapped field.
        if (optionList == null) { throw new NullPointerException(); }
        editField.setOptions(optionList);
    }
}
