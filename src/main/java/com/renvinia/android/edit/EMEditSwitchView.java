/*
 * Wraps an EditSwitchView whose boolean is both the value and the content flag. hasContent is true
 * only while the switch is on, so an off switch counts as empty. No tint is applied, and
 * validation is left to the inner view.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.NotNull;

abstract public class EMEditSwitchView<T> extends EditMultipleField<T> {
	private final EditSwitchView editSwitchView;

	public EMEditSwitchView(@NotNull Context context, @NotNull String fieldName) {
		super(fieldName);
		editSwitchView = new EditSwitchView(context, fieldName);
	}

	public final boolean getValue() {
		return editSwitchView.getValue();
	}

	@Override
	public boolean hasContent() {
		return editSwitchView.getValue();
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		return editSwitchView;
	}

	@Override
	public void validateValue() {
		editSwitchView.validateValue();
	}
}
