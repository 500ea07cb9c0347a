/*
 * Wraps an EditNumberField: getValue reads it as an int, while hasContent and the background tint
 * go by its raw text. The change listener and a constructor call tint the field with the theme's
 * highlight color while the text is null or empty, and make it transparent otherwise.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public abstract class EMEditNumberField<T> extends EditMultipleField<T>  {
	private final EditNumberField editNumber;

	public EMEditNumberField(@NotNull Context context, @NotNull String fieldName)
	{
		super(fieldName);
		editNumber = new EditNumberField(context, fieldName);
		editNumber.setOnValueChangedListener(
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

	public final int getValue()	{
		// The int comes from getIntValue on the inner field. To tell an empty field from a typed
		// value, call hasContent, which reads the text instead.
		return editNumber.getIntValue();
	}

	@Override
	public boolean hasContent() {
		return UtilKt.isNotNullOrBlank(editNumber.getValue());
	}

	private final void updateBackground() {
		CharSequence value = editNumber.getValue();
		// Null or zero-length text gets the theme color; any text, even a single space, gets color
		// 0, which is transparent.
		if (value == null || value.length() == 0) {
			TypedValue themedEditMultipleBackground = new TypedValue();
			editNumber.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			// Color is set on the inner field itself, since that is the view getViewFor returns.
			editNumber.setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			editNumber.setBackgroundColor(0);
		}
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context)
	{
		return editNumber;
	}

	@Override
	public void validateValue()	{
		editNumber.validateValue();
	}
}
