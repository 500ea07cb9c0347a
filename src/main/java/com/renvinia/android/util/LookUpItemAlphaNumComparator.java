/*
 * Orders LookUpItem objects alphanumerically by comparing each item's generated sort name with the
 * inherited comparison.
 */
package com.renvinia.android.util;

import com.renvinia.AlphaNumComparator;
import com.renvinia.android.entity.LookUpItem;

/**
 * {@link AlphaNumComparator} for LookUpItem.
 */
public class LookUpItemAlphaNumComparator extends AlphaNumComparator {

    //-------------------------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------------------------

    private static final String LOG = LookUpItemAlphaNumComparator.class.getName();

    //-------------------------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------------------------

    public int compare(LookUpItem o1, LookUpItem o2) {
        // Both items must be non-null, because each one is dereferenced to read its sort name.
        return compare(o1.getGeneratedSortName(), o2.getGeneratedSortName());
    }

}
