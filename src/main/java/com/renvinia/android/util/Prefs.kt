/*
 * Maps each setting to one key in the default shared preferences, through a few typed helpers.
 * Strings, booleans, ints and longs are stored directly. String lists and sets are stored as JSON
 * arrays, decimals as plain text, and dates as milliseconds. Keys that end in an underscore are
 * completed with a collection type id or a screen id at the call. Subclasses supply the per-app
 * defaults for the thumbnail layout style and the time display. Some getters resolve stored ids
 * through providers on CLZApplication.instance, so those providers must exist before the getters
 * are read.
 */
package com.renvinia.android.util

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.renvinia.android.CLZApplication
import com.renvinia.android.Template
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.TimeDisplayFormat
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.iap.CovrPriceSubscriptionStatus
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.service.AddAutoService
import com.renvinia.android.sorting.SortOption
import java.math.BigDecimal
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's settings and remembered state, kept in the default shared preferences. Every getter
 * supplies its own default for a missing key. Enums are stored by id, code or identifier, so
 * those must stay fixed, and so must every key string in the companion.
 *
 * Writes go through mEditor and apply(): they are visible to reads at once and reach the disk
 * asynchronously.
 */
abstract class Prefs(application: Application) {
  /**
   * This is the application's default preferences file, so every Prefs instance reads and writes
   * the same values.
   */
  @JvmField
  val mSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

  /**
   * One editor is shared by every setter. Each apply() commits whatever was put on it since the
   * last apply, together with the new value.
   */
  @JvmField
  val mEditor: SharedPreferences.Editor = mSharedPreferences.edit()

  // region Writing and reading by key

  fun setStrForKey(key: String, value: String?) {
    // A null value removes the key, as with SharedPreferences.Editor.putString, so the matching
    // getter falls back to its default.
    mEditor.putString(key, value)
    mEditor.apply()
  }

  fun setBoolForKey(key: String, value: Boolean) {
    mEditor.putBoolean(key, value)
    mEditor.apply()
  }

  fun setIntForKey(key: String, value: Int) {
    mEditor.putInt(key, value)
    mEditor.apply()
  }

  /**
   * Private because only dates and lastRunVersionCode are stored as longs.
   */
  private fun setLongForKey(key: String, value: Long) {
    mEditor.putLong(key, value)
    mEditor.apply()
  }

  /**
   * Stored as a JSON array, so the order is kept. A missing or unreadable value gives an empty
   * list.
   */
  fun getStringListForKey(key: String): List<String> {
    // An empty stored string is treated like a missing key and is not parsed.
    val json = mSharedPreferences.getString(key, null)
    if (json.isNullOrEmpty()) {
      return emptyList()
    }
    val list = mutableListOf<String>()
    // The list is filled in place, so a failure part-way through returns the items added before
    // it. Text that is not a JSON array is logged and gives an empty list.
    try {
      val jsonArray = JSONArray(json)
      JsonUtilKt.iterator<String>(jsonArray).forEach { list.add(it) }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    return list
  }

  fun setStringListForKey(key: String, values: List<String>) {
    // Example: the list a, b is stored as the text ["a","b"]. An empty list is stored as [], so
    // the key exists and getStringSetForKey treats it as saved.
    val jsonArray = JSONArray()
    values.forEach { jsonArray.put(it) }
    setStrForKey(key, jsonArray.toString())
  }

  /**
   * A set stored as a list; null when the key was never written, so callers can tell "never
   * saved" from "saved empty".
   */
  private fun getStringSetForKey(key: String): Set<String>? {
    // The key is checked before reading, because getStringListForKey also returns an empty list
    // for a missing key.
    if (!mSharedPreferences.contains(key)) {
      return null
    }
    // LinkedHashSet keeps the saved order and drops duplicates: the stored list b, a, b reads as
    // the set b, a.
    return LinkedHashSet(getStringListForKey(key))
  }

  private fun setStringSetForKey(key: String, values: Set<String>) {
    // The set's iteration order becomes the stored list order.
    setStringListForKey(key, values.toList())
  }

  /**
   * Stored as the plain decimal text; null when missing or unreadable.
   */
  fun getBigDecimalForPrefKey(key: String): BigDecimal? {
    // Example: the stored text 12.50 gives 12.50 with scale 2. Text that is not a number gives
    // null rather than an exception.
    return mSharedPreferences.getString(key, null)?.toBigDecimalOrNull()
  }

  /**
   * Null removes the key.
   */
  fun setBigDecimalForPrefKey(key: String, value: BigDecimal?) {
    // toPlainString avoids exponent notation, so 1E+3 is stored as 1000 and reads back as the same
    // value.
    setStrForKey(key, value?.toPlainString())
  }

  /**
   * Stored as milliseconds since 1970; null removes the key.
   */
  private fun getDateForKey(key: String): Date? {
    // contains is checked first, so a stored 0 (the epoch) is told apart from a missing key.
    return if (mSharedPreferences.contains(key)) Date(mSharedPreferences.getLong(key, 0L)) else null
  }

  private fun setDateForKey(key: String, date: Date?) {
    if (date != null) {
      setLongForKey(key, date.time)
    } else {
      // Removing the key, rather than storing a marker value, makes getDateForKey return null
      // again.
      mEditor.remove(key)
      mEditor.apply()
    }
  }

  // endregion

  // region Defaults that differ per app

  abstract val defaultThumbViewLayoutStyle: CollectibleListFragment.ThumbViewLayoutStyle

  /**
   * The fallback used when no format id is stored; each subclass chooses its own.
   */
  abstract val defaultTimeDisplay: TimeDisplayFormat

  /**
   * How durations are shown; stored as the TimeDisplayFormat id.
   */
  open var timeDisplayFormat: TimeDisplayFormat
    get() = TimeDisplayFormat.fromId(mSharedPreferences.getInt(PREF_KEY_TIME_DISPLAY_FORMAT, defaultTimeDisplay.id))
    set(format) {
      setIntForKey(PREF_KEY_TIME_DISPLAY_FORMAT, format.id)
    }

  // endregion

  // region Account, licence and purchases

  var clzUserName: String?
    get() = mSharedPreferences.getString(PREF_KEY_CLZ_USERNAME, null)
    set(value) {
      // A null user name removes the stored one.
      setStrForKey(PREF_KEY_CLZ_USERNAME, value)
    }

  /**
   * Kept as typed; the sync requests send its MD5 hash.
   */
  var clzPassword: String?
    get() = mSharedPreferences.getString(PREF_KEY_CLZ_PASSWORD, null)
    set(value) {
      setStrForKey(PREF_KEY_CLZ_PASSWORD, value)
    }

  /**
   * A null token removes the stored one.
   */
  var freeModeAccessToken: String?
    get() = mSharedPreferences.getString(PREF_KEY_FREE_MODE_ACCESS_TOKEN, null)
    set(value) {
      setStrForKey(PREF_KEY_FREE_MODE_ACCESS_TOKEN, value)
    }

  /**
   * The licence data of the last server check, used while the server cannot be reached.
   */
  var cachedExpirationDate: Date?
    get() = getDateForKey(PREF_KEY_CACHED_EXPIRATION_DATE)
    set(value) {
      setDateForKey(PREF_KEY_CACHED_EXPIRATION_DATE, value)
    }

  /**
   * This flag and cachedIsInFreeMode both read false until written.
   */
  var cachedIsGrandfathered: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_CACHED_IS_GRANDFATHERED, false)
    set(value) {
      setBoolForKey(PREF_KEY_CACHED_IS_GRANDFATHERED, value)
    }

  var cachedIsInFreeMode: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_CACHED_IS_IN_FREE_MODE, false)
    set(value) {
      setBoolForKey(PREF_KEY_CACHED_IS_IN_FREE_MODE, value)
    }

  /**
   * Stored by enum name; NONE until saved, and for a name that no longer exists.
   */
  var cachedCovrPriceSubscriptionStatus: CovrPriceSubscriptionStatus
    get() {
      val name = mSharedPreferences.getString(PREF_KEY_CACHED_COVRPRICE_STATUS, null)
      // A missing name and a name no longer among the enum's values both fall back to NONE, so
      // renaming a constant makes saved values read as NONE.
      return CovrPriceSubscriptionStatus.values().firstOrNull { it.name == name } ?: CovrPriceSubscriptionStatus.NONE
    }
    set(value) {
      setStrForKey(PREF_KEY_CACHED_COVRPRICE_STATUS, value.name)
    }

  var cachedCovrPriceSubscriptionExpirationDate: Date?
    get() = getDateForKey(PREF_KEY_CACHED_COVRPRICE_EXPIRATION_DATE)
    set(value) {
      setDateForKey(PREF_KEY_CACHED_COVRPRICE_EXPIRATION_DATE, value)
    }

  /**
   * This flag and the bind flag below both read false until set to true.
   */
  fun didVerifyPurchaseUnlimited(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_VERIFY_PURCHASE_UNLIMITED, false)

  fun setDidVerifyPurchaseUnlimited(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_VERIFY_PURCHASE_UNLIMITED, value)
  }

  fun didBindPurchaseUnlimited(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_BIND_PURCHASE_UNLIMITED, false)

  fun setDidBindPurchaseUnlimited(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_BIND_PURCHASE_UNLIMITED, value)
  }

  /**
   * Purchase transactions not yet bound to the account.
   */
  fun getTransactionIDs(): Set<String> = getStringSetForKey(PREF_KEY_TRANSACTION_IDS) ?: emptySet()

  fun removeTransactionID(transactionID: String?) {
    // Removes by set difference and rewrites the whole set. A null id, or one not in the set,
    // leaves the contents unchanged but still writes the key. Example: t1, t2 minus t1 stores
    // ["t2"].
    setStringSetForKey(PREF_KEY_TRANSACTION_IDS, getTransactionIDs() - setOfNotNull(transactionID))
  }

  // endregion

  // region Cloud sync

  /**
   * The update count (USN) of the last sync; -2 marks a database imported from the desktop app,
   * which is never synced.
   */
  var lastUpdateCount: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_UPDATE_COUNT, 0)
    set(value) {
      setIntForKey(PREF_KEY_LAST_UPDATE_COUNT, value)
    }

  /**
   * 0 until written, like lastUpdateCount.
   */
  var lastClearCount: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_CLEAR_COUNT, 0)
    set(value) {
      setIntForKey(PREF_KEY_LAST_CLEAR_COUNT, value)
    }

  /**
   * Null until written; a null write removes it.
   */
  var lastSyncedUserID: String?
    get() = mSharedPreferences.getString(PREF_KEY_LAST_SYNCED_USER_ID, null)
    set(value) {
      setStrForKey(PREF_KEY_LAST_SYNCED_USER_ID, value)
    }

  /**
   * Null when no date was stored, or after setLastSyncDate(null) removed it.
   */
  fun getLastSyncDate(): Date? = getDateForKey(PREF_KEY_LAST_SYNC_DATE)

  fun setLastSyncDate(date: Date?) {
    setDateForKey(PREF_KEY_LAST_SYNC_DATE, date)
  }

  /**
   * Off by default.
   */
  fun autoSyncEnabled(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_AUTO_SYNC_ENABLED, false)

  fun setAutoSyncEnabled(enabled: Boolean) {
    setBoolForKey(PREF_KEY_AUTO_SYNC_ENABLED, enabled)
  }

  fun incrementNumberOfSuccessfulSyncSessions() {
    // A read-modify-write on the stored count, which starts from 0, so the first call stores 1.
    // Because apply() updates the in-memory values at once, back-to-back calls on one thread each
    // see the previous increment.
    setIntForKey(PREF_KEY_NUMBER_OF_SUCCESSFUL_SYNC_SESSIONS,
                 mSharedPreferences.getInt(PREF_KEY_NUMBER_OF_SUCCESSFUL_SYNC_SESSIONS, 0) + 1)
  }

  /**
   * On by default, as backdrop downloads are.
   */
  fun downloadBackCoversEnabled(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DOWNLOAD_BACK_COVERS_ENABLED, true)

  fun setDownloadBackCoversEnabled(enabled: Boolean) {
    setBoolForKey(PREF_KEY_DOWNLOAD_BACK_COVERS_ENABLED, enabled)
  }

  /**
   * Read-only here: no setter in this class writes this key.
   */
  val backdropDownloadEnabled: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_BACKDROP_DOWNLOAD_ENABLED, true)

  // endregion

  // region Collection, currency, look

  /**
   * The hash of the collection shown; null until one is picked.
   */
  var currentCollectionHash: String?
    get() = mSharedPreferences.getString(PREF_KEY_CURRENT_COLLECTION_HASH, null)
    set(value) {
      setStrForKey(PREF_KEY_CURRENT_COLLECTION_HASH, value)
    }

  /**
   * The ISO code of the currency prices are shown in; null until one is picked.
   */
  var currentCurrencyCode: String?
    get() = mSharedPreferences.getString(PREF_KEY_CURRENT_CURRENCY_CODE, null)
    set(value) {
      setStrForKey(PREF_KEY_CURRENT_CURRENCY_CODE, value)
    }

  /**
   * The currency of currentCurrencyCode in the app's currency list; the default currency when no
   * code is saved or the list does not have it.
   */
  val currentClzCurrency: CLZCurrency
    get() = CLZApplication.instance.currencyManager.getCurrencyForCode(currentCurrencyCode)

  /**
   * Stored by the theme's identifier; the theme provider resolves it, including a missing one.
   */
  fun getCurrentTheme(): AppThemeProvider.Theme =
    CLZApplication.instance.appThemeProvider.getThemeForIdentifier(mSharedPreferences.getString(PREF_KEY_CURRENT_THEME, null) ?: "")

  /**
   * Stores the identifier that getCurrentTheme looks up again.
   */
  fun setCurrentTheme(theme: AppThemeProvider.Theme) {
    setStrForKey(PREF_KEY_CURRENT_THEME, theme.identifier)
  }

  /**
   * The id of the details template; the provider's default template until one is picked. Ids of
   * removed templates are mapped to their replacements during maintenance.
   */
  var templateId: Int
    get() = mSharedPreferences.getInt(PREF_KEY_TEMPLATE_ID, CLZApplication.instance.templateProvider.defaultTemplate.id)
    set(value) {
      // setTemplate also writes through this setter, so both store only the id.
      setIntForKey(PREF_KEY_TEMPLATE_ID, value)
    }

  /**
   * Resolves templateId through the template provider on each call, so a changed id takes effect
   * on the next read. MainTemplateXSLTransformer keeps the sheet it compiled until
   * invalidateCachedXSL is called, so a template change needs that call as well.
   */
  fun getTemplate(): Template = CLZApplication.instance.templateProvider.getTemplateForID(templateId)

  fun setTemplate(template: Template) {
    // Only the template's id is stored.
    templateId = template.id
  }

  /**
   * The sort-title and sort-name display flags both default to off.
   */
  fun getDisplayShowSortTitles(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DISPLAY_SHOW_SORT_TITLES, false)

  fun setDisplayShowSortTitles(value: Boolean) {
    setBoolForKey(PREF_KEY_DISPLAY_SHOW_SORT_TITLES, value)
  }

  fun getDisplayShowSortNames(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DISPLAY_SHOW_SORT_NAMES, false)

  fun setDisplayShowSortNames(value: Boolean) {
    setBoolForKey(PREF_KEY_DISPLAY_SHOW_SORT_NAMES, value)
  }

  /**
   * The two sorting flags both default to off, so sort titles and sort names are used unless one
   * of them is turned on.
   */
  var sortingIgnoreCollectibleSortTitles: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SORTING_IGNORE_COLLECTIBLE_SORT_TITLES, false)
    set(value) {
      setBoolForKey(PREF_KEY_SORTING_IGNORE_COLLECTIBLE_SORT_TITLES, value)
    }

  var sortingIgnoreLookUpItemSortNames: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SORTING_IGNORE_LOOKUP_ITEM_SORT_NAMES, false)
    set(value) {
      setBoolForKey(PREF_KEY_SORTING_IGNORE_LOOKUP_ITEM_SORT_NAMES, value)
    }

  fun getShowIndexInUi(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SHOW_INDEX_IN_UI, false)

  fun setShowIndexInUi(value: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_INDEX_IN_UI, value)
  }

  /**
   * On by default, unlike the index flag above.
   */
  fun getShowMyRatingInUi(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SHOW_MY_RATING_IN_UI, true)

  fun setShowMyRatingInUi(value: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_MY_RATING_IN_UI, value)
  }

  /**
   * The backdrop is off on the list by default, but on behind the details (below).
   */
  fun getShowBackdropOnList(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SHOW_BACKDROP_ON_LIST, false)

  fun setShowBackdropOnList(value: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_BACKDROP_ON_LIST, value)
  }

  fun getShowBackdropBehindDetails(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SHOW_BACKDROP_BEHIND_DETAILS, true)

  fun setShowBackdropBehindDetails(value: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_BACKDROP_BEHIND_DETAILS, value)
  }

  /**
   * This button and the three bars or settings below all default to shown.
   */
  var showOnScreenSyncButton: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ON_SCREEN_SYNC_BUTTON, true)
    set(value) {
      setBoolForKey(PREF_KEY_SHOW_ON_SCREEN_SYNC_BUTTON, value)
    }

  var showBackupSuggestionBar: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_BACKUP_SUGGESTION_BAR, true)
    set(value) {
      setBoolForKey(PREF_KEY_SHOW_BACKUP_SUGGESTION_BAR, value)
    }

  var showCollectionsBar: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_COLLECTIONS_BAR, true)
    set(value) {
      setBoolForKey(PREF_KEY_SHOW_COLLECTIONS_BAR, value)
    }

  var showCoreUpdateSettings: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_CORE_UPDATE_SETTINGS, true)
    set(value) {
      setBoolForKey(PREF_KEY_SHOW_CORE_UPDATE_SETTINGS, value)
    }

  /**
   * Off by default.
   */
  var isShakeToShuffleEnabled: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SHAKE_TO_SHUFFLE_ENABLED, false)
    set(value) {
      setBoolForKey(PREF_KEY_SHAKE_TO_SHUFFLE_ENABLED, value)
    }

  // endregion

  // region Main list

  /**
   * Stored by the view mode's identifier; CollectibleListFragment.ViewMode resolves a missing or
   * unknown one to its default.
   */
  fun getSavedViewMode(): CollectibleListFragment.ViewMode =
    CollectibleListFragment.ViewMode.viewModeForIdentifier(mSharedPreferences.getString(PREF_KEY_SAVED_VIEW_MODE, null))

  /**
   * Stores the identifier that viewModeForIdentifier resolves when read.
   */
  fun setSavedViewMode(viewMode: CollectibleListFragment.ViewMode) {
    setStrForKey(PREF_KEY_SAVED_VIEW_MODE, viewMode.identifier)
  }

  /**
   * Stored as the style id; defaultThumbViewLayoutStyle until saved.
   */
  fun getThumbnailViewLayoutStyle(): CollectibleListFragment.ThumbViewLayoutStyle =
    CollectibleListFragment.ThumbViewLayoutStyle.getStyleForId(
      mSharedPreferences.getInt(PREF_KEY_THUMBNAIL_VIEW_LAYOUT_STYLE, defaultThumbViewLayoutStyle.id))

  /**
   * Stored by id; getStyleForId turns the id back into a style.
   */
  fun setThumbnailViewLayoutStyle(style: CollectibleListFragment.ThumbViewLayoutStyle) {
    setIntForKey(PREF_KEY_THUMBNAIL_VIEW_LAYOUT_STYLE, style.id)
  }

  /**
   * DEFAULT_THUMBNAIL_WIDTH_DP (100) until saved.
   */
  var desiredThumbnailWidthDp: Int
    get() = mSharedPreferences.getInt(PREF_KEY_DESIRED_THUMBNAIL_WIDTH_DP, DEFAULT_THUMBNAIL_WIDTH_DP)
    set(value) {
      setIntForKey(PREF_KEY_DESIRED_THUMBNAIL_WIDTH_DP, value)
    }

  /** Columns of the cover grid; the grid layout saves it after a pinch. */
  var numberOfHorizontalThumbs: Int
    get() = mSharedPreferences.getInt(PREF_KEY_NUMBER_OF_HORIZONTAL_THUMBS, 3)
    set(value) {
      setIntForKey(PREF_KEY_NUMBER_OF_HORIZONTAL_THUMBS, value)
    }

  /**
   * The sort option last chosen for a collection type, stored by its identifier; the provider's
   * default option when none is saved or the saved one no longer exists.
   */
  fun getSavedSortOptionConfig(collectionTypeId: Int): SortOption<*> {
    // The key is the prefix plus the collection type id, e.g. type 3 reads
    // PREF_KEY_SAVED_SORT_OPTION_3, so each collection type keeps its own choice.
    val identifier = mSharedPreferences.getString(PREF_KEY_SAVED_SORT_OPTION + collectionTypeId, null)
    val sortOptionProvider = CLZApplication.instance.sortOptionProvider
    // The saved identifier is compared with every option the provider offers, and the first match
    // wins.
    return sortOptionProvider.getAllSortOptions().firstOrNull { it.sortOptionIdentifier == identifier }
      ?: sortOptionProvider.defaultSortOption
  }

  fun setSavedSortOptionConfig(sortOption: SortOption<*>, collectionTypeId: Int) {
    setStrForKey(PREF_KEY_SAVED_SORT_OPTION + collectionTypeId, sortOption.sortOptionIdentifier)
  }

  /**
   * Ascending by default, and kept per collection type, like the sort option.
   */
  fun getSavedSortOrderIsAscending(collectionTypeId: Int): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_SAVED_SORT_ORDER_IS_ASCENDING + collectionTypeId, true)

  fun setSavedSortOrderIsAscending(isAscending: Boolean, collectionTypeId: Int) {
    setBoolForKey(PREF_KEY_SAVED_SORT_ORDER_IS_ASCENDING + collectionTypeId, isAscending)
  }

  /**
   * The statuses the list is filtered on, stored by code; all statuses until saved.
   */
  var savedCollectionStatuses: Set<CollectionStatus>
    get() {
      // A key that was never written means all statuses. A saved empty set reads back empty.
      val codes = getStringSetForKey(PREF_KEY_SAVED_COLLECTION_STATUSES) ?: return CollectionStatus.allStatuses()
      // Codes that are not integers are dropped, and each remaining code goes through
      // statusForCode. Example: the stored list "1", "x" keeps only code 1.
      return codes.mapNotNull { it.toIntOrNull() }.map { CollectionStatus.statusForCode(it) }.toSet()
    }
    set(statuses) {
      // Stored as the codes in text form: a status with code 2 is saved as "2".
      setStringSetForKey(PREF_KEY_SAVED_COLLECTION_STATUSES, statuses.map { it.code.toString() }.toSet())
    }

  var savedSearchString: String?
    get() = mSharedPreferences.getString(PREF_KEY_SAVED_SEARCH_STRING, null)
    set(value) {
      setStrForKey(PREF_KEY_SAVED_SEARCH_STRING, value)
    }

  /**
   * The collectible to scroll to, and the one to show in the details, when the list is next
   * shown; 0 for none.
   */
  var focusedCollectibleUniqueID: Int
    get() = mSharedPreferences.getInt(PREF_KEY_FOCUSED_COLLECTIBLE_UNIQUE_ID, 0)
    set(value) {
      setIntForKey(PREF_KEY_FOCUSED_COLLECTIBLE_UNIQUE_ID, value)
    }

  var selectedCollectibleIDForDetail: Int
    get() = mSharedPreferences.getInt(PREF_KEY_SELECTED_COLLECTIBLE_ID_FOR_DETAIL, 0)
    set(value) {
      setIntForKey(PREF_KEY_SELECTED_COLLECTIBLE_ID_FOR_DETAIL, value)
    }

  /**
   * The folder saved by versions that kept only one; read once when moving to the folder list.
   */
  val oldSavedFolder: String?
    get() = mSharedPreferences.getString(PREF_KEY_OLD_SAVED_FOLDER, null)

  /**
   * Saved as a list, not a set, so the order of the levels is kept.
   */
  fun setSelectedFolders(folders: List<String>) {
    setStringListForKey(PREF_KEY_SELECTED_FOLDERS, folders)
  }

  /**
   * The identifiers of the folder levels picked last; empty for none.
   */
  fun getSelectedFolders(): List<String> = getStringListForKey(PREF_KEY_SELECTED_FOLDERS)

  /**
   * Folder identifiers; defaultFavorites until favourites are saved.
   */
  fun getFolderFavorites(defaultFavorites: Set<String>): Set<String> =
    getStringSetForKey(PREF_KEY_FOLDER_FAVORITES) ?: defaultFavorites

  /**
   * An empty set written here still counts as saved, so getFolderFavorites then returns it instead
   * of the defaults.
   */
  fun setFolderFavorites(favorites: Set<String>) {
    setStringSetForKey(PREF_KEY_FOLDER_FAVORITES, favorites)
  }

  // endregion

  // region Adding

  var addAutoCollectionStatus: CollectionStatus
    get() = CollectionStatus.statusForCode(
      mSharedPreferences.getInt(PREF_KEY_ADD_AUTO_COLLECTION_STATUS, CollectionStatus.IN_COLLECTION.code))
    set(status) {
      // Stored by status code; IN_COLLECTION's code until saved.
      setIntForKey(PREF_KEY_ADD_AUTO_COLLECTION_STATUS, status.code)
    }

  /**
   * Stored by name; COLLECTION until saved.
   */
  var lastAddAutoAddMode: AddAutoService.AddMode
    get() = AddAutoService.AddMode.getAddModeForString(mSharedPreferences.getString(PREF_KEY_LAST_ADD_AUTO_ADD_MODE, null))
    set(mode) {
      // Saved by enum name and read back through getAddModeForString.
      setStrForKey(PREF_KEY_LAST_ADD_AUTO_ADD_MODE, mode.name)
    }

  /**
   * The first tab (0) until saved.
   */
  fun getLastAddAutoTabIndex(): Int = mSharedPreferences.getInt(PREF_KEY_LAST_ADD_AUTO_TAB_INDEX, 0)

  fun setLastAddAutoTabIndex(index: Int) {
    setIntForKey(PREF_KEY_LAST_ADD_AUTO_TAB_INDEX, index)
  }

  /**
   * Shown by default until turned off.
   */
  fun getShowUnsavedBarcodeResultDialog(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_SHOW_UNSAVED_BARCODE_RESULT_DIALOG, true)

  fun setShowUnsavedBarcodeResultDialog(value: Boolean) {
    setBoolForKey(PREF_KEY_SHOW_UNSAVED_BARCODE_RESULT_DIALOG, value)
  }

  /**
   * False until set.
   */
  fun didPopUpBarcodeScanningTips(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_POP_UP_BARCODE_SCANNING_TIPS, false)

  fun setDidPopUpBarcodeScanningTips(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_POP_UP_BARCODE_SCANNING_TIPS, value)
  }

  /**
   * Sound and vibration on a scan both default to on; manual focus (below) defaults to off.
   */
  var scanSoundEnabled: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SCAN_SOUND_ENABLED, true)
    set(value) {
      setBoolForKey(PREF_KEY_SCAN_SOUND_ENABLED, value)
    }

  var scanVibrateEnabled: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_SCAN_VIBRATE_ENABLED, true)
    set(value) {
      setBoolForKey(PREF_KEY_SCAN_VIBRATE_ENABLED, value)
    }

  var manualFocusEnabled: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_MANUAL_FOCUS_ENABLED, false)
    set(value) {
      setBoolForKey(PREF_KEY_MANUAL_FOCUS_ENABLED, value)
    }

  /**
   * Splitter positions of an add screen layout, in pixels; -1 where none was saved.
   */
  class AddAutoSplitterSettings {
    /**
     * -1 marks a splitter position that was never saved, and every field starts at it.
     */
    var spl1Portrait: Float = -1f
    var spl1Landscape: Float = -1f
    var spl2Portrait: Float = -1f
    var spl2Landscape: Float = -1f
  }

  /**
   * Null when nothing was saved under this id yet.
   */
  fun getAddAutoSplitterSettingsForID(id: String): AddAutoSplitterSettings? {
    // Each screen id has its own key: the prefix plus the id.
    val json = mSharedPreferences.getString(PREF_KEY_ADD_AUTO_SPLITTER_SETTINGS + id, null) ?: return null
    return try {
      val jsonObject = JSONObject(json)
      AddAutoSplitterSettings().apply {
        // optDouble fills any missing field with -1, so a partial object such as
        // {"spl1Portrait":420} gives 420 for that field and -1 for the other three.
        spl1Portrait = jsonObject.optDouble("spl1Portrait", -1.0).toFloat()
        spl1Landscape = jsonObject.optDouble("spl1Landscape", -1.0).toFloat()
        spl2Portrait = jsonObject.optDouble("spl2Portrait", -1.0).toFloat()
        spl2Landscape = jsonObject.optDouble("spl2Landscape", -1.0).toFloat()
      }
    } catch (e: JSONException) {
      e.printStackTrace()
      null
    }
  }

  fun setAddAutoSplitterSettingsForID(settings: AddAutoSplitterSettings, id: String) {
    val jsonObject = JSONObject()
    // Floats are widened to doubles for JSONObject and narrowed back when read.
    jsonObject.put("spl1Portrait", settings.spl1Portrait.toDouble())
    jsonObject.put("spl1Landscape", settings.spl1Landscape.toDouble())
    jsonObject.put("spl2Portrait", settings.spl2Portrait.toDouble())
    jsonObject.put("spl2Landscape", settings.spl2Landscape.toDouble())
    // All four values are written together as one JSON object, replacing any earlier save for this
    // id.
    setStrForKey(PREF_KEY_ADD_AUTO_SPLITTER_SETTINGS + id, jsonObject.toString())
  }

  fun incrementNumberOfSuccessfulAddSessions() {
    // The same read-modify-write as the sync session counter: the first call stores 1.
    setIntForKey(PREF_KEY_NUMBER_OF_SUCCESSFUL_ADD_SESSIONS,
                 mSharedPreferences.getInt(PREF_KEY_NUMBER_OF_SUCCESSFUL_ADD_SESSIONS, 0) + 1)
  }

  // endregion

  // region Pre-fill, quick fill and field defaults

  var alwaysShowPreFill: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_ALWAYS_SHOW_PREFILL, false)
    set(value) {
      // Both always-show flags default to off.
      setBoolForKey(PREF_KEY_ALWAYS_SHOW_PREFILL, value)
    }

  var alwaysShowQuickFill: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_ALWAYS_SHOW_QUICKFILL, false)
    set(value) {
      setBoolForKey(PREF_KEY_ALWAYS_SHOW_QUICKFILL, value)
    }

  /**
   * Set once the field defaults of older versions have been copied into the pre-fill values.
   */
  var didCopyFieldDefaultsToPrefill: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_DID_COPY_FIELD_DEFAULTS_TO_PREFILL, false)
    set(value) {
      setBoolForKey(PREF_KEY_DID_COPY_FIELD_DEFAULTS_TO_PREFILL, value)
    }

  /**
   * The pre-fill fields picked as favourites, by identifier, in the order saved by
   * setChosenPrefillOptions (the same key); defaultFavorites until saved.
   */
  fun getCustomPrefillFieldFavorites(defaultFavorites: List<String>): List<String> {
    // Unlike the JSON lists above, this key holds identifiers joined by newlines, so it is split
    // on "\n". Any other writer of this key must use the same newline-joined form.
    val stored = mSharedPreferences.getString(PREF_KEY_CUSTOM_PREFILL_FAVORITES, null) ?: return defaultFavorites
    return stored.split("\n")
  }

  /**
   * Edit-multiple options by identifier; defaultFavorites until saved.
   */
  fun getEditMultipleFavorites(defaultFavorites: Set<String>): Set<String> =
    getStringSetForKey(PREF_KEY_EDIT_MULTIPLE_FAVORITES) ?: defaultFavorites

  fun setEditMultipleFavorites(favorites: Set<String>) {
    setStringSetForKey(PREF_KEY_EDIT_MULTIPLE_FAVORITES, favorites)
  }

  /**
   * Stored by status code; IN_COLLECTION until saved, as on the add screen.
   */
  var fieldDefaultCollectionStatus: CollectionStatus
    get() = CollectionStatus.statusForCode(
      mSharedPreferences.getInt(PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS, CollectionStatus.IN_COLLECTION.code))
    set(status) {
      setIntForKey(PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS, status.code)
    }

  /**
   * The text field defaults are null until set, and a null write removes them.
   */
  var fieldDefaultLocation: String?
    get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_LOCATION, null)
    set(value) {
      setStrForKey(PREF_KEY_FIELD_DEFAULT_LOCATION, value)
    }

  var fieldDefaultOwner: String?
    get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_OWNER, null)
    set(value) {
      setStrForKey(PREF_KEY_FIELD_DEFAULT_OWNER, value)
    }

  var fieldDefaultStore: String?
    get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_STORE, null)
    set(value) {
      setStrForKey(PREF_KEY_FIELD_DEFAULT_STORE, value)
    }

  /**
   * 0 until set.
   */
  var fieldDefaultMyRating: Int
    get() = mSharedPreferences.getInt(PREF_KEY_FIELD_DEFAULT_MY_RATING, 0)
    set(value) {
      setIntForKey(PREF_KEY_FIELD_DEFAULT_MY_RATING, value)
    }

  /**
   * Off by default.
   */
  var fieldDefaultTodayPurchase: Boolean
    get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE, false)
    set(value) {
      setBoolForKey(PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE, value)
    }

  /**
   * The values last used in the quick fill screen, offered again the next time.
   */
  var lastPreFillLocation: String?
    get() = mSharedPreferences.getString(PREF_KEY_LAST_PREFILL_LOCATION, null)
    set(value) {
      setStrForKey(PREF_KEY_LAST_PREFILL_LOCATION, value)
    }

  var lastPreFillOwner: String?
    get() = mSharedPreferences.getString(PREF_KEY_LAST_PREFILL_OWNER, null)
    set(value) {
      setStrForKey(PREF_KEY_LAST_PREFILL_OWNER, value)
    }

  var lastPreFillPurchaseStore: String?
    get() = mSharedPreferences.getString(PREF_KEY_LAST_PREFILL_PURCHASE_STORE, null)
    set(value) {
      setStrForKey(PREF_KEY_LAST_PREFILL_PURCHASE_STORE, value)
    }

  /**
   * The purchase date is kept as three separate ints: year, month and day, each 0 until saved.
   */
  var lastPreFillPurchaseDateYear: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_YEAR, 0)
    set(value) {
      setIntForKey(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_YEAR, value)
    }

  var lastPreFillPurchaseDateMonth: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_MONTH, 0)
    set(value) {
      setIntForKey(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_MONTH, value)
    }

  var lastPreFillPurchaseDateDay: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_DAY, 0)
    set(value) {
      setIntForKey(PREF_KEY_LAST_PREFILL_PURCHASE_DATE_DAY, value)
    }

  /**
   * Stored as a JSON array, so the tag order is kept; empty until saved.
   */
  var lastPreFillTags: List<String>
    get() = getStringListForKey(PREF_KEY_LAST_PREFILL_TAGS)
    set(value) {
      setStringListForKey(PREF_KEY_LAST_PREFILL_TAGS, value)
    }

  /**
   * Kept as plain decimal text; null until a price is saved, and a null write removes it.
   */
  var lastQuickFillPurchasePrice: BigDecimal?
    get() = getBigDecimalForPrefKey(PREF_KEY_LAST_QUICKFILL_PURCHASE_PRICE)
    set(value) {
      setBigDecimalForPrefKey(PREF_KEY_LAST_QUICKFILL_PURCHASE_PRICE, value)
    }

  /**
   * 1 until saved, unlike the counts above that start at 0.
   */
  var lastQuickFillQuantity: Int
    get() = mSharedPreferences.getInt(PREF_KEY_LAST_QUICKFILL_QUANTITY, 1)
    set(value) {
      setIntForKey(PREF_KEY_LAST_QUICKFILL_QUANTITY, value)
    }

  // endregion

  // region Maintenance

  /**
   * The version code of the last run; 0 on a fresh install.
   */
  var lastRunVersionCode: Long
    get() = mSharedPreferences.getLong(PREF_KEY_LAST_RUN_VERSION_CODE, 0L)
    set(value) {
      setLongForKey(PREF_KEY_LAST_RUN_VERSION_CODE, value)
    }

  /**
   * Each did* flag from here on is false until its step sets it, and nothing in this class sets it
   * back.
   */
  fun didSearchV2Conversion(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DID_SEARCH_V2_CONVERSION, false)

  fun setDidSearchV2Conversion(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_SEARCH_V2_CONVERSION, value)
  }

  fun didMovePlotNoteToSearchFields(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS, false)

  fun setDidMovePlotNoteToSearchFields(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS, value)
  }

  fun didMigrateSoldCollectionStatus(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_MIGRATE_SOLD_COLLECTION_STATUS, false)

  fun setDidMigrateSoldCollectionStatus(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_MIGRATE_SOLD_COLLECTION_STATUS, value)
  }

  fun didApplyDefaultMultiLevelFolderSets(): Boolean =
    mSharedPreferences.getBoolean(PREF_KEY_DID_APPLY_DEFAULT_MULTI_LEVEL_FOLDER_SETS, false)

  fun setDidApplyDefaultMultiLevelFolderSets(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_APPLY_DEFAULT_MULTI_LEVEL_FOLDER_SETS, value)
  }

  fun didRemoveOldTemplates(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DID_REMOVE_OLD_TEMPLATES, false)

  fun setDidRemoveOldTemplates(value: Boolean) {
    setBoolForKey(PREF_KEY_DID_REMOVE_OLD_TEMPLATES, value)
  }

  // endregion

  /**
   * Every key string here names data already saved on devices; see the class comment. Keys that
   * end in "_" get an id appended.
   */
  companion object {
    /**
     * The thumbnail width used until desiredThumbnailWidthDp is saved.
     */
    private const val DEFAULT_THUMBNAIL_WIDTH_DP = 100

    private const val PREF_KEY_TIME_DISPLAY_FORMAT = "PREF_KEY_TIME_DISPLAY_FORMAT"
    private const val PREF_KEY_CLZ_USERNAME = "PREF_KEY_CLZ_USERNAME"
    private const val PREF_KEY_CLZ_PASSWORD = "PREF_KEY_CLZ_PASSWORD"
    private const val PREF_KEY_FREE_MODE_ACCESS_TOKEN = "PREF_KEY_FREE_MODE_ACCESS_TOKEN"
    private const val PREF_KEY_CACHED_EXPIRATION_DATE = "PREF_KEY_CACHED_EXPIRATION_DATE"
    private const val PREF_KEY_CACHED_IS_GRANDFATHERED = "PREF_KEY_CACHED_IS_GRANDFATHERED"
    private const val PREF_KEY_CACHED_IS_IN_FREE_MODE = "PREF_KEY_CACHED_IS_IN_FREE_MODE"
    private const val PREF_KEY_CACHED_COVRPRICE_STATUS = "PREF_KEY_CACHED_COVRPRICE_STATUS"
    private const val PREF_KEY_CACHED_COVRPRICE_EXPIRATION_DATE = "PREF_KEY_CACHED_COVRPRICE_EXPIRATION_DATE"
    private const val PREF_KEY_DID_VERIFY_PURCHASE_UNLIMITED = "PREF_KEY_DID_VERIFY_PURCHASE_UNLIMITED"
    private const val PREF_KEY_DID_BIND_PURCHASE_UNLIMITED = "PREF_KEY_DID_BIND_PURCHASE_UNLIMITED"
    private const val PREF_KEY_TRANSACTION_IDS = "PREF_KEY_TRANSACTION_IDS"
    private const val PREF_KEY_LAST_UPDATE_COUNT = "PREF_KEY_LAST_UPDATE_COUNT"
    private const val PREF_KEY_LAST_CLEAR_COUNT = "PREF_KEY_LAST_CLEAR_COUNT"
    private const val PREF_KEY_LAST_SYNCED_USER_ID = "PREF_KEY_LAST_SYNCED_USER_ID"
    private const val PREF_KEY_LAST_SYNC_DATE = "PREF_KEY_LAST_SYNC_DATE"
    private const val PREF_KEY_AUTO_SYNC_ENABLED = "PREF_KEY_AUTO_SYNC_ENABLED"
    private const val PREF_KEY_NUMBER_OF_SUCCESSFUL_SYNC_SESSIONS = "PREF_KEY_NUMBER_OF_SUCCESSFUL_SYNC_SESSIONS"
    private const val PREF_KEY_DOWNLOAD_BACK_COVERS_ENABLED = "PREF_KEY_DOWNLOAD_BACK_COVERS_ENABLED"
    private const val PREF_KEY_BACKDROP_DOWNLOAD_ENABLED = "PREF_KEY_BACKDROP_DOWNLOAD_ENABLED"
    private const val PREF_KEY_CURRENT_COLLECTION_HASH = "PREF_KEY_CURRENT_COLLECTION_HASH"
    private const val PREF_KEY_CURRENT_CURRENCY_CODE = "PREF_KEY_CURRENT_CURRENCY_CODE"
    private const val PREF_KEY_CURRENT_THEME = "PREF_KEY_CURRENT_THEME"
    private const val PREF_KEY_TEMPLATE_ID = "PREF_KEY_TEMPLATE_ID"
    private const val PREF_KEY_DISPLAY_SHOW_SORT_TITLES = "PREF_KEY_DISPLAY_SHOW_SORT_TITLES"
    private const val PREF_KEY_DISPLAY_SHOW_SORT_NAMES = "PREF_KEY_DISPLAY_SHOW_SORT_NAMES"
    private const val PREF_KEY_SORTING_IGNORE_COLLECTIBLE_SORT_TITLES = "PREF_KEY_SORTING_IGNORE_COLLECTIBLE_SORT_TITLES"
    private const val PREF_KEY_SORTING_IGNORE_LOOKUP_ITEM_SORT_NAMES = "PREF_KEY_SORTING_IGNORE_LOOKUP_ITEM_SORT_NAMES"
    private const val PREF_KEY_SHOW_INDEX_IN_UI = "PREF_KEY_SHOW_INDEX_IN_UI"
    private const val PREF_KEY_SHOW_MY_RATING_IN_UI = "PREF_KEY_SHOW_MY_RATING_IN_UI"
    private const val PREF_KEY_SHOW_BACKDROP_ON_LIST = "PREF_KEY_SHOW_BACKDROP_ON_LIST"
    private const val PREF_KEY_SHOW_BACKDROP_BEHIND_DETAILS = "PREF_KEY_SHOW_BACKDROP_BEHIND_DETAILS"
    private const val PREF_KEY_SHOW_ON_SCREEN_SYNC_BUTTON = "PREF_KEY_SHOW_ON_SCREEN_SYNC_BUTTON"
    private const val PREF_KEY_SHOW_BACKUP_SUGGESTION_BAR = "PREF_KEY_SHOW_BACKUP_SUGGESTION_BAR"
    private const val PREF_KEY_SHOW_COLLECTIONS_BAR = "PREF_KEY_SHOW_COLLECTIONS_BAR"
    private const val PREF_KEY_SHOW_CORE_UPDATE_SETTINGS = "PREF_KEY_SHOW_CORE_UPDATE_SETTINGS"
    private const val PREF_KEY_SHAKE_TO_SHUFFLE_ENABLED = "PREF_KEY_SHAKE_TO_SHUFFLE_ENABLED"
    private const val PREF_KEY_SAVED_VIEW_MODE = "PREF_KEY_SAVED_VIEW_MODE"
    private const val PREF_KEY_THUMBNAIL_VIEW_LAYOUT_STYLE = "PREF_KEY_THUMBNAIL_VIEW_LAYOUT_STYLE"
    private const val PREF_KEY_DESIRED_THUMBNAIL_WIDTH_DP = "PREF_KEY_DESIRED_THUMBNAIL_WIDTH_DP"
    private const val PREF_KEY_NUMBER_OF_HORIZONTAL_THUMBS = "PREF_KEY_NUMBER_OF_HORIZONTAL_THUMBS"
    /**
     * This key and the next end in an underscore: the collection type id is appended to form the
     * full key.
     */
    private const val PREF_KEY_SAVED_SORT_OPTION = "PREF_KEY_SAVED_SORT_OPTION_"
    private const val PREF_KEY_SAVED_SORT_ORDER_IS_ASCENDING = "PREF_KEY_SAVED_SORT_ORDER_IS_ASCENDING_"
    private const val PREF_KEY_SAVED_COLLECTION_STATUSES = "PREF_KEY_SAVED_COLLECTION_STATUSES"
    private const val PREF_KEY_SAVED_SEARCH_STRING = "PREF_KEY_SAVED_SEARCH_STRING"
    private const val PREF_KEY_FOCUSED_COLLECTIBLE_UNIQUE_ID = "PREF_KEY_FOCUSED_COLLECTIBLE_UNIQUE_ID"
    private const val PREF_KEY_SELECTED_COLLECTIBLE_ID_FOR_DETAIL = "PREF_KEY_SELECTED_COLLECTIBLE_ID_FOR_DETAIL"
    /**
     * The stored key is PREF_KEY_SAVED_FOLDER. Only the constant's name differs, and the string
     * must stay as it is so the older value can still be read.
     */
    private const val PREF_KEY_OLD_SAVED_FOLDER = "PREF_KEY_SAVED_FOLDER"
    private const val PREF_KEY_SELECTED_FOLDERS = "PREF_KEY_SELECTED_FOLDERS"
    private const val PREF_KEY_FOLDER_FAVORITES = "PREF_KEY_FOLDER_FAVORITES"
    private const val PREF_KEY_ADD_AUTO_COLLECTION_STATUS = "PREF_KEY_ADD_AUTO_COLLECTION_STATUS"
    private const val PREF_KEY_LAST_ADD_AUTO_ADD_MODE = "PREF_KEY_LAST_ADD_AUTO_ADD_MODE"
    private const val PREF_KEY_LAST_ADD_AUTO_TAB_INDEX = "PREF_KEY_LAST_ADD_AUTO_TAB_INDEX"
    private const val PREF_KEY_SHOW_UNSAVED_BARCODE_RESULT_DIALOG = "PREF_KEY_SHOW_UNSAVED_BARCODE_RESULT_DIALOG"
    private const val PREF_KEY_DID_POP_UP_BARCODE_SCANNING_TIPS = "PREF_KEY_DID_POP_UP_BARCODE_SCANNING_TIPS"
    private const val PREF_KEY_SCAN_SOUND_ENABLED = "PREF_KEY_SCAN_SOUND_ENABLED"
    private const val PREF_KEY_SCAN_VIBRATE_ENABLED = "PREF_KEY_SCAN_VIBRATE_ENABLED"
    private const val PREF_KEY_MANUAL_FOCUS_ENABLED = "PREF_KEY_MANUAL_FOCUS_ENABLED"
    /**
     * Ends in an underscore: the screen id is appended to form the full key.
     */
    private const val PREF_KEY_ADD_AUTO_SPLITTER_SETTINGS = "PREF_KEY_ADD_AUTO_SPLITTER_SETTINGS_"
    private const val PREF_KEY_NUMBER_OF_SUCCESSFUL_ADD_SESSIONS = "PREF_KEY_NUMBER_OF_SUCCESSFUL_ADD_SESSIONS"
    private const val PREF_KEY_ALWAYS_SHOW_PREFILL = "PREF_KEY_ALWAYS_SHOW_PREFILL"
    private const val PREF_KEY_ALWAYS_SHOW_QUICKFILL = "PREF_KEY_ALWAYS_SHOW_QUICKFILL"
    private const val PREF_KEY_DID_COPY_FIELD_DEFAULTS_TO_PREFILL = "PREF_KEY_DID_COPY_FIELD_DEFAULTS_TO_PREFILL"
    /**
     * Shared with getChosenPrefillOptions / setChosenPrefillOptions in PrefsKt.
     */
    private const val PREF_KEY_CUSTOM_PREFILL_FAVORITES = "PREF_KEY_CUSTOM_PREFILL_FAVORITES"
    private const val PREF_KEY_EDIT_MULTIPLE_FAVORITES = "PREF_KEY_EDIT_MULTIPLE_FAVORITES"
    /**
     * The field default keys use the FIELDDEFAULTS spelling in their stored strings, which differs
     * from the constant names.
     */
    private const val PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS = "PREF_KEY_FIELDDEFAULTS_COLLECTION_STATUS"
    private const val PREF_KEY_FIELD_DEFAULT_LOCATION = "PREF_KEY_FIELDDEFAULTS_LOCATION"
    private const val PREF_KEY_FIELD_DEFAULT_OWNER = "PREF_KEY_FIELDDEFAULTS_OWNER"
    private const val PREF_KEY_FIELD_DEFAULT_STORE = "PREF_KEY_FIELDDEFAULTS_STORE"
    private const val PREF_KEY_FIELD_DEFAULT_MY_RATING = "PREF_KEY_FIELDDEFAULTS_MY_RATING"
    private const val PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE = "PREF_KEY_FIELDDEFAULTS_TODAY_PURCHASE"
    private const val PREF_KEY_LAST_PREFILL_LOCATION = "PREF_KEY_LAST_PREFILL_LOCATION"
    private const val PREF_KEY_LAST_PREFILL_OWNER = "PREF_KEY_LAST_PREFILL_OWNER"
    private const val PREF_KEY_LAST_PREFILL_PURCHASE_STORE = "PREF_KEY_LAST_PREFILL_PURCHASE_STORE"
    private const val PREF_KEY_LAST_PREFILL_PURCHASE_DATE_YEAR = "PREF_KEY_LAST_PREFILL_PURCHASE_DATE_YEAR"
    private const val PREF_KEY_LAST_PREFILL_PURCHASE_DATE_MONTH = "PREF_KEY_LAST_PREFILL_PURCHASE_DATE_MONTH"
    private const val PREF_KEY_LAST_PREFILL_PURCHASE_DATE_DAY = "PREF_KEY_LAST_PREFILL_PURCHASE_DATE_DAY"
    private const val PREF_KEY_LAST_PREFILL_TAGS = "PREF_KEY_LAST_PREFILL_TAGS"
    private const val PREF_KEY_LAST_QUICKFILL_PURCHASE_PRICE = "PREF_KEY_LAST_QUICKFILL_PURCHASE_PRICE"
    private const val PREF_KEY_LAST_QUICKFILL_QUANTITY = "PREF_KEY_LAST_QUICKFILL_QUANTITY"
    private const val PREF_KEY_LAST_RUN_VERSION_CODE = "PREF_KEY_LAST_RUN_VERSION_CODE"
    private const val PREF_KEY_DID_SEARCH_V2_CONVERSION = "PREF_KEY_DID_SEARCH_V2_CONVERSION"
    private const val PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS = "PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS"
    private const val PREF_KEY_DID_MIGRATE_SOLD_COLLECTION_STATUS = "PREF_KEY_DID_MIGRATE_SOLD_COLLECTION_STATUS"
    private const val PREF_KEY_DID_APPLY_DEFAULT_MULTI_LEVEL_FOLDER_SETS = "PREF_KEY_DID_APPLY_DEFAULT_MULTI_LEVEL_FOLDER_SETS"
    private const val PREF_KEY_DID_REMOVE_OLD_TEMPLATES = "PREF_KEY_DID_REMOVE_OLD_TEMPLATES"
  }
}
