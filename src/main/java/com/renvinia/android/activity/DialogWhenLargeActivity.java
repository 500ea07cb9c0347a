/*
 * Turns the activity into a floating dialog-sized window on screens that are at least 600dp at
 * their smallest width. On smaller screens it keeps the normal window. The flag is set in
 * onCreate. The size is then worked out again when the window is attached and after each
 * configuration change, so a rotation resizes the dialog.
 */
package com.renvinia.android.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.renvinia.CLZUtils;

public class DialogWhenLargeActivity extends RoboORMSherlockActivity
{
  private boolean inTabletLayout;

  private final void setWindowSize()
  {
    DisplayMetrics dm = this.getResources().getDisplayMetrics();

    // These are the display metrics values, used as-is on API levels below R.
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;

    // On API 30 and above, the window's bounds minus the system bar insets are used instead. The
    // insets are taken while ignoring whether the bars are visible, so hidden bars still count.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowMetrics windowMetrics = this.getWindowManager().getCurrentWindowMetrics();

      Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

      screenWidth = windowMetrics.getBounds().width() - insets.left - insets.right;
      screenHeight = windowMetrics.getBounds().height() - insets.top - insets.bottom;
    }

    final int width = 600;
    final double widthUsePercentage = 0.95;
    final double heightUsePercentage = 0.95;

    // The width is 95% of the available space but no more than 600dp. With 1000px available, 950px
    // is used unless 600dp converts to fewer pixels.
    int newWidth = (int)(screenWidth * widthUsePercentage);
    if (newWidth > CLZUtils.convertDpToPixel(width)) {
      newWidth = CLZUtils.convertDpToPixel(width);
    }

    // The height has no upper limit; it is always 95% of the available height.
    int newHeight = (int)(screenHeight * heightUsePercentage);

    Window window = this.getWindow();
    window.setLayout(newWidth, newHeight);
  }

  public final boolean getInTabletLayout() {
    return this.inTabletLayout;
  }

  @Override
  public boolean isDialogActivity() {
    return true;
  }

  public void onAttachedToWindow()
  {
    // Phone-sized screens skip this step and keep the window's default layout.
    if (this.inTabletLayout) {
      setWindowSize();
    }

    super.onAttachedToWindow();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (this.inTabletLayout) {
      setWindowSize();
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    Resources resources = this.getResources();
    Configuration configuration = resources.getConfiguration();

    // This is read once per creation. A configuration change that the activity handles itself does
    // not recompute it; only the window size is redone.
    inTabletLayout = configuration.smallestScreenWidthDp >= 600;

    super.onCreate(savedInstanceState);

    // In dialog mode, a tap outside the window does not close the activity.
    this.setFinishOnTouchOutside(false);
  }
}
