/*
 * Duration sort option built from a UdfDefinitionBase; the parent class does the sorting, and this
 * class only creates a PartialResultBooks row for each index.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.PartialResult;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.entity.UdfDefinitionBase;

public final class UdfSortOptionDurationBooks extends UdfSortOptionDuration {
    public UdfSortOptionDurationBooks(UdfDefinitionBase udfDefinitionBase) {
        super(udfDefinitionBase);
    }

    public PartialResult getNewPartialResult(int index) {
        return new PartialResultBooks(index);
    }
}
