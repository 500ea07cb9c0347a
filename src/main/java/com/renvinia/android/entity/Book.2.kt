package com.renvinia.android.entity

import android.text.TextUtils
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.util.Prefs
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal
import java.sql.SQLException
import java.util.ArrayList

@DatabaseTable(tableName = "book")
class Book() : Collectible() {

    // region Database fields

    @DatabaseField(columnName = "myrating")
    private var myRating = 0

    /**
     * 0 means no year. Quick fill only ever writes positive values here.
     */
    @DatabaseField(columnName = "year")
    private var year = 0

    @DatabaseField(columnName = "pageCount")
    private var pageCount = 0

    @DatabaseField(columnName = "publicationDateMonth")
    private var publicationDateMonth = 0

    @DatabaseField(columnName = "publicationDateDay")
    private var publicationDateDay = 0

    @DatabaseField(columnName = "printNumber")
    private var printNumber = 0

    @DatabaseField(columnName = "firstEdition")
    private var isFirstEdition = false

    @DatabaseField(columnName = "issueNumber")
    private var issueNumber: String? = null

    @DatabaseField(columnName = "originalTitle")
    private var originalTitle: String? = null

    @DatabaseField(columnName = "originalSubtitle")
    private var originalSubtitle: String? = null

    @DatabaseField(columnName = "dustjacket")
    private var hasDustJacket = false

    @DatabaseField(columnName = "numberline")
    private var numberLine: String? = null

    @DatabaseField(columnName = "originalPublicationDateYear")
    private var originalPublicationDateYear = 0

    @DatabaseField(columnName = "originalPublicationDateMonth")
    private var originalPublicationDateMonth = 0

    @DatabaseField(columnName = "originalPublicationDateDay")
    private var originalPublicationDateDay = 0

    /**
     * Loaded eagerly with the book and ordered by sortOrder.
     */
    @ForeignCollectionField(orderColumnName = "sortOrder", eager = true)
    private lateinit var mReadEvents: ForeignCollection<ReadEvent>

    // endregion

    // region applying data

    override suspend fun applyQuickFillDataForCollectionStatusChange(data: PrefillData?, prefs: Prefs?, udfs: List<UdfDefinitionBase>?) {
        super.applyQuickFillDataForCollectionStatusChange(data, prefs, udfs)
        // Runs the base status-change fill and then the full initial-add fill. Every quick-fill
        // field below is therefore re-applied when the collection status changes.
        applyQuickFillDataForInitialAdd(data, prefs, udfs)
    }

    override suspend fun applyQuickFillDataForInitialAdd(data: PrefillData?, prefs: Prefs?, udfs: List<UdfDefinitionBase>?) {
        super.applyQuickFillDataForInitialAdd(data, prefs, udfs);

        // Throws if prefs is not a BookPrefs, and a null prefs fails here too. This runs before
        // the null check on data, so it applies even when there is nothing to fill.
        prefs as BookPrefs

        // With no prefill data, only the base-class fill above takes effect.
        data ?: return

        // Throws if the prefill data is not book-specific.
        val dataBooks = data as PreFillDataBooks

        // Throughout, a field is written only when the prefill value is present and meaningful.
        // Null, empty, or non-positive values leave the existing value untouched, so 0 acts as
        // "not set".
        if (!TextUtils.isEmpty(dataBooks.format)) {
            setFormat(dataBooks.format!!)
        }

        if (dataBooks.numberOfPages != null && dataBooks.numberOfPages!! > 0) {
            setNrOfPages(dataBooks.numberOfPages!!)
        }

        if (dataBooks.genres != null && dataBooks.genres!!.isNotEmpty()) {
            setGenres(dataBooks.genres!!)
        }

        if (dataBooks.subjects != null && dataBooks.subjects!!.isNotEmpty()) {
            setSubjects(dataBooks.subjects!!)
        }

        if (!TextUtils.isEmpty(dataBooks.location)) {
            setLocation(dataBooks.location!!)
        }

        // Quantity, rating, first edition and dust jacket are applied whenever non-null. Unlike
        // the positive-only checks elsewhere, zero or false does overwrite these fields.
        if (dataBooks.quantity != null) {
            quantity = dataBooks.quantity!!
        }

        if (dataBooks.myRating != null) {
            myRating = dataBooks.myRating!!
        }

        if (!TextUtils.isEmpty(dataBooks.publisher)) {
            setPublisher(dataBooks.publisher!!)
        }

        if (dataBooks.publicationDateYear != null && dataBooks.publicationDateYear!! > 0) {
            year = dataBooks.publicationDateYear!!
        }

        if (dataBooks.publicationDateMonth != null && dataBooks.publicationDateMonth!! > 0) {
            publicationDateMonth = dataBooks.publicationDateMonth!!
        }

        if (dataBooks.publicationDateDay != null && dataBooks.publicationDateDay!! > 0) {
            publicationDateDay = dataBooks.publicationDateDay!!
        }

        if (!TextUtils.isEmpty(dataBooks.country)) {
            setCountry(dataBooks.country!!)
        }

        if (!TextUtils.isEmpty(dataBooks.language)) {
            setLanguage(dataBooks.language!!)
        }

        if (!TextUtils.isEmpty(dataBooks.series)) {
            setSeries(dataBooks.series!!)
        }

        if (!TextUtils.isEmpty(dataBooks.issueNumber)) {
            issueNumber = dataBooks.issueNumber
        }

        if (!TextUtils.isEmpty(dataBooks.volume)) {
            setVolume(dataBooks.volume!!)
        }

        if (!TextUtils.isEmpty(dataBooks.edition)) {
            setEdition(dataBooks.edition!!)
        }

        if (dataBooks.firstEdition != null) {
            isFirstEdition = dataBooks.firstEdition!!
        }

        if (!TextUtils.isEmpty(dataBooks.printedBy)) {
            setPrintedBy(dataBooks.printedBy!!)
        }

        if (dataBooks.printing != null && dataBooks.printing!! > 0) {
            printNumber = dataBooks.printing!!
        }

        // toInt() truncates before the check. For example, 12.7 becomes 12 mm, and 0.6 becomes 0
        // and is skipped.
        if (dataBooks.height != null && dataBooks.height!!.toInt() > 0) {
            heightMm = BigDecimal(dataBooks.height!!.toInt())
        }

        if (dataBooks.width != null && dataBooks.width!!.toInt() > 0) {
            widthMm = BigDecimal(dataBooks.width!!.toInt())
        }

        if (!TextUtils.isEmpty(dataBooks.paperType)) {
            setPaperType(dataBooks.paperType!!)
        }

        if (!TextUtils.isEmpty(dataBooks.originalTitle)) {
            originalTitle = dataBooks.originalTitle
        }

        if (!TextUtils.isEmpty(dataBooks.originalSubTitle)) {
            originalSubtitle = dataBooks.originalSubTitle
        }

        if (!TextUtils.isEmpty(dataBooks.originalPublisher)) {
            setOriginalPublisher(dataBooks.originalPublisher!!)
        }

        if (dataBooks.originalPublicationDateYear != null && dataBooks.originalPublicationDateYear!! > 0) {
            originalPublicationDateYear = dataBooks.originalPublicationDateYear!!
        }

        if (dataBooks.originalPublicationDateMonth != null && dataBooks.originalPublicationDateMonth!! > 0) {
            originalPublicationDateMonth = dataBooks.originalPublicationDateMonth!!
        }

        if (dataBooks.originalPublicationDateDay != null && dataBooks.originalPublicationDateDay!! > 0) {
            originalPublicationDateDay = dataBooks.originalPublicationDateDay!!
        }

        if (!TextUtils.isEmpty(dataBooks.originalCountry)) {
            setOriginalCountry(dataBooks.originalCountry!!)
        }

        if (!TextUtils.isEmpty(dataBooks.originalLanguage)) {
            setOriginalLanguage(dataBooks.originalLanguage!!)
        }

        if (dataBooks.extras != null && dataBooks.extras!!.isNotEmpty()) {
            setExtras(dataBooks.extras!!)
        }

        if (!TextUtils.isEmpty(dataBooks.owner)) {
            setOwner(dataBooks.owner!!)
        }

        // "Today" takes precedence, and any explicit purchase date parts are ignored. Otherwise
        // each part is applied independently, so a year can be set without a month or day.
        if (dataBooks.fillPurchaseDateWithToday != null && dataBooks.fillPurchaseDateWithToday!!) {
            purchaseDateYear = CLZUtils.todayYear()
            purchaseDateMonth = CLZUtils.todayMonth()
            purchaseDateDay = CLZUtils.todayDayOfMonth()
        } else {
            if (dataBooks.purchaseDateYear != null && dataBooks.purchaseDateYear!! > 0) {
                purchaseDateYear = dataBooks.purchaseDateYear!!
            }
            if (dataBooks.purchaseDateMonth != null && dataBooks.purchaseDateMonth!! > 0) {
                purchaseDateMonth = dataBooks.purchaseDateMonth!!
            }
            if (dataBooks.purchaseDateDay != null && dataBooks.purchaseDateDay!! > 0) {
                purchaseDateDay = dataBooks.purchaseDateDay!!
            }
        }

        // compareTo is used because BigDecimal.equals also compares scale, and 0.00 is not equal
        // to 0 under equals. Negative amounts are not zero, so they are applied.
        if (dataBooks.purchasePrice != null && dataBooks.purchasePrice!!.compareTo(BigDecimal.ZERO) != 0) {
            purchasePriceDecimal = dataBooks.purchasePrice!!
        }

        if (!TextUtils.isEmpty(dataBooks.store)) {
            setStore(dataBooks.store!!)
        }

        if (dataBooks.coverPrice != null && dataBooks.coverPrice!!.compareTo(BigDecimal.ZERO) != 0) {
            coverPriceDecimal = dataBooks.coverPrice!!
        }

        if (!TextUtils.isEmpty(dataBooks.condition)) {
            setCondition(dataBooks.condition!!)
        }

        if (dataBooks.tags != null && dataBooks.tags!!.isNotEmpty()) {
            setTags(dataBooks.tags!!)
        }

        if (!TextUtils.isEmpty(dataBooks.notes)) {
            setNotes(dataBooks.notes!!)
        }

        if (!TextUtils.isEmpty(dataBooks.boxSet)) {
            setBoxSet(dataBooks.boxSet!!)
        }

        if (dataBooks.signedBy != null && dataBooks.signedBy!!.isNotEmpty()) {
            setSignedBy(dataBooks.signedBy!!)
        }

        if (dataBooks.hasDustJacket != null) {
            hasDustJacket = dataBooks.hasDustJacket!!
        }

        if (!TextUtils.isEmpty(dataBooks.numberLine)) {
            numberLine = dataBooks.numberLine
        }

        if (dataBooks.myValue != null && dataBooks.myValue!!.compareTo(BigDecimal.ZERO) != 0) {
            myValueDecimal = dataBooks.myValue!!
        }

        if (!TextUtils.isEmpty(dataBooks.publicationPlace)) {
            setPublicationPlace(dataBooks.publicationPlace!!)
        }

        if (!TextUtils.isEmpty(dataBooks.originalPublicationPlace)) {
            setOriginalPublicationPlace(dataBooks.originalPublicationPlace!!)
        }

        if (dataBooks.spineThicknessMm != null && dataBooks.spineThicknessMm!!.toInt() > 0) {
            spineThicknessMm = BigDecimal(dataBooks.spineThicknessMm!!.toInt())
        }

        if (dataBooks.weightGrams != null && dataBooks.weightGrams!!.toInt() > 0) {
            weightGrams = BigDecimal(dataBooks.weightGrams!!.toInt())
        }

        if (!TextUtils.isEmpty(dataBooks.dustJacketCondition)) {
            setDustJacketCondition(dataBooks.dustJacketCondition!!)
        }

        // The == true comparison already rules out null.
        if (dataBooks.readEventEnabled != null && dataBooks.readEventEnabled == true) {
            val readingStatus = ReadingStatus.FINISHED

            var endYear = 0
            var endMonth = 0
            var endDay = 0

            // "Today" overrides any explicit end date. In the else branch, a missing part becomes
            // 0, meaning unknown.
            if (dataBooks.readEventEndDateWithToday != null && dataBooks.readEventEndDateWithToday!!) {
                endYear = CLZUtils.todayYear()
                endMonth = CLZUtils.todayMonth()
                endDay = CLZUtils.todayDayOfMonth()
            } else {
                endYear = if (dataBooks.readEventEndDateYear != null) dataBooks.readEventEndDateYear!!.toInt() else 0
                endMonth = if (dataBooks.readEventEndDateMonth != null) dataBooks.readEventEndDateMonth!!.toInt() else 0
                endDay = if (dataBooks.readEventEndDateDay != null) dataBooks.readEventEndDateDay!! else 0
            }

            // The start date is passed as 0, 0, 0, so the event records only an end date. The page
            // count is this object's pageCount field as it stands at this point.
            val readEvent = EditReadEvent(readingStatus, 0, 0, 0, endYear, endMonth, endDay, dataBooks.readEventReadBy, pageCount)
            val list: MutableList<EditReadEvent> = ArrayList()
            list.add(readEvent)
            addReadEvents(list)
        }
    }

    // endregion
    override fun clearBackdrop() {
        // do nothing
    }

    override fun clearClzCoreIds() {
        // An empty string, not null, marks the book as having no core id.
        clzID = ""
    }

    fun clearReadEvents() {
        try {
            // Reloads the collection from the database so that clear() removes the rows currently
            // stored, not just a stale in-memory list. If the reload fails, the error is only
            // printed, and clear() still runs on whatever is loaded.
            mReadEvents.refreshCollection()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        mReadEvents.clear()
    }


}
