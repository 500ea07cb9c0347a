/*
 * Lists three date granularities, from year alone to year, month and day; getEntries exposes them
 * as Kotlin enum entries.
 */
package com.renvinia.android.database;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DateFolderMode {

	YEAR,
	YEAR_MONTH,
	YEAR_MONTH_DAY;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
