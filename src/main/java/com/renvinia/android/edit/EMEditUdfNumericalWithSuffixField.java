/*
 * Wraps a numeric field with a fixed suffix in a frame for a multiple-edit form, with 0 standing
 * for no value. The inner field reports each change to updateBackground, which also runs once
 * during construction, so the frame's background tracks the current number. hasContent, getValue,
 * getDecimalValue and getStringValue all read the same int from the inner field; for 25,
 * getStringValue returns "25".
 */
package com.renvinia.android.edit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.renvinia.CLZUtils;
import com.renvinia.R;

public abstract class EMEditUdfNumericalWithSuffixField<T> extends EditMultipleField<T> {

	private final FrameLayout layout;
	private final EditUdfNumericalWithSuffixField editField;

	public EMEditUdfNumericalWithSuffixField(@NonNull Context context, @NonNull String title, @NonNull String suffixString) {
		super(title);

		layout = new FrameLayout(context);

		editField = new EditUdfNumericalWithSuffixField(context, null);
		editField.setSuffixString(suffixString);
		editField.setOnValueChangedListener(field -> updateBackground());
		updateBackground();
		editField.setTitle(title);
		// The inner field spans the frame's width at 56dp tall, with 4dp side margins and 2dp top
		// and bottom margins, each converted to pixels.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, CLZUtils.convertDpToPixel(56));
		layoutParams.leftMargin = CLZUtils.convertDpToPixel(4);
		layoutParams.rightMargin = CLZUtils.convertDpToPixel(4);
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

		// 0 gets the theme's multiple-edit background so unset fields stand out; any non-zero
		// value makes the frame transparent.
		if ((value == 0)) {
			TypedValue typedValue = new TypedValue();
			editField.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, typedValue, true);
			layout.setBackgroundColor(typedValue.data);
		}
		else {
			layout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

}
