/*
 * Holds the result of a value update for a set of books. It keeps the per-book results, the
 * collection value before and after, and the date. Fields are final, but the list and Date are
 * stored exactly as passed and not copied, so later changes by the caller show through the
 * getters.
 */
package com.renvinia.android.main;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public final class BookUpdateResultSet {

    private final List<BookValueUpdateResult> bookValueUpdateResults;
    private final BigDecimal collectionValueNew;
    private final BigDecimal collectionValueOld;
    private final Date date;

    /**
     * The constructor takes the old value before the new one, while the fields list new first;
     * callers must pass them in the constructor's order.
     */
    public BookUpdateResultSet(List<BookValueUpdateResult> bookValueUpdateResults, BigDecimal collectionValueOld, BigDecimal collectionValueNew, Date date) {
        this.bookValueUpdateResults = bookValueUpdateResults;
        this.collectionValueOld = collectionValueOld;
        this.collectionValueNew = collectionValueNew;
        this.date = date;
    }

    public final List<BookValueUpdateResult> getBookValueUpdateResults() {
        return this.bookValueUpdateResults;
    }

    public final BigDecimal getCollectionValueNew() {
        return this.collectionValueNew;
    }

    public final BigDecimal getCollectionValueOld() {
        return this.collectionValueOld;
    }

    public final Date getDate() {
        return this.date;
    }
}
