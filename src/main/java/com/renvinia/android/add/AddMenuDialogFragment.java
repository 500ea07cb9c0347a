/*
 * All its state sits in four plain fields (source, listener, current status, dim amount) that
 * onCreateDialog reads once, so the setters must be called before the dialog is shown. The dialog
 * builds its rows in code rather than from a layout, one text row per status, and puts its window
 * at the top-left of the source view's screen position, lifted by its own measured height. A row
 * tap either goes to the listener or, with none set, just closes the dialog.
 */
package com.renvinia.android.add;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvinia.android.enums.CollectionStatus;

/**
 * Small pop-up next to the add button's arrow that lets the user pick the collection status new
 * items are added as. The picked status goes to the listener; the current one is shown in bold.
 */
public class AddMenuDialogFragment extends DialogFragment {

    public interface Listener {
        void addMenuDialogFragmentDidPickCollectionStatus(@NonNull AddMenuDialogFragment dialogFragment, @NonNull CollectionStatus collectionStatus);
    }

    /**
     * The rows appear in this order, top to bottom.
     */
    private static final CollectionStatus[] STATUSES = {
            CollectionStatus.IN_COLLECTION,
            CollectionStatus.ON_WISH_LIST,
            CollectionStatus.ON_ORDER,
            CollectionStatus.FOR_SALE,
            CollectionStatus.NOT_IN_COLLECTION,
            CollectionStatus.SOLD
    };

    @Nullable private View source;
    @Nullable private Listener listener;
    @Nullable private CollectionStatus currentCollectionStatus;
    /**
     * Zero by default, so FLAG_DIM_BEHIND below has no visible effect unless a caller sets a
     * larger amount.
     */
    private float dimAmount = 0f;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        for (final CollectionStatus status : STATUSES) {
            TextView row = new TextView(requireContext());
            // Each row reuses the add button's label for that status with a count of one.
            row.setText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, status));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // getListBarColor yields a color resource, resolved against the current theme.
            row.setTextColor(getResources().getColor(status.getListBarColor(), requireContext().getTheme()));
            row.setPadding(padding * 2, padding, padding * 2, padding);
            if (status == currentCollectionStatus) {
                row.setTypeface(row.getTypeface(), android.graphics.Typeface.BOLD);
            }
            // With a listener set the dialog stays open after the pick; closing it is left to the
            // listener.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.addMenuDialogFragmentDidPickCollectionStatus(AddMenuDialogFragment.this, status);
                } else {
                    dismissAllowingStateLoss();
                }
            });
            layout.addView(row);
        }

        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            // Placed just above the view that opened it, when there is one.
            if (source != null) {
                int[] location = new int[2];
                source.getLocationOnScreen(location);
                // TOP | START makes x and y offsets from the window's top-left corner.
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = location[0];
                // The layout is measured here, before it is laid out, only to learn its height for
                // the offset below.
                layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // A source at y 900 with a 400-pixel menu gives y 500; at y 300 the result would
                // be -100, so it is clamped to 0.
                params.y = Math.max(0, location[1] - layout.getMeasuredHeight());
            }
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Nullable
    public View getSource() {
        return source;
    }

    public void setSource(@Nullable View source) {
        this.source = source;
    }

    @Nullable
    public Listener getListener() {
        return listener;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Nullable
    public CollectionStatus getCurrentCollectionStatus() {
        return currentCollectionStatus;
    }

    public void setCurrentCollectionStatus(@Nullable CollectionStatus currentCollectionStatus) {
        this.currentCollectionStatus = currentCollectionStatus;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }
}
