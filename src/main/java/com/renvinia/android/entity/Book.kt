package com.renvinia.android.entity

import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.entity.manytomany.BookGenre
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.j256.ormlite.dao.CloseableIterator
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import java.util.ArrayList
import org.apache.commons.lang3.StringUtils

/**
 * A book in the collection. Scalar values are stored in columns of the "book" table. Lookup values
 * are stored as foreign ids and loaded with the book. Loans, links and read events come from child
 * tables.
 */
@DatabaseTable(tableName = Book.TABLE_NAME)
class Book : Collectible() {

	companion object {
		const val TABLE_NAME = "book"

		const val COLUMN_NAME_ISBN = "isbn"
		const val COLUMN_NAME_LOC = "loc"
		const val COLUMN_NAME_LOC_CONTROL_NUMBER = "locControlNumber"
		const val COLUMN_NAME_OWNER = "owner_id"
		const val COLUMN_NAME_ISSUE_NUMBER = "issueNumber"
		const val COLUMN_NAME_PLOTNOTE = "plotNote_id"
		const val COLUMN_NAME_SUBTITLE = "subTitle"
		const val COLUMN_NAME_NUMBER_LINE = "numberline"
		const val COLUMN_NAME_DEWEY = "dewey"

		const val COLUMN_NAME_MY_RATING = "myrating"
		const val COLUMN_NAME_BOXSET = "boxset_id"
		const val COLUMN_NAME_BOXSET_ORDER = "boxsetOrder"
		const val COLUMN_NAME_SERIES = "series_id"
		const val COLUMN_NAME_VOLUME = "volume_id"

		const val COLUMN_NAME_DUST_JACKET_CONDITION = "dustJacketCondition_id"
		const val COLUMN_NAME_PAPER_TYPE = "paperType_id"
		const val COLUMN_NAME_EDITION = "edition_id"
		const val COLUMN_NAME_CONDITION = "condition_id"
		const val COLUMN_NAME_DUST_JACKET = "dustjacket"
		const val COLUMN_NAME_FIRST_EDITION = "firstEdition"
		const val COLUMN_NAME_FORMAT = "format_id"
		const val COLUMN_NAME_ABRIDGED = "abridged"

		const val COLUMN_NAME_READIT = "readit"
		const val COLUMN_NAME_READ_DATE_DAY = "readDateDay"
		const val COLUMN_NAME_READ_DATE_MONTH = "readDateMonth"
		const val COLUMN_NAME_READ_DATE_YEAR = "readDateYear"

		const val COLUMN_NAME_HEIGHT = "height"
		const val COLUMN_NAME_WIDTH = "width"
		const val COLUMN_NAME_SPINE_THICKNESS = "spineThickness"
		const val COLUMN_NAME_WEIGHT = "weightMilligrams"
		const val COLUMN_NAME_AUDIO_BOOK_LENGTH = "audioBookLength"
		const val COLUMN_NAME_FRONT_COVER_WIDTH = "frontCoverWidth"
		const val COLUMN_NAME_FRONT_COVER_HEIGHT = "frontCoverHeight"
		const val COLUMN_NAME_PAGE_COUNT = "pageCount"

		const val COLUMN_NAME_PUBLICATION_DATE_DAY = "publicationDateDay"
		const val COLUMN_NAME_PUBLICATION_DATE_MONTH = "publicationDateMonth"
		const val COLUMN_NAME_YEAR = "year"

		const val COLUMN_NAME_COUNTRY = "country_id"
		const val COLUMN_NAME_LANGUAGE = "language_id"
		const val COLUMN_NAME_PUBLISHER = "publisher_id"
		const val COLUMN_NAME_PUBLICATION_PLACE = "publicationPlace_id"
		const val COLUMN_NAME_PRINTED_BY = "printedBy_id"
		const val COLUMN_NAME_PRINT_NUMBER = "printNumber"

		const val COLUMN_NAME_ORIGINAL_TITLE = "originalTitle"
		const val COLUMN_NAME_ORIGINAL_SUBTITLE = "originalSubtitle"
		const val COLUMN_NAME_ORIGINAL_LANGUAGE = "originalLanguage_id"
		const val COLUMN_NAME_ORIGINAL_COUNTRY = "originalCountry_id"
		const val COLUMN_NAME_ORIGINAL_PUBLISHER = "originalPublisher_id"
		const val COLUMN_NAME_ORIGINAL_PUBLICATION_PLACE = "originalPublicationPlace_id"
		const val COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_DAY = "originalPublicationDateDay"
		const val COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_MONTH = "originalPublicationDateMonth"
		const val COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_YEAR = "originalPublicationDateYear"

		const val COLUMN_NAME_PURCHASE_PRICE_CENTS = "purchasePriceCents"
		const val COLUMN_NAME_COVER_PRICE = "coverPrice"
		const val COLUMN_NAME_COVER_PRICE_CENTS = "coverPriceCents"
		const val COLUMN_NAME_CORE_VALUE_CENTS = "coreValueCents"
		const val COLUMN_NAME_MY_VALUE_CENTS = "currentValueCents"

		const val COLUMN_NAME_SOLD_PRICE_CENTS = "soldPriceCents"
		const val COLUMN_NAME_SOLD_DATE_DAY = "soldDateDay"
		const val COLUMN_NAME_SOLD_DATE_MONTH = "soldDateMonth"
		const val COLUMN_NAME_SOLD_DATE_YEAR = "soldDateYear"

		const val COLUMN_NAME_DATE_MODIFIED = "dateModified"
		const val COLUMN_NAME_DATE_ADDED = "dateAdded"

		const val COLUMN_NAME_AUTHOR_SORT = "authorSortString"

		const val COLUMN_NAME_QUICKSEARCH_AUTHOR = "quickSearchAuthor"
		const val COLUMN_NAME_QUICKSEARCH_TITLE = "quickSearchTitle"

		const val COLUMN_NAME_LOCATION = "location_id"
		const val COLUMN_NAME_STORE = "store_id"

		private const val CONNECT_ROLE_ID_AUTHOR = "dfAuthor"
		private const val CONNECT_ROLE_ID_TRANSLATOR = "dfTranslator"
		private const val CONNECT_ROLE_ID_FOREWORD_AUTHOR = "dfForewordAuthor"
		private const val CONNECT_ROLE_ID_EDITOR = "dfEditor"
		private const val CONNECT_ROLE_ID_GHOSTWRITER = "dfGhostwriter"
		private const val CONNECT_ROLE_ID_ILLUSTRATOR = "dfIllustrator"
		private const val CONNECT_ROLE_ID_PHOTOGRAPHER = "dfPhotographer"
		private const val CONNECT_ROLE_ID_COVER_ARTIST = "dfCoverDesigner"
		private const val CONNECT_ROLE_ID_NARRATOR = "dfNarrator"

		/**
		 * A string because the defaultValue annotation attribute takes a string. It is the column
		 * default for boxsetOrder.
		 */
		const val BOXSET_ORDER_DEFAULT_VALUE = "999999"

		private const val LOG = "Book"

		/**
		 * True for null, for "" and for exactly "0". Values such as "00" or " 0" count as not
		 * empty.
		 */
		private fun isEmptyOrZero(value: String?): Boolean {
			if (StringUtils.isEmpty(value)) {
				return true
			}
			if ("0" == value) {
				return true
			}
			return false
		}
	}

	@DatabaseField(columnName = COLUMN_NAME_ISBN) private var iSBN: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ISSUE_NUMBER) private var issueNumber: String? = null
	@DatabaseField(columnName = COLUMN_NAME_LOC) private var loC: String? = null
	@DatabaseField(columnName = COLUMN_NAME_LOC_CONTROL_NUMBER) private var loCControlNumber: String? = null
	@DatabaseField(columnName = COLUMN_NAME_NUMBER_LINE) private var numberLine: String? = null
	@DatabaseField(columnName = COLUMN_NAME_DEWEY) private var dewey: String? = null
	@DatabaseField(columnName = COLUMN_NAME_SUBTITLE) private var subtitle: String? = null

	@DatabaseField(columnName = COLUMN_NAME_ABRIDGED) private var isAbridged: Boolean = false
	@DatabaseField(columnName = COLUMN_NAME_DUST_JACKET) private var hasDustJacket: Boolean = false
	@DatabaseField(columnName = COLUMN_NAME_FIRST_EDITION) private var isFirstEdition: Boolean = false
	@DatabaseField(columnName = COLUMN_NAME_MY_RATING) private var myRating: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READIT) var readIt: Boolean = false

	/**
	 * Every foreignAutoRefresh field is loaded from its own table whenever a book is loaded, so
	 * each extra foreign field adds queries per book.
	 */
	@DatabaseField(columnName = COLUMN_NAME_BOXSET, foreign = true, foreignAutoRefresh = true) private var boxSet: BoxSet? = null
	@DatabaseField(columnName = COLUMN_NAME_BOXSET_ORDER, defaultValue = Book.BOXSET_ORDER_DEFAULT_VALUE) private var boxSetOrder: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SERIES, foreign = true, foreignAutoRefresh = true) private var series: Series? = null
	@DatabaseField(columnName = COLUMN_NAME_VOLUME, foreign = true, foreignAutoRefresh = true) private var volume: Volume? = null

	@DatabaseField(columnName = COLUMN_NAME_PAPER_TYPE, foreign = true, foreignAutoRefresh = true) private var paperType: PaperType? = null
	@DatabaseField(columnName = COLUMN_NAME_CONDITION, foreign = true, foreignAutoRefresh = true) private var condition: Condition? = null
	@DatabaseField(columnName = COLUMN_NAME_EDITION, foreign = true, foreignAutoRefresh = true) private var edition: Edition? = null
	@DatabaseField(columnName = COLUMN_NAME_FORMAT, foreign = true, foreignAutoRefresh = true) private var format: Format? = null

	/**
	 * A read date is kept as three separate int columns, not as one date value.
	 */
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_DAY) var readDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_MONTH) var readDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_YEAR) var readDateYear: Int = 0

	/**
	 * The column name gives the unit as milligrams, so 350 g is stored as 350000.
	 */
	@DatabaseField(columnName = COLUMN_NAME_WEIGHT) private var mWeightMilliGrams: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_HEIGHT) private var mHeight: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_WIDTH) private var mWidth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SPINE_THICKNESS) private var mSpineThickness: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_AUDIO_BOOK_LENGTH) private var audioBookLength: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_PAGE_COUNT) private var pageCount: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_WIDTH) private var frontCoverWidth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_HEIGHT) private var frontCoverHeight: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_DATE_DAY) private var publicationDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_DATE_MONTH) private var publicationDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_YEAR) private var year: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_COUNTRY, foreign = true, foreignAutoRefresh = true) private var country: Country? = null
	@DatabaseField(columnName = COLUMN_NAME_LANGUAGE, foreign = true, foreignAutoRefresh = true) private var language: Language? = null
	@DatabaseField(columnName = COLUMN_NAME_PUBLISHER, foreign = true, foreignAutoRefresh = true) private var publisher: Publisher? = null
	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_PLACE, foreign = true, foreignAutoRefresh = true) private var mPublicationPlace: PublicationPlace? = null
	@DatabaseField(columnName = COLUMN_NAME_PRINTED_BY, foreign = true, foreignAutoRefresh = true) private var printedBy: PrintedBy? = null
	@DatabaseField(columnName = COLUMN_NAME_PRINT_NUMBER) private var printNumber: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_TITLE) private var originalTitle: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_SUBTITLE) private var originalSubtitle: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_LANGUAGE, foreign = true, foreignAutoRefresh = true) private var originalLanguage: Language? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_COUNTRY, foreign = true, foreignAutoRefresh = true) private var originalCountry: Country? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLISHER, foreign = true, foreignAutoRefresh = true) private var originalPublisher: Publisher? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_PLACE, foreign = true, foreignAutoRefresh = true) private var mOriginalPublicationPlace: PublicationPlace? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_DAY) private var originalPublicationDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_MONTH) private var originalPublicationDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_YEAR) private var originalPublicationDateYear: Int = 0

	/**
	 * Money is stored as whole cents, so 12.34 is stored as 1234.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PURCHASE_PRICE_CENTS) private var mPurchasePriceCents: Int = 0
	/**
	 * The cover price is also kept as text, next to the cents value below.
	 */
	@DatabaseField(columnName = COLUMN_NAME_COVER_PRICE) private var mCoverPrice: String? = null
	@DatabaseField(columnName = COLUMN_NAME_COVER_PRICE_CENTS) private var mCoverPriceCents: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_CORE_VALUE_CENTS) private var mCoreValueCents: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_MY_VALUE_CENTS) private var mMyValueCents: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_SOLD_PRICE_CENTS) private var mSoldPriceCents: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_DAY) private var soldDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_MONTH) private var soldDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_YEAR) private var soldDateYear: Int = 0

	/**
	 * Stored as a Long, unlike the day/month/year int fields used for the other dates.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DATE_ADDED) private var dateAdded: Long = 0
	@DatabaseField(columnName = COLUMN_NAME_DATE_MODIFIED) private var mDateModified: Long = 0

	@DatabaseField(columnName = COLUMN_NAME_QUICKSEARCH_AUTHOR) private var mQuickSearchAuthor: String? = null
	@DatabaseField(columnName = COLUMN_NAME_QUICKSEARCH_TITLE) private var mQuickSearchTitle: String? = null

	@DatabaseField(columnName = COLUMN_NAME_DUST_JACKET_CONDITION, foreign = true, foreignAutoRefresh = true) private var mDustJacketCondition: Condition? = null
	@DatabaseField(columnName = COLUMN_NAME_OWNER, foreign = true, foreignAutoRefresh = true) private var owner: Owner? = null
	/**
	 * foreignAutoCreate makes ORMLite insert the PlotNote row when this book is created, if the
	 * note has no id yet.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PLOTNOTE, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true) private var mPlotNote: PlotNote? = null
	@DatabaseField(columnName = COLUMN_NAME_LOCATION, foreign = true, foreignAutoRefresh = true) private var location: Location? = null
	@DatabaseField(columnName = COLUMN_NAME_STORE, foreign = true, foreignAutoRefresh = true) private var store: Store? = null
	/**
	 * There is no COLUMN_NAME constant for this column, so queries have to use this literal name.
	 */
	@DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true) private var mSubCollection: SubCollection? = null

	private var mExtras: List<Extra>? = null

	private var mAuthors: List<Author>? = null
	private var mTranslators: List<Translator>? = null
	private var mForewordAuthors: List<ForewordAuthor>? = null
	private var mIllustrators: List<Illustrator>? = null
	private var mPhotographers: List<Photographer>? = null
	private var mCoverArtists: List<CoverArtist>? = null
	private var mEditors: List<Editor>? = null
	private var mSignedByList: List<SignedBy>? = null
	private var mNarrators: List<Narrator>? = null
	private var mGhostwriters: List<Ghostwriter>? = null

	private var mGenres: List<Genre>? = null
	private var mSubjects: List<Subject>? = null
	private var mTags: List<Tag>? = null

	/**
	 * Lazy: iterating queries the database each time, and an iterator that stops early must be
	 * closed.
	 */
	@ForeignCollectionField(eager = false, orderColumnName = "order") private var mLinks: ForeignCollection<Link>? = null
	/**
	 * Eager: all read events are loaded with the book, in sortOrder order.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "sortOrder") private var mReadEvents: ForeignCollection<ReadEvent>? = null
	@ForeignCollectionField(eager = true) var mLoans: ForeignCollection<Loan>? = null
	@ForeignCollectionField(eager = true, orderColumnName = "rank") private var mLoanV2s: ForeignCollection<LoanV2>? = null

	private var mScheduledLoanInsert: List<Loan>? = null
	private var mScheduledLoanerInsert: List<Loaner>? = null
	private var mScheduledPlotNoteInsert: List<PlotNote>? = null
	private var mScheduledBookAuthorInsert: List<BookAuthor>? = null
	private var mScheduledBookGenreInsert: List<BookGenre>? = null
	private var mScheduledBookSubjectInsert: List<BookSubject>? = null
	private var mScheduledBookTagInsert: List<BookTag>? = null

	/**
	 * Deletes every loan row of both kinds for this book. Each collection is refreshed first so
	 * rows added since it was loaded are deleted too, and refreshed again afterwards so it no
	 * longer holds the deleted rows. An SQLException is only printed: the loans then stay in place
	 * and the caller is not told.
	 */
	private fun clearLoans() {
		val loanV2s = mLoanV2s

		if (loanV2s != null) {
			try {
				loanV2s.refreshCollection()
				// The rows are copied into a plain list before deleting, so the DAO gets a fixed
				// snapshot rather than the live collection it is changing.
				mDatabase.getDaoForClass(LoanV2::class.java).delete(ArrayList(loanV2s))
				mLoanV2s!!.refreshCollection()
			} catch (e: SQLException) {
				e.printStackTrace()
			}

		}

		val loans = mLoans

		if (loans != null) {
			try {
				loans.refreshCollection()
				// Legacy Loan rows are cleared as well, so a book keeps no loan of either kind
				// after this call.
				mDatabase.getDaoForClass(Loan::class.java).delete(ArrayList(loans))
				mLoans!!.refreshCollection()
			} catch (e: SQLException) {
				e.printStackTrace()
			}

		}
	}

	// Returns the first loan that has no return date yet
	private fun getMostRecentOpenLoan(): LoanV2? {
		// Refreshes first so that a loan added or returned since this book was loaded is taken
		// into account.
		refreshLoanV2Collection()

		if (mLoanV2s != null) {
			// The collection is ordered by "rank", so the result is the first open loan in that
			// order. Null comes back when there is no collection or every loan has a return date.
			val iterator: CloseableIterator<LoanV2> = mLoanV2s!!.closeableIterator()
			try {
				while (iterator.hasNext()) {
					val loanV2 = iterator.next()
					if (!loanV2.hasReturnDate()) {
						return loanV2
					}
				}
			} finally {
				// Runs on the early return too, so the iterator is always closed. A failure while
				// closing is only printed.
				try {
					iterator.close()
				} catch (e: SQLException) {
					e.printStackTrace()
				}
			}
		}

		return null
	}

	/**
	 * A failed refresh is only printed, so the collection keeps its earlier contents.
	 */
	private fun refreshLoanV2Collection() {
		if (mLoanV2s != null) {
			try {
				mLoanV2s!!.refreshCollection()
			} catch (e: SQLException) {
				e.printStackTrace()
			}

		}
	}

	/**
	 * Appends the given events after the existing ones and assigns a new list instead of changing
	 * the old one. Duplicates are kept. An empty list still reassigns readEvents with the same
	 * contents.
	 */
	fun addReadEvents(items: List<EditReadEvent>) {
		val newReadEvents = ArrayList<EditReadEvent>()
		newReadEvents.addAll(readEvents)
		newReadEvents.addAll(items)
		readEvents = newReadEvents
	}

}
