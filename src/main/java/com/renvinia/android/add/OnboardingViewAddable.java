/*
 * Declares a hook for adding an onboarding view into a view group.
 */
package com.renvinia.android.add;

import android.view.ViewGroup;

public interface OnboardingViewAddable {
  void addOnboardingView(ViewGroup viewGroup, int i, int i2);
}
