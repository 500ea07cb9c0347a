/*
 * Builds a book prefill snapshot from the user's stored book preferences. It reads only the
 * preferences whose prefill option the user has chosen. The companion factory first asks the
 * preferences for the chosen option set. It then passes one positional argument per field to the
 * constructor, either the stored value or null. Last, it attaches the user-defined-field prefill
 * values. The resulting object is a `PrefillData` whose nullable properties carry the prefill
 * values for the book entry fields.
 */
package com.renvinia.android.add

import com.renvinia.android.BookPrefs
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.prefill.PrefillOptionProviderBooks
import com.renvinia.android.util.getChosenPrefillOptions
import com.renvinia.android.util.getUdfPrefillValues
import java.math.BigDecimal

/**
 * Immutable holder of prefill values for a new book. Every property is nullable: the factory sets
 * a property to null whenever its option was not chosen. A consumer can therefore treat null as
 * "leave this field untouched". Date-like values are split into separate year, month and day
 * integers instead of a date object. Each `...WithToday` flag sits beside the matching date parts.
 * Several properties share a type, such as the many `String?` and `Int?` ones, so constructor
 * order is only checked by the compiler where types differ.
 */
class PreFillDataBooks(
    val location: String?,
    val owner: String?,
    val purchaseDateYear: Int?,
    val purchaseDateMonth: Int?,
    val purchaseDateDay: Int?,
    val fillPurchaseDateWithToday: Boolean?,
    val purchasePrice: BigDecimal?,
    val quantity: Int?,
    val tags: List<String>?,
    val format: String?,
    val genres: List<String>?,
    val subjects: List<String>?,
    val numberOfPages: Int?,
    val myRating: Int?,
    val publisher: String?,
    val publicationDateYear: Int?,
    val publicationDateMonth: Int?,
    val publicationDateDay: Int?,
    val country: String?,
    val language: String?,
    val series: String?,
    val issueNumber: String?,
    val volume: String?,
    val edition: String?,
    val firstEdition: Boolean?,
    val printedBy: String?,
    val printing: Int?,
    val height: Int?,
    val width: Int?,
    val paperType: String?,
    val originalTitle: String?,
    val originalSubTitle: String?,
    val originalPublisher: String?,
    val originalPublicationDateYear: Int?,
    val originalPublicationDateMonth: Int?,
    val originalPublicationDateDay: Int?,
    val originalCountry: String?,
    val originalLanguage: String?,
    val extras: List<String>?,
    val store: String?,
    val coverPrice: BigDecimal?,
    val condition: String?,
    val notes: String?,
    val boxSet: String?,
    val signedBy: List<String>?,
    val hasDustJacket: Boolean?,
    val numberLine: String?,
    val myValue: BigDecimal?,
    val publicationPlace: String?,
    val originalPublicationPlace: String?,
    val spineThicknessMm: Int?,
    val weightGrams: Int?,
    val dustJacketCondition: String?,
    val readEventEnabled: Boolean?,
    val readEventReadingStatus: ReadingStatus?,
    val readEventStartDateYear: Int?,
    val readEventStartDateMonth: Int?,
    val readEventStartDateDay: Int?,
    val readEventStartDateWithToday: Boolean?,
    val readEventEndDateYear: Int?,
    val readEventEndDateMonth: Int?,
    val readEventEndDateDay: Int?,
    val readEventEndDateWithToday: Boolean?,
    val readEventReadBy: String?
) : PrefillData() {

    // The factory lives here so that callers get a `PreFillDataBooks` only through the option
    // filtering below, never with raw preference values.
    companion object {
        /**
         * `quantity` is supplied by the caller rather than read from `prefs`, but it is still
         * dropped when `quantityOption` is not chosen. For example, calling this with quantity 3
         * and no quantity option gives `quantity == null`, not 3.
         */
        fun getPrefillDataFrom(prefs: BookPrefs, prefillOptionProvider: PrefillOptionProviderBooks, quantity: Int): PreFillDataBooks {
            // Computed once and then queried by `contains` for every argument below, so the filter
            // is consistent across all fields of one call.
            val chosenPrefillOptions = prefs.getChosenPrefillOptions(prefillOptionProvider)
            // Arguments are positional and must follow the constructor's parameter order exactly.
            // Inserting or moving a field needs the same change in both places, and a swap between
            // two `String?` or two `Int?` fields would compile and silently put values in the
            // wrong property.
            val data = PreFillDataBooks(
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.locationOption)) {
                    // Each argument follows the same pattern: if the option is in the chosen set,
                    // read the stored preference; otherwise pass null, so unchosen fields never
                    // reach the entry form.
                    prefs.getPrefillLocation()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.ownerOption)) {
                    prefs.getPrefillOwner()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.purchaseDateOption)) {
                    // One option, `purchaseDateOption`, gates four arguments: year, month, day and
                    // the use-today flag. Choosing it prefills all four together, and leaving it
                    // out nulls all four, so a partial purchase date cannot come from this
                    // factory.
                    prefs.getPrefillPurchaseDateYear()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.purchaseDateOption)) {
                    prefs.getPrefillPurchaseDateMonth()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.purchaseDateOption)) {
                    prefs.getPrefillPurchaseDateDay()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.purchaseDateOption)) {
                    // This flag travels with the date parts, so a consumer gets the stored year,
                    // month and day and the use-today choice side by side and decides between
                    // them.
                    prefs.getPrefillUseTodayAsPurchaseDate()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.purchasePriceOption)) {
                    prefs.getPrefillPurchasePrice()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.quantityOption)) {
                    // This is the method parameter, not a preference read, so it is the only field
                    // whose value does not come from `prefs`.
                    quantity
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.tagsOption)) {
                    // List-valued fields such as tags, genres, subjects, extras and signedBy are
                    // passed through as returned by `prefs`. If the option is not chosen they
                    // become null rather than an empty list.
                    prefs.getPrefillTags()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.formatOption)) {
                    prefs.getPrefillFormat()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.genreOption)) {
                    prefs.getPrefillGenres()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.subjectsOption)) {
                    prefs.getPrefillSubjects()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.numberOfPagesOption)) {
                    prefs.getPrefillNumberOfPages()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.myRatingOption)) {
                    prefs.getPrefillMyRating()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.publisherOption)) {
                    prefs.getPrefillPublisher()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.publicationDateOption)) {
                    // Like the purchase date, the publication date's year, month and day are gated
                    // together by `publicationDateOption`.
                    prefs.getPrefillPublicationDateYear()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.publicationDateOption)) {
                    prefs.getPrefillPublicationDateMonth()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.publicationDateOption)) {
                    prefs.getPrefillPublicationDateDay()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.countryOption)) {
                    prefs.getPrefillCountry()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.languageOption)) {
                    prefs.getPrefillLanguage()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.seriesOption)) {
                    prefs.getPrefillSeries()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.issueNumberOption)) {
                    prefs.getPrefillIssueNumber()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.volumeOption)) {
                    prefs.getPrefillVolume()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.editionOption)) {
                    prefs.getPrefillEdition()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.firstEditionOption)) {
                    // Boolean prefills are nullable here: null means the option was not chosen, as
                    // distinct from a stored false.
                    prefs.getPrefillFirstEdition()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.printedByOption)) {
                    prefs.getPrefillPrintedBy()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.printingOption)) {
                    prefs.getPrefillPrinting()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.heightOption)) {
                    prefs.getPrefillHeight()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.widthOption)) {
                    prefs.getPrefillWidth()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.paperTypeOption)) {
                    prefs.getPrefillPaperType()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalTitleOption)) {
                    prefs.getPrefillOriginalTitle()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalSubTitleOption)) {
                    prefs.getPrefillOriginalSubTitle()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalPublisherOption)) {
                    prefs.getPrefillOriginalPublisher()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalPublicationDateOption)) {
                    // Year, month and day of the original publication date all depend on
                    // `originalPublicationDateOption`, the same three-part gating as the other
                    // dates.
                    prefs.getPrefillOriginalPublicationDateYear()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalPublicationDateOption)) {
                    prefs.getPrefillOriginalPublicationDateMonth()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalPublicationDateOption)) {
                    prefs.getPrefillOriginalPublicationDateDay()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalCountryOption)) {
                    prefs.getPrefillOriginalCountry()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalLanguageOption)) {
                    prefs.getPrefillOriginalLanguage()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.extrasOption)) {
                    prefs.getPrefillExtras()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.storeOption)) {
                    prefs.getPrefillStore()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.coverPriceOption)) {
                    prefs.getPrefillCoverPrice()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.conditionOption)) {
                    prefs.getPrefillCondition()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.notesOption)) {
                    prefs.getPrefillNotes()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.boxSetOption)) {
                    prefs.getPrefillBoxSet()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.signedByOption)) {
                    // Names given for signedBy are a list, so they fill the `List<String>?`
                    // parameter at this position.
                    prefs.getPrefillSignedBy()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.hasDustJacketOption)) {
                    prefs.getPrefillHasDustJacket()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.numberLineOption)) {
                    prefs.getPrefillNumberLine()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.myValueOption)) {
                    prefs.getPrefillMyValue()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.publicationPlaceOption)) {
                    // From this point several preferences are read as properties instead of getter
                    // calls. The gating by chosen option is the same either way.
                    prefs.prefillPublicationPlace
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.originalPublicationPlaceOption)) {
                    prefs.prefillOriginalPublicationPlace
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.spineThicknessOption)) {
                    // The value goes into `spineThicknessMm`, and the gate is
                    // `spineThicknessOption`, so the option name and the property name differ
                    // here.
                    prefs.prefillSpineThicknessMm
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.weightOption)) {
                    prefs.prefillWeightGrams
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.dustJacketConditionOption)) {
                    prefs.prefillDustJacketCondition
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    // `readEventOption` gates every read-event argument from here to the end:
                    // enabled flag, reading status, start date parts and flag, end date parts and
                    // flag, and read-by. They are prefilled or nulled as one group.
                    prefs.prefillReadEventEnabled
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    // The reading status is fetched through a getter that yields a
                    // `ReadingStatus`, matching the enum-typed constructor parameter.
                    prefs.getPrefillReadEventReadingStatus()
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventStartDateYear
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventStartDateMonth
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventStartDateDay
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    // The start and end dates each carry their own use-today flag, so a read event
                    // can take today for one date and stored parts for the other.
                    prefs.prefillReadEventStartDateWithToday
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventEndDateYear
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventEndDateMonth
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventEndDateDay
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    prefs.prefillReadEventEndDateWithToday
                } else null,
                if (chosenPrefillOptions.contains(PrefillOptionProviderBooks.readEventOption)) {
                    // Last positional argument; it must stay aligned with `readEventReadBy`, the
                    // final constructor parameter.
                    prefs.prefillReadEventReadBy
                } else null
            )
            // User-defined-field values are set after construction and are not filtered by the
            // chosen prefill options. They come from `getUdfPrefillValues` on the same `prefs`
            // object.
            data.udfPrefillValues = prefs.getUdfPrefillValues()
            // The returned object is fully populated. Fields outside the chosen options are null,
            // and the user-defined-field values are attached.
            return data
        }
    }
}
