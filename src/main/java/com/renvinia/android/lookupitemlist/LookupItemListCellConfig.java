package com.renvinia.android.lookupitemlist;

import android.view.View;

import com.renvinia.android.fragment.LookUpItemListFragment;

/**
 * Makes the cells of the lookup list fragment: their view holder and their layout.
 */
public interface LookupItemListCellConfig {

    LookUpItemListFragment.CellViewHolder newViewHolder(LookUpItemListFragment sourceFragment, View itemView);

    int getViewHolderLayoutID();
}
