/*
 * A custom checkbox built from an image button: each tap flips the checked flag and swaps the
 * button's icon between the checked and unchecked drawables. The button is looked up lazily by
 * android.R.id.button1 inside the inflated edit_boolean layout, so every constructor runs init,
 * which inflates the layout before anything calls getButton.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.renvinia.R;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BooleanEditView extends FrameLayout {

    /**
     * Resolved on first access and then cached, so it must not be read before init has inflated
     * edit_boolean into this view.
     */
    private final Lazy<ImageButton> buttonLazy = LazyKt.lazy(() -> BooleanEditView.findButton(this));

    private static ImageButton findButton(BooleanEditView booleanEditView) {
        return (ImageButton) booleanEditView.findViewById(android.R.id.button1);
    }

    private final ImageButton getButton() {
        return buttonLazy.getValue();
    }

    /**
     * Defaults to false; the icon reflects the flag only after setChecked has been called.
     */
    private boolean checked;

    public BooleanEditView(Context context) {
        super(context);
        init();
    }

    public BooleanEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BooleanEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Called from generated lambda classes.
    public static void $r8$lambda$D1Bm0_wG0pUp9ciIFmzjl5nfZOU(BooleanEditView booleanEditView, View view) {
        onButtonClicked(booleanEditView, view);
    }

    private static void onButtonClicked(BooleanEditView booleanEditView, View view) {
        // Toggles using the stored flag as the source of truth, not the image currently shown.
        booleanEditView.setChecked(!booleanEditView.checked);
    }

    private final void init() {
        View.inflate(getContext(), R.layout.edit_boolean, this);
        getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BooleanEditView.onButtonClicked(BooleanEditView.this, view);
            }
        });
    }

    public final void clear() {
        setChecked(false);
    }

    public final boolean getChecked() {
        return this.checked;
    }

    /**
     * Stores the flag and sets the matching icon in one step, which keeps value and image in step;
     * clear is simply setChecked(false).
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            getButton().setImageResource(R.drawable.ic_checkbox_checked24);
        } else {
            getButton().setImageResource(R.drawable.ic_checkbox_unchecked24);
        }
    }
}
