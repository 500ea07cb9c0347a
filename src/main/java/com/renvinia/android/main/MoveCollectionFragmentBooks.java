/*
 * Book-specific subclass of MoveCollectionFragment that adds no members of its own.
 */
package com.renvinia.android.main;

public final class MoveCollectionFragmentBooks extends MoveCollectionFragment
{

}
