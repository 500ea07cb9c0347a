/*
 * Sort option that orders books by their index alone, with no tie-break, and is not shown in the
 * list view.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.PartialResultBooks;

import org.apache.commons.collections4.comparators.ComparatorChain;

public final class SortOptionIndex extends SortOption<PartialResultBooks> {
    public boolean shouldShowInListView() {
        return false;
    }

    public SortOptionIndex(String nameResource, String dbFieldName, boolean enabled, boolean requiresInventorySkipReturnTypes, SortClass sortClass) {
        super(nameResource, dbFieldName, enabled, requiresInventorySkipReturnTypes, sortClass);
    }

    public ComparatorChain getComparatorChain(boolean z, SortSettings sortSettings) {
        ComparatorChain chain = new ComparatorChain();
        // The index comparator is reversed when z is false; rows with equal indexes are not
        // ordered any further.
        chain.addComparator(PartialResultBooks.COMPARATOR_INDEX, !z);
        return chain;
    }

    public PartialResultBooks getNewPartialResult(int index) {
        return new PartialResultBooks(index);
    }
}
