/*
 * Adds a price string to a book result, plus a comparator that orders results by that string
 * through PartialResult.ALPHA_NUM_COMPARATOR.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultBookPrice extends PartialResultBooks {

	public static final Comparator<PartialResultBookPrice> COMPARATOR_PRICE = new Comparator<PartialResultBookPrice>() {
		@Override
		public int compare(PartialResultBookPrice p1, PartialResultBookPrice p2) {
			return PartialResult.ALPHA_NUM_COMPARATOR.compare(p1.getPrice(), p2.getPrice());
		}
	};

	/**
	 * Stays null until setPrice is called.
	 */
	private String mPrice;

	public PartialResultBookPrice(int id) {
		super(id);
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}
}
