package com.renvinia.android.entity

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.manytomany.BookPhotographer
import com.renvinia.android.entity.manytomany.BookSignedBy
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.util.PriceStringUtils
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Collections

import org.apache.commons.lang3.StringUtils

/**
 * Lookup values such as publisher, store and series are foreign rows that load with the book.
 * Their setters take plain names and resolve them to rows.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {

    @DatabaseField(columnName = "readit")
    private var readIt = false

    @DatabaseField(columnName = "year")
    private var year = 0

    /**
     * The read, sold and publication dates are kept as separate day, month and year ints that
     * start at 0. Each part is set on its own.
     */
    @DatabaseField(columnName = "readDateDay")
    private var readDateDay = 0

    @DatabaseField(columnName = "readDateMonth")
    private var readDateMonth = 0

    @DatabaseField(columnName = "readDateYear")
    private var readDateYear = 0

    @DatabaseField(columnName = "subTitle")
    private var subtitle: String? = null

    @DatabaseField(columnName = "originalTitle")
    private var originalTitle: String? = null

    @DatabaseField(columnName = "originalSubtitle")
    private var originalSubtitle: String? = null

    @DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
    private var owner: Owner? = null

    @DatabaseField(columnName = "spineThickness")
    private var mSpineThickness = 0

    @DatabaseField(columnName = "width")
    private var mWidth = 0

    @DatabaseField(columnName = "weightMilligrams")
    private var mWeightMilliGrams = 0

    @DatabaseField(columnName = "paperType_id", foreign = true, foreignAutoRefresh = true)
    private var paperType: PaperType? = null

    @DatabaseField(columnName = "purchasePriceCents")
    private var mPurchasePriceCents = 0

    @DatabaseField(columnName = "soldDateDay")
    private var soldDateDay = 0

    @DatabaseField(columnName = "soldDateMonth")
    private var soldDateMonth = 0

    @DatabaseField(columnName = "soldDateYear")
    private var soldDateYear = 0

    @DatabaseField(columnName = "soldPriceCents")
    private var mSoldPriceCents = 0

    @DatabaseField(columnName = "store_id", foreign = true, foreignAutoRefresh = true)
    private var store: Store? = null

    @DatabaseField(columnName = "series_id", foreign = true, foreignAutoRefresh = true)
    private var series: Series? = null

    @DatabaseField(columnName = "volume_id", foreign = true, foreignAutoRefresh = true)
    private var volume: Volume? = null

    @DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true)
    private var mSubCollection: SubCollection? = null

    @DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
    private var publisher: Publisher? = null

    @DatabaseField(columnName = "publicationDateDay")
    private var publicationDateDay = 0

    @DatabaseField(columnName = "publicationDateMonth")
    private var publicationDateMonth = 0

    @DatabaseField(columnName = "publicationPlace_id", foreign = true, foreignAutoRefresh = true)
    private var mPublicationPlace: PublicationPlace? = null

    @DatabaseField(columnName = "printedBy_id", foreign = true, foreignAutoRefresh = true)
    private var printedBy: PrintedBy? = null

    @DatabaseField(columnName = "printNumber")
    private var printNumber = 0

    /**
     * foreignAutoCreate inserts the PlotNote row when the book is saved, so setPlot can update it
     * later.
     */
    @DatabaseField(columnName = "plotNote_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private var mPlotNote: PlotNote? = null

    @DatabaseField(columnName = "originalPublisher_id", foreign = true, foreignAutoRefresh = true)
    private var originalPublisher: Publisher? = null

    @DatabaseField(columnName = "originalPublicationDateDay")
    private var originalPublicationDateDay = 0

    @DatabaseField(columnName = "originalPublicationDateMonth")
    private var originalPublicationDateMonth = 0

    @DatabaseField(columnName = "originalPublicationDateYear")
    private var originalPublicationDateYear = 0

    @DatabaseField(columnName = "originalPublicationPlace_id", foreign = true, foreignAutoRefresh = true)
    private var mOriginalPublicationPlace: PublicationPlace? = null

    @DatabaseField(columnName = "originalLanguage_id", foreign = true, foreignAutoRefresh = true)
    private var originalLanguage: Language? = null

    /**
     * Loaded eagerly with the book and ordered by sortOrder. setReadEvents assigns that order.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "sortOrder")
    private var mReadEvents: ForeignCollection<ReadEvent>? = null

    @DatabaseField(columnName = "quickSearchTitle")
    private var mQuickSearchTitle: String? = null

    @DatabaseField(columnName = "quickSearchAuthor")
    private var mQuickSearchAuthor: String? = null

    /**
     * Not stored as columns. The many-to-many setters reset these caches to null after clearing
     * the join rows, so the next read does not return the old list.
     */
    private var mPhotographers: List<Photographer>? = null

    private var mSignedByList: List<SignedBy>? = null

    private var mSubjects: List<Subject>? = null

    private var mTags: List<Tag>? = null

    private var mTranslators: List<Translator>? = null

    /**
     * Does nothing for books. Plot text is written through setPlot, which edits the existing
     * PlotNote row.
     */
    override fun <T : PlotNoteBase> setPlotNote(plotNote: T) {
    }

    /**
     * Rebuilds the search columns from the current title and authors, with authors joined by
     * newlines. Call it after either one changes, or quick search matches stale text.
     */
    override fun syncDuplicateFields() {
        mQuickSearchTitle = CLZStringUtils.normalizeForSearching(title)
        mQuickSearchAuthor = CLZStringUtils.normalizeForSearching(StringUtils.join(authorStringList, '\n'))
    }

    fun setOriginalLanguage(language: String?) {
        // Creates a Language row when the name is new. mDatabase must be set before any lookup
        // setter is called, or the !! throws.
        originalLanguage = mDatabase!!.getOrInsertLookUpItem(Language::class.java, language)
    }

    fun setOriginalPublicationDateDay(day: Int) {
        this.originalPublicationDateDay = day
    }

    fun setOriginalPublicationDateMonth(month: Int) {
        this.originalPublicationDateMonth = month
    }

    fun setOriginalPublicationDateYear(year: Int) {
        this.originalPublicationDateYear = year
    }

    fun setOriginalPublicationPlace(place: String?) {
        mOriginalPublicationPlace = mDatabase!!.getOrInsertLookUpItem(PublicationPlace::class.java, place)
    }

    fun setOriginalPublisher(publisher: String?) {
        this.originalPublisher = mDatabase!!.getOrInsertLookUpItem(Publisher::class.java, publisher)
    }

    fun setOriginalSubtitle(originalSubtitle: String?) {
        this.originalSubtitle = originalSubtitle
    }

    fun setOriginalTitle(originalTitle: String?) {
        this.originalTitle = originalTitle
    }

    fun setOwner(owner: String?) {
        this.owner = mDatabase!!.getOrInsertLookUpItem(Owner::class.java, owner)
    }

    fun setPaperType(paperType: String?) {
        this.paperType = mDatabase!!.getOrInsertLookUpItem(PaperType::class.java, paperType)
    }

    /**
     * Old join rows are removed before the new names are added. Without that, the new names would
     * be added on top of the old links.
     */
    fun setPhotographers(photographers: List<String>) {
        clearManyToManyFor(BookPhotographer::class.java)
        mPhotographers = null

        addManyToMany(Photographer::class.java, BookPhotographer::class.java, photographers)
    }

    fun setPhotographersWithSortName(photographers: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookPhotographer::class.java)
        mPhotographers = null

        addManyToManyWithTempItems(Photographer::class.java, BookPhotographer::class.java, photographers)
    }

    /**
     * getPlotNote() must return a note, or the !! throws. A failed update is only printed. The new
     * plot then stays in memory but is not saved.
     */
    fun setPlot(plot: String?) {
        val plotNote = getPlotNote()

        plotNote!!.plot = plot

        try {
            mDatabase!!.getDaoForClass(PlotNote::class.java).update(mPlotNote)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    fun setPrintNumber(printNumber: Int) {
        this.printNumber = printNumber
    }

    fun setPrintedBy(printedBy: String?) {
        this.printedBy = mDatabase!!.getOrInsertLookUpItem(PrintedBy::class.java, printedBy)
    }

    fun setPublicationDateDay(publicationDateDay: Int) {
        this.publicationDateDay = publicationDateDay
    }

    fun setPublicationDateMonth(publicationDateMonth: Int) {
        this.publicationDateMonth = publicationDateMonth
    }

    fun setPublicationPlace(place: String?) {
        mPublicationPlace = mDatabase!!.getOrInsertLookUpItem(PublicationPlace::class.java, place)
    }

    fun setPublisher(publisher: String?) {
        this.publisher = mDatabase!!.getOrInsertLookUpItem(Publisher::class.java, publisher)
    }

    /**
     * Always throws an Error. The purchase price is stored only as cents, through
     * setPurchasePriceDecimal.
     */
    override fun setPurchasePrice(priceString: String?) {
        throw Error("Use getCurrentValueDecimal")
    }

    /**
     * Stored as whole cents. The conversion is done by PriceStringUtils.
     */
    fun setPurchasePriceDecimal(purchasePrice: BigDecimal) {
        mPurchasePriceCents = PriceStringUtils.getCentsForDecimal(purchasePrice)
    }

    fun setReadDateDay(readDateDay: Int) {
        this.readDateDay = readDateDay
    }

    fun setReadDateMonth(readDateMonth: Int) {
        this.readDateMonth = readDateMonth
    }

    fun setReadDateYear(readDateYear: Int) {
        this.readDateYear = readDateYear
    }

    /**
     * The caller's list is sorted in place. Each event's sortOrder is its index after sorting, so
     * three events get 0, 1 and 2. The collection is read back ordered by that column. If
     * mReadEvents is null, the old events are still cleared but nothing is added.
     */
    fun setReadEvents(readEvents: MutableList<EditReadEvent>) {
        clearReadEvents()
        Collections.sort(readEvents, EditReadEvent.SORT_COMPARATOR)

        val foreignCollection = mReadEvents

        if (foreignCollection != null) {
            for (i in readEvents.indices) {
                val readEvent = EditReadEvent.getReadEventForEditReadEvent(readEvents[i], mDatabase!!)
                readEvent.sortOrder = i

                foreignCollection.add(readEvent)
            }
        }
    }

    fun setReadIt(readIt: Boolean) {
        this.readIt = readIt
    }

    fun setSeries(series: String?) {
        this.series = mDatabase!!.getOrInsertLookUpItem(Series::class.java, series)
    }

    fun setSignedBy(signedByValues: List<String>) {
        clearManyToManyFor(BookSignedBy::class.java)
        mSignedByList = null

        addManyToMany(SignedBy::class.java, BookSignedBy::class.java, signedByValues)
    }

    fun setSignedByWithSimpleLookUpItems(signedBy: List<SimpleLookupItem>) {
        clearManyToManyFor(BookSignedBy::class.java)
        mSignedByList = null

        addManyToManyWithSortName(SignedBy::class.java, BookSignedBy::class.java, signedBy)
    }

    fun setSoldDateDay(soldDateDay: Int) {
        this.soldDateDay = soldDateDay
    }

    fun setSoldDateMonth(soldDateMonth: Int) {
        this.soldDateMonth = soldDateMonth
    }

    fun setSoldDateYear(soldDateYear: Int) {
        this.soldDateYear = soldDateYear
    }

    fun setSoldPriceDecimal(p: BigDecimal?) {
        mSoldPriceCents = PriceStringUtils.getCentsForDecimal(p)
    }

    /**
     * toInt() drops the fraction, so 12.9 mm is stored as 12.
     */
    fun setSpineThicknessMm(spineThickness: BigDecimal) {
        mSpineThickness = spineThickness.toInt()
    }

    fun setStore(store: String?) {
        this.store = mDatabase!!.getOrInsertLookUpItem(Store::class.java, store)
    }

    /**
     * A null argument clears the subcollection. Any other SubCollectionBase that is not a
     * SubCollection throws ClassCastException.
     */
    override fun setSubCollection(subCollection: SubCollectionBase?) {
        mSubCollection = subCollection as SubCollection?
    }

    fun setSubjects(subjects: List<String>) {
        clearManyToManyFor(BookSubject::class.java)
        mSubjects = null

        addManyToMany(Subject::class.java, BookSubject::class.java, subjects)
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun setTags(tags: List<String>) {
        clearManyToManyFor(BookTag::class.java)
        mTags = null

        addManyToMany(Tag::class.java, BookTag::class.java, tags)
    }

    fun setTranslators(list: List<String>) {
        clearManyToManyFor(BookTranslator::class.java)
        mTranslators = null

        addManyToMany(Translator::class.java, BookTranslator::class.java, list)
    }

    fun setTranslatorsWithSortName(translators: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookTranslator::class.java)
        mTranslators = null

        addManyToManyWithTempItems(Translator::class.java, BookTranslator::class.java, translators)
    }

    fun setVolume(volume: String?) {
        this.volume = mDatabase!!.getOrInsertLookUpItem(Volume::class.java, volume)
    }

    /**
     * Stored as whole milligrams. The conversion from grams is done by WeightUnit.
     */
    fun setWeightGrams(weightGrams: BigDecimal) {
        mWeightMilliGrams = WeightUnit.getMilligramsForDecimal(weightGrams)
    }

    /**
     * toInt() drops the fraction, so 210.7 mm is stored as 210.
     */
    fun setWidthMm(width: BigDecimal) {
        mWidth = width.toInt()
    }

    fun setYear(year: Int) {
        this.year = year
    }
}
