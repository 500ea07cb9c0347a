package com.renvinia.android.entity

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.renvinia.CLZUtils
import com.renvinia.android.database.SimpleLookupItem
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
import com.renvinia.android.util.PriceStringUtils
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException
import java.util.ArrayList
import java.util.Date

@DatabaseTable(tableName = "book")
class Book : Collectible() {
    
    @DatabaseField(columnName = "pageCount")
    var pageCount        = 0
        private set
    
    @DatabaseField(columnName = "audioBookLength")
    var audioBookLength: Int = 0
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "originalCountry_id")
    var originalCountry: Country? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "edition_id")
    var edition: Edition? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "condition_id")
    var condition: Condition? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "format_id")
    var format: Format? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "country_id")
    var country: Country? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "dustJacketCondition_id")
    private var mDustJacketCondition: Condition? = null
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "language_id")
    var language: Language? = null
        private set
    
    @DatabaseField(columnName = "isbn")
    var iSBN          : String? = null
    
    @DatabaseField(columnName = "dewey")
    var dewey         : String? = null
    
    @DatabaseField(columnName = "loc")
    var loC           : String? = null
    
    @DatabaseField(columnName = "locControlNumber")
    var loCControlNumber: String? = null
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "location_id")
    var location: Location? = null
        private set
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "boxset_id")
    var boxSet: BoxSet? = null
        private set
    
    @DatabaseField(defaultValue = "999999", columnName = "boxsetOrder")
    var boxSetOrder = 0
    
    @DatabaseField(columnName = "frontCoverHeight")
    var frontCoverHeight: Int = 0
    
    @DatabaseField(columnName = "frontCoverWidth")
    var frontCoverWidth: Int = 0
    
    @DatabaseField(columnName = "issueNumber")
    var issueNumber   : String? = null
    
    @DatabaseField(columnName = "myrating")
    var myRating      = 0
    
    /**
     * Prices are stored as whole cents in integer columns and set through the decimal setters
     * below.
     */
    @DatabaseField(columnName = "coreValueCents")
    private var mCoreValueCents = 0
    
    @DatabaseField(columnName = "currentValueCents")
    private var mMyValueCents = 0
    
    @DatabaseField(columnName = "coverPriceCents")
    private var mCoverPriceCents = 0
    
    @DatabaseField(columnName = "height")
    private var mHeight = 0
    
    /**
     * These cached lists are cleared by the matching setters, so a later read does not return
     * stale entries.
     */
    private var mExtras: List<Extra>? = null
    
    private var mAuthors: List<Author>? = null
    private var mEditors: List<Editor>? = null
    private var mGhostwriters: List<Ghostwriter>? = null
    private var mForewordAuthors: List<ForewordAuthor>? = null
    private var mNarrators: List<Narrator>? = null
    private var mGenres: List<Genre>? = null
    private var mIllustrators: List<Illustrator>? = null
    private var mCoverArtists: List<CoverArtist>? = null
    
    @DatabaseField(columnName = "numberline")
    var numberLine    : String? = null
    
    @DatabaseField(columnName = "abridged")
    var isAbridged = false
    
    @DatabaseField(columnName = "firstEdition")
    var isFirstEdition = false
    
    @DatabaseField(columnName = "dustjacket")
    var hasDustJacket = false
    
    @DatabaseField(columnName = "dateAdded")
    var dateAdded = Date().getTime() / 1000
    
    @DatabaseField(columnName = "dateModified")
    private var mDateModified = Date().getTime() / 1000
    
    /**
     * Eager, so loans are loaded together with the book; the links below are loaded lazily.
     */
    @ForeignCollectionField(eager = true)
    var mLoans: ForeignCollection<Loan>? = null
    
    /**
     * Kept in ascending rank order.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "rank")
    var mLoanV2s  : ForeignCollection<LoanV2>? = null
    
    @ForeignCollectionField(orderColumnName = "order")
    var mLinks    : ForeignCollection<Link>? = null
    
    /**
     * foreignAutoCreate makes ORMLite insert a new plot note when the book is created.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "plotNote_id")
    var mPlotNote: PlotNote? = null
    
    /**
     * These buffers are null until prepareDelayedInsertsBuffers fills them; performDelayedInserts
     * writes their contents and sets them back to null.
     */
    private var mScheduledPlotNoteInsert: MutableList<PlotNote>? = null
    private var mScheduledBookAuthorInsert: MutableList<BookAuthor>? = null
    private var mScheduledBookSubjectInsert: MutableList<BookSubject>? = null
    private var mScheduledBookGenreInsert: MutableList<BookGenre>? = null
    private var mScheduledBookTagInsert: MutableList<BookTag>? = null
    private var mScheduledLoanerInsert: MutableList<Loaner>? = null
    private var mScheduledLoanInsert: MutableList<Loan>? = null
    
    override fun performDelayedInserts()
    {
        try {
            // Each buffer is dereferenced with !!, so prepareDelayedInsertsBuffers must run first;
            // otherwise this throws a NullPointerException, which the SQLException handler does
            // not catch.
            for(plotNote in mScheduledPlotNoteInsert!!) {
                val plotNoteDao = mDatabase.getDaoForClass(PlotNote::class.java)
                plotNoteDao.create(plotNote)
            }
            
            for(bookGenre in mScheduledBookGenreInsert!!) {
                val dao = mDatabase.getDaoForClass(BookGenre::class.java)
                dao.create(bookGenre)
            }
            
            for(bookSubject in mScheduledBookSubjectInsert!!) {
                val dao = mDatabase.getDaoForClass(BookSubject::class.java)
                dao.create(bookSubject)
            }
            
            for(bookAuthor in mScheduledBookAuthorInsert!!) {
                val dao = mDatabase.getDaoForClass(BookAuthor::class.java)
                dao.create(bookAuthor)
            }
            
            for(bookTag in mScheduledBookTagInsert!!) {
                val dao = mDatabase.getDaoForClass(BookTag::class.java)
                dao.create(bookTag)
            }
            
            // Loaners are written before loans, using createIfNotExists so that a loaner already
            // stored, or scheduled twice, is not inserted again.
            for(loaner in mScheduledLoanerInsert!!) {
                val loanerDao = mDatabase.getDaoForClass(Loaner::class.java)
                loanerDao.createIfNotExists(loaner)
            }
            
            for(loan in mScheduledLoanInsert!!) {
                val loanDao = mDatabase.getDaoForClass(Loan::class.java)
                loanDao.create(loan)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        
        // The buffers are reset even after a failed insert, so anything not yet written is
        // dropped. Another prepareDelayedInsertsBuffers call is needed before the next run.
        mScheduledPlotNoteInsert = null
        mScheduledBookGenreInsert = null
        mScheduledBookSubjectInsert = null
        mScheduledBookAuthorInsert = null
        mScheduledBookTagInsert = null
        mScheduledLoanerInsert = null
        mScheduledLoanInsert = null
    }
    
    /**
     * The parent's buffers are prepared first, then this class's own buffers are replaced with
     * empty lists, which discards anything previously scheduled.
     */
    override fun prepareDelayedInsertsBuffers() {
        super.prepareDelayedInsertsBuffers()
        
        mScheduledPlotNoteInsert = ArrayList()
        mScheduledBookGenreInsert = ArrayList()
        mScheduledBookSubjectInsert = ArrayList()
        mScheduledBookAuthorInsert = ArrayList()
        mScheduledBookTagInsert = ArrayList()
        mScheduledLoanerInsert = ArrayList()
        mScheduledLoanInsert = ArrayList()
    }
    
    override suspend fun prepareForDelete() {
        super.prepareForDelete()
        
        // One SQLException here skips every later step, leaving the remaining join rows, links and
        // read events in place.
        try {
            if(searchFields != null) {
                val searchFieldDao = mDatabase.getDaoForClass(SearchFields::class.java)
                searchFieldDao.delete(searchFields)
                searchFields = null
            }
            
            if(plotNote != null) {
                val plotNoteDao = mDatabase.getDaoForClass(PlotNote::class.java)
                plotNoteDao.delete(mPlotNote)
                mPlotNote = null
            }
            
            if(mLoans != null) {
                // All loans are removed in a single deleteIds call, using the ids of the eagerly
                // loaded collection.
                val loanIds = mLoans!!.map { loan -> loan.id }
                val loanDao = mDatabase.getDaoForClass(Loan::class.java)
                loanDao.deleteIds(loanIds)
            }
            
            clearLoans()
            clearManyToManyFor(BookAuthor::class.java)
            clearManyToManyFor(BookCoverArtist::class.java)
            clearManyToManyFor(BookEditor::class.java)
            clearManyToManyFor(BookExtra::class.java)
            clearManyToManyFor(BookForewordAuthor::class.java)
            clearManyToManyFor(BookGenre::class.java)
            clearManyToManyFor(BookGhostwriter::class.java)
            clearManyToManyFor(BookIllustrator::class.java)
            clearManyToManyFor(BookNarrator::class.java)
            clearManyToManyFor(BookPhotographer::class.java)
            clearManyToManyFor(BookSignedBy::class.java)
            clearManyToManyFor(BookSubject::class.java)
            clearManyToManyFor(BookTag::class.java)
            clearManyToManyFor(BookTranslator::class.java)
            setLinks(ArrayList())
            
            // This clears the BookAuthor rows again and resets the cached author list. With an
            // empty list, no new rows are added.
            setAuthors(ArrayList())
            clearReadEvents()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
    
    /**
     * Replaces all authors: removes the existing join rows, then drops the cached list so the next
     * read reloads it. The other list setters follow the same steps.
     */
    fun setAuthors(authors: List<String>) {
        clearManyToManyFor(BookAuthor::class.java)
        mAuthors = null
        addManyToMany(Author::class.java, BookAuthor::class.java, authors)
    }
    
    fun setBoxSet(name: String?) {
        // Lookup fields are set by name; an existing item is reused, or a new one is inserted.
        // Their setters are private, so these methods are the only way to change them.
        boxSet = mDatabase.getOrInsertLookUpItem(BoxSet::class.java, name)
    }
    
    fun setCondition(name: String?) {
        condition = mDatabase.getOrInsertLookUpItem(Condition::class.java, name)
    }
    
    fun setConnectAuthors(authors: List<SimpleLookupItem>) {
        clearManyToManyFor(BookAuthor::class.java)
        mAuthors = null
        addManyToManyWithSortName(Author::class.java, BookAuthor::class.java, authors)
    }
    
    fun setCoreValueDecimal(coreValueDecimal: BigDecimal?) { mCoreValueCents = PriceStringUtils.getCentsForDecimal(coreValueDecimal) }
    
    fun setCountry(name: String?) {
        country = mDatabase.getOrInsertLookUpItem(Country::class.java, name)
    }
    
    fun setCoverArtistWithTempItems(coverArtists: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookCoverArtist::class.java)
        mCoverArtists = null
        addManyToManyWithTempItems(CoverArtist::class.java, BookCoverArtist::class.java, coverArtists)
    }
    
    fun setCoverArtists(coverArtists: List<String>) {
        clearManyToManyFor(BookCoverArtist::class.java)
        mCoverArtists = null
        addManyToMany(CoverArtist::class.java, BookCoverArtist::class.java, coverArtists)
    }
    
    fun setCoverPriceDecimal(coverPriceDecimal: BigDecimal) { mCoverPriceCents = PriceStringUtils.getCentsForDecimal(coverPriceDecimal) }
    
    // Books store their value in cents; the string form is not supported.
    override fun setCurrentValue(currentValue: String?) {
        throw Error("Use setCurrentValueDecimal")
    }
    
    override fun setDateAdded(date: Date?, year: Int, month: Int, day: Int) {
        // Only the Date is used; year, month and day are ignored. The same applies to
        // setDateModified.
        dateAdded = CLZUtils.getUnixTimeStampForDate(date)
    }
    
    override fun setDateModified(date: Date?, year: Int, month: Int, day: Int) {
        mDateModified = CLZUtils.getUnixTimeStampForDate(date)
    }
    
    override fun setDefaultValues() {
        // A new book starts with a quantity of 1.
        quantity = 1
    }
    
    fun setDustJacketCondition(name: String?) {
        mDustJacketCondition = mDatabase.getOrInsertLookUpItem(Condition::class.java, name)
    }
    
    fun setEdition(name: String?) {
        edition = mDatabase.getOrInsertLookUpItem(Edition::class.java, name)
    }
    
    fun setEditors(editors: List<String>) {
        clearManyToManyFor(BookEditor::class.java)
        mEditors = null
        addManyToMany(Editor::class.java, BookEditor::class.java, editors)
    }
    
    fun setEditorsWithSortName(editors: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookEditor::class.java)
        mEditors = null
        addManyToManyWithTempItems(Editor::class.java, BookEditor::class.java, editors)
    }
    
    fun setExtras(extras: List<String>) {
        clearManyToManyFor(BookExtra::class.java)
        mExtras = null
        addManyToMany(Extra::class.java, BookExtra::class.java, extras)
    }
    
    fun setForewordAuthors(forewordAuthors: List<String>) {
        clearManyToManyFor(BookForewordAuthor::class.java)
        mForewordAuthors = null
        addManyToMany(ForewordAuthor::class.java, BookForewordAuthor::class.java, forewordAuthors)
    }
    
    fun setForewordAuthorsWithTempItems(forewordAuthors: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookForewordAuthor::class.java)
        mForewordAuthors = null
        addManyToManyWithTempItems(ForewordAuthor::class.java, BookForewordAuthor::class.java, forewordAuthors)
    }
    
    fun setFormat(name: String?) {
        format = mDatabase.getOrInsertLookUpItem(Format::class.java, name)
    }
    
    // Reads only the image bounds to remember the cover dimensions.
    override fun setFrontCoverLargePath(path: String?) {
        super.setFrontCoverLargePath(path)
        // An empty path or a missing file leaves the stored width and height unchanged.
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            val options = BitmapFactory.Options()
            // Only the header is read, so no bitmap is allocated. If decoding fails, BitmapFactory
            // reports -1 for outWidth and outHeight, and those values are stored.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            frontCoverWidth = options.outWidth
            frontCoverHeight = options.outHeight
        }
    }
    
    fun setGenres(genres: List<String>) {
        clearManyToManyFor(BookGenre::class.java)
        mGenres = null
        addManyToMany(Genre::class.java, BookGenre::class.java, genres)
    }
    
    fun setGhostwriters(ghostwriters: List<String>) {
        clearManyToManyFor(BookGhostwriter::class.java)
        mGhostwriters = null
        addManyToMany(Ghostwriter::class.java, BookGhostwriter::class.java, ghostwriters)
    }
    
    fun setGhostwritersWithTempItems(ghostwriters: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookGhostwriter::class.java)
        mGhostwriters = null
        addManyToManyWithTempItems(Ghostwriter::class.java, BookGhostwriter::class.java, ghostwriters)
    }
    
    fun setHeightMm(heightMm: BigDecimal) {
        // toInt drops the fraction, so 210.7 is stored as 210.
        mHeight = heightMm.toInt()
    }
    
    fun setIllustrators(illustrators: List<String>) {
        clearManyToManyFor(BookIllustrator::class.java)
        mIllustrators = null
        addManyToMany(Illustrator::class.java, BookIllustrator::class.java, illustrators)
    }
    
    fun setIllustratorsWithTempItems(illustrators: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookIllustrator::class.java)
        mIllustrators = null
        addManyToManyWithTempItems(Illustrator::class.java, BookIllustrator::class.java, illustrators)
    }
    
    fun setLanguage(name: String?) {
        language = mDatabase.getOrInsertLookUpItem(Language::class.java, name)
    }
    
    // Deletes the stored links and adds the given ones to the collection.
    fun setLinks(links: List<Link>) {
        // When the collection is null, nothing happens: stored links are not deleted and the given
        // links are not added.
        if (mLinks != null) {
            val linkIds = ArrayList<Int>()
            for (link in mLinks!!) {
                linkIds.add(link.id)
            }
            // A failed delete is only logged, and the new links are still added, so old and new
            // links can both remain.
            try {
                mDatabase.getDaoForClass(Link::class.java).deleteIds(linkIds)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            for (link in links) {
                mLinks!!.add(link)
            }
        }
    }
    
    fun setLocation(name: String?) {
        location = mDatabase.getOrInsertLookUpItem(Location::class.java, name)
    }
    
    fun setMyValueDecimal(myValueDecimal: BigDecimal) { mMyValueCents = PriceStringUtils.getCentsForDecimal(myValueDecimal) }
    
    fun setNarrators(narrators: List<String>) {
        clearManyToManyFor(BookNarrator::class.java)
        mNarrators = null
        addManyToMany(Narrator::class.java, BookNarrator::class.java, narrators)
    }
    
    fun setNarratorsWithTempItems(narrators: List<LookUpItem.TempItem>) {
        clearManyToManyFor(BookNarrator::class.java)
        mNarrators = null
        addManyToManyWithTempItems(Narrator::class.java, BookNarrator::class.java, narrators)
    }
    
    fun setNotes(notes: String?) {
        // This throws when the book has no plot note. A failed update is only logged, and the new
        // text stays on the in-memory note.
        val note: PlotNoteBase = plotNote!!
        note.note = notes
        try {
            mDatabase.getDaoForClass(PlotNote::class.java).update(plotNote)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun setNrOfPages(pageCount: Int) {
        this.pageCount = pageCount
    }
    
    fun setOriginalCountry(name: String?) {
        originalCountry = mDatabase.getOrInsertLookUpItem(Country::class.java, name)
    }
}
