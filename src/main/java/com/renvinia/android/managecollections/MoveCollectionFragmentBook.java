/*
 * Final subclass of MoveCollectionFragment with no members, so all its behaviour is inherited.
 */
package com.renvinia.android.managecollections;

import com.renvinia.android.main.MoveCollectionFragment;

public final class MoveCollectionFragmentBook extends MoveCollectionFragment {
}
