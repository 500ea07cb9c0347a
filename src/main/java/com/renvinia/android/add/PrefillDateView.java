/*
 * Wraps an EditDateView so that a pre-filled date stands out. When the view reports a value
 * change, and once at construction, the border and the year, month and day text colours switch
 * between the pre-fill highlight and the normal theme look. Date parts are read and written
 * straight through to the wrapped view.
 */
package com.renvinia.android.add;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.renvinia.R;
import com.renvinia.android.edit.EditDateView;
import com.renvinia.android.edit.OnValueChangedListener;
import com.renvinia.android.edit.UdfEditField;

import org.jetbrains.annotations.NotNull;
import com.renvinia.android.util.ThemeUtil;

public final class PrefillDateView extends PrefillField {

    @NotNull
    private final EditDateView editDateView;

    /**
     * The listener is registered before the first updateHighlight call, so later edits keep the
     * look in step. The explicit call styles a view that already holds a date when it is wrapped.
     */
    public PrefillDateView(@NotNull EditDateView editDateView) {
        this.editDateView = editDateView;
        editDateView.setOnValueChangedListener(new OnValueChangedListener<EditDateView>() {
            @Override
            public void onValueChanged(@NotNull EditDateView field) {
                updateHighlight();
            }
        });
        updateHighlight();
    }

    @NotNull
    @Override
    public EditDateView getView() {
        return this.editDateView;
    }

    @NotNull
    @Override
    public UdfEditField getUdfEditField() {
        return this.editDateView;
    }

    @NotNull
    public final EditDateView getEditDateView() {
        return this.editDateView;
    }

    public final int getDateDay() {
        return this.editDateView.getDateDay();
    }

    public final int getDateMonth() {
        return this.editDateView.getDateMonth();
    }

    public final int getDateYear() {
        return this.editDateView.getDateYear();
    }

    /**
     * None of the setters restyle the view themselves. The highlight follows only when the wrapped
     * view notifies its value-change listener.
     */
    public final void setDate(int year, int month, int day) {
        this.editDateView.setDate(year, month, day);
    }

    public final void setDateDay(int day) {
        this.editDateView.setDateDay(day);
    }

    public final void setDateMonth(int month) {
        this.editDateView.setDateMonth(month);
    }

    public final void setDateYear(int year) {
        this.editDateView.setDateYear(year);
    }

    /**
     * Only hasContent() picks the branch. The highlight colour is resolved against the view's
     * current theme, while the plain branch takes the primary text colour from ThemeUtil. All
     * three part fields get the same colour, so the date reads as one value.
     */
    private final void updateHighlight() {
        Resources.Theme theme = editDateView.getContext().getTheme();
        if (editDateView.hasContent()) {
            editDateView.setBackgroundResource(R.drawable.edit_border_prefill_highlight);

            int highLightColor = ResourcesCompat.getColor(editDateView.getResources(), R.color.prefillHighlightColor, theme);

            this.editDateView.getYearEditText().setTextColor(highLightColor);
            this.editDateView.getMonthEditText().setTextColor(highLightColor);
            this.editDateView.getDayEditText().setTextColor(highLightColor);
        } else {
            editDateView.setBackgroundResource(R.drawable.edit_border);

            int colorPrimary = ThemeUtil.getTextColorPrimary(editDateView.getContext());

            this.editDateView.getYearEditText().setTextColor(colorPrimary);
            this.editDateView.getMonthEditText().setTextColor(colorPrimary);
            this.editDateView.getDayEditText().setTextColor(colorPrimary);
        }
    }
}
