/*
 * Places an EditRatingView in a FrameLayout 54 dp high with a 4 dp top margin, and returns the
 * frame as this field's view. The rating is an int with 0 meaning unset: hasContent needs a value
 * above zero, and updateBackground tints the frame with the theme's highlight color only at
 * exactly zero. The change listener keeps the tint current after each rating change.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvinia.CLZUtils;
import com.renvinia.R;

import org.jetbrains.annotations.NotNull;

abstract public class EMEditRatingView<T> extends EditMultipleField<T> {
	private final EditRatingView editRatingView;
	private final FrameLayout frameLayout;

	public EMEditRatingView(@NotNull Context context, @NotNull String title) {
		super(title);

		editRatingView = new EditRatingView(context, title);
		frameLayout = new FrameLayout(context);

		editRatingView.setOnValueChangedListener(new OnValueChangedListener<EditRatingView>() {
			@Override
			public void onValueChanged(@NotNull EditRatingView view) {
				updateBackground();
			}
		});

		// The height is fixed rather than wrap-content, and the tint set on the frame also covers
		// the margin above the rating view.
		FrameLayout.LayoutParams ratingViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54));
		ratingViewParams.setMargins(0, CLZUtils.convertDpToPixel(4), 0, 0);
		frameLayout.addView(editRatingView, ratingViewParams);

		// Runs after the view is attached to the frame and sets the starting tint for the unset
		// state.
		updateBackground();
	}

	public final int getValue() {
		return editRatingView.getValue();
	}

	@Override
	public boolean hasContent() {
		// Any positive rating counts as content; 0 and below do not.
		return editRatingView.getValue() > 0;
	}

	private final void updateBackground() {
		// Only exactly 0 is tinted, so the tint and hasContent agree for every non-negative
		// rating.
		if (editRatingView.getValue() == 0) {
			TypedValue themedEditMultipleBackground = new TypedValue();
			frameLayout.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			frameLayout.setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			frameLayout.setBackgroundColor(0);
		}
	}

	@NotNull
	@Override
	public View getViewFor(@NotNull Context context) {
		return frameLayout;
	}

	@Override
	public void validateValue()	{
		editRatingView.validateValue();
	}
}
