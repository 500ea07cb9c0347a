/*
 * Book-specific RemoveCollectionFragment whose move step uses the book variant of
 * MoveCollectionFragment.
 */
package com.renvinia.android.main;

public final class RemoveCollectionFragmentBooks extends RemoveCollectionFragment
{

  @Override
  public MoveCollectionFragment getNewMoveCollectionFragment()
  {
    return new MoveCollectionFragmentBooks();
  }

}
