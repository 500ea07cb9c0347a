/*
 * Wraps an EditSpinnerView built from the given adapter and returns its selected index as the
 * value. hasContent always returns true and validateValue does nothing, so this field always
 * counts as filled and gets no background tint.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;
import android.widget.SpinnerAdapter;

import org.jetbrains.annotations.NotNull;

abstract public class EMEditSpinnerView<T> extends EditMultipleField<T> {
	private final EditSpinnerView editSpinnerView;

	public EMEditSpinnerView(@NotNull Context context, @NotNull String fieldName, @NotNull SpinnerAdapter adapter) {
		super(fieldName);
		editSpinnerView = new EditSpinnerView(context, fieldName, adapter);
	}

	public final int getValue() {
		return editSpinnerView.getIndex();
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		return editSpinnerView;
	}

	@Override
	public void validateValue() {}
}
