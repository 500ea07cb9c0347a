package com.renvinia.android.entity

import android.content.Context
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsBooks
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.math.BigDecimal
import java.sql.SQLException
import org.apache.commons.lang3.StringUtils

/**
 * Persisted by ORMLite in table "book". Foreign fields use foreignAutoRefresh, so related rows are
 * loaded when a book is queried.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {

    companion object {
        /**
         * Null, "" and the exact string "0" count as no value; "00" or " 0" do not.
         */
        private fun isEmptyOrZero(value: String?): Boolean {
            if (StringUtils.isEmpty(value)) return true
            if ("0" == value) return true
            return false
        }
    }

    @DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
    private var country: Country? = null

    @DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
    private var boxSet: BoxSet? = null

    @DatabaseField(columnName = "series_id", foreign = true, foreignAutoRefresh = true)
    private var series: Series? = null

    @DatabaseField(columnName = "volume_id", foreign = true, foreignAutoRefresh = true)
    private var volume: Volume? = null

    @DatabaseField(columnName = "edition_id", foreign = true, foreignAutoRefresh = true)
    private var edition: Edition? = null

    @DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
    private var format: Format? = null

    @DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
    private var publisher: Publisher? = null

    @DatabaseField(columnName = "subTitle")
    private var subtitle: String? = null

    @DatabaseField
    private var isbn: String? = null

    @DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
    private var language: Language? = null

    @DatabaseField
    private var dewey: String? = null

    // misc
    @DatabaseField
    private var loc: String? = null

    /**
     * Zero in year, month and day means unset; the core update fills the date only when all three
     * are zero.
     */
    @DatabaseField
    private var year: Int = 0

    @DatabaseField
    private var pageCount: Int = 0

    @DatabaseField
    private var publicationDateMonth: Int = 0

    @DatabaseField
    private var publicationDateDay: Int = 0

    // location
    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
    private var location: Location? = null

    @DatabaseField(columnName = "store_id", foreign = true, foreignAutoRefresh = true)
    private var store: Store? = null

    @DatabaseField(columnName = "condition_id", foreign = true, foreignAutoRefresh = true)
    private var condition: Condition? = null

    @DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
    private var owner: Owner? = null

    // values
    @DatabaseField(columnName = "coverPriceCents")
    var coverPriceCents: Int = 0

    @DatabaseField(columnName = "coreValueCents")
    var coreValueCents: Int = 0

    //dimensions
    @DatabaseField
    var width: Int = 0

    @DatabaseField
    var height: Int = 0

    private var mAuthors: List<Author>? = null

    /**
     * Merges the core XML at bookMark into this book and returns true if any field changed. Most
     * fields are filled only when empty, null or zero, unless overwritePersonalFields is set;
     * values, cover price, weight and spine thickness follow their own rules below.
     */
    override fun updateWithCoreXml(context: Context, bookMark: BookMark, updateSettings: CoreUpdateSettings, searchParameters: CoreSearchParameters, prefs: Prefs, filePathHelper: FilePathHelper): Boolean {
        val result = UpdateResult()
        // Both casts throw if a caller passes settings or prefs meant for another collectible
        // type.
        val bookUpdateSettings = updateSettings as CoreUpdateSettingsBooks
        val bookPrefs = prefs as BookPrefs
        val overwritePersonalFields = updateSettings.getOverwritePersonalFields()

        val vn = VTDHelp.getNavigatorAtBookMark(bookMark)
        try {
            // If mainsection is missing, the error is only logged and the tags below are looked up
            // from the bookmarked element itself.
            vn.toElement(VTDNav.FC, "mainsection")
        } catch (e: NavException) {
            e.printStackTrace()
        }

        // pageCount
        if (pageCount == 0 || overwritePersonalFields) {
            val tempPageCount = VTDHelp.intForTag(vn, "pagecount")
            // The result is only ever ORed, so one changed field is enough to make the method
            // return true.
            result.mResult = result.mResult or (tempPageCount != pageCount)
            pageCount = tempPageCount
        }
        // plot
        if(TextUtils.isEmpty(plot) || overwritePersonalFields) {
            val tempPlot = VTDHelp.textForTag(vn, "plot")
            result.mResult = result.mResult or !TextUtils.equals(tempPlot, plotNote.plot)
            plot = tempPlot
        }
        // subjects
        if(bookUpdateSettings.downloadSubjects &&
                (subjects.size == 0 || overwritePersonalFields)) {
            val tempSubjectList = VTDHelp.lookupItemListForTag(vn, "subjects", "subject", Subject::class.java, mDatabase)
            // As with genres, only a different count marks a change; a same-size list with other
            // entries does not.
            result.mResult = result.mResult or (subjects.size != tempSubjectList.size)
            val tempStringList = LookUpItem.getDisplayStringList(tempSubjectList)
            setSubjects(tempStringList)
        }
        // genres
        if(bookUpdateSettings.downloadGenres &&
                (genres.size == 0 || overwritePersonalFields)) {
            val tempGenreList = VTDHelp.lookupItemListForTag(vn, "genres", "genre", Genre::class.java, mDatabase)
            result.mResult = result.mResult or (genres.size != tempGenreList.size)
            val tempStringList = LookUpItem.getDisplayStringList(tempGenreList)
            setGenres(tempStringList)
        }
        // series
        if(overwritePersonalFields || TextUtils.isEmpty(getSeriesString())) {
            val tempSeries = VTDHelp.lookupItemForTag(vn, "series", Series::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(series, tempSeries)
            series = tempSeries
        }
        // subTitle
        if (overwritePersonalFields || TextUtils.isEmpty(subtitle)) {
            val tempText = VTDHelp.textForTag(vn, "subtitle")
            result.mResult = result.mResult or !CLZStringUtils.equals(tempText, subtitle)
            subtitle = tempText
        }
        // title
        if (TextUtils.isEmpty(title) || overwritePersonalFields) {
            val tempTitle = VTDHelp.textForTag(vn, "title")
            result.mResult = result.mResult or !CLZStringUtils.equals(title, tempTitle)
            title = tempTitle
        }
        // sortTitle
        if (TextUtils.isEmpty(rawSortTitle) || overwritePersonalFields) {
            val tempSortTitle = VTDHelp.textForTag(vn, "titlesort")
            result.mResult = result.mResult or !CLZStringUtils.equals(rawSortTitle, tempSortTitle)
            setSortTitle(tempSortTitle)
        }
        // authors
        if (overwritePersonalFields || authors.isEmpty()) {
            // Saves the cursor at mainsection, so the descent into credits can be undone before
            // the following fields are read.
            val tempBookMark = BookMark(vn)
            val authors1 = authors
            val sortedAuthors = ArrayList<Author>()
            try {
                // Both credits and at least one credit must exist; otherwise the loop never runs
                // and the author list is set to empty.
                if (vn.toElement(VTDNav.FC, "credits") && vn.toElement(VTDNav.FC, "credit")) {
                    do {
                        // Marks the current credit so the cursor can return to it after stepping
                        // into person; without this, the NS step below would move among person's
                        // siblings instead of to the next credit.
                        val positionBookMark = BookMark(vn)
                        val role = VTDHelp.textForTag(vn, "role")
                        if ("Author" == role) {
                            if (vn.toElement(VTDNav.FC, "person")) {
                                val authorDisplayName = VTDHelp.textForTag(vn, "displayname")
                                val authorLastName = VTDHelp.textForTag(vn, "lastname")
                                val authorFirstName = VTDHelp.textForTag(vn, "firstname")
                                // Credits with no display name are skipped.
                                if (!TextUtils.isEmpty(authorDisplayName)) {
                                    // Looks up or creates a shared Author row by display name.
                                    // First and last name are written back to that row, so they
                                    // change for every book using that author. A failed update is
                                    // only logged.
                                    var authorLookUpItem = mDatabase.getOrInsertLookUpItem(Author::class.java, authorDisplayName, CLZStringUtils.firstNameLastNameSortName(authorFirstName, authorLastName)) as Author
                                    authorLookUpItem.firstName = authorFirstName
                                    authorLookUpItem.lastName = authorLastName
                                    try {
                                        mDatabase.getDaoForClass(Author::class.java).update(authorLookUpItem)
                                    } catch (e: SQLException) {
                                        e.printStackTrace()
                                    }
                                    sortedAuthors.add(authorLookUpItem)
                                }
                            }
                        }
                        positionBookMark.setCursorPosition()
                    } while (vn.toElement(VTDNav.NS))
                }
            } catch (e: NavException) {
                e.printStackTrace()
            }
            // Only a change in the number of authors marks a change; the same count with different
            // names does not.
            result.mResult = result.mResult or (authors1.size != sortedAuthors.size)
            // Replaces this book's author links with the parsed list, then drops the cached
            // mAuthors list, which no longer matches.
            mDatabase.insertLookUpItemList(this, sortedAuthors, Author::class.java, BookAuthor::class.java)
            mAuthors = null
            tempBookMark.setCursorPosition()
        }
        // Puts the cursor back on the bookmarked element whether or not authors were read. Every
        // field below is looked up from there, not from mainsection.
        bookMark.setCursorPosition()
        // clzID
        if (overwritePersonalFields || TextUtils.isEmpty(getClzID())) {
            val tempText = VTDHelp.textForTag(vn, "clzbookid")
            result.mResult = result.mResult or !CLZStringUtils.equals(getClzID(), tempText)
            setClzID(tempText)
        }
        // condition
        if (overwritePersonalFields || condition == null) {
            val temp = VTDHelp.lookupItemForTag(vn, "condition", Condition::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(condition, temp)
            condition = temp
        }
        // dewey
        if (overwritePersonalFields || TextUtils.isEmpty(dewey)) {
            val tempText = VTDHelp.textForTag(vn, "dewey")
            result.mResult = result.mResult or !CLZStringUtils.equals(dewey, tempText)
            dewey = tempText
        }
        // editionString
        if (overwritePersonalFields || TextUtils.isEmpty(editionString)) {
            val temp = VTDHelp.lookupItemForTag(vn, "edition", Edition::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(edition, temp)
            edition = temp
        }
        // format
        if (overwritePersonalFields || format == null) {
            val temp = VTDHelp.lookupItemForTag(vn, "format", Format::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(format, temp)
            format = temp
        }
        // height
        if (overwritePersonalFields || height == 0) {
            val tempHeight = VTDHelp.intForTag(vn, "height")
            result.mResult = result.mResult or (tempHeight != height)
            height = tempHeight
        }
        // ISBN
        if (overwritePersonalFields || TextUtils.isEmpty(isbn)) {
            val tempText = VTDHelp.textForTag(vn, "isbn")
            result.mResult = result.mResult or !CLZStringUtils.equals(isbn, tempText)
            isbn = tempText
        }
        // language
        if (overwritePersonalFields || language == null) {
            val temp = VTDHelp.lookupItemForTag(vn, "language", Language::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(language, temp)
            language = temp
        }
        // loc
        if (overwritePersonalFields || TextUtils.isEmpty(loc)) {
            val tempText = VTDHelp.textForTag(vn, "lccn")
            result.mResult = result.mResult or !CLZStringUtils.equals(loc, tempText)
            loc = tempText
        }
        // publicationDate
        if (overwritePersonalFields || year == 0 && publicationDateMonth == 0 && publicationDateDay == 0) {
            val date = VTDHelp.parseConnectSyncDateForTag(vn, "publicationdate")
            val dateYear = if (overwritePersonalFields || year == 0) date.yearInt else year
            val dateMonth = date.monthInt
            result.mResult = result.mResult or (publicationDateMonth != dateMonth)
            val dateDay = date.dayInt
            result.mResult = result.mResult or (publicationDateDay != dateDay)

            year = dateYear
            publicationDateMonth = dateMonth
            publicationDateDay = dateDay
        }
        // publisher
        if (overwritePersonalFields || TextUtils.isEmpty(publisherString)) {
            val temp = VTDHelp.lookupItemForTag(vn, "publisher", Publisher::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(publisher, temp)
            publisher = temp
        }
        // width
        if (overwritePersonalFields || width == 0) {
            val tempWidth = VTDHelp.intForTag(vn, "width")
            result.mResult = result.mResult or (tempWidth != width)
            width = tempWidth
        }
        // values
        if (bookPrefs.getDownloadValues()) {
            val tempCoreValueCents = VTDHelpKt.getPriceCentsForPath(vn, "values/corevalue", null)
            result.mResult = result.mResult or (tempCoreValueCents != coreValueCents)
            coreValueCents = tempCoreValueCents
        }
        // Cover price is read every time but stored only when none is set. overwritePersonalFields
        // does not apply here.
        val tempCoverPriceCents = VTDHelpKt.getPriceCentsForPath(vn, "values/msrp", null)
        if (coverPriceCents == 0) {
            result.mResult = result.mResult or (tempCoverPriceCents != coverPriceCents)
            coverPriceCents = tempCoverPriceCents
        }
        // weightGrams
        var coreWeightGrams = VTDHelp.decimalValueForTag(vn, "weight", 3)
        // A missing weight counts as zero, so zero stays the marker for no weight.
        if (coreWeightGrams == null) coreWeightGrams = BigDecimal.ZERO
        // compareTo ignores scale, so 1.5 and 1.500 count as equal and are not marked as a change.
        // Weight is filled only when the stored weight is zero; overwritePersonalFields does not
        // apply.
        if (weightGrams.compareTo(BigDecimal.ZERO) == 0) {
            result.mResult = result.mResult or (weightGrams.compareTo(coreWeightGrams) != 0)
            weightGrams = coreWeightGrams
        }
        // spineThicknessMm
        var coreSpineThicknessMm = VTDHelp.decimalValueForTag(vn, "thickness", 2)
        if (coreSpineThicknessMm == null) coreSpineThicknessMm = BigDecimal.ZERO
        // Same rule as weight: only a zero thickness is replaced, and scale differences are not a
        // change.
        if (spineThicknessMm.compareTo(BigDecimal.ZERO) == 0) {
            result.mResult = result.mResult or (spineThicknessMm.compareTo(coreSpineThicknessMm) != 0)
            spineThicknessMm = coreSpineThicknessMm
        }
        return result.mResult
    }

    fun setBoxSet(boxSet: BoxSet?) {
        this.boxSet = boxSet
    }

    fun setCountry(country: Country?) {
        this.country = country
    }

    fun setSeries(series: Series?) {
        this.series = series
    }

    fun setVolume(volume: Volume?) {
        this.volume = volume
    }

    fun setEdition(edition: Edition?) {
        this.edition = edition
    }

    fun setFormat(format: Format?) {
        this.format = format
    }

    fun setPublisher(publisher: Publisher?) {
        this.publisher = publisher
    }

    fun setLanguage(language: Language?) {
        this.language = language
    }

    fun setOwner(owner: Owner?) {
        this.owner = owner
    }

    fun setLocation(location: Location?) {
        this.location = location
    }

    fun setStore(store: Store?) {
        this.store = store
    }

    fun setCondition(condition: Condition?) {
        this.condition = condition
    }

    class UpdateImageSettingsBooks(updateFrontImages: Boolean) : Collectible.UpdateImageSettings(updateFrontImages)
}
