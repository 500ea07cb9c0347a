/*
 * Stores app settings in the SharedPreferences behind Prefs, using typed getter and setter
 * extensions that read `mSharedPreferences` directly and write through `setStrForKey`,
 * `setBoolForKey` and `setIntForKey`. Simple flags and numbers are stored as primitives, and
 * enum-like settings are stored by their integer `id` and mapped back on read. Navigation state,
 * UDF prefill values, int lists and multi-level folder sets are stored as JSON strings. Their
 * readers return an empty or default result when the key is unset, and JSON parse errors are
 * printed rather than thrown. The multi-level folder functions each read the stored sets, change
 * them in memory and write the whole JSON back.
 */
package com.renvinia.android.util

import android.content.SharedPreferences
import com.renvinia.android.SimpleDate
import com.renvinia.android.activity.NavigationState
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.add.AddByBarcodeFragment
import com.renvinia.android.add.PrefillOption
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.folder.FolderItemStub
import com.renvinia.android.preferences.EbayRegion
import com.renvinia.android.preferences.EbaySearchFilter
import com.renvinia.android.preferences.EbayShowOnCollectionStatus
import com.renvinia.android.prefill.PrefillOptionProvider
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS = "PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS"

private const val PREF_KEY_CUSTOM_PREFILL_FAVORITES = "PREF_KEY_CUSTOM_PREFILL_FAVORITES"

private const val SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE = "SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE"

private const val SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE = "SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE"

private const val PREF_KEY_LAST_ADD_BY_BARCODE_TAB = "PREF_KEY_LAST_ADD_BY_BARCODE_TAB"

private const val PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP =
  "PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP"

private const val PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP =
  "PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP"

private const val PREF_KEY_NAVIGATION_STATE = "PREF_KEY_NAVIGATION_STATE"

private const val ACCESS_TOKEN = "ACCESS_TOKEN"

private const val REFRESH_TOKEN = "REFRESH_TOKEN"

private const val PREF_KEY_DID_MIGRATE_TO_UDF = "PREF_KEY_DID_MIGRATE_TO_UDF"

private const val PREF_KEY_UDF_USN = "PREF_KEY_UDF_USN"

private const val PREF_KEY_UDF_PREFILL_VALUES = "PREF_KEY_UDF_PREFILL_VALUES"

private const val PREF_KEY_SHOW_UDF_TAB_IN_EDIT_SCREEN =
  "PREF_KEY_SHOW_UDF_TAB_IN_EDIT_SCREEN"

private const val PREF_KEY_UDF_IS_DIRTY = "PREF_KEY_UDF_IS_DIRTY"

private const val PREF_KEY_UDF_CUSTOM_NAME = "PREF_KEY_UDF_CUSTOM_NAME"

private const val PREF_KEY_LAST_FIND_VALUE_TAB_INDEX = "PREF_KEY_LAST_FIND_VALUE_TAB_INDEX"

private const val PREF_KEY_FORCE_PHONE_LAYOUT = "PREF_KEY_FORCE_PHONE_LAYOUT"

private const val BARCODE_SCAN_MODE = "BARCODE_SCAN_MODE"

private const val EBAY_DETAILS_SHOW_IN_LINKS = "EBAY_DETAILS_SHOW_IN_LINKS"

private const val EBAY_DETAILS_SHOW_IN_ACTION_MENU = "EBAY_DETAILS_SHOW_IN_ACTION_MENU"

private const val EBAY_DETAILS_SHOW_NEXT_TO_COVER = "EBAY_DETAILS_SHOW_NEXT_TO_COVER"

private const val EBAY_SHOW_BASED_ON_COLLECTION_STATUS = "SHOW_EBAY_BASED_ON_COLLECTION_STATUS"

private const val EBAY_REGION = "EBAY_REGION"

private const val EBAY_SHOW_LINKS = "EBAY_SHOW_LINKS"

private const val EBAY_SEARCH_FILTER = "EBAY_SEARCH_FILTER"

/**
 * An unset key and a stored empty string both come back as "", so callers cannot tell "never set"
 * from "cleared".
 */
fun Prefs.getAccessToken(): String = mSharedPreferences.getString(ACCESS_TOKEN, "") ?: ""

fun Prefs.setAccessToken(token: String) {
  setStrForKey(ACCESS_TOKEN, token)
}

fun Prefs.getRefreshToken(): String = mSharedPreferences.getString(REFRESH_TOKEN, "") ?: ""

fun Prefs.setRefreshToken(token: String) {
  setStrForKey(REFRESH_TOKEN, token)
}

/**
 * Reads the key named PREF_KEY_DID_MIGRATE_TO_UDF and returns false until a value has been
 * written.
 */
fun Prefs.getShouldMigrateSyncToUdf(): Boolean =
  mSharedPreferences.getBoolean(PREF_KEY_DID_MIGRATE_TO_UDF, false)

fun Prefs.setShouldMigrateSyncToUdf(shouldMigrate: Boolean) {
  setBoolForKey(PREF_KEY_DID_MIGRATE_TO_UDF, shouldMigrate)
}

/**
 * Defaults to 0 when no value has been stored yet.
 */
fun Prefs.getUdfUsn(): Int = mSharedPreferences.getInt(PREF_KEY_UDF_USN, 0)

fun Prefs.setUdfUsn(udfUsn: Int) {
  setIntForKey(PREF_KEY_UDF_USN, udfUsn)
}

/**
 * Rebuilds the list written by setUdfPrefillValues and returns an empty list when the key is unset
 * or empty. A JSONException, such as a missing "udfId", stops the loop but keeps the entries
 * already parsed. If entries 0 and 1 parse and entry 2 is malformed, two values are returned. An
 * unknown "type" raises IllegalStateException from deserializeUdfValue, and that is not caught
 * here.
 */
fun Prefs.getUdfPrefillValues(): List<UdfPrefillValue> {
  val jsonVal = mSharedPreferences.getString(PREF_KEY_UDF_PREFILL_VALUES, null)
  val prefillValues = mutableListOf<UdfPrefillValue>()
  if (jsonVal.isNullOrEmpty()) {
    return emptyList()
  }

  try {
    val jsonArray = JSONArray(jsonVal)
    val count = jsonArray.length()
    for (i in 0 until count) {
      val object_ = jsonArray.getJSONObject(i)
      val udfId = object_.getString("udfId")
      // The "value" key is absent when the value was null at save time, so this yields null and
      // the entry becomes UdfValue(null).
      val valueObject = object_.optJSONObject("value")
      val value = valueObject?.let { deserializeUdfValue(it) }

      val udfValue = UdfValue(value)
      prefillValues.add(UdfPrefillValue(udfId, udfValue))
    }
  } catch (e: JSONException) {
    e.printStackTrace()
  }

  return prefillValues
}

/**
 * Writes each value as an object with "udfId" and a typed "value" object and replaces the whole
 * stored list. For example, a value of 5 for id "a" becomes
 * [{"udfId":"a","value":{"type":"int","value":5}}].
 */
fun Prefs.setUdfPrefillValues(values: List<UdfPrefillValue>) {
  val jsonArray = JSONArray()
  values.forEach { udfPrefillValue ->
    val jsonObject = JSONObject()
    jsonObject.put("udfId", udfPrefillValue.udfId)

    val valueObject = serializeUdfValue(udfPrefillValue.udfValue.value)
    // serializeUdfValue returns null for a null value, and org.json's put with a null value
    // removes the key, so "value" is left out and reads back as null.
    jsonObject.put("value", valueObject)

    jsonArray.put(jsonObject)
  }

  setStrForKey(PREF_KEY_UDF_PREFILL_VALUES, jsonArray.toString())
}

/**
 * Defaults to true, so the tab shows until it is turned off.
 */
fun Prefs.getShowUdfTabInEditScreen(): Boolean =
  mSharedPreferences.getBoolean(PREF_KEY_SHOW_UDF_TAB_IN_EDIT_SCREEN, true)

fun Prefs.setShowUdfTabInEditScreen(shouldShow: Boolean) {
  setBoolForKey(PREF_KEY_SHOW_UDF_TAB_IN_EDIT_SCREEN, shouldShow)
}

fun Prefs.getUdfIsDirty(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_UDF_IS_DIRTY, false)

fun Prefs.setUdfIsDirty(value: Boolean) {
  setBoolForKey(PREF_KEY_UDF_IS_DIRTY, value)
}

/**
 * Stays null until a name is stored, and a null name is passed straight to setStrForKey.
 */
fun Prefs.getUdfCustomName(): String? = mSharedPreferences.getString(PREF_KEY_UDF_CUSTOM_NAME, null)

fun Prefs.setUdfCustomName(name: String?) {
  setStrForKey(PREF_KEY_UDF_CUSTOM_NAME, name)
}

/**
 * Defaults to index 1 rather than 0 when nothing has been saved.
 */
fun Prefs.getFindValueLastTabIndex(): Int =
  mSharedPreferences.getInt(PREF_KEY_LAST_FIND_VALUE_TAB_INDEX, 1)

fun Prefs.setFindValueLastTabIndex(index: Int) {
    setIntForKey(PREF_KEY_LAST_FIND_VALUE_TAB_INDEX, index)
}

fun Prefs.getForcePhoneLayout(): Boolean =
  mSharedPreferences.getBoolean(PREF_KEY_FORCE_PHONE_LAYOUT, false)

fun Prefs.setForcePhoneLayout(value: Boolean) {
    setBoolForKey(PREF_KEY_FORCE_PHONE_LAYOUT, value)
}

/**
 * Stored as the mode's integer id. A stored id that matches no entry falls back to DEFAULT, the
 * same as an unset key.
 */
fun Prefs.getBarcodeScanMode(): BarcodeScanMode {
    val scanModeInt = mSharedPreferences.getInt(BARCODE_SCAN_MODE, BarcodeScanMode.DEFAULT.id)
    return BarcodeScanMode.entries.find { it.id == scanModeInt } ?: BarcodeScanMode.DEFAULT
}

fun Prefs.setBarcodeScanMode(barcodeScanMode: BarcodeScanMode) {
    setIntForKey(BARCODE_SCAN_MODE, barcodeScanMode.id)
}

fun Prefs.getShowEbayInLinks(): Boolean =
    mSharedPreferences.getBoolean(EBAY_DETAILS_SHOW_IN_LINKS, false)

fun Prefs.setShowEbayInLinks(value: Boolean) {
    setBoolForKey(EBAY_DETAILS_SHOW_IN_LINKS, value)
}

/**
 * Of the eBay detail placements, the action menu is the only one that defaults to true.
 */
fun Prefs.getShowEbayInActionMenu(): Boolean =
    mSharedPreferences.getBoolean(EBAY_DETAILS_SHOW_IN_ACTION_MENU, true)

fun Prefs.setShowEbayInActionMenu(value: Boolean) {
    setBoolForKey(EBAY_DETAILS_SHOW_IN_ACTION_MENU, value)
}

fun Prefs.getShowEbayNextToCover(): Boolean =
    mSharedPreferences.getBoolean(EBAY_DETAILS_SHOW_NEXT_TO_COVER, false)

fun Prefs.setShowEbayNextToCover(value: Boolean) {
    setBoolForKey(EBAY_DETAILS_SHOW_NEXT_TO_COVER, value)
}

/**
 * Defaults to the id of ALL_ENTRIES, and getById maps the stored id back to a status.
 */
fun Prefs.getShowEbayBasedOnCollectionStatus(): EbayShowOnCollectionStatus {
    val statusInt = mSharedPreferences.getInt(EBAY_SHOW_BASED_ON_COLLECTION_STATUS, EbayShowOnCollectionStatus.ALL_ENTRIES.id)
    return EbayShowOnCollectionStatus.getById(statusInt)
}

fun Prefs.setShowEbayBasedOnCollectionStatus(status: EbayShowOnCollectionStatus) {
    setIntForKey(EBAY_SHOW_BASED_ON_COLLECTION_STATUS, status.id)
}

/**
 * Defaults to region id 0 when unset.
 */
fun Prefs.getEbayRegion(): EbayRegion {
    val regionId = mSharedPreferences.getInt(EBAY_REGION, 0)
    return EbayRegion.getById(regionId)
}

fun Prefs.setEbayRegion(region: EbayRegion) {
    setIntForKey(EBAY_REGION, region.id)
}

fun Prefs.getShowEbayLinks(): Boolean =
    mSharedPreferences.getBoolean(EBAY_SHOW_LINKS, true)

fun Prefs.setShowEbayLinks(value: Boolean) {
    setBoolForKey(EBAY_SHOW_LINKS, value)
}

/**
 * Defaults to AUTOMATIC's id and maps the stored id back through getById.
 */
fun Prefs.getEbaySearchFilter(): EbaySearchFilter {
    val filterId = mSharedPreferences.getInt(EBAY_SEARCH_FILTER, EbaySearchFilter.AUTOMATIC.id)
    return EbaySearchFilter.getById(filterId)
}

fun Prefs.setEbaySearchFilter(filter: EbaySearchFilter) {
    setIntForKey(EBAY_SEARCH_FILTER, filter.id)
}

/**
 * Returns an empty NavigationState when the key is unset, empty or not valid JSON. Each step needs
 * "isAllSelected", while "folderItemStub" is optional and becomes null when absent. A
 * JSONException partway through keeps the steps read so far, so a bad third step yields a two-step
 * state.
 */
fun Prefs.getNavigationState(): NavigationState {
    val jsonObject = getJsonObjectForPrefString(this, PREF_KEY_NAVIGATION_STATE)
    if (jsonObject == null) {
        return NavigationState(listOf())
    }
    
    val navigationSteps = mutableListOf<NavigationStep>()
    try {
        val navigationStates = jsonObject.getJSONArray("navigationstates")
        for (i in 0 until navigationStates.length()) {
            val jsonObjectNavState = navigationStates.getJSONObject(i)

            // The stub object is expected to hold "displayName" and "sortName" strings. If either
            // is missing, a JSONException ends the loop.
            val folderItemStub = if (jsonObjectNavState.has("folderItemStub")) {
                val jsonObjectfolderItemStub = jsonObjectNavState.getJSONObject("folderItemStub")
                FolderItemStub(
                  jsonObjectfolderItemStub.getString("displayName"),
                  jsonObjectfolderItemStub.getString("sortName"))
            } else {
                null
            }
            
            val isAllSelected = jsonObjectNavState.getBoolean("isAllSelected")

            navigationSteps.add(
              NavigationStep(
                folderItemStub = folderItemStub, allSelected = isAllSelected)
            )
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return NavigationState(navigationSteps)
}

/**
 * Writes {"navigationstates":[...]} with one object per step in order and adds "folderItemStub"
 * only for steps that have one. This matches the optional check in getNavigationState.
 */
fun Prefs.setNavigationState(navigationState: NavigationState) {
    val jsonObject = JSONObject()
    val navigationSteps = JSONArray()
    for (step in navigationState.navigationSteps) {
        val stepObject = JSONObject()

        step.folderItemStub?.let {
            val gsonObject = it.toJsonObject()
            stepObject.put("folderItemStub", gsonObject)
        }

        stepObject.put("isAllSelected", step.allSelected)

        navigationSteps.put(stepObject)
    }

    jsonObject.put("navigationstates", navigationSteps)
    setStrForKey(PREF_KEY_NAVIGATION_STATE, jsonObject.toString())
}

/**
 * This onboarding flag and the three below all default to true, so each prompt shows until its
 * flag is set to false.
 */
fun Prefs.getShouldShowAddAutoOnboardingPopUp(): Boolean =
  mSharedPreferences.getBoolean(PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP, true)

fun Prefs.setShouldShowAddAutoOnboardingPopUp(value: Boolean) {
  setBoolForKey(PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP, value)
}

fun Prefs.getShouldShowAddAutoAfterAddingPopUp(): Boolean =
  mSharedPreferences.getBoolean(PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP, true)

fun Prefs.setShouldShowAddAutoAfterAddingPopUp(value: Boolean) {
  setBoolForKey(PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP, value)
}

fun Prefs.getShouldShowAddAutoOnboardingTypeBarcode(): Boolean =
  mSharedPreferences.getBoolean(SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE, true)

fun Prefs.setShouldShowAddAutoOnboardingTypeBarcode(value: Boolean) {
  setBoolForKey(SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE, value)
}

fun Prefs.getShouldShowAddAutoOnboardingScanBarcode(): Boolean =
  mSharedPreferences.getBoolean(SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE, true)

fun Prefs.setShouldShowAddAutoOnboardingScanBarcode(value: Boolean) {
  setBoolForKey(SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE, value)
}

/**
 * Stored as the sub-tab's id, defaults to DEFAULT's id, and is mapped back through
 * getTabModeForId.
 */
fun Prefs.getLastAddByBarcodeTab(): AddByBarcodeFragment.SubTab {
    return AddByBarcodeFragment.SubTab.getTabModeForId(
        mSharedPreferences.getInt(PREF_KEY_LAST_ADD_BY_BARCODE_TAB, AddByBarcodeFragment.SubTab.DEFAULT.id)
    )
}

fun Prefs.setLastAddByBarcodeTab(position: AddByBarcodeFragment.SubTab) {
    setIntForKey(PREF_KEY_LAST_ADD_BY_BARCODE_TAB, position.id)
}

/**
 * Falls back to the provider's default favorites only when the key is unset. The options are
 * stored as identifiers joined by newlines, so "a\nb" is passed on as ["a","b"]. An empty saved
 * list is stored as "", which reads back as a single empty identifier and not as the defaults.
 */
fun Prefs.getChosenPrefillOptions(prefillOptionProvider: PrefillOptionProvider): List<PrefillOption> {
  val storedList = mSharedPreferences.getString(PREF_KEY_CUSTOM_PREFILL_FAVORITES, null)
      ?: return prefillOptionProvider.getDefaultFavorites()

  return prefillOptionProvider.getPrefillOptionsForIds(storedList.split("\n"))
}

fun Prefs.setChosenPrefillOptions(options: List<PrefillOption>) {
  setStrForKey(PREF_KEY_CUSTOM_PREFILL_FAVORITES, options.joinToString("\n") { it.identifier })
}

/**
 * Reads {"ids":[...]} as written by setIntListForKey and returns an empty list when the key is
 * unset or unparseable. A stored object without "ids", or with a non-int entry, throws
 * JSONException to the caller.
 */
fun Prefs.getIntListForKey(key: String): List<Int> {
  val intList = mutableListOf<Int>()
  getJsonObjectForPrefString(this, key)?.let {
    val jsonArray: JSONArray = it.getJSONArray("ids")
    for (i in 0 until jsonArray.length()) {
      intList.add(jsonArray.getInt(i))
    }
  }
  return intList
}

/**
 * Wraps the ints in an object under "ids", so [3, 7] is stored as {"ids":[3,7]}.
 */
fun Prefs.setIntListForKey(key: String, ints: List<Int>) {
  val jsonObject = JSONObject()
  val jsonArray = JSONArray()
  ints.forEach { jsonArray.put(it) }
  jsonObject.put("ids", jsonArray)
  setStrForKey(key, jsonObject.toString())
}

/**
 * The raw key is used inline, and the value defaults to 100 when unset.
 */
fun Prefs.getUploadImageQuality() = mSharedPreferences.getInt("UPLOADIMAGEQUALITY", 100)

fun Prefs.setUploadImageQuality(quality: Int) {
  setIntForKey("UPLOADIMAGEQUALITY", quality)
}

/**
 * The value defaults to 600 when unset.
 */
fun Prefs.getUploadImageWidth() = mSharedPreferences.getInt("UPLOADIMAGEWIDTH", 600)

fun Prefs.setUploadImageWidth(width: Int) {
  setIntForKey("UPLOADIMAGEWIDTH", width)
}

// MULTI LEVEL FOLDERS

fun Prefs.getMultiLevelFolderSets(): List<List<String>> =
  getMultilevelFolderSetsForJsonObject(getMultiLevelFolderJsonObject())

/**
 * Turns {"sets":[[...],[...]]} into a list of string lists. A missing "sets" key, which is how an
 * empty collection is stored, throws a JSONException that is caught, so the result is empty. A
 * malformed inner entry ends parsing but keeps the sets already read.
 */
private fun getMultilevelFolderSetsForJsonObject(jsonObject: JSONObject): MutableList<List<String>> {
  val list = mutableListOf<List<String>>()
  try {
    val setsArray = jsonObject.getJSONArray("sets")
    for (setsIndex in 0 until setsArray.length()) {
      val individualSetArray = setsArray.getJSONArray(setsIndex)
      val singleSet = mutableListOf<String>()
      for (singleSetIndex in 0 until individualSetArray.length()) {
        singleSet.add(individualSetArray.getString(singleSetIndex))
      }
      list.add(singleSet)
    }
  }
  catch (e: JSONException) {
    e.printStackTrace()
  }
  return list
}

/**
 * Appends the set even when an equal set is already stored, so duplicates can build up.
 */
fun Prefs.addMultiLevelFoldersSet(items: List<String>) {
  val existingSets = getMultilevelFolderSetsForJsonObject(getMultiLevelFolderJsonObject()).toMutableList()
  existingSets.add(items)
  val updatedArray = multiLevelFolderSetsToJsonObject(existingSets)
  saveMultiLevelFolderSet(updatedArray)
}

/**
 * Drops every set that holds an exact match for the name. For example, with sets [a,b] and [c],
 * removing "b" leaves only [c].
 */
fun Prefs.removeMultiLevelFolderSetContaining(name: String) {
  val existingSets = getMultilevelFolderSetsForJsonObject(getMultiLevelFolderJsonObject())
  val retainedSets = mutableListOf<List<String>>()
  existingSets.forEach { singleSet ->
    if (!singleSet.contains(name)) {
      retainedSets.add(singleSet)
    }
  }
  val updatedArray = multiLevelFolderSetsToJsonObject(retainedSets)
  saveMultiLevelFolderSet(updatedArray)
}

/**
 * Compares whole lists by element and order, so [a,b] does not remove [b,a]. Every equal copy is
 * removed.
 */
fun Prefs.removeMultiLevelFoldersSet(items: List<String>) {
  val existingSets = getMultilevelFolderSetsForJsonObject(getMultiLevelFolderJsonObject())
  val retainedSets = mutableListOf<List<String>>()
  existingSets.forEach { singleSet ->
    if (singleSet != items) {
      retainedSets.add(singleSet)
    }
  }
  val updatedArray = multiLevelFolderSetsToJsonObject(retainedSets)
  saveMultiLevelFolderSet(updatedArray)

}

/**
 * The "sets" key is left out when there are no sets, so an empty collection is saved as "{}". The
 * reader turns that back into an empty list.
 */
private fun multiLevelFolderSetsToJsonObject(sets: List<List<String>>): JSONObject {
  val individualSetsArray = JSONArray()
  sets.forEach { singleSet ->
    val jsonArray = JSONArray()
    singleSet.forEach { item ->
      jsonArray.put(item)
    }
    individualSetsArray.put(jsonArray)
  }
  val setsArray = JSONObject()
  if (sets.isNotEmpty()) {
    setsArray.put("sets", individualSetsArray)
  }
  return setsArray
}

/**
 * Returns an empty JSONObject when the key is unset, empty or not valid JSON. Callers therefore
 * always get an object to parse.
 */
private fun Prefs.getMultiLevelFolderJsonObject(): JSONObject {
  var retval = JSONObject()
  val setsString = mSharedPreferences.getString(PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS, null)
  if (!setsString.isNullOrEmpty()) {
    try {
      retval = JSONObject(setsString)
    }
    catch (e: JSONException) {
      e.printStackTrace()
    }
  }
  return retval
}

private fun Prefs.saveMultiLevelFolderSet(setJson: JSONObject) {
  setStrForKey(PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS, setJson.toString())
}

/**
 * Returns null when the key is unset, empty or holds text that is not a JSON object. The parse
 * error is printed, not thrown.
 */
fun getJsonObjectForPrefString(prefs: Prefs, key: String): JSONObject? {
  var navStateJsonObject: JSONObject? = null
  val navStateString = prefs.mSharedPreferences.getString(key, null)
  if (!navStateString.isNullOrEmpty()) {
    try {
      navStateJsonObject = JSONObject(navStateString)
    }
    catch (e: JSONException) {
      e.printStackTrace()
    }
  }
  return navStateJsonObject
}

/**
 * A null object is passed on as a null string to setStrForKey.
 */
fun Prefs.setJsonObjectWithPrefString(jsonObject: JSONObject?, key: String) {
  setStrForKey(key, jsonObject?.toString())
}

/**
 * Property delegates on these preferences, as in `var x by mSharedPreferences.int_("KEY", 0)`.
 * Their defaults apply when the key is unset: false, 0 and null.
 */
fun SharedPreferences.boolean_(key: String, defaultValue: Boolean = false): BoolPref = BoolPref(this, key, defaultValue)
fun SharedPreferences.int_(key: String, defaultValue: Int = 0): IntPref = IntPref(this, key, defaultValue)
fun SharedPreferences.string(key: String, defaultValue: String? = null): StringPref = StringPref(this, key, defaultValue)

/**
 * Rebuilds a value from the typed object written by serializeUdfValue. A missing "type" reads as
 * "" and falls through to error(). A missing BigDecimal "value" gives BigDecimal(""), which throws
 * NumberFormatException. Missing date fields read as 0.
 */
private fun deserializeUdfValue(valueObject: JSONObject): Any? {
  val value: Any?
  val valueType = valueObject.optString("type")
  when (valueType) {
    "string" -> value = valueObject.optString("value")
    "int" -> value = valueObject.optInt("value")
    "boolean" -> value = valueObject.optBoolean("value")
    "double" -> value = valueObject.optDouble("value")
    "bigdecimal" -> value = BigDecimal(valueObject.optString("value"))
    "simpledate" -> {
      val year = valueObject.optInt("year")
      val month = valueObject.optInt("month")
      val day = valueObject.optInt("day")
      val simpleDate = SimpleDate(year, month, day)
      value = simpleDate
    }
    "simplelookupitem" -> {
      val displayName = valueObject.optString("displayName")
      // Checks for the key so that an absent sortName stays null rather than becoming optString's
      // empty default.
      val sortName = if (valueObject.has("sortName")) {
        valueObject.optString("sortName")
      } else {
        null
      }
      val simpleLookupItem = SimpleLookupItem(displayName = displayName, sortName = sortName)
      value = simpleLookupItem
    }
    "list" -> {
      // List elements are nested typed objects read recursively. Entries that are not JSON objects
      // are skipped, including nulls written for null elements, so [1, null] reads back as [1].
      val array = valueObject.optJSONArray("value")
      val subValues = mutableListOf<Any?>()
      if (array != null) {
        for (i in 0 until array.length()) {
          val innerValueObject = array.optJSONObject(i)
          if (innerValueObject != null) {
            val innerValue = deserializeUdfValue(innerValueObject)
            subValues.add(innerValue)
          }
        }
      }
      value = subValues
    }
    else -> {
      error("unable to deserialize value of type $valueType")
    }
  }

  return value
}

/**
 * Handles only String, Int, Boolean, Double, BigDecimal, SimpleDate, SimpleLookupItem and List.
 * Any other type, including Long or Float, raises IllegalStateException through error().
 */
private fun serializeUdfValue(value: Any?): JSONObject? {
  if (value == null) {
    return null
  }
  val valueObject = JSONObject()

  when (value) {
    is String -> {
      valueObject.put("type", "string")
      valueObject.put("value", value)
    }
    is Int -> {
      valueObject.put("type", "int")
      valueObject.put("value", value)
    }
    is Boolean -> {
      valueObject.put("type", "boolean")
      valueObject.put("value", value)
    }
    is Double -> {
      valueObject.put("type", "double")
      valueObject.put("value", value)
    }
    is BigDecimal -> {
      valueObject.put("type", "bigdecimal")
      // BigDecimal is stored as its string form, and the reader parses it with BigDecimal(String).
      valueObject.put("value", value.toString())
    }
    is SimpleDate -> {
      valueObject.put("type", "simpledate")
      valueObject.put("year", value.year)
      valueObject.put("month", value.month)
      valueObject.put("day", value.day)
    }
    is SimpleLookupItem -> {
      valueObject.put("type", "simplelookupitem")
      valueObject.put("displayName", value.displayName)
      // sortName is written only when it is present, which matches the has() check on read.
      if (value.sortName != null) {
        valueObject.put("sortName", value.sortName)
      }
    }
    is List<*> -> {
      val subArray = JSONArray()
      value.forEach {
        // Each element is serialized recursively. A null element yields null here, which the
        // reader skips.
        val subValueObject = serializeUdfValue(it)
        subArray.put(subValueObject)
      }

      valueObject.put("type", "list")
      valueObject.put("value", subArray)
    }
    else -> {
      error("unable to serialize value of type ${value.javaClass.simpleName}")
    }
  }

  return valueObject
}
