package com.renvinia.android.entity

import com.renvinia.CLZStringUtils
import com.renvinia.android.edit.EditReadEvent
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
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.PriceStringUtils
import com.j256.ormlite.dao.CloseableIterator
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal
import java.sql.SQLException
import org.apache.commons.lang3.StringUtils

/**
 * ORMLite entity for the "book" table. Many-to-many lists load lazily per instance, and the plot
 * note is created on demand.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {
	@DatabaseField(columnName = "isbn") private var iSBN: String? = null
	@DatabaseField(columnName = "loc") private var loC: String? = null
	@DatabaseField(columnName = "pageCount") private var pageCount: Int = 0
	/**
	 * The 999999 default applies only at the database column level; a Book built in memory starts
	 * at 0.
	 */
	@DatabaseField(columnName = "boxsetOrder", defaultValue = "999999") private var boxSetOrder: Int = 0
	@DatabaseField(columnName = "dewey") private var dewey: String? = null
	@DatabaseField(columnName = "myrating") private var myRating: Int = 0
	@DatabaseField(columnName = "locControlNumber") private var loCControlNumber: String? = null
	@DatabaseField(columnName = "numberline") private var numberLine: String? = null
	@DatabaseField(columnName = "issueNumber") private var issueNumber: String? = null
	@DatabaseField(columnName = "originalTitle") private var originalTitle: String? = null
	@DatabaseField(columnName = "printNumber") private var printNumber: Int = 0
	@DatabaseField(columnName = "frontCoverWidth") private var frontCoverWidth: Int = 0
	@DatabaseField(columnName = "frontCoverHeight") private var frontCoverHeight: Int = 0
	@DatabaseField(columnName = "originalPublicationDateYear") private var originalPublicationDateYear: Int = 0
	@DatabaseField(columnName = "originalPublicationDateMonth") private var originalPublicationDateMonth: Int = 0
	@DatabaseField(columnName = "originalPublicationDateDay") private var originalPublicationDateDay: Int = 0
	@DatabaseField(columnName = "originalSubtitle") private var originalSubtitle: String? = null
	@DatabaseField(columnName = "dustjacket") private var hasDustJacket: Boolean = false
	/**
	 * Money amounts are kept as whole cents in Int columns and turned into BigDecimal only in the
	 * getters.
	 */
	@DatabaseField(columnName = "coreValueCents") private var mCoreValueCents: Int = 0
	@DatabaseField(columnName = "coverPriceCents") private var mCoverPriceCents: Int = 0
	@DatabaseField(columnName = "currentValueCents") private var mMyValueCents: Int = 0
	@DatabaseField(columnName = "height") private var mHeight: Int = 0
	@DatabaseField(columnName = "dateAdded") private var dateAdded: Long = 0

	// group items
	@DatabaseField(columnName = "edition_id", foreign = true, foreignAutoRefresh = true)
	var edition: Edition? = null
		private set

	@DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
	var format: Format? = null
		private set

	@DatabaseField(columnName = "originalPublicationPlace_id", foreign = true, foreignAutoRefresh = true)
	private var mOriginalPublicationPlace: PublicationPlace? = null

	@DatabaseField(columnName = "printedBy_id", foreign = true, foreignAutoRefresh = true)
	var printedBy: PrintedBy? = null
		private set

	@DatabaseField(columnName = "dustJacketCondition_id", foreign = true, foreignAutoRefresh = true)
	private var mDustJacketCondition: Condition? = null

	@DatabaseField(columnName = "condition_id", foreign = true, foreignAutoRefresh = true)
	var condition: Condition? = null
		private set

	@DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
	var location: Location? = null
		private set

	@DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
	var owner: Owner? = null
		private set

	@DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
	var country: Country? = null
		private set

	@DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
	var language: Language? = null
		private set

	@DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
	var boxSet: BoxSet? = null
		private set

	@DatabaseField(columnName = "paperType_id", foreign = true, foreignAutoRefresh = true)
	var paperType: PaperType? = null
		private set

	@DatabaseField(columnName = "originalCountry_id", foreign = true, foreignAutoRefresh = true)
	var originalCountry: Country? = null
		private set

	@DatabaseField(columnName = "originalLanguage_id", foreign = true, foreignAutoRefresh = true)
	var originalLanguage: Language? = null
		private set

	@DatabaseField(columnName = "originalPublisher_id", foreign = true, foreignAutoRefresh = true)
	var originalPublisher: Publisher? = null
		private set

	/**
	 * With foreignAutoCreate, ORMLite inserts a plot note that has no id yet when the book row is
	 * saved.
	 */
	@DatabaseField(columnName = "plotNote_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	var mPlotNote: PlotNote? = null
		private set

	// plot notes waiting to be created instead of being written to the database right away
	private var mScheduledPlotNoteInsert: MutableList<PlotNote>? = null

	/**
	 * Lazy collection: rows are queried when iterated, sorted by the "order" column.
	 */
	@ForeignCollectionField(orderColumnName = "order")
	var mLinks: ForeignCollection<Link>? = null
		private set

	/**
	 * Eager: loaded together with the book and sorted by "rank".
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "rank")
	var mLoanV2s: ForeignCollection<LoanV2>? = null
		private set

	@ForeignCollectionField(eager = true)
	var mLoans: ForeignCollection<Loan>? = null
		private set

	// many to many items
	private var mAuthors: List<Author>? = null
	private var mEditors: List<Editor>? = null
	private var mForewordAuthors: List<ForewordAuthor>? = null
	private var mIllustrators: List<Illustrator>? = null
	private var mNarrators: List<Narrator>? = null
	private var mGhostwriters: List<Ghostwriter>? = null
	private var mExtras: List<Extra>? = null
	private var mCoverArtists: List<CoverArtist>? = null
	private var mPhotographers: List<Photographer>? = null
	private var mGenres: List<Genre>? = null

	/**
	 * Loaded once through the join class, join table and target column, then cached on this
	 * instance. Later changes to the join table are not seen until a new Book object is read.
	 */
	val authors: List<Author>
		get() {
			if (mAuthors == null) {
				mAuthors = getManyToManyFor<BookAuthor, Author>(BookAuthor::class.java, "bookauthor", Author::class.java, "author")
			}
			return mAuthors!!
		}

	/**
	 * Same load-once caching as authors.
	 */
	val signedBy: List<SignedBy>
		get() {
			if (mSignedByList == null) {
				mSignedByList = getManyToManyFor(BookSignedBy::class.java, "booksignedby", SignedBy::class.java, "signedby")
			}
			return mSignedByList!!
		}

	val conditionString: String
		get() = safeGetDisplayName(condition)

	val formatString: String
		get() = safeGetDisplayName(format)

	val editionString: String
		get() = safeGetDisplayName(edition)

	val languageString: String
		get() = safeGetDisplayName(language)

	val printedByString: String
		get() = safeGetDisplayName(printedBy)

	val locationString: String
		get() = safeGetDisplayName(location)

	val ownerString: String
		get() = safeGetDisplayName(owner)

	val countryString: String
		get() = safeGetDisplayName(country)

	val publisherString: String
		get() = safeGetDisplayName(publisher)

	val seriesString: String
		get() = safeGetDisplayName(series)

	val paperTypeString: String
		get() = safeGetDisplayName(paperType)

	val originalCountryString: String
		get() = safeGetDisplayName(originalCountry)

	val originalLanguageString: String
		get() = safeGetDisplayName(originalLanguage)

	val originalPublisherString: String
		get() = safeGetDisplayName(originalPublisher)

	val dustJacketConditionString: String
		get() = safeGetDisplayName(mDustJacketCondition)

	val originalPublicationPlaceString: String
		get() = safeGetDisplayName(mOriginalPublicationPlace)

	val extras: List<Extra>
		get() {
			if (mExtras == null) {
				mExtras = getManyToManyFor(BookExtra::class.java, "bookextra", Extra::class.java, "extra")
			}
			return mExtras!!
		}

	val extraStringList: List<String>
		get() = LookUpItem.getDisplayStringList(extras)

	fun getPublicationPlaceString(): String {
		return safeGetDisplayName(mPublicationPlace)
	}

	fun getPublisher(): Publisher? {
		return publisher
	}

	val boxSetString: String
		get() = safeGetDisplayName(boxSet)

	fun getBoxSetOrder(): Int {
		return boxSetOrder
	}

	val editors: List<Editor>
		get() {
			if (mEditors == null) {
				mEditors = getManyToManyFor(BookEditor::class.java, "bookeditor", Editor::class.java, "editor")
			}
			return mEditors!!
		}

	val editorStringList: List<String>
		get() = LookUpItem.getDisplayStringList(editors)

	val forewordAuthors: List<ForewordAuthor>
		get() {
			if (mForewordAuthors == null) {
				mForewordAuthors = getManyToManyFor(BookForewordAuthor::class.java, "bookforewordauthor", ForewordAuthor::class.java, "forewordauthor")
			}
			return mForewordAuthors!!
		}

	val forewordAuthorStringList: List<String>
		get() = LookUpItem.getDisplayStringList(forewordAuthors)

	fun getDewey(): String? {
		return dewey
	}

	fun getISBN(): String? {
		return iSBN
	}

	fun getIssueNumber(): String? {
		return issueNumber
	}

	val illustrators: List<Illustrator>
		get() {
			if (mIllustrators == null) {
				mIllustrators = getManyToManyFor(BookIllustrator::class.java, "bookillustrator", Illustrator::class.java, "illustrator")
			}
			return mIllustrators!!
		}

	val illustratorStringList: List<String>
		get() = LookUpItem.getDisplayStringList(illustrators)

	fun getLoC(): String? {
		return loC
	}

	fun getLoCControlNumber(): String? {
		return loCControlNumber
	}

	fun getMyRating(): Int {
		return myRating
	}

	/**
	 * Goes through getPlotNote(), so on a book without a plot note this has the same insert side
	 * effect.
	 */
	fun getNotes(): String? {
		val plotNote = getPlotNote()
		return plotNote.note
	}

	fun getNumberLine(): String? {
		return numberLine
	}

	fun getOriginalPublicationDateDay(): Int {
		return originalPublicationDateDay
	}

	fun getOriginalPublicationDateMonth(): Int {
		return originalPublicationDateMonth
	}

	fun getOriginalPublicationDateYear(): Int {
		return originalPublicationDateYear
	}

	fun getOriginalSubtitle(): String? {
		return originalSubtitle
	}

	fun getOriginalTitle(): String? {
		return originalTitle
	}

	fun getPageCount(): Int {
		return pageCount
	}

	/**
	 * Same lazy creation as getNotes(): the plot note is made on first access if absent.
	 */
	fun getPlot(): String? {
		val plotNote = getPlotNote()
		return plotNote.plot
	}

	fun getPrintNumber(): Int {
		return printNumber
	}

	fun getPublicationDateDay(): Int {
		return publicationDateDay
	}

	fun getPublicationDateMonth(): Int {
		return publicationDateMonth
	}

	fun getReadIt(): Boolean {
		return readIt
	}

	fun getReadDateDay(): Int {
		return readDateDay
	}

	fun getReadDateMonth(): Int {
		return readDateMonth
	}

	fun getReadDateYear(): Int {
		return readDateYear
	}

	/**
	 * Builds a fresh list on every call; nothing is cached. mReadEvents must already be set, or
	 * the !! throws.
	 */
	val readEvents: List<EditReadEvent>
		get() {
			val readEvents = ArrayList<EditReadEvent>()
			val it: CloseableIterator<ReadEvent>
			it = mReadEvents!!.closeableIterator()
			while (it.hasNext()) {
				val readEvent = it.next()
				readEvents.add(EditReadEvent.getEditReadEventForReadEvent(readEvent))
			}
			// Releases the underlying database cursor that closeableIterator() holds open.
			it.closeQuietly()
			return readEvents
		}

	fun getSeries(): Series? {
		return series
	}

	val genres: List<Genre>
		get() {
			if (mGenres == null) {
				mGenres = getManyToManyFor(BookGenre::class.java, "bookgenre", Genre::class.java, "genre")
			}
			return mGenres!!
		}

	val genreStringList: List<String>
		get() {
			val genreList = ArrayList<String>()
			for (genre in genres) {
				genreList.add(genre.displayName)
			}
			return genreList
		}

	val coverArtists: List<CoverArtist>
		get() {
			if (mCoverArtists == null) {
				mCoverArtists = getManyToManyFor(BookCoverArtist::class.java, "bookcoverartist", CoverArtist::class.java, "coverartist")
			}
			return mCoverArtists!!
		}

	val coverArtistStringList: List<String>
		get() = LookUpItem.getDisplayStringList(coverArtists)

	val narrators: List<Narrator>
		get() {
			if (mNarrators == null) {
				mNarrators = getManyToManyFor(BookNarrator::class.java, "booknarrator", Narrator::class.java, "narrator")
			}
			return mNarrators!!
		}

	val narratorStringList: List<String>
		get() = LookUpItem.getDisplayStringList(narrators)

	val ghostwriters: List<Ghostwriter>
		get() {
			if (mGhostwriters == null) {
				mGhostwriters = getManyToManyFor(BookGhostwriter::class.java, "bookghostwriter", Ghostwriter::class.java, "ghostwriter")
			}
			return mGhostwriters!!
		}

	val ghostWriterStringList: List<String>
		get() = LookUpItem.getDisplayStringList(ghostwriters)

	val photographers: List<Photographer>
		get() {
			if (mPhotographers == null) {
				mPhotographers = getManyToManyFor(BookPhotographer::class.java, "bookphotographer", Photographer::class.java, "photographer")
			}
			return mPhotographers!!
		}

	val photographerStringList: List<String>
		get() = LookUpItem.getDisplayStringList(photographers)

	fun getDateAdded(): Long {
		return dateAdded
	}

	/**
	 * Throws Error, not Exception, so a catch (e: Exception) will not stop it; callers must use
	 * the decimal getters.
	 */
	override fun getPurchasePrice(): String {
		throw Error("Use getCurrentValueDecimal")
	}

	/**
	 * Same as getPurchasePrice(): always throws, so use getMyValueDecimal().
	 */
	override fun getCurrentValue(): String {
		throw Error("Use getCurrentValueDecimal")
	}

	/**
	 * Unlike the other price getters, this passes a null from the helper through unchanged, so
	 * callers must handle null.
	 */
	fun getCoreValueDecimal(): BigDecimal? {
		return PriceStringUtils.getDecimalForCents(mCoreValueCents)
	}

	fun getCoverPriceDecimal(): BigDecimal {
		val decimalForCents = PriceStringUtils.getDecimalForCents(mCoverPriceCents)
		// A null result from the helper becomes zero, so this never returns null.
		return decimalForCents ?: BigDecimal.ZERO
	}

	fun getMyValueDecimal(): BigDecimal {
		val decimalForCents = PriceStringUtils.getDecimalForCents(mMyValueCents)
		return decimalForCents ?: BigDecimal.ZERO
	}

	fun getPurchasePriceDecimal(): BigDecimal {
		val decimalForCents = PriceStringUtils.getDecimalForCents(mPurchasePriceCents)
		return decimalForCents ?: BigDecimal.ZERO
	}

	fun getFrontCoverWidth(): Int {
		return frontCoverWidth
	}

	fun getFrontCoverHeight(): Int {
		return frontCoverHeight
	}

	/**
	 * Always true for books, whatever the box set holds.
	 */
	override fun getCloudV2HasCustomBoxSetCover(): Boolean {
		return true
	}

	override fun getCloudV2HasCustomBoxSetBackCover(): Boolean {
		return true
	}

	fun getHasDustJacket(): Boolean {
		return hasDustJacket
	}

	/**
	 * Height is stored as a whole number; the result has scale 0, e.g. 240 gives 240.
	 */
	fun getHeightMm(): BigDecimal {
		return BigDecimal(mHeight)
	}

	/**
	 * Creates the plot note on first access, so even a plain read can insert a row. When a queue
	 * list is present, the new note is only added to it and left unsaved. Otherwise it is created
	 * through the DAO at once; if that throws, the trace is printed and the unsaved note is still
	 * cached and returned.
	 */
	override fun getPlotNote(): PlotNote {
		if (mPlotNote == null) {
			val plotNote = PlotNote()
			// A non-null queue means plot-note inserts are deferred, so whoever owns the list must
			// persist its entries.
			if (mScheduledPlotNoteInsert != null) {
				mScheduledPlotNoteInsert!!.add(plotNote)
			} else {
				try {
					mDatabase.getDaoForClass(PlotNote::class.java).create(plotNote)
				} catch (e: SQLException) {
					e.printStackTrace()
				}

			}
			// Cached even when the DAO create failed, so later calls return this same instance and
			// never retry the insert.
			mPlotNote = plotNote
		}
		return mPlotNote!!
	}

	/**
	 * Books never have a backdrop image.
	 */
	override fun getBackdropPath(): String? {
		return null
	}

	/**
	 * Copies the collection into a new list on each call, in the "order" column's order. mLinks
	 * must be set, or the !! throws.
	 */
	val links: List<Link>
		get() {
			val links = ArrayList<Link>()
			val it: CloseableIterator<Link>
			it = mLinks!!.closeableIterator()
			while (it.hasNext()) {
				val link = it.next()
				links.add(link)
			}
			it.closeQuietly()
			return links
		}

	override fun getProgressString(): String {
		// Title and author names are joined with " - ".
		return CLZStringUtils.concatWithSeparatorNotNull(title, commaSeparatedAuthorDisplayNames, " - ")
	}

	/**
	 * Returns null with no cast when there is no box set. If there is one, the helper must be a
	 * FilePathHelperBooks, or a ClassCastException is thrown.
	 */
	override fun getBoxSetFrontCoverPath(helper: FilePathHelper): String? {
		val bs = boxSet
		return bs?.getBoxSetImagePath(helper as FilePathHelperBooks)
	}

	/**
	 * Same null handling and cast rule as the front cover path.
	 */
	override fun getBoxSetBackCoverPath(helper: FilePathHelper): String? {
		val bs = boxSet
		return bs?.getBoxSetBackCoverImagePath(helper as FilePathHelperBooks)
	}

	val commaSeparatedAuthorDisplayNames: String
		get() {
			val authors = authors
			val authorStrings = ArrayList<String>()
			for (author in authors) {
				authorStrings.add(author.displayName)
			}
			// An empty author list gives an empty string; the names keep the order of the authors
			// list.
			return StringUtils.join(authorStrings, ", ")
		}
}
