/*
 * Wraps a disabled text field for a multiple-edit form, so a value can be shown there but not
 * typed or changed. The form's requests for the view, the content check and validation are each
 * passed to the one inner field. Its background is chosen once, during construction, from whether
 * the field is empty at that moment.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;

import com.renvinia.R;

// field for a text that cannot be edited but can be in a multiple edit fragment

public abstract class EMEditTextNotEditableView<T> extends EditMultipleField<T> {

	private final EditTextField editTextField;


	public EMEditTextNotEditableView(final Context context, final String title) {
		super(title);

		editTextField = new EditTextField(context, title);
		// TYPE_NULL keeps the soft keyboard from opening, and disabling the view also blocks focus
		// and edits.
		editTextField.getTextInputEditText().setInputType(InputType.TYPE_NULL);
		editTextField.getTextInputEditText().setEnabled(false);

		updateBackground();
	}

	@Override
	public boolean hasContent() {
		String value = this.editTextField.getValue();
		return UtilKt.isNotNullOrBlank(value);
	}

	@Override
	public View getViewFor(Context context) {
		return editTextField;
	}

	@Override
	public void validateValue() {
		editTextField.validateValue();
	}

	public final String getValue() {
		return editTextField.getValue();
	}

	private void updateBackground() {
		CharSequence value = editTextField.getValue();

		// An empty value gets the theme's multiple-edit background so the empty field stands out;
		// any text makes it transparent.
		if ((value == null) || (value.length() == 0)) {
			TypedValue typedValue = new TypedValue();
			editTextField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, typedValue, true);
			editTextField.setBackgroundColor(typedValue.data);
		}
		else {
			editTextField.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
