/*
 * Gives the import fragment its book-specific pieces: the collectible parser configuration, the
 * lookup-item table and the fragment class that deletes the database.
 */
package com.renvinia.android.activity;

import com.renvinia.android.CLZApplicationBooks;
import com.renvinia.android.CollectibleParserConfigBooks;
import com.renvinia.android.LookUpItemParserConfigBooks;
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment;
import com.renvinia.android.fragment.ImportFragment;
import com.renvinia.android.roboguice.CollectibleParserConfigInterface;
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface;

public final class ImportFragmentBooks extends ImportFragment
{
  @Override
  public CollectibleParserConfigInterface getCollectibleConfigProvider()
  {
    // A new config is created on each call. It is bound to the database held by the application
    // singleton.
    return new CollectibleParserConfigBooks<>(CLZApplicationBooks.Companion.getInstance().getDatabase());
  }

  @Override
  public Class<? extends DeleteDatabaseWorkFragment> getDeleteDatabaseWorkFragmentClass() {
    // The base delete fragment is used unchanged for books.
    return DeleteDatabaseWorkFragment.class;
  }

  @Override
  public LookUpItemParserConfigInterface getLookUpItemParserConfigInterface()
  {
    // A new instance is returned on each call; it holds no state.
    return new LookUpItemParserConfigBooks();
  }
}
