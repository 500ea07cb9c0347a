/*
 * Shows an EditText that fills the layout but cannot take focus, so it looks like a field while
 * acting like a button. A click on the EditText is passed to the registered
 * UneditableEditViewListener, which receives this wrapper view rather than the EditText that was
 * clicked.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;


public class UneditableEditView extends FrameLayout {
    private EditText editText;
    private UneditableEditViewListener listener;

    // Called from generated lambda classes.
    public static void $r8$lambda$4fqPXxjMEja2cXa_cHW8pd8hDyQ(UneditableEditView view, View clickedView) {
        notifyClick(view, clickedView);
    }

    public UneditableEditView(Context context) {
        super(context);
        init();
    }

    public UneditableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UneditableEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Blocking descendant focus keeps the child EditText from being focused for typing, while
        // its clicks still arrive.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        EditText editText = new EditText(getContext());
        this.editText = editText;
        // -1 is MATCH_PARENT, so the EditText fills this layout in both directions.
        editText.setLayoutParams(new LayoutParams(-1, -1));
        addView(editText);
        // Clicks go through the static method to notifyClick, which reads the listener at click
        // time, so a listener set later still receives them.
        editText.setOnClickListener(v -> $r8$lambda$4fqPXxjMEja2cXa_cHW8pd8hDyQ(this, v));
    }

    /**
     * With no listener set the click is dropped; otherwise the listener gets the wrapper, not
     * clickedView.
     */
    private static final void notifyClick(UneditableEditView view, View clickedView) {
        UneditableEditViewListener uneditableEditViewListener = view.listener;
        if (uneditableEditViewListener != null) {
            uneditableEditViewListener.onClick(view);
        }
    }

    public final EditText getEditText() {
        return editText;
    }

    public final UneditableEditViewListener getListener() {
        return listener;
    }

    /**
     * Only swaps the stored reference; the new EditText is not added to the layout and gets no
     * click listener, and the child shown on screen stays the original one.
     */
    public final void setEditText(EditText editText) {
        this.editText = editText;
    }

    public final void setListener(UneditableEditViewListener uneditableEditViewListener) {
        listener = uneditableEditViewListener;
    }
}
