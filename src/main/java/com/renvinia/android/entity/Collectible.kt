package com.renvinia.android.entity

import android.content.Context
import android.graphics.Bitmap
import com.renvinia.CLZUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.Database
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.j256.ormlite.field.DatabaseField
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

abstract class Collectible : Serializable, SyncableItem {

    @DatabaseField(columnName = "backCoverPath")
    private var backCoverPath: String? = null

    @DatabaseField(columnName = "backdropPath")
    private var backdropPath: String? = null

    @DatabaseField(columnName = "clzID")
    private var clzID: String? = null

    @DatabaseField(columnName = "collectionStatus")
    private var collectionStatus: CollectionStatus? = null

    @DatabaseField(columnName = "connectHash", index = true)
    private var connectHash: String? = null

    @DatabaseField(columnName = "currentValue")
    private var currentValue: String? = null

    @DatabaseField(columnName = "frontCoverLargePath")
    private var frontCoverLargePath: String? = null

    @DatabaseField(columnName = "frontCoverSmallPath")
    private var frontCoverSmallPath: String? = null

    /**
     * Marked as the id column rather than generated, so the value must be set before the row is
     * first stored.
     */
    @DatabaseField(columnName = "id", id = true)
    private var id: Int = 0

    @DatabaseField(columnName = "index")
    private var index: Int = 0

    @DatabaseField(columnName = "addedDateDay")
    private var mAddedDateDay: Int = 0

    @DatabaseField(columnName = "addedDateMonth")
    private var mAddedDateMonth: Int = 0

    @DatabaseField(columnName = "addedDateYear")
    private var mAddedDateYear: Int = 0

    /**
     * Not a database column, so every loaded item starts with no cached sort title.
     */
    private var mCachedSortTitle: String? = null

    /**
     * Must be assigned before prepareForDelete or any udf method is called, since they all go
     * through it.
     */
    lateinit var mDatabase: Database
        protected set

    @DatabaseField(columnName = "dirty")
    private var mDirty: Boolean = false

    @DatabaseField(columnName = "hasCustomBackCover")
    private var mHasCustomBackCover: Boolean = false

    @DatabaseField(columnName = "hasCustomCover")
    private var mHasCustomCover: Boolean = false

    @DatabaseField(columnName = "lastModifiedDateDay")
    private var mLastModifiedDateDay: Int = 0

    @DatabaseField(columnName = "lastModifiedDateMonth")
    private var mLastModifiedDateMonth: Int = 0

    @DatabaseField(columnName = "lastModifiedDateYear")
    private var mLastModifiedDateYear: Int = 0

    // When set, deleting this item leaves its cover files in place
    private var mTransientLeaveTheCoversAloneExclamationMark: Boolean = false

    @DatabaseField(columnName = "usn")
    private var mUSN: Int = 0

    /**
     * No columnName is given, so the column is named after the field itself, which matches
     * COLUMN_NAME_PURCHASE_DATE_YEAR and its month and day siblings.
     */
    @DatabaseField
    private var purchaseDateDay: Int = 0

    @DatabaseField
    private var purchaseDateMonth: Int = 0

    @DatabaseField
    private var purchaseDateYear: Int = 0

    @DatabaseField(columnName = "purchasePrice")
    private var purchasePrice: String? = null

    @DatabaseField(columnName = "quantity")
    private var quantity: Int = 0

    @DatabaseField(columnName = "sortTitle")
    private var rawSortTitle: String? = null

    /**
     * Saving the item also creates its search fields row, and loading it also loads that row.
     */
    @DatabaseField(columnName = "searchfields_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private var searchFields: SearchFields? = null

    @DatabaseField(columnName = "title")
    private var title: String? = null

    val frontCover: Bitmap?
        get() {
            return try {
                val ref = frontCoverLargePath
                if (ref == null) {
                    null
                } else {
                    MediaStorageManager.instance?.getLargeImageForCollectibleFromPath(ref)
                }
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                null
            }
        }

    @Throws(IOException::class)
    fun getFrontCoverThumbnail(context: Context?): Bitmap {
        // The small path may be null here; it is passed on to the manager without checking.
        val ref = frontCoverSmallPath
        return MediaStorageManager.getInstance(context)
            .getSmallImageForCollectibleFromPath(context, ref)
    }

    @Throws(IOException::class)
    open fun setFrontCoverFile(sourceFile: File?, moveFile: Boolean, targetSizeKB: Long, pathHelper: FilePathHelper?, setCoverMethod: SetCoverMethod?) {
        // A null source throws before anything is cleared, so the current cover is left untouched.
        if (sourceFile == null) {
            throw IllegalArgumentException("Missing source file")
        }
        // The old cover files are deleted and both paths nulled first. If sourceFile does not
        // exist, the paths stay null, so the item ends up with no front cover rather than keeping
        // the old one.
        clearFrontCovers()
        var smallResultFilePath: String? = null
        var largeResultFilePath: String? = null
        if (sourceFile.exists()) {
            // Throws a NullPointerException if no manager instance exists, after the old covers
            // have already been cleared.
            val mediaStorageManager = MediaStorageManager.instance!!
            val resultingPaths = mediaStorageManager.saveFrontCoverFileForCollectible(sourceFile, false, moveFile, targetSizeKB, this, pathHelper, setCoverMethod)
            largeResultFilePath = resultingPaths.largeFilePath
            smallResultFilePath = resultingPaths.smallFilePath
        }
        frontCoverSmallPath = smallResultFilePath
        frontCoverLargePath = largeResultFilePath
    }

    /**
     * The large image is tried first. If it is missing or unreadable, the thumbnail is used
     * instead. The result is null only when both fail.
     */
    val frontCoverForDisplay: Bitmap?
        get() {
            var cover: Bitmap? = null
            try {
                val ref = frontCoverLargePath
                if (ref != null) {
                    val manager: MediaStorageManager = MediaStorageManager.getInstance(null)
                    cover = manager.getLargeImageForCollectibleFromPath(ref)
                }
            } catch (ioe: IOException) {
                // consume exception
            }
            if (cover == null) {
                // The thumbnail lookup has its own IOException catch, so this fallback cannot
                // throw.
                cover = frontCoverThumbnailFromFile
            }
            return cover
        }

    val frontCoverThumbnailFromFile: Bitmap?
        get() {
            return try {
                getFrontCoverThumbnail(null)
            } catch (ioe: IOException) {
                null
            }
        }

    val frontCoverFromFile: Bitmap?
        get() {
            return try {
                val ref = frontCoverLargePath
                if (ref == null) {
                    null
                } else {
                    MediaStorageManager.instance?.getLargeImageForCollectibleFromPath(ref)
                }
            } catch (ioe: IOException) {
                null
            }
        }

    @Throws(IOException::class)
    fun getFrontCoverScaledToScreen(sizeDialog: Boolean): Bitmap? {
        val ref = frontCoverLargePath
        return MediaStorageManager.getInstance(null).getLargeImageForCollectibleFromPathForListDisplay(ref, sizeDialog)
    }

    open fun clearFrontCovers() {
        try {
            val mediaStorageManager: MediaStorageManager? = MediaStorageManager.getInstance(null)
            mediaStorageManager?.deleteFrontCoversForCollectible(this)
        } catch (ioe: IOException) {
            // consume exception
        }
        // The paths are nulled even when deletion threw an IOException, so the record no longer
        // refers to files that may still be on disk.
        frontCoverLargePath = null
        frontCoverSmallPath = null
    }

    val backCover: Bitmap?
        get(){
            return try {
                // With no back cover path, the getter returns null before the manager is touched.
                // The manager instance must exist, otherwise this throws a NullPointerException
                // that the IOException catch does not handle.
                val ref = backCoverPath?:return null
                MediaStorageManager.instance!!.getBackCoverForCollectibleFromPath(ref)
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                return null
            }
        }

    @Throws(IOException::class)
    open fun setBackCoverFile(sourceFile: File?, moveFile: Boolean, pathHelper: FilePathHelper?, setCoverMethod: SetCoverMethod?) {
        // Unlike the front cover, a null or missing source file throws here before anything is
        // cleared, so the old back cover stays in place.
        require(!(sourceFile == null || !sourceFile.exists())) { "Missing source file" }
        clearBackCover()
        val mediaStorageManager: MediaStorageManager = MediaStorageManager.getInstance(null)
        backCoverPath = mediaStorageManager.saveBackCoverFileForCollectible(sourceFile, moveFile, this, pathHelper, setCoverMethod)
    }
    fun clearBackCover() {
        try {
            val ref = backCoverPath
            val mediaStorageManager: MediaStorageManager = MediaStorageManager.getInstance(null)
            mediaStorageManager.deleteBackCoverFromPath(ref)
        } catch (ioe: IOException) {
            // consume exception
        }
        backCoverPath = null
    }

    open fun clearBackdrop() {
        try {
            val ref = backdropPath
            // When no manager is returned, the method exits here and backdropPath keeps its value.
            val mediaStorageManager: MediaStorageManager = MediaStorageManager.getInstance(null)?: return
            mediaStorageManager.deleteBackdropFromPath(ref)
        } catch (ioe: IOException) {
            // consume exception
        }
        backdropPath = null
    }

    fun id(): Int {
        return id
    }

    abstract var subCollection: SubCollectionBase?

    fun getSearchFields(): SearchFields? {
        // Created lazily, so setTitle can write the title search field even on a fresh item or
        // after setSearchFields(null).
        if (searchFields == null) {
            searchFields = SearchFields()
        }
        return searchFields
    }

    fun setSearchFields(mSearchFields: SearchFields?) {
        searchFields = mSearchFields
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(mTitle: String?) {
        title = mTitle
        // The search-field copy of the title is kept in step with the title column.
        getSearchFields()!!.fieldTITLEdata = mTitle
    }

    val sortTitle: String?
        get() = mCachedSortTitle ?: rawSortTitle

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
     * Only the year, month and day parts are stored, not the Date itself. A null date zeroes all
     * three, whatever numbers were passed in.
     */
    open fun setDateAdded(addedDate: Date?, addedDateYear: Int, addedDateMonth: Int, addedDateDay: Int) {
        var mAddedDateYear = addedDateYear
        var mAddedDateMonth = addedDateMonth
        var mAddedDateDay = addedDateDay
        if (addedDate == null) {
            mAddedDateYear = 0
            mAddedDateMonth = 0
            mAddedDateDay = 0
        }
        setAddedDateYear(mAddedDateYear)
        setAddedDateMonth(mAddedDateMonth)
        setAddedDateDay(mAddedDateDay)
    }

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
     * The price is kept as text. A null column gives null without any parsing.
     */
    fun getPurchasePrice():Double?{
        return purchasePrice?.let {
            return@let CLZUtils.parseDoubleOrNull(it)
        }
    }
    fun setPurchasePrice(mPurchasePrice:Double?){
        // Null clears the column. Any other value is stored as the text returned by the
        // two-decimal formatter.
        purchasePrice = mPurchasePrice?.let { return@let CLZUtils.format2DecimalsStandardRounding(mPurchasePrice) }
    }

    fun getCollectionStatus():CollectionStatus {
        // Rows stored with no status read back as NONE, so callers never get null here.
        return collectionStatus?: CollectionStatus.NONE
    }
    fun setCollectionStatus(status:CollectionStatus?){
        // Null is stored as NONE, which keeps the column and the getter consistent.
        collectionStatus = status?:CollectionStatus.NONE
    }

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

    var qty: Int
        get() = quantity
        set(quantity) {
            this.quantity = quantity
        }

    /**
     * Same text storage as the purchase price.
     */
    fun getmCurrentValue():Double?{
        return currentValue?.let {
            return@let CLZUtils.parseDoubleOrNull(it)
        }
    }
    fun setmCurrentValue(mCurrentValue:Double?){
        currentValue = mCurrentValue?.let { return@let CLZUtils.format2DecimalsStandardRounding(mCurrentValue) }
    }

    val dateAdded: Date?
        get() {
            // This starts from the current time, so only the date parts come from the stored
            // fields. When no date was set, the parts are 0, not null.
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = addedDateYear
            calendar[Calendar.MONTH] = addedDateMonth
            calendar[Calendar.DAY_OF_MONTH] = addedDateDay
            return calendar.time
        }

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

    fun isDirty(): Boolean {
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

    open val collectionDetailSubtitleForDialog: String?
        get() {
            return null
        }

    open val collectibleTypeName: String?
        get() {
            return null
        }

    open fun setCollectibleTypeId(collectibleTypeID: Long) {
        // to be overridden
    }

    open fun getPrefillData(prefs: Prefs): PrefillData? {
        return null
    }

    @Throws(IOException::class)
    open fun getCoverThumbnail(context:Context):Bitmap{
        return getFrontCoverThumbnail(context)
    }

    open fun hasCover(): Boolean {
        // Only the small path is checked, so an item with just a large path counts as having no
        // cover.
        return frontCoverSmallPath != null
    }

    /**
     * Covers are copied only when the other item's file exists on disk. Otherwise this item's own
     * covers are kept as they are. The added date is set to now instead of copied, while the
     * last-modified date is copied. id, usn, connectHash and index are not taken over.
     */
    open suspend fun copyFrom(collectible: Collectible, pathHelper: FilePathHelper) {
        title = collectible.title
        // This goes through the setter so any cached sort title is dropped along with the old raw
        // value.
        setSortTitle(collectible.rawSortTitle)
        collectionStatus = collectible.collectionStatus
        val largeCoverPath = collectible.frontCoverLargePath
        if (largeCoverPath != null && File(largeCoverPath).exists()) {
            setFrontCoverFile(File(largeCoverPath), true, 0L, pathHelper, SetCoverMethod.COPY)
        }
        val otherBackCoverPath = collectible.backCoverPath
        if (otherBackCoverPath != null && File(otherBackCoverPath).exists()) {
            setBackCoverFile(File(otherBackCoverPath), true, pathHelper, SetCoverMethod.COPY)
        }
        clzID = collectible.clzID
        // Marks the copy as changed so its stored row differs from a clean, unchanged one.
        setDirty(true)
        purchaseDateYear = collectible.purchaseDateYear
        purchaseDateMonth = collectible.purchaseDateMonth
        purchaseDateDay = collectible.purchaseDateDay
        quantity = collectible.quantity
        val date = Date()
        setDateAdded(date, CLZUtils.getYear(date), CLZUtils.getMonth(date), CLZUtils.getDayOfMonth(date))
        subCollection = collectible.subCollection
        setLastModifiedDateYear(collectible.mLastModifiedDateYear)
        setLastModifiedDateMonth(collectible.mLastModifiedDateMonth)
        setLastModifiedDateDay(collectible.mLastModifiedDateDay)
        setHasCustomCover(collectible.hasCustomCover())
        setHasCustomBackCover(collectible.hasCustomBackCover())
    }

    /**
     * Cover files survive when the transient flag is set, but the user-field values for this id
     * are cleared in every case. mDatabase must be initialised first, or this throws
     * UninitializedPropertyAccessException.
     */
    open suspend fun prepareForDelete() {
        if (!mTransientLeaveTheCoversAloneExclamationMark) {
            clearFrontCovers()
            clearBackCover()
            clearBackdrop()
        }
        mDatabase.helper.udfClearValuesForCollectibleId(id)
    }

    abstract suspend fun generateConnectXML(pathHelper: FilePathHelper): String?

    open suspend fun getCloudV2XML(pathHelper: FilePathHelper): String? {
        return generateConnectXML(pathHelper)
    }

    @Throws(Exception::class)
    suspend fun setUdf(udfDefinition: UdfDefinitionBase, udfValue: UdfValue<*>?) {
        mDatabase.helper.udfSetValue(id, udfDefinition, udfValue)
    }

    suspend fun getUdfValue(udfDefinition: UdfDefinitionBase): UdfValue<*>? {
        return mDatabase.helper.udfGetValue(id, udfDefinition)!!
    }

    @Throws(Exception::class)
    suspend fun getUdfValues(udfDefinitions: Array<out UdfDefinitionBase>): MutableList<UdfValue<*>> {
        return mDatabase.helper.udfGetValues(id, udfDefinitions)
    }

    @Throws(Exception::class)
    suspend fun cleanupUdfDefinitions() {
        mDatabase.helper.udfDeleteOrphan()
    }

    fun onPubnubReceivedInsert(context: Context?) {}

    fun onPubnubReceivedUpdate(context: Context?) {}

    fun onPubnubReceivedDelete(context: Context?) {}

    suspend fun checkPubnub(oldItem:Collectible?, context:Context?) {}
    suspend fun applyQuickFillDataForEdit(prefillData: PrefillData?, prefs: Prefs?, udfDefinitions: MutableList<UdfDefinitionBase>) {
    }

    open suspend fun applyQuickFillDataForInitialAdd(prefillData: PrefillData, prefs: Prefs, udfDefinitions: List<UdfDefinitionBase>) {
        // Each prefilled value must belong to one of the given user defined fields
        for (udfPrefillValue in prefillData.udfPrefillValues) {
            val udfDefinition = udfDefinitions.firstOrNull { it.uuid == udfPrefillValue.udfId }
                ?: throw IllegalStateException("udfdefinition not found")
            setUdf(udfDefinition, udfPrefillValue.udfValue)
        }
    }

    open suspend fun applyQuickFillDataForCollectionStatusChange(prefillData: PrefillData, prefs: Prefs, udfDefinitions: List<UdfDefinitionBase>) {
    }

    open val lookupItems:HashMap<String, LookUpItem?>?
        get() {
            return null
        }

    open fun getUniqueIdentifier(): String? {
        return null
    }

    open fun getCoversForSharing(context: Context, shouldUseLargeCover: Boolean): MutableList<Bitmap?> {
        // The list always has exactly one entry, and that entry can be null when the chosen cover
        // cannot be read.
        val result = ArrayList<Bitmap?>()
        if (!shouldUseLargeCover) {
            result.add(frontCoverThumbnailFromFile)
        } else {
            result.add(frontCoverFromFile)
        }
        return result
    }

    open val detailHeaderLines: Array<ExportHeaderLine?>
        get() {
            return arrayOfNulls<ExportHeaderLine>(0)
        }

    open fun getDetailUDFs(context: Context): PairList<UdfLookupItem>{
        return PairList()
    }

    open fun getDetailUDFsGroups(context: Context):PairListList<UdfLookupItem> {
        return PairListList()
    }

    /**
     * Gets the url path to the export thumbnail, which may or may not be the app thumbnail.
     * @return path of the export thumbnail, or null if none
     */
    open val frontCoverSmallExportUrl:String?
        get(){
            // The small cover path is treated as a file name under the export thumbnail directory.
            // A slash is inserted only when the directory is absolute and the name is relative.
            // For example, "/exp/thumbs" and "a.jpg" give "/exp/thumbs/a.jpg", while "thumbs/" and
            // "a.jpg" are simply joined to "thumbs/a.jpg". A relative directory therefore has to
            // carry its own trailing separator.
            val fileName = frontCoverSmallPath ?: return null
            val path = MediaConfig.getInstance().exportThumbnailDir
            return if (path.startsWith("/") && !fileName.startsWith("/")) {
                "$path/$fileName"
            } else {
                path + fileName
            }
        }

    // Removes every character that is not a digit or a point
    private fun onlyDigits(value: String?): String? {
        if (value.isNullOrEmpty()) {
            return value
        }
        return "[^\\d.]".toRegex().replace(value, "")
    }

    // Cuts the part after the last point down to at most two characters
    private fun twoDigitsAfterPoint(value: String?): String? {
        if (!value.isNullOrEmpty()) {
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

    companion object {
        @JvmStatic
        fun safeGetDisplayName(item: LookUpItem?): String? {
            if (item != null){
                return item.displayName
            }else{
                return null
            }
        }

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


        const val FRONT_COVER_LARGE_MAX_HEIGHT: Int =  1000
        const val FRONT_COVER_LARGE_MAX_WIDTH: Int = 600

        private val LOG: String = Collectible::class.java.name

        private fun exportUdfToDetailXmlAppendUdfValue(builder: XMLStringBuilder, title: String, value: String) {
            builder.appendOpenTag("udfvalue")
            builder.appendWithTagName(title, "title")
            builder.appendWithTagName(value, "value")
            builder.appendCloseTag("udfvalue")
        }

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
