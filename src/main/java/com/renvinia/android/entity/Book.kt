/*
 * Maps one row of the book table through ORMLite and moves its data between the database, several
 * XML formats and the add and edit flows. Plain columns live in annotated fields. Lookup values
 * such as publisher or format are foreign rows resolved by display name. Credits, genres,
 * subjects, tags and extras are read lazily through link tables and cached in per-role lists, and
 * the matching setter clears each cache. XML comes in through three paths: loadFromXML for desktop
 * import, which queues rows that prepareDelayedInsertsBuffers must set up first and
 * performDelayedInserts writes later; updateWithConnectSyncXml for cloud sync; and
 * updateWithCoreXml, which fills empty fields unless overwriting is requested. XML goes out
 * through generateConnectXML, exportToSubmitToCoreXml and toTemplateXML, while money and weight
 * are stored as whole cents and milligrams behind BigDecimal properties.
 */
package com.renvinia.android.entity

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchBooks
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.ImageUpdateResult
import com.renvinia.android.XMLExport
import com.renvinia.android.XMLImport
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseHelperBooks
import com.renvinia.android.database.SimpleLookupItem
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
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.Dimensions
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.iap.License
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetailBook
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsBooks
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.util.CoverDownloader
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.ISBNUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.j256.ormlite.dao.CloseableIterator
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.sql.SQLException
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.StringUtils.isNotEmpty
import org.apache.commons.validator.routines.ISBNValidator

/**
 * Each instance is one row of the book table. ORMLite fills the annotated fields when it reads a
 * row and writes them back on create or update. The unannotated list caches and scheduled-insert
 * buffers exist only in memory and are never stored.
 */
@DatabaseTable(tableName = Book.TABLE_NAME)
class Book : Collectible() {

	companion object {
		const val TABLE_NAME = "book"

		const val COLUMN_NAME_ISBN = "isbn"
		const val COLUMN_NAME_LOC = "loc"
		const val COLUMN_NAME_LOC_CONTROL_NUMBER = "locControlNumber"
		/**
		 * Names ending in _id belong to foreign fields (foreign = true below). ORMLite stores only
		 * the referenced row's id in such a column.
		 */
		const val COLUMN_NAME_OWNER = "owner_id"
		const val COLUMN_NAME_ISSUE_NUMBER = "issueNumber"
		const val COLUMN_NAME_PLOTNOTE = "plotNote_id"
		const val COLUMN_NAME_SUBTITLE = "subTitle"
		const val COLUMN_NAME_NUMBER_LINE = "numberline"
		const val COLUMN_NAME_DEWEY = "dewey"

		const val COLUMN_NAME_MY_RATING = "myrating"
		/**
		 * boxset_id refers to the BoxSet row, and boxsetOrder holds this book's position inside
		 * that box set. The two are written together by updateWithConnectSyncXml.
		 */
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
		/**
		 * The column name says milligrams while the exposed property is weightGrams. WeightUnit
		 * does the conversion both ways.
		 */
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

		/**
		 * Every money column except coverPrice is an integer count of cents. The BigDecimal
		 * properties further down convert through PriceStringUtils, and toTemplateXML formats the
		 * cents directly for its value fallback.
		 */
		const val COLUMN_NAME_PURCHASE_PRICE_CENTS = "purchasePriceCents"
		const val COLUMN_NAME_COVER_PRICE = "coverPrice"
		const val COLUMN_NAME_COVER_PRICE_CENTS = "coverPriceCents"
		const val COLUMN_NAME_CORE_VALUE_CENTS = "coreValueCents"
		const val COLUMN_NAME_MY_VALUE_CENTS = "currentValueCents"

		const val COLUMN_NAME_SOLD_PRICE_CENTS = "soldPriceCents"
		const val COLUMN_NAME_SOLD_DATE_DAY = "soldDateDay"
		const val COLUMN_NAME_SOLD_DATE_MONTH = "soldDateMonth"
		const val COLUMN_NAME_SOLD_DATE_YEAR = "soldDateYear"

		/**
		 * Both timestamps are filled by setDateAdded and setDateModified from
		 * CLZUtils.getUnixTimeStampForDate. They are exchanged with cloud sync as epoch values
		 * (addeddate, modifieddate).
		 */
		const val COLUMN_NAME_DATE_MODIFIED = "dateModified"
		const val COLUMN_NAME_DATE_ADDED = "dateAdded"

		const val COLUMN_NAME_AUTHOR_SORT = "authorSortString"

		/**
		 * Both columns are derived values rebuilt by syncDuplicateFields from the title and the
		 * author names. They are not entered directly.
		 */
		const val COLUMN_NAME_QUICKSEARCH_AUTHOR = "quickSearchAuthor"
		const val COLUMN_NAME_QUICKSEARCH_TITLE = "quickSearchTitle"

		const val COLUMN_NAME_LOCATION = "location_id"
		const val COLUMN_NAME_STORE = "store_id"

		/**
		 * These are the role identifiers of the cloud credit format. generateConnectXML writes the
		 * same text as literals and updateWithConnectSyncXml matches against literals, so all
		 * three places must keep identical spellings or credits stop round-tripping.
		 */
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
		 * It is a String because an annotation defaultValue takes text. ORMLite uses it as the
		 * column default for boxSetOrder, and updateWithConnectSyncXml parses the same digits when
		 * a book has no box set, so both paths give the same order value.
		 */
		const val BOXSET_ORDER_DEFAULT_VALUE = "999999"

		private const val LOG = "Book"

		/**
		 * Returns true for null, the empty string and the exact text "0". Anything else counts as
		 * set, so "00" or "0.0" returns false.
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

        /**
         * These are plain text keys naming book fields. Some match column names above (subTitle,
         * isbn, dewey, loc, locControlNumber, originalTitle), and others such as coverFrontFile or
         * searchFields name no column of this class.
         */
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

	/**
	 * Holds the ISBN exactly as entered or imported, and no setter normalises it.
	 * updateSearchFields adds the converted ISBN-10 or ISBN-13 form to the search text but never
	 * writes it back here.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ISBN) private var iSBN: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ISSUE_NUMBER) private var issueNumber: String? = null
	@DatabaseField(columnName = COLUMN_NAME_LOC) private var loC: String? = null
	@DatabaseField(columnName = COLUMN_NAME_LOC_CONTROL_NUMBER) private var loCControlNumber: String? = null
	@DatabaseField(columnName = COLUMN_NAME_NUMBER_LINE) private var numberLine: String? = null
	@DatabaseField(columnName = COLUMN_NAME_DEWEY) private var dewey: String? = null
	/**
	 * Readable from outside but assignable only inside the class or through setSubtitle.
	 */
	@DatabaseField(columnName = COLUMN_NAME_SUBTITLE) var subtitle: String? = null
		private set

	/**
	 * These flags are written by quick fill, copyFrom, the setters and the sync imports. On export
	 * they become yes/no tags via appendYesNoWithTagName.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ABRIDGED) private var isAbridged: Boolean = false
	@DatabaseField(columnName = COLUMN_NAME_DUST_JACKET) private var hasDustJacket: Boolean = false
	@DatabaseField(columnName = COLUMN_NAME_FIRST_EDITION) private var isFirstEdition: Boolean = false
	/**
	 * myRating is stored as a plain Int with no range check here. Quick fill, field defaults,
	 * desktop import and cloud sync all assign it directly.
	 */
	@DatabaseField(columnName = COLUMN_NAME_MY_RATING) private var myRating: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READIT) private var readIt: Boolean = false

	/**
	 * foreignAutoRefresh makes ORMLite load the full BoxSet row whenever this book is read, not
	 * just its id. The same holds for each foreign field below, so each book read can bring extra
	 * reads for these rows.
	 */
	@DatabaseField(columnName = COLUMN_NAME_BOXSET, foreign = true, foreignAutoRefresh = true) var boxSet: BoxSet? = null
		private set
	/**
	 * Gives this book's position in its box set. New rows take 999999 from the column default, and
	 * cloud sync writes the XML rank or that same default.
	 */
	@DatabaseField(columnName = COLUMN_NAME_BOXSET_ORDER, defaultValue = Book.BOXSET_ORDER_DEFAULT_VALUE) private var boxSetOrder: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SERIES, foreign = true, foreignAutoRefresh = true) private var series: Series? = null
	/**
	 * Volume and the lookups that follow have two kinds of setter. setX(String) resolves a name
	 * through mDatabase, while setX(object) at the bottom of the class assigns a row directly.
	 */
	@DatabaseField(columnName = COLUMN_NAME_VOLUME, foreign = true, foreignAutoRefresh = true) var volume: Volume? = null
		private set

	@DatabaseField(columnName = COLUMN_NAME_PAPER_TYPE, foreign = true, foreignAutoRefresh = true) var paperType: PaperType? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_CONDITION, foreign = true, foreignAutoRefresh = true) var condition: Condition? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_EDITION, foreign = true, foreignAutoRefresh = true) var edition: Edition? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_FORMAT, foreign = true, foreignAutoRefresh = true) var format: Format? = null
		private set

	/**
	 * The desktop import fills these three from its readingdate element. They are separate from
	 * the read events collection, which the UI and exports use for reading history.
	 */
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_DAY) private var readDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_MONTH) private var readDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_READ_DATE_YEAR) private var readDateYear: Int = 0

	/**
	 * The column name gives the unit as milligrams, so 350 g is stored as 350000.
	 * Integer milligrams avoid rounding error in storage, and the largest value that fits is
	 * Int.MAX_VALUE milligrams.
	 */
	@DatabaseField(columnName = COLUMN_NAME_WEIGHT) private var mWeightMilliGrams: Int = 0
	/**
	 * Height, width and spine thickness are whole millimetres. heightMm, widthMm and
	 * spineThicknessMm wrap them as BigDecimal, and their setters truncate any fraction (e.g.
	 * 198.6 becomes 198).
	 */
	@DatabaseField(columnName = COLUMN_NAME_HEIGHT) private var mHeight: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_WIDTH) private var mWidth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SPINE_THICKNESS) private var mSpineThickness: Int = 0
	/**
	 * A value of 0 means no length. toTemplateXML then writes an empty displayaudiobooklength, and
	 * other values go through CLZStringUtils.toHoursMinutesString and the preference's time
	 * display format.
	 */
	@DatabaseField(columnName = COLUMN_NAME_AUDIO_BOOK_LENGTH) var audioBookLength: Int = 0

	/**
	 * Written only through setNrOfPages or direct assignment, and copied into the pages value of
	 * the quick-fill read event. updateWithCoreXml fills it only while it is 0 unless overwriting.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PAGE_COUNT) private var pageCount: Int = 0

	/**
	 * Pixel dimensions of the large front cover file. setFrontCoverLargePath measures them from
	 * the image bounds, and copyFrom copies them.
	 */
	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_WIDTH) private var frontCoverWidth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_HEIGHT) private var frontCoverHeight: Int = 0

	/**
	 * Together with year, these form the publication date; 0 in any part means that part is unset.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_DATE_DAY) private var publicationDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_DATE_MONTH) private var publicationDateMonth: Int = 0
	/**
	 * 0 means no year. Quick fill only ever writes positive values here. Zero in year, month and
	 * day means unset; the core update fills the date only when all three are zero.
	 */
	@DatabaseField(columnName = COLUMN_NAME_YEAR) var year: Int = 0
		private set

	@DatabaseField(columnName = COLUMN_NAME_COUNTRY, foreign = true, foreignAutoRefresh = true) var country: Country? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_LANGUAGE, foreign = true, foreignAutoRefresh = true) var language: Language? = null
		private set
	/**
	 * publisher is private but still readable through getPublisher and publisherString.
	 * setPublisher has both a name form and an object form.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PUBLISHER, foreign = true, foreignAutoRefresh = true) private var publisher: Publisher? = null
	@DatabaseField(columnName = COLUMN_NAME_PUBLICATION_PLACE, foreign = true, foreignAutoRefresh = true) private var mPublicationPlace: PublicationPlace? = null
	@DatabaseField(columnName = COLUMN_NAME_PRINTED_BY, foreign = true, foreignAutoRefresh = true) var printedBy: PrintedBy? = null
		private set
	/**
	 * printNumber is exported as the printing tag in cloud and template XML.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PRINT_NUMBER) private var printNumber: Int = 0

	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_TITLE) private var originalTitle: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_SUBTITLE) private var originalSubtitle: String? = null
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_LANGUAGE, foreign = true, foreignAutoRefresh = true) var originalLanguage: Language? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_COUNTRY, foreign = true, foreignAutoRefresh = true) var originalCountry: Country? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLISHER, foreign = true, foreignAutoRefresh = true) var originalPublisher: Publisher? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_PLACE, foreign = true, foreignAutoRefresh = true) private var mOriginalPublicationPlace: PublicationPlace? = null
	/**
	 * These three parts form the original publication date, exported via dateToXML or
	 * appendDateForTemplateXml; 0 means unset.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_DAY) private var originalPublicationDateDay: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_MONTH) private var originalPublicationDateMonth: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_ORIGINAL_PUBLICATION_DATE_YEAR) private var originalPublicationDateYear: Int = 0

	/**
	 * Purchase price in cents. purchasePriceDecimal is the only accessor, because the String form
	 * getPurchasePrice throws.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PURCHASE_PRICE_CENTS) private var mPurchasePriceCents: Int = 0
	/**
	 * This string column has no reader or writer in this class. All price logic uses
	 * mCoverPriceCents.
	 */
	@DatabaseField(columnName = COLUMN_NAME_COVER_PRICE) private var mCoverPrice: String? = null
	@DatabaseField(columnName = COLUMN_NAME_COVER_PRICE_CENTS) private var mCoverPriceCents: Int = 0
	/**
	 * The core value comes from online data. updateWithCoreXml overwrites it whenever the
	 * download-values preference is on, and getTheValueCents ranks it after the user's own value.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CORE_VALUE_CENTS) private var mCoreValueCents: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_MY_VALUE_CENTS) private var mMyValueCents: Int = 0

	/**
	 * A sold price of 0 cents exports as the formatted zero produced by PriceStringUtils, because
	 * toTemplateXML writes soldprice unconditionally.
	 */
	@DatabaseField(columnName = COLUMN_NAME_SOLD_PRICE_CENTS) private var mSoldPriceCents: Int = 0
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_DAY) var soldDateDay: Int = 0
		private set
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_MONTH) var soldDateMonth: Int = 0
		private set
	@DatabaseField(columnName = COLUMN_NAME_SOLD_DATE_YEAR) var soldDateYear: Int = 0
		private set

	/**
	 * Seconds-based unix timestamps, per the parseUnixEpoch and appendUnixEpoch pairing used in
	 * cloud sync.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DATE_ADDED) private var dateAdded: Long = 0
	@DatabaseField(columnName = COLUMN_NAME_DATE_MODIFIED) private var mDateModified: Long = 0

	@DatabaseField(columnName = COLUMN_NAME_QUICKSEARCH_AUTHOR) private var mQuickSearchAuthor: String? = null
	@DatabaseField(columnName = COLUMN_NAME_QUICKSEARCH_TITLE) private var mQuickSearchTitle: String? = null

	/**
	 * The dust jacket condition points into the same Condition table as the book condition.
	 * setDustJacketCondition and setCondition therefore share one list of names.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DUST_JACKET_CONDITION, foreign = true, foreignAutoRefresh = true) private var mDustJacketCondition: Condition? = null
	/**
	 * owner, location and store are exported to cloud XML and template XML as lookup elements and
	 * filled from prefs in applyFieldDefaults.
	 */
	@DatabaseField(columnName = COLUMN_NAME_OWNER, foreign = true, foreignAutoRefresh = true) var owner: Owner? = null
		private set
	/**
	 * foreignAutoCreate makes ORMLite insert the PlotNote row when this book is created, if the
	 * note has no id yet, so setPlot can update it later.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PLOTNOTE, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true) private var mPlotNote: PlotNote? = null
	@DatabaseField(columnName = COLUMN_NAME_LOCATION, foreign = true, foreignAutoRefresh = true) var location: Location? = null
		private set
	@DatabaseField(columnName = COLUMN_NAME_STORE, foreign = true, foreignAutoRefresh = true) var store: Store? = null
		private set
	/**
	 * The column name is written inline rather than as a companion constant. subCollection exposes
	 * this field under the SubCollectionBase type and casts back on assignment.
	 */
	@DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true) private var mSubCollection: SubCollection? = null

	/**
	 * Cache for extras: null means not loaded yet, not empty. setExtras resets it so the next read
	 * of extras queries the link table again.
	 */
	private var mExtras: List<Extra>? = null

	/**
	 * Per-role caches, filled on first read through getManyToManyFor. Each matching setter sets
	 * its cache back to null so the next read sees the rewritten link rows, and updateSearchFields
	 * resets authors and translators the same way.
	 */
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

	/**
	 * Genres, subjects and tags use the same lazy caching as the credit roles. loadFromXML queues
	 * their link rows in the scheduled buffers instead of going through these caches.
	 */
	private var mGenres: List<Genre>? = null
	private var mSubjects: List<Subject>? = null
	private var mTags: List<Tag>? = null

	/**
	 * Lazy collection, so iterating it runs a query each time; links and setLinks open iterators
	 * on it. Rows come back in ascending order, which updateWithConnectSyncXml assigns from 1.
	 */
	@ForeignCollectionField(eager = false, orderColumnName = "order") private var mLinks: ForeignCollection<Link>? = null
	/**
	 * Eager: all read events are loaded with the book, in sortOrder order.
	 * The readEvents setter assigns that order.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "sortOrder") private var mReadEvents: ForeignCollection<ReadEvent>? = null
	/**
	 * These are the older Loan rows. clearLoans and prepareForDelete delete them, while the newer
	 * mLoanV2s are what cloud and template exports read.
	 */
	@ForeignCollectionField(eager = true) var mLoans: ForeignCollection<Loan>? = null
	/**
	 * Eager, and kept in ascending rank order.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "rank") private var mLoanV2s: ForeignCollection<LoanV2>? = null

	/**
	 * The scheduled buffers are non-null only between prepareDelayedInsertsBuffers and
	 * performDelayedInserts. loadFromXML dereferences them with !!, and getPlotNote queues a new
	 * PlotNote here instead of inserting it while its buffer exists.
	 */
	private var mScheduledLoanInsert: MutableList<Loan>? = null
	private var mScheduledLoanerInsert: MutableList<Loaner>? = null
	private var mScheduledPlotNoteInsert: MutableList<PlotNote>? = null
	private var mScheduledBookAuthorInsert: MutableList<BookAuthor>? = null
	private var mScheduledBookGenreInsert: MutableList<BookGenre>? = null
	private var mScheduledBookSubjectInsert: MutableList<BookSubject>? = null
	private var mScheduledBookTagInsert: MutableList<BookTag>? = null

	/**
	 * Deletes every LoanV2 row and then every Loan row of this book. Each kind has its own try, so
	 * a failure on one kind does not stop the other.
	 */
	private fun clearLoans() {
		val loanV2s = mLoanV2s

		if (loanV2s != null) {
			try {
				// Refreshing first means rows written since the collection was loaded are deleted
				// too.
				loanV2s.refreshCollection()
				// Copying into an ArrayList gives the DAO a fixed snapshot. The delete call does
				// not iterate the live foreign collection while rows disappear.
				mDatabase.getDaoForClass(LoanV2::class.java).delete(ArrayList(loanV2s))
				// Refreshing after the delete leaves the in-memory collection empty to match the
				// database.
				mLoanV2s!!.refreshCollection()
			} catch (e: SQLException) {
				e.printStackTrace()
			}

		}

		val loans = mLoans

		if (loans != null) {
			try {
				loans.refreshCollection()
				mDatabase.getDaoForClass(Loan::class.java).delete(ArrayList(loans))
				mLoans!!.refreshCollection()
			} catch (e: SQLException) {
				e.printStackTrace()
			}

		}
	}

	// Returns the first loan that has no return date yet
	private fun getMostRecentOpenLoan(): LoanV2? {
		// Reloads the loans first so a loan returned since this book was read is not reported as
		// open. The scan follows the rank order of the collection.
		refreshLoanV2Collection()

		if (mLoanV2s != null) {
			// The finally block closes the ORMLite iterator even on the early return inside the
			// loop, which releases its database cursor.
			val iterator: CloseableIterator<LoanV2> = mLoanV2s!!.closeableIterator()
			try {
				while (iterator.hasNext()) {
					val loanV2 = iterator.next()
					if (!loanV2.hasReturnDate()) {
						return loanV2
					}
				}
			} finally {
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
	 * Reloads the rank-ordered LoanV2 collection from the database. An SQLException is only
	 * printed, so the old contents stay.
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
	 * Appends to the existing events rather than replacing them. The combined list goes through
	 * the readEvents setter, which deletes all stored events and re-inserts them sorted with new
	 * sortOrder values 0..n-1.
	 */
	fun addReadEvents(items: List<EditReadEvent>) {
		val newReadEvents = ArrayList<EditReadEvent>()
		newReadEvents.addAll(readEvents)
		newReadEvents.addAll(items)
		readEvents = newReadEvents
	}

    // region applying data

    override suspend fun applyQuickFillDataForCollectionStatusChange(data: PrefillData, prefs: Prefs, udfs: List<UdfDefinitionBase>) {
        // A status change applies the shared base fill and then the whole initial-add fill.
        // Base-class fields are therefore filled twice: once here and once inside
        // applyQuickFillDataForInitialAdd.
        super.applyQuickFillDataForCollectionStatusChange(data, prefs, udfs)
        applyQuickFillDataForInitialAdd(data, prefs, udfs)
    }

    /**
     * Applies only the pre-fill values that are present: non-empty text, positive numbers,
     * non-empty lists, non-null flags and non-zero prices. Absent values leave the current field
     * untouched, so calling it on a filled book only adds.
     */
    override suspend fun applyQuickFillDataForInitialAdd(data: PrefillData, prefs: Prefs, udfs: List<UdfDefinitionBase>) {
        super.applyQuickFillDataForInitialAdd(data, prefs, udfs);

        // Both casts throw ClassCastException when prefs or data belong to another product type.
        prefs as BookPrefs

        data ?: return

        val dataBooks = data as PreFillDataBooks

        // Lookup names such as format go through the name setters, which resolve or create the row
        // in this book's database.
        if (!TextUtils.isEmpty(dataBooks.format)) {
            setFormat(dataBooks.format!!)
        }

        // The page count is set before the read event further down, because that event copies the
        // current pageCount.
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

        if (dataBooks.quantity != null) {
            setQuantity(dataBooks.quantity!!)
        }

        if (dataBooks.myRating != null) {
            myRating = dataBooks.myRating!!
        }

        if (!TextUtils.isEmpty(dataBooks.publisher)) {
            setPublisher(dataBooks.publisher!!)
        }

        // Each date part is applied on its own. A pre-fill with only a year leaves any stored
        // month and day unchanged.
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

        // Only the integer part is kept. toInt truncates, so a pre-fill height of 21.7 stores 21,
        // and values below 1 are skipped by the > 0 test.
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

        // When the today flag is set, the given purchase date parts are ignored. Otherwise each
        // positive part is applied separately.
        if (dataBooks.fillPurchaseDateWithToday != null && dataBooks.fillPurchaseDateWithToday!!) {
            setPurchaseDateYear(CLZUtils.todayYear())
            setPurchaseDateMonth(CLZUtils.todayMonth())
            setPurchaseDateDay(CLZUtils.todayDayOfMonth())
        } else {
            if (dataBooks.purchaseDateYear != null && dataBooks.purchaseDateYear!! > 0) {
                setPurchaseDateYear(dataBooks.purchaseDateYear!!)
            }
            if (dataBooks.purchaseDateMonth != null && dataBooks.purchaseDateMonth!! > 0) {
                setPurchaseDateMonth(dataBooks.purchaseDateMonth!!)
            }
            if (dataBooks.purchaseDateDay != null && dataBooks.purchaseDateDay!! > 0) {
                setPurchaseDateDay(dataBooks.purchaseDateDay!!)
            }
        }

        // compareTo ignores scale, so a price of 0.00 counts as zero and is skipped; equals would
        // treat 0.00 and 0 as different.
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

        // Spine thickness and weight follow the same truncate-to-integer rule as height and width.
        // A weight of 350.9 g becomes 350 g, stored as 350000 milligrams.
        if (dataBooks.spineThicknessMm != null && dataBooks.spineThicknessMm!!.toInt() > 0) {
            spineThicknessMm = BigDecimal(dataBooks.spineThicknessMm!!.toInt())
        }

        if (dataBooks.weightGrams != null && dataBooks.weightGrams!!.toInt() > 0) {
            weightGrams = BigDecimal(dataBooks.weightGrams!!.toInt())
        }

        if (!TextUtils.isEmpty(dataBooks.dustJacketCondition)) {
            setDustJacketCondition(dataBooks.dustJacketCondition!!)
        }

        // When enabled, adds one FINISHED read event with no start date. Its end date is either
        // today or the given parts, each defaulting to 0 when null.
        if (dataBooks.readEventEnabled != null && dataBooks.readEventEnabled == true) {
            val readingStatus = ReadingStatus.FINISHED

            var endYear = 0
            var endMonth = 0
            var endDay = 0

            if (dataBooks.readEventEndDateWithToday != null && dataBooks.readEventEndDateWithToday!!) {
                endYear = CLZUtils.todayYear()
                endMonth = CLZUtils.todayMonth()
                endDay = CLZUtils.todayDayOfMonth()
            } else {
                endYear = if (dataBooks.readEventEndDateYear != null) dataBooks.readEventEndDateYear!!.toInt() else 0
                endMonth = if (dataBooks.readEventEndDateMonth != null) dataBooks.readEventEndDateMonth!!.toInt() else 0
                endDay = if (dataBooks.readEventEndDateDay != null) dataBooks.readEventEndDateDay!! else 0
            }

            // The three zeros are the start year, month and day. pageCount is the value after the
            // numberOfPages step above.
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

    /**
     * Clears the link to online data by blanking the id. isLinked then returns false, because the
     * empty text fails its isEmpty test.
     */
    override fun clearClzCoreIds() {
        setClzID("")
    }

    /**
     * Refreshes first so the collection holds every stored row, then clear deletes all of them
     * from the database. mReadEvents must be set by ORMLite, or the !! throws.
     */
    fun clearReadEvents() {
        try {
            mReadEvents!!.refreshCollection()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        mReadEvents!!.clear()
    }

    /**
     * Copies every book field from another Book into this one. Lookups are passed by display name
     * and re-resolved in this book's database, and link-table lists go through
     * insertLookUpItemList. Plot and notes go into this book's own PlotNote row, and links, read
     * events and UDF values are copied last.
     */
    override suspend fun copyFrom(collectible: Collectible, helper: FilePathHelper) {
        super.copyFrom(collectible, helper)

        if (collectible.getBackdropPath() != null && File(collectible.getBackdropPath()!!).exists()) {
            setBackdrop(File(collectible.getBackdropPath()!!), true, helper, SetCoverMethod.COPY)
        }

        // The cast throws ClassCastException if the source is another kind of collectible.
        collectible as Book

        // setPlot and setNotes each create this book's PlotNote if missing and update that row, so
        // the copy never shares the source's PlotNote.
        setPlot(collectible.getPlot())

        setNotes(collectible.getNotes())

        // Passing display names rather than objects means every lookup is resolved within this
        // book's database. A null name follows getOrInsertLookUpItem's own handling.
        setCondition(collectible.conditionString)

        setEdition(collectible.editionString)

        setFormat(collectible.formatString)

        setLanguage(collectible.languageString)

        setLocation(collectible.locationString)

        myRating = collectible.myRating

        setOwner(collectible.ownerString)

        setPublisher(collectible.publisherString)

        setSeries(collectible.seriesString)

        setStore(collectible.storeString)

        setVolume(collectible.volumeString)

        setOriginalCountry(collectible.originalCountryString)

        setOriginalLanguage(collectible.originalLanguageString)

        setOriginalPublisher(collectible.originalPublisherString)

        setPrintedBy(collectible.printedByString)

        setPaperType(collectible.paperTypeString)

        isFirstEdition = collectible.isFirstEdition

        printNumber = collectible.printNumber

        // The sub-collection is assigned as an object, not re-resolved by name as the other
        // lookups are.
        subCollection = collectible.subCollection

        year = collectible.year

        dewey = collectible.dewey

        // The raw millimetre fields are copied directly, so no truncation happens here.
        mHeight = collectible.mHeight

        mWidth = collectible.mWidth

        iSBN = collectible.iSBN

        issueNumber = collectible.issueNumber

        loC = collectible.loC

        setNrOfPages(collectible.pageCount)

        publicationDateMonth = collectible.publicationDateMonth

        publicationDateDay = collectible.publicationDateDay

        loCControlNumber = collectible.loCControlNumber

        setCountry(collectible.countryString)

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
        for (oldLink in collectible.links) {
            // The new Link is created empty first so it has an id. It is then filled, pointed at
            // this book and updated.
            val newLink = Link()
            try {
                mDatabase.getDaoForClass(Link::class.java).create(newLink)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            newLink.copyFrom(oldLink)
            newLink.setBook(this)
            try {
                mDatabase.getDaoForClass(Link::class.java).update(newLink)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        // The core value passes through the nullable BigDecimal property and back to cents.
        coreValueDecimal = collectible.coreValueDecimal

        soldPriceDecimal = collectible.soldPriceDecimal

        soldDateYear = collectible.soldDateYear

        soldDateMonth = collectible.soldDateMonth

        soldDateDay = collectible.soldDateDay

        // Each insertLookUpItemList call writes link rows between this book and the source's
        // lookup items through the given link class.
        mDatabase.insertLookUpItemList(this, collectible.authors, Author::class.java, BookAuthor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.extras, Extra::class.java, BookExtra::class.java)

        mDatabase.insertLookUpItemList(this, collectible.genres, Genre::class.java, BookGenre::class.java)

        mDatabase.insertLookUpItemList(this, collectible.illustrators, Illustrator::class.java, BookIllustrator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.narrators, Narrator::class.java, BookNarrator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.subjects, Subject::class.java, BookSubject::class.java)

        mDatabase.insertLookUpItemList(this, collectible.tags, Tag::class.java, BookTag::class.java)

        mDatabase.insertLookUpItemList(this, collectible.editors, Editor::class.java, BookEditor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.photographers, Photographer::class.java, BookPhotographer::class.java)

        mDatabase.insertLookUpItemList(this, collectible.translators, Translator::class.java, BookTranslator::class.java)

        mDatabase.insertLookUpItemList(this, collectible.coverArtists, CoverArtist::class.java, BookCoverArtist::class.java)

        mDatabase.insertLookUpItemList(this, collectible.forewordAuthors, ForewordAuthor::class.java, BookForewordAuthor::class.java)

        mDatabase.insertLookUpItemList(this, collectible.ghostwriters, Ghostwriter::class.java, BookGhostwriter::class.java)

        // Only the box set row is taken. boxSetOrder is not copied and keeps this book's own
        // value.
        boxSet = collectible.boxSet

        mDatabase.insertLookUpItemList(this, collectible.signedBy, SignedBy::class.java, BookSignedBy::class.java)

        hasDustJacket = collectible.hasDustJacket

        numberLine = collectible.numberLine

        setPublicationPlace(collectible.getPublicationPlaceString())

        setOriginalPublicationPlace(collectible.originalPublicationPlaceString)

        spineThicknessMm = collectible.spineThicknessMm

        weightGrams = collectible.weightGrams

        setDustJacketCondition(collectible.dustJacketConditionString)

        // The source getter converts its rows to EditReadEvent. This setter deletes this book's
        // events and inserts fresh rows with sortOrder 0..n-1.
        readEvents = collectible.readEvents

        // UDF values are copied last, after all built-in fields.
        copyUdfValuesFrom(collectible)
    }

    /**
     * Builds the small XML sent when submitting this book's data online: id, title, subtitle,
     * plot, authors, page count, publisher, publication date, format, language, size, ISBN and
     * classification numbers. Width and height are whole millimetres with the units tag fixed to
     * mm.
     */
    override fun exportToSubmitToCoreXml(): String {
        val stringBuilder = XMLStringBuilder()

        stringBuilder.appendOpenTag("book")

        stringBuilder.appendWithTagName(clzID, "clzbookid")

        stringBuilder.appendOpenTag("mainsection")

        stringBuilder.appendWithTagName(title, "title")

        stringBuilder.appendWithTagName(subtitle, "subtitle")

        stringBuilder.appendWithTagName(getPlot(), "plot")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, authors, "credits", "credit")

        stringBuilder.appendCloseTag("mainsection")

        stringBuilder.appendWithTagName(pageCount, "pagecount")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, publisher, "publisher")

        // dateToXML formats year, month and day under the given tag; 0 parts are passed as they
        // are.
        stringBuilder.append(CLZStringUtils.dateToXML(year, publicationDateMonth, publicationDateDay, "publicationdate"))

        LookUpItem.exportToCoreSubmitXml(stringBuilder, format, "format")

        LookUpItem.exportToCoreSubmitXml(stringBuilder, language, "language")

        stringBuilder.appendWithTagName(widthMm?.toInt() ?: 0, "width")

        stringBuilder.appendWithTagName(heightMm?.toInt() ?: 0, "height")

        stringBuilder.appendWithTagName("mm", "units")

        stringBuilder.appendWithTagName(iSBN, "isbn")

        stringBuilder.appendWithTagName(dewey, "dewey")

        stringBuilder.appendWithTagName(loCControlNumber, "loccontrolnumber")

        stringBuilder.appendWithTagName(loC, "lccn")

        stringBuilder.appendCloseTag("book")

        return stringBuilder.toString()
    }

	/**
	 * Writes the full cloud sync record for this book. Its tag names and role ids are the ones
	 * updateWithConnectSyncXml reads back, so renaming a tag on one side breaks the round trip.
	 * The method reads loans and links from the database as it writes.
	 */
	override suspend fun generateConnectXML(filePathHelper: FilePathHelper): String {
		val sb = XMLStringBuilder()

		sb.append("<book>")
		sb.appendWithTagName(id, "id")
		sb.appendWithTagName(frontCoverLargePath, "coverfront")
		sb.appendWithTagName(backCoverPath, "coverback")
		sb.appendWithTagName(index, "index")
		// getConnectHash supplies the value that updateWithConnectSyncXml stores back through
		// setConnectHash.
		sb.appendWithTagName(getConnectHash(), "hash")
		sb.append("<mainsection>")
		sb.appendWithTagName(title, "title")
		sb.appendWithTagName(rawSortTitle, "titlesort")
		sb.appendWithTagName(subtitle, "subtitle")
		sb.appendWithTagName(pageCount, "pagecount")
		sb.appendWithTagName(getPlot(), "plot")
		sb.appendWithTagName(getNotes(), "notes")
		sb.appendWithTagName(myRating, "myrating")

		LookUpItem.exportToConnectXML(sb, series, "series")

		// Authors are written first with role dfAuthor. The importer reads them in a separate pass
		// from the other roles, so credit order between roles does not matter to it.
		sb.append("<credits>")
		for (item in authors) {
			sb.append("<credit>")
			sb.append("<role id=\"dfAuthor\">Author</role>")
			sb.append("<roleid>dfAuthor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(item.displayName, "displayname")
			sb.appendWithTagName(item.rawSortName, "sortname")
			sb.append("</person>")
			sb.append("</credit>")
		}
		// Each further role writes a credit with a literal role id. These literals must match the
		// strings updateWithConnectSyncXml compares, including dfCoverDesigner for cover artists.
		for (illustrator in illustrators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfIllustrator\">Illustrator</role>")
			sb.append("<roleid>dfIllustrator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(illustrator.displayName, "displayname")
			sb.appendWithTagName(illustrator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (narrator in narrators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfNarrator\">Narrator</role>")
			sb.append("<roleid>dfNarrator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(narrator.displayName, "displayname")
			sb.appendWithTagName(narrator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (editor in editors.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfEditor\">Editor</role>")
			sb.append("<roleid>dfEditor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(editor.displayName, "displayname")
			sb.appendWithTagName(editor.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (photographer in photographers.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfPhotographer\">Photographer</role>")
			sb.append("<roleid>dfPhotographer</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(photographer.displayName, "displayname")
			sb.appendWithTagName(photographer.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (translator in translators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfTranslator\">Translator</role>")
			sb.append("<roleid>dfTranslator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(translator.displayName, "displayname")
			sb.appendWithTagName(translator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (coverArtist in coverArtists.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfCoverDesigner\">CoverArtist</role>")
			sb.append("<roleid>dfCoverDesigner</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(coverArtist.displayName, "displayname")
			sb.appendWithTagName(coverArtist.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (forewordAuthor in forewordAuthors.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfForewordAuthor\">ForewordAuthor</role>")
			sb.append("<roleid>dfForewordAuthor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(forewordAuthor.displayName, "displayname")
			sb.appendWithTagName(forewordAuthor.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (ghostWriter in ghostwriters.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfGhostwriter\">GhostWriter</role>")
			sb.append("<roleid>dfGhostwriter</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(ghostWriter.displayName, "displayname")
			sb.appendWithTagName(ghostWriter.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		sb.append("</credits>")
		sb.append("</mainsection>")

		// Collection status and the lookups after it are written only through their helper
		// methods; a null lookup is passed through to LookUpItem.exportToConnectXML.
		CollectionStatus.exportToConnectXML(sb, getCollectionStatus())
		LookUpItem.exportToConnectXML(sb, format, "format")
		LookUpItem.exportToConnectXML(sb, owner, "owner")
		LookUpItem.exportToConnectXML(sb, location, "location")
		LookUpItem.exportToConnectXML(sb, volume, "volume")
		LookUpItem.exportToConnectXML(sb, edition, "edition")
		LookUpItem.exportToConnectXML(sb, publisher, "publisher")
		LookUpItem.exportToConnectXML(sb, store, "store")
		// Prices are written as decimals converted from cents. The reader parses currentprice and
		// purchaseprice with XMLImport and uses zero when they are missing.
		sb.appendWithTagName(purchasePriceDecimal, "purchaseprice")
		sb.appendWithTagName(myValueDecimal, "currentprice")
		sb.append(CLZStringUtils.dateToXML(purchaseDateYear, purchaseDateMonth, purchaseDateDay, "purchasedate"))
		LookUpItem.exportToConnectXML(sb, condition, "condition")
		LookUpItem.exportToConnectXML(sb, genres, "genres", "genre")
		LookUpItem.exportToConnectXML(sb, subjects, "subjects", "subject")
		sb.append(CLZStringUtils.dateToXML(year, publicationDateMonth, publicationDateDay, "publicationdate"))
		sb.appendWithTagName(iSBN, "isbn")
		sb.appendWithTagName(quantity, "quantity")
		sb.appendWithTagName(issueNumber, "issuenr")
		LookUpItem.exportToConnectXML(sb, location, "location")
		sb.appendWithTagName(clzID, "clzbookid")
		LookUpItem.exportToConnectXML(sb, tags, "tags", "tag")
		sb.appendWithTagName(dewey, "dewey")
		sb.appendWithTagName(loC, "lccn")
		sb.appendWithTagName(loCControlNumber, "loccontrolnumber")
		sb.appendWithTagName(mWidth, "width")
		sb.appendWithTagName(mHeight, "height")

		LookUpItem.exportToConnectXML(sb, country, "country")
		LookUpItem.exportToConnectXML(sb, language, "language")

		// The loans element is always written, but it is empty when the LoanV2 collection is null.
		// A failed refresh is printed and the stale contents are exported.
		sb.appendOpenTag("loans")
        mLoanV2s?.let {
            try {
                it.refreshCollection()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            val iterator: CloseableIterator<LoanV2> = it.closeableIterator()
            try {
                while (iterator.hasNext()) {
                    // Each loan writes its own XML inside the loans element, in rank order.
                    iterator.next().exportToCloudXML(sb)
                }
            } finally {
                try {
                    iterator.close()
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
        }
		sb.appendCloseTag("loans")

		// XMLExport writes the sub-collection under the collection tag. On import, a missing
		// collection tag sets mSubCollection to null.
		XMLExport.exportToConnectXml(sb, mSubCollection, "collection")

		sb.appendWithTagName(audioBookLength, "audiobooklength")
		sb.appendYesNoWithTagName(isAbridged, "audiobookabridged")
		sb.appendWithTagName(originalTitle, "origtitle")
		sb.appendWithTagName(originalSubtitle, "origsubtitle")
		LookUpItem.exportToConnectXML(sb, originalCountry, "origcountry")
		LookUpItem.exportToConnectXML(sb, originalLanguage, "origlanguage")
		LookUpItem.exportToConnectXML(sb, originalPublisher, "origpublisher")
		sb.append(CLZStringUtils.dateToXML(originalPublicationDateYear, originalPublicationDateMonth, originalPublicationDateDay, "origpublicationdate"))
		sb.appendWithTagName(coverPriceDecimal, "coverprice")
		LookUpItem.exportToConnectXML(sb, extras, "extras", "extra")
		// Timestamps are written as unix epoch values and read back with parseUnixEpoch.
		sb.appendUnixEpoch(dateAdded, "addeddate")
		sb.appendUnixEpoch(mDateModified, "modifieddate")
		sb.appendWithTagName(printNumber, "printing")
		sb.appendYesNoWithTagName(isFirstEdition, "firstedition")
		LookUpItem.exportToConnectXML(sb, printedBy, "printedby")
		LookUpItem.exportToConnectXML(sb, paperType, "papertype")

		// Every link is written with the fixed url type URL. The importer ignores urltype and
		// renumbers the order from 1.
		sb.appendOpenTag("links")
		for (link in links) {
			sb.appendOpenTag("link")
			sb.appendWithTagName(link.description, "description")
			sb.appendWithTagName(link.url, "url")
			sb.appendWithTagName("URL", "urltype")
			sb.appendCloseTag("link")
		}
		sb.appendCloseTag("links")

		// The box set writes itself together with this book's order value. Nothing is written when
		// there is no box set, and the importer then resets the order to 999999.
		boxSet?.toConnectXML(sb, "boxset", boxSetOrder, filePathHelper as FilePathHelperBooks)
		LookUpItem.exportToConnectXML(sb, signedBy, "signees", "signee", true)

		sb.appendYesNoWithTagName(hasDustJacket, "dustjacket")
		sb.appendWithTagName(numberLine, "numberline")
		sb.appendWithTagName(soldPriceDecimal, "soldprice")
		sb.append(CLZStringUtils.dateToXML(soldDateYear, soldDateMonth, soldDateDay, "solddate"))
		sb.appendWithTagName(coreValueDecimal, "corevalue")

		// Read events are exported as a block by EditReadEvent.
		EditReadEvent.exportToConnectXml(sb, readEvents)

		// A null spine thickness falls back to zero, while weight is written as the grams decimal.
		sb.appendWithTagName(if (spineThicknessMm != null) spineThicknessMm else BigDecimal.ZERO, "spinethickness")
		sb.appendWithTagName(weightGrams, "weight")

		LookUpItem.exportToConnectXML(sb, mPublicationPlace, "publicationplace")
		LookUpItem.exportToConnectXML(sb, mOriginalPublicationPlace, "originalpublicationplace")
		LookUpItem.exportToConnectXML(sb, mDustJacketCondition, "dustjacketcondition")

		// UDF values go last, just before the closing book tag.
		exportUdfToSyncXml(sb)

		sb.append("</book>")

		return sb.toString()
	}

	/**
	 * Formats audioBookLength through CLZStringUtils.toHoursMinutesString on each read.
	 */
	val audioBookLengthHourMinutesString: String
		get() = CLZStringUtils.toHoursMinutesString(audioBookLength)

	/**
	 * Collects author display names in link-table order and skips empty or null names.
	 * syncLogTitle and syncDuplicateFields use this list.
	 */
	val authorStringList: List<String>
		get() {
			val authorStringList = ArrayList<String>()
			for (author in authors) {
				if (!TextUtils.isEmpty(author.displayName)) {
					authorStringList.add(author.displayName!!)
				}
			}
			return authorStringList
		}

	/**
	 * The first read runs getManyToManyFor on the bookauthor link table and caches the result.
	 * Later reads return the cache until setAuthors, setConnectAuthors, updateWithCoreXml or
	 * updateSearchFields sets it to null.
	 */
	val authors: List<Author>
		get() {
			if (mAuthors == null) {
				mAuthors = getManyToManyFor<Author, BookAuthor>(BookAuthor::class.java, "bookauthor", Author::class.java, "author")
			}
			return mAuthors!!
		}

	/**
	 * Signees use the same lazy caching through the booksignedby table.
	 */
	val signedBy: List<SignedBy>
		get() {
			if (mSignedByList == null) {
				mSignedByList = getManyToManyFor(BookSignedBy::class.java, "booksignedby", SignedBy::class.java, "signedby")
			}
			return mSignedByList!!
		}

	/**
	 * Each of these string getters returns the lookup's display name via safeGetDisplayName.
	 * copyFrom feeds them back into the name setters to re-resolve rows in another book.
	 */
	val conditionString: String?
		get() = safeGetDisplayName(condition)

	val formatString: String?
		get() = safeGetDisplayName(format)

	val editionString: String?
		get() = safeGetDisplayName(edition)

	val languageString: String?
		get() = safeGetDisplayName(language)

	val printedByString: String?
		get() = safeGetDisplayName(printedBy)

	val locationString: String?
		get() = safeGetDisplayName(location)

	val ownerString: String?
		get() = safeGetDisplayName(owner)

	val countryString: String?
		get() = safeGetDisplayName(country)

	val publisherString: String?
		get() = safeGetDisplayName(publisher)

	val seriesString: String?
		get() = safeGetDisplayName(series)

	val paperTypeString: String?
		get() = safeGetDisplayName(paperType)

	val originalCountryString: String?
		get() = safeGetDisplayName(originalCountry)

	val originalLanguageString: String?
		get() = safeGetDisplayName(originalLanguage)

	val originalPublisherString: String?
		get() = safeGetDisplayName(originalPublisher)

	val dustJacketConditionString: String?
		get() = safeGetDisplayName(mDustJacketCondition)

	val originalPublicationPlaceString: String?
		get() = safeGetDisplayName(mOriginalPublicationPlace)

	/**
	 * Extras are loaded lazily from the bookextra table and cached until setExtras resets the
	 * cache.
	 */
	val extras: List<Extra>
		get() {
			if (mExtras == null) {
				mExtras = getManyToManyFor(BookExtra::class.java, "bookextra", Extra::class.java, "extra")
			}
			return mExtras!!
		}

	val extraStringList: List<String>
		get() = LookUpItem.getDisplayStringList(extras)

	/**
	 * The publication place has a function accessor instead of a property, as mPublicationPlace is
	 * private.
	 */
	fun getPublicationPlaceString(): String? {
		return safeGetDisplayName(mPublicationPlace)
	}

	fun getPublisher(): Publisher? {
		return publisher
	}

	/**
	 * Display name of the box set via safeGetDisplayName; it follows that helper's result when
	 * boxSet is null.
	 */
	val boxSetString: String?
		get() = safeGetDisplayName(boxSet)

	/**
	 * Returns the stored position within the box set, or 999999 when it came from the column
	 * default or cloud sync without a box set.
	 */
	fun getBoxSetOrder(): Int {
		return boxSetOrder
	}

	fun setBoxSetOrder(order: Int) {
		boxSetOrder = order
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

	/**
	 * The dewey, ISBN, issue number and LoC accessors return the stored text unchanged.
	 */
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
	 * Reading the notes goes through getPlotNote, which inserts or queues a new PlotNote row when
	 * none is linked yet. Even a read can therefore write to the database.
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
	 * Like getNotes, this can create the PlotNote row on first access.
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

	/**
	 * readIt is the single legacy flag that desktop import sets. Cloud sync and templates use read
	 * events instead.
	 */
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
	 * The getter builds a new list on each call by converting every stored ReadEvent, in sortOrder
	 * order, and closes the iterator quietly. The setter replaces all stored events.
	 */
	var readEvents: List<EditReadEvent>
		get() {
			val readEvents = ArrayList<EditReadEvent>()
			val it: CloseableIterator<ReadEvent>
			it = mReadEvents!!.closeableIterator()
			while (it.hasNext()) {
				val readEvent = it.next()
				readEvents.add(EditReadEvent.getEditReadEventForReadEvent(readEvent))
			}
			it.closeQuietly()
			return readEvents
		}
		set(readEvents) {
			clearReadEvents()
			// The passed list is sorted in place with SORT_COMPARATOR, so it must be mutable. The
			// caller's list order changes.
			Collections.sort(readEvents, EditReadEvent.SORT_COMPARATOR)

			val foreignCollection = mReadEvents

			if (foreignCollection != null) {
				for (i in readEvents.indices) {
					val readEvent = EditReadEvent.getReadEventForEditReadEvent(readEvents[i], mDatabase!!)
					// The index after sorting becomes sortOrder, which the eager collection uses
					// for ordering. For example, three events get 0, 1 and 2.
					readEvent.sortOrder = i

					foreignCollection.add(readEvent)
				}
			}
		}

	fun getSeries(): Series? {
		return series
	}

	/**
	 * Genres are loaded lazily from the bookgenre table; setGenres clears the cache.
	 */
	val genres: List<Genre>
		get() {
			if (mGenres == null) {
				mGenres = getManyToManyFor(BookGenre::class.java, "bookgenre", Genre::class.java, "genre")
			}
			return mGenres!!
		}

	/**
	 * Unlike tagStringList, every genre's display name is added, empty or not.
	 */
	val genreStringList: List<String>
		get() {
			val genreList = ArrayList<String>()
			for (genre in genres) {
				genreList.add(genre.displayName)
			}
			return genreList
		}

	/**
	 * Cover artists, narrators, ghostwriters and photographers each cache their link-table read in
	 * the same way as authors.
	 */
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
	 * Books keep money in cents. The String accessors throw an Error so callers must use the
	 * BigDecimal properties.
	 */
	override fun getPurchasePrice(): String {
		throw Error("Use getCurrentValueDecimal")
	}

	override fun getCurrentValue(): String {
		throw Error("Use getCurrentValueDecimal")
	}

	/**
	 * Unlike the other price properties, this one may return null. The getter passes through
	 * whatever getDecimalForCents yields for mCoreValueCents.
	 */
	var coreValueDecimal: BigDecimal?
		get() {
			return PriceStringUtils.getDecimalForCents(mCoreValueCents)
		}
		set(coreValueDecimal) { mCoreValueCents = PriceStringUtils.getCentsForDecimal(coreValueDecimal) }

	/**
	 * The cover price never returns null: a null from getDecimalForCents becomes BigDecimal.ZERO.
	 * The setter stores whatever cents getCentsForDecimal returns.
	 */
	var coverPriceDecimal: BigDecimal
		get() {
			val decimalForCents = PriceStringUtils.getDecimalForCents(mCoverPriceCents)
			return decimalForCents ?: BigDecimal.ZERO
		}
		set(coverPriceDecimal) { mCoverPriceCents = PriceStringUtils.getCentsForDecimal(coverPriceDecimal) }

	/**
	 * My value uses the same zero fallback. toTemplateXML still decides on the raw cents, not on
	 * this property.
	 */
	var myValueDecimal: BigDecimal
		get() {
			val decimalForCents = PriceStringUtils.getDecimalForCents(mMyValueCents)
			return decimalForCents ?: BigDecimal.ZERO
		}
		set(myValueDecimal) { mMyValueCents = PriceStringUtils.getCentsForDecimal(myValueDecimal) }

	/**
	 * The purchase price uses the same cents conversion and zero fallback as cover price and my
	 * value.
	 */
	var purchasePriceDecimal: BigDecimal
		get() {
			val decimalForCents = PriceStringUtils.getDecimalForCents(mPurchasePriceCents)
			return decimalForCents ?: BigDecimal.ZERO
		}
		set(purchasePrice) {
			mPurchasePriceCents = PriceStringUtils.getCentsForDecimal(purchasePrice)
		}

	fun getFrontCoverWidth(): Int {
		return frontCoverWidth
	}

	fun getFrontCoverHeight(): Int {
		return frontCoverHeight
	}

	/**
	 * Both flags are fixed at true for books and override the base class.
	 */
	override val cloudV2HasCustomBoxSetCover: Boolean
		get() {
			return true
		}

	override val cloudV2HasCustomBoxSetBackCover: Boolean
		get() {
			return true
		}

	fun getHasDustJacket(): Boolean {
		return hasDustJacket
	}

	/**
	 * The getter wraps the stored whole millimetres. The setter truncates, so setting 215.9 stores
	 * 215.
	 */
	var heightMm: BigDecimal
		get() {
			return BigDecimal(mHeight)
		}
		set(heightMm) {
			mHeight = heightMm.toInt()
		}

	/**
	 * Creates the PlotNote lazily on first access. While delayed-insert buffers exist, the note is
	 * only queued for performDelayedInserts. Otherwise it is inserted at once, and a failed insert
	 * is printed while the unsaved note is still returned and kept.
	 */
	override fun getPlotNote(): PlotNote {
		if (mPlotNote == null) {
			val plotNote = PlotNote()
			if (mScheduledPlotNoteInsert != null) {
				mScheduledPlotNoteInsert!!.add(plotNote)
			} else {
				try {
					mDatabase.getDaoForClass(PlotNote::class.java).create(plotNote)
				} catch (e: SQLException) {
					e.printStackTrace()
				}

			}
			mPlotNote = plotNote
		}
		return mPlotNote!!
	}

	/**
	 * Books never have a backdrop. This accessor and hasBackdrop are fixed to match.
	 */
	override fun getBackdropPath(): String? {
		return null
	}

	/**
	 * Runs a query over the lazy link collection on every read and returns a fresh list in
	 * ascending order. mLinks must be set by ORMLite, or the !! throws.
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

	/**
	 * Joins the title and the comma-separated author names with " - ". concatWithSeparatorNotNull
	 * is expected to skip null parts.
	 */
	override val progressString: String
		get() {
			return CLZStringUtils.concatWithSeparatorNotNull(title, commaSeparatedAuthorDisplayNames, " - ")
		}

	/**
	 * Both box set cover paths come from the BoxSet row and need a FilePathHelperBooks. Without a
	 * box set they return null.
	 */
	override fun getBoxSetFrontCoverPath(helper: FilePathHelper): String? {
		val bs = boxSet
		return bs?.getBoxSetImagePath(helper as FilePathHelperBooks)
	}

	override fun getBoxSetBackCoverPath(helper: FilePathHelper): String? {
		val bs = boxSet
		return bs?.getBoxSetBackCoverImagePath(helper as FilePathHelperBooks)
	}

	/**
	 * Adds every author name without filtering empties and joins them with ", ". Two authors A and
	 * B give "A, B".
	 */
	val commaSeparatedAuthorDisplayNames: String
		get() {
			val authors = authors
			val authorStrings = ArrayList<String>()
			for (author in authors) {
				authorStrings.add(author.displayName)
			}
			return StringUtils.join(authorStrings, ", ")
		}

    val subjectStringList: List<String>
        get() {
            val result = ArrayList<String>()

            for (subject in subjects) {
                result.add(subject.displayName)
            }
            return result
        }

    /**
     * Subjects are loaded lazily from the booksubject table; setSubjects clears the cache.
     */
    val subjects: List<Subject>
        get() {
            if (mSubjects == null) {
                mSubjects = getManyToManyFor(BookSubject::class.java, "booksubject", Subject::class.java, "subject")
            }
            return mSubjects!!
        }

    /**
     * Translators are loaded lazily; updateSearchFields resets this cache before reading so it
     * indexes current rows.
     */
    val translators: List<Translator>
        get() {
            if (mTranslators == null) {
                mTranslators = getManyToManyFor(BookTranslator::class.java, "booktranslator", Translator::class.java, "translator")
            }
            return mTranslators!!
        }
    val signedByStringList: List<String>
        get() = LookUpItem.getDisplayStringList(signedBy)

    /**
     * Like coreValueDecimal, this can return null. The getter does not substitute zero.
     */
    var soldPriceDecimal: BigDecimal?
        get() = PriceStringUtils.getDecimalForCents(mSoldPriceCents)
        set(p) {
            mSoldPriceCents = PriceStringUtils.getCentsForDecimal(p)
        }

    /**
     * The spine thickness property wraps whole millimetres. The setter truncates fractions, so
     * 12.7 stores 12.
     */
    var spineThicknessMm: BigDecimal
        get() = BigDecimal(mSpineThickness)
        set(spineThickness) {
            mSpineThickness = spineThickness.toInt()
        }

    val storeString: String?
        get() = Collectible.safeGetDisplayName(store)

    /**
     * The setter casts to SubCollection and throws ClassCastException for any other
     * SubCollectionBase subtype.
     */
    override var subCollection: SubCollectionBase?
        get() {
            return mSubCollection
        }
        set(subCollection) {
            mSubCollection = subCollection as SubCollection?
        }

    /**
     * The sync log puts the author names first and the title after them, unlike progressString,
     * which starts with the title.
     */
    override val syncLogTitle: String
        get() {
            return CLZStringUtils.concatWithSeparatorNotNull(CLZStringUtils.concat(authorStringList, ", "), title, " - ")
        }

    /**
     * Skips tags with an empty display name. updateSearchFields adds these names to the search
     * text.
     */
    val tagStringList: List<String>
        get() {
            val result = ArrayList<String>()

            for (tag in tags) {
                if (!TextUtils.isEmpty(tag.displayName)) {
                    result.add(tag.displayName)
                }
            }
            return result
        }

    val tags: List<Tag>
        get() {
            if (mTags == null) {
                mTags = getManyToManyFor(BookTag::class.java, "booktag", Tag::class.java, "tag")
            }
            return mTags!!
        }

    // Own value first, then core value, then optionally the cover price
    fun getTheValueCents(useCoverPrice: Boolean): Int {
        // Example: my value 0, core value 1250, cover price 1999 returns 1250. If the core value
        // is also 0, it returns 1999 when useCoverPrice is true and 0 otherwise. Negative cents
        // count as unset because each test is > 0.
        if (mMyValueCents > 0) {
            return mMyValueCents
        }
        if (mCoreValueCents > 0) {
            return mCoreValueCents
        }
        if (useCoverPrice && mCoverPriceCents > 0) {
            return mCoverPriceCents
        }
        return 0
    }

    /**
     * Converts the chosen cents from getTheValueCents through PriceStringUtils.getDecimalForCents.
     */
    fun getTheValueDecimal(useCoverPrice: Boolean): BigDecimal {
        return PriceStringUtils.getDecimalForCents(getTheValueCents(useCoverPrice))
    }

    val translatorStringList: List<String>
        get() = LookUpItem.getDisplayStringList(translators)

    /**
     * Joins the author names, then the title, with " - ". It uses concatWithSeparator rather than
     * the NotNull variant used elsewhere.
     */
    override val updateAutoProgressString: String
        get() {
            return CLZStringUtils.concatWithSeparator(commaSeparatedAuthorDisplayNames, title, " - ")
        }

    val volumeString: String?
        get() = Collectible.safeGetDisplayName(volume)

    /**
     * The getter reads milligrams through WeightUnit. The setter converts grams back to milligrams
     * through WeightUnit.getMilligramsForDecimal.
     */
    var weightGrams: BigDecimal
        get() = WeightUnit.getDecimalForMilligrams(mWeightMilliGrams)
        set(weightGrams) {
            mWeightMilliGrams = WeightUnit.getMilligramsForDecimal(weightGrams)
        }

    /**
     * Width uses the same truncating whole-millimetre storage as height.
     */
    var widthMm: BigDecimal
        get() = BigDecimal(mWidth)
        set(width) {
            mWidth = width.toInt()
        }

    override fun hasBackdrop(): Boolean {
        return false
    }

    fun isAbridged(): Boolean {
        return isAbridged
    }

    override fun isBackdropStillUsed(): Boolean {
        return true
    }

    fun isFirstEdition(): Boolean {
        return isFirstEdition
    }

    /**
     * Builds a single BOOK_DETAILS search keyed by clzID and ISBN. A null clzID becomes "" in the
     * parameters, and the currency comes from the application prefs at call time.
     */
    override fun generateCoreSearches(parametersBase: CoreSearchParametersBase): List<CoreSearch> {
        val search = CoreSearchBooks()
        search.queryType = CoreSearchBooks.QueryType.BOOK_DETAILS
        search.clzId = clzID
        search.isbn = getISBN()
        search.coreSearchParameters = CoreSearchParametersDetailBook(parametersBase, clzID ?: "", CLZApplicationBooks.instance.prefs.currentClzCurrency)
        return listOf(search)
    }

    /**
     * Returns false when the result has no XML navigator. Otherwise it builds book update settings
     * from the genre and subject download prefs and hands the parsed record to
     * updateDataWithCollectibleInfoXml.
     */
    override fun updateWithSearchResult(searchResult: CoreSearchResult?, updateType: UpdateFromCoreType, isCheckedOut: Boolean, parametersBase: CoreSearchParametersBase): Boolean {
        val nav = searchResult?.xmlNav ?: return false
        val app = CLZApplicationBooks.instance
        val settings = CoreUpdateSettingsBooks(updateType, isCheckedOut, app.prefs.coreDownloadGenres, app.prefs.coreDownloadSubjects)
        return updateDataWithCollectibleInfoXml(app, BookMark(nav), settings, parametersBase, app.prefs, app.filePathHelper)
    }

    /**
     * Linked means clzID parses as a positive integer. "123" gives true, while "0", "" and "abc"
     * give false; the NumberFormatException for "abc" is printed and swallowed.
     */
    override fun isLinked(): Boolean {
        try {
            return !TextUtils.isEmpty(clzID) && Integer.parseInt(clzID!!) > 0
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Reads one desktop-format book element. Link rows for genres, subjects, authors, tags, a
     * loaner and a loan are only queued in the scheduled buffers, so prepareDelayedInsertsBuffers
     * must run before this and performDelayedInserts after it. The cursor is reset to bookMark
     * between sections because the child navigation moves it.
     */
    override fun loadFromXML(bookMark: BookMark) {
        super.loadFromXML(bookMark)

        // The navigator is shared by every read below, so each section restores its bookmark
        // before the next lookup.
        val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)

        setClzID(VTDHelp.textForTag(navigator, "clzbookid"))

        iSBN = VTDHelp.textForTag(navigator, "isbn")

        setTitle(VTDHelp.textForTag(navigator, "title"))

        setSortTitle(VTDHelp.textForTag(navigator, "sorttitle"))

        subtitle = VTDHelp.textForTag(navigator, "subtitle")

        // comparison result is not used
        val purchasePrice = VTDHelp.textForTag(navigator, "purchaseprice")
        if (StringUtils.isNotEmpty(purchasePrice)) {
            purchasePrice.equals("0")
        }

        // comparison result is not used
        val currentPrice = VTDHelp.textForTag(navigator, "currentprice")
        if (StringUtils.isNotEmpty(currentPrice)) {
            currentPrice.equals("0")
        }

        // In buffer mode getPlotNote queues the new note, so the plot text is stored when
        // performDelayedInserts creates that row.
        getPlotNote()!!.plot = VTDHelp.textForTag(navigator, "plot")

        pageCount = VTDHelp.intForTag(navigator, "pagecount")

        // Lookups are parsed into row objects and assigned directly, without resolving names
        // through the database.
        format = VTDHelp.parseLookUpItem(navigator, "format", Format::class.java)

        language = VTDHelp.parseLookUpItem(navigator, "language", Language::class.java)

        publisher = VTDHelp.parseLookUpItem(navigator, "publisher", Publisher::class.java)

        location = VTDHelp.parseLookUpItem(navigator, "location", Location::class.java)

        year = VTDHelp.intForTag(navigator, "publicationyear")


        // Loops over each genre child. A bookmark on the current genre lets the id lookup move
        // into it and then return before moving to the next sibling; ids of 0 or less are skipped.
        if (navigator.toElement(VTDNav.FC, "genres") && navigator.toElement(VTDNav.FC, "genre")) {
            do {
                val idGenreMark = BookMark(navigator)

                val idGenre = VTDHelp.intForTag(navigator, "id")
                if (idGenre > 0) {
                    val genre = Genre().apply { id = idGenre }
                    val bookGenre = BookGenre().apply { setCollectible(this@Book); setLookupItem(genre) }
                    // The !! throws when prepareDelayedInsertsBuffers was not called first.
                    mScheduledBookGenreInsert!!.add(bookGenre)
                }

                idGenreMark.setCursorPosition()
            } while (navigator.toElement(VTDNav.NS))
        }
        // Returns to the book element, because the genre loop left the cursor inside genres.
        bookMark.setCursorPosition()

        dewey = VTDHelp.textForTag(navigator, "dewey")

        loC = VTDHelp.textForTag(navigator, "lccn")

        mWidth = VTDHelp.intForTag(navigator, "width")
        mHeight = VTDHelp.intForTag(navigator, "height")

        val readIt = VTDHelp.textForTag(navigator, "readit")
        if (TextUtils.isEmpty(readIt) == false) {
            // the flag is set when the text is "yes"
            this.readIt = TextUtils.equals(readIt!!.toLowerCase(Locale.getDefault()), "yes")
        }

        bookMark.setCursorPosition()

        // Subjects follow the same pattern as genres: one bookmark per child, an id above zero,
        // and a queued link row.
        if (navigator.toElement(VTDNav.FC, "subjects") && navigator.toElement(VTDNav.FC, "subject")) {
            do {
                val idSubjectMark = BookMark(navigator)

                val idSubject = VTDHelp.intForTag(navigator, "id")

                if (idSubject > 0) {
                    val subject = Subject().apply { id = idSubject }
                    val bookSubject = BookSubject().apply {setCollectible(this@Book); setLookupItem(subject) }
                    mScheduledBookSubjectInsert!!.add(bookSubject)
                }

                idSubjectMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))

        }
        bookMark.setCursorPosition()

        // Author ids sit one level deeper, under person. The bookmark is restored whether or not a
        // person element exists.
        if (navigator.toElement(VTDNav.FC, "authors") && navigator.toElement(VTDNav.FC, "author")) {
            do {
                val idAuthorMark = BookMark(navigator)

                if (navigator.toElement(VTDNav.FC, "person")) {
                    val idAuthor = VTDHelp.intForTag(navigator, "id")

                    if (idAuthor > 0) {
                        val author = Author().apply { id = idAuthor }
                        val bookAuthor = BookAuthor().apply { setCollectible(this@Book); setLookupItem(author) }
                        mScheduledBookAuthorInsert!!.add(bookAuthor)
                    }
                }

                idAuthorMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))
            // end do while for author
        }

        bookMark.setCursorPosition()
        issueNumber = VTDHelp.textForTag(navigator, "issuenr")

        setQuantity(VTDHelp.intForTag(navigator, "quantity"))

        condition = VTDHelp.parseLookUpItem(navigator, "condition", Condition::class.java)

        myRating = VTDHelp.intForTag(navigator, "myrating")

        edition = VTDHelp.parseLookUpItem(navigator, "edition", Edition::class.java)

        series = VTDHelp.parseLookUpItem(navigator, "series", Series::class.java)

        // Tags follow the same pattern as genres and subjects.
        if (navigator.toElement(VTDNav.FC, "tags") && navigator.toElement(VTDNav.FC, "tag")) {
            // add each tag to collectible
            do {
                val idTagMark = BookMark(navigator)

                val idTag = VTDHelp.intForTag(navigator, "id")
                if (idTag > 0) {
                    val tag = Tag().apply { id = idTag }
                    val bookTag = BookTag().apply { setCollectible(this@Book); setLookupItem(tag) }
                    mScheduledBookTagInsert!!.add(bookTag)
                }
                idTagMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))

        }
        bookMark.setCursorPosition()

        // Only the first loan child is read. A loan is queued even when it has no loanedto
        // element, in which case its loaner is null.
        if (navigator.toElement(VTDNav.FC, "loan")) {
            val loanBookMark = BookMark(navigator)

            var loaner: Loaner? = null

            if (navigator.toElement(VTDNav.FC, "loanedto")) {
                val loanedToBookMark = BookMark(navigator)
                loaner = Loaner()
                // navigator.text is -1 when the element has no text, so the loaner id stays unset.
                if (navigator.toElement(VTDNav.FC, "id")) {
                    val loanerID = navigator.text
                    if (loanerID != -1) {
                        val loanerIDString = navigator.toString(loanerID)
                        loaner.id = Integer.parseInt(loanerIDString)
                    }
                }
                loanedToBookMark.setCursorPosition()
                loaner.setDisplayNameAndSortName(VTDHelp.textForTag(navigator, "displayname"), VTDHelp.textForTag(navigator, "sortname"))

                // The loaner is queued so performDelayedInserts can write it before the loan that
                // refers to it.
                mScheduledLoanerInsert!!.add(loaner)
            }

            val loan = Loan().apply { setBook(this@Book); setLoaner(loaner) }

            loanBookMark.setCursorPosition()
            // Each date part starts again from the loan bookmark, since finding loandate/year
            // moves the cursor inside loandate. A non-numeric part is printed and leaves that
            // field unset.
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "year")) {
                val loanYearInt = navigator.text
                if (loanYearInt != -1) {
                    try {
                        val loanYearString = navigator.toString(loanYearInt)
                        loan.loanDateYear = Integer.parseInt(loanYearString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end of loanyear

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "month")) {
                val loanMonthInt = navigator.text
                if (loanMonthInt != -1) {
                    try {
                        val loanMonthString = navigator.toString(loanMonthInt)
                        loan.loanDateMonth = Integer.parseInt(loanMonthString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end loanmonth

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "day")) {
                val loanDayInt = navigator.text
                if (loanDayInt != -1) {
                    try {
                        val loanDayString = navigator.toString(loanDayInt)
                        loan.loanDateDay = Integer.parseInt(loanDayString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end of loandate

            loanBookMark.setCursorPosition()
            // The due date parts are read the same way from the duedate element.
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "year")) {
                val year = navigator.text
                if (year != -1) {
                    try {
                        val loanYearString = navigator.toString(year)
                        loan.loanDueDateYear = Integer.parseInt(loanYearString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }

            }
            // end of duedate year

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "month")) {
                val month = navigator.text
                if (month != -1) {
                    try {
                        val monthString = navigator.toString(month)
                        loan.loanDueDateMonth = Integer.parseInt(monthString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end duedate month

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "day")) {
                val day = navigator.text
                if (day != -1) {
                    try {
                        val dayString = navigator.toString(day)
                        loan.loanDueDateDay = Integer.parseInt(dayString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end due date day

            loanBookMark.setCursorPosition()
            // The loan is queued with its book, its loaner and whatever date parts parsed.
            mScheduledLoanInsert!!.add(loan)
        }
        // end loan

        bookMark.setCursorPosition()
        owner = VTDHelp.parseLookUpItem(navigator, "owner", Owner::class.java)

        // Only the day and month come from publicationdate. The year was taken earlier from the
        // separate publicationyear tag.
        val pub = VTDHelp.parseDesktopImportDateForTag(navigator, "publicationdate")
        publicationDateDay = pub.getDayInt()
        publicationDateMonth = pub.getMonthInt()

        // The purchase date sets all three parts, including 0 for any missing part.
        val purchase = VTDHelp.parseDesktopImportDateForTag(navigator, "purchasedate")
        setPurchaseDateDay(purchase.getDayInt())
        setPurchaseDateMonth(purchase.getMonthInt())
        setPurchaseDateYear(purchase.getYearInt())

        val reading = VTDHelp.parseDesktopImportDateForTag(navigator, "readingdate")
        readDateDay = reading.getDayInt()
        readDateMonth = reading.getMonthInt()
        readDateYear = reading.getYearInt()

        store = VTDHelp.parseLookUpItem(navigator, "store", Store::class.java)
        volume = VTDHelp.parseLookUpItem(navigator, "volume", Volume::class.java)

        // Every desktop-imported book is assigned the sub-collection the helper returns for this
        // fixed hash.
        subCollection = mDatabase.getHelper().getSubCollectionForHashSynchronous("CLZ-0000")
    }

    /**
     * Runs one insert and prints an SQLException, so a failed row does not stop the rows after it.
     */
    private inline fun tryInsert(insert: () -> Unit) {
        try {
            insert()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes every queued row in a fixed order: plot notes, the genre, subject, author and tag
     * link rows, then loaners and loans. Each insert is wrapped on its own. The buffers must be
     * non-null on entry, because the !! throws otherwise.
     */
    override fun performDelayedInserts()
    {
        try {
            for(plotNote in mScheduledPlotNoteInsert!!) {
                val plotNoteDao = mDatabase.getDaoForClass(PlotNote::class.java)
                tryInsert { plotNoteDao.create(plotNote) }
            }
            
            for(bookGenre in mScheduledBookGenreInsert!!) {
                val dao = mDatabase.getDaoForClass(BookGenre::class.java)
                tryInsert { dao.create(bookGenre) }
            }
            
            for(bookSubject in mScheduledBookSubjectInsert!!) {
                val dao = mDatabase.getDaoForClass(BookSubject::class.java)
                tryInsert { dao.create(bookSubject) }
            }
            
            for(bookAuthor in mScheduledBookAuthorInsert!!) {
                val dao = mDatabase.getDaoForClass(BookAuthor::class.java)
                tryInsert { dao.create(bookAuthor) }
            }
            
            for(bookTag in mScheduledBookTagInsert!!) {
                val dao = mDatabase.getDaoForClass(BookTag::class.java)
                tryInsert { dao.create(bookTag) }
            }
            
            // Loaners are written before loans, so each loan's loaner row exists and has its id
            // when the loan row stores the foreign key.
            for(loaner in mScheduledLoanerInsert!!) {
                val loanerDao = mDatabase.getDaoForClass(Loaner::class.java)
                // createIfNotExists skips a loaner whose id already has a row, so a loaner shared
                // by several imported books is stored once.
                tryInsert { loanerDao.createIfNotExists(loaner) }
            }
            
            for(loan in mScheduledLoanInsert!!) {
                val loanDao = mDatabase.getDaoForClass(Loan::class.java)
                tryInsert { loanDao.create(loan) }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        
        // A failed insert is logged and the remaining rows are still written; then the buffers
        // are reset. Another prepareDelayedInsertsBuffers call is needed before the next run.
        mScheduledPlotNoteInsert = null
        mScheduledBookGenreInsert = null
        mScheduledBookSubjectInsert = null
        mScheduledBookAuthorInsert = null
        mScheduledBookTagInsert = null
        mScheduledLoanerInsert = null
        mScheduledLoanInsert = null
    }
    
    /**
     * Installs fresh empty buffers for every queued row type. From now on getPlotNote queues
     * instead of inserting, and loadFromXML can run.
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
    
    /**
     * Removes everything that hangs off this book before the row itself is deleted: search fields,
     * plot note, loans, every link table, links, authors and read events. All steps share one try,
     * so an SQLException from one of them skips the rest.
     */
    override suspend fun prepareForDelete() {
        super.prepareForDelete()
        
        try {
            if(getSearchFields() != null) {
                val searchFieldDao = mDatabase.getDaoForClass(SearchFields::class.java)
                searchFieldDao.delete(getSearchFields())
                setSearchFields(null)
            }
            
            // getPlotNote creates or queues a note when none exists, so this branch always runs
            // and may delete a note created just for it.
            if(getPlotNote() != null) {
                val plotNoteDao = mDatabase.getDaoForClass(PlotNote::class.java)
                plotNoteDao.delete(mPlotNote)
                mPlotNote = null
            }
            
            // The Loan rows are deleted by id here, and clearLoans then runs the
            // refresh-and-delete for both loan kinds.
            if(mLoans != null) {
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
            // An empty list makes setLinks delete every stored link and add none.
            setLinks(ArrayList())
            
            setAuthors(ArrayList())
            clearReadEvents()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
    
    fun setAbridged(isAbridged: Boolean) {
        this.isAbridged = isAbridged
    }
    
    /**
     * Replaces the authors: deletes all BookAuthor rows of this book, clears the cache and adds
     * links for the given names.
     */
    fun setAuthors(authors: List<String>) {
        clearManyToManyFor(BookAuthor::class.java)
        mAuthors = null
        addManyToMany(Author::class.java, BookAuthor::class.java, authors)
    }
    
    /**
     * This name form resolves the box set through getOrInsertLookUpItem. The overload at the
     * bottom assigns a row directly.
     */
    fun setBoxSet(name: String?) {
        boxSet = mDatabase.getOrInsertLookUpItem(BoxSet::class.java, name)
    }
    
    fun setCondition(name: String?) {
        condition = mDatabase.getOrInsertLookUpItem(Condition::class.java, name)
    }
    
    /**
     * Same as setAuthors, but each item carries a sort name, so imported sort names are stored
     * with the authors.
     */
    fun setConnectAuthors(authors: List<SimpleLookupItem>) {
        clearManyToManyFor(BookAuthor::class.java)
        mAuthors = null
        addManyToManyWithSortName(Author::class.java, BookAuthor::class.java, authors)
    }
    
    fun setCountry(name: String?) {
        country = mDatabase.getOrInsertLookUpItem(Country::class.java, name)
    }
    
    /**
     * The TempItem setters replace a role's link rows with items that hold both display and sort
     * names. updateWithConnectSyncXml feeds them.
     */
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
    
    // Books store their value in cents; the string form is not supported.
    override fun setCurrentValue(currentValue: String?) {
        throw Error("Use setCurrentValueDecimal")
    }
    
    /**
     * Only the Date is used, and the year, month and day parameters are ignored. setDateModified
     * does the same.
     */
    override fun setDateAdded(date: Date?, year: Int, month: Int, day: Int) {
        dateAdded = CLZUtils.getUnixTimeStampForDate(date)
    }
    
    override fun setDateModified(date: Date?, year: Int, month: Int, day: Int) {
        mDateModified = CLZUtils.getUnixTimeStampForDate(date)
    }
    
    /**
     * New books start with quantity 1.
     */
    override fun setDefaultValues() {
        setQuantity(1)
    }

    /**
     * Applies the user's field defaults to a new book. listOfNotNull turns a missing default genre
     * into an empty list, which clears any genres already set.
     */
    override fun applyFieldDefaults() {
        super.applyFieldDefaults()
        val prefs = CLZApplicationBooks.instance.prefs
        setLocation(prefs.fieldDefaultLocation)
        setOwner(prefs.fieldDefaultOwner)
        setStore(prefs.fieldDefaultStore)
        setMyRating(prefs.fieldDefaultMyRating)
        setGenres(listOfNotNull(prefs.getFieldDefaultGenre()))
        setFormat(prefs.getFieldDefaultsFormat())
        setCountry(prefs.getFieldDefaultCountry())
        setLanguage(prefs.getFieldDefaultsLanguage())
        // Read, or read today: a finished read event, as the pre-fill's "Read It" adds.
        val readToday = prefs.getFieldDefaultTodayReading()
        // Either pref adds one FINISHED event. Only read-today fills the end date with today, and
        // readBy is set only when the matching pref is on.
        if (prefs.getFieldDefaultReadIt() || readToday) {
            val readBy = if (prefs.getNewReadEventSetReadBy()) prefs.newReadEventReadByName else null
            addReadEvents(listOf(EditReadEvent(ReadingStatus.FINISHED, 0, 0, 0,
                if (readToday) CLZUtils.todayYear() else 0, if (readToday) CLZUtils.todayMonth() else 0,
                if (readToday) CLZUtils.todayDayOfMonth() else 0, readBy, 0)))
        }
    }
    
    fun setDewey(dewey: String?) {
        this.dewey = dewey
    }
    
    /**
     * The dust jacket condition is resolved in the same Condition table as the book condition.
     */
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
    
    fun setFirstEdition(isFirstEdition: Boolean) {
        this.isFirstEdition = isFirstEdition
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
        // The base path is stored first. The dimensions are then read only when the path is
        // non-empty and the file exists, so stale values stay otherwise.
        super.setFrontCoverLargePath(path)
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds the decoder allocates no pixels and only fills outWidth and
            // outHeight, which Android sets to -1 when decoding fails.
            BitmapFactory.decodeFile(path, options)
            frontCoverWidth = options.outWidth
            frontCoverHeight = options.outHeight
        }
    }
    
    fun setFrontCoverHeight(frontCoverHeight: Int) {
        this.frontCoverHeight = frontCoverHeight
    }
    
    fun setFrontCoverWidth(frontCoverWidth: Int) {
        this.frontCoverWidth = frontCoverWidth
    }
    
    /**
     * Deletes the book's genre links, clears the cache and adds links for the given names. An
     * empty list leaves the book with no genres.
     */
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
    
    fun setHasDustJacket(hasDustJacket: Boolean) {
        this.hasDustJacket = hasDustJacket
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
    
    fun setISBN(iSBN: String?) {
        this.iSBN = iSBN
    }
    
    fun setIssueNumber(issueNumber: String?) {
        this.issueNumber = issueNumber
    }
    
    fun setLanguage(name: String?) {
        language = mDatabase.getOrInsertLookUpItem(Language::class.java, name)
    }
    
    // Deletes the stored links and adds the given ones to the collection.
    fun setLinks(links: List<Link>) {
        // Nothing happens when the collection was never set, so the new links are silently not
        // stored.
        if (mLinks != null) {
            val linkIds = ArrayList<Int>()
            // The ids are gathered first and then deleted in one call.
            for (link in mLinks!!) {
                linkIds.add(link.id)
            }
            try {
                mDatabase.getDaoForClass(Link::class.java).deleteIds(linkIds)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            for (link in links) {
                // ForeignCollection.add inserts each link into the database with this book as its
                // parent.
                mLinks!!.add(link)
            }
        }
    }
    
    fun setLoC(loC: String?) {
        this.loC = loC
    }
    
    fun setLoCControlNumber(loCControlNumber: String?) {
        this.loCControlNumber = loCControlNumber
    }
    
    fun setLocation(name: String?) {
        location = mDatabase.getOrInsertLookUpItem(Location::class.java, name)
    }
    
    fun setMyRating(myRating: Int) {
        this.myRating = myRating
    }
    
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
    
    /**
     * Writes the notes into this book's PlotNote and updates that row. In buffer mode the note may
     * only be queued, and the update of an unsaved row is printed if it fails.
     */
    fun setNotes(notes: String?) {
        val note: PlotNoteBase = getPlotNote()!!
        note.note = notes
        try {
            mDatabase.getDaoForClass(PlotNote::class.java).update(getPlotNote())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun setNrOfPages(pageCount: Int) {
        this.pageCount = pageCount
    }
    
    fun setNumberLine(numberLine: String?) {
        this.numberLine = numberLine
    }
    
    fun setOriginalCountry(name: String?) {
        originalCountry = mDatabase.getOrInsertLookUpItem(Country::class.java, name)
    }

    override fun <T : PlotNoteBase?> setPlotNote(plotNote: T) {
    }

    /**
     * Rebuilds the two quick-search columns: the normalised title, and the author names joined by
     * newlines and normalised.
     */
    override fun syncDuplicateFields() {
        mQuickSearchTitle = CLZStringUtils.normalizeForSearching(title)
        mQuickSearchAuthor = CLZStringUtils.normalizeForSearching(StringUtils.join(authorStringList, '\n'))
    }

    /**
     * The original language, place and publisher setters resolve names in the same tables as the
     * current language, place and publisher.
     */
    fun setOriginalLanguage(language: String?) {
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
     * Same write path as setNotes: the PlotNote is created or fetched, its plot is set and the row
     * is updated.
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
     * Like getPurchasePrice, this throws an Error; purchasePriceDecimal is the supported path.
     */
    override fun setPurchasePrice(priceString: String?) {
        throw Error("Use getCurrentValueDecimal")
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

    fun setReadIt(readIt: Boolean) {
        this.readIt = readIt
    }

    /**
     * This name setter resolves the series row; it is used by quick fill, copyFrom and cloud sync.
     */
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

    fun setStore(store: String?) {
        this.store = mDatabase!!.getOrInsertLookUpItem(Store::class.java, store)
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

    fun setYear(year: Int) {
        this.year = year
    }

    /**
     * Writes this book as the detail-template XML, appending to xmlParam. Fields are shown only
     * when set, UI prefs control the index, rating and read icon, and prices are formatted in the
     * current currency. Reading it runs database queries for credits, links, loans and box set
     * members. currencyManager must be non-null.
     */
    suspend override fun toTemplateXML(
        xmlParam: XMLStringBuilder,
        prefs: Prefs,
        license: License,
        filePathHelper: FilePathHelper,
        currencyManager: CurrencyManager?,
        isEbayExport: Boolean,
        autoLinks: Boolean,
        backgroundTitle: String?
    ) {

        val xml = xmlParam ?: XMLStringBuilder()

        val bookPrefs = prefs as BookPrefs

		xml.append("<book>")

        // The ebaylinks flags and background title are written first, before the book data.
        xml.appendOpenTag("ebaylinks")
        if (isEbayExport) {
            xml.appendWithTagName("true", "cover")
        } else {
            xml.appendWithTagName("false", "cover")
        }

        if (autoLinks) {
            xml.appendWithTagName("true", "links")
        } else {
            xml.appendWithTagName("false", "links")
        }

        xml.appendWithTagName(backgroundTitle, "title")

        xml.appendCloseTag("ebaylinks")
		xml.appendWithTagName(this.id, "id")

        // The index and rating appear only when the matching UI prefs are on.
        if (prefs.getShowIndexInUi()) {
            xml.appendWithTagName(this.index, "index")
        }

        if (hasBackdrop()) {
            xml.appendWithTagName("no_url", "backgroundbackdrop")
        }

		xml.append("<mainsection>")
		xml.appendWithTagName(this.title, "title")
		xml.appendWithTagName(this.subtitle, "subtitle")
        xml.appendWithTagName(CLZStringUtils.addBreaks(getPlotNote().getPlot()), "plot")
        xml.appendWithTagName(CLZStringUtils.addBreaks(getPlotNote().getNote()), "notes")

        if (prefs.getShowMyRatingInUi()) {
			xml.append("<myrating>")
			xml.appendWithTagName("" + this.myRating, "displayname")
			xml.append("</myrating>")
		}

        xml.appendWithTagName(this.pageCount, "pagecount")

		xml.append("<authors>")
        for (author in authors) {
            author.toTemplateXML(xml, "author")
        }
		xml.append("</authors>")

        this.series?.toTemplateXML(xml, "series")

		xml.append("</mainsection>")

        // The collection status is written with its code as the listid attribute and its pretty
        // name as the text.
        if (this.getCollectionStatus() != null) {
            xml.append("<collectionstatus listid=\"").append(this.getCollectionStatus().code).append("\">").append(this.getCollectionStatus().prettyName).append("</collectionstatus>")
		}

        val frontCoverLargePath = frontCoverLargePath
        // Cover paths are turned into file URLs; empty paths are left out.
        if (frontCoverLargePath != null && frontCoverLargePath.length > 0) {
            xml.appendWithTagName("file://" + frontCoverLargePath, "coverfront")
        }

        if (TextUtils.isEmpty(backCoverPath) == false) {
            xml.appendWithTagName("file://" + backCoverPath, "coverback")
        }

        this.format?.toTemplateXML(xml, "format")
        this.publisher?.toTemplateXML(xml, "publisher")
        this.language?.toTemplateXML(xml, "language")
        this.volume?.toTemplateXML(xml, "volume")
        this.owner?.toTemplateXML(xml, "owner")
        this.condition?.toTemplateXML(xml, "condition")

        // Dates are passed as three parts to appendDateForTemplateXml, which decides how to render
        // zeros.
        xml.appendDateForTemplateXml(this.year, publicationDateMonth, publicationDateDay, "publicationdate")
        xml.appendDateForTemplateXml(this.purchaseDateYear, this.purchaseDateMonth, this.purchaseDateDay, "purchasedate")
		xml.appendWithTagName(this.iSBN, "isbn")
        this.location?.toTemplateXML(xml, "location")
        this.series?.toTemplateXML(xml, "series")
		xml.appendWithTagName(this.issueNumber, "issuenr")
        xml.appendWithTagName(this.quantity, "quantity")

        if (this.genres != null) {
            xml.append("<genres>")
            for (genre in this.genres) {
                genre.toTemplateXML(xml, "genre")
            }
            xml.append("</genres>")
        }

        if (this.tags != null) {
            xml.append("<tags>")
            for (tag in this.tags) {
                tag.toTemplateXML(xml, "tag")
            }
            xml.append("</tags>")
        }

		xml.appendWithTagName(this.loC, "lccn")
		xml.appendWithTagName(this.dewey, "dewey")
        this.edition?.toTemplateXML(xml, "edition")

        if (this.subjects != null) {
            xml.append("<subjects>")
            for (subject in this.subjects) {
                subject.toTemplateXML(xml, "subject")
            }
            xml.append("</subjects>")
        }

		xml.appendWithTagName(this.mHeight, "height")
		xml.appendWithTagName(this.mWidth, "width")

        val showReadItInUi: Boolean = bookPrefs.getShowReadItInUi()
		if (showReadItInUi) {
			xml.appendWithTagName("true", "showreadicon")
		} else {
			xml.appendWithTagName("false", "showreadicon")
		}

        // Prices appear only when their cents are positive, so 0 cents leaves the tag out
        // entirely.
        if (this.mMyValueCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency(this.myValueDecimal, prefs.currentClzCurrency), "currentprice")
		}

        if (this.mPurchasePriceCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.purchasePriceDecimal), prefs.currentClzCurrency), "purchaseprice")
		}

        this.store?.toTemplateXML(xml, "store")

        // Only the first rank-ordered loan without a return date is shown.
        val openLoan = getMostRecentOpenLoan()
        if (openLoan != null) {
            openLoan.exportToTemplateXML(xml)
        }

        xml.appendWithTagName(loCControlNumber, "loccontrolnumber")

        this.country?.toTemplateXML(xml, "country")

        LookUpItem.exportToTemplateXML(xml, illustrators, "illustrators", "illustrator")
        LookUpItem.exportToTemplateXML(xml, narrators, "narrators", "narrator")
		xml.appendWithTagName(this.audioBookLength, "audiobooklength")
		xml.appendWithTagName(this.audioBookLengthHourMinutesString, "audiobooklengthhourminutes")
        val str: String
        if (this.audioBookLength > 0) {
            str = bookPrefs.timeDisplayFormat.getDisplayString(this.audioBookLength)
        } else {
            str = ""
        }
		xml.appendWithTagName(str, "displayaudiobooklength")
        xml.appendYesNoWithTagName(this.isAbridged, "abridged")
		xml.appendWithTagName(this.originalTitle, "originaltitle")
		xml.appendWithTagName(this.originalSubtitle, "originalsubtitle")
        xml.appendDateForTemplateXml(this.originalPublicationDateYear, this.originalPublicationDateMonth, this.originalPublicationDateDay, "originalpublicationdate")
        LookUpItem.exportToTemplateXML(xml, originalCountry, "originalcountry")
        LookUpItem.exportToTemplateXML(xml, originalLanguage, "originallanguage")
        LookUpItem.exportToTemplateXML(xml, originalPublisher, "originalpublisher")
        LookUpItem.exportToTemplateXML(xml, extras, "extras", "extra")

        if (this.mCoverPriceCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.coverPriceDecimal), prefs.currentClzCurrency), "coverprice")
		}

        LookUpItem.exportToTemplateXML(xml, editors, "editors", "editor")
        LookUpItem.exportToTemplateXML(xml, photographers, "photographers", "photographer")
        LookUpItem.exportToTemplateXML(xml, translators, "translators", "translator")
        LookUpItem.exportToTemplateXML(xml, printedBy, "printedby")
        LookUpItem.exportToTemplateXML(xml, paperType, "papertype")
        xml.appendYesNoWithTagName(this.isFirstEdition, "firstedition")
		xml.appendWithTagName(this.printNumber, "printing")
        Link.exportToTemplateXml(xml, links)

        val boxSet = this.boxSet
        if (boxSet != null) {
            // Needs mDatabase to be a BookDatabase. It loads all books of the box set so the
            // template can list them.
            val helper: DatabaseHelperBooks = (mDatabase as BookDatabase).helper
            val boxSetSubBooks = helper.getBooksForBoxSet(boxSet)
            boxSet.toTemplateXML(xml, "boxset", boxSetSubBooks, filePathHelper as FilePathHelperBooks)
        }

        LookUpItem.exportToTemplateXML(xml, coverArtists, "coverartists", "coverartist")
        LookUpItem.exportToTemplateXML(xml, forewordAuthors, "forewordauthors", "forewordauthor")
        LookUpItem.exportToTemplateXML(xml, ghostwriters, "ghostwriters", "ghostwriter")
        LookUpItem.exportToTemplateXML(xml, signedBy, "signees", "signee")
        xml.appendYesNoWithTagName(this.hasDustJacket, "dustjacket")
		xml.appendWithTagName(this.numberLine, "numberline")

        // The value falls back from my value to core value, then to cover price if enabled
        var myValueString = ""
        // Example: my value 0, core value 1250 and cover price 1999 with the fallback pref on
        // writes the 1250 value with both flags 0. With the core value also 0 it writes 1999 and
        // value_is_retailprice 1.
        var isMyValue = 0
        var isPriceFallBackValue = 0
        if (this.mMyValueCents > 0) {
            isMyValue = 1
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mMyValueCents, prefs.currentClzCurrency)
        } else if (this.mCoreValueCents > 0) {
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mCoreValueCents, prefs.currentClzCurrency)
        } else if (bookPrefs.getUseCoverPriceFallback() && (this.mCoverPriceCents > 0)) {
            isPriceFallBackValue = 1
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mCoverPriceCents, prefs.currentClzCurrency)
        }

		xml.appendWithTagName(myValueString, "value")

        xml.appendOpenTagWithAttr("value_is_mine", "boolvalue", if (isMyValue == 1) "1" else "0")
        xml.appendCloseTag("value_is_mine")
        xml.appendOpenTagWithAttr("value_is_retailprice", "boolvalue", if (isPriceFallBackValue == 1) "1" else "0")
        xml.appendCloseTag("value_is_retailprice")
		xml.appendOpenTag("values")
		// The values block, sold price and sold date are always written, even when the cents are
		// 0.
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mCoreValueCents), prefs.currentClzCurrency), "corevalue")
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mCoverPriceCents), prefs.currentClzCurrency), "msrp")
		xml.appendCloseTag("values")
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mSoldPriceCents), prefs.currentClzCurrency), "soldprice")

        xml.appendDateForTemplateXml(this.soldDateYear, this.soldDateMonth, this.soldDateDay, "solddate")

        LookUpItem.exportToTemplateXML(xml, mDustJacketCondition, "dustjacketcondition")
        LookUpItem.exportToTemplateXML(xml, mPublicationPlace, "publicationplace")
        LookUpItem.exportToTemplateXML(xml, mOriginalPublicationPlace, "originalpublicationplace")

        // The !! requires a weight unit pref. The weight is written only when non-zero, twice
        // under two tags with the same text.
        val weightUnit: WeightUnit = bookPrefs.getWeightUnit()!!
        if (this.weightGrams.compareTo(BigDecimal.ZERO) != 0) {
            xml.appendWithTagName(weightUnit.toDisplayString(this.weightGrams) + " " + weightUnit.getDisplayName(), "weight")
            xml.appendWithTagName(weightUnit.toDisplayString(this.weightGrams) + " " + weightUnit.getDisplayName(), "displayweight")
        }

        val dimensions: Dimensions = bookPrefs.getDimensions()
        val spineThicknessMm: BigDecimal = this.spineThicknessMm
        if (spineThicknessMm.compareTo(BigDecimal.ZERO) != 0) {
            xml.appendWithTagName(dimensions.toDisplayString(spineThicknessMm) + " " + dimensions.displayName, "spinethickness")
        }

        val width = this.widthMm ?: BigDecimal.ZERO
        val height = this.heightMm ?: BigDecimal.ZERO

        val dimensionsString: String
        // All three dimensions give "w x h x s unit", and width and height alone give "w x h
        // unit". Any other combination, such as width only, gives an empty string.
        if (width.compareTo(BigDecimal.ZERO) != 0 && height.compareTo(BigDecimal.ZERO) != 0 && spineThicknessMm.compareTo(BigDecimal.ZERO) != 0) {
            dimensionsString = dimensions.toDisplayString(width) + " x " + dimensions.toDisplayString(height) + " x " + dimensions.toDisplayString(spineThicknessMm) + " " + dimensions.displayName
        } else if (width.compareTo(BigDecimal.ZERO) != 0 && height.compareTo(BigDecimal.ZERO) != 0) {
            dimensionsString = dimensions.toDisplayString(width) + " x " + dimensions.toDisplayString(height) + " " + dimensions.displayName
        } else {
            dimensionsString = ""
        }
        xml.appendWithTagName(dimensionsString, "displaydimensions")

        val readEvents = this.readEvents
		var numberOfReadings: Int = 0
        // Counts only FINISHED events. More than one event writes the full history; exactly one
        // writes its single line, but only when that line is non-empty.
        for (readEvent: EditReadEvent in readEvents) {
            if (readEvent.readingStatus == ReadingStatus.FINISHED) {
				numberOfReadings++
			}
		}

		xml.appendWithTagName(numberOfReadings, "readcount")
        if (readEvents.size > 1) {
            EditReadEvent.exportToTemplateXml(xml, readEvents)
        } else if (readEvents.size == 1) {
            val lastReadEvent = readEvents.get(0)
            val simpleTemplateHistoryTag = lastReadEvent.getSingleTemplateLine()

            if (TextUtils.isEmpty(simpleTemplateHistoryTag) == false) {
                xml.appendWithTagName(simpleTemplateHistoryTag, "readhistorysingleline")
            }
        }

        exportUdfToDetailXml(xml, prefs, currencyManager!!)

		xml.append("</book>")
        // The passed-in builder was written to, so it now holds the whole book element.
	}

    /**
     * From a sync conflict item only the clz book id is taken, and only when it is non-empty.
     */
    override fun updateConflictWithWithSyncItem(inItem: SyncItem?) {
        val itemNav = VTDHelp.getNavigatorAtBookMark(inItem!!.getBookMark())
        val clzID = VTDHelp.textForTag(itemNav, "clzbookid")
        if (isNotEmpty(clzID)) {
            setClzID(clzID)
        }
    }

    /**
     * Moves to booklist/book under the given position and then reads the covers from that book
     * element.
     */
    override fun updateCoversWithCollectibleInfoXml(inPos: BookMark?, inSettings: UpdateImageSettings?, inPrefs: Prefs?, inPathHelper: FilePathHelper?): ImageUpdateResult {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        VTDHelp.toFC(nav, "booklist")
        VTDHelp.toFC(nav, "book")

        return updateCoversWithCoreXml(BookMark(nav), inSettings!!, inPrefs!!, inPathHelper!!)
    }

    /**
     * Downloads covers only into empty slots: the front when none exists, the back when the
     * settings allow it and none exists. Download failures are printed and leave that flag false.
     */
    override fun updateCoversWithCoreXml(inPos: BookMark, inSettings: UpdateImageSettings, inPrefs: Prefs, inPathHelper: FilePathHelper): ImageUpdateResult {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        val lastModforFrontCover = VTDHelp.attributeLongForNameAtChild(nav, "coverfront", "modified")

        var didSetFrontCover = false
        if (hasFrontCover() == false) {
            val frontCoverURL = VTDHelp.textForTag(nav, "coverfront")
            if (TextUtils.isEmpty(frontCoverURL) == false) {
                try {
                    // The downloaded file is moved into place, and the modified attribute of
                    // coverfront is stored with the front cover.
                    val file = CoverDownloader.downloadCover(frontCoverURL, inPathHelper, 5)
                    setFrontCoverFile(file, true, lastModforFrontCover, inPathHelper, SetCoverMethod.MOVE)
                    didSetFrontCover = true
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // The cursor is reset so the back cover lookup starts from the book element.
        inPos.setCursorPosition()

        var didSetBackCover = false
        if ((inSettings.shouldDownloadBackCovers() == true) && (hasBackCover() == false)) {
            var backCoverURL = VTDHelp.textForTag(nav, "coverback")
            if (TextUtils.isEmpty(backCoverURL)) {
                // When coverback is empty, the coverback2 tag is tried instead.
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

        // Only the front and back flags can be true for books; the last three are always false
        // here.
        return ImageUpdateResult(didSetFrontCover, didSetBackCover, false, false, false)
    }

    /**
     * Like the covers method, this moves to booklist/book before delegating to updateWithCoreXml.
     */
    override fun updateDataWithCollectibleInfoXml(inContext: Context?, inPos: BookMark?, inSettings: CoreUpdateSettings?, inSearchParameters: CoreSearchParameters?, inPrefs: Prefs?, inPathHelper: FilePathHelper?): Boolean {
        val nav = VTDHelp.getNavigatorAtBookMark(inPos)

        VTDHelp.toFC(nav, "booklist")
        VTDHelp.toFC(nav, "book")

        return updateWithCoreXml(inContext, BookMark(nav), inSettings, inSearchParameters, inPrefs, inPathHelper)
    }

    /**
     * Rebuilds the single search text for this book. Nothing happens when the book has no
     * SearchFields row, and the force flag is not used.
     */
    override suspend fun updateSearchFields(force: Boolean) {
        val searchFieldsDO = getSearchFields() ?: return

        // A HashSet drops duplicate strings, so a title that equals the original title is indexed
        // once. The joined order is not fixed.
        val stringsToSearch = HashSet<String?>()

        if (isNotEmpty(title)) {
            stringsToSearch.add(title)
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

            // A valid ISBN-13 adds its ISBN-10 form and a valid ISBN-10 adds its ISBN-13 form, so
            // either number finds the book. Invalid text is indexed only as typed.
            if (validator.isValidISBN13(iSBN)) {
                val isbn10 = ISBNUtils.INSTANCE.convertIsbn13To10(iSBN)
                if (isNotEmpty(isbn10)) {
                    stringsToSearch.add(isbn10)
                }
            }

            if (validator.isValidISBN10(iSBN)) {
                val isbn13 = ISBNUtils.INSTANCE.convertIsbn10To13(iSBN)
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

        if (isNotEmpty(publisherString)) {
            stringsToSearch.add(publisherString)
        }

        if (isNotEmpty(seriesString)) {
            stringsToSearch.add(seriesString)
        }

        // Tag names are added without further filtering, since tagStringList already skips empty
        // ones.
        stringsToSearch.addAll(tagStringList)

        mAuthors = null // force reload

        for (author in authors) {
            if (isNotEmpty(author.displayName)) {
                stringsToSearch.add(author.displayName)
            }
        }

        mTranslators = null // force reload

        for (translator in translators) {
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

        // The box set's ISBN is indexed too, so searching it finds each member book.
        if (this.boxSet != null) {
            if (isNotEmpty(this.boxSet?.isbn)) {
                stringsToSearch.add(this.boxSet?.isbn)
            }
        }
        // The index is searchable as text only when it is positive.
        if (index > 0) {
            stringsToSearch.add(index.toString())
        }

        stringsToSearch.addAll(getSearchableUdfStrings())

        // All strings are joined by newlines, normalised and stored. A failed update is printed
        // and the old search text stays.
        val searchString = CLZStringUtils.normalizeForSearching(StringUtils.join(stringsToSearch, '\n'))
        searchFieldsDO.search = searchString

        try {
            mDatabase.getDaoForClass(SearchFields::class.java).update(searchFieldsDO)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    // Reads this book's fields, credits, loans, links and box set from a cloud sync XML record.
    override suspend fun updateWithConnectSyncXml(inMark: BookMark, filePathHelper: FilePathHelper, prefs: Prefs) {
        // The base fields are read first. The navigator is then moved into mainsection for the
        // title, page count and authors, and back to the book element for everything else.
        super.updateWithConnectSyncXml(inMark, filePathHelper, prefs)

        val vg = VTDHelp.getNavigatorAtBookMark(inMark)

        VTDHelp.toFC(vg, "mainsection")

        // bm1 marks mainsection so rating, series, notes and plot can be read after the credit
        // loop.
        val bm1 = BookMark(vg)

        setTitle(VTDHelp.textForTag(vg, "title"))

        setSortTitle(VTDHelp.textForTag(vg, "titlesort"))
        subtitle = VTDHelp.textForTag(vg, "subtitle")
        setNrOfPages(VTDHelp.intForTag(vg, "pagecount"))

        val connectAuthors = mutableListOf<SimpleLookupItem>()
        // This first pass over credits keeps only dfAuthor credits. Other roles are read in the
        // second pass further down.
        if (VTDHelp.toFC(vg, "credits")) {
            if (VTDHelp.toFC(vg, "credit")) {
                // parse authors

                while (true) {
                    val bm2 = BookMark(vg)
                    val roleID = VTDHelp.textForTag(vg, "roleid")
                    if ("dfAuthor" == roleID) {
                        val authorItem = VTDHelp.getParsedLookUpItemForConnectXml(vg, "person")
                        if (authorItem != null) {
                            connectAuthors.add(authorItem)
                        }
                    }
                    bm2.setCursorPosition()

                    // The loop ends at the last credit sibling. Each credit restores bm2 first so
                    // the sibling move starts from the credit element.
                    if (VTDHelp.toNextSibling(vg) == false) {
                        break

                    }
                }
            }
        }

        // Authors are replaced even when the list is empty, so a record with no authors clears the
        // book's authors.
        setConnectAuthors(connectAuthors)

        bm1.setCursorPosition()

        myRating = VTDHelp.intForTag(vg, "myrating")
        setSeries(VTDHelp.parseConnectLookUpItemForTag(vg, "series"))
        setNotes(VTDHelp.textForTag(vg, "notes"))
        setPlot(VTDHelp.textForTag(vg, "plot"))

        // Back to the book element for the fields outside mainsection.
        inMark.setCursorPosition()

        setConnectHash(VTDHelp.textForTag(vg, "hash"))
        setClzID(VTDHelp.textForTag(vg, "clzbookid"))

        setGenres(VTDHelp.parseConnectLookUpItemListForTag(vg, "genres", "genre"))

        // The publication date overwrites all three parts, including zeros for missing parts.
        val publicationDate = VTDHelp.parseConnectSyncDateForTag(vg, "publicationdate")
        year = publicationDate.yearInt
        publicationDateMonth = publicationDate.monthInt
        publicationDateDay = publicationDate.dayInt


        iSBN = VTDHelp.textForTag(vg, "isbn")
        setFormat(VTDHelp.parseConnectLookUpItemForTag(vg, "format"))
        setPublisher(VTDHelp.parseConnectLookUpItemForTag(vg, "publisher"))
        setIndex(VTDHelp.intForTag(vg, "index"))

        // The listid attribute is mapped to a status by CollectionStatus.statusForCode.
        val statusID = VTDHelp.attributeIntForNameAtChild(vg, "collectionstatus", "listid")
        setCollectionStatus(CollectionStatus.statusForCode(statusID))

        setOwner(VTDHelp.parseConnectLookUpItemForTag(vg, "owner"))
        setQuantity(VTDHelp.intForTag(vg, "quantity"))
        setLocation(VTDHelp.parseConnectLookUpItemForTag(vg, "location"))


        val purchaseDate = VTDHelp.parseConnectSyncDateForTag(vg, "purchasedate")
        setPurchaseDateYear(purchaseDate.yearInt)
        setPurchaseDateMonth(purchaseDate.monthInt)
        setPurchaseDateDay(purchaseDate.dayInt)

        setCondition(VTDHelp.parseConnectLookUpItemForTag(vg, "condition"))

        // A missing or unparsable price becomes zero, clearing any stored value.
        myValueDecimal = XMLImport.parseDecimalFromConnectXml(vg, "currentprice") ?: BigDecimal.ZERO

        purchasePriceDecimal = XMLImport.parseDecimalFromConnectXml(vg, "purchaseprice") ?: BigDecimal.ZERO

        setStore(VTDHelp.parseConnectLookUpItemForTag(vg, "store"))

        issueNumber = VTDHelp.textForTag(vg, "issuenr")

        setVolume(VTDHelp.parseConnectLookUpItemForTag(vg, "volume"))

        setEdition(VTDHelp.parseConnectLookUpItemForTag(vg, "edition"))


        VTDHelp.parseConnectSyncDateForTag(vg, "readingdate")

        setTags(VTDHelp.parseConnectLookUpItemListForTag(vg, "tags", "tag"))
        setSubjects(VTDHelp.parseConnectLookUpItemListForTag(vg, "subjects", "subject"))

        dewey = VTDHelp.textForTag(vg, "dewey")
        loC = VTDHelp.textForTag(vg, "lccn")
        loCControlNumber = VTDHelp.textForTag(vg, "loccontrolnumber")


        mWidth = VTDHelp.intForTag(vg, "width")
        mHeight = VTDHelp.intForTag(vg, "height")

        setCountry(VTDHelp.parseConnectLookUpItemForTag(vg, "country"))

        setLanguage(VTDHelp.parseConnectLookUpItemForTag(vg, "language"))



        // All existing loans of both kinds are deleted before the XML loans are inserted, so sync
        // replaces the loan list.
        clearLoans()

        val loans = mutableListOf<LoanV2>()

        try {
            if (vg.toElement(VTDNav.FIRST_CHILD, "loans") && vg.toElement(VTDNav.FIRST_CHILD, "loan")) {
                while (true) { // parse loans


                    val bm = BookMark(vg)

                    val loan = LoanV2()
                    // Each loan parses itself from its element. The bookmark is then restored so
                    // the sibling move starts from the loan element.
                    loan.parseCloudLoan(bm, mDatabase)
                    loan.setCollectible(this)

                    bm.setCursorPosition()

                    try {
                        // Each loan is inserted right away. A failed insert is printed, but the
                        // loan stays in the list that fixRanks and the updates use.
                        mDatabase.getDaoForClass(LoanV2::class.java).create(loan)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }

                    loans.add(loan)


                    if (vg.toElement(VTDNav.NEXT_SIBLING) == false) {
                        break
                    }
                }
            }
        } catch (e: NavException) {
            e.printStackTrace()
        }

        // fixRanks assigns the ranks, which are then saved row by row; the collection is refreshed
        // so it shows the new rows in rank order.
        LoanV2Base.fixRanks(loans)

        try {
            val dao = mDatabase.getDaoForClass(LoanV2::class.java)
            for (loan in loans) {
                dao.update(loan)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        if (mLoanV2s != null) {
            try {
                (mLoanV2s as ForeignCollection<LoanV2>).refreshCollection()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        inMark.setCursorPosition()

        // A missing collection tag clears the sub-collection.
        if (VTDHelp.toFC(vg, "collection")) {
            mSubCollection = SubCollectionBase.getOrInsertFromCloudXml(vg, mDatabase, SubCollection::class.java)
        } else {
            mSubCollection = null
        }

        inMark.setCursorPosition()

        val illustratorItems = mutableListOf<LookUpItem.TempItem>()
        val narratorItems = mutableListOf<LookUpItem.TempItem>()
        val editorItems = mutableListOf<LookUpItem.TempItem>()
        val photographerItems = mutableListOf<LookUpItem.TempItem>()
        val translatorItems = mutableListOf<LookUpItem.TempItem>()
        val coverArtistItems = mutableListOf<LookUpItem.TempItem>()
        val forewordAuthorItems = mutableListOf<LookUpItem.TempItem>()
        val ghostwriterItems = mutableListOf<LookUpItem.TempItem>()

        // This second pass over credits sorts every non-author role into its own list by role id.
        // Unknown role ids and dfAuthor match no branch and are dropped.
        if (VTDHelp.toFC(vg, "mainsection")) {
            if (VTDHelp.toFC(vg, "credits")) {
                if (VTDHelp.toFC(vg, "credit")) {
                    // parse the other credits by role
                    while (true) {
                        val bm2 = BookMark(vg)

                        val roleID = VTDHelp.textForTag(vg, "roleid")

                        var tempItem: LookUpItem.TempItem? = null
                        if (VTDHelp.toFC(vg, "person")) {
                            tempItem = LookUpItem.TempItem(VTDHelp.textForTag(vg, "displayname"), VTDHelp.textForTag(vg, "sortname"))
                        }

                        if (tempItem != null) {
                            if ("dfIllustrator" == roleID) {
                                illustratorItems.add(tempItem)
                            } else if ("dfNarrator" == roleID) {
                                narratorItems.add(tempItem)
                            } else if ("dfEditor" == roleID) {
                                editorItems.add(tempItem)
                            } else if ("dfPhotographer" == roleID) {
                                photographerItems.add(tempItem)
                            } else if ("dfTranslator" == roleID) {
                                translatorItems.add(tempItem)
                            } else if ("dfCoverDesigner" == roleID) {
                                coverArtistItems.add(tempItem)
                            } else if ("dfForewordAuthor" == roleID) {
                                forewordAuthorItems.add(tempItem)
                            } else if ("dfGhostwriter" == roleID) {
                                ghostwriterItems.add(tempItem)
                            }
                        }
                        bm2.setCursorPosition()

                        if (!VTDHelp.toNextSibling(vg)) {
                            break
                        }
                    }

                    inMark.setCursorPosition()
                }
            }
        }

        inMark.setCursorPosition()

        // Each role's links are replaced, so a role missing from the XML ends up empty.
        setIllustratorsWithTempItems(illustratorItems)
        setNarratorsWithTempItems(narratorItems)
        setEditorsWithSortName(editorItems)
        setPhotographersWithSortName(photographerItems)
        setTranslatorsWithSortName(translatorItems)
        setCoverArtistWithTempItems(coverArtistItems)
        setForewordAuthorsWithTempItems(forewordAuthorItems)
        setGhostwritersWithTempItems(ghostwriterItems)


        audioBookLength = VTDHelp.intForTag(vg, "audiobooklength")
        isAbridged = VTDHelp.boolvalueForTag(vg, "audiobookabridged")

        originalTitle = VTDHelp.textForTag(vg, "origtitle")
        originalSubtitle = VTDHelp.textForTag(vg, "origsubtitle")

        setOriginalCountry(VTDHelp.parseConnectLookUpItemForTag(vg, "origcountry"))
        setOriginalLanguage(VTDHelp.parseConnectLookUpItemForTag(vg, "origlanguage"))
        setOriginalPublisher(VTDHelp.parseConnectLookUpItemForTag(vg, "origpublisher"))

        val originalPublicationDate = VTDHelp.parseConnectSyncDateForTag(vg, "origpublicationdate")
        originalPublicationDateYear = originalPublicationDate.yearInt
        originalPublicationDateMonth = originalPublicationDate.monthInt
        originalPublicationDateDay = originalPublicationDate.dayInt

        
        coverPriceDecimal = XMLImport.parseDecimalFromConnectXml(vg, "coverprice") ?: BigDecimal.ZERO

        setExtras(VTDHelp.parseConnectLookUpItemListForTag(vg, "extras", "extra"))

        dateAdded = VTDHelp.parseUnixEpoch(vg, "addeddate")
        mDateModified = VTDHelp.parseUnixEpoch(vg, "modifieddate")

        printNumber = VTDHelp.intForTag(vg, "printing")
        setPrintedBy(VTDHelp.parseConnectLookUpItemForTag(vg, "printedby"))

        setPaperType(VTDHelp.parseConnectLookUpItemForTag(vg, "papertype"))

        isFirstEdition = VTDHelp.boolvalueForTag(vg, "firstedition")

        // Stored links are deleted first, so a record with no links leaves none.
        setLinks(mutableListOf())
        if (VTDHelp.toFC(vg, "links")) {
            if (VTDHelp.toFC(vg, "link")) {
                val newLinks = mutableListOf<Link>()
                // Link order is renumbered from 1 in document order.
                var order = 1
                while (true) {
                    val link = Link()
                    link.url = VTDHelp.textForTag(vg, "url")
                    link.description = VTDHelp.textForTag(vg, "description")
                    link.setOrder(order)
                    order++

                    newLinks.add(link)


                    if (VTDHelp.toNextSibling(vg) == false) {
                        break
                    }
                }

                setLinks(newLinks)
            }
        }

        inMark.setCursorPosition()

        // With a box set, the row is resolved by name, filled from the XML and saved, and rank
        // becomes boxSetOrder. Without one, the order falls back to 999999.
        if (VTDHelp.toFC(vg, "boxset")) {
            val boxSetName = VTDHelp.textForTag(vg, "displayname")
            val newBoxSet = mDatabase.getOrInsertLookUpItem(BoxSet::class.java, boxSetName)
            this.boxSet = newBoxSet
            if (newBoxSet != null) {
                newBoxSet.loadFromConnectXml(BookMark(vg), filePathHelper, this)
                this.boxSetOrder = VTDHelp.intForTag(vg, "rank")

                try {
                    val boxSetDao = mDatabase.getDaoForClass(BoxSet::class.java)
                    boxSetDao.update(this.boxSet)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
                
            } else {
                this.boxSetOrder = CLZUtils.safeParseInt("999999")
            }
        } else {
            this.boxSet = null

            this.boxSetOrder = CLZUtils.safeParseInt("999999")
        }

        inMark.setCursorPosition()

        // The signees replace the stored signed-by links together with their sort names.
        val signedItems = VTDHelp.getParsedLookUpItemsForConnectXml(vg, "signees", "signee")

        setSignedByWithSimpleLookUpItems(signedItems)

        hasDustJacket = VTDHelp.boolvalueForTag(vg, "dustjacket")
        numberLine = VTDHelp.textForTag(vg, "numberline")

        val soldDate = VTDHelp.parseConnectSyncDateForTag(vg, "solddate")
        soldDateYear = soldDate.yearInt
        soldDateMonth = soldDate.monthInt
        soldDateDay = soldDate.dayInt

        coreValueDecimal = VTDHelp.decimalValueForTag(vg, "corevalue")
        soldPriceDecimal = VTDHelp.decimalValueForTag(vg, "soldprice")

        // The imported read events replace every stored event through the setter.
        readEvents = EditReadEvent.importFromConnectXml(vg)

        spineThicknessMm = VTDHelp.decimalValueForTag(vg, "spinethickness") ?: BigDecimal.ZERO
        weightGrams = VTDHelp.decimalValueForTag(vg, "weight", 3) ?: BigDecimal.ZERO

        // The places and the dust jacket condition are read by path to displayname and resolved by
        // name.
        setPublicationPlace(VTDHelpKt.getStringForPath(vg, "publicationplace/displayname", null))
        setOriginalPublicationPlace(VTDHelpKt.getStringForPath(vg, "originalpublicationplace/displayname", null))

        setDustJacketCondition(VTDHelpKt.getStringForPath(vg, "dustjacketcondition/displayname", null))
    }

    /**
     * Fills fields from an online data record and returns whether any compared value changed. Most
     * fields are written only when empty or when overwritePersonalFields is set. Core value
     * follows the download-values pref, and cover price, weight and spine are filled only while
     * they are zero.
     */
    override fun updateWithCoreXml(context: Context?, bookMark: BookMark?, updateSettings: CoreUpdateSettings?, searchParameters: CoreSearchParameters?, prefs: Prefs?, filePathHelper: FilePathHelper?): Boolean {
        val result = UpdateResult()
        val bookUpdateSettings = updateSettings as CoreUpdateSettingsBooks
        val bookPrefs = prefs as BookPrefs
        val overwritePersonalFields = updateSettings.getOverwritePersonalFields()

        val vn = VTDHelp.getNavigatorAtBookMark(bookMark)
        try {
            // A failed move into mainsection is printed, and the reads below then run from the
            // book element.
            vn.toElement(VTDNav.FC, "mainsection")
        } catch (e: NavException) {
            e.printStackTrace()
        }

        // pageCount
        if (pageCount == 0 || overwritePersonalFields) {
            // Example: stored 0 and record 320 sets pageCount to 320 and the result to true.
            val tempPageCount = VTDHelp.intForTag(vn, "pagecount")
            result.mResult = result.mResult or (tempPageCount != pageCount)
            pageCount = tempPageCount
        }
        // plot
        if(TextUtils.isEmpty(getPlot()) || overwritePersonalFields) {
            val tempPlot = VTDHelp.textForTag(vn, "plot")
            // The change test compares against the stored plot before setPlot replaces it.
            result.mResult = result.mResult or !TextUtils.equals(tempPlot, getPlotNote().plot)
            setPlot(tempPlot)
        }
        // subjects
        if(bookUpdateSettings.downloadSubjects &&
                (subjects.size == 0 || overwritePersonalFields)) {
            val tempSubjectList = VTDHelp.lookupItemListForTag(vn, "subjects", "subject", Subject::class.java, mDatabase)
            // For subjects, genres and authors only the list sizes are compared. Three stored and
            // three downloaded items count as unchanged even when the names differ.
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
        if(overwritePersonalFields || TextUtils.isEmpty(seriesString)) {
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
            setTitle(tempTitle)
        }
        // sortTitle
        if (TextUtils.isEmpty(rawSortTitle) || overwritePersonalFields) {
            val tempSortTitle = VTDHelp.textForTag(vn, "titlesort")
            result.mResult = result.mResult or !CLZStringUtils.equals(rawSortTitle, tempSortTitle)
            setSortTitle(tempSortTitle)
        }
        // authors
        if (overwritePersonalFields || authors.isEmpty()) {
            val tempBookMark = BookMark(vn)
            val authors1 = authors
            val sortedAuthors = ArrayList<Author>()
            try {
                if (vn.toElement(VTDNav.FC, "credits") && vn.toElement(VTDNav.FC, "credit")) {
                    do {
                        val positionBookMark = BookMark(vn)
                        // The author test uses the role element's text, Author, not the roleid
                        // used by cloud sync.
                        val role = VTDHelp.textForTag(vn, "role")
                        if ("Author" == role) {
                            if (vn.toElement(VTDNav.FC, "person")) {
                                val authorDisplayName = VTDHelp.textForTag(vn, "displayname")
                                val authorLastName = VTDHelp.textForTag(vn, "lastname")
                                val authorFirstName = VTDHelp.textForTag(vn, "firstname")
                                if (!TextUtils.isEmpty(authorDisplayName)) {
                                    // Each author is resolved by display name with a sort name
                                    // built from first and last name. The names are then saved on
                                    // that row.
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
            result.mResult = result.mResult or (authors1.size != sortedAuthors.size)
            // The new authors are linked and the cache is cleared so the next read sees them.
            mDatabase.insertLookUpItemList(this, sortedAuthors, Author::class.java, BookAuthor::class.java)
            mAuthors = null
            tempBookMark.setCursorPosition()
        }
        // Back to the book element, since the mainsection and credit navigation moved the cursor.
        bookMark!!.setCursorPosition()
        // clzID
        if (overwritePersonalFields || TextUtils.isEmpty(clzID)) {
            val tempText = VTDHelp.textForTag(vn, "clzbookid")
            result.mResult = result.mResult or !CLZStringUtils.equals(clzID, tempText)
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
        if (overwritePersonalFields || mHeight == 0) {
            val tempHeight = VTDHelp.intForTag(vn, "height")
            result.mResult = result.mResult or (tempHeight != mHeight)
            mHeight = tempHeight
        }
        // ISBN
        if (overwritePersonalFields || TextUtils.isEmpty(iSBN)) {
            val tempText = VTDHelp.textForTag(vn, "isbn")
            result.mResult = result.mResult or !CLZStringUtils.equals(iSBN, tempText)
            iSBN = tempText
        }
        // language
        if (overwritePersonalFields || language == null) {
            val temp = VTDHelp.lookupItemForTag(vn, "language", Language::class.java, mDatabase)
            result.mResult = result.mResult or !LookUpItem.isEqual(language, temp)
            language = temp
        }
        // loc
        if (overwritePersonalFields || TextUtils.isEmpty(loC)) {
            val tempText = VTDHelp.textForTag(vn, "lccn")
            result.mResult = result.mResult or !CLZStringUtils.equals(loC, tempText)
            loC = tempText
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
        if (overwritePersonalFields || mWidth == 0) {
            val tempWidth = VTDHelp.intForTag(vn, "width")
            result.mResult = result.mResult or (tempWidth != mWidth)
            mWidth = tempWidth
        }
        // values
        if (bookPrefs.getDownloadValues()) {
            val tempCoreValueCents = VTDHelpKt.getPriceCentsForPath(vn, "values/corevalue", null)
            result.mResult = result.mResult or (tempCoreValueCents != mCoreValueCents)
            mCoreValueCents = tempCoreValueCents
        }
        // The cover price is taken only while the stored value is 0, even when overwriting.
        val tempCoverPriceCents = VTDHelpKt.getPriceCentsForPath(vn, "values/msrp", null)
        if (mCoverPriceCents == 0) {
            result.mResult = result.mResult or (tempCoverPriceCents != mCoverPriceCents)
            mCoverPriceCents = tempCoverPriceCents
        }
        // weightGrams
        var coreWeightGrams = VTDHelp.decimalValueForTag(vn, "weight", 3)
        if (coreWeightGrams == null) coreWeightGrams = BigDecimal.ZERO
        if (weightGrams.compareTo(BigDecimal.ZERO) == 0) {
            result.mResult = result.mResult or (weightGrams.compareTo(coreWeightGrams) != 0)
            weightGrams = coreWeightGrams
        }
        // spineThicknessMm
        var coreSpineThicknessMm = VTDHelp.decimalValueForTag(vn, "thickness", 2)
        if (coreSpineThicknessMm == null) coreSpineThicknessMm = BigDecimal.ZERO
        if (spineThicknessMm.compareTo(BigDecimal.ZERO) == 0) {
            result.mResult = result.mResult or (spineThicknessMm.compareTo(coreSpineThicknessMm) != 0)
            spineThicknessMm = coreSpineThicknessMm
        }
        return result.mResult
    }

    /**
     * These object setters assign the given row directly, with no name lookup and no database
     * call.
     */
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

    /**
     * This settings subclass adds nothing to the base image-update settings.
     */
    class UpdateImageSettingsBooks(updateFrontImages: Boolean) : Collectible.UpdateImageSettings(updateFrontImages)

}
