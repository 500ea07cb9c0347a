/*
 * Extends the base result with book fields, an author list and value fields. Authors are added
 * through addAuthor, which fills a blank sort name from the display name and turns nulls into
 * empty strings. The joined author strings and the normalized titles are built lazily on first
 * read and then cached. So all authors and titles must be set before any of those strings, or the
 * comparators that use them, are read. getValue picks the first positive value in a fixed order.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.enums.CollectionStatus
import java.util.Comparator

open class PartialResultBooks(id: Int) : PartialResult(id) {
    /**
     * Filled only through addAuthor, and the order of those calls is the order in which names are
     * joined.
     */
    private var authors = ArrayList<Author>()
    var sortTitle: String? = ""
    var clzId = ""
    open var index: Int = 0
    var leftText = ""
    var leftImageResource: Int = 0
    var readIt: Boolean = false
    var title: String? = ""
    var format: String? = null
    var myValue: Int = 0
    var coreValue: Int = 0
    var coverPrice: Int = 0
    var releaseYear: Int = 0
    var quantity: Int = 0
    var collectionStatus = CollectionStatus.IN_COLLECTION
    var isbn: String? = ""

    class Author(var displayName: String, var sortName: String, var normalizedDisplayName: String, var normalizedSortName: String)

    fun addAuthor(displayName: String?, sortName: String?, normalizedDisplayName: String?, normalizedSortName: String?) {
        var displayNameRet = displayName
        var sortNameRet = sortName
        /**
         * TextUtils.isEmpty is true for both null and "". So with displayName "J. Smith" and
         * sortName "", the stored sort name is "J. Smith".
         */
        if (TextUtils.isEmpty(sortName)) {
            sortNameRet = displayName
        }
        var normalizedDisplayNameRet = normalizedDisplayName
        var normalizedSortNameRet = normalizedSortName
        if (TextUtils.isEmpty(normalizedSortName)) {
            normalizedSortNameRet = normalizedDisplayName
        }
        /**
         * Nulls are replaced only after the fallback, so if both the display name and the sort
         * name are null, both are stored as "".
         */
        if (displayNameRet == null) displayNameRet = ""
        if (sortNameRet == null) sortNameRet = ""
        if (normalizedDisplayNameRet == null) normalizedDisplayNameRet = ""
        if (normalizedSortNameRet == null) normalizedSortNameRet = ""
        this.authors.add(Author(displayNameRet, sortNameRet, normalizedDisplayNameRet, normalizedSortNameRet))
    }

    /**
     * Joins the names with ", " in insertion order and caches the result on first read, so authors
     * added after that read are not included.
     */
    val authorsNormalizedDisplayNameString: String by lazy {
        val authorsNames = ArrayList<String>()
        for (author in this.authors) {
            authorsNames.add(author.normalizedDisplayName)
        }
        CLZStringUtils.concatNotNull(authorsNames, ", ")
    }

    /**
     * An empty sortTitle falls back to title before normalizing.
     */
    val normalizedSortTitle: String by lazy {
        var sortTitleStr = this.sortTitle
        if (TextUtils.isEmpty(sortTitleStr)) {
            sortTitleStr = title
        }
        CLZStringUtils.normalizeForSortingNotNull(sortTitleStr)
    }

    val normalizedTitle by lazy {
        CLZStringUtils.normalizeForSearchingAndSortingNotNull(title)
    }

    val authorsDisplayNameString: String by lazy {
        val authorsNames = ArrayList<String>()
        for (author in this.authors) {
            authorsNames.add(author.displayName)
        }
        CLZStringUtils.concatNotNull(authorsNames, ", ")
    }

    val authorsNormalizedSortNameString: String by lazy {
        val authorsNames = ArrayList<String>()
        for (author in this.authors) {
            authorsNames.add(author.normalizedSortName)
        }
        CLZStringUtils.concatNotNull(authorsNames, ", ")
    }

    val authorsSortNameString: String by lazy {
        val authorsNames = ArrayList<String>()
        for (author in this.authors) {
            authorsNames.add(author.sortName)
        }
        CLZStringUtils.concatNotNull(authorsNames, ", ")
    }

    /**
     * A year of zero or below is shown as an empty string.
     */
    val releaseYearString: String
        get() = if (releaseYear > 0) {
            releaseYear.toString()
        } else {
            ""
        }

    override val description: String?
        get() = title

    /**
     * Returns myValue if it is positive, else coreValue if positive, else coverPrice only when
     * asked. For example, myValue 0, coreValue 0 and coverPrice 1299 give 1299 with true and 0
     * with false.
     */
    fun getValue(lookAtCoverPrice: Boolean): Int {
        if (myValue > 0) {
            return myValue
        } else if (coreValue > 0) {
            return coreValue
        } else if (lookAtCoverPrice && coverPrice > 0) {
            return coverPrice
        }

        return 0
    }

    companion object {

        /**
         * Compares the cached joined strings, so the first author's name is compared before any
         * later author's name.
         */
        @JvmField
        val COMPARATOR_AUTHOR_SORT_NAME = Comparator<PartialResultBooks> { lhs, rhs -> ALPHA_NUM_COMPARATOR.compare(lhs.authorsNormalizedSortNameString, rhs.authorsNormalizedSortNameString) }

        @JvmField
        val COMPARATOR_AUTHOR_DISPLAY_NAME = Comparator<PartialResultBooks> { lhs, rhs -> ALPHA_NUM_COMPARATOR.compare(lhs.authorsNormalizedDisplayNameString, rhs.authorsNormalizedDisplayNameString) }

        @JvmField
        val COMPARATOR_SORT_TITLE = Comparator<PartialResultBooks> { lhs, rhs -> ALPHA_NUM_COMPARATOR.compare(lhs.normalizedSortTitle, rhs.normalizedSortTitle) }

        @JvmField
        val COMPARATOR_TITLE = Comparator<PartialResultBooks> { lhs, rhs -> ALPHA_NUM_COMPARATOR.compare(lhs.normalizedTitle, rhs.normalizedTitle) }

        @JvmField
        val COMPARATOR_INDEX = Comparator<PartialResultBooks> { lhs, rhs -> lhs.index - rhs.index }
    }
}
