package com.renvinia.android;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A CLZ core id as stored on a collectible, e.g. "12345". The id is kept as text; a missing one is
 * null.
 */
public final class ClzId {
	private final String clzId;

	public ClzId(String clzId) {
		this.clzId = clzId;
	}

	public String getClzId() {
		return clzId;
	}

	/**
	 * The id as a number, or 0 when it is null or not a whole number.
	 */
	public int getClzIdInteger() {
		return NumberUtils.toInt(clzId, 0);
	}
}
