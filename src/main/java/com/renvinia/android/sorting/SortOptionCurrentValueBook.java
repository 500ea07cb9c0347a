/*
 * Sort option that orders books by a value number and shows that value as a price in each row.
 * updatePartialResult takes the user's own value, else the core value, else the cover price when
 * the fallback preference is on, and sets an icon for the source it used. Ties are broken by
 * author and then by title, as the settings choose.
 */
package com.renvinia.android.sorting;

import com.renvinia.R;
import com.renvinia.android.BookPrefs;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.database.PartialResultBooksNumber;
import com.renvinia.android.util.CLZCurrency;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PriceStringUtils;

import java.util.Comparator;

import org.apache.commons.collections4.comparators.ComparatorChain;

public final class SortOptionCurrentValueBook extends SortOption<PartialResultBooksNumber> {
    public boolean shouldShowInListView() {
        return true;
    }

    public SortOptionCurrentValueBook(String nameResource, String dbFieldName, boolean enabled, boolean requiresInventorySkipReturnTypes, SortClass sortClass) {
        super(nameResource, dbFieldName, enabled, requiresInventorySkipReturnTypes, sortClass);
    }

    /**
     * The number comparator follows the direction flag and is reversed when z is false; the author
     * and title tie-breaks always stay ascending.
     */
    public ComparatorChain getComparatorChain(boolean z, SortSettings sortSettings) {
        ComparatorChain chain = new ComparatorChain();
        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !z);
        if (sortSettings.getIgnoreSortNames()) {
            Comparator<PartialResultBooks> comparator = PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME;
            chain.addComparator(comparator, false);
        } else {
            Comparator<PartialResultBooks> comparator = PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME;
            chain.addComparator(comparator, false);
        }
        if (sortSettings.getIgnoreSortTitles()) {
            Comparator<PartialResultBooks> comparator = PartialResultBooks.COMPARATOR_TITLE;
            chain.addComparator(comparator, false);
        } else {
            Comparator<PartialResultBooks> comparator = PartialResultBooks.COMPARATOR_SORT_TITLE;
            chain.addComparator(comparator, false);
        }
        return chain;
    }

    public PartialResultBooksNumber getNewPartialResult(int index) {
        return new PartialResultBooksNumber(index);
    }

    public void updatePartialResult(PartialResultBooksNumber partialResult, DatabaseHelper.WrappedCursor cursor, int dbid, Prefs prefs) {
        super.updatePartialResult(partialResult, cursor, dbid, prefs);
        // The cast expects prefs to be a BookPrefs; any other Prefs type throws ClassCastException
        // here.
        BookPrefs bookPrefs = (BookPrefs) prefs;
        int myValue = partialResult.getMyValue();
        // Only a positive value counts, so zero or a negative value falls through to the next
        // source. Example: my value 0 and core value 1500 give 1500 with no icon.
        if (myValue > 0) {
            myValue = partialResult.getMyValue();
            partialResult.setLeftImageResource(R.drawable.ic_person16);
        } else {
            int coreValue = partialResult.getCoreValue();
            if (coreValue > 0) {
                myValue = partialResult.getCoreValue();
                partialResult.setLeftImageResource(0);
            } else {
                // With the fallback off, coverPrice is 0, so the row ends up with number 0.
                int coverPrice = bookPrefs.getUseCoverPriceFallback() ? partialResult.getCoverPrice() : 0;
                if (coverPrice > 0) {
                    partialResult.setLeftImageResource(com.renvinia.javamobile.android.books.R.drawable.ic_retailprice16);
                    myValue = coverPrice;
                } else {
                    myValue = 0;
                }
            }
        }
        // The number is set even when it is 0, so books without a value still sort and gather at
        // one end.
        partialResult.setNumber(myValue);
        // The price text and the "Value: " label are set only for a positive number; this method
        // does not set them otherwise.
        if (myValue > 0) {
            PriceStringUtils.Companion companion = PriceStringUtils.Companion;
            CLZCurrency currentClzCurrency = prefs.getCurrentClzCurrency();
            partialResult.setCellField(companion.toPriceStringWithCurrency(myValue, currentClzCurrency));
            partialResult.setLeftText("Value: ");
        }
    }
}
