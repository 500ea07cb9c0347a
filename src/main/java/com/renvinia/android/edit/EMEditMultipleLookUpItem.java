/*
 * Wraps an EditMultipleLookUpItem holding a list of string values and builds a view around it: a
 * vertical LinearLayout with a FrameLayout holding the look-up item, then a description line built
 * from fieldName, numCollectibles and collectibleName. The change listener recolors the
 * FrameLayout with the theme's highlight color while the list is empty and makes it transparent
 * otherwise. The layouts are created in the constructor but only filled in getViewFor. hasContent
 * and getValues both read the inner item's list.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.CLZUtils;
import com.renvinia.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

abstract public class EMEditMultipleLookUpItem<T> extends EditMultipleField<T> {
	/**
	 * Separate from the title passed to super; used in the description text and exposed by a
	 * getter.
	 */
	private final String fieldName;
	private final int numCollectibles;
	private final String collectibleName;
	private final LinearLayout linearLayout;
	/**
	 * The tint goes on this frame, not on the look-up item, so it also fills the 4 dp margin above
	 * the item.
	 */
	private final FrameLayout frameLayout;
	private final EditMultipleLookUpItem editMultipleLookUpItem;

	public EMEditMultipleLookUpItem(
			@NotNull Context context,
			@NotNull String title,
			@NotNull String fieldName,
			int numCollectibles,
			@NotNull String collectibleName,
			@NotNull EditMultipleLookUpItem.MultipleLookUpItemFieldListener multipleLookUpItemFieldListener
	) {
		super(title);

		this.fieldName = fieldName;
		this.numCollectibles = numCollectibles;
		this.collectibleName = collectibleName;

		linearLayout = new LinearLayout(context);
		frameLayout = new FrameLayout(context);

		editMultipleLookUpItem = new EditMultipleLookUpItem(context, title, false, multipleLookUpItemFieldListener);
		editMultipleLookUpItem.setOnValueChangedListener(
				new OnValueChangedListener<EditMultipleLookUpItem>() {
					@Override
					public void onValueChanged(@NotNull EditMultipleLookUpItem ignored) {
						// The item argument is ignored; the tint is always recomputed from the
						// held item's current list.
						updateBackground();
					}
				}
		);
		// Sets the starting tint before any change is reported.
		updateBackground();
	}

	private final void updateBackground() {
		if (editMultipleLookUpItem.getValues().isEmpty()) {
			TypedValue themedEditMultipleBackground = new TypedValue();
			editMultipleLookUpItem.getContext().getTheme().resolveAttribute(R.attr.themedEditMultipleBackground, themedEditMultipleBackground, true);
			frameLayout.setBackgroundColor(themedEditMultipleBackground.data);
		} else {
			frameLayout.setBackgroundColor(0);
		}
	}

	@Override
	public boolean hasContent() {
		return !editMultipleLookUpItem.getValues().isEmpty();
	}

	@NotNull
	public final String getCollectibleName() {
		return collectibleName;
	}

	@NotNull
	public final String getFieldName() {
		return fieldName;
	}

	public final int getNumCollectibles() {
		return numCollectibles;
	}

	@NotNull
	public final List<String> getValues() {
		return editMultipleLookUpItem.getValues();
	}

	@NotNull
	public View getViewFor(Context context) {
		// The addView order puts the tinted frame above the description text.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout.LayoutParams lookUpItemEditLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lookUpItemEditLayoutParams.setMargins(0, CLZUtils.convertDpToPixel(4), 0, 0);
		frameLayout.addView(editMultipleLookUpItem, lookUpItemEditLayoutParams);

		TextView descriptionTextView = new TextView(context);

		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append("Use the 'Add' button to");

		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		// start marks where the bold span begins; SPAN_INCLUSIVE_EXCLUSIVE keeps later appends,
		// which land after the span's end, out of the bold range.
		int start = text.length();
		text.append(" add extra " + fieldName);
		text.setSpan(boldStyle, start, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// With fieldName "tags", numCollectibles 3 and collectibleName "books", the full text
		// reads "Use the 'Add' button to add extra tags to 3 books." then, on a new line, "If you
		// do nothing, all tags will be removed from 3 books.", with " add extra tags" and
		// "removed" in bold.
		text.append(" to " + numCollectibles +  " " + collectibleName + ".\n");
		text.append("If you do nothing, all " + fieldName + " will be ");

		// A new span object is needed: setting the same span object again would move it, and the
		// first bold range would lose its styling.
		boldStyle = new StyleSpan(Typeface.BOLD);
		start = text.length();
		text.append("removed");
		text.setSpan(boldStyle, start, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		text.append(" from " + numCollectibles + " " + collectibleName + ".");

		descriptionTextView.setText(text);

		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		UtilKt.setMarginsDp(textViewLayoutParams, 0, 0, 0, 8);

		linearLayout.addView(descriptionTextView, textViewLayoutParams);

		return linearLayout;
	}

	@Override
	public void validateValue() {
		editMultipleLookUpItem.validateValue();
	}
}
