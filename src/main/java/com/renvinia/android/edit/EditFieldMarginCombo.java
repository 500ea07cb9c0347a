/*
 * Pairs a multiple-edit field with the linear-layout parameters used to place it, defaulting to
 * the standard margin parameters when none are given; the parameters can be replaced later while
 * the field stays fixed.
 */
package com.renvinia.android.edit;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class EditFieldMarginCombo<T> {

	@NonNull
	private final EditMultipleField<T> field;

	@NonNull
	private LinearLayout.LayoutParams parameters = UtilKt.getStandardMarginParams();

	public EditFieldMarginCombo(@NonNull EditMultipleField<T> field) {
		this.field = field;
	}

	public EditFieldMarginCombo(@NonNull EditMultipleField<T> field, @NonNull LinearLayout.LayoutParams parameters) {
		this(field);
		this.parameters = parameters;
	}

	@NonNull
	public final EditMultipleField<T> getField() {
		return field;
	}

	@NonNull
	public final LinearLayout.LayoutParams getParameters() {
		return parameters;
	}

	public final void setParameters(@NonNull LinearLayout.LayoutParams parameters) {
		this.parameters = parameters;
	}

}
