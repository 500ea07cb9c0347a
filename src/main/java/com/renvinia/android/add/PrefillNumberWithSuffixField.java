/*
 * Wraps a numeric edit field that has a suffix label as a prefill entry, and recolors it on every
 * value change. Zero shows the plain border and the theme's primary text color; any other value
 * shows the highlight border and highlight color on the text, suffix label and divider. The
 * constructor registers the listener and then applies the colors once, so the field starts in the
 * right state. All getters hand back the same wrapped field.
 */
package com.renvinia.android.add;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvinia.R;
import com.renvinia.android.edit.EditUdfNumericalWithSuffixField;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.util.ThemeUtil;

public final class PrefillNumberWithSuffixField extends PrefillField {

  private final EditUdfNumericalWithSuffixField field;

  public PrefillNumberWithSuffixField(EditUdfNumericalWithSuffixField field) {
    this.field = field;
    field.setOnValueChangedListener(e -> this.updateHighlight());
    // The listener covers only later changes, so the current value is styled here.
    this.updateHighlight();
  }

  private void updateHighlight() {
    Resources.Theme theme = this.field.getContext().getTheme();
    // Zero means no prefilled value; the suffix and divider follow the text color.
    if (this.field.getValue() == 0) {
      this.field.setBackgroundResource(R.drawable.edit_border);
      int color = ThemeUtil.getTextColorPrimary(field.getContext());
      this.field.getBinding().editText.setTextColor(color);
      this.field.getBinding().suffixTextView.setTextColor(color);
      this.field.getBinding().dividerView.setBackgroundTintList(ColorStateList.valueOf(color));
    } else {
      this.field.setBackgroundResource(R.drawable.edit_border_prefill_highlight);
      int color = this.field.getResources().getColor(R.color.prefillHighlightColor, theme);
      this.field.getBinding().editText.setTextColor(color);
      this.field.getBinding().suffixTextView.setTextColor(color);
      this.field.getBinding().dividerView.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  @NonNull
  @Override
  public View getView() {
    return this.field;
  }

  @NonNull
  @Override
  public UdfEditField getUdfEditField() {
    return this.field;
  }

  @NonNull
  public final EditUdfNumericalWithSuffixField getField() {
    return this.field;
  }
}
