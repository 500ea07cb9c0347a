/*
 * Carries the id of one look-up item, set once and read back.
 */
package com.renvinia.android.database;

public class LookUpItemFilter {
	private final int lookUpItemId;

	public LookUpItemFilter(int lookUpItemId) {
		this.lookUpItemId = lookUpItemId;
	}

	public final int getLookUpItemId() {
		return this.lookUpItemId;
	}
}
