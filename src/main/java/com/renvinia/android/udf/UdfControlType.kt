package com.renvinia.android.udf

/**
 * The kind of input a user defined field shows. The constant name is what the database keeps;
 * the identifier is what the sync XML carries.
 */
enum class UdfControlType {
	TEXT,
	TEXTAREA,
	BOOLEAN,
	NUMBER,
	DECIMAL,
	CURRENCY,
	PERCENTAGE,
	WEIGHT_G,
	WEIGHT_KG,
	WEIGHT_OZ,
	WEIGHT_LB,
	SIZE_MM,
	SIZE_CM,
	SIZE_IN,
	SELECT,
	COMBOBOX,
	BUTTONGROUP,
	TAGLIST,
	CHECKLIST,
	PERSONLIST,
	NAMELIST,
	DATE,
	TIME;

	val identifier: String
		get() = name.lowercase()

	companion object {
		/**
		 * Other names callers use for the same weight and size types.
		 */
		@JvmField val WEIGHT_IN_GRAMMES = WEIGHT_G
		@JvmField val WEIGHT_IN_KG = WEIGHT_KG
		@JvmField val WEIGHT_IN_OUNCES = WEIGHT_OZ
		@JvmField val WEIGHT_IN_POUNDS = WEIGHT_LB
		@JvmField val LENGTH_IN_MM = SIZE_MM
		@JvmField val LENGTH_IN_CM = SIZE_CM
		@JvmField val LENGTH_IN_INCHES = SIZE_IN
	}
}
