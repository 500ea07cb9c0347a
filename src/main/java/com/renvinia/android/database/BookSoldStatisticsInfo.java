/*
 * Holds fixed totals for sold books: the book count, the summed purchase price and the summed sold
 * price, all as ints. The constructor takes the sold price first.
 */
package com.renvinia.android.database;

public final class BookSoldStatisticsInfo {
	private final int totalBooks;
	private final int totalPurchasePrice;
	private final int totalSoldPrice;

	public BookSoldStatisticsInfo(int totalSoldPrice, int totalBooks, int totalPurchasePrice) {
		this.totalSoldPrice = totalSoldPrice;
		this.totalBooks = totalBooks;
		this.totalPurchasePrice = totalPurchasePrice;
	}

	public final int getTotalBooks() {
		return this.totalBooks;
	}

	public final int getTotalPurchasePrice() {
		return this.totalPurchasePrice;
	}

	public final int getTotalSoldPrice() {
		return this.totalSoldPrice;
	}
}
