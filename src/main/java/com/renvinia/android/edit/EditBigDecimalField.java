/*
 * A text field for decimal numbers that sets a digits-and-decimal-point keyboard in every
 * constructor and reads and writes its text as a BigDecimal. Text goes through PriceStringUtils'
 * toDecimalStringReplaceCommasWithPeriod before parsing, and text that still cannot be parsed
 * reads as zero. Zero and null are written as empty text, so validateValue, which reads the number
 * and writes it back, normalizes what is shown. The same BigDecimal is exchanged through
 * getUdfValue and setUdfValue.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;
import com.renvinia.android.util.PriceStringUtils;

import java.math.BigDecimal;

public class EditBigDecimalField extends EditTextField {

	public EditBigDecimalField(@NonNull Context context, String title) {
		super(context, title);

		getTextInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public EditBigDecimalField(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, R.attr.materialTextViewStyleOutlinedBox);

		getTextInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public EditBigDecimalField(@NonNull Context context, String title, int defStyleAttr) {
		super(context, title, defStyleAttr);

		getTextInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public EditBigDecimalField(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		getTextInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@NonNull
	public final BigDecimal getDecimalValue() {
		@NonNull String value = PriceStringUtils.Companion.toDecimalStringReplaceCommasWithPeriod(getValue());
		BigDecimal valueBigDecimal = BigDecimal.ZERO;
		// Any exception from parsing leaves the result at BigDecimal.ZERO instead of reaching the
		// caller.
		try {
			valueBigDecimal = new BigDecimal(value);
		}
		catch (Exception ignored) { }

		return valueBigDecimal;
	}

	public final void setDecimalValue(@Nullable BigDecimal decimal) {
		// compareTo rather than equals makes 0, 0.0 and 0.00 all count as zero, each shown as
		// empty text; other values use toPlainString, so 1E+3 displays as 1000.
		if ((decimal == null) || (decimal.compareTo(BigDecimal.ZERO) == 0)) {
			setValue("");
		}
		else {
			setValue(decimal.toPlainString());
		}
	}

	@Override
	public boolean udfIsFullWidth() {
		return false;
	}

	@Override
	public void clearValue() {
		setValue("");
	}

	@Override
	public void validateValue() {
		BigDecimal value = getDecimalValue();
		if (value != null) {
			setDecimalValue(value);
		}
		else {
			setDecimalValue(null);
		}

	}

	@NonNull
	@Override
	public UdfValue<?> getUdfValue() {
		return new UdfValue<BigDecimal>(getDecimalValue());
	}

	@Override
	public void setUdfValue(UdfValue<?> udfValue) {
		// The cast requires the UdfValue to hold a BigDecimal or null; any other type throws
		// ClassCastException.
		setDecimalValue((BigDecimal)udfValue.getValue());
	}

}
