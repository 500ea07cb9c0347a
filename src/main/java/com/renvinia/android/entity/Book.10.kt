package com.renvinia.android.entity

import android.content.Context
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.ImageUpdateResult
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.CoverDownloader
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.ISBNUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import java.io.IOException
import java.sql.SQLException
import java.util.HashSet
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.StringUtils.isNotEmpty
import org.apache.commons.validator.routines.ISBNValidator

@DatabaseTable(tableName = "book")
class Book: Collectible() {

    @DatabaseField(columnName = "isbn")
    private var iSBN: String? = null

    @DatabaseField(columnName = "loc")
    private var loC: String? = null

    @DatabaseField(columnName = "locControlNumber")
    private var loCControlNumber: String? = null

    @DatabaseField(columnName = "dewey")
    private var dewey: String? = null

    @DatabaseField(columnName = "subTitle")
    private var subtitle: String? = null

    @DatabaseField(columnName = "originalTitle")
    private var originalTitle: String? = null

    @DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
    private var boxSet: BoxSet? = null

    private var mAuthors: List<Author>? = null
    private var mTranslators: List<Translator>? = null

    /**
     * Only a non-empty clzbookid overwrites the ID, so a sync item without one keeps the current
     * ID.
     */
    override fun updateConflictWithWithSyncItem(inItem: SyncItem) {
        val itemNav = VTDHelp.getNavigatorAtBookMark(inItem.getBookMark())
        val clzID = VTDHelp.textForTag(itemNav, "clzbookid")
        if (isNotEmpty(clzID)) {
            setClzID(clzID)
        }
    }

    /**
     * The collectible-info XML wraps the record in booklist/book, so the cursor first descends to
     * the first book element and the core parser receives a bookmark there.
     */
    override fun updateCoversWithCollectibleInfoXml(inPos: BookMark, inSettings: UpdateImageSettings, inPrefs: Prefs, inPathHelper: FilePathHelper): ImageUpdateResult {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        VTDHelp.toFC(nav, "booklist")
        VTDHelp.toFC(nav, "book")

        return updateCoversWithCoreXml(BookMark(nav), inSettings, inPrefs, inPathHelper)
    }

    override fun updateCoversWithCoreXml(inPos: BookMark, inSettings: UpdateImageSettings, inPrefs: Prefs, inPathHelper: FilePathHelper): ImageUpdateResult {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        val lastModforFrontCover = VTDHelp.attributeLongForNameAtChild(nav, "coverfront", "modified")

        var didSetFrontCover = false
        // A front cover that already exists is never replaced. If the download fails, the error is
        // only logged and the result reports no front cover set.
        if (hasFrontCover() == false) {
            val frontCoverURL = VTDHelp.textForTag(nav, "coverfront")
            if (TextUtils.isEmpty(frontCoverURL) == false) {
                try {
                    val file = CoverDownloader.downloadCover(frontCoverURL, inPathHelper, 5)
                    setFrontCoverFile(file, true, lastModforFrontCover, inPathHelper, SetCoverMethod.MOVE)
                    didSetFrontCover = true
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // Resets the navigator to the bookmarked element, so the back-cover lookup starts from the
        // same place as the front-cover one.
        inPos.setCursorPosition()

        var didSetBackCover = false
        if ((inSettings.shouldDownloadBackCovers() == true) && (hasBackCover() == false)) {
            // coverback2 is used only when coverback is missing or empty.
            var backCoverURL = VTDHelp.textForTag(nav, "coverback")
            if (TextUtils.isEmpty(backCoverURL)) {
                backCoverURL = VTDHelp.textForTag(nav, "coverback2")
            }
            if (TextUtils.isEmpty(backCoverURL) == false) {
                try {
                    val file = CoverDownloader.downloadCover(backCoverURL, inPathHelper, 5)
                    setBackCoverFile(file, true, inPathHelper, SetCoverMethod.MOVE)
                    didSetBackCover = true
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        inPos.setCursorPosition()

        // This method only handles front and back covers, so the remaining three flags are always
        // false.
        return ImageUpdateResult(didSetFrontCover, didSetBackCover, false, false, false)
    }

    /**
     * Uses the same booklist/book descent as the cover update before handing off to the core XML
     * parser.
     */
    override fun updateDataWithCollectibleInfoXml(inContext: Context, inPos: BookMark, inSettings: CoreUpdateSettings, inSearchParameters: CoreSearchParameters, inPrefs: Prefs, inPathHelper: FilePathHelper): Boolean {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        VTDHelp.toFC(nav, "booklist")
        VTDHelp.toFC(nav, "book")

        return updateWithCoreXml(inContext, BookMark(nav), inSettings, inSearchParameters, inPrefs, inPathHelper)
    }

    /**
     * Without a search-fields row there is nothing to update. The method then returns without any
     * change.
     */
    override suspend fun updateSearchFields(force: Boolean) {
        val searchFieldsDO = getSearchFields() ?: return

        // A HashSet drops duplicates, such as a title equal to the original title. Its iteration
        // order is not fixed, so the order of lines in the joined string can vary.
        val stringsToSearch = HashSet<String?>()

        if (isNotEmpty(getTitle())) {
            stringsToSearch.add(getTitle())
        }

        if (isNotEmpty(subtitle)) {
            stringsToSearch.add(subtitle)
        }

        if (isNotEmpty(originalTitle)) {
            stringsToSearch.add(originalTitle)
        }

        if (isNotEmpty(iSBN)) {
            stringsToSearch.add(iSBN)

            // add both ISBN-10 and ISBN-13 regardless of which was used
            val validator = ISBNValidator.getInstance()

            if (validator.isValidISBN13(iSBN)) {
                val isbn10 = ISBNUtils.convertIsbn13To10(iSBN)
                // The converted value is checked because the conversion may yield nothing. An
                // empty string must not become a search line.
                if (isNotEmpty(isbn10)) {
                    stringsToSearch.add(isbn10)
                }
            }

            if (validator.isValidISBN10(iSBN)) {
                val isbn13 = ISBNUtils.convertIsbn10To13(iSBN)
                if (isNotEmpty(isbn13)) {
                    stringsToSearch.add(isbn13)
                }
            }
        }

        if (isNotEmpty(dewey)) {
            stringsToSearch.add(dewey)
        }

        if (isNotEmpty(loC)) {
            stringsToSearch.add(loC)
        }

        if (isNotEmpty(loCControlNumber)) {
            stringsToSearch.add(loCControlNumber)
        }

        if (isNotEmpty(getPublisherString())) {
            stringsToSearch.add(getPublisherString())
        }

        if (isNotEmpty(getSeriesString())) {
            stringsToSearch.add(getSeriesString())
        }

        stringsToSearch.addAll(getTagStringList())

        // The cached authors are cleared so that the search text reflects the current links rather
        // than a stale list.
        mAuthors = null // force reload

        for (author in getAuthors()) {
            if (isNotEmpty(author.displayName)) {
                stringsToSearch.add(author.displayName)
            }
        }

        mTranslators = null // force reload

        for (translator in getTranslators()) {
            if (isNotEmpty(translator.displayName)) {
                stringsToSearch.add(translator.displayName)
            }
        }

        if (isNotEmpty(getPlot())) {
            stringsToSearch.add(getPlot())
        }

        if (isNotEmpty(getNotes())) {
            stringsToSearch.add(getNotes())
        }

        if (this.boxSet != null) {
            if (isNotEmpty(this.boxSet?.getIsbn())) {
                stringsToSearch.add(this.boxSet?.getIsbn())
            }
        }
        // An index of zero or below is treated as unset and is left out of the search text.
        if (getIndex() > 0) {
            stringsToSearch.add(getIndex().toString())
        }

        stringsToSearch.addAll(getSearchableUdfStrings())

        // The lines are joined with newlines and then normalized. For example, a title "Dune" and
        // ISBN "9780441013593" join into "Dune\n9780441013593" before normalizing, in either
        // order.
        val searchString = CLZStringUtils.normalizeForSearching(StringUtils.join(stringsToSearch, '\n'))
        searchFieldsDO.search = searchString

        // A failed update is only logged. The in-memory search string still changes, but the
        // stored row keeps the old value.
        try {
            getMDatabase().getDaoForClass(SearchFields::class.java).update(searchFieldsDO)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    /**
     * These are the column names used for queries. They must match the columnName values in the
     * annotations above, for example field_origignalTitle and "originalTitle".
     */
    companion object {
        val field_index = "index"
        val field_title = "title"

        val field_language = "language"

        val field_subTitle = "subTitle"
        val field_origignalTitle = "originalTitle"
        val field_isbn = "isbn"
        val field_dewey = "dewey"
        val field_loc = "loc"
        val field_locControlNumber = "locControlNumber"

        val field_pages = "pages"

        val field_coverFrontFilePath = "coverFrontFile"
        val field_coverFrontFileOrientation = "coverFrontFileOrientation"
        val field_coverFrontFileSize = "coverFrontFileSize"
        val field_coverBackFilePath = "coverBackFile"
        val field_coverBackFileOrientation = "coverBackFileOrientation"
        val field_coverBackFileSize = "coverBackFileSize"

        val field_searchFields = "searchFields"

        val field_actors = "actors"
        val field_actorsWithRoles = "actorsWithRoles"
        val field_authors = "authors"

        val field_checkIdentifier = "checkIdentifier"

    }

}
