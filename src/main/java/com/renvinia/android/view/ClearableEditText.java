/*
 * A text field that shows a clear icon on the right only while it holds text, plus an optional
 * fixed left icon. Each constructor registers a text watcher that recomputes the compound
 * drawables on every change. It also registers a right-drawable click handler through
 * InlineUtilsKt that empties the text and then notifies the optional listener. Drawables are read
 * from XML attributes in init. The one-argument constructor passes null attributes, so it starts
 * with no drawables until the setters are used.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.renvinia.R;
import com.renvinia.android.util.InlineUtilsKt;

import kotlin.Unit;

public final class ClearableEditText extends AppCompatEditText {
    /**
     * Shown in the right slot only while the text is non-empty.
     */
    private Drawable clearDrawable;
    /**
     * Always placed in the left slot, whatever the text.
     */
    private Drawable leftDrawable;
    private ClearableEditTextListener clearableEditTextListener;

    public ClearableEditText(Context context) {
        super(context);
        EditText editText = this;
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDrawables();
            }
        });
        InlineUtilsKt.onRightDrawableClicked(editText, (e) -> {
            clearText(this, e);
            return Unit.INSTANCE;
        });
        // Without an AttributeSet, init returns at once and no drawables are applied.
        init((AttributeSet) null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText editText = this;
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDrawables();
            }
        });
        InlineUtilsKt.onRightDrawableClicked(editText, (e) -> {
            clearText(this, e);
            return Unit.INSTANCE;
        });
        init(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EditText editText = this;
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDrawables();
            }
        });
        InlineUtilsKt.onRightDrawableClicked(editText, (e) -> {
            clearText(this, e);
            return Unit.INSTANCE;
        });
        init(attrs);
    }

    /**
     * Setting the empty string fires onTextChanged, which removes the clear icon through
     * updateDrawables before the listener runs.
     */
    private static final Unit clearText(ClearableEditText clearableEditText, EditText it) {
        clearableEditText.setText("");
        ClearableEditTextListener listener = clearableEditText.clearableEditTextListener;
        if (listener != null) {
            listener.onEditTextCleared(clearableEditText);
        }
        return Unit.INSTANCE;
    }

    private void init(AttributeSet attrs) {
        // Programmatic construction has nothing to read, so the drawable fields stay as they are.
        if (attrs == null) {
            return;
        }
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText);

        // A default of 0 marks the attribute as unset. Only positive resource IDs are loaded, so a
        // missing attribute leaves its field null.
        int clearDrawableResource = attributes.getResourceId(R.styleable.ClearableEditText_clearDrawableResource, 0);
        int leftDrawableResource = attributes.getResourceId(R.styleable.ClearableEditText_leftDrawableResource, 0);
        if (clearDrawableResource > 0) {
            this.clearDrawable = getContext().getDrawable(clearDrawableResource);
        }
        if (leftDrawableResource > 0) {
            this.leftDrawable = getContext().getDrawable(leftDrawableResource);
        }
        // The TypedArray is released once both IDs have been read; updateDrawables needs only the
        // loaded fields.
        attributes.recycle();

        // Applied immediately so a field inflated with preset text shows the clear icon right
        // away.
        updateDrawables();
    }

    private void updateDrawables() {
        Drawable drawableRight = null;
        // Typing "a" gives a length of 1, so clearDrawable is shown; deleting back to empty gives
        // 0, so the right slot is set to null and the icon disappears.
        if (String.valueOf(getText()).length() > 0) {
            drawableRight = this.clearDrawable;
        }
        // Intrinsic bounds keep each drawable at its own size. The top and bottom slots stay
        // empty, and a null left or right slot shows nothing.
        setCompoundDrawablesWithIntrinsicBounds(this.leftDrawable, null, drawableRight, null);
    }

    public final Drawable getClearDrawable() {
        return this.clearDrawable;
    }

    public final ClearableEditTextListener getClearableEditTextListener() {
        return this.clearableEditTextListener;
    }

    public final Drawable getLeftDrawable() {
        return this.leftDrawable;
    }

    /**
     * Only stores the drawable; the visible icons change on the next text change or clear.
     */
    public final void setClearDrawable(Drawable drawable) {
        this.clearDrawable = drawable;
    }

    /**
     * clearText calls this listener after the text is emptied; null means no notification is sent.
     */
    public final void setClearableEditTextListener(ClearableEditTextListener clearableEditTextListener) {
        this.clearableEditTextListener = clearableEditTextListener;
    }

    public final void setLeftDrawable(Drawable drawable) {
        this.leftDrawable = drawable;
    }
}
