/*
 * Pairs a book result with an optional original title. Results are compared by a sort key built
 * from that title, or from normalizedSortTitle when the title is null or empty.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import java.util.Comparator

class PartialResultBooksOriginalTitle(type: Int) : PartialResultBooks(type) {

    var string: String? = null

    private var mOriginalTitleForSortingString: String? = null
    /**
     * The key is computed on first read and then cached, so later changes to string do not change
     * the key.
     */
    private val originalTitleForSortingString: String
        get() {
            if (mOriginalTitleForSortingString == null) {
                if (!TextUtils.isEmpty(string)) {
                    mOriginalTitleForSortingString = CLZStringUtils.normalizeForSortingNotNull(string)
                } else {
                    mOriginalTitleForSortingString = normalizedSortTitle
                }
            }
            return mOriginalTitleForSortingString!!
        }

    companion object {

        /**
         * Compares the cached keys alphanumerically, so reading a key here can trigger its first
         * computation.
         */
        @JvmField
        val COMPARATOR_ORIGINAL_TITLE = Comparator<PartialResultBooksOriginalTitle> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.originalTitleForSortingString, o2.originalTitleForSortingString) }
    }
}
