package com.renvinia.android.enums;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Units a weight can be shown and entered in. Weights are stored as whole milligrams and handled
 * as grams; the id is what the preferences store.
 */
public enum WeightUnit {
	GRAMS(0, "g", BigDecimal.ONE),
	KILOGRAMS(1, "kg", BigDecimal.valueOf(1000)),
	OUNCES(2, "oz", new BigDecimal("28.349523125")),
	POUNDS(3, "lb", new BigDecimal("453.59237"));

	private final int mId;
	private final String mDisplayName;
	private final BigDecimal mGramsPerUnit;

	WeightUnit(int id, String displayName, BigDecimal gramsPerUnit) {
		mId = id;
		mDisplayName = displayName;
		mGramsPerUnit = gramsPerUnit;
	}

	public int getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * The same unit returns the value unchanged. Otherwise the value goes through grams at 8
	 * decimals and is rounded to 3, so 1 lb to g gives 453.592.
	 */
	public BigDecimal convertTo(BigDecimal fromValue, WeightUnit toWeightUnit) {
		if (toWeightUnit == this) {
			return fromValue;
		}

		return fromValue.multiply(mGramsPerUnit).divide(toWeightUnit.mGramsPerUnit, 8, RoundingMode.HALF_UP)
				.setScale(3, RoundingMode.HALF_UP);
	}

	/**
	 * Formats the value as it is, without converting it: trailing zeros are dropped, so 350.900
	 * gives "350.9" and zero gives "0".
	 */
	public String toDisplayString(BigDecimal value) {
		BigDecimal modifiedValue;
		if (value.signum() == 0) {
			modifiedValue = new BigDecimal(BigInteger.ZERO, 0);
		}
		else {
			modifiedValue = value.stripTrailingZeros();
		}
		return modifiedValue.toPlainString();
	}

	/**
	 * Unknown ids give null.
	 */
	public static WeightUnit fromId(int id) {
		for (WeightUnit weightUnit : values()) {
			if (weightUnit.mId == id) {
				return weightUnit;
			}
		}
		return null;
	}

	/**
	 * Parses typed text, with a comma accepted as the decimal separator. Null, empty or
	 * unparsable text gives null.
	 */
	public static BigDecimal toGramsReplaceCommasWithPeriods(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim().replace(',', '.');
		if (trimmed.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(trimmed);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 350900 milligrams give 350.900 grams.
	 */
	public static BigDecimal getDecimalForMilligrams(int milligrams) {
		return BigDecimal.valueOf(milligrams, 3);
	}

	/**
	 * Grams are rounded half up to whole milligrams, so 350.9004 g gives 350900.
	 */
	public static int getMilligramsForDecimal(BigDecimal grams) {
		return grams.movePointRight(3).setScale(0, RoundingMode.HALF_UP).intValue();
	}
}
