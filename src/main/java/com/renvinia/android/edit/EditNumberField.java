/*
 * An integer-only text field: it sets a numeric keyboard, strips non-digits on validation and
 * reads its text as an int, with 0 for anything that does not parse. It writes 0 back as empty
 * text, so zero and blank look the same.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;

public class EditNumberField extends EditTextField {
    public EditNumberField(Context context, String text) {
        super(context, text);
        init();
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text; e.g. "12a" gives 0 and "007"
     * gives 7.
     */
    public int getIntValue() {
        int intValue = 0;
        try {
            String value = getValue();
            if (value != null) {
                intValue = Integer.parseInt(value);
            }
        } catch (Exception e) {
            // not a valid integer, fall back to 0
        }
        return intValue;
    }

    public EditNumberField(Context context, String str, int i) {
        super(context, str, i);
        init();
    }

    private final void init() {
        // Input type 2 is the number class.
        getTextInputEditText().setInputType(2);
    }

    public EditNumberField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @Override
    public void validateValue() {
        // Keeps only digit characters, so "-1,5" becomes "15": a minus sign or separator is
        // dropped, not rejected.
        super.validateValue();
        CharSequence value = getValue();
        if (value != null) {
            StringBuilder sb = new StringBuilder();
            int length = value.length();
            int i = 0;
            while (i < length) {
                char charAt = value.charAt(i);
                if (Character.isDigit(charAt)) {
                    sb.append(charAt);
                }
                i++;
            }
            String sb2 = sb.toString();
            setValue(sb2);
            return;
        }
        setValue((String) null);
    }

    @Override
    public boolean udfIsFullWidth() {
        return false;
    }

    @Override
    public UdfValue<?> getUdfValue() {
        return new UdfValue<>(getIntValue());
    }

    @Override
    public void setUdfValue(UdfValue<?> udfValue) {
        setValue((Integer) udfValue.getValue());
    }

    public void setValue(Integer num) {
        // Zero maps to empty text and null to null text; any other number is written in decimal,
        // e.g. 42 gives "42".
        if (num == null || num.intValue() != 0) {
            setValue(num != null ? String.valueOf(num.intValue()) : null);
        } else {
            setValue("");
        }
    }
}
