/*
 * Builds the lookup list's cell holders as inner CellViewHolder instances of the given fragment,
 * passing on the fragment's current checkbox and highlight settings, and reports 0 as its layout
 * id.
 */
package com.renvinia.android.lookupitemlist;

import android.view.View;

import com.renvinia.android.fragment.LookUpItemListFragment;

public class DefaultLookupItemListCellConfig implements LookupItemListCellConfig {

    @Override
    public LookUpItemListFragment.CellViewHolder newViewHolder(LookUpItemListFragment sourceFragment, View itemView) {
        return sourceFragment.new CellViewHolder(sourceFragment, itemView, sourceFragment.shouldShowSelectionCheckboxes(), sourceFragment.shouldShowSelectionHighlight());
    }

    @Override
    public int getViewHolderLayoutID() {
        return 0;
    }
}
