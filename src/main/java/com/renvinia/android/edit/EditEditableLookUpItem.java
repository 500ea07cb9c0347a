/*
 * A look-up item that, while it holds a value, shows a tinted edit icon at the start of its text
 * view, and routes every tap on that view, empty or not, to the listener's onEditButtonPushed. The
 * listener given to the constructor is passed to the base class and also kept here, so look-up
 * clicks and edit taps go to the same object. The icon is refreshed at construction and after
 * every setValue; a null or empty value removes it.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;

public final class EditEditableLookUpItem extends EditLookUpItem {

	private EditableLookUpItemFieldListener editableListener;

	public EditEditableLookUpItem(@NonNull Context context, @NonNull String hint, @Nullable EditableLookUpItemFieldListener listener) {
		super(context, hint, listener);

		this.editableListener = listener;

		init();
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);

		updateStartIcon();
	}

	public interface EditableLookUpItemFieldListener extends LookUpItemFieldListener {

		@Override
		void onLookUpItemFieldClicked(EditLookUpItem lookUpItem);

		void onEditButtonPushed(EditEditableLookUpItem lookUpItem);

	}

	// Called from generated lambda classes: the start icon's tap.
	public static void $r8$lambda$b2tpX2Tb04Mm5OoNRE7QCBgJj48(EditEditableLookUpItem item, View view) {
		// Does nothing when the item was built with a null listener.
		EditableLookUpItemFieldListener editableLookUpItemFieldListener = item.editableListener;
		if (editableLookUpItemFieldListener != null) {
			editableLookUpItemFieldListener.onEditButtonPushed(item);
		}
	}

	// The start icon stands at the start of the value view.
	private void setStartIconDrawable(@Nullable Drawable drawable) {
		// Relative placement puts the icon on the left in left-to-right layouts and on the right
		// in right-to-left ones.
		getTextInputEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
	}

	private void setStartIconOnClickListener(View.OnClickListener onClickListener) {
		getTextInputEditText().setOnClickListener(onClickListener);
	}

	private void init() {
		updateStartIcon();
	}

	private void updateStartIcon() {
		TypedValue typed_value = new TypedValue();
		Context ctx = getContext();
		final Resources.Theme theme = ctx.getTheme();
		theme.resolveAttribute(android.R.attr.textColorSecondary, typed_value, true);

		Drawable drawable = null;
		String value = getValue();
		if ((value != null) && (value.length() > 0)) {
			drawable = ctx.getDrawable(R.drawable.ic_edit16);
		}
		if (drawable != null) {
			drawable.setTint(typed_value.data);
		}
		setStartIconDrawable(drawable);
		// The handler reads editableListener at tap time and is installed even when no icon is
		// shown.
		setStartIconOnClickListener(view -> {
			EditableLookUpItemFieldListener editableLookUpItemFieldListener = editableListener;
			if (editableLookUpItemFieldListener != null) {
				editableLookUpItemFieldListener.onEditButtonPushed(this);
			}
		});

	}

}
