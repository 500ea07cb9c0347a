/*
 * Wraps a numeric field with a fixed prefix in a frame for a multiple-edit form, treating 0 as no
 * value. The constructor registers a value-changed listener before the first updateBackground
 * call, so the frame's background follows later edits as well as the starting value. hasContent
 * and every getter read the same int from the inner field; getStringValue gives it as text, so 42
 * becomes "42".
 */
package com.renvinia.android.edit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.renvinia.CLZUtils;
import com.renvinia.R;

public abstract class EMEditUdfNumericalWithPrefixField<T> extends EditMultipleField<T> {

	private final FrameLayout layout;
	private final EditUdfNumericalWithPrefixField editField;

	public EMEditUdfNumericalWithPrefixField(@NonNull Context context, @NonNull String title, @NonNull String prefixString) {
		super(title);

		layout = new FrameLayout(context);

		editField = new EditUdfNumericalWithPrefixField(context, null);
		editField.setPrefixString(prefixString);
		editField.setOnValueChangedListener(field -> updateBackground());
		updateBackground();
		editField.setTitle(title);
		// The inner field spans the frame's width at 56dp high, with 2dp above and below, each
		// converted to pixels for this device.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, CLZUtils.convertDpToPixel(56));
		layoutParams.topMargin = CLZUtils.convertDpToPixel(2);
		layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2);
		layout.addView(editField, layoutParams);
	}

	@Override
	public boolean hasContent() {
		return this.editField.getValue() != 0;
	}

	@Override
	public View getViewFor(Context context) {
		return layout;
	}

	@Override
	public void validateValue() {
		editField.validateValue();
	}

	@NonNull
	public final String getStringValue() {
		return String.valueOf(this.editField.getValue());
	}

	public final int getDecimalValue() {
		return this.editField.getValue();
	}

	public final int getValue() {
		return this.editField.getValue();
	}

	private void updateBackground() {
		int value = editField.getValue();

		// 0 means empty, so the frame takes the theme's multiple-edit background; any other value,
		// negative included, gets the edit border drawable instead.
		if ((value == 0)) {
			TypedValue typedValue = new TypedValue();
			editField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, typedValue, true);
			layout.setBackgroundColor(typedValue.data);
		}
		else {
			layout.setBackgroundResource(R.drawable.edit_border);
		}
	}

}
