package com.renvinia.android.entity

import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.entity.manytomany.BookCoverArtist
import com.renvinia.android.entity.manytomany.BookEditor
import com.renvinia.android.entity.manytomany.BookExtra
import com.renvinia.android.entity.manytomany.BookForewordAuthor
import com.renvinia.android.entity.manytomany.BookGenre
import com.renvinia.android.entity.manytomany.BookGhostwriter
import com.renvinia.android.entity.manytomany.BookIllustrator
import com.renvinia.android.entity.manytomany.BookNarrator
import com.renvinia.android.entity.manytomany.BookPhotographer
import com.renvinia.android.entity.manytomany.BookSignedBy
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.util.FilePathHelper
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException

/**
 * Persisted with ORMLite in the "book" table. The private fields map one-to-one to the named
 * columns.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {

    @DatabaseField(columnName = "quickSearchTitle")
    private var mQuickSearchTitle: String? = null

    @DatabaseField(columnName = "quickSearchAuthor")
    private var mQuickSearchAuthor: String? = null

    /**
     * With foreignAutoRefresh, ORMLite also loads the referenced row whenever a book is read. The
     * same applies to the other foreign fields.
     */
    @DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
    private var format: Format? = null

    @DatabaseField(columnName = "isbn")
    private var iSBN: String? = null

    @DatabaseField(columnName = "numberline")
    private var numberLine: String? = null

    @DatabaseField(columnName = "issueNumber")
    private var issueNumber: String? = null

    @DatabaseField(columnName = "pageCount")
    private var pageCount = 0

    @DatabaseField(columnName = "height")
    private var mHeight = 0

    @DatabaseField(columnName = "width")
    private var mWidth = 0

    @DatabaseField(columnName = "printNumber")
    private var printNumber = 0

    @DatabaseField(columnName = "dustjacket")
    private var hasDustJacket = false

    @DatabaseField(columnName = "firstEdition")
    private var isFirstEdition = false

    @DatabaseField(columnName = "abridged")
    private var isAbridged = false

    @DatabaseField(columnName = "dewey")
    private var dewey: String? = null

    @DatabaseField(columnName = "loc")
    private var loC: String? = null

    @DatabaseField(columnName = "locControlNumber")
    private var loCControlNumber: String? = null

    @DatabaseField(columnName = "year")
    private var year = 0

    @DatabaseField(columnName = "publicationDateMonth")
    private var publicationDateMonth = 0

    @DatabaseField(columnName = "publicationDateDay")
    private var publicationDateDay = 0

    @DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
    private var publisher: Publisher? = null

    @DatabaseField(columnName = "subTitle")
    private var subtitle: String? = null

    @DatabaseField(columnName = "originalTitle")
    private var originalTitle: String? = null

    @DatabaseField(columnName = "originalSubtitle")
    private var originalSubtitle: String? = null

    @DatabaseField(columnName = "originalPublicationDateYear")
    private var originalPublicationDateYear = 0

    @DatabaseField(columnName = "originalPublicationDateMonth")
    private var originalPublicationDateMonth = 0

    @DatabaseField(columnName = "originalPublicationDateDay")
    private var originalPublicationDateDay = 0

    @DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
    private var language: Language? = null

    @DatabaseField(columnName = "audioBookLength")
    private var audioBookLength = 0

    @DatabaseField(columnName = "frontCoverWidth")
    private var frontCoverWidth = 0

    @DatabaseField(columnName = "frontCoverHeight")
    private var frontCoverHeight = 0

    /**
     * Money values are whole cents held in an Int, so 1999 represents 19.99.
     */
    @DatabaseField(columnName = "currentValueCents")
    private var mMyValueCents = 0

    @DatabaseField(columnName = "coverPriceCents")
    private var mCoverPriceCents = 0

    @DatabaseField(columnName = "purchasePriceCents")
    private var mPurchasePriceCents = 0

    /**
     * The sold date is kept as three separate components, each 0 until set.
     */
    @DatabaseField(columnName = "soldDateYear")
    private var soldDateYear = 0

    @DatabaseField(columnName = "soldDateMonth")
    private var soldDateMonth = 0

    @DatabaseField(columnName = "soldDateDay")
    private var soldDateDay = 0

    @DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
    private var boxSet: BoxSet? = null

    @DatabaseField(columnName = "myrating")
    private var myRating = 0

    /**
     * Copies every Book field, link and lookup list from another collectible into this one. Links
     * and lookup lists are written to the database as they are copied. The source must be a Book.
     */
    override suspend fun copyFrom(collectible: Collectible, helper: FilePathHelper) {
        super.copyFrom(collectible, helper)

        // The backdrop is copied only when the source has a path and the file is actually on disk.
        // A missing file leaves this book's backdrop untouched.
        if (collectible.getBackdropPath() != null && File(collectible.getBackdropPath()!!).exists()) {
            setBackdrop(File(collectible.getBackdropPath()!!), true, helper, SetCoverMethod.COPY)
        }

        // This cast runs only after super.copyFrom and the backdrop copy, so a non-Book source
        // throws ClassCastException with those changes already made to this object.
        collectible as Book

        setPlot(collectible.getPlot())

        setNotes(collectible.getNotes())

        setCondition(collectible.getConditionString())

        setEdition(collectible.getEditionString())

        setFormat(collectible.getFormatString())

        setLanguage(collectible.getLanguageString())

        setLocation(collectible.getLocationString())

        myRating = collectible.myRating

        setOwner(collectible.getOwnerString())

        setPublisher(collectible.getPublisherString())

        setSeries(collectible.getSeriesString())

        setStore(collectible.getStoreString())

        setVolume(collectible.getVolumeString())

        setOriginalCountry(collectible.getOriginalCountryString())

        setOriginalLanguage(collectible.getOriginalLanguageString())

        setOriginalPublisher(collectible.getOriginalPublisherString())

        setPrintedBy(collectible.getPrintedByString())

        setPaperType(collectible.getPaperTypeString())

        isFirstEdition = collectible.isFirstEdition

        printNumber = collectible.printNumber

        setSubCollection(collectible.getSubCollection())

        year = collectible.year

        dewey = collectible.dewey

        mHeight = collectible.mHeight

        mWidth = collectible.mWidth

        iSBN = collectible.iSBN

        issueNumber = collectible.issueNumber

        loC = collectible.loC

        // The page count goes through its setter instead of the direct field assignment used for
        // the other scalar fields.
        setNrOfPages(collectible.pageCount)

        publicationDateMonth = collectible.publicationDateMonth

        publicationDateDay = collectible.publicationDateDay

        loCControlNumber = collectible.loCControlNumber

        setCountry(collectible.getCountryString())

        subtitle = collectible.subtitle

        mQuickSearchTitle = collectible.mQuickSearchTitle

        mQuickSearchAuthor = collectible.mQuickSearchAuthor

        audioBookLength = collectible.audioBookLength

        isAbridged = collectible.isAbridged

        originalTitle = collectible.originalTitle

        originalSubtitle = collectible.originalSubtitle

        originalPublicationDateYear = collectible.originalPublicationDateYear

        originalPublicationDateMonth = collectible.originalPublicationDateMonth

        originalPublicationDateDay = collectible.originalPublicationDateDay

        mMyValueCents = collectible.mMyValueCents

        mCoverPriceCents = collectible.mCoverPriceCents

        mPurchasePriceCents = collectible.mPurchasePriceCents

        frontCoverWidth = collectible.frontCoverWidth

        frontCoverHeight = collectible.frontCoverHeight

        // Each link is created first, then filled from the source link and attached to this book
        for (oldLink in collectible.getLinks()) {
            val newLink = Link()
            // A failed create or update is only printed. The loop goes on to the next link and
            // copyFrom never reports it.
            try {
                mDatabase.getDaoForClass(Link::class.java).create(newLink)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            newLink.copyFrom(oldLink)
            // The copied link is pointed at this book, not at the source book, before the update
            // writes it.
            newLink.setBook(this)
            try {
                mDatabase.getDaoForClass(Link::class.java).update(newLink)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        setCoreValueDecimal(collectible.getCoreValueDecimal())

        setSoldPriceDecimal(collectible.getSoldPriceDecimal())

        soldDateYear = collectible.soldDateYear

        soldDateMonth = collectible.soldDateMonth

        soldDateDay = collectible.soldDateDay

        // Each call pairs a lookup item type with its Book join table type. Adding a new credit
        // role needs both classes passed together.
        mDatabase.insertLookUpItemList(this, collectible.getAuthors(), Author::class.java, BookAuthor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getExtras(), Extra::class.java, BookExtra::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getGenres(), Genre::class.java, BookGenre::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getIllustrators(), Illustrator::class.java, BookIllustrator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getNarrators(), Narrator::class.java, BookNarrator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getSubjects(), Subject::class.java, BookSubject::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getTags(), Tag::class.java, BookTag::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getEditors(), Editor::class.java, BookEditor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getPhotographers(), Photographer::class.java, BookPhotographer::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getTranslators(), Translator::class.java, BookTranslator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getCoverArtists(), CoverArtist::class.java, BookCoverArtist::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getForewordAuthors(), ForewordAuthor::class.java, BookForewordAuthor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.getGhostwriters(), Ghostwriter::class.java, BookGhostwriter::class.java)

        // This is a plain reference assignment, so both books end up pointing at the same BoxSet
        // entity rather than a copy.
        boxSet = collectible.boxSet

        mDatabase.insertLookUpItemList(this, collectible.getSignedBy(), SignedBy::class.java, BookSignedBy::class.java)

        hasDustJacket = collectible.hasDustJacket

        numberLine = collectible.numberLine

        setPublicationPlace(collectible.getPublicationPlaceString())

        setOriginalPublicationPlace(collectible.getOriginalPublicationPlaceString())

        setSpineThicknessMm(collectible.getSpineThicknessMm())

        setWeightGrams(collectible.getWeightGrams())

        setDustJacketCondition(collectible.getDustJacketConditionString())

        setReadEvents(collectible.getReadEvents())

        // User-defined field values are copied last, after all built-in fields.
        copyUdfValuesFrom(collectible)
    }

    /**
     * Builds the XML sent to Core. Title, subtitle, plot and author credits sit inside
     * "mainsection", and the other fields follow it at book level.
     */
    override fun exportToSubmitToCoreXml(): String {
        val stringBuilder = XMLStringBuilder()

        stringBuilder.appendOpenTag("book")

        stringBuilder.appendWithTagName(getClzID(), "clzbookid")

        stringBuilder.appendOpenTag("mainsection")

        stringBuilder.appendWithTagName(getTitle(), "title")

        stringBuilder.appendWithTagName(subtitle, "subtitle")

        stringBuilder.appendWithTagName(getPlot(), "plot")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, getAuthors(), "credits", "credit")

        stringBuilder.appendCloseTag("mainsection")

        stringBuilder.appendWithTagName(pageCount, "pagecount")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, publisher, "publisher")

        // The publication date is passed as separate year, month and day values, because the book
        // stores the date split into three columns.
        stringBuilder.append(CLZStringUtils.dateToXML(year, publicationDateMonth, publicationDateDay, "publicationdate"))

        LookUpItem.exportToCoreSubmitXml(stringBuilder, format, "format")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, language, "language")

        // Millimetres are truncated and null becomes 0, so 152.7 is written as 152. This must
        // match the "mm" units tag written below.
        stringBuilder.appendWithTagName(getWidthMm()?.toInt() ?: 0, "width")

        stringBuilder.appendWithTagName(getHeightMm()?.toInt() ?: 0, "height")

        stringBuilder.appendWithTagName("mm", "units")

        stringBuilder.appendWithTagName(iSBN, "isbn")

        stringBuilder.appendWithTagName(dewey, "dewey")

        stringBuilder.appendWithTagName(loCControlNumber, "loccontrolnumber")

        // The loC field is written under the "lccn" tag, while loCControlNumber has its own
        // "loccontrolnumber" tag. Keep this mapping when renaming.
        stringBuilder.appendWithTagName(loC, "lccn")

        stringBuilder.appendCloseTag("book")

        return stringBuilder.toString()
    }

}
