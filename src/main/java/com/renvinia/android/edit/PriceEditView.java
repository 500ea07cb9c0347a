/*
 * A FrameLayout that inflates a price layout and edits a BigDecimal price through the EditText
 * with id text1 found inside it. getPrice reads the field's text and parses it with
 * PriceStringUtils, and setPrice formats a value back into the field or clears it. validateInput
 * chains the two, and it runs each time the field loses focus, so whatever the user typed is
 * replaced by the formatted parse result or by an empty field.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renvinia.R;
import com.renvinia.android.util.PriceStringUtils;

import java.math.BigDecimal;

import kotlin.Lazy;
import kotlin.LazyKt;

public class PriceEditView extends FrameLayout
{
    /**
     * Defers the text1 lookup to the first getEditText call, which happens in init after the
     * layout has been inflated, so the cached result is the inflated field.
     */
    private final Lazy editTextLazy;

    public PriceEditView(Context context)
    {
        super(context);
        editTextLazy = LazyKt.lazy(() -> {
            return (EditText)findViewById(android.R.id.text1);
        });
        // init has to run after editTextLazy is assigned, because it calls getEditText.
        init();
    }

    public PriceEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        editTextLazy = LazyKt.lazy(() -> {
            return (EditText)findViewById(android.R.id.text1);
        });
        init();
    }

    public PriceEditView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        editTextLazy = LazyKt.lazy(() -> {
            return (EditText)findViewById(android.R.id.text1);
        });
        init();
    }

    // Called from generated lambda classes.
    public static EditText $r8$lambda$uVx6rjNsA_hdPX2n38P9r29qDQ4(PriceEditView view) {
        // Looks the field up again on each call instead of reading the cached editTextLazy value.
        return (EditText)view.findViewById(android.R.id.text1);
    }

    // Focus listener body used by PriceEditView$$ExternalSyntheticLambda1.
    static void onInitFocusChange(PriceEditView view, View v, boolean hasFocus) {
        // Only losing focus triggers validation; gaining focus changes nothing.
        if (!hasFocus) {
            view.validateInput();
        }
    }

    public final EditText getEditText() {
        return (EditText)this.editTextLazy.getValue();
    }

    private void init()
    {
        // Attaches the layout's children to this view, so findViewById(text1) can find the field.
        // getLayoutResourceId is called from the constructor, so an override runs before the
        // subclass's own fields are initialised.
        inflate(this.getContext(), this.getLayoutResourceId(), this);
        EditText editText = this.getEditText();
        if (editText != null) {
            // Same behaviour as onInitFocusChange; without a text1 field no listener is set and
            // input is never normalised.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        PriceEditView.this.validateInput();
                    }

                }
            });
        }

    }

    public int getLayoutResourceId() {
        return R.layout.price_edit_view;
    }

    public final BigDecimal getPrice() {
        PriceStringUtils.Companion utils = PriceStringUtils.Companion;
        EditText editText = this.getEditText();
        // getText returns an Editable, which is turned into a String before it is handed to the
        // parser.
        String text = String.valueOf(editText != null ? editText.getText() : null);
        return utils.toDecimalReplaceCommasWithPeriods(text);
    }

    public final void setPrice(BigDecimal value) {
        if (value != null) {
            EditText editText = this.getEditText();
            if (editText != null) {
                editText.setText(PriceStringUtils.Companion.toString(value));
            }
        } else {
            EditText editText = this.getEditText();
            if (editText != null) {
                editText.setText(null);
            }
        }

    }

    /**
     * Round trip: the parsed value is written back in PriceStringUtils format, and text that
     * parses to null is cleared. Both branches amount to setPrice(price).
     */
    public final void validateInput() {
        BigDecimal price = this.getPrice();
        if (price != null) {
            this.setPrice(price);
        } else {
            this.setPrice(null);
        }

    }

    public void clear() {
        this.setPrice(null);
    }

}
