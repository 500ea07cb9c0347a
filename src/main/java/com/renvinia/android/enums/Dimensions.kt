/*
 * Models two length units, each storing how many millimetres one unit spans, and converts and
 * prints values in them.
 */
package com.renvinia.android.enums

import org.jetbrains.annotations.Contract
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Objects

enum class Dimensions(
	val id: Int,
	val displayName: String,
	val mmPerUnit: BigDecimal,
) {
	MM(0, "mm", Objects.requireNonNull(BigDecimal.ONE)),
	INCH(1, "inch", Objects.requireNonNull(BigDecimal.valueOf(25.4)));

	@Suppress("SameParameterValue")
	fun convertTo(fromValue: BigDecimal, toDimensions: Dimensions): BigDecimal {
		if (toDimensions === this) {
			return fromValue
		}

		return fromValue.times(mmPerUnit).divide(toDimensions.mmPerUnit, 8, RoundingMode.HALF_UP)
			.setScale(
				2, RoundingMode.HALF_UP
			)
	}

	@Contract(pure = true)
	fun toDisplayString(value: BigDecimal): String {
		var modifiedValue = value

		return when (this) {
			MM -> {
				// Zero is rebuilt with scale 0 so that it always prints as 0. Other values drop
				// trailing zeros, so 25.40 prints as 25.4 and 100 prints as 100.
				if (modifiedValue.signum() == 0) {
					modifiedValue = BigDecimal(BigInteger.ZERO, 0)
				} else {
					modifiedValue = modifiedValue.stripTrailingZeros()
				}
				modifiedValue.toPlainString()
			}

			INCH -> {
				if (modifiedValue.signum() == 0) {
					modifiedValue = BigDecimal(BigInteger.ZERO, 0)
				} else {
					modifiedValue = modifiedValue.stripTrailingZeros()
				}
				modifiedValue.toPlainString()
			}
		}
	}

	companion object {
		private val ID_MAP = entries
			.associateBy { it.id }

		fun fromId(id: Int): Dimensions {
			// Unknown ids throw IllegalStateException.
			return ID_MAP[id] ?: error("Unknown Dimensions id: $id")
		}
	}
}
