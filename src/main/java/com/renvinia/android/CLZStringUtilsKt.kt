/*
 * Turns lists of number strings into compact range text, and formats three display strings: a
 * rating scaled to an Int, a bolded search match and a two-line date. The range methods wrap each
 * string in StringNumber and walk the list once, tracking the start and last element of the
 * current run. Each finished run is flushed through an update helper, which appends one entry, two
 * entries or a hyphenated range to a result list. That list is then joined with the separator.
 * Input order is kept as given: ascending methods only join runs that step up by one, and
 * descending ones only runs that step down by one.
 */
package com.renvinia.android

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import com.renvinia.CLZStringUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormatSymbols

class CLZStringUtilsKt {
    companion object {

        /**
         * With an empty exclude set, "1","2","3","5","6","8" forms the runs 1..3, 5..6 and 8,
         * emitted as "1-3", "5", "6", "8". With exclude set {"2"}, the list "1","2","3" gives "1",
         * "2*", "3": an excluded number breaks the run on both sides, so it is flushed alone and
         * marked with a star. Duplicates are not merged: "3","3" yields two entries.
         */
        fun extractRangeAscending(list: List<String>, separator: String, excludeSet: Set<String>): String {
            var start: StringNumber
            var last: StringNumber
            val results = mutableListOf<String>()
            // An empty list returns here, before list[0] is read.
            if (list.count() == 0) {
                return ""
            }
            val list = StringNumber.getStringNumberList(list)
            start = list[0]
            last = start

            val excludeSetN = getIntSet(excludeSet)

            // Starts at index 1 because index 0 already seeded start and last; for a one-element
            // list the range is empty and only the final flush runs.
            for (n in 1..list.count() - 1) {
                if (list[n].number == last.number + 1) {
                    // A step of exactly +1 extends the run only while neither the new number nor
                    // the previous one is in the exclude set.
                    if (!excludeSetN.contains(list[n].number) && !excludeSetN.contains(last.number)) {
                        //This number is in the current range,
                        last = list[n]
                    } else {
                        //This number is also in the current range, but it or the previous one is on the exclude set
                        updateRangeAscending(start, last, excludeSetN, results)
                        //And this one starts a new range
                        start = list[n]
                        last = start
                    }
                } else {
                    //This number is outside the current range

                    updateRangeAscending(start, last, excludeSetN, results)
                    start = list[n]
                    last = start
                }

            }
            // The last run is still open when the loop ends, so it is flushed here; without this
            // call the final entries would be lost.
            updateRangeAscending(start, last, excludeSetN, results)
            // A null result from concat becomes an empty string.
            return CLZStringUtils.concat(results, separator) ?: ""
        }

        /**
         * Parses each string as an Int and silently drops any that fail, so a non-numeric exclude
         * entry never matches; empty input gives an empty set.
         */
        private fun getIntSet(list: Collection<String>): MutableSet<Int> {
            val excludeSetN = mutableSetOf<Int>()
            for (s in list) {
                try {
                    val number = s.toInt();
                    excludeSetN.add(number)
                } catch (e: NumberFormatException) {
                }
            }
            return excludeSetN
        }

        /**
         * Flushes one run. A single element becomes one entry, two adjacent numbers become two
         * separate entries, and three or more become "start-last". The range is built from the
         * original strings, so leading zeros such as "01" are kept. A single or paired entry found
         * in the exclude set gets a trailing star.
         */
        private fun updateRangeAscending(start: StringNumber,
                                         last: StringNumber,
                                         excludeSet: Set<Int>,
                                         results: MutableList<String>) {

            //If only one element found, single entry
            if (start == last) {
                // Reached for a one-element run (data-class equality on the string); for example,
                // start and last both "7" with 7 excluded yields "7*".
                if (excludeSet.contains(last.number)) {
                    results.add(last.string + "*")
                } else {
                    results.add(last.string)
                }
                return
            }

            //If two elements found, two entries
            if (start.number == last.number - 1) {
                if (excludeSet.contains(start.number)) {
                    results.add(start.string + "*")
                } else {
                    results.add(start.string)
                }
                if (excludeSet.contains(last.number)) {
                    results.add(last.string + "*")
                } else {
                    results.add(last.string)
                }
                return
            }

            // Three or more numbers, e.g. start "4" and last "7", give "4-7".
            results.add("${start.string}-${last.string}")
        }

        /**
         * Same flush as updateRangeAscending but never adds a star; used by the two-argument
         * extractRangeAscending.
         */
        private fun updateRangeAscendingNoSet(start: StringNumber,
                                         last: StringNumber,
                                         results: MutableList<String>) {

            //If only one element found, single entry
            if (start == last) {
                results.add(last.string)
                return
            }

            //If two elements found, two entries
            if (start.number == last.number - 1) {
                results.add(start.string)
                results.add(last.string)
                return
            }

            results.add("${start.string}-${last.string}")
        }

        /**
         * Mirror of the ascending version for lists that step down by one: "5","4","3","1" gives
         * "5-3" and "1". An ascending list passed here never forms a run, so every element comes
         * out as its own entry.
         */
        fun extractRangeDescending(list: List<String>, separator: String, excludeSet: Set<String>): String {
            var start: StringNumber
            var last: StringNumber
            val results = mutableListOf<String>()

            if (list.count() == 0) {
                return ""
            }
            val list = StringNumber.getStringNumberList(list)

            start = list[0]
            last = start

            val excludeSetN = getIntSet(excludeSet)

            for (n in 1..list.count() - 1) {
                // A step of exactly -1 extends the run only while neither the new number nor the
                // previous one is excluded.
                if (list[n].number == last.number - 1) {
                    if (!excludeSetN.contains(list[n].number) && !excludeSetN.contains(last.number)) {
                        //This number is in the current range,
                        last = list[n]
                    } else {
                        //This number is also in the current range, but it or the previous one is on the exclude set
                        updateRangeDescending(start, last, excludeSetN, results)
                        //And this one starts a new range
                        start = list[n]
                        last = start
                    }
                } else {
                    //This number is outside the current range

                    updateRangeDescending(start, last, excludeSetN, results)
                    start = list[n]
                    last = start
                }

            }
            // Flushes the run still open after the loop.
            updateRangeDescending(start, last, excludeSetN, results)
            return CLZStringUtils.concat(results, separator) ?: ""
        }

        /**
         * The pair test is start.number == last.number + 1 because in a descending run start holds
         * the larger number: "6","5" gives two entries, while "6","5","4" gives "6-4".
         */
        private fun updateRangeDescending(start: StringNumber,
                                          last: StringNumber,
                                          excludeSet: Set<Int>,
                                          results: MutableList<String>) {

            //If only one element found, single entry
            if (start == last) {
                if (excludeSet.contains(last.number)) {
                    results.add(last.string + "*")
                } else {
                    results.add(last.string)
                }
                return
            }

            //If two elements found, two entries
            if (start.number == last.number + 1) {
                if (excludeSet.contains(start.number)) {
                    results.add(start.string + "*")
                } else {
                    results.add(start.string)
                }
                if (excludeSet.contains(last.number)) {
                    results.add(last.string + "*")
                } else {
                    results.add(last.string)
                }
                return
            }

            results.add("${start.string}-${last.string}")
        }

        /**
         * Descending flush without the exclude set, so no entry is ever starred.
         */
        private fun updateRangeDescendingNoSet(start: StringNumber,
                                          last: StringNumber,
                                          results: MutableList<String>) {

            //If only one element found, single entry
            if (start == last) {
                results.add(last.string)
                return
            }

            //If two elements found, two entries
            if (start.number == last.number + 1) {
                results.add(start.string)
                results.add(last.string)
                return
            }

            results.add("${start.string}-${last.string}")
        }

        //Simplified version without any list of excluded numbers
        fun extractRangeAscending(list: List<String>, separator: String): String {
            // Same walk as the three-argument version, but a step of +1 always extends the run, so
            // "1","2","3" always collapses to "1-3".
            var start: StringNumber
            var last: StringNumber
            val results = mutableListOf<String>()
            if (list.count() == 0) {
                return ""
            }
            val list = StringNumber.getStringNumberList(list)
            start = list[0]
            last = start

            for (n in 1..list.count() - 1) {
                if (list[n].number == last.number + 1) {
                    //This number is in the current range,
                    last = list[n]
                } else {
                    //This number is outside the current range
                    updateRangeAscendingNoSet(start, last, results)
                    start = list[n]
                    last = start
                }

            }
            updateRangeAscendingNoSet(start, last, results)
            return CLZStringUtils.concat(results, separator) ?: ""
        }

        //Simplified version without any list of excluded numbers
        fun extractRangeDescending(list: List<String>, separator: String): String {
            // Same walk as the three-argument descending version, but a step of -1 always extends
            // the run, so "3","2","1" gives "3-1".
            var start: StringNumber
            var last: StringNumber
            val results = mutableListOf<String>()
            if (list.count() == 0) {
                return ""
            }
            val list = StringNumber.getStringNumberList(list)
            start = list[0]
            last = start

            for (n in 1..list.count() - 1) {
                if (list[n].number == last.number - 1) {
                    //This number is in the current range,
                    last = list[n]
                } else {
                    //This number is outside the current range
                    updateRangeDescendingNoSet(start, last, results)
                    start = list[n]
                    last = start
                }

            }
            updateRangeDescendingNoSet(start, last, results)
            return CLZStringUtils.concat(results, separator) ?: ""
        }

        /**
         * Scales a decimal rating by ten and truncates it. "7.85" becomes 78.5 after
         * movePointRight(1) and 78 after setScale with RoundingMode.DOWN. "-7.85" gives -78,
         * because DOWN truncates toward zero. Text BigDecimal can't parse, or a value too large
         * for intValueExact, lands in the catch and yields 0.
         */
        fun convertImdbRatingToInt(imdbRating: String): Int {
            var imdbRatingInt: Int
            try {
                imdbRatingInt = BigDecimal(imdbRating)
                        .movePointRight(1)  // x10
                        .setScale(0, RoundingMode.DOWN)
                        .intValueExact()
            } catch (e: Exception) {
                imdbRatingInt = 0
            }
            // Logs every input and result at debug level, failures included.
            Log.d("Convert", "in: $imdbRating, out: $imdbRatingInt")
            return imdbRatingInt
        }

        /**
         * Matches on the normalized forms of both strings but cuts the displayed pieces from the
         * original name, which is why the length check below is needed.
         */
        fun getSearchAsYouTypeHighlight(name: String, nameOrAlias: String): Spannable {
            if (TextUtils.isEmpty(name)) {
                return SpannableString("")
            } else if (TextUtils.isEmpty(nameOrAlias)) {
                return SpannableString(name)
            }

            var normalizedName = CLZStringUtils.normalizeForSearching(name) ?: ""
            var normalizedNameOrAlias = CLZStringUtils.normalizeForSearching(nameOrAlias) ?: ""

            // indexOf gives the first match position or -1; only the first occurrence is handled.
            val nameRange = normalizedName.indexOf(normalizedNameOrAlias)
            // The pieces are cut from name using indices found in normalizedName. So the match
            // must end inside name, and normalization must not have changed the name's length;
            // otherwise the plain name is returned.
            if (nameRange >= 0 && normalizedNameOrAlias.length + nameRange <= name.length && normalizedName.length == name.length) {
                val before = name.substring(0, nameRange)
                val match = name.substring(nameRange, normalizedNameOrAlias.length + nameRange)
                val after = name.substring(nameRange + normalizedNameOrAlias.length, name.length)

                val string = SpannableStringBuilder()
                var range: Int
                var span: StyleSpan
                // Bold spans cover the text before and after the match, while the match itself is
                // appended with no span. For a 6-character name with a 3-character match at index
                // 3, characters 0..3 are bold, 3..6 are plain, and after is empty, giving a
                // zero-length span.
                span = StyleSpan(Typeface.BOLD)
                range = string.length
                string.append(before)
                string.setSpan(span, range, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                string.append(match)
                span = StyleSpan(Typeface.BOLD)
                range = string.length
                string.append(after)
                string.setSpan(span, range, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                return string
            }
            return SpannableString(name)
        }

        /**
         * Month is 1-based: month 1 reads shortMonths[0] from DateFormatSymbols of the default
         * locale. With all three parts positive, month name and day are joined with " " and that
         * result with the year using "\n". With only year and month positive, month name and year
         * are joined with "\n". With only the year, its digits are returned. A year that is not
         * positive gives an empty string whatever month and day are.
         */
        fun getTwoLinePrettyDate(year: Int, month: Int, day: Int): String {
            if (year > 0 && month > 0 && day > 0) {
                val yearStr = year.toString()
                val monthStr = if (month - 1 <= DateFormatSymbols().shortMonths.count()) DateFormatSymbols().shortMonths[month - 1] else ""
                val dayStr = day.toString()
                val fullDateStr = CLZStringUtils.concatWithSeparatorNotNull(monthStr, "$dayStr", " ")
                return CLZStringUtils.concatWithSeparatorNotNull(fullDateStr, yearStr, "\n")
            } else if (year > 0 && month > 0) {
                val yearStr = year.toString()
                val monthStr = if (month - 1 <= DateFormatSymbols().shortMonths.count()) DateFormatSymbols().shortMonths[month - 1] else ""
                return CLZStringUtils.concatWithSeparatorNotNull(monthStr, yearStr, "\n")
            } else if (year > 0) {
                return year.toString()
            } else {
                return ""
            }
        }
    }

    /**
     * Pairs a string with its Int value for the range walk. number is parsed once at construction,
     * and text that is not a valid Int gets Int.MAX_VALUE. equals and hashCode use only string,
     * since number is declared in the body.
     */
    data class StringNumber(val string: String) {

        val number: Int = kotlin.run {
            try {
                string.toInt()
            } catch (e: NumberFormatException) {
                Int.MAX_VALUE
            }
        }

        companion object {

            /**
             * Wraps each string in input order, so the result has the same length and order as the
             * list given.
             */
            fun getStringNumberList(stringList: List<String>): List<StringNumber> {
                val stringNumberList = ArrayList<StringNumber>()
                for (s in stringList) {
                    stringNumberList.add(StringNumber(s))
                }
                return stringNumberList
            }

        }
    }
}
