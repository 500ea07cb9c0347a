/*
 * A text field for barcodes that, when the device can scan barcodes, shows a tinted camera icon at
 * its start and forwards taps on it to an optional Listener. Clearing sets empty text, and
 * validation trims surrounding whitespace from the value in place. All three constructors end in
 * init, so the icon is set up however the view is created.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;
import com.renvinia.android.util.ContextUtils;

import kotlin.text.StringsKt;

public class EditBarcodeField extends EditTextField implements Clearable, Validatable {

	@Nullable
	private Listener listener;

	public EditBarcodeField(@NonNull Context context, @NonNull String title) {
		super(context, title);

		init();
	}

	public EditBarcodeField(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs, R.attr.materialTextViewStyleOutlinedBox);

		init();
	}

	public EditBarcodeField(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	@Override
	public void clearValue() {
		setValue("");
	}

	@Nullable
	public final Listener getListener() {
		return this.listener;
	}

	public final void setListener(@Nullable Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
	}

	@Override
	public void validateValue() {
		String value = getValue();
		if (value != null) {
			// Validation stores the trimmed text, so "  123 " becomes "123".
			setValue(StringsKt.trim(value).toString());
		}
		else {
			setValue(null);
		}
	}

	private void init() {
		if (ContextUtils.canScanBarcodes(getContext())) {
			setStartIconDrawable(getContext().getDrawable(R.drawable.ic_camera24));
			setStartIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
			// The listener is read at tap time, so it can be set or replaced after the icon is
			// installed; with none set the tap does nothing.
			setStartIconOnClickListener(view -> {
				if (listener != null) {
					listener.barcodeButtonClicked();
				}
			});
		}
	}

	public interface Listener {

		void barcodeButtonClicked();

	}

}
