package com.renvinia.android.sync;

import com.renvinia.android.database.Database;
import com.ximpleware.BookMark;

import org.apache.commons.lang3.StringUtils;

/**
 * The cover download delegate for apps without special cover handling: the covers are read with
 * parseCoverUrls, and a backdrop is downloaded only when the synced item names one.
 */
public class RegularCoverDownloadDelegate extends CoverDownloadDelegate
{
  private final Database database;

  public RegularCoverDownloadDelegate(Database database)
  {
    this.database = database;
  }

  @Override
  public boolean shouldDownloadBackdropForSyncXML(BookMark bookMark)
  {
    CoreSearchImageUrls urls = parseCoverUrls(bookMark);
    return StringUtils.isNotEmpty(urls.getBackdropUrl()) || StringUtils.isNotEmpty(urls.getLargeBackdropUrl());
  }
}
