/*
 * Links the book cloud sync fragment to the book-specific sync service class it starts.
 */
package com.renvinia.android.activity;

import com.renvinia.android.fragment.CloudSyncFragment;
import com.renvinia.android.service.CloudV2SyncServiceBooks;

public final class CloudSyncFragmentBooks extends CloudSyncFragment
{
  @Override
  public Class<CloudV2SyncServiceBooks> getCloudSyncServiceClass()
  {
    return CloudV2SyncServiceBooks.class;
  }
}
