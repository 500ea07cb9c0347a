/*
 * Books pre-fill screen: it creates a PrefillFragmentBooks and shows a fixed toolbar title.
 */
package com.renvinia.android.add;

public final class PreFillActivityBooks extends PreFillActivity {
  private final String toolBarTitle = "Pre-fill Book Details";

  @Override
  public PrefillFragment getNewPrefillFragment() {
    return new PrefillFragmentBooks();
  }

  @Override
  public String getToolBarTitle() {
    return toolBarTitle;
  }
}
