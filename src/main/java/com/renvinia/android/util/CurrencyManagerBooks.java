/*
 * Supplies the book app's currency-list sources to CurrencyManager by overriding its getters: a
 * fixed remote URL, a bundled raw resource and a local XML path.
 */
package com.renvinia.android.util;

import android.content.Context;

import com.renvinia.android.BookPrefs;
import com.renvinia.javamobile.android.books.R;

public final class CurrencyManagerBooks
  extends CurrencyManager
{
  private final String currencyListUrl = "https://data.vendor.example/currencylist.php";
  private final int currencyListXmlResourceId = R.raw.currencylist;

  private final String currencyListXmlPath;

  public CurrencyManagerBooks(Context context, BookPrefs prefs, FilePathHelperBooks filePathHelper)
  {
    super(context, prefs);

    // The path is read from the file helper once, at construction, and returned unchanged by
    // getCurrencyListXmlPath.
    this.currencyListXmlPath = filePathHelper.getCurrencyListXmlPath();
  }

  @Override
  public String getCurrencyListUrl()
  {
    return this.currencyListUrl;
  }

  @Override
  public String getCurrencyListXmlPath()
  {
    return this.currencyListXmlPath;
  }

  @Override
  public int getCurrencyListXmlResourceId()
  {
    return this.currencyListXmlResourceId;
  }
}
