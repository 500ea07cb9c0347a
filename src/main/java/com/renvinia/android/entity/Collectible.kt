package com.renvinia.android.entity

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.CLZApplication
import com.renvinia.android.ImageUpdateResult
import com.renvinia.android.SimpleDate
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.Database
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.entity.manytomany.ManyToMany
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.iap.License
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.ORMLiteUtil
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.SaveImage
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.renvinia.android.util.getUdfCustomName
import com.renvinia.android.util.toBigDecimalWithNumDecimals
import com.renvinia.android.util.toIntWithNumDecimals
import com.google.common.io.Files
import com.j256.ormlite.field.DatabaseField
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.math.BigDecimal
import java.sql.SQLException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils
import org.apache.commons.text.StringEscapeUtils

abstract class Collectible : Serializable, SyncableItem {

    /**
     * File path of the back cover image, or null when there is none; setBackCoverFile builds it
     * from pathHelper.backCoverImagePath plus a random file name.
     */
    @DatabaseField(columnName = "backCoverPath")
    var backCoverPath: String? = null
        private set

    /**
     * setBackdrop assigns this path before the copy or move runs, which is why hasBackdrop checks
     * that the file exists and not only that the path is set.
     */
    @DatabaseField(columnName = "backdropPath")
    private var backdropPath: String? = null

    /**
     * Kept as text; getCLZIDInt converts it and returns 0 for null, empty or non-numeric values.
     */
    @DatabaseField(columnName = "clzID")
    var clzID: String? = null
        private set

    /**
     * A null column means no status was set; getCollectionStatus reports that case as
     * IN_COLLECTION.
     */
    @DatabaseField(columnName = "collectionStatus")
    private var collectionStatus: CollectionStatus? = null

    /**
     * Indexed because it doubles as the sync GUID returned by getGUID; loadFromXML reads it from
     * the hash tag.
     */
    @DatabaseField(columnName = "connectHash", index = true)
    private var connectHash: String? = null

    /**
     * Stored as text. setmCurrentValue writes a formatted two-decimal string and getmCurrentValue
     * parses it back to a Double, while fixCurrentValue normalises free text typed into it.
     */
    @DatabaseField(columnName = "currentValue")
    private var currentValue: String? = null

    /**
     * The main front-cover file: hasFrontCover, displayImagePath, the Cloud V2 cover path and
     * copyFrom all read this path, not the small one.
     */
    @DatabaseField(columnName = "frontCoverLargePath")
    var frontCoverLargePath: String? = null
        private set

    /**
     * Within this class only hasCover and clearFrontCovers read this path, and clearFrontCovers is
     * the only code here that changes it, setting it to null.
     */
    @DatabaseField(columnName = "frontCoverSmallPath")
    private var frontCoverSmallPath: String? = null

    /**
     * id = true makes this the primary key with no generated value, so the caller or loadFromXML
     * supplies it; every user-defined field call and many-to-many query uses it as the
     * collectible_id.
     */
    @DatabaseField(columnName = "id", id = true)
    var id: Int = 0
        private set

    /**
     * Read from the index tag in loadFromXML; setIndex is the only other writer in this class.
     */
    @DatabaseField(columnName = "index")
    var index: Int = 0
        private set

    /**
     * The added date is split into three integer columns (year, month, day) and all three are
     * written together by setDateAdded.
     */
    @DatabaseField(columnName = "addedDateDay")
    private var mAddedDateDay: Int = 0

    @DatabaseField(columnName = "addedDateMonth")
    private var mAddedDateMonth: Int = 0

    @DatabaseField(columnName = "addedDateYear")
    private var mAddedDateYear: Int = 0

    /**
     * Not a column. generatedSortTitle fills it with the normalised sort key and setSortTitle
     * clears it; while it is set, sortTitle returns it in place of rawSortTitle.
     */
    private var mCachedSortTitle: String? = null

    /**
     * lateinit: reading it before setDatabase has run throws UninitializedPropertyAccessException,
     * so every UDF, many-to-many and cleanup method depends on that call happening first.
     */
    lateinit var mDatabase: Database
        protected set

    /**
     * Flags local changes for sync; copyFrom sets it to true and isDirty exposes it through the
     * sync interface.
     */
    @DatabaseField(columnName = "dirty")
    private var mDirty: Boolean = false

    /**
     * When true, prepareForDelete leaves the back cover file on disk.
     */
    @DatabaseField(columnName = "hasCustomBackCover")
    private var mHasCustomBackCover: Boolean = false

    /**
     * When true, prepareForDelete leaves both the front cover files and the backdrop on disk.
     */
    @DatabaseField(columnName = "hasCustomCover")
    private var mHasCustomCover: Boolean = false

    /**
     * Last modified date as three integer columns; copyFrom takes these from the source unchanged,
     * while it resets the added date to today.
     */
    @DatabaseField(columnName = "lastModifiedDateDay")
    private var mLastModifiedDateDay: Int = 0

    @DatabaseField(columnName = "lastModifiedDateMonth")
    private var mLastModifiedDateMonth: Int = 0

    @DatabaseField(columnName = "lastModifiedDateYear")
    private var mLastModifiedDateYear: Int = 0

    // When set, deleting this item leaves its cover files in place
    private var mTransientLeaveTheCoversAloneExclamationMark: Boolean = false

    /**
     * Update sequence number; updateWithSyncItem copies it from the incoming SyncItem, and setUsn
     * and setUSN both write this same field.
     */
    @DatabaseField(columnName = "usn")
    private var mUSN: Int = 0

    /**
     * These columns take their names from the property names, which match the
     * COLUMN_NAME_PURCHASE_DATE_* constants; applyFieldDefaults stores the month as 1 to 12.
     */
    @DatabaseField
    var purchaseDateDay: Int = 0
        private set

    @DatabaseField
    var purchaseDateMonth: Int = 0
        private set

    @DatabaseField
    var purchaseDateYear: Int = 0
        private set

    /**
     * Free text as entered; fixPurchasePrice reduces it to digits and at most two decimals.
     */
    @DatabaseField(columnName = "purchasePrice")
    private var purchasePrice: String? = null

    /**
     * qty reads and writes this same column under another name.
     */
    @DatabaseField(columnName = "quantity")
    var quantity: Int = 0
        private set

    /**
     * The sort title as entered or imported; generatedSortTitle derives the normalised key from
     * it, or from title when it is empty.
     */
    @DatabaseField(columnName = "sortTitle")
    var rawSortTitle: String? = null
        private set

    /**
     * foreignAutoCreate lets ORMLite insert the referenced SearchFields row when it has no id yet,
     * and foreignAutoRefresh loads it whenever this item is read.
     */
    @DatabaseField(columnName = "searchfields_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private var searchFields: SearchFields? = null

    /**
     * The private setter is bypassed by the public setTitle below; changing the title does not
     * clear mCachedSortTitle.
     */
    @DatabaseField(columnName = "title")
    var title: String? = null
        private set

    fun id(): Int {
        return id
    }

    /**
     * Each subclass provides the storage for this reference; copyFrom shares the source's instance
     * and does not create a copy of it.
     */
    abstract var subCollection: SubCollectionBase?

    fun getSearchFields(): SearchFields? {
        // Created lazily, so updateSearchFields can write the search text even on a fresh item or
        // after setSearchFields(null).
        if (searchFields == null) {
            searchFields = SearchFields()
        }
        return searchFields
    }

    fun setSearchFields(mSearchFields: SearchFields?) {
        searchFields = mSearchFields
    }

    /**
     * Returns the normalised key once generatedSortTitle has run and the raw value before that, so
     * the same item can give different text here depending on call order.
     */
    val sortTitle: String?
        get() = mCachedSortTitle ?: rawSortTitle

    /**
     * Clearing the cache makes the next generatedSortTitle call normalise the new value instead of
     * returning the stale key.
     */
    fun setSortTitle(rawSortTitle: String?) {
        this.rawSortTitle = rawSortTitle
        mCachedSortTitle = null
    }

    fun getUsn(): Int {
        return mUSN
    }

    fun setUsn(usn: Int) {
        mUSN = usn
    }

    /**
     * The three private added-date setters exist for setDateAdded, which writes all parts
     * together.
     */
    private fun setAddedDateYear(mAddedDateYear: Int) {
        this.mAddedDateYear = mAddedDateYear
    }

    private fun setAddedDateMonth(mAddedDateMonth: Int) {
        this.mAddedDateMonth = mAddedDateMonth
    }

    private fun setAddedDateDay(mAddedDateDay: Int) {
        this.mAddedDateDay = mAddedDateDay
    }

    /**
     * Function-style accessors and setters for the purchase date, alongside the properties whose
     * own setters are private.
     */
    fun purchaseDateYear(): Int {
        return purchaseDateYear
    }

    fun setPurchaseDateYear(mPurchaseDateYear: Int) {
        purchaseDateYear = mPurchaseDateYear
    }

    fun purchaseDateMonth(): Int {
        return purchaseDateMonth
    }

    fun setPurchaseDateMonth(mPurchaseDateMonth: Int) {
        purchaseDateMonth = mPurchaseDateMonth
    }

    fun purchaseDateDay(): Int {
        return purchaseDateDay
    }

    fun setPurchaseDateDay(mPurchaseDateDay: Int) {
        purchaseDateDay = mPurchaseDateDay
    }

    /**
     * Second name for quantity; both read and write the same column.
     */
    var qty: Int
        get() = quantity
        set(quantity) {
            this.quantity = quantity
        }

    /**
     * Null when nothing is stored; otherwise the stored text is passed through
     * CLZUtils.parseDoubleOrNull.
     */
    fun getmCurrentValue():Double?{
        return currentValue?.let {
            return@let CLZUtils.parseDoubleOrNull(it)
        }
    }
    /**
     * A null argument clears the column; any other value is stored as the text produced by
     * CLZUtils.format2DecimalsStandardRounding.
     */
    fun setmCurrentValue(mCurrentValue:Double?){
        currentValue = mCurrentValue?.let { return@let CLZUtils.format2DecimalsStandardRounding(mCurrentValue) }
    }

    /**
     * Read-only views of the added date; setDateAdded is the way to change them.
     */
    val addedDateYear: Int
        get() {
            return mAddedDateYear
        }

    val addedDateMonth: Int
        get() {
            return mAddedDateMonth
        }

    val addedDateDay: Int
        get() {
            return mAddedDateDay
        }

    /**
     * Public m-prefixed accessors for the last modified date; the private setLastModified* setters
     * below write the same three fields for copyFrom and setDateModified.
     */
    fun getmLastModifiedDateYear(): Int {
        return mLastModifiedDateYear
    }
    fun getmLastModifiedDateMonth(): Int {
        return mLastModifiedDateMonth
    }
    fun getmLastModifiedDateDay(): Int {
        return mLastModifiedDateDay
    }
    fun setmLastModifiedDateYear(mLastModifiedDateYear: Int) {
        this.mLastModifiedDateYear = mLastModifiedDateYear
    }
    fun setmLastModifiedDateMonth(mLastModifiedDateMonth: Int) {
        this.mLastModifiedDateMonth = mLastModifiedDateMonth
    }
    fun setmLastModifiedDateDay(mLastModifiedDateDay: Int) {
        this.mLastModifiedDateDay = mLastModifiedDateDay
    }

    private fun setLastModifiedDateYear(mLastModifiedDateYear: Int) {
        this.mLastModifiedDateYear = mLastModifiedDateYear
    }

    private fun setLastModifiedDateMonth(mLastModifiedDateMonth: Int) {
        this.mLastModifiedDateMonth = mLastModifiedDateMonth
    }

    private fun setLastModifiedDateDay(mLastModifiedDateDay: Int) {
        this.mLastModifiedDateDay = mLastModifiedDateDay
    }

    /**
     * Overrides the sync interface's dirty check with the stored flag.
     */
    override fun isDirty(): Boolean {
        return mDirty
    }
    fun setDirty(mDirty: Boolean) {
        this.mDirty = mDirty
    }
    fun getConnectHash(): String? {
        return connectHash
    }
    fun setConnectHash(connectHash: String?) {
        this.connectHash = connectHash
    }

    /**
     * The custom flags only affect deletion and Cloud V2 reporting; the cover setters do not
     * change them.
     */
    fun hasCustomCover(): Boolean {
        return mHasCustomCover
    }
    fun setHasCustomCover(mHasCustomCover: Boolean) {
        this.mHasCustomCover = mHasCustomCover
    }

    fun hasCustomBackCover(): Boolean {
        return mHasCustomBackCover
    }
    fun setHasCustomBackCover(mHasCustomBackCover: Boolean) {
        this.mHasCustomBackCover = mHasCustomBackCover
    }

    /**
     * Defaults of null for these display hooks; subclasses override them.
     */
    open val collectionDetailSubtitleForDialog: String?
        get() {
            return null
        }

    open val collectibleTypeName: String?
        get() {
            return null
        }

    /**
     * Does nothing in this class.
     */
    open fun setCollectibleTypeId(collectibleTypeID: Long) {
        // to be overridden
    }

    /**
     * No prefill data by default.
     */
    open fun getPrefillData(prefs: Prefs): PrefillData? {
        return null
    }

    /**
     * Checks only that the small cover path is set, not that a file exists, unlike hasFrontCover.
     */
    open fun hasCover(): Boolean {
        return frontCoverSmallPath != null
    }

    /**
     * Copies descriptive fields and cover images from another collectible into this one. Covers
     * are copied into new uuid-named files, so later deleting either item does not remove the
     * other's images. The added date becomes today and the item is marked dirty, while id, connect
     * hash, USN, index, prices, backdrop and user-defined values are not copied here;
     * copyUdfValuesFrom handles the user-defined values.
     */
    open suspend fun copyFrom(collectible: Collectible, pathHelper: FilePathHelper) {
        title = collectible.title
        setSortTitle(collectible.rawSortTitle)
        collectionStatus = collectible.collectionStatus
        val largeCoverPath = collectible.frontCoverLargePath
        // Only an existing file is copied; a stale or null source path leaves this item's current
        // front cover in place.
        if (largeCoverPath != null && File(largeCoverPath).exists()) {
            // useCopy true with COPY copies the file as it is, without rescaling, and deletes this
            // item's previous large cover once the copy succeeds.
            setFrontCoverFile(File(largeCoverPath), true, 0L, pathHelper, SetCoverMethod.COPY)
        }
        val otherBackCoverPath = collectible.backCoverPath
        if (otherBackCoverPath != null && File(otherBackCoverPath).exists()) {
            setBackCoverFile(File(otherBackCoverPath), true, pathHelper, SetCoverMethod.COPY)
        }
        clzID = collectible.clzID
        // Marks the copy as changed so sync treats it as modified.
        setDirty(true)
        purchaseDateYear = collectible.purchaseDateYear
        purchaseDateMonth = collectible.purchaseDateMonth
        purchaseDateDay = collectible.purchaseDateDay
        quantity = collectible.quantity
        val date = Date()
        // setDateAdded is open, so an override in a subclass also receives the Date.
        setDateAdded(date, CLZUtils.getYear(date), CLZUtils.getMonth(date), CLZUtils.getDayOfMonth(date))
        subCollection = collectible.subCollection
        // The modified date is carried over from the source, not set to today like the added date.
        setLastModifiedDateYear(collectible.mLastModifiedDateYear)
        setLastModifiedDateMonth(collectible.mLastModifiedDateMonth)
        setLastModifiedDateDay(collectible.mLastModifiedDateDay)
        setHasCustomCover(collectible.hasCustomCover())
        setHasCustomBackCover(collectible.hasCustomBackCover())
    }

    /**
     * Subclasses build the sync XML for the item; getCloudV2XML returns exactly this text.
     */
    abstract suspend fun generateConnectXML(pathHelper: FilePathHelper): String?

    @Throws(Exception::class)
    suspend fun cleanupUdfDefinitions() {
        // Delegates to the helper's orphan cleanup; it uses the database but not this item's id.
        mDatabase.helper.udfDeleteOrphan()
    }

    /**
     * These receive hooks and the check below have empty bodies and are not open, so calling them
     * has no effect.
     */
    fun onPubnubReceivedInsert(context: Context?) {}

    fun onPubnubReceivedUpdate(context: Context?) {}

    fun onPubnubReceivedDelete(context: Context?) {}

    suspend fun checkPubnub(oldItem:Collectible?, context:Context?) {}
    /**
     * Empty and not open, so quick fill at edit time changes nothing here.
     */
    suspend fun applyQuickFillDataForEdit(prefillData: PrefillData?, prefs: Prefs?, udfDefinitions: MutableList<UdfDefinitionBase>) {
    }

    /**
     * Each prefill value is matched to a definition by uuid and written with setUdf, so mDatabase
     * and the final id must already be set. When a uuid has no definition the loop throws partway,
     * and values written before it stay stored.
     */
    open suspend fun applyQuickFillDataForInitialAdd(prefillData: PrefillData, prefs: Prefs, udfDefinitions: List<UdfDefinitionBase>) {
        // Each prefilled value must belong to one of the given user defined fields
        for (udfPrefillValue in prefillData.udfPrefillValues) {
            val udfDefinition = udfDefinitions.firstOrNull { it.uuid == udfPrefillValue.udfId }
                ?: throw IllegalStateException("udfdefinition not found")
            setUdf(udfDefinition, udfPrefillValue.udfValue)
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to a status change.
     */
    open suspend fun applyQuickFillDataForCollectionStatusChange(prefillData: PrefillData, prefs: Prefs, udfDefinitions: List<UdfDefinitionBase>) {
    }

    /**
     * No lookup items by default.
     */
    open val lookupItems:HashMap<String, LookUpItem?>?
        get() {
            return null
        }

    /**
     * No unique identifier by default.
     */
    open fun getUniqueIdentifier(): String? {
        return null
    }

    // Removes every character that is not a digit or a point
    private fun onlyDigits(value: String?): String? {
        // Null and empty input come back unchanged.
        if (value.isNullOrEmpty()) {
            return value
        }
        // Example: "$1,234.50" becomes "1234.50"; signs and commas are removed, and several points
        // all stay.
        return "[^\\d.]".toRegex().replace(value, "")
    }

    // Cuts the part after the last point down to at most two characters
    private fun twoDigitsAfterPoint(value: String?): String? {
        // Splits on every point and rejoins all parts but the last with points, cutting the last
        // to two characters: "12.3456" gives "12.34" and "1.2.345" gives "1.2.34". Cuts without
        // rounding, so "3.999" gives "3.99".
        if (!value.isNullOrEmpty()) {
            // dropLastWhile drops the empty tail of a trailing point, so "12." splits to a single
            // part and is returned unchanged.
            val parts = value.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size > 1) {
                var decimals = parts[parts.size - 1]
                if (decimals.length > 2) {
                    decimals = decimals.substring(0, 2)
                }
                var result = ""
                for (i in 0 until parts.size - 1) {
                    result = result + parts[i] + "."
                }
                return result + decimals
            }
        }
        return value
    }

    // Reads the user-defined field values from the sync XML; fields that are missing
    // from the XML are reset to their empty value.
    open suspend fun updateWithConnectSyncXml(bookMark: BookMark, filePathHelper: FilePathHelper, prefs: Prefs) {
        // A mutable copy of all definitions; each one found in the XML is removed, so what remains
        // after the loop is exactly the set of fields missing from the XML. A uuid that appears
        // twice, or has no local definition, throws IllegalStateException, and fields already
        // written before it stay written.
        val definitions = (mDatabase.helper.getUdfDefinitions()).toMutableList()

        // Moves the cursor to the item element first so the relative path below starts from it.
        bookMark.setCursorPosition()
        val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)

        val vtdHelp = VTDHelpKt
        // Bookmarks record navigator positions; the loop restores them after each descent, and
        // startBookMark is restored at the end so the caller gets the navigator back at the item
        // element.
        val startBookMark = BookMark(navigator)
        // navigateToPath lands on the first udf child; when the item has no udfs element this is
        // false and every definition falls through to the reset loop below.
        if (vtdHelp.navigateToPath(navigator, "udfs/udf")) {
            val endBookMark = BookMark(navigator)
            do {
                // Saved so the cursor can return to this udf element after a branch below moves
                // into its children.
                val udfElementBookMark = BookMark(navigator)

                val uuid = VTDHelp.getStringForAttribute(navigator, "uuid")
                val udfDefinition = definitions.find { it.uuid == uuid }
                if (udfDefinition == null) {
                    throw IllegalStateException("could not find udf definition")
                }
                definitions.remove(udfDefinition)

                // Each branch reads the value child in the form written by exportUdfToSyncXml for
                // that storage type.
                when (udfDefinition.storageType) {
                    null -> {
                        throw IllegalStateException("Storagetype is null")
                    }
                    UdfStorageType.INT -> {
                        val value = VTDHelp.intForTag(navigator, "value")
                        setUdfInt(udfDefinition, value)
                    }
                    UdfStorageType.BOOLEAN -> {
                        // Any non-zero number counts as true, so 1 and 2 both store true.
                        val value = if (VTDHelp.intForTag(navigator, "value") == 0) false else true
                        setUdfBoolean(udfDefinition, value)
                    }
                    UdfStorageType.DATE -> {
                        var year: Int? = null
                        var month: Int? = null
                        var day: Int? = null
                        // Expects three hyphen-separated numbers as exportUdfToSyncXml writes them
                        // with %04d-%02d-%02d; a missing tag, a different number of parts or any
                        // non-numeric part stores null.
                        val dateString = VTDHelp.textForTag(navigator, "value")
                        if (dateString != null) {
                            val dateParts = dateString.split("-")
                            if (dateParts.size == 3) {
                                year = dateParts[0].toIntOrNull()
                                month = dateParts[1].toIntOrNull()
                                day = dateParts[2].toIntOrNull()
                            }
                        }

                        if (year != null && month != null && day != null) {
                            setUdfDate(udfDefinition, SimpleDate(year, month, day))
                        } else {
                            setUdfDate(udfDefinition, null)
                        }
                    }
                    UdfStorageType.DECIMAL -> {
                        val number = VTDHelp.textForTag(navigator, "value")
                        // Text that is missing or not a number stores zero, the same value used
                        // when the field is absent from the XML.
                        val decimal = number?.toBigDecimalOrNull()

                        if (decimal != null) {
                            setUdfDecimal(udfDefinition, decimal)
                        } else {
                            setUdfDecimal(udfDefinition, BigDecimal.ZERO)
                        }
                    }
                    UdfStorageType.LOOKUP_MULTI -> {
                        // Reads every value child in document order; each text becomes a
                        // SimpleLookupItem with the optional sort attribute as its sort name. A
                        // missing or empty values element stores an empty list, and a value
                        // without text throws.
                        val newValues = mutableListOf<SimpleLookupItem>()

                        val valuesStartBookmark = BookMark(navigator)
                        if (vtdHelp.navigateToPath(navigator, "values/value")) {
                            val valuesEndBookMark = BookMark(navigator)

                            do {
                                val valueBookMark = BookMark(navigator)
                                val displayName = VTDHelp.text(navigator)
                                if (displayName == null) {
                                    throw IllegalStateException("displayName is null")
                                }
                                val sortValue = VTDHelp.getStringForAttribute(navigator, "sort")

                                newValues.add(SimpleLookupItem(displayName, sortValue))
                                // Returns to the current value element so toNextSibling steps to
                                // the next one.
                                valueBookMark.setCursorPosition()
                            } while (VTDHelp.toNextSibling(navigator))

                            valuesEndBookMark.setCursorPosition()
                        }
                        // Restores the cursor to the udf element before the list is stored and the
                        // outer loop continues.
                        valuesStartBookmark.setCursorPosition()

                        setUdfLookupMulti(udfDefinition, newValues)
                    }
                    UdfStorageType.LOOKUP_SINGLE -> {
                        VTDHelp.toFC(navigator, "value")
                        // The cursor is not restored in this branch; udfElementBookMark brings it
                        // back to the udf element after the when.
                        val displayName = VTDHelp.text(navigator)
                        val sortValue = VTDHelp.getStringForAttribute(navigator, "sort")

                        // Null or empty display text clears the field instead of storing an empty
                        // lookup.
                        if (displayName == null || displayName.isEmpty()) {
                            setUdfLookupSingle(udfDefinition, null)
                        } else {
                            setUdfLookupSingle(udfDefinition, SimpleLookupItem(displayName, sortValue))
                        }
                    }
                    UdfStorageType.STRING, UdfStorageType.TEXT -> {
                        // The text is stored as read, including a null result.
                        val stringValue = VTDHelp.textForTag(navigator, "value")
                        setUdfString(udfDefinition, stringValue)
                    }
                }

                // Needed because the branches above move into child elements; toNextSibling must
                // start from the udf element to reach the following udf.
                udfElementBookMark.setCursorPosition()
            } while(VTDHelp.toNextSibling(navigator))

            endBookMark.setCursorPosition()
        }
        startBookMark.setCursorPosition()

        // Every definition not seen in the XML gets its empty value: 0, false, null date, zero
        // decimal, empty list, null lookup or null text. These are exactly the values
        // exportUdfToSyncXml leaves out, so an omitted field reads back as empty.
        for (definition in definitions) {
            when (definition.storageType) {
                null -> {
                    throw IllegalStateException("Storagetype is null")
                }
                UdfStorageType.INT -> {
                    setUdfInt(definition, 0)
                }
                UdfStorageType.BOOLEAN -> {
                    setUdfBoolean(definition, false)
                }
                UdfStorageType.DATE -> {
                    setUdfDate(definition, null)
                }
                UdfStorageType.DECIMAL -> {
                    setUdfDecimal(definition, BigDecimal.ZERO)
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    setUdfLookupMulti(definition, emptyList())
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    setUdfLookupSingle(definition, null)
                }
                UdfStorageType.STRING, UdfStorageType.TEXT -> {
                    setUdfString(definition, null)
                }
            }
        }
    }

    /**
     * Deletes the file without throwing and clears the path; unlike prepareForDelete it ignores
     * the custom back cover flag.
     */
    fun clearBackCover() {
        if (StringUtils.isNotEmpty(backCoverPath)) {
            FileUtils.deleteQuietly(File(backCoverPath!!))
        }
        backCoverPath = null
    }

    /**
     * Leaves the file when isBackdropStillUsed reports it in use; backdropPath itself stays set
     * either way.
     */
    open fun clearBackdrop() {
        if (StringUtils.isNotEmpty(backdropPath) && !isBackdropStillUsed()) {
            FileUtils.deleteQuietly(File(backdropPath!!))
        }
    }

    /**
     * deleteQuietly swallows failures, so both paths are cleared even when a file could not be
     * deleted.
     */
    open fun clearFrontCovers() {
        if (StringUtils.isNotEmpty(frontCoverLargePath)) {
            FileUtils.deleteQuietly(File(frontCoverLargePath!!))
        }

        if (StringUtils.isNotEmpty(frontCoverSmallPath)) {
            FileUtils.deleteQuietly(File(frontCoverSmallPath!!))
        }

        frontCoverLargePath = null
        frontCoverSmallPath = null
    }

    // Removes all many-to-many rows of the given type that belong to this collectible.
    fun <M : ManyToMany<*, *>> clearManyToManyFor(manyToManyClass: Class<M>) {
        // Loads the join rows with this item's id and deletes them in one call; an SQL error is
        // only printed, so the caller cannot tell whether anything was removed.
        try {
            val dao = mDatabase.getDaoForClass(manyToManyClass)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("collectible_id", id)
            dao.delete(queryBuilder.query())
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    // Copies every user-defined field value from the source collectible onto this one.
    suspend fun copyUdfValuesFrom(sourceCollectible: Collectible) {
        // Each value is read through the source's own mDatabase and id and written under this
        // item's id, so both items need a database and their final ids; storage types without a
        // branch are skipped.
        for (udfDefinition in mDatabase.helper.getUdfDefinitions()) {
            when (udfDefinition.storageType) {
                UdfStorageType.BOOLEAN -> setUdfBoolean(udfDefinition, sourceCollectible.getUdfBoolean(udfDefinition))
                UdfStorageType.DATE -> setUdfDate(udfDefinition, sourceCollectible.getUdfDate(udfDefinition))
                UdfStorageType.DECIMAL -> setUdfDecimal(udfDefinition, sourceCollectible.getUdfDecimal(udfDefinition))
                UdfStorageType.INT -> setUdfInt(udfDefinition, sourceCollectible.getUdfInt(udfDefinition).toInt())
                UdfStorageType.LOOKUP_MULTI -> setUdfLookupMulti(udfDefinition, sourceCollectible.getUdfLookupMulti(udfDefinition))
                UdfStorageType.LOOKUP_SINGLE -> setUdfLookupSingle(udfDefinition, sourceCollectible.getUdfLookupSingle(udfDefinition))
                UdfStorageType.STRING, UdfStorageType.TEXT -> setUdfString(udfDefinition, sourceCollectible.getUdfString(udfDefinition))
                else -> {}
            }
        }
    }

    /**
     * Looks up or inserts one lookup item per name with no sort name, skips null results, and
     * links the rest in list order through insertLookUpItemList. The casts to C only satisfy the
     * generic signature, so the classes passed must match this item's own type.
     */
    fun <C : Collectible, L : LookUpItem, M : ManyToMany<C, L>> addManyToMany(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, names: List<String>) {
        val lookUpItems: MutableList<L> = ArrayList()
        for (name in names) {
            val lookUpItem: L? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, name, null, false)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this as C, lookUpItems, lookUpItemClass, manyToManyClass)
    }

    /**
     * Same as addManyToMany, but each item carries the given sort name and the last lookup
     * argument is true, as in the variant below.
     */
    fun <C : Collectible, L : LookUpItem, M : ManyToMany<C, L>> addManyToManyWithSortName(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, names: List<SimpleLookupItem>) {
        val lookUpItems: MutableList<L> = ArrayList()
        for (name in names) {
            val lookUpItem: L? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, name.displayName, name.sortName, true)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this as C, lookUpItems, lookUpItemClass, manyToManyClass)
    }

    /**
     * Takes LookUpItem.TempItem values; the join class is cast so insertLookUpItemList accepts
     * this item as a plain Collectible.
     */
    fun <L : LookUpItem, M : ManyToMany<*, *>> addManyToManyWithTempItems(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, tempItems: List<LookUpItem.TempItem>) {
        val lookUpItems: MutableList<L> = ArrayList()
        for (tempItem in tempItems) {
            val lookUpItem: L? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, tempItem.displayName, tempItem.sortName, true)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this, lookUpItems, lookUpItemClass, manyToManyClass as Class<ManyToMany<Collectible, L>>)
    }

    /**
     * Writes a udfvalues element for the detail view, titled with the user's custom name or
     * "Custom Fields" when that is unset or empty, with one udfvalue per field that has something
     * to show. No definitions means no element at all.
     */
    suspend fun exportUdfToDetailXml(builder: XMLStringBuilder, prefs: Prefs, manager: CurrencyManager) {
        val udfDefinitions = mDatabase.helper.getUdfDefinitions()
        if (udfDefinitions.isEmpty()) return

        var customName = prefs.getUdfCustomName()
        if (customName == null || customName.isEmpty()) {
            customName = "Custom Fields"
        }

        builder.appendOpenTagWithAttr("udfvalues", "title", customName)
        udfDefinitions.forEach { definition ->
            val title = definition.title
            when (definition.storageType) {
                UdfStorageType.BOOLEAN -> {
                    val value = getUdfBoolean(definition)
                    // Booleans are always written, as Yes or No, even when false.
                    exportUdfToDetailXmlAppendUdfValue(builder, title, if (value) "Yes" else "No")
                }
                UdfStorageType.DATE -> {
                    val value = getUdfDate(definition)
                    if (value != null) {
                        // The date is rendered through the localized formatter rather than the
                        // fixed sync format.
                        val text = CLZStringUtils.localizedDate(value.year, value.month, value.day, true)
                        exportUdfToDetailXmlAppendUdfValue(builder, title, text)
                    }
                }
                UdfStorageType.DECIMAL -> {
                    val value = getUdfDecimal(definition)
                    // compareTo treats 0 and 0.00 as equal, whereas equals would not because of
                    // their different scale.
                    if (BigDecimal.ZERO.compareTo(value) != 0) {
                        val textValue = exportUdfToDetailXmlFormatNumericValue(manager, prefs, value, definition)
                        exportUdfToDetailXmlAppendUdfValue(builder, title, textValue)
                    }
                }
                UdfStorageType.INT -> {
                    val value = getUdfInt(definition)
                    // Only positive ints are shown here; zero and negatives are left out.
                    if (value > 0) {
                        val textValue = exportUdfToDetailXmlFormatNumericValue(manager, prefs, value, definition)
                        exportUdfToDetailXmlAppendUdfValue(builder, title, textValue)
                    }
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    val value = getUdfLookupSingle(definition)
                    if (value != null) {
                        exportUdfToDetailXmlAppendUdfValue(builder, title, value.displayName)
                    }
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    val values = getUdfLookupMulti(definition)
                    if (values.isNotEmpty()) {
                        // A displayType of "newline" puts each value on its own line; otherwise
                        // ["A", "B"] becomes "A, B".
                        val joinDelimiter = if (definition.displayType == "newline") "\n" else ", "
                        val textValue = values.joinToString(separator = joinDelimiter, transform = SimpleLookupItem::displayName);
                        exportUdfToDetailXmlAppendUdfValue(builder, title, textValue)
                    }
                }
                null -> {
                    // error throws IllegalStateException, stopping the export midway with the
                    // udfvalues element still open.
                    error("Storagetype is null");
                }
                else -> {
                    // STRING and the remaining storage type are both read as text
                    val value = getUdfString(definition)
                    if (value != null) {
                        exportUdfToDetailXmlAppendUdfValue(builder, title, value)
                    }
                }
            }
        }
        builder.appendCloseTag("udfvalues")
    }

    //Cloud V2
    override fun getCloudV2CoverPath(): String? = frontCoverLargePath
    /**
     * Cloud V2 reads the large front cover, the back cover and the two custom flags from the same
     * fields used locally.
     */
    override fun getCloudV2BackCoverPath(): String? = backCoverPath
    override fun getCloudV2HasCustomCover(): Boolean = hasCustomCover()
    override fun getCloudV2HasCustomBackCover(): Boolean = hasCustomBackCover()

    /**
     * Cloud V2 receives the same XML as the connect sync.
     */
    override suspend fun getCloudV2XML(filePathHelper: FilePathHelper): String? {
        return generateConnectXML(filePathHelper)
    }

    /**
     * No box set covers by default.
     */
    open fun getBoxSetFrontCoverPath(filePathHelperInternal: FilePathHelper) : String?= null
    open fun getBoxSetBackCoverPath(filePathHelperInternal: FilePathHelper) : String?= null

    /**
     * Does nothing by default.
     */
    open fun finalizeAddFromCore() = Unit

    /**
     * Applies the field defaults from the settings to a new item: collection status, and today as
     * purchase date when that default is on. Subclasses add their own default fields.
     */
    open fun applyFieldDefaults() {
        // Reads the settings from the application singleton, so it needs CLZApplication.instance
        // to be set up.
        val prefs = CLZApplication.instance.prefs
        setCollectionStatus(prefs.fieldDefaultCollectionStatus)
        if (prefs.fieldDefaultTodayPurchase) {
            val today = Calendar.getInstance()
            setPurchaseDateYear(today.get(Calendar.YEAR))
            // Calendar months count from 0, so the +1 stores 1 to 12.
            setPurchaseDateMonth(today.get(Calendar.MONTH) + 1)
            setPurchaseDateDay(today.get(Calendar.DAY_OF_MONTH))
        }
    }

    /**
     * Writes a udfs element with one udf child for each field whose value is not its empty value,
     * so updateWithConnectSyncXml can reset the rest. When every field is empty an empty udfs
     * element is still written; with no definitions nothing is written.
     */
    suspend fun exportUdfToSyncXml(builder: XMLStringBuilder) {
        val udfDefinitions = mDatabase.getHelper().getUdfDefinitions()
        if (udfDefinitions.isEmpty()) return

        builder.appendOpenTag("udfs")

        for (udfDefinition in udfDefinitions) {
            // Definitions without a storage type are skipped here, though the reader throws on
            // them.
            val storageType = udfDefinition.storageType ?: continue

            when (storageType) {
                UdfStorageType.STRING, UdfStorageType.LONG_TEXT -> {
                    // Empty text is left out, which the reader turns back into null.
                    if (getUdfString(udfDefinition).isNullOrEmpty()) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)
                    builder.appendWithTagName(getUdfString(udfDefinition) ?: "", "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.INT -> {
                    if (getUdfInt(udfDefinition) == 0) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)
                    builder.appendWithTagName(getUdfInt(udfDefinition), "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.DECIMAL -> {
                    if (BigDecimal.ZERO.compareTo(getUdfDecimal(udfDefinition)) == 0) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)
                    // BigDecimal.toString keeps the scale, so 12.50 is written as "12.50", which
                    // toBigDecimalOrNull reads back unchanged.
                    builder.appendWithTagName(getUdfDecimal(udfDefinition).toString(), "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.BOOLEAN -> {
                    // Only true is written, as 1; false is left out and restored as false.
                    if (!getUdfBoolean(udfDefinition)) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)
                    builder.appendWithTagName(1, "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.DATE -> {
                    if (getUdfDate(udfDefinition) == null) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)

                    // Locale.US keeps ASCII digits whatever the device locale; the year is padded
                    // to four digits and month and day to two, the form the reader splits on
                    // hyphens.
                    getUdfDate(udfDefinition)?.let { udfDate ->
                        val dateString = String.format(Locale.US, "%04d-%02d-%02d",
                                udfDate.year, udfDate.month, udfDate.day)
                        builder.appendWithTagName(dateString, "value")
                    }

                    builder.appendCloseTag("udf")
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    if (getUdfLookupMulti(udfDefinition).isEmpty()) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)
                    builder.appendOpenTag("values")

                    for (lookupItem in getUdfLookupMulti(udfDefinition)) {
                        var sortName = lookupItem.sortName
                        // The sort attribute is written only when a sort name exists; the reader
                        // then gets null for it.
                        if (sortName != null) {
                            builder.appendWithTagName(lookupItem.displayName, "value", "sort", sortName)
                        } else {
                            builder.appendWithTagName(lookupItem.displayName, "value")
                        }
                    }

                    builder.appendCloseTag("values")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    // A null single lookup is left out and restored as null.
                    val value = getUdfLookupSingle(udfDefinition)
                    if (value == null) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.uuid)

                    getUdfLookupSingle(udfDefinition)?.let {
                        var sortName = it.sortName

                        if (sortName != null) {
                            builder.appendWithTagName(it.displayName, "value", "sort", sortName)
                        } else {
                            builder.appendWithTagName(it.displayName, "value")
                        }
                    }

                    builder.appendCloseTag("udf")
                }
            }
        }

        builder.appendCloseTag("udfs")
    }

    /**
     * Defaults to the large front cover; subclasses can point it elsewhere.
     */
    open val displayImagePath : String? get() {
        return frontCoverLargePath
    }

    /**
     * Appends ".00" when there is no point, then keeps only digits and points and cuts decimals to
     * two. Example: "$ 12" becomes "$ 12.00" and then "12.00"; "7,5" has no point, so it becomes
     * "7,5.00" and then "75.00". Null and empty values stay as they are.
     */
    fun fixPurchasePrice() {
        if (!purchasePrice.isNullOrEmpty() && !purchasePrice!!.contains(".")) {
            purchasePrice = "$purchasePrice.00"
        }
        purchasePrice = twoDigitsAfterPoint(onlyDigits(purchasePrice))
    }

    /**
     * Same steps as fixPurchasePrice: "3.999" stays pointed and is cut to "3.99", without
     * rounding.
     */
    fun fixCurrentValue() {
        currentValue?.let { value ->
            if (value.isNotEmpty() && !value.contains(".")) {
                currentValue = "$currentValue.00"
            }
        }

        currentValue = twoDigitsAfterPoint(onlyDigits(currentValue))
    }

    // GUID interface implementation
    override fun getGUID() : String? {
        // The connect hash serves as the sync GUID, so it is null until a hash is set or loaded.
        return connectHash
    }

    /**
     * Sync logs show syncLogTitle, which falls back to an empty string.
     */
    override fun getDisplayString(): String? {
        return syncLogTitle
    }

    open fun getDeletedTitle(): String? {
        return title
    }

    /**
     * Null, empty or non-numeric text such as "A12" all give 0.
     */
    fun getCLZIDInt(): Int {
        return if ((clzID ?: "").isEmpty()) 0 else (clzID!!.toIntOrNull() ?: 0)
    }

    /**
     * Never null: a missing status reads as IN_COLLECTION.
     */
    fun getCollectionStatus() : CollectionStatus {
        return collectionStatus ?: CollectionStatus.IN_COLLECTION
    }

    /**
     * Raw stored text; use getmCurrentValue for a number.
     */
    open fun getCurrentValue() : String? {
        return currentValue
    }

    open fun getPurchasePrice() : String? {
        return purchasePrice
    }

    open fun getBackdropPath() : String? {
        return backdropPath
    }

    /**
     * Computes the normalised key on first use and caches it. Because the cache test is an
     * emptiness check, an item with empty sort title and title stores "" and recomputes on every
     * call. setSortTitle clears the cache but setTitle does not, so a title change keeps the old
     * key until setSortTitle runs.
     */
    val generatedSortTitle: String?
        get() {
            if (TextUtils.isEmpty(mCachedSortTitle)) {
                mCachedSortTitle = if (!TextUtils.isEmpty(rawSortTitle)) {
                    CLZStringUtils.normalizeForSorting(rawSortTitle)
                } else if (!TextUtils.isEmpty(title)) {
                    CLZStringUtils.normalizeForSorting(title)
                } else {
                    ""
                }
            }

            return mCachedSortTitle
        }

    fun <T : LookUpItem, M : ManyToMany<*, *>> getManyToManyFor(
        joinTable: Class<M>,
        collectibleFieldName: String,
        modelClass: Class<T>,
        modelFieldName: String
    ): List<T> {
        val modelObjects = mutableListOf<T>()
        try {
            // Subquery: the lookupitem_id values linked to this item in the join table, ordered by
            // sortorder.
            val manyToManyBuilder = mDatabase.getDaoForClass(joinTable).queryBuilder()
            manyToManyBuilder.selectColumns("lookupitem_id")
            manyToManyBuilder.where().eq("collectible_id", id)
            manyToManyBuilder.orderBy("sortorder", true)

            // select modelFieldName + id, collectibleFieldName + sortorder from modelTable join (select LookupItem_id from <joinCollectionTable> where collectible_id = <id> order by sortorder) as mtmtable ON id = lookupitem_id
            val modelDao = mDatabase.getDaoForClass(modelClass)
            val queryBuilder = modelDao.queryBuilder()
            // The outer query keeps lookup rows whose id is among those the subquery returns.
            queryBuilder.where().`in`("id", manyToManyBuilder)
            val joinSelectColumn1 = ORMLiteUtil.append(modelFieldName, "id")
            val joinSelectColumn2 = ORMLiteUtil.append(collectibleFieldName, "sortorder")
            queryBuilder.selectRaw(joinSelectColumn1, joinSelectColumn2)

            queryBuilder.leftJoin(manyToManyBuilder)

            // Raw rows are read through a closeable iterator, closed in finally even when a row
            // fails.
            val it = queryBuilder.queryRaw().closeableIterator()
            try {
            while (it.hasNext()) {
                val row = it.next()
                // A first column that is not a number is printed and the row skipped.
                val modelId = try {
                    row[0].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    -1
                }

                if (modelId != -1) {
                    try {
                        // Needs a public no-argument constructor; when instantiation fails the row
                        // is skipped. refresh then loads the remaining fields by id.
                        val modelObject = modelClass.newInstance()
                        modelObject.id = modelId

                        modelDao.refresh(modelObject)

                        modelObjects.add(modelObject)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    }
                }
            }
            } finally {
                it.close()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // On an SQL error the items collected so far are returned, so an empty list can mean no
        // links or a failed query.
        return modelObjects

    }

    // UDF & general Helper

    suspend fun getSearchableUdfStrings(): Set<String> {
        // LinkedHashSet keeps definition order and drops repeated texts, so two fields holding the
        // same text contribute it once; only TEXT and TEXTAREA fields are gathered.
        val strings: MutableSet<String> = LinkedHashSet()
        val helper = mDatabase.helper
        for (base in helper.getUdfDefinitions()) {
            if (base.storageType == UdfStorageType.TEXT || base.storageType == UdfStorageType.TEXTAREA) {
                val s = getUdfString(base)
                if (!s.isNullOrEmpty()) {
                    strings.add(s)
                }
            }
        }
        return strings
    }

    /**
     * Falls back to an empty string when there is no title.
     */
    open val syncLogTitle: String
        get() = title ?: ""

    /**
     * No preview cover by default; setHasPreviewCover is also empty here.
     */
    open fun hasPreviewCover(): Boolean {
        return false
    }

    /**
     * Both conditions are needed: a set path whose file was deleted counts as no back cover.
     */
    fun hasBackCover(): Boolean {
        return StringUtils.isNotEmpty(backCoverPath) && File(backCoverPath!!).exists()
    }

    open fun hasBackdrop(): Boolean {
        return StringUtils.isNotEmpty(backdropPath) && File(backdropPath!!).exists()
    }

    fun hasFrontCover(): Boolean {
        return StringUtils.isNotEmpty(frontCoverLargePath) && File(frontCoverLargePath!!).exists()
    }

    /**
     * Wraps the typed value in a UdfValue; setUdf accepts the same wrapped types for these storage
     * types, so a value read here can be written back unchanged.
     */
    suspend fun getUdf(udfDefinition: UdfDefinitionBase): UdfValue<*> {
        return UdfValue(when (udfDefinition.storageType) {
            UdfStorageType.STRING -> getUdfString(udfDefinition)
            UdfStorageType.INT -> getUdfInt(udfDefinition)
            UdfStorageType.DECIMAL -> getUdfDecimal(udfDefinition)
            UdfStorageType.BOOLEAN -> getUdfBoolean(udfDefinition)
            UdfStorageType.DATE -> getUdfDate(udfDefinition)
            UdfStorageType.LOOKUP_SINGLE -> getUdfLookupSingle(udfDefinition)
            UdfStorageType.LOOKUP_MULTI -> getUdfLookupMulti(udfDefinition)
            null -> throw IllegalStateException("getudf failed")
        })
    }

    /**
     * Every getter below asks the database helper with this item's id; nothing is cached on the
     * object.
     */
    suspend fun getUdfLookupMulti(udfDefinition: UdfDefinitionBase): List<UdfLookupItem> {
        return mDatabase.helper.getUdfLookupMulti(udfDefinition, id)
    }

    suspend fun getUdfLookupSingle(udfDefinition: UdfDefinitionBase): UdfLookupItem? {
        return mDatabase.helper.getUdfLookupItemSingle(udfDefinition, id)
    }

    suspend fun getUdfString(udfDefinition: UdfDefinitionBase): String? {
        val helper = mDatabase.helper
        return helper.getUdfText(udfDefinition, id)
    }

    /**
     * INT, BOOLEAN and DECIMAL values share the helper's number storage; only the reading differs.
     */
    suspend fun getUdfInt(udfDefinition: UdfDefinitionBase): Int {
        return mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
    }

    suspend fun getUdfBoolean(udfDefinition: UdfDefinitionBase): Boolean {
        val number = mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
        // Only exactly 1 reads as true; setUdfBoolean writes only 1 or 0.
        return number == 1
    }

    suspend fun getUdfDecimal(udfDefinition: UdfDefinitionBase): BigDecimal {
        val number = mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
        // Pairs with setUdfDecimal, which stores two decimal places as an integer: 12.50 is stored
        // as 1250 and read back as 12.50.
        return number.toBigDecimalWithNumDecimals(2)
    }

    suspend fun getUdfDate(udfDefinition: UdfDefinitionBase): SimpleDate? {
        return mDatabase.helper.getUdfDate(udfDefinition, id)
    }

    /**
     * Reads the basic fields from child elements of the bookmarked element, restoring the bookmark
     * before each tag so tag order does not matter. A missing tag or empty text leaves the field
     * unchanged, while a non-numeric id, index or collectionstatus throws NumberFormatException.
     */
    open fun loadFromXML(bookMark: BookMark) {
        val nav = VTDHelp.getNavigatorAtBookMark(bookMark)

        bookMark.setCursorPosition()
        if (nav.toElement(2, "id")) {
            val textToken = nav.text
            if (textToken != -1) {
                val idString = nav.toString(textToken)
                this.id = idString.toInt()
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "sorttitle")) {
            val textToken = nav.text
            if (textToken != -1) {
                val t = nav.toString(textToken)
                // Entities are decoded before storing, e.g. "A &amp; B" is stored as "A & B".
                val escaped = StringEscapeUtils.UNESCAPE_XML.translate(t)
                this.rawSortTitle = escaped
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "index")) {
            val textToken = nav.text
            if (textToken != -1) {
                val indexString = nav.toString(textToken)
                this.index = indexString.toInt()
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "notes")) {
            val textToken = nav.text
            if (textToken != -1) {
                var notes = nav.toString(textToken)
                // CRLF is replaced before lone CR; in the other order each CRLF would become two
                // line breaks. Example: "a\r\nb\rc" becomes "a\nb\nc".
                notes = Pattern.compile("\\r\\n").matcher(notes).replaceAll("\n")
                notes = Pattern.compile("\\r").matcher(notes).replaceAll("\n")
                // The notes are kept only when the subclass already has a plot note object.
                getPlotNote()?.let { it.note = notes }
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "hash")) {
            val textToken = nav.text
            if (textToken != -1) {
                this.connectHash = nav.toString(textToken)
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "clzid")) {
            val textToken = nav.text
            if (textToken != -1) {
                this.clzID = nav.toString(textToken)
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "collectionstatus")) {
            val textToken = nav.text
            if (textToken != -1) {
                val collectionTypeString = nav.toString(textToken)
                val value = collectionTypeString.toInt()
                // The numeric code is mapped by CollectionStatus.statusForCode.
                this.collectionStatus = CollectionStatus.statusForCode(value)
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "currentvalue")) {
            val textToken = nav.text
            if (textToken != -1) {
                val currentValueString = nav.toString(textToken)
                // The currency sign is removed through CLZStringUtils before storing, so
                // fixCurrentValue and getmCurrentValue see the amount without it.
                this.currentValue = CLZStringUtils.removeCurrency(currentValueString)
            }
        }

        // Leaves the navigator at the bookmarked element for the subclass code that reads further
        // tags.
        bookMark.setCursorPosition()
    }

    /**
     * Returns a new instance of clazz with only its id set, taken from the id tag inside
     * parentTag; its other fields stay at their defaults until loaded from the database. Null when
     * the tag is missing, the id is 0 or below, or instantiation fails; the navigator is always
     * restored to where it started.
     */
    fun <T : LookUpItem> parseLookupItem(nav: VTDNav, parentTag: String, clazz: Class<T>): T? {
        var item: T? = null

        val bm = BookMark(nav)
        if (nav.toElement(2, parentTag)) {
            val id = VTDHelp.intForTag(nav, "id")
            if (id > 0) {
                try {
                    item = clazz.newInstance()
                    item.id = id
                }
                catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                catch (e: InstantiationException) {
                    e.printStackTrace()
                }
            }
        }
        bm.setCursorPosition()

        return item
    }

    /**
     * Guarantees a SearchFields object exists without the lazy path of getSearchFields; subclasses
     * extend this.
     */
    open fun prepareDelayedInsertsBuffers() {
        if (this.searchFields == null) {
            this.searchFields = SearchFields()
        }
    }

    abstract fun getPlotNote(): PlotNoteBase?

    open fun setHasPreviewCover(hasPreviewCover: Boolean) {

    }

    abstract fun isBackdropStillUsed(): Boolean

    /**
     * Removes the files owned by this item. Front covers and backdrop go only when the cover is
     * not custom and the backdrop is not used elsewhere, and the back cover goes unless it is
     * custom; the transient flag skips all of it.
     */
    open suspend fun prepareForDelete() {
        if (mTransientLeaveTheCoversAloneExclamationMark) {
            return
        }
        if (!this.mHasCustomCover && !this.isBackdropStillUsed()) {
            clearFrontCovers()
            // clearBackdrop checks isBackdropStillUsed again, so the backdrop file is kept
            // whenever it is in use.
            clearBackdrop()
        }
        if (!mHasCustomBackCover) {
            if (!this.backCoverPath.isNullOrEmpty()) {
                FileUtils.deleteQuietly(File(this.backCoverPath))
            }
            this.backCoverPath = null
        }
    }

    /**
     * Stores the file under a new random name in backCoverImagePath. Without useCopy, SaveImage
     * writes it at the 600 by 1000 limits also held by the FRONT_COVER_LARGE constants, and a
     * failed write sets the path to null, after which the old file is deleted too. With useCopy
     * the bytes are copied or moved as they are and a failure keeps the old path. A null or
     * missing file changes nothing.
     */
    open fun setBackCoverFile(file: File?, useCopy: Boolean, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        if (file == null || !file.exists()) {
            return
        }

        val fileName = UUID.randomUUID().toString() + ".jpg"
        // The old file is deleted only after the path has changed, so a failed copy or move keeps
        // the current back cover.
        val oldBackCoverPath = this.backCoverPath

        val path: String = pathHelper.backCoverImagePath + fileName

        // Without useCopy the image is rescaled; otherwise it is copied or moved as is
        if (!useCopy) {
            val hasScaled = SaveImage.setImage(file, path, 600, 1000)
            if (!hasScaled) {
                this.backCoverPath = null
            }
            else {
                this.backCoverPath = path
            }

            if (setCoverMethod == SetCoverMethod.MOVE) {
                // With MOVE the source is deleted even when writing the image failed.
                file.delete()
            }
        }
        else {
            if (setCoverMethod == SetCoverMethod.COPY) {
                try {
                    FileUtils.copyFile(file, File(path))
                    this.backCoverPath = path
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else if (setCoverMethod == SetCoverMethod.MOVE) {
                try {
                    Files.move(file, File(path))
                    this.backCoverPath = path
                }
                catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // Compares with the path after the update: an unchanged path means the copy or move failed
        // and the old file is still in use.
        if (StringUtils.isNotEmpty(oldBackCoverPath) && oldBackCoverPath != this.backCoverPath) {
            FileUtils.deleteQuietly(File(oldBackCoverPath))
        }
    }

    fun setBackCoverPath(path: String?) {
        backCoverPath = path
    }

    /**
     * Unlike the cover setters, the old backdrop is removed and the new path assigned before the
     * copy or move runs, so after a failed transfer backdropPath names a file that does not exist
     * and hasBackdrop returns false.
     */
    open fun setBackdrop(file: File?, useCopy: Boolean, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        if (file == null || !file.exists()) {
            return
        }

        val fileName = UUID.randomUUID().toString() + ".jpg"

        // The old file is kept when isBackdropStillUsed reports it in use.
        if (StringUtils.isNotEmpty(this.backdropPath) && !isBackdropStillUsed()) {
            FileUtils.deleteQuietly(File(this.backdropPath))
        }

        this.backdropPath = pathHelper.backdropImagePath + fileName
        if (setCoverMethod == SetCoverMethod.COPY) {
            try {
                FileUtils.copyFile(file, File(this.backdropPath))
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else if (setCoverMethod == SetCoverMethod.MOVE) {
            try {
                Files.move(file, File(this.backdropPath))
            }
            catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun setClzID(clzID: String?) {
        this.clzID = clzID
    }

    fun setCollectionStatus(collectionStatus: CollectionStatus) {
        this.collectionStatus = collectionStatus
    }

    /**
     * Stores the text as given; call fixCurrentValue to normalise it.
     */
    open fun setCurrentValue(currentValue: String?) {
        this.currentValue = currentValue
    }

    fun setDatabase(database: Database) {
        mDatabase = database
    }

    /**
     * Overridable; this version stores the three integer parts.
     */
    open fun setDateAdded(addedDate: Date?, addedDateYear: Int, addedDateMonth: Int, addedDateDay: Int) {
        setAddedDateYear(addedDateYear)
        setAddedDateMonth(addedDateMonth)
        setAddedDateDay(addedDateDay)
    }

    open fun setDateModified(modifiedDate: Date?, modifiedDateYear: Int, modifiedDateMonth: Int, modifiedDateDay: Int) {
        setLastModifiedDateYear(modifiedDateYear)
        setLastModifiedDateMonth(modifiedDateMonth)
        setLastModifiedDateDay(modifiedDateDay)
    }

    /**
     * Same flow as setBackCoverFile, for the large front cover. frontCoverSmallPath is left
     * unchanged, so hasCover keeps its earlier answer whatever happens to the large file.
     */
    open fun setFrontCoverFile(file: File?, useCopy: Boolean, coverCacheVersion: Long, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        if (file == null || !file.exists()) {
            return
        }

        val largeFileName = UUID.randomUUID().toString() + ".jpg"

        // The old large cover is deleted only after the path has changed, so a failed copy or move
        // keeps the current front cover.
        val oldLargePath = this.frontCoverLargePath


        val largePossiblePath = pathHelper.largeCoverImagePath + largeFileName

        if (!useCopy) {
            val hasScaled = SaveImage.setImage(file, largePossiblePath, 600, 1000)
            if (!hasScaled) {
                this.frontCoverLargePath = null
            }
            else {
                this.frontCoverLargePath = largePossiblePath
            }

            if (setCoverMethod == SetCoverMethod.MOVE) {
                file.delete()
            }
        }
        else {
            if (setCoverMethod == SetCoverMethod.COPY) {
                try {
                    FileUtils.copyFile(file, File(largePossiblePath))
                    this.frontCoverLargePath = largePossiblePath
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else if (setCoverMethod == SetCoverMethod.MOVE) {
                try {
                    Files.move(file, File(largePossiblePath))
                    this.frontCoverLargePath = largePossiblePath
                }
                catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // An unchanged path means the copy or move failed, so the current large cover is kept.
        if (StringUtils.isNotEmpty(oldLargePath) && oldLargePath != this.frontCoverLargePath) {
            FileUtils.deleteQuietly(File(oldLargePath))
        }
    }

    /**
     * Changes only the path; the previous file stays on disk.
     */
    open fun setFrontCoverLargePath(frontCoverLargePath: String?) {
        this.frontCoverLargePath = frontCoverLargePath
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    open fun setPurchasePrice(purchasePrice: String?) {
        this.purchasePrice = purchasePrice
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Set before a delete to keep the cover files when prepareForDelete runs.
     */
    fun setTransientLeaveTheCoversAloneExclamationMark(value: Boolean) {
        mTransientLeaveTheCoversAloneExclamationMark = value
    }

    /**
     * Writes the same field as setUsn.
     */
    fun setUSN(USN: Int) {
        this.mUSN = USN
    }

    /**
     * Casts the wrapped value to the storage type's class; a mismatch, such as an Int for a
     * DECIMAL field or a null for INT, DECIMAL or BOOLEAN, throws. FILE values are stored as text
     * through setUdfString.
     */
    suspend fun setUdf(base: UdfDefinitionBase, udfValue: UdfValue<*>) {
        if (CLZApplication.DEBUG) {
            // The field name is logged only in debug builds.
            Log.d("UDF", "setting udf: ${base.name}")
        }

        when (base.storageType) {
            UdfStorageType.STRING -> {
                setUdfString(base, udfValue.value as String?)
            }
            UdfStorageType.INT -> {
                setUdfInt(base, udfValue.value as Int)
            }
            UdfStorageType.DECIMAL -> {
                setUdfDecimal(base, udfValue.value as BigDecimal)
            }
            UdfStorageType.BOOLEAN -> {
                setUdfBoolean(base, udfValue.value as Boolean)
            }
            UdfStorageType.DATE -> {
                setUdfDate(base, udfValue.value as SimpleDate?)
            }
            UdfStorageType.LOOKUP_MULTI -> {
                setUdfLookupMulti(base, udfValue.value as List<SimpleLookupItem>)
            }
            UdfStorageType.LOOKUP_SINGLE -> {
                setUdfLookupSingle(base, udfValue.value as SimpleLookupItem?)
            }
            UdfStorageType.FILE -> {
                setUdfString(base, udfValue.value as String?)
            }
            null -> {
                throw IllegalStateException("setudf failed")
            }
        }
    }

    suspend fun setUdfBoolean(base: UdfDefinitionBase, value: Boolean) {
        // Booleans go into the number storage as 1 or 0, the form getUdfBoolean and
        // exportUdfToSyncXml expect.
        val dbNumber = if (value) 1 else 0
        mDatabase.helper.setUdfNumber(base, dbNumber, this.id)
    }
    suspend fun setUdfDate(base: UdfDefinitionBase, value: SimpleDate?) {
        mDatabase.helper.setUdfDate(base, value, this.id)
    }
    suspend fun setUdfDecimal(base: UdfDefinitionBase, value: BigDecimal) {
        // Decimals are stored as integers with two decimal places
        val multiplier = 2

        // Example: 12.5 becomes 1250, read back by getUdfDecimal as 12.50.
        val dbValue = value.toIntWithNumDecimals(multiplier)
        mDatabase.helper.setUdfNumber(base, dbValue, this.id)
    }
    suspend fun setUdfInt(base: UdfDefinitionBase, value: Int) {
        mDatabase.helper.setUdfNumber(base, value, this.id)
    }
    suspend fun setUdfLookupMulti(base: UdfDefinitionBase, value: List<SimpleLookupItem>) {
        mDatabase.helper.setUdfLookupMulti(base, value, this.id)
    }
    suspend fun setUdfLookupSingle(base: UdfDefinitionBase, value: SimpleLookupItem?) {
        mDatabase.helper.setUdfLookupSingle(base, value, this.id)
    }
    suspend fun setUdfString(base: UdfDefinitionBase, value: String?) {
        mDatabase.helper.setUdfText(base, value, this.id)
    }

    /**
     * Subclasses fill the search text; getSearchFields creates the object on demand.
     */
    abstract suspend fun updateSearchFields(importing: Boolean)

    abstract fun performDelayedInserts()
    abstract fun syncDuplicateFields()
    abstract fun updateWithCoreXml(
        context: Context?,
        mark: BookMark?,
        settings: CoreUpdateSettings?,
        searchParameters: CoreSearchParameters?,
        prefs: Prefs?,
        helper: FilePathHelper?
    ): Boolean

    /**
     * Reports all five flags false, meaning no images changed; subclasses that update covers from
     * Core override it.
     */
    open fun updateCoversWithCoreXml(
        mark: BookMark,
        settings: UpdateImageSettings,
        prefs: Prefs,
        helper: FilePathHelper
    ): ImageUpdateResult {
        return ImageUpdateResult(false, false, false, false, false)
    }

    abstract val progressString: String
    abstract val updateAutoProgressString: String
    abstract fun exportToSubmitToCoreXml(): String?

    abstract fun updateDataWithCollectibleInfoXml(
        context: Context?,
        mark: BookMark?,
        settings: CoreUpdateSettings?,
        searchParameters: CoreSearchParameters?,
        prefs: Prefs?,
        helper: FilePathHelper?
    ): Boolean

    abstract fun updateCoversWithCollectibleInfoXml(
        mark: BookMark?,
        settings: UpdateImageSettings?,
        prefs: Prefs?,
        helper: FilePathHelper?
    ): ImageUpdateResult


    abstract fun <T : PlotNoteBase?> setPlotNote(plotNote: T)

    abstract override val cloudV2HasCustomBoxSetCover: Boolean

    abstract override val cloudV2HasCustomBoxSetBackCover: Boolean

    abstract fun isLinked(): Boolean

    /** The searches that fetch this collectible's details from Core. */
    abstract fun generateCoreSearches(parametersBase: CoreSearchParametersBase): List<CoreSearch>

    /** Updates the data from the details XML of searchResult; true when something changed. */
    abstract fun updateWithSearchResult(searchResult: CoreSearchResult?, updateType: UpdateFromCoreType, isCheckedOut: Boolean, parametersBase: CoreSearchParametersBase): Boolean

    /**
     * Reports the subclass's isLinked answer to the sync interface.
     */
    override
    fun syncableItemIsLinked(): Boolean {
        return isLinked()
    }

    abstract fun setDefaultValues()
    abstract fun updateConflictWithWithSyncItem(syncItem: SyncItem?)

    abstract fun clearClzCoreIds()

    /**
     * Takes the USN first, then applies the user-defined values from the item's bookmark. It
     * returns true whenever parsing does not throw, and being open, an override of
     * updateWithConnectSyncXml also runs here.
     */
    suspend fun updateWithSyncItem(syncItem: SyncItem, helper: FilePathHelper, prefs: Prefs): Boolean {
        mUSN = syncItem.getUsn()
        updateWithConnectSyncXml(syncItem.getBookMark(), helper, prefs)
        return true
    }

    abstract suspend fun toTemplateXML(
        dest: XMLStringBuilder,
        settings: Prefs,
        license: License,
        helper: FilePathHelper,
        formatter: CurrencyManager?,
        inTransition: Boolean,
        sampleData: Boolean,
        webThumb: String?
    )

    /**
     * Uses today's date, the same step copyFrom uses for the added date.
     */
    fun updateDateAddedToNow() {
        val cal = Date()
        setDateAdded(Date(), CLZUtils.getYear(cal), CLZUtils.getMonth(cal), CLZUtils.getDayOfMonth(cal))
    }

    /**
     * Holds one mutable Boolean result.
     */
    class UpdateResult {
        var mResult: Boolean = false
    }

    /**
     * Carries whether back covers should be downloaded; the default updateCoversWithCoreXml does
     * not read it.
     */
    open class UpdateImageSettings(private val mDownloadBackCovers: Boolean) {
        fun shouldDownloadBackCovers(): Boolean {
            return mDownloadBackCovers
        }
    }
    /**
     * Tells updateWithSearchResult whether data comes from a Core add, a sync add or a Core
     * update.
     */
    enum class UpdateFromCoreType {
        ADD_FROM_CORE,
        ADD_FROM_SYNC,
        UPDATE_FROM_CORE
    }

    companion object {
        /**
         * Returns null for a null item instead of throwing.
         */
        @JvmStatic
        fun safeGetDisplayName(item: LookUpItem?): String? {
            if (item != null){
                return item.displayName
            }else{
                return null
            }
        }

        /**
         * These names match the columnName values on the fields above; subcollection_id has no
         * field here because subclasses map subCollection.
         */
        const val COLUMN_NAME_CLZID: String = "clzID"
        @JvmField
        val COLUMN_NAME_SEARCHFIELDS: String = "searchfields_id"
        @JvmField
        val COLUMN_NAME_SUBCOLLECTION: String = "subcollection_id"
        @JvmField
        val COLUMN_NAME_TITLE: String = "title"
        @JvmField
        val COLUMN_NAME_SORT_TITLE: String = "sortTitle"
        const val COLUMN_NAME_QUANTITY: String = "quantity"
        @JvmField
        val COLUMN_NAME_ADDED_DATE_YEAR: String = "addedDateYear"
        @JvmField
        val COLUMN_NAME_ADDED_DATE_MONTH: String = "addedDateMonth"
        @JvmField
        val COLUMN_NAME_ADDED_DATE_DAY: String = "addedDateDay"
        @JvmField
        val COLUMN_NAME_LAST_MODIFIED_DATE_YEAR: String = "lastModifiedDateYear"
        @JvmField
        val COLUMN_NAME_LAST_MODIFIED_DATE_MONTH: String = "lastModifiedDateMonth"
        @JvmField
        val COLUMN_NAME_LAST_MODIFIED_DATE_DAY: String = "lastModifiedDateDay"
        const val COLUMN_NAME_CURRENT_VALUE: String = "currentValue"
        const val COLUMN_NAME_PURCHASE_PRICE: String = "purchasePrice"
        @JvmField
        val COLUMN_NAME_PURCHASE_DATE_YEAR: String = "purchaseDateYear"
        @JvmField
        val COLUMN_NAME_PURCHASE_DATE_MONTH: String = "purchaseDateMonth"
        @JvmField
        val COLUMN_NAME_PURCHASE_DATE_DAY: String = "purchaseDateDay"
        @JvmField
        val COLUMN_NAME_INDEX: String = "index"
        @JvmField
        val COLUMN_NAME_CONNECT_HASH: String = "connectHash"
        @JvmField
        val COLUMN_NAME_COLLECTION_STATUS: String = "collectionStatus"
        @JvmField
        val COLUMN_NAME_USN: String = "usn"
        @JvmField
        val COLUMN_NAME_ID: String = "id"
        @JvmField
        val COLUMN_NAME_DIRTY: String = "dirty"
        @JvmField
        val COLUMN_NAME_FRONT_COVER_SMALL_PATH: String = "frontCoverSmallPath"
        @JvmField
        val COLUMN_NAME_FRONT_COVER_LARGE_PATH: String = "frontCoverLargePath"
        const val COLUMN_NAME_BACK_COVER_PATH: String = "backCoverPath"
        const val COLUMN_NAME_HAS_CUSTOM_COVER: String = "hasCustomCover"
        const val COLUMN_NAME_HAS_CUSTOM_BACK_COVER: String = "hasCustomBackCover"
        const val COLUMN_NAME_BACKDROP_PATH: String = "backdropPath"


        /**
         * Same limits as the 600 and 1000 passed to SaveImage in setBackCoverFile and
         * setFrontCoverFile.
         */
        const val FRONT_COVER_LARGE_MAX_HEIGHT: Int =  1000
        const val FRONT_COVER_LARGE_MAX_WIDTH: Int = 600

        private val LOG: String = Collectible::class.java.name

        /**
         * Writes one udfvalue element holding a title and a value child.
         */
        private fun exportUdfToDetailXmlAppendUdfValue(builder: XMLStringBuilder, title: String, value: String) {
            builder.appendOpenTag("udfvalue")
            builder.appendWithTagName(title, "title")
            builder.appendWithTagName(value, "value")
            builder.appendCloseTag("udfvalue")
        }

        /**
         * A displayType naming a known currency wins: the result is its symbol, a space, then the
         * value. Otherwise the control type picks a unit suffix, so 250 with WEIGHT_IN_GRAMMES
         * gives "250 g". TIME uses the user's time display format only for Int values; anything
         * else is plain toString.
         */
        private fun exportUdfToDetailXmlFormatNumericValue(currencyManager: CurrencyManager, prefs: Prefs, value: Any, udfDefinition: UdfDefinitionBase): String {
            val currency = currencyManager.getCurrencyForCodeNullable(udfDefinition.displayType)

            if (currency != null) {
                return currency.symbol + " " + value
            } else {
                when (udfDefinition.controlType) {
                    UdfControlType.TIME -> return if (value is Int) {
                        prefs.timeDisplayFormat.getDisplayString(value)
                    } else {
                        value.toString()
                    }
                    UdfControlType.PERCENTAGE -> return value.toString() + "%"
                    UdfControlType.WEIGHT_IN_GRAMMES -> return value.toString() + " g"
                    UdfControlType.WEIGHT_IN_OUNCES -> return value.toString() + " oz"
                    UdfControlType.WEIGHT_IN_KG -> return value.toString() + " kg"
                    UdfControlType.WEIGHT_IN_POUNDS -> return value.toString() + " lb"
                    UdfControlType.LENGTH_IN_CM -> return value.toString() + " cm"
                    UdfControlType.LENGTH_IN_MM -> return value.toString() + " mm"
                    UdfControlType.LENGTH_IN_INCHES -> return value.toString() + " inch"
                    else -> return value.toString()
                }
            }
        }
    }
}
