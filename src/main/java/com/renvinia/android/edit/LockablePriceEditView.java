/*
 * A price edit view whose layout holds a lock button: each tap flips the locked flag, and the
 * button image shows a closed or open lock to match. The button is looked up by id once, on first
 * use, and every use allows for it being absent. Clearing also unlocks the view.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvinia.R;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LockablePriceEditView extends PriceEditView
{
	/**
	 * Every constructor assigns this before calling init, because init reads it; the lookup
	 * result, even null, is cached after the first call.
	 */
	private final Lazy<ImageButton> lockButtonLazy;
	private boolean locked;


	private final void init()
	{
		// Sets the open-lock image at creation, not just the flag.
		setLocked(false);
		ImageButton lockButton = getLockButton();
		if(lockButton != null)
			lockButton.setOnClickListener(view -> LockablePriceEditView.this.setLocked(!LockablePriceEditView.this.locked));
	}

	// Called from generated lambda classes: the lock button's tap.
	public static void $r8$lambda$2bfy1hW9YdU3wou2C9qHvdf6rFI(LockablePriceEditView lockablePriceEditView, View view)
	{
		lockablePriceEditView.setLocked(!lockablePriceEditView.locked);
	}

	private static final ImageButton findLockButton(LockablePriceEditView lockablePriceEditView)
	{
		return lockablePriceEditView.findViewById(R.id.lockButton);
	}

	public LockablePriceEditView(Context context)
	{
		super(context);
		lockButtonLazy = LazyKt.lazy(() -> findLockButton(LockablePriceEditView.this));
		init();
	}

	public LockablePriceEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		lockButtonLazy = LazyKt.lazy(() -> findLockButton(LockablePriceEditView.this));
		init();
	}

	public LockablePriceEditView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		lockButtonLazy = LazyKt.lazy(() -> findLockButton(LockablePriceEditView.this));
		init();
	}

	private final ImageButton getLockButton()
	{
		return lockButtonLazy.getValue();
	}

	@Override
	public void clear()
	{
		super.clear();
		setLocked(false);
	}

	@Override
	public int getLayoutResourceId() { return R.layout.lockable_price_edit_view; }

	public final boolean getLocked()
	{
		return locked;
	}

	public final void setLocked(boolean value)
	{
		locked = value;

		// If no lock button is found, the flag still changes but no image is set.
		if(value)
		{
			ImageView lockButton = getLockButton();
			if(lockButton != null)
				lockButton.setImageResource(R.drawable.ic_lock24);
		}
		else
		{
			ImageView lockButton = getLockButton();
			if(lockButton != null)
				lockButton.setImageResource(R.drawable.ic_lock_open24);
		}
	}
}
