package com.renvinia.android.util

import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import java.math.BigDecimal

/**
 * Path helpers over VTDNav. A path is a chain of child element names separated by "/", starting
 * below the navigator's current element: "values/corevalue" is the corevalue child of the values
 * child. Only navigateToPath moves the cursor; the getters leave it where it was.
 */
class VTDHelpKt {
    companion object {

        /**
         * Moves to the element at the path and returns true. When any step is missing the cursor
         * stays where it was and the result is false.
         */
        fun navigateToPath(nav: VTDNav, path: String): Boolean {
            val start = BookMark(nav)
            for (tagName in path.split("/")) {
                if (tagName.isNotEmpty() && !VTDHelp.toFC(nav, tagName)) {
                    start.setCursorPosition()
                    return false
                }
            }
            return true
        }

        /**
         * The text of the element at the path; defaultValue when it is missing or has no text.
         */
        fun getStringForPath(nav: VTDNav, path: String, defaultValue: String?): String? {
            nav.push()
            try {
                return if (navigateToPath(nav, path)) VTDHelp.text(nav) ?: defaultValue else defaultValue
            } finally {
                nav.pop()
            }
        }

        /**
         * Null when the element is missing or not a whole number.
         */
        fun getIntForPath(nav: VTDNav, path: String): Int? {
            return getStringForPath(nav, path, null)?.trim()?.toIntOrNull()
        }

        /**
         * The price at the path in cents, as PriceStringUtils converts decimals: "12.50" gives
         * 1250. When the element is missing or not a number, defaultValue, or else 0.
         */
        fun getPriceCentsForPath(nav: VTDNav, path: String, defaultValue: Int?): Int {
            val decimal = nav.getBigDecimalForPath(path) ?: return defaultValue ?: 0
            return PriceStringUtils.getCentsForDecimal(decimal)
        }

        fun VTDNav.getStringForPath(path: String): String? = getStringForPath(this, path, null)

        /**
         * Null when the element is missing or not a number; a comma is read as the decimal point.
         */
        fun VTDNav.getBigDecimalForPath(path: String): BigDecimal? {
            return getStringForPath(this, path, null)?.trim()?.replace(',', '.')?.toBigDecimalOrNull()
        }
    }
}
