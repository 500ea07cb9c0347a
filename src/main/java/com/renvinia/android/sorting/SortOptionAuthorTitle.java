/*
 * Sort option that orders books by author and then by title, and groups rows into A–Z sections by
 * the first letter of the author name; it is not shown in the list view. The sort settings choose
 * between display names and sort names, and between plain titles and sort titles.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import com.renvinia.android.database.PartialResultBooks;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.apache.commons.collections4.comparators.ComparatorChain;

public final class SortOptionAuthorTitle extends SortOption<PartialResultBooks> {
    public boolean shouldShowInListView() {
        return false;
    }

    public SortOptionAuthorTitle(String nameResource, String dbFieldName, boolean enabled, boolean requiresInventorySkipReturnTypes, SortClass sortClass) {
        super(nameResource, dbFieldName, enabled, requiresInventorySkipReturnTypes, sortClass);
    }

    /**
     * Only the author comparator follows the direction flag and is reversed when z is false; the
     * title tie-break always stays ascending.
     */
    public ComparatorChain getComparatorChain(boolean z, SortSettings sortSettings) {
        ComparatorChain chain = new ComparatorChain();
        if (sortSettings.getIgnoreSortNames()) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME, !z);
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME, !z);
        }
        if (sortSettings.getIgnoreSortTitles()) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE, false);
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE, false);
        }
        return chain;
    }

    public PartialResultBooks getNewPartialResult(int index) {
        return new PartialResultBooks(index);
    }

    public List<String> getSectionTitlesForDirection(boolean ascending) {
        if (ascending) {
            return getDefaultAZSectionTitles();
        }
        // A descending sort shows the default section titles as a reversed view of the same list.
        return CollectionsKt.asReversed(getDefaultAZSectionTitles());
    }

    /**
     * The author name is chosen by the same setting as the comparator, so sections line up with
     * the sort order; an empty or null name gives "", otherwise the first character, so "Smith"
     * gives "S".
     */
    public String getSectionTitleForResult(PartialResultBooks partialResult, SortSettings sortSettings) {
        if (sortSettings.getIgnoreSortNames()) {
            if (!TextUtils.isEmpty(partialResult.getAuthorsNormalizedDisplayNameString())) {
                return partialResult.getAuthorsNormalizedDisplayNameString().substring(0, 1);
            }
        } else if (!TextUtils.isEmpty(partialResult.getAuthorsSortNameString())) {
            return partialResult.getAuthorsSortNameString().substring(0, 1);
        }
        return "";
    }
}
