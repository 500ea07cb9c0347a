/*
 * Overrides getEasilyCatalogText to return a fixed two-line text about cataloguing books by
 * barcode scan or title search.
 */
package com.renvinia.android.freemode;

import androidx.annotation.NonNull;

public final class WelcomeActivityBook extends WelcomeActivity
{
  // MARK: - String properties

  @NonNull
  @Override public String getEasilyCatalogText()
  {
    return "Easily catalog your books by scanning\n" +
      "their ISBN barcodes or searching by title.";
  }
}
