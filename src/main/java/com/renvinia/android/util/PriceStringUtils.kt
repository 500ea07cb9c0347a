package com.renvinia.android.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Prices are stored as whole cents; these helpers convert between cents, BigDecimal and text.
 * Text always uses a period as the decimal point; a comma typed by the user is read as one.
 */
class PriceStringUtils {
    companion object {
        private const val NUM_DECIMALS = 2

        /**
         * 1250 gives 12.50, and 0 gives 0.00.
         */
        fun getDecimalForCents(cents: Int): BigDecimal {
            return cents.toBigDecimalWithNumDecimals(NUM_DECIMALS)
        }

        /**
         * Rounded half-up to whole cents: 12.345 gives 1235. Null gives 0.
         */
        fun getCentsForDecimal(value: BigDecimal?): Int {
            return value?.toIntWithNumDecimals(NUM_DECIMALS) ?: 0
        }

        /**
         * Reads a price typed as text, with or without a currency symbol: "$ 12.50" and "12,50"
         * both give 1250. With both separators, as in "1,234.50", the comma groups thousands.
         * Text without a number gives 0.
         */
        fun getCentsForCurrencyString(text: String?): Int {
            val number = text?.replace(Regex("[^0-9.,\\-]"), "") ?: return 0
            val decimalText = if (number.contains('.')) number.replace(",", "") else number.replace(',', '.')
            return getCentsForDecimal(decimalText.toBigDecimalOrNull())
        }

        fun toPriceStringWithCurrency(cents: Int, currency: CLZCurrency): String {
            return toPriceStringWithCurrency(cents.toBigDecimalWithNumDecimals(NUM_DECIMALS), currency)
        }

        /**
         * The currency symbol before the amount, with two decimals and grouped thousands:
         * "$1,234.50", and "-$3.00" for a negative amount. Null gives "".
         */
        fun toPriceStringWithCurrency(value: BigDecimal?, currency: CLZCurrency): String {
            if (value == null) {
                return ""
            }
            val format = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))
            format.roundingMode = RoundingMode.HALF_UP
            val amount = format.format(value.abs())
            val sign = if (value.signum() < 0) "-" else ""
            return sign + (currency.symbol ?: "") + amount
        }

        /**
         * The editable form of a price: two decimals, a period, no grouping ("1234.50").
         */
        fun toString(value: BigDecimal): String {
            return value.setScale(NUM_DECIMALS, RoundingMode.HALF_UP).toPlainString()
        }

        /**
         * Null when the text, with commas read as periods, is not a number.
         */
        fun toDecimalReplaceCommasWithPeriods(text: String?): BigDecimal? {
            return toDecimalStringReplaceCommasWithPeriod(text).toBigDecimalOrNull()
        }

        /**
         * The trimmed text with commas replaced by periods; "" for null.
         */
        fun toDecimalStringReplaceCommasWithPeriod(text: String?): String {
            return text?.trim()?.replace(',', '.') ?: ""
        }
    }
}
