/*
 * Holds a total value and a collectible count as two ints set once in the constructor and only
 * read afterwards.
 */
package com.renvinia.android.statistics;

public final class TotalValue {
    private final int totalValue;
    private final int numCollectibles;

    public TotalValue(int totalValue, int numCollectibles) {
        this.totalValue = totalValue;
        this.numCollectibles = numCollectibles;
    }

    public final int getTotalValue() {
        return totalValue;
    }

    public final int getNumCollectibles() {
        return numCollectibles;
    }
}
