/*
 * A text field for prices with a decimal number keyboard. It parses and formats its text through
 * PriceStringUtils, and validation rewrites the text in the formatted form.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvinia.R;
import com.renvinia.android.util.PriceStringUtils;

import java.math.BigDecimal;

public class EditPriceField extends EditTextField
{
	public EditPriceField(Context context, String value)
	{
		super(context, value);
		init();
	}

	public EditPriceField(Context context, String value, int textColorRes)
	{
		super(context, value, textColorRes);
		init();
	}

	public EditPriceField(Context context, AttributeSet attrs)
	{
		super(context, attrs, com.renvinia.R.attr.materialTextViewStyleOutlinedBox);
		init();
	}

	public EditPriceField(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private final void init()
	{
		getTextInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	public void clearValue()
	{
		setValue("");
	}

	// Utility methods!
	public final BigDecimal getDecimalValue()
	{
		String value = getValue();
		// Null text is parsed as an empty string, so the parser never receives null.
		if(value == null)
			value = "";

		return PriceStringUtils.Companion.toDecimalReplaceCommasWithPeriods(value);
	}

	public final void setDecimalValue(BigDecimal decimal)
	{
		// A null decimal sets the text to null instead of being formatted.
		if(decimal != null)
			setValue(PriceStringUtils.Companion.toString(decimal));
		else
			setValue(null);
	}

	@Override
	public boolean udfIsFullWidth()
	{
		return false;

	}

	@Override
	public void validateValue()
	{
		// Round-trips the text through the parser and the formatter, so the parsed value's
		// formatted form is kept; if parsing yields null, the text becomes null.
		BigDecimal decimal = getDecimalValue();
		if(decimal != null)
			setDecimalValue(decimal);
		else
			setDecimalValue(null);
	}
}
