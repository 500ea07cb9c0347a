/*
 * Keeps book-specific settings in the SharedPreferences that the Prefs base class exposes: values
 * that prefill new book entries, defaults for new read events, field defaults, region, unit and
 * display choices, and flags for downloads and onboarding. Each setting is either a delegated
 * property bound to a literal key and default, or a getter/setter pair that reads
 * mSharedPreferences with an explicit default and writes through the base class's typed
 * set...ForKey helpers. Enum settings are stored as an int id, or for regions as a preference
 * string, and are mapped back through the enum's lookup function on every read, so no value is
 * cached in this class. The base class's time display and default layout hooks are overridden
 * here, so generic code holding this object reads book-specific storage.
 */
package com.renvinia.android

import android.app.Application
import com.renvinia.android.enums.BookRegion
import com.renvinia.android.enums.Dimensions
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.enums.TimeDisplayFormat
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.main.ValueUpdateReportActivityBooks
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.boolean_
import com.renvinia.android.util.int_
import com.renvinia.android.util.string
import java.math.BigDecimal

/**
 * Every accessor below uses mSharedPreferences, and the region setters use mEditor, both supplied
 * by Prefs; the Application is handed straight to that constructor.
 */
class BookPrefs(application: Application) : Prefs(application) {
  
  /**
   * Each delegate in this block binds the property to a literal key string and a default. The
   * literal is the storage key itself, so changing it leaves the old value stranded under the old
   * key and makes the property fall back to its default.
   */
  var prefillPublicationPlace by mSharedPreferences.string(
      "PREF_KEY_PREFILL_PUBLICATION_PLACE",
      null
  )
  /**
   * Uses its own key, separate from prefillPublicationPlace, so the publication place and the
   * original publication place can be prefilled independently.
   */
  var prefillOriginalPublicationPlace by mSharedPreferences.string(
      "PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_PLACE",
      null
  )
  /**
   * Returns 0 when the key has never been written, the same value a stored zero gives, so a caller
   * cannot tell "never set" from "set to 0". The key literal has no unit suffix and equals the
   * value of PREF_KEY_PREFILL_SPINE_THICKNESS.
   */
  var prefillSpineThicknessMm by mSharedPreferences.int_("PREF_KEY_PREFILL_SPINE_THICKNESS", 0)
  /**
   * Like the spine thickness, this reads 0 both when unset and when zero was saved; it is kept
   * separately from the unit returned by getWeightUnit.
   */
  var prefillWeightGrams by mSharedPreferences.int_("PREF_KEY_PREFILL_WEIGHT", 0)
  /**
   * The key literal has no PREFILL segment, unlike its neighbours, and equals the value of
   * PREF_KEY_PREFILL_DUST_JACKET_CONDITION; keep both spelled this way so values already saved
   * under it stay readable.
   */
  var prefillDustJacketCondition by mSharedPreferences.string(
      "PREF_KEY_DUST_JACKET_CONDITION",
      null
  )
  /**
   * Defaults to false on a store where this key was never written; the start and end date fields
   * below are stored whether or not this flag is set.
   */
  var prefillReadEventEnabled by mSharedPreferences.boolean_("PREF_KEY_PREFILL_READ_EVENT_ENABLED", false)
  /**
   * The start date is held as three independent ints, each defaulting to 0, so a partial date such
   * as a saved year with month and day still 0 can be stored; each part is written on its own, and
   * nothing here checks that the three form a valid date.
   */
  var prefillReadEventStartDateYear by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_START_DATE_YEAR", 0)
  var prefillReadEventStartDateMonth by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_START_DATE_MONTH", 0)
  var prefillReadEventStartDateDay by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_START_DATE_DAY", 0)
  /**
   * Stored separately from the start date ints, so switching this flag does not clear the saved
   * year, month and day; this class does not choose between the two, the reader of both does.
   */
  var prefillReadEventStartDateWithToday by mSharedPreferences.boolean_(
      "PREF_KEY_PREFILL_READ_EVENT_START_DATE_WITH_TODAY",
      false
  )
  /**
   * End date mirrors the start date: three ints under their own keys, each 0 when unset, with no
   * check that the end follows the start.
   */
  var prefillReadEventEndDateYear by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_END_DATE_YEAR", 0)
  var prefillReadEventEndDateMonth by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_END_DATE_MONTH", 0)
  var prefillReadEventEndDateDay by mSharedPreferences.int_("PREF_KEY_PREFILL_READ_EVENT_END_DATE_DAY", 0)
  /**
   * Independent of the stored end date ints in the same way the start flag is independent of the
   * start date.
   */
  var prefillReadEventEndDateWithToday by mSharedPreferences.boolean_(
      "PREF_KEY_PREFILL_READ_EVENT_END_DATE_WITH_TODAY",
      false
  )
  /**
   * Defaults to null, unlike newReadEventReadByName, which falls back to "Me"; the two use
   * different keys and never share a value.
   */
  var prefillReadEventReadBy by mSharedPreferences.string("PREF_KEY_PREFILL_READ_EVENT_READ_BY", null)
  /**
   * The two "today" defaults differ on a store where neither key was written: start reads false
   * and end reads true.
   */
  var newReadEventSetStartDateToday by mSharedPreferences.boolean_("PREF_KEY_SET_START_DATE_TODAY", false)
  var newReadEventSetEndDateToday by mSharedPreferences.boolean_("PREF_KEY_SET_END_DATE_TODAY", true)
  /**
   * Private backing for timeDisplayFormat. Only the int id is stored; each read maps it through
   * TimeDisplayFormat.fromId, and when the key is absent the fallback is defaultTimeDisplay's id,
   * which this class overrides to HOURS_AND_MINUTES.
   */
  private var audioBookDisplay: TimeDisplayFormat
    get() = TimeDisplayFormat.fromId(mSharedPreferences.getInt(PREF_KEY_SHOW_AUDIOBOOK_LENGTH_AS,
                                                               defaultTimeDisplay.id))
    set(format) {
      // Because only format.id is persisted, renumbering TimeDisplayFormat ids would change the
      // meaning of values already saved.
      setIntForKey(PREF_KEY_SHOW_AUDIOBOOK_LENGTH_AS, format.id)
    }
  /**
   * Reads true when the key was never written, so this download runs until it is switched off.
   */
  var coreDownloadGenres: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_CORE_DOWNLOAD_GENRES, true)
    set(value) {
      setBoolForKey(PREF_KEY_CORE_DOWNLOAD_GENRES, value)
    }
  /**
   * Same pattern as coreDownloadGenres, with its own key and the same true default.
   */
  var coreDownloadSubjects: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_CORE_DOWNLOAD_SUBJECTS, true)
    set(value) {
      setBoolForKey(PREF_KEY_CORE_DOWNLOAD_SUBJECTS, value)
    }
  
  /**
   * Reads false until setDidAddOriginalTitleToSearchFields stores true; the flag lives under its
   * own key and nothing here resets it.
   */
  fun didAddOriginalTitleToSearchFields(): Boolean {
    return mSharedPreferences.getBoolean(
        PREF_KEY_DID_ADD_ORIGINAL_TITLE_TO_SEARCHFIELDS,
        false
    )
  }
  
  fun setDidAddOriginalTitleToSearchFields(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_ADD_ORIGINAL_TITLE_TO_SEARCHFIELDS, value)
  }
  
  /**
   * Supplies a fixed default to the base class instead of a stored value; nothing in this class
   * writes a layout style.
   */
  override val defaultThumbViewLayoutStyle: CollectibleListFragment.ThumbViewLayoutStyle
    get() = CollectibleListFragment.ThumbViewLayoutStyle.GREEDO
  
  /**
   * Also serves as the fallback id in the audioBookDisplay getter, so changing this changes what a
   * store without a saved format returns.
   */
  override val defaultTimeDisplay: TimeDisplayFormat
    get() = TimeDisplayFormat.HOURS_AND_MINUTES
  
  /**
   * Routes the base class's time display property to the audiobook key, so any code using
   * timeDisplayFormat on this object reads and writes PREF_KEY_SHOW_AUDIOBOOK_LENGTH_AS.
   */
  override var timeDisplayFormat: TimeDisplayFormat
    get() = audioBookDisplay
    set(format) {
      audioBookDisplay = format
    }
  
  /**
   * Falls back to the MM id when nothing is stored. The stored int must be one that
   * Dimensions.fromId maps to an entry; if fromId returns null, the !! throws
   * NullPointerException.
   */
  fun getDimensions(): Dimensions {
    return Dimensions.fromId(mSharedPreferences.getInt(PREF_KEY_DIMENSIONS,
                                                       Dimensions.MM.id))!!
  }
  
  /**
   * Stores only the enum's id, which getDimensions later maps back.
   */
  fun setDimensions(dimensions: Dimensions) {
    setIntForKey(PREF_KEY_DIMENSIONS, dimensions.id)
  }
  
  /**
   * Reads true when the key was never written.
   */
  fun getDownloadValues(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_DOWNLOAD_VALUES, true)
  }
  
  fun setDownloadValues(download: Boolean) {
    setBoolForKey(PREF_KEY_DOWNLOAD_VALUES, download)
  }
  
  /**
   * The field default getters and setters use the FIELDDEFAULTS keys, which are separate from the
   * PREFILL keys, so for example this country and getPrefillCountry never overwrite each other.
   */
  fun getFieldDefaultCountry(): String? {
    return mSharedPreferences.getString(PREF_KEY_FIELDDEFAULTS_COUNTRY, null)
  }
  
  fun setFieldDefaultCountry(fieldDefaultCountry: String?) {
    setStrForKey(PREF_KEY_FIELDDEFAULTS_COUNTRY, fieldDefaultCountry)
  }
  
  /**
   * Same key namespace as the field default country; null when nothing was stored.
   */
  fun getFieldDefaultGenre(): String? {
    return mSharedPreferences.getString(PREF_KEY_FIELDDEFAULTS_GENRE, null)
  }
  
  fun setFieldDefaultGenre(fieldDefaultGenre: String?) {
    setStrForKey(PREF_KEY_FIELDDEFAULTS_GENRE, fieldDefaultGenre)
  }
  
  /**
   * Reads false on a store where the key was never written.
   */
  fun getFieldDefaultReadIt(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_FIELDDEFAULTS_READIT, false)
  }
  
  fun setFieldDefaultReadIt(value: Boolean) {
    setBoolForKey(PREF_KEY_FIELDDEFAULTS_READIT, value)
  }
  
  /**
   * Reads false when unset, like the read-it field default.
   */
  fun getFieldDefaultTodayReading(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_FIELDDEFAULTS_TODAYREAD, false)
  }
  
  fun setFieldDefaultTodayReading(value: Boolean) {
    setBoolForKey(PREF_KEY_FIELDDEFAULTS_TODAYREAD, value)
  }
  
  /**
   * Returns null when no format default was saved.
   */
  fun getFieldDefaultsFormat(): String? {
    return mSharedPreferences.getString(PREF_KEY_FIELDDEFAULTS_FORMAT, null)
  }
  
  fun setFieldDefaultsFormat(format: String?) {
    setStrForKey(PREF_KEY_FIELDDEFAULTS_FORMAT, format)
  }
  
  /**
   * Returns null when no language default was saved.
   */
  fun getFieldDefaultsLanguage(): String? {
    return mSharedPreferences.getString(PREF_KEY_FIELDDEFAULTS_LANGUAGE, null)
  }
  
  fun setFieldDefaultsLanguage(language: String?) {
    setStrForKey(PREF_KEY_FIELDDEFAULTS_LANGUAGE, language)
  }
  
  /**
   * Falls back to FINISHED's id when nothing is stored. Uses its own key, so it is independent of
   * getPrefillReadEventReadingStatus even though both default to FINISHED.
   */
  fun getNewReadEventDefaultStatus(): ReadingStatus {
    return ReadingStatus.fromId(
        mSharedPreferences.getInt(PREF_KEY_DEFAULT_READ_STATUS,
                                  ReadingStatus.FINISHED.id))
  }
  
  /**
   * Persists only the status id, which ReadingStatus.fromId maps back on the next read.
   */
  fun setNewReadEventDefaultStatus(newReadEventNewReadingStatus: ReadingStatus) {
    setIntForKey(PREF_KEY_DEFAULT_READ_STATUS, newReadEventNewReadingStatus.id)
  }
  
  /**
   * Returns the literal "Me" when the key has never been written; it is a fixed string, not a
   * resource, so it is the same in every locale.
   */
  var newReadEventReadByName: String?
    get() = mSharedPreferences.getString(PREF_KEY_READ_BY, "Me")
    set(newReadEventReadByName) {
      setStrForKey(PREF_KEY_READ_BY, newReadEventReadByName)
    }
  
  /**
   * Paired with getNewReadEventSetReadBy, which reads true when this was never called.
   */
  fun setNewReadEventSetReadBy(newReadEventSetReadBy: Boolean) {
    setBoolForKey(PREF_KEY_SET_READ_BY, newReadEventSetReadBy)
  }
  
  fun getNewReadEventSetReadBy(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SET_READ_BY, true)
  }
  
  /**
   * The prefill string getters in this group return null when nothing has been saved under their
   * key.
   */
  fun getPrefillBoxSet(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_BOXSET, null)
  }
  
  fun setPrefillBoxSet(prefillBoxSet: String?) {
    setStrForKey(PREF_KEY_PREFILL_BOXSET, prefillBoxSet)
  }
  
  /**
   * Null when no condition has been saved.
   */
  fun getPrefillCondition(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_CONDITION, null)
  }
  
  fun setPrefillCondition(prefillCondition: String?) {
    setStrForKey(PREF_KEY_PREFILL_CONDITION, prefillCondition)
  }
  
  /**
   * Separate from getPrefillOriginalCountry and from getFieldDefaultCountry; each uses its own
   * key.
   */
  fun getPrefillCountry(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_COUNTRY, null)
  }
  
  fun setPrefillCountry(prefillCountry: String?) {
    setStrForKey(PREF_KEY_PREFILL_COUNTRY, prefillCountry)
  }
  
  /**
   * Prices go through the base class's BigDecimal helpers rather than a plain getString, so read
   * and write this key only through this pair to keep the stored format consistent.
   */
  fun getPrefillCoverPrice(): BigDecimal? {
    return getBigDecimalForPrefKey(PREF_KEY_PREFILL_COVER_PRICE)
  }
  
  fun setPrefillCoverPrice(prefillCoverPrice: BigDecimal?) {
    setBigDecimalForPrefKey(PREF_KEY_PREFILL_COVER_PRICE, prefillCoverPrice)
  }
  
  /**
   * Null when no edition has been saved.
   */
  fun getPrefillEdition(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_EDITION, null)
  }
  
  fun setPrefillEdition(prefillEdition: String?) {
    setStrForKey(PREF_KEY_PREFILL_EDITION, prefillEdition)
  }
  
  /**
   * Lists use the base class's string list helpers; the getter's return type is a non-null List,
   * so callers need no null check.
   */
  fun getPrefillExtras(): List<String> {
    return getStringListForKey(PREF_KEY_PREFILL_EXTRAS)
  }
  
  fun setPrefillExtras(prefillExtras: List<String>) {
    setStringListForKey(PREF_KEY_PREFILL_EXTRAS, prefillExtras)
  }
  
  /**
   * Reads false when unset.
   */
  fun getPrefillFirstEdition(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_PREFILL_FIRST_EDITION, false)
  }
  
  fun setPrefillFirstEdition(prefillFirstEdition: Boolean) {
    setBoolForKey(PREF_KEY_PREFILL_FIRST_EDITION, prefillFirstEdition)
  }
  
  /**
   * Separate from getFieldDefaultsFormat; the two use different keys.
   */
  fun getPrefillFormat(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_FORMAT, null)
  }
  
  fun setPrefillFormat(prefillFormat: String?) {
    setStrForKey(PREF_KEY_PREFILL_FORMAT, prefillFormat)
  }
  
  /**
   * Stored through the list helpers, like extras and tags.
   */
  fun getPrefillGenres(): List<String> {
    return getStringListForKey(PREF_KEY_PREFILL_GENRES)
  }
  
  fun setPrefillGenres(prefillGenre: List<String>) {
    setStringListForKey(PREF_KEY_PREFILL_GENRES, prefillGenre)
  }
  
  /**
   * Reads false when unset; the dust jacket condition is a separate delegated string.
   */
  fun getPrefillHasDustJacket(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_PREFILL_HAS_DUST_JACKET, false)
  }
  
  fun setPrefillHasDustJacket(prefillHasDustJacket: Boolean) {
    setBoolForKey(PREF_KEY_PREFILL_HAS_DUST_JACKET, prefillHasDustJacket)
  }
  
  /**
   * Reads 0 both when unset and when zero was saved; the value carries no unit of its own, and
   * getDimensions is a separate setting.
   */
  fun getPrefillHeight(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_HEIGHT, 0)
  }
  
  fun setPrefillHeight(prefillHeight: Int) {
    setIntForKey(PREF_KEY_PREFILL_HEIGHT, prefillHeight)
  }
  
  /**
   * Null when no issue number has been saved.
   */
  fun getPrefillIssueNumber(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ISSUE_NUMBER, null)
  }
  
  fun setPrefillIssueNumber(prefillIssueNumber: String?) {
    setStrForKey(PREF_KEY_PREFILL_ISSUE_NUMBER, prefillIssueNumber)
  }
  
  /**
   * Separate from the original language and from the language field default.
   */
  fun getPrefillLanguage(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_LANGUAGE, null)
  }
  
  fun setPrefillLanguage(prefillLanguage: String?) {
    setStrForKey(PREF_KEY_PREFILL_LANGUAGE, prefillLanguage)
  }
  
  /**
   * Null when no location has been saved.
   */
  fun getPrefillLocation(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_LOCATION, null)
  }
  
  fun setPrefillLocation(prefillLocation: String?) {
    setStrForKey(PREF_KEY_PREFILL_LOCATION, prefillLocation)
  }
  
  /**
   * Reads 0 when unset; the setter stores any int it receives, with no range check here.
   */
  fun getPrefillMyRating(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_MYRATING, 0)
  }
  
  fun setPrefillMyRating(prefillMyRating: Int) {
    setIntForKey(PREF_KEY_PREFILL_MYRATING, prefillMyRating)
  }
  
  /**
   * Uses the same BigDecimal helpers as the cover and purchase prices.
   */
  fun getPrefillMyValue(): BigDecimal? {
    return getBigDecimalForPrefKey(PREF_KEY_PREFILL_MY_VALUE)
  }
  
  fun setPrefillMyValue(prefillMyValue: BigDecimal?) {
    setBigDecimalForPrefKey(PREF_KEY_PREFILL_MY_VALUE, prefillMyValue)
  }
  
  /**
   * Null when no notes have been saved.
   */
  fun getPrefillNotes(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_NOTES, null)
  }
  
  fun setPrefillNotes(prefillNotes: String?) {
    setStrForKey(PREF_KEY_PREFILL_NOTES, prefillNotes)
  }
  
  /**
   * Null when no number line has been saved.
   */
  fun getPrefillNumberLine(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_NUMBER_LINE, null)
  }
  
  fun setPrefillNumberLine(prefillNumberLine: String?) {
    setStrForKey(PREF_KEY_PREFILL_NUMBER_LINE, prefillNumberLine)
  }
  
  /**
   * Reads 0 both when unset and when zero was saved.
   */
  fun getPrefillNumberOfPages(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_NR_OF_PAGES, 0)
  }
  
  fun setPrefillNumberOfPages(prefillNumberOfPages: Int) {
    setIntForKey(PREF_KEY_PREFILL_NR_OF_PAGES, prefillNumberOfPages)
  }
  
  /**
   * Keyed separately from getPrefillCountry, so both can hold values at once.
   */
  fun getPrefillOriginalCountry(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ORIGINAL_COUNTRY, null)
  }
  
  fun setPrefillOriginalCountry(prefillOriginalCountry: String?) {
    setStrForKey(PREF_KEY_PREFILL_ORIGINAL_COUNTRY, prefillOriginalCountry)
  }
  
  /**
   * Keyed separately from getPrefillLanguage.
   */
  fun getPrefillOriginalLanguage(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ORIGINAL_LANGUAGE, null)
  }
  
  fun setPrefillOriginalLanguage(prefillOriginalLanguage: String?) {
    setStrForKey(PREF_KEY_PREFILL_ORIGINAL_LANGUAGE, prefillOriginalLanguage)
  }
  
  /**
   * The original publication date is three ints under keys separate from the publication date
   * ones; each reads 0 when unset, and the parts are written independently.
   */
  fun getPrefillOriginalPublicationDateDay(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_DAY, 0)
  }
  
  fun setPrefillOriginalPublicationDateDay(prefillOriginalPublicationDateDay: Int) {
    setIntForKey(
        PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_DAY,
        prefillOriginalPublicationDateDay
    )
  }
  
  /**
   * Stores whatever int it receives; nothing here checks the month against the day or the year.
   */
  fun getPrefillOriginalPublicationDateMonth(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_MONTH, 0)
  }
  
  fun setPrefillOriginalPublicationDateMonth(prefillOriginalPublicationDateMonth: Int) {
    setIntForKey(
        PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_MONTH,
        prefillOriginalPublicationDateMonth
    )
  }
  
  /**
   * Reads 0 when unset, like the day and month parts.
   */
  fun getPrefillOriginalPublicationDateYear(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_YEAR, 0)
  }
  
  fun setPrefillOriginalPublicationDateYear(prefillOriginalPublicationDateYear: Int) {
    setIntForKey(
        PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_YEAR,
        prefillOriginalPublicationDateYear
    )
  }
  
  /**
   * Null when no original publisher has been saved.
   */
  fun getPrefillOriginalPublisher(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ORIGINAL_PUBLISHER, null)
  }
  
  fun setPrefillOriginalPublisher(prefillOriginalPublisher: String?) {
    setStrForKey(PREF_KEY_PREFILL_ORIGINAL_PUBLISHER, prefillOriginalPublisher)
  }
  
  /**
   * Null when no original subtitle has been saved.
   */
  fun getPrefillOriginalSubTitle(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ORIGINAL_SUBTITLE, null)
  }
  
  fun setPrefillOriginalSubTitle(prefillOriginalSubTitle: String?) {
    setStrForKey(PREF_KEY_PREFILL_ORIGINAL_SUBTITLE, prefillOriginalSubTitle)
  }
  
  /**
   * Null when no original title has been saved.
   */
  fun getPrefillOriginalTitle(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_ORIGINAL_TITLE, null)
  }
  
  fun setPrefillOriginalTitle(prefillOriginalTitle: String?) {
    setStrForKey(PREF_KEY_PREFILL_ORIGINAL_TITLE, prefillOriginalTitle)
  }
  
  /**
   * Null when no owner has been saved.
   */
  fun getPrefillOwner(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_OWNER, null)
  }
  
  fun setPrefillOwner(prefillOwner: String?) {
    setStrForKey(PREF_KEY_PREFILL_OWNER, prefillOwner)
  }
  
  /**
   * Null when no paper type has been saved.
   */
  fun getPrefillPaperType(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_PAPER_TYPE, null)
  }
  
  fun setPrefillPaperType(prefillPaperType: String?) {
    setStrForKey(PREF_KEY_PREFILL_PAPER_TYPE, prefillPaperType)
  }
  
  /**
   * Null when no printer has been saved.
   */
  fun getPrefillPrintedBy(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_PRINTED_BY, null)
  }
  
  fun setPrefillPrintedBy(prefillPrintedBy: String?) {
    setStrForKey(PREF_KEY_PREFILL_PRINTED_BY, prefillPrintedBy)
  }
  
  /**
   * An int, unlike the string edition, reading 0 when unset.
   */
  fun getPrefillPrinting(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PRINTING, 0)
  }
  
  fun setPrefillPrinting(prefillPrinting: Int) {
    setIntForKey(PREF_KEY_PREFILL_PRINTING, prefillPrinting)
  }
  
  /**
   * The publication date parts are separate ints with 0 as the unset value, so a saved year with
   * day and month still 0 is a valid stored state.
   */
  fun getPrefillPublicationDateDay(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PUBLICATION_DATE_DAY, 0)
  }
  
  fun setPrefillPublicationDateDay(prefillPublicationDateDay: Int) {
    setIntForKey(PREF_KEY_PREFILL_PUBLICATION_DATE_DAY, prefillPublicationDateDay)
  }
  
  /**
   * Stores whatever int it receives, with no range check.
   */
  fun getPrefillPublicationDateMonth(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PUBLICATION_DATE_MONTH, 0)
  }
  
  fun setPrefillPublicationDateMonth(prefillPublicationDateMonth: Int) {
    setIntForKey(PREF_KEY_PREFILL_PUBLICATION_DATE_MONTH, prefillPublicationDateMonth)
  }
  
  /**
   * Reads 0 when unset.
   */
  fun getPrefillPublicationDateYear(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PUBLICATION_DATE_YEAR, 0)
  }
  
  fun setPrefillPublicationDateYear(prefillPublicationDateYear: Int) {
    setIntForKey(PREF_KEY_PREFILL_PUBLICATION_DATE_YEAR, prefillPublicationDateYear)
  }
  
  /**
   * Null when no publisher has been saved.
   */
  fun getPrefillPublisher(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_PUBLISHER, null)
  }
  
  fun setPrefillPublisher(prefillPublisher: String?) {
    setStrForKey(PREF_KEY_PREFILL_PUBLISHER, prefillPublisher)
  }
  
  /**
   * The purchase date parts are stored apart from getPrefillUseTodayAsPurchaseDate; that flag
   * being true does not clear these ints.
   */
  fun getPrefillPurchaseDateDay(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_DAY, 0)
  }
  
  fun setPrefillPurchaseDateDay(prefillPurchaseDateDay: Int) {
    setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_DAY, prefillPurchaseDateDay)
  }
  
  /**
   * Reads 0 when unset.
   */
  fun getPrefillPurchaseDateMonth(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_MONTH, 0)
  }
  
  fun setPrefillPurchaseDateMonth(prefillPurchaseDateMonth: Int) {
    setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_MONTH, prefillPurchaseDateMonth)
  }
  
  /**
   * Reads 0 when unset.
   */
  fun getPrefillPurchaseDateYear(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_YEAR, 0)
  }
  
  fun setPrefillPurchaseDateYear(prefillPurchaseDateYear: Int) {
    setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_YEAR, prefillPurchaseDateYear)
  }
  
  /**
   * Another BigDecimal stored through the base class helpers.
   */
  fun getPrefillPurchasePrice(): BigDecimal? {
    return getBigDecimalForPrefKey(PREF_KEY_PREFILL_PURCHASE_PRICE)
  }
  
  fun setPrefillPurchasePrice(prefillPurchasePrice: BigDecimal?) {
    setBigDecimalForPrefKey(PREF_KEY_PREFILL_PURCHASE_PRICE, prefillPurchasePrice)
  }
  
  /**
   * Falls back to FINISHED's id when nothing is stored, under a key distinct from the new read
   * event default status.
   */
  fun getPrefillReadEventReadingStatus(): ReadingStatus {
    return ReadingStatus.fromId(mSharedPreferences.getInt(PREF_KEY_PREFILL_READING_STATUS,
                                                          ReadingStatus.FINISHED.id))
  }
  
  fun setPrefillReadEventReadingStatus(prefillReadingStatus: ReadingStatus) {
    setIntForKey(PREF_KEY_PREFILL_READING_STATUS, prefillReadingStatus.id)
  }
  
  /**
   * Reads false when unset; the read-it field default is a separate key.
   */
  fun getPrefillReadIt(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_PREFILL_READ_IT, false)
  }
  
  fun setPrefillReadIt(prefillReadIt: Boolean) {
    setBoolForKey(PREF_KEY_PREFILL_READ_IT, prefillReadIt)
  }
  
  /**
   * The reading date parts sit alongside getPrefillUseTodayAsReadingDate; both are persisted and
   * neither overwrites the other.
   */
  fun getPrefillReadingDateDay(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_READING_DATE_DAY, 0)
  }
  
  fun setPrefillReadingDateDay(prefillReadingDateDay: Int) {
    setIntForKey(PREF_KEY_PREFILL_READING_DATE_DAY, prefillReadingDateDay)
  }
  
  /**
   * Reads 0 when unset.
   */
  fun getPrefillReadingDateMonth(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_READING_DATE_MONTH, 0)
  }
  
  fun setPrefillReadingDateMonth(prefillReadingDateMonth: Int) {
    setIntForKey(PREF_KEY_PREFILL_READING_DATE_MONTH, prefillReadingDateMonth)
  }
  
  /**
   * Reads 0 when unset.
   */
  fun getPrefillReadingDateYear(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_READING_DATE_YEAR, 0)
  }
  
  fun setPrefillReadingDateYear(prefillReadingDateYear: Int) {
    setIntForKey(PREF_KEY_PREFILL_READING_DATE_YEAR, prefillReadingDateYear)
  }
  
  /**
   * Null when no series has been saved.
   */
  fun getPrefillSeries(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_SERIES, null)
  }
  
  fun setPrefillSeries(prefillSeries: String?) {
    setStrForKey(PREF_KEY_PREFILL_SERIES, prefillSeries)
  }
  
  /**
   * Stored as a string list like the other multi-value prefills.
   */
  fun getPrefillSignedBy(): List<String> {
    return getStringListForKey(PREF_KEY_PREFILL_SIGNEDBY)
  }
  
  fun setPrefillSignedBy(prefillSignedBy: List<String>) {
    setStringListForKey(PREF_KEY_PREFILL_SIGNEDBY, prefillSignedBy)
  }
  
  /**
   * Null when no store has been saved.
   */
  fun getPrefillStore(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_STORE, null)
  }
  
  fun setPrefillStore(prefillStore: String?) {
    setStrForKey(PREF_KEY_PREFILL_STORE, prefillStore)
  }
  
  /**
   * Stored as a string list; genres use a separate key.
   */
  fun getPrefillSubjects(): List<String> {
    return getStringListForKey(PREF_KEY_PREFILL_SUBJECTS)
  }
  
  fun setPrefillSubjects(prefillSubject: List<String>) {
    setStringListForKey(PREF_KEY_PREFILL_SUBJECTS, prefillSubject)
  }
  
  /**
   * Stored as a string list under its own key.
   */
  fun getPrefillTags(): List<String> {
    return getStringListForKey(PREF_KEY_PREFILL_TAGS)
  }
  
  fun setPrefillTags(prefillTags: List<String>) {
    setStringListForKey(PREF_KEY_PREFILL_TAGS, prefillTags)
  }
  
  /**
   * Reads false when unset.
   */
  fun getPrefillUseTodayAsPurchaseDate(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_PREFILL_TODAY_AS_PURCHASE_DATE, false)
  }
  
  fun setPrefillUseTodayAsPurchaseDate(useTodayAsPurchaseDate: Boolean) {
    setBoolForKey(PREF_KEY_PREFILL_TODAY_AS_PURCHASE_DATE, useTodayAsPurchaseDate)
  }
  
  /**
   * Reads false when unset.
   */
  fun getPrefillUseTodayAsReadingDate(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_PREFILL_TODAY_AS_READING_DATE, false)
  }
  
  fun setPrefillUseTodayAsReadingDate(useTodayAsReadingDate: Boolean) {
    setBoolForKey(PREF_KEY_PREFILL_TODAY_AS_READING_DATE, useTodayAsReadingDate)
  }
  
  /**
   * Null when no volume has been saved.
   */
  fun getPrefillVolume(): String? {
    return mSharedPreferences.getString(PREF_KEY_PREFILL_VOLUME, null)
  }
  
  fun setPrefillVolume(prefillVolume: String?) {
    setStrForKey(PREF_KEY_PREFILL_VOLUME, prefillVolume)
  }
  
  /**
   * Reads 0 both when unset and when zero was saved, like height.
   */
  fun getPrefillWidth(): Int {
    return mSharedPreferences.getInt(PREF_KEY_PREFILL_WIDTH, 0)
  }
  
  fun setPrefillWidth(prefillWidth: Int) {
    setIntForKey(PREF_KEY_PREFILL_WIDTH, prefillWidth)
  }
  
  /**
   * Regions are stored as their prefString, not an id, and mapped back through
   * regionForPrefString; when nothing is stored the UNITED_STATES string is used, so each region's
   * prefString must stay stable for saved values to keep their meaning.
   */
  fun getPrimaryBookRegion(): BookRegion {
    val primaryRegionString = mSharedPreferences.getString(
        PRIMARY_REGION_KEY,
        BookRegion.UNITED_STATES.prefString
    )
    return BookRegion.regionForPrefString(primaryRegionString)
  }
  
  /**
   * Writes through mEditor and calls apply right after putString instead of using a set...ForKey
   * helper; the putString must come before apply, or the change would not be committed.
   */
  fun setPrimaryBookRegion(primaryBookRegion: BookRegion) {
    mEditor.putString(PRIMARY_REGION_KEY, primaryBookRegion.prefString)
    mEditor.apply()
  }
  
  /**
   * Reads false when unset.
   */
  fun getReplaceRetailPrice(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_REPLACE_RETAIL_PRICE, false)
  }
  
  fun setReplaceRetailPrice(replaceRetailPrice: Boolean) {
    setBoolForKey(PREF_KEY_REPLACE_RETAIL_PRICE, replaceRetailPrice)
  }
  
  /**
   * Falls back to UNITED_KINGDOM, a different default from the primary region; nothing here stops
   * primary and secondary from holding the same region.
   */
  fun getSecondaryBookRegion(): BookRegion {
    val secondaryRegionString = mSharedPreferences.getString(
        SECONDARY_REGION_KEY,
        BookRegion.UNITED_KINGDOM.prefString
    )
    return BookRegion.regionForPrefString(secondaryRegionString)
  }
  
  /**
   * Same direct putString then apply sequence as setPrimaryBookRegion, under the secondary key.
   */
  fun setSecondaryBookRegion(secondaryBookRegion: BookRegion) {
    mEditor.putString(SECONDARY_REGION_KEY, secondaryBookRegion.prefString)
    mEditor.apply()
  }
  
  /**
   * Reads true until set otherwise; the ISBN and title tabs have separate keys, so each is
   * switched off on its own.
   */
  fun getShouldShowAddAutoOnboardingIsbnTab(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_ISBN, true)
  }
  
  fun setShouldShowAddAutoOnboardingIsbnTab(shouldShowAddAutoOnboardingIsbnTab: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_ISBN, shouldShowAddAutoOnboardingIsbnTab)
  }
  
  /**
   * Reads true when unset, independent of the ISBN tab flag.
   */
  fun getShouldShowAddAutoOnboardingTitleTab(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_TITLE, true)
  }
  
  fun setShouldShowAddAutoOnboardingTitleTab(shouldShowAddAutoOnboardingTitleTab: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_TITLE, shouldShowAddAutoOnboardingTitleTab)
  }
  
  /**
   * Reads true when unset.
   */
  fun getShowReadItInUi(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SHOW_READ_IT_IN_UI, true)
  }
  
  fun setShowReadItInUi(showReadItInUi: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_READ_IT_IN_UI, showReadItInUi)
  }
  
  /**
   * Reads true when unset.
   */
  fun getShowValuesInListView(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SHOW_VALUES_IN_LIST_VIEW, true)
  }
  
  fun setShowValuesInListView(showValuesInListView: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_VALUES_IN_LIST_VIEW, showValuesInListView)
  }
  
  /**
   * Reads true when unset.
   */
  fun getUseCoverPriceFallback(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_USE_COVER_PRICE_FALLBACK, true)
  }
  
  fun setUseCoverPriceFallback(useCoverPriceFallback: Boolean) {
    setBoolForKey(PREF_KEY_USE_COVER_PRICE_FALLBACK, useCoverPriceFallback)
  }
  
  /**
   * Reads the stored id, falling back to the CHANGE mode's id, and maps it through
   * SortMode.sortModeForId, so only the id is persisted.
   */
  fun getValueReportSortMode(): ValueUpdateReportActivityBooks.SortMode {
    val sortModeId = mSharedPreferences.getInt(PREF_KEY_VALUE_REPORT_SORT_MODE,
                                               ValueUpdateReportActivityBooks.SortMode.CHANGE.id)
    return ValueUpdateReportActivityBooks.SortMode.sortModeForId(sortModeId)
  }
  
  /**
   * Persists only the mode's id.
   */
  fun setValueReportSortMode(sortMode: ValueUpdateReportActivityBooks.SortMode) {
    setIntForKey(PREF_KEY_VALUE_REPORT_SORT_MODE, sortMode.id)
  }
  
  /**
   * Falls back to the GRAMS id when unset. Unlike getDimensions it applies no !!, so a null from
   * WeightUnit.fromId reaches the caller, who must handle it.
   */
  fun getWeightUnit(): WeightUnit? {
    return WeightUnit.fromId(mSharedPreferences.getInt(PREF_KEY_WEIGHT_UNIT,
                                                       WeightUnit.GRAMS.id))
  }
  
  /**
   * Stores only the unit's id.
   */
  fun setWeightUnit(unit: WeightUnit) {
    setIntForKey(PREF_KEY_WEIGHT_UNIT, unit.id)
  }
  
  /**
   * Reads true when unset.
   */
  fun getWhenFinishedSetEndDateIfNotSet(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SET_END_DATE_IF_NOT_SET, true)
  }
  
  fun setWhenFinishedSetEndDateIfNotSet(whenFinishedSetEndDateIfNotSet: Boolean) {
    setBoolForKey(PREF_KEY_SET_END_DATE_IF_NOT_SET, whenFinishedSetEndDateIfNotSet)
  }
  
  /**
   * Reads true when unset.
   */
  fun getWhenFinishedSetPagesRead(): Boolean {
    return mSharedPreferences.getBoolean(PREF_KEY_SET_PAGES_READ, true)
  }
  
  fun setWhenFinishedSetPagesRead(whenFinishedSetPagesRead: Boolean) {
    setBoolForKey(PREF_KEY_SET_PAGES_READ, whenFinishedSetPagesRead)
  }
  
  /**
   * The string values here are the storage keys, and each value matches its constant name except
   * the dust jacket condition; renaming a value makes data saved under the old string unreachable.
   */
  companion object {
    private val LOG: String = "BookPrefs"
    private const val PREF_KEY_CORE_DOWNLOAD_GENRES = "PREF_KEY_CORE_DOWNLOAD_GENRES"
    private const val PREF_KEY_CORE_DOWNLOAD_SUBJECTS = "PREF_KEY_CORE_DOWNLOAD_SUBJECTS"
    private const val PREF_KEY_DID_ADD_ORIGINAL_TITLE_TO_SEARCHFIELDS =
        "PREF_KEY_DID_ADD_ORIGINAL_TITLE_TO_SEARCHFIELDS"
    private const val PREF_KEY_DOWNLOAD_VALUES = "PREF_KEY_DOWNLOAD_VALUES"
    private const val PREF_KEY_DIMENSIONS = "PREF_KEY_DIMENSIONS"
    private const val PREF_KEY_WEIGHT_UNIT = "PREF_KEY_WEIGHT_UNIT"
    private const val PREF_KEY_PREFILL_COUNTRY = "PREF_KEY_PREFILL_COUNTRY"
    private const val PREF_KEY_PREFILL_ORIGINAL_COUNTRY = "PREF_KEY_PREFILL_ORIGINAL_COUNTRY"
    private const val PREF_KEY_PREFILL_LANGUAGE = "PREF_KEY_PREFILL_LANGUAGE"
    private const val PREF_KEY_PREFILL_ORIGINAL_LANGUAGE =
        "PREF_KEY_PREFILL_ORIGINAL_LANGUAGE"
    private const val PREF_KEY_PREFILL_ORIGINAL_TITLE = "PREF_KEY_PREFILL_ORIGINAL_TITLE"
    private const val PREF_KEY_PREFILL_ORIGINAL_SUBTITLE =
        "PREF_KEY_PREFILL_ORIGINAL_SUBTITLE"
    private const val PREF_KEY_PREFILL_ORIGINAL_PUBLISHER =
        "PREF_KEY_PREFILL_ORIGINAL_PUBLISHER"
    private const val PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_PLACE =
        "PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_PLACE"
    private const val PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_YEAR =
        "PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_YEAR"
    private const val PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_MONTH =
        "PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_MONTH"
    private const val PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_DAY =
        "PREF_KEY_PREFILL_ORIGINAL_PUBLICATION_DATE_DAY"
    private const val PREF_KEY_PREFILL_ISSUE_NUMBER = "PREF_KEY_PREFILL_ISSUE_NUMBER"
    private const val PREF_KEY_PREFILL_PUBLICATION_PLACE =
        "PREF_KEY_PREFILL_PUBLICATION_PLACE"
    private const val PREF_KEY_PREFILL_PRINTED_BY = "PREF_KEY_PREFILL_PRINTED_BY"
    private const val PREF_KEY_PREFILL_PUBLICATION_DATE_YEAR =
        "PREF_KEY_PREFILL_PUBLICATION_DATE_YEAR"
    private const val PREF_KEY_PREFILL_PUBLICATION_DATE_MONTH =
        "PREF_KEY_PREFILL_PUBLICATION_DATE_MONTH"
    private const val PREF_KEY_PREFILL_PUBLICATION_DATE_DAY =
        "PREF_KEY_PREFILL_PUBLICATION_DATE_DAY"
    private const val PREF_KEY_PREFILL_PURCHASE_DATE_MONTH =
        "PREF_KEY_PREFILL_PURCHASE_DATE_MONTH"
    private const val PREF_KEY_PREFILL_PURCHASE_DATE_DAY =
        "PREF_KEY_PREFILL_PURCHASE_DATE_DAY"
    private const val PREF_KEY_PREFILL_PURCHASE_DATE_YEAR =
        "PREF_KEY_PREFILL_PURCHASE_DATE_YEAR"
    private const val PREF_KEY_PREFILL_READING_DATE_YEAR =
        "PREF_KEY_PREFILL_READING_DATE_YEAR"
    private const val PREF_KEY_PREFILL_READING_DATE_MONTH =
        "PREF_KEY_PREFILL_READING_DATE_MONTH"
    private const val PREF_KEY_PREFILL_READING_DATE_DAY =
        "PREF_KEY_PREFILL_READING_DATE_DAY"
    private const val PREF_KEY_PREFILL_PAPER_TYPE = "PREF_KEY_PREFILL_PAPER_TYPE"
    private const val PREF_KEY_PREFILL_PRINTING = "PREF_KEY_PREFILL_PRINTING"
    private const val PREF_KEY_PREFILL_EDITION = "PREF_KEY_PREFILL_EDITION"
    private const val PREF_KEY_PREFILL_NR_OF_PAGES = "PREF_KEY_PREFILL_NR_OF_PAGES"
    private const val PREF_KEY_PREFILL_STORE = "PREF_KEY_PREFILL_STORE"
    private const val PREF_KEY_PREFILL_PUBLISHER = "PREF_KEY_PREFILL_PUBLISHER"
    private const val PREF_KEY_PREFILL_CONDITION = "PREF_KEY_PREFILL_CONDITION"
    private const val PREF_KEY_PREFILL_MYRATING = "PREF_KEY_PREFILL_MYRATING"
    private const val PREF_KEY_PREFILL_MY_VALUE = "PREF_KEY_PREFILL_MY_VALUE"
    private const val PREF_KEY_PREFILL_COVER_PRICE = "PREF_KEY_PREFILL_COVER_PRICE"
    private const val PREF_KEY_PREFILL_PURCHASE_PRICE =
        "PREF_KEY_PREFILL_PURCHASE_PRICE"
    private const val PREF_KEY_PREFILL_QUANTITY = "PREF_KEY_PREFILL_QUANTITY"
    private const val PREF_KEY_PREFILL_OWNER = "PREF_KEY_PREFILL_OWNER"
    private const val PREF_KEY_PREFILL_LOCATION = "PREF_KEY_PREFILL_LOCATION"
    private const val PREF_KEY_PREFILL_HAS_DUST_JACKET =
        "PREF_KEY_PREFILL_HAS_DUST_JACKET"
    private const val PREF_KEY_PREFILL_FIRST_EDITION =
        "PREF_KEY_PREFILL_FIRST_EDITION"
    private const val PREF_KEY_PREFILL_SIGNEDBY = "PREF_KEY_PREFILL_SIGNEDBY"
    private const val PREF_KEY_PREFILL_NOTES = "PREF_KEY_PREFILL_NOTES"
    private const val PREF_KEY_PREFILL_SERIES = "PREF_KEY_PREFILL_SERIES"
    private const val PREF_KEY_PREFILL_VOLUME = "PREF_KEY_PREFILL_VOLUME"
    private const val PREF_KEY_PREFILL_SUBJECTS = "PREF_KEY_PREFILL_SUBJECTS"
    private const val PREF_KEY_PREFILL_GENRES = "PREF_KEY_PREFILL_GENRES"
    private const val PREF_KEY_PREFILL_FORMAT = "PREF_KEY_PREFILL_FORMAT"
    private const val PREF_KEY_PREFILL_TAGS = "PREF_KEY_PREFILL_TAGS"
    private const val PREF_KEY_PREFILL_EXTRAS = "PREF_KEY_PREFILL_EXTRAS"
    private const val PREF_KEY_PREFILL_WEIGHT = "PREF_KEY_PREFILL_WEIGHT"
    private const val PREF_KEY_PREFILL_WIDTH = "PREF_KEY_PREFILL_WIDTH"
    private const val PREF_KEY_PREFILL_HEIGHT = "PREF_KEY_PREFILL_HEIGHT"
    private const val PREF_KEY_PREFILL_SPINE_THICKNESS =
        "PREF_KEY_PREFILL_SPINE_THICKNESS"
    /**
     * The value omits the PREFILL segment that the constant's name has, and is the same literal
     * the prefillDustJacketCondition delegate uses.
     */
    private const val PREF_KEY_PREFILL_DUST_JACKET_CONDITION =
        "PREF_KEY_DUST_JACKET_CONDITION"
    private const val PREF_KEY_PREFILL_READ_EVENT_READ_BY =
        "PREF_KEY_PREFILL_READ_EVENT_READ_BY"
    private const val PREF_KEY_PREFILL_READ_EVENT_ENABLED =
        "PREF_KEY_PREFILL_READ_EVENT_ENABLED"
    private const val PREF_KEY_PREFILL_READING_STATUS = "PREF_KEY_PREFILL_READING_STATUS"
    private const val PREF_KEY_PREFILL_READ_EVENT_START_DATE_YEAR =
        "PREF_KEY_PREFILL_READ_EVENT_START_DATE_YEAR"
    private const val PREF_KEY_PREFILL_READ_EVENT_START_DATE_MONTH =
        "PREF_KEY_PREFILL_READ_EVENT_START_DATE_MONTH"
    private const val PREF_KEY_PREFILL_READ_EVENT_START_DATE_DAY =
        "PREF_KEY_PREFILL_READ_EVENT_START_DATE_DAY"
    private const val PREF_KEY_PREFILL_READ_EVENT_START_DATE_WITH_TODAY =
        "PREF_KEY_PREFILL_READ_EVENT_START_DATE_WITH_TODAY"
    private const val PREF_KEY_PREFILL_READ_EVENT_END_DATE_YEAR =
        "PREF_KEY_PREFILL_READ_EVENT_END_DATE_YEAR"
    private const val PREF_KEY_PREFILL_READ_EVENT_END_DATE_MONTH =
        "PREF_KEY_PREFILL_READ_EVENT_END_DATE_MONTH"
    private const val PREF_KEY_PREFILL_READ_EVENT_END_DATE_DAY =
        "PREF_KEY_PREFILL_READ_EVENT_END_DATE_DAY"
    private const val PREF_KEY_PREFILL_READ_EVENT_END_DATE_WITH_TODAY =
        "PREF_KEY_PREFILL_READ_EVENT_END_DATE_WITH_TODAY"
    private const val PREF_KEY_READ_BY = "PREF_KEY_READ_BY"
    private const val PREF_KEY_SET_READ_BY = "PREF_KEY_SET_READ_BY"
    private const val PREF_KEY_DEFAULT_READ_STATUS = "PREF_KEY_DEFAULT_READ_STATUS"
    private const val PREF_KEY_SET_START_DATE_TODAY = "PREF_KEY_SET_START_DATE_TODAY"
    private const val PREF_KEY_SET_END_DATE_TODAY = "PREF_KEY_SET_END_DATE_TODAY"
    /**
     * The region keys follow a different naming pattern from the PREF_KEY constants but, like
     * them, store the value under the string shown.
     */
    private const val PRIMARY_REGION_KEY = "PRIMARY_REGION_KEY"
    private const val SECONDARY_REGION_KEY = "SECONDARY_REGION_KEY"
    private const val PREF_KEY_PREFILL_BOXSET = "PREF_KEY_PREFILL_BOXSET"
    private const val PREF_KEY_PREFILL_NUMBER_LINE = "PREF_KEY_PREFILL_NUMBER_LINE"
    private const val PREF_KEY_PREFILL_READ_IT = "PREF_KEY_PREFILL_READ_IT"
    private const val PREF_KEY_PREFILL_TODAY_AS_PURCHASE_DATE =
        "PREF_KEY_PREFILL_TODAY_AS_PURCHASE_DATE"
    private const val PREF_KEY_PREFILL_TODAY_AS_READING_DATE =
        "PREF_KEY_PREFILL_TODAY_AS_READING_DATE"
    private const val PREF_KEY_SHOW_READ_IT_IN_UI = "PREF_KEY_SHOW_READ_IT_IN_UI"
    private const val PREF_KEY_REPLACE_RETAIL_PRICE = "PREF_KEY_REPLACE_RETAIL_PRICE"
    private const val PREF_KEY_USE_COVER_PRICE_FALLBACK =
        "PREF_KEY_USE_COVER_PRICE_FALLBACK"
    private const val PREF_KEY_SET_END_DATE_IF_NOT_SET = "PREF_KEY_SET_END_DATE_IF_NOT_SET"
    private const val PREF_KEY_SET_PAGES_READ = "PREF_KEY_SET_PAGES_READ"
    private const val PREF_KEY_SHOW_VALUES_IN_LIST_VIEW =
        "PREF_KEY_SHOW_VALUES_IN_LIST_VIEW"
    
    /**
     * Holds the book time display format, which timeDisplayFormat also reads and writes through
     * audioBookDisplay.
     */
    private const val PREF_KEY_SHOW_AUDIOBOOK_LENGTH_AS = "PREF_KEY_SHOW_AUDIOBOOK_LENGTH_AS"
    private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_ISBN = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_ISBN"
    private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_TITLE = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_TITLE"
    private const val PREF_KEY_VALUE_REPORT_SORT_MODE = "PREF_KEY_VALUE_REPORT_SORT_MODE"
    /**
     * The FIELDDEFAULTS keys are a separate set from the PREFILL keys, so field defaults and
     * prefills for the same field never collide.
     */
    private const val PREF_KEY_FIELDDEFAULTS_COUNTRY = "PREF_KEY_FIELDDEFAULTS_COUNTRY"
    private const val PREF_KEY_FIELDDEFAULTS_GENRE = "PREF_KEY_FIELDDEFAULTS_GENRE"
    private const val PREF_KEY_FIELDDEFAULTS_READIT = "PREF_KEY_FIELDDEFAULTS_READIT"
    private const val PREF_KEY_FIELDDEFAULTS_TODAYREAD = "PREF_KEY_FIELDDEFAULTS_TODAYREAD"
    private const val PREF_KEY_FIELDDEFAULTS_FORMAT = "PREF_KEY_FIELDDEFAULTS_FORMAT"
    private const val PREF_KEY_FIELDDEFAULTS_LANGUAGE = "PREF_KEY_FIELDDEFAULTS_LANGUAGE"
    private const val PREF_KEY_ADD_ISBN_MODE = "PREF_KEY_ADD_ISBN_MODE"
  }
}
