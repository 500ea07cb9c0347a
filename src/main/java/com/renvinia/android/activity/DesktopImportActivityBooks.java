/*
 * Makes the desktop import screen use the book variant of the import fragment.
 */
package com.renvinia.android.activity;

import com.renvinia.android.fragment.ImportFragment;

public final class DesktopImportActivityBooks extends DesktopImportActivity
{
  @Override
  public ImportFragment getNewImportFragment()
  {
    return new ImportFragmentBooks();
  }
}
