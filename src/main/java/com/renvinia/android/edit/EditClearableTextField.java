/*
 * A text field that shows a tinted clear icon at its end while it has text, and no end icon while
 * it is empty. The icon is refreshed after each text change, after setValue and clearValue, and
 * after a tap on it, so it follows typing as well as programmatic changes.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.renvinia.R;
import com.google.android.material.textfield.TextInputLayout;

public class EditClearableTextField extends EditTextField {

	public EditClearableTextField(@NonNull Context context, String title) {
		super(context, title);

		init();
	}

	@Override
	public void clearValue() {
		super.clearValue();

		updateEndIcon();
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);

		updateEndIcon();
	}

	private void init() {
		getTextInputEditText().addTextChangedListener(new SmallTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateEndIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		updateEndIcon();
	}

	public final void updateEndIcon() {
		TypedValue typed_value = new TypedValue();
		Context ctx = getContext();
		final Resources.Theme theme = ctx.getTheme();
		theme.resolveAttribute(android.R.attr.textColorSecondary, typed_value, true);

		final CharSequence value = getTextInputEditText().getText();
		final boolean hasValue = (value != null) && (value.length() != 0);
		if (hasValue) {
			setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
			// The handler re-reads the text when tapped: with text it clears it, and if the text
			// has already become empty it only moves focus to the input.
			setEndIconOnClickListener(view -> {
				CharSequence textInputEditTextValue = getTextInputEditText().getText();
				if ((textInputEditTextValue == null) || (textInputEditTextValue.length() == 0)) {
					getTextInputEditText().requestFocus();
				}
				else {
					clearValue();
				}

				updateEndIcon();
			});
			// The drawable is tinted with the theme's secondary text color resolved above; if it
			// cannot be loaded, the custom end icon mode is set but no new drawable is given.
			Drawable clearableDrawable = ctx.getDrawable(R.drawable.ic_clear);
			if (clearableDrawable != null) {
				clearableDrawable.setTint(typed_value.data);
				setEndIconDrawable(clearableDrawable);
			}
		}
		else {
			setEndIconDrawable(null);
			setEndIconMode(TextInputLayout.END_ICON_NONE);
		}

	}

}
