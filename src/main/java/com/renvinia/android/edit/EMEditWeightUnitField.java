/*
 * Wraps a weight field with a fixed unit for a multiple-edit form, starting it at zero and
 * treating a zero gram value as empty. A value-changed listener reruns updateBackground after each
 * edit, and hasContent decides both the background and the form's content check. getValue hands
 * back the weight in grams.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvinia.R;
import com.renvinia.android.enums.WeightUnit;

import java.math.BigDecimal;

public abstract class EMEditWeightUnitField<T> extends EditMultipleField<T> {

	private final Context context;
	private final EditWeightUnitField editWeight;

	public EMEditWeightUnitField(Context context, String title, WeightUnit weightUnit) {
		super(title);

		this.context = context;

		editWeight = new EditWeightUnitField(context, title, null);
		editWeight.setValue(BigDecimal.ZERO, weightUnit);
		editWeight.setOnValueChangedListener(new OnValueChangedListener<EditWeightUnitField>() {
			@Override
			public void onValueChanged(EditWeightUnitField field) {
				updateBackground();
			}
		});
		updateBackground();
	}

	@NonNull
	public final Context getContext() {
		return this.context;
	}

	@Override
	public boolean hasContent() {
		// BigDecimal.equals also compares scale, so only a value equal to BigDecimal.ZERO in both
		// value and scale counts as empty; 0.00 grams would count as content.
		return !this.editWeight.getValueGrams().equals(BigDecimal.ZERO);
	}

	@Override
	public View getViewFor(Context context) {
		return editWeight;
	}

	@Override
	public void validateValue() {
		editWeight.validateValue();
	}

	public final BigDecimal getValue() {
		return editWeight.getValueGrams();
	}

	private void updateBackground() {
		if (!hasContent()) {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, typedValue, true);
			editWeight.setBackgroundResource(0);
			editWeight.setBackgroundColor(typedValue.data);
		}
		else {
			editWeight.setBackgroundColor(Color.TRANSPARENT);
			editWeight.setBackgroundResource(R.drawable.edit_border);
		}
	}



}
