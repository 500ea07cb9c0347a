/*
 * Supplies fixed book-specific strings to IapFragment: each getter returns a final field that is
 * built once per instance. The premium online service list is an empty array, so callers iterating
 * it get nothing. The arrays are returned without copying, so a caller writing into one changes
 * what later calls return.
 */
package com.renvinia.android.iap;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class IapFragmentBook extends IapFragment
{
  // MARK: - String properties

  @NonNull private final String[] premiumOnlineServiceBulletPoints = new String[] {};

  /**
   * The escaped quotes put literal double quotes around grandfathered unlock.
   */
  @NonNull private final String grandfatheredBlockText = "Your app is in a \"grandfathered unlock\" state.";

  /**
   * Five bullets, returned in this order by getStandardFeatureBullets.
   */
  @NonNull private final String[] standardFeatureBullets = new String[] {
    "full use of the app, on multiple phones and tablets",
    "CLZ Core, for adding books by ISBN or author/title",
    "CLZ Cloud, for syncing, backups and online sharing",
    "app updates with new features and improvements",
    "our excellent customer support, 7 days a week"
  };

  /**
   * A single premium bullet.
   */
  @NonNull private final String[] premiumFeatureBullets = new String[] {
    "book values from CLZ Core"
  };

  /**
   * Same text as WelcomeActivityBook.getEasilyCatalogText, so a wording change has to be made in
   * both places.
   */
  @NonNull private final String easilyCatalogText = "Easily catalog your books by scanning\n" +
    "their ISBN barcodes or searching by title.";

  /**
   * Unlike the other bullet fields this is a List built with Kotlin's listOf, matching the List
   * return type of getTrialBullets.
   */
  @NonNull private final List<String> trialBullets = CollectionsKt.listOf(
    "CLZ Core, for adding books with automatic plot, genre, subjects, cover art, etc.",
    "CLZ Cloud, for online backups and syncing data between devices"
  );

  @NonNull
  @Override public String[] getPremiumOnlineServiceBulletPoints()
  {
    return premiumOnlineServiceBulletPoints;
  }

  @NonNull
  @Override public String getGrandfatheredBlockText()
  {
    return grandfatheredBlockText;
  }

  @NonNull
  @Override public String[] getStandardFeatureBullets()
  {
    return standardFeatureBullets;
  }

  @NonNull
  @Override public String[] getPremiumFeatureBullets()
  {
    return premiumFeatureBullets;
  }

  @NonNull
  @Override public String getEasilyCatalogText()
  {
    return easilyCatalogText;
  }

  @NonNull
  @Override public List<String> getTrialBullets()
  {
    return trialBullets;
  }
}
