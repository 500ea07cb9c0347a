/*
 * A rounded button that inflates its own layout into itself and shows a title, a price and a check
 * mark. setIsActive swaps the background drawable and shows or hides the check image, and the two
 * text setters write into the child TextViews. Child views are found through Kotlin Lazy values,
 * so findViewById runs on first access, after inflation. Each constructor creates the lazies
 * before calling inflateFromXml, because inflateFromXml calls setIsActive, which reads them.
 */
package com.renvinia.android.iap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;
import com.renvinia.android.view.RoundedFrameLayout;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SubscriptionButton extends RoundedFrameLayout
{
  /**
   * A Lazy caches its first result, null included, so a lookup that runs before the layout is
   * inflated would stay null for good.
   */
  @NonNull private final Lazy topTextViewLazy;
  @NonNull private final Lazy priceTextViewLazy;
  @NonNull private final Lazy checkedImageViewLazy;
  @NonNull private final Lazy rootViewLazy;

  @Nullable
  private final ImageView getCheckedImageView() { return (ImageView) checkedImageViewLazy.getValue(); }
  @Nullable
  private final TextView getPriceTextView() { return (TextView) priceTextViewLazy.getValue(); }
  // named apart from View.getRootView(), which is final
  private final RoundedFrameLayout getRootFrameLayout() { return (RoundedFrameLayout) rootViewLazy.getValue(); }
  @Nullable
  private final TextView getTopTextView() { return (TextView) topTextViewLazy.getValue(); }

  public SubscriptionButton(@NonNull Context context) {
    super(context);
    // The lambdas capture this and run findViewById only when the value is first read.
    topTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.title));
    priceTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.price));
    checkedImageViewLazy = LazyKt.lazy(() -> (ImageView) findViewById(R.id.checkedImageView));
    rootViewLazy = LazyKt.lazy(() -> (RoundedFrameLayout) findViewById(R.id.rootView));
    // Must come after the lazies are assigned, because setIsActive reads them.
    inflateFromXml(context);
  }

  /**
   * Same lazy setup and inflation as the one-argument constructor, plus XML attributes.
   */
  public SubscriptionButton(@NonNull Context context, @Nullable AttributeSet attributeSet) {
    super(context, attributeSet);
    topTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.title));
    priceTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.price));
    checkedImageViewLazy = LazyKt.lazy(() -> (ImageView) findViewById(R.id.checkedImageView));
    rootViewLazy = LazyKt.lazy(() -> (RoundedFrameLayout) findViewById(R.id.rootView));
    inflateFromXml(context);
  }

  /**
   * Same again, also passing the default style attribute.
   */
  public SubscriptionButton(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    topTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.title));
    priceTextViewLazy = LazyKt.lazy(() -> (TextView) findViewById(R.id.price));
    checkedImageViewLazy = LazyKt.lazy(() -> (ImageView) findViewById(R.id.checkedImageView));
    rootViewLazy = LazyKt.lazy(() -> (RoundedFrameLayout) findViewById(R.id.rootView));
    inflateFromXml(context);
  }

  private final void inflateFromXml(Context context) {
    // attachToRoot true places the inflated views directly under this view, where the lazies'
    // findViewById calls look for them.
    LayoutInflater.from(context).inflate(R.layout.subscriptionbutton, this, true);
    // Every new button starts inactive: plain background, check image hidden.
    setIsActive(false);
  }

  public final void setIsActive(boolean isActive) {
    if (isActive) {
      // Unlike the other child views, the root is not null-checked, so the layout has to contain
      // R.id.rootView.
      getRootFrameLayout().setBackgroundResource(R.drawable.background_clz_button_active);

      ImageView checkedImageView = getCheckedImageView();
      // The check image is optional; a layout without it only gets the background swap.
      if (checkedImageView != null) {
        checkedImageView.setVisibility(View.VISIBLE);
      }
    } else {
      // GONE below, rather than INVISIBLE, frees the check image's space when inactive.
      getRootFrameLayout().setBackgroundResource(R.drawable.background_clz_button);

      ImageView checkedImageView = getCheckedImageView();
      if (checkedImageView != null) {
        checkedImageView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Does nothing when the layout has no price view.
   */
  public final void setPriceText(@NonNull String newPriceText) {
    TextView priceTextView = getPriceTextView();
    if (priceTextView != null) {
      priceTextView.setText(newPriceText);
    }
  }

  /**
   * Writes into the view with id R.id.title, and does nothing when that view is missing.
   */
  public final void setTitleText(@NonNull String newTitleText) {
    TextView titleTextView = getTopTextView();
    if (titleTextView != null) {
      titleTextView.setText(newTitleText);
    }
  }
}
