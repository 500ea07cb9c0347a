package com.renvinia.android.managecollections;

/**
 * Adds no members. It exists so RemoveCollectionFragmentBook can create a books-specific instance.
 */
public final class MoveCollectionFragmentBook extends MoveCollectionFragment {
}
