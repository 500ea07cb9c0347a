/*
 * Sets up the book edition of the cloud sync screen by naming the fragment class to show. It also
 * pads the root layout so its content sits below the top window inset.
 */
package com.renvinia.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.renvinia.R;
import com.renvinia.android.fragment.CloudSyncFragment;
import com.renvinia.android.util.InitialPadding;
import com.renvinia.android.util.ViewUtilKtKt;

import kotlin.Unit;

public final class CloudSyncActivityBooks extends CloudSyncActivity
{
  @Override
  public Class<? extends CloudSyncFragment> getCloudSyncFragmentClass()
  {
    // The base activity uses this class to create the fragment that runs the sync.
    return CloudSyncFragmentBooks.class;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    final View coordinatorLayout = this.findViewById(R.id.coordinatorLayout);
    // Keep the initial top padding and add the top window inset to it
    ViewUtilKtKt.doOnApplyWindowInsetsPadding(coordinatorLayout, (View view, WindowInsetsCompat windowInsets, InitialPadding initialPadding) -> {
      // The inset type mask is passed as a fixed number here.
      Insets insets = windowInsets.getInsets(519);
      // The top padding is rebuilt from the initial value on every inset dispatch, so it does not
      // grow over repeated calls. With an initial top of 16 and an inset of 24, each dispatch sets
      // 40. Left, right and bottom keep their current values.
      view.setPadding(view.getPaddingLeft(), initialPadding.getTop() + insets.top, view.getPaddingRight(), view.getPaddingBottom());
      // The helper takes a Kotlin function type, so the Java lambda has to return Unit.
      return Unit.INSTANCE;
    });
  }
}
