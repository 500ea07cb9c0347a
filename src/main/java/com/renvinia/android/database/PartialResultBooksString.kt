/*
 * Wraps one non-null string for a book result and offers two orderings: alphanumeric through the
 * shared comparator, and plain String.compareTo.
 */
package com.renvinia.android.database

import android.text.TextUtils
import java.util.Comparator

class PartialResultBooksString(type: Int) : PartialResultBooks(type) {

    lateinit var string: String

    companion object {

        @JvmField
        val COMPARATOR_STRING = Comparator<PartialResultBooksString> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.string, o2.string) }
        /**
         * String.compareTo compares UTF-16 code units and is case-sensitive, so "Z" sorts before
         * "a".
         */
        @JvmField
        val COMPARATOR_STRING_ALPHABETICAL = Comparator<PartialResultBooksString> { o1, o2 ->
            (if (TextUtils.isEmpty(o1.string)) "" else o1.string).compareTo(if (TextUtils.isEmpty(o2.string)) "" else o2.string)
        }
    }
}
