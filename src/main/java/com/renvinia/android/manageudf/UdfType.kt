package com.renvinia.android.manageudf

import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType

/**
 * The kinds of custom field the picker offers, one row each, in this order. Each kind names how
 * its value is stored and which control edits it.
 */
enum class UdfType(val storageType: UdfStorageType, val controlType: UdfControlType) {
	STRING(UdfStorageType.STRING, UdfControlType.TEXT),
	INTEGER(UdfStorageType.INT, UdfControlType.NUMBER),
	FLOAT(UdfStorageType.DECIMAL, UdfControlType.DECIMAL),
	BOOLEAN(UdfStorageType.BOOLEAN, UdfControlType.BOOLEAN),
	DATE(UdfStorageType.DATE, UdfControlType.DATE),
	STRING_SELECTION(UdfStorageType.LOOKUP_SINGLE, UdfControlType.SELECT),
	IMAGE(UdfStorageType.FILE, UdfControlType.TEXT),
	/** Number or decimal, chosen with the currency on CurrencyUdfFragment, the kind's own page. */
	CURRENCY(UdfStorageType.DECIMAL, UdfControlType.CURRENCY);

	companion object {
		/**
		 * The type at that position in the picker; throws for a position past the last type.
		 */
		@JvmStatic
		fun getUdfTypeForInt(value: Int): UdfType = values()[value]
	}
}
