/*
 * Supplies the book collection's sort options to the shared SortOptionProvider base. It holds a
 * fixed catalog of option singletons built once in the companion object, names a default, and
 * creates book-specific sort options for user-defined fields. Each catalog entry gets a display
 * label, a key string, the hasSortTitles and hasSortNames flags and a SortClass, all passed
 * straight to the SortOption constructor. The instance properties point at the companion values,
 * so every provider instance hands out the same option objects. The database and currency manager
 * are only forwarded to the base constructor.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.CurrencyManagerBooks

/**
 * Both constructor arguments go only to SortOptionProvider; no member of this class reads them.
 */
class SortOptionProviderBooks(database: BookDatabase, books: CurrencyManagerBooks) : SortOptionProvider(database, books) {

    /**
     * Created once, on first use of the companion, and shared by all providers, so any state an
     * option keeps is seen by every provider instance.
     */
    companion object {
        /**
         * The third and fourth arguments are hasSortTitles and hasSortNames. Author, title,
         * original title and series orders set both true; every number and date order here sets
         * both false.
         */
        val AUTHOR_TITLE: SortOptionAuthorTitle = SortOptionAuthorTitle("Author, then Title", "author", true, true, SortClass.TEXT)
        val AUTHOR_YEAR_DESC: SortOptionAuthorYearDesc = SortOptionAuthorYearDesc("Author, then Year (Desc)", "authoryeardesc", true, true, SortClass.TEXT)
        val AUTHOR_YEAR_ASC: SortOptionAuthorYearAsc = SortOptionAuthorYearAsc("Author, then Year (Asc)", "authoryearasc", true, true, SortClass.TEXT)
        val TITLE: SortOptionTitle = SortOptionTitle("Title", "title", true, true, SortClass.TEXT)
        val RELEASE_YEAR: SortOptionReleaseYear = SortOptionReleaseYear("Publication Date", "year", false, false, SortClass.DATE)
        val MY_RATING: SortOptionMyRating = SortOptionMyRating("My Rating", "myrating", false, false, SortClass.NUMBER)
        val CURRENT_VALUE: SortOptionCurrentValueBook = SortOptionCurrentValueBook("Value", "currentvalue", false, false, SortClass.NUMBER)
        val COVER_PRICE: SortOptionCoverPrice = SortOptionCoverPrice("Retail Price", "coverprice", false, false, SortClass.NUMBER)
        val PURCHASE_DATE: SortOptionPurchaseDate = SortOptionPurchaseDate("Purchase Date", "purchasedate", false, false, SortClass.DATE)
        val PURCHASE_PRICE: SortOptionPurchasePrice = SortOptionPurchasePrice("Purchase Price", "purchaseprice", false, false, SortClass.NUMBER)
        val QUANTITY: SortOptionQuantity = SortOptionQuantity("Quantity", "quantity", false, false, SortClass.NUMBER)
        val INDEX: SortOptionIndex = SortOptionIndex("Index", "index", false, false, SortClass.NUMBER)
        /**
         * DEWEY and LOC are the only entries with hasSortTitles false but hasSortNames true. DEWEY
         * uses SortClass.NUMBER while LOC uses SortClass.TEXT.
         */
        val DEWEY: SortOptionDewey = SortOptionDewey("Dewey", "dewey", false, true, SortClass.NUMBER)
        val LOC: SortOptionLoC = SortOptionLoC("LoC Classification", "loc", false, true, SortClass.TEXT)
        val NUM_PAGES: SortOptionNumPages = SortOptionNumPages("Number of Pages", "numpages", false, false, SortClass.NUMBER)
        /**
         * Keys don't always follow the property names: SERIES_VOLUME uses "seriesvolume" and
         * SERIES_ASC_ISSUE uses "seriesissue", and both strings go to the base as written.
         */
        val SERIES_VOLUME: SortOptionSeriesAscVolume = SortOptionSeriesAscVolume("Series A-Z, then Volume", "seriesvolume", true, true, SortClass.TEXT)
        val SERIES_DESC_VOLUME: SortOptionSeriesDescVolume = SortOptionSeriesDescVolume("Series Z-A, then Volume", "seriesdescvolume", true, true, SortClass.TEXT)
        val SERIES_ASC_ISSUE: SortOptionSeriesAscIssue = SortOptionSeriesAscIssue("Series A-Z, then Issue", "seriesissue", true, true, SortClass.TEXT)
        val SERIES_DESC_ISSUE: SortOptionSeriesDescIssue = SortOptionSeriesDescIssue("Series Z-A, then Issue", "seriesdescissue", true, true, SortClass.TEXT)
        val DATE_ADDED: SortOptionDateAdded = SortOptionDateAdded("Date Added", "dateadded", false, false, SortClass.DATE)
        val DATE_MODIFIED: SortOptionDateModified = SortOptionDateModified("Date Modified", "datemodified", false, false, SortClass.DATE)
        val AUDIO_BOOK_LENGTH: SortOptionAudioBookLength = SortOptionAudioBookLength("Audiobook Length", "audiobooklength", false, false, SortClass.NUMBER)
        val ORIGINAL_PUBLICATION_DATE: SortOptionOriginalPublicationDate = SortOptionOriginalPublicationDate("Original Publication Date", "originalpublicationdate", false, false, SortClass.DATE)
        val ORIGINAL_TITLE: SortOptionOriginalTitle = SortOptionOriginalTitle("Original Title", "originaltitle", true, true, SortClass.TEXT)
        val SOLD_PRICE: SortOptionPriceSold = SortOptionPriceSold("Price Sold", "pricesold", false, false, SortClass.NUMBER)
        val DATE_SOLD: SortOptionSoldDate = SortOptionSoldDate("Date Sold", "datesold", false, false, SortClass.DATE)
        /**
         * The key here is "readingdate", not a form of LAST_READ.
         */
        val LAST_READ: SortOptionLastRead = SortOptionLastRead("Last Read", "readingdate", false, false, SortClass.DATE)
        val READ_COUNT: SortOptionReadCount = SortOptionReadCount("Read Count", "readcount", false, false, SortClass.NUMBER)
        val WEIGHT: SortOptionWeight = SortOptionWeight("Weight", "weight", false, false, SortClass.NUMBER)
        /**
         * All 29 options declared above appear here once each, but in a different order;
         * ORIGINAL_TITLE, for example, comes right after TITLE. A newly declared option is not
         * offered until it is also added here. The out-projected element type lets options typed
         * on different PartialResultBooks subtypes, such as PartialResultBooksDate and
         * PartialResultBooksNumber, share one list.
         */
        val SORT_OPTIONS: List<SortOption<out PartialResultBooks>> = listOf<SortOption<out PartialResultBooks>>(
            AUTHOR_TITLE,
            AUTHOR_YEAR_DESC,
            AUTHOR_YEAR_ASC,
            TITLE,
            ORIGINAL_TITLE,
            RELEASE_YEAR,
            ORIGINAL_PUBLICATION_DATE,
            NUM_PAGES,
            DATE_ADDED,
            DATE_MODIFIED,
            LAST_READ,
            READ_COUNT,
            MY_RATING,
            PURCHASE_DATE,
            PURCHASE_PRICE,
            CURRENT_VALUE,
            COVER_PRICE,
            QUANTITY,
            SOLD_PRICE,
            DATE_SOLD,
            INDEX,
            DEWEY,
            LOC,
            SERIES_VOLUME,
            SERIES_DESC_VOLUME,
            SERIES_ASC_ISSUE,
            SERIES_DESC_ISSUE,
            AUDIO_BOOK_LENGTH,
            WEIGHT
        )
    }

    /**
     * Returns the companion list itself, so every provider exposes the same list object, in the
     * order given there.
     */
    public override val sortOptions: List<SortOption<out PartialResultBooks>> = SORT_OPTIONS

    /**
     * The default is author then title, which is also the first entry of SORT_OPTIONS.
     */
    public override val defaultSortOption: SortOptionAuthorTitle = AUTHOR_TITLE

    /**
     * Unlike the catalog entries, these factories build a new book-specific option on every call
     * and pass the field definition on unchanged.
     */
    public override fun getNewUdfSortOptionBoolean(udf: UdfDefinitionBase): UdfSortOptionBoolean = UdfSortOptionBooleanBooks(udf)

    public override fun getNewUdfSortOptionDate(udf: UdfDefinitionBase): UdfSortOptionDate = UdfSortOptionDateBooks(udf)

    /**
     * The decimal and number variants also pass the nullable unit name and abbreviation through as
     * given.
     */
    public override fun getNewUdfSortOptionDecimal(udf: UdfDefinitionBase, unitName: String?, unitAbbr: String?): UdfSortOptionDecimal = UdfSortOptionDecimalBooks(udf, unitName, unitAbbr)

    public override fun getNewUdfSortOptionDuration(udf: UdfDefinitionBase): UdfSortOptionDuration = UdfSortOptionDurationBooks(udf)

    public override fun getNewUdfSortOptionMultiLookup(udf: UdfDefinitionBase): UdfSortOptionLookupMultiLookup = UdfSortOptionMultiLookupBooks(udf)

    public override fun getNewUdfSortOptionNumber(udf: UdfDefinitionBase, unitName: String?, unitAbbr: String?): UdfSortOptionNumber = UdfSortOptionNumberBooks(udf, unitName, unitAbbr)

    public override fun getNewUdfSortOptionSingleLookup(udf: UdfDefinitionBase): UdfSortOptionLookupSingleLookup = UdfSortOptionSingleLookupBooks(udf)

    public override fun getNewUdfSortOptionString(udf: UdfDefinitionBase): UdfSortOptionString = UdfSortOptionStringBooks(udf)
}
