/*
 * A price text field with a lock toggle as its end icon: a tap flips the locked flag and swaps
 * between the lock and open-lock drawables. Clearing empties the text and unlocks, and validation
 * rewrites the text from its parsed decimal.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvinia.R;

import java.math.BigDecimal;

public class EditLockablePriceField extends EditPriceField implements Clearable, Validatable
{
	/**
	 * This flag only drives the icon; nothing in this class blocks editing while it is true.
	 */
	private boolean isLocked;


	public EditLockablePriceField(Context context, String title)
	{
		super(context, title);
		init();
	}

	public EditLockablePriceField(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.attr.materialTextViewStyleOutlinedBox);
		init();
	}

	public EditLockablePriceField(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private final void init()
	{
		// -1: custom end icon (the lock toggle)
		setEndIconMode(-1);

		// Goes through setLocked so that the open-lock drawable is set at creation, not just the
		// flag.
		setLocked(false);

		setEndIconOnClickListener(view -> this.setLocked(!this.isLocked));
	}

	// Called from generated lambda classes: the end icon's tap.
	public static void $r8$lambda$auzND_cIavGjfSBxAuk8rdY0zc0(EditLockablePriceField field, View view)
	{
		field.setLocked(!field.isLocked);
	}

	public final boolean isLocked()
	{
		return isLocked;
	}

	public final void setLocked(boolean value)
	{
		isLocked = value;
		updateEndIconDrawable();
	}

	private final void updateEndIconDrawable()
	{
		setEndIconDrawable(isLocked ? getContext().getDrawable(R.drawable.ic_lock24) : getContext().getDrawable(R.drawable.ic_lock_open24));
	}

	@Override
	public void clearValue()
	{
		setValue("");
		setLocked(false);
	}

	@Override
	public void validateValue()
	{
		// Same rewrite as the parent: parsed text is reformatted, and text that parses to null
		// becomes null text.
		BigDecimal decimal = getDecimalValue();
		if(decimal != null)
			setDecimalValue(decimal);
		else
			setDecimalValue(null);
	}
}
