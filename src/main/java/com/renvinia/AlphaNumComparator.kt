/*
 * Orders strings in natural order: runs of ASCII digits compare by numeric value, ignoring leading
 * zeros, and all other characters compare by UTF-16 code. Strings that differ only in leading
 * zeros are then ordered by total length and finally by plain string order.
 */
package com.renvinia

import java.util.Comparator

open class AlphaNumComparator : Comparator<String> {
    override fun compare(firstObj: String?, secondObj: String?): Int {
        // This also covers both arguments being null. A null string sorts before any non-null one.
        if (firstObj === secondObj) {
            return 0
        }
        if (firstObj == null) {
            return -1
        }
        if (secondObj == null) {
            return 1
        }
        var i1 = 0
        var i2 = 0
        val length1 = firstObj.length
        val length2 = secondObj.length
        while (i1 < length1 && i2 < length2) {
            val ch1 = firstObj[i1]
            val ch2 = secondObj[i2]
            // If either character is not a digit, the two are compared by code. So '5' against 'a'
            // gives 53 - 97 = -44.
            if (!isDigit(ch1) || !isDigit(ch2)) {
                if (ch1 != ch2) {
                    return ch1 - ch2
                }
                i1++
                i2++
                continue
            }
            // Skips leading zeros so that only the significant digits are measured.
            var startZero1 = i1
            while (startZero1 < length1 && firstObj[startZero1] == '0') {
                startZero1++
            }
            var startZero2 = i2
            while (startZero2 < length2 && secondObj[startZero2] == '0') {
                startZero2++
            }
            var end1 = startZero1
            while (end1 < length1 && isDigit(firstObj[end1])) {
                end1++
            }
            var end2 = startZero2
            while (end2 < length2 && isDigit(secondObj[end2])) {
                end2++
            }
            val length = end1 - startZero1
            val lengthOther = end2 - startZero2
            // A longer run of significant digits is a larger number. "file12" against "file9"
            // gives 2 - 1 = 1.
            if (length != lengthOther) {
                return length - lengthOther
            }
            var srcStart = startZero1
            var destStart = startZero2
            // Runs of equal length are compared digit by digit, and the first difference decides:
            // "45" against "47" gives -2.
            while (srcStart < end1) {
                val ch1 = firstObj[srcStart++]
                val ch2 = secondObj[destStart++]
                if (ch1 != ch2) {
                    return ch1 - ch2
                }
            }
            // Both indices skip the whole run, zeros included, so "007" and "7" count as equal
            // here.
            while (i1 < length1 && isDigit(firstObj[i1])) {
                i1++
            }
            while (i2 < length2 && isDigit(secondObj[i2])) {
                i2++
            }
        }
        // On a tie the shorter string comes first. For "7" against "007", 1 - 3 = -2.
        // Equal lengths fall back to plain string order.
        if (length1 != length2) {
            return length1 - length2
        }
        return firstObj.compareTo(secondObj)
    }

    companion object {
        /**
         * Only ASCII '0' to '9' count as digits; other Unicode digits compare as ordinary
         * characters.
         */
        private fun isDigit(ch: Char): Boolean {
            return ch in '0'..'9'
        }
    }
}
