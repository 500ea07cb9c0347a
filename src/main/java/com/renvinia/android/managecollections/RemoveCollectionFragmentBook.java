/*
 * Specialises RemoveCollectionFragment by turning the move option on and by supplying a new
 * MoveCollectionFragmentBook from its factory method.
 */
package com.renvinia.android.managecollections;

import com.renvinia.android.main.MoveCollectionFragment;
import com.renvinia.android.main.RemoveCollectionFragment;

public final class RemoveCollectionFragmentBook extends RemoveCollectionFragment {
    @Override
    public MoveCollectionFragment getNewMoveCollectionFragment() {
        return new MoveCollectionFragmentBook();
    }

    @Override
    public boolean shouldShowMoveOption() {
        // Returns true unconditionally, so the base class is always told to show the move option.
        return true;
    }
}
