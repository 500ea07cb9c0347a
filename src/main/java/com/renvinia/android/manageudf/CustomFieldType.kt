package com.renvinia.android.manageudf

/**
 * The kind of custom field as the user picks it; several control types share one kind (all weight
 * units are WEIGHT, all size units SIZE).
 */
enum class CustomFieldType {
	TEXT,
	TEXT_AREA,
	TOGGLE,
	NUMBER,
	DECIMAL,
	CURRENCY,
	PERCENTAGE,
	WEIGHT,
	SIZE,
	FIXED_LIST,
	PICK_LIST,
	MULTI_VALUE_PICK_LIST,
	FIXED_BUTTON_BAR,
	DATE,
	DURATION
}
