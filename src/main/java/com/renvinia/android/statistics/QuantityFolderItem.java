/*
 * Pairs a display name with a list of book statistics rows and lazily derives two totals from that
 * list: the row count, and the sum of each row's quantity. Each total is computed on first read
 * and then cached by Kotlin's lazy. Changes made to the list after that read are therefore not
 * reflected.
 */
package com.renvinia.android.statistics;

import com.renvinia.android.database.BookDatabase;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class QuantityFolderItem {
    private final String displayName;
    private final List<BookDatabase.BookStatisticsInfo> bookStatistics;

    public QuantityFolderItem(String displayName, List<BookDatabase.BookStatisticsInfo> bookStatistics) {
        this.displayName = displayName;
        this.bookStatistics = bookStatistics;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final List<BookDatabase.BookStatisticsInfo> getBookStatistics() {
        return bookStatistics;
    }

    /**
     * Example: rows with quantities 2, 1 and 3 give 6 here, while getTotalCollectibles gives 3.
     */
    private final Lazy totalCollectiblesWithQuantity$delegate =  LazyKt.lazy(() -> {
        int sum = 0;
        for (BookDatabase.BookStatisticsInfo bookStatisticInfo : getBookStatistics()) {
            sum += bookStatisticInfo.getQuantity();
        }

        return sum;
    });

    public final int getTotalCollectiblesWithQuantity() {
        return (int) totalCollectiblesWithQuantity$delegate.getValue();
    }

    private final Lazy totalCollectibles$delegate = LazyKt.lazy(() -> {
        return getBookStatistics().size();
    });

    public final int getTotalCollectibles() {
        return (int) totalCollectibles$delegate.getValue();
    }
}
