/*
 * Wraps an EditPriceField and offers the same input two ways: the raw text from getStringValue,
 * and a BigDecimal from getDecimalValue, which getValue also returns. hasContent checks whether
 * the decimal is non-null, while the background tint checks the raw text, so the two read
 * different getters. The change listener and a constructor call keep the tint current.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;

public abstract class EMEditPriceField<T> extends EditMultipleField<T> {
	private final EditPriceField editPriceField;

	public EMEditPriceField(@NotNull Context context, @NotNull String fieldName)
	{
		super(fieldName);

		editPriceField = new EditPriceField(context, fieldName);
		editPriceField.setOnValueChangedListener(
				new OnValueChangedListener<EditTextField>() {
					@Override
					public void onValueChanged(@NotNull EditTextField editTextField)
					{
						updateBackground();
					}
				}
		);

		updateBackground();
	}

	@Nullable
	public final String getStringValue() {
		return editPriceField.getValue();
	}

	@Nullable
	public final BigDecimal getDecimalValue()	{
		return editPriceField.getDecimalValue();
	}

	@Nullable
	public final BigDecimal getValue() {
		// Same result as getDecimalValue.
		return editPriceField.getDecimalValue();
	}

	@Override
	public boolean hasContent() {
		// Content means a decimal value exists, not merely that text was typed.
		return editPriceField.getDecimalValue() != null;
	}

	private final void updateBackground() {
		CharSequence value = editPriceField.getValue();
		// The tint goes by the raw text: null or zero length gets the theme color, anything else
		// is transparent.
		if (value == null || value.length() == 0) {
			TypedValue themedEditMultipleBackground = new TypedValue();
			editPriceField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			editPriceField.setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			editPriceField.setBackgroundColor(0);
		}
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		return editPriceField;
	}

	@Override
	public void validateValue()	{
		editPriceField.validateValue();
	}
}
