/*
 * Wraps an EditMultipleLineTextField so it can serve as a field of the generic superclass, passing
 * value reads, validation and the view straight to it. The inner field's change listener calls
 * updateBackground, which tints the field with the theme's highlight color while its text is null
 * or empty and makes it transparent otherwise.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EMEditMultipleLineTextField<T> extends EditMultipleField<T>  {
	private final EditMultipleLineTextField editTextField;

	public EMEditMultipleLineTextField(@NotNull Context context, @NotNull String fieldName) {
		super(fieldName);
		editTextField = new EditMultipleLineTextField(context, fieldName);
		editTextField.setOnValueChangedListener(
				new OnValueChangedListener<EditTextField>() {
					@Override
					public void onValueChanged(@NotNull EditTextField editMultipleLineTextField)
					{
						updateBackground();
					}
				}
		);
		// Sets the starting tint, because the listener only reacts to later changes.
		updateBackground();
	}

	@Nullable
	public final String getValue() {
		return editTextField.getValue();
	}

	private final void updateBackground() {
		CharSequence value = editTextField.getValue();
		// Null and zero-length text both count as empty, so one space already clears the tint.
		if (value == null || value.length() == 0) {
			TypedValue themedEditMultipleBackground = new TypedValue();
			editTextField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			editTextField.setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			editTextField.setBackgroundColor(0);
		}
	}

	@Override
	public boolean hasContent() {
		// This content test uses a UtilKt helper, not the length check in updateBackground, so the
		// two tests need not agree on the same text.
		return UtilKt.isNotNullOrBlank(editTextField.getValue());
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		// The context argument is ignored; the one inner field built in the constructor is
		// returned on every call.
		return editTextField;
	}

	@Override
	public void validateValue()	{
		editTextField.validateValue();
	}
}
