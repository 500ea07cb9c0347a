package com.renvinia.android.udf

/**
 * How the value of a user defined field is stored. The constant name is what the database keeps;
 * the identifier is what the sync XML carries.
 */
enum class UdfStorageType {
	STRING,
	INT,
	DECIMAL,
	BOOLEAN,
	DATE,
	LOOKUP_SINGLE,
	LOOKUP_MULTI;

	val identifier: String
		get() = name.lowercase()

	companion object {
		/**
		 * Other names callers use for the same storage types. Every kind of text, and files, is
		 * stored as a string.
		 */
		@JvmField val TEXT = STRING
		@JvmField val TEXTAREA = STRING
		@JvmField val LONG_TEXT = STRING
		@JvmField val FILE = STRING
		@JvmField val INTEGER = INT
		@JvmField val NUMBER = INT
		@JvmField val BOOL = BOOLEAN
		@JvmField val SINGLEVALUE = LOOKUP_SINGLE
		@JvmField val MULTIVALUE = LOOKUP_MULTI
	}
}
