package com.renvinia.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Small pop-up dialog. With a source view it opens next to that view, on the side named by its
 * position; without one it is centred. The screen behind it is dimmed by dimAmount.
 */
public class PopUpDialogFragment extends DialogFragment {

  /**
   * The side of the source view the pop-up opens on: TOP_LEFT opens above the source and extends
   * to the left from its right edge.
   */
  public enum Position {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  private Position mPosition = Position.BOTTOM_LEFT;
  @Nullable
  private View mSource;
  private float mDimAmount = 0f;

  public Position getPosition() {
    return mPosition;
  }

  public void setPosition(Position position) {
    mPosition = position;
  }

  @Nullable
  public View getSource() {
    return mSource;
  }

  public void setSource(@Nullable View source) {
    mSource = source;
  }

  public float getDimAmount() {
    return mDimAmount;
  }

  public void setDimAmount(float dimAmount) {
    mDimAmount = dimAmount;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog == null || dialog.getWindow() == null) {
      return;
    }
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams params = window.getAttributes();
    params.dimAmount = mDimAmount;
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    View source = mSource;
    View content = getView();
    if (source == null || content == null || !source.isAttachedToWindow()) {
      params.gravity = Gravity.CENTER;
      window.setAttributes(params);
      return;
    }

    // The pop-up is measured first so it can be placed beside the source and kept on screen.
    content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int popUpWidth = content.getMeasuredWidth();
    int popUpHeight = content.getMeasuredHeight();

    int[] location = new int[2];
    source.getLocationOnScreen(location);
    int sourceLeft = location[0];
    int sourceTop = location[1];
    int sourceRight = sourceLeft + source.getWidth();
    int sourceBottom = sourceTop + source.getHeight();

    int x;
    int y;
    switch (mPosition) {
      case TOP_LEFT:
        x = sourceRight - popUpWidth;
        y = sourceTop - popUpHeight;
        break;
      case TOP_RIGHT:
        x = sourceLeft;
        y = sourceTop - popUpHeight;
        break;
      case BOTTOM_LEFT:
        x = sourceRight - popUpWidth;
        y = sourceBottom;
        break;
      default:
        x = sourceLeft;
        y = sourceBottom;
        break;
    }

    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int screenHeight = getResources().getDisplayMetrics().heightPixels;
    x = Math.max(0, Math.min(x, screenWidth - popUpWidth));
    y = Math.max(0, Math.min(y, screenHeight - popUpHeight));

    params.gravity = Gravity.TOP | Gravity.START;
    params.x = x;
    params.y = y;
    window.setAttributes(params);
  }
}
