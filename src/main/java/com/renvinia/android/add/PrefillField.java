package com.renvinia.android.add;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.renvinia.R;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.util.ThemeUtil;

/**
 * One field of the prefill screen: it wraps an edit field, shows it highlighted while it holds a
 * value, and gives the view to lay out and the UdfEditField that reads and writes the value.
 */
public abstract class PrefillField {

    public abstract View getView();

    public abstract UdfEditField getUdfEditField();

    /** The theme's primary text colour, for fields without a value. */
    public final int getTextColorPrimary() {
        return ThemeUtil.getTextColorPrimary(getView().getContext());
    }

    /** The colour of a prefilled value. */
    public final int getHighlightColor() {
        View view = getView();
        return ResourcesCompat.getColor(view.getResources(), R.color.prefillHighlightColor, view.getContext().getTheme());
    }
}
