/*
 * Holds series and volume names for a book result, each with a display name and a sort key. Its
 * two comparators order results alphanumerically by either sort key.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import java.util.Comparator

class PartialResultBooksSeriesVolume(type: Int) : PartialResultBooks(type) {

    /**
     * Null or empty input falls back to normalizing seriesDisplayName as it is at assignment time,
     * so the display name must be assigned before this.
     */
    var seriesSortName: String? = null
        set(seriesSortName) {
            field = seriesSortName
            if (TextUtils.isEmpty(field)) {
                field = CLZStringUtils.normalizeForSorting(seriesDisplayName)
            }
        }
    var seriesDisplayName: String? = null
    var volumeDisplayName: String? = null
    /**
     * This uses the same fallback as seriesSortName, but normalizes volumeDisplayName instead.
     */
    var volumeSortName: String? = null
        set(volumeSortName) {
            field = volumeSortName
            if (TextUtils.isEmpty(field)) {
                field = CLZStringUtils.normalizeForSorting(volumeDisplayName)
            }
        }

    companion object {

        @JvmField
        var COMPARATOR_VOLUME = Comparator<PartialResultBooksSeriesVolume> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.volumeSortName, o2.volumeSortName) }
        @JvmField
        var COMPARATOR_SERIES = Comparator<PartialResultBooksSeriesVolume> { o1, o2 -> PartialResult.ALPHA_NUM_COMPARATOR.compare(o1.seriesSortName, o2.seriesSortName) }
    }
}
