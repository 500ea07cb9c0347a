package com.renvinia.android.entity

import android.util.Log
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.SimpleDate
import com.renvinia.android.database.Database
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.SaveImage
import com.renvinia.android.util.toIntWithNumDecimals
import com.renvinia.android.util.VTDHelp
import com.google.common.io.Files
import com.j256.ormlite.field.DatabaseField
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils
import org.apache.commons.text.StringEscapeUtils

abstract class Collectible : Serializable, SyncableItem {
    @DatabaseField(columnName = "id", id = true)
    private var id = 0

    @DatabaseField(columnName = "index")
    private var index = 0

    @DatabaseField(columnName = "dirty")
    private var mDirty = false

    @DatabaseField(columnName = "title")
    private var title: String? = null

    @DatabaseField
    private var purchaseDateMonth = 0

    @DatabaseField
    private var purchaseDateDay = 0

    @DatabaseField
    private var purchaseDateYear = 0

    @DatabaseField(columnName = "sortTitle")
    private var rawSortTitle: String? = null
    private var mCachedSortTitle: String? = null

    private var mTransientLeaveTheCoversAloneExclamationMark = false

    lateinit var mDatabase: Database

    /**
     * On save ORMLite creates the SearchFields row if needed, and it loads that row whenever this
     * item is read.
     */
    @DatabaseField(columnName = "searchfields_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private var searchFields: SearchFields? = null

    @DatabaseField(columnName = "backdropPath")
    private var backdropPath: String? = null

    @DatabaseField(columnName = "backCoverPath")
    private var backCoverPath: String? = null

    @DatabaseField(columnName = "frontCoverLargePath")
    private var frontCoverLargePath: String? = null

    @DatabaseField(columnName = "collectionStatus")
    private var collectionStatus: CollectionStatus? = null

    @DatabaseField(columnName = "connectHash", index = true)
    private var connectHash: String? = null

    @DatabaseField(columnName = "hasCustomCover")
    private var mHasCustomCover = false

    @DatabaseField(columnName = "hasCustomBackCover")
    private var mHasCustomBackCover = false

    @DatabaseField(columnName = "currentValue")
    private var currentValue: String? = null

    @DatabaseField(columnName = "clzID")
    private var clzID: String? = null

    @DatabaseField(columnName = "purchasePrice")
    private var purchasePrice: String? = null

    @DatabaseField(columnName = "quantity")
    private var quantity = 0

    @DatabaseField(columnName = "usn")
    private var mUSN = 0

    open fun loadFromXML(bookMark: BookMark) {
        val nav = VTDHelp.getNavigatorAtBookMark(bookMark)

        // Every tag lookup first rewinds to the bookmarked item element, so tags can appear in any
        // order and a missing one does not move the cursor for the next lookup.
        bookMark.setCursorPosition()
        if (nav.toElement(2, "id")) {
            val textToken = nav.text
            // A text token of -1 means the element is empty; the field then keeps its previous
            // value. Non-numeric text in id, index or collectionstatus makes toInt() throw
            // NumberFormatException.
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
                // Replace "\r\n" before lone "\r": in the other order "a\r\nb" would become
                // "a\n\nb" instead of "a\nb".
                notes = Pattern.compile("\\r\\n").matcher(notes).replaceAll("\n")
                notes = Pattern.compile("\\r").matcher(notes).replaceAll("\n")
                // When there is no plot note the parsed notes are dropped.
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
                this.collectionStatus = CollectionStatus.statusForCode(value)
            }
        }

        bookMark.setCursorPosition()
        if (nav.toElement(2, "currentvalue")) {
            val textToken = nav.text
            if (textToken != -1) {
                val currentValueString = nav.toString(textToken)
                this.currentValue = CLZStringUtils.removeCurrency(currentValueString)
            }
        }

        // Leaves the navigator back on the item element, so subclass overrides can keep reading
        // after calling super.
        bookMark.setCursorPosition()
    }

    /**
     * Returns null when the tag is absent, its id is 0 or less, or clazz has no accessible no-arg
     * constructor. Only the id is set. The cursor is restored either way.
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

    open fun prepareDelayedInsertsBuffers() {
        // An existing SearchFields is kept; one is created only when absent.
        if (this.searchFields == null) {
            this.searchFields = SearchFields()
        }
    }

    abstract fun getPlotNote(): PlotNoteBase?

    open fun setHasPreviewCover(hasPreviewCover: Boolean) {

    }

    abstract fun isBackdropStillUsed(): Boolean

    /**
     * Shared images are removed only when there is no custom cover and isBackdropStillUsed() is
     * false. The back cover file is removed unless it is custom, and the path is always cleared in
     * that case.
     */
    open suspend fun prepareForDelete() {
        if (!this.mHasCustomCover && !this.isBackdropStillUsed()) {
            this.mDatabase.dataManager.deleteImagesForItem(this)
        }
        if (!mHasCustomBackCover) {
            if (!this.backCoverPath.isNullOrEmpty()) {
                FileUtils.deleteQuietly(File(this.backCoverPath))
            }
            this.backCoverPath = null
        }
    }

    open fun setBackCoverFile(file: File?, useCopy: Boolean, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        // A missing source file leaves the current back cover untouched.
        if (file == null || !file.exists()) {
            return
        }

        // A fresh random name per call keeps the new image from overwriting any earlier file.
        val fileName = UUID.randomUUID().toString() + ".jpg"
        // The old file is deleted before the new one is written, so a failed write leaves no back
        // cover file.
        if (StringUtils.isNotEmpty(this.backCoverPath)) {
            FileUtils.deleteQuietly(File(this.backCoverPath))
        }

        val path: String = pathHelper.backCoverImagePath + fileName

        // Without useCopy the image is rescaled; otherwise it is copied or moved as is
        if (!useCopy) {
            val hasScaled = SaveImage.setImage(file, path, 600, 1000)
            // When scaling fails the path is cleared rather than left pointing at the deleted
            // file.
            if (!hasScaled) {
                this.backCoverPath = null
            }
            else {
                this.backCoverPath = path
            }

            // With MOVE the source is deleted even when scaling failed.
            if (setCoverMethod == SetCoverMethod.MOVE) {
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

    }

    fun setBackCoverPath(path: String?) {
        backCoverPath = path
    }

    open fun setBackdrop(file: File?, useCopy: Boolean, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        if (file == null || !file.exists()) {
            return
        }

        val fileName = UUID.randomUUID().toString() + ".jpg"

        // A backdrop that is still in use is kept on disk; only the path on this item changes.
        if (StringUtils.isNotEmpty(this.backdropPath) && !isBackdropStillUsed()) {
            FileUtils.deleteQuietly(File(this.backdropPath))
        }

        // The path is assigned before the copy or move and is kept even if the transfer throws.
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

    fun setConnectHash(connectHash: String?) {
        this.connectHash = connectHash
    }

    open fun setCurrentValue(currentValue: String?) {
        this.currentValue = currentValue
    }

    fun setDatabase(database: Database) {
        mDatabase = database
    }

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

    fun setDirty(dirty: Boolean) {
        mDirty = dirty
    }

    open fun setFrontCoverFile(file: File?, useCopy: Boolean, coverCacheVersion: Long, pathHelper: FilePathHelper, setCoverMethod: SetCoverMethod) {
        // A missing source file leaves the current front cover untouched.
        if (file == null || !file.exists()) {
            return
        }

        val largeFileName = UUID.randomUUID().toString() + ".jpg"

        // The old large cover is deleted before the new one is written.
        if (StringUtils.isNotEmpty(this.frontCoverLargePath)) {
            FileUtils.deleteQuietly(File(this.frontCoverLargePath))
        }


        val largePossiblePath = pathHelper.largeCoverImagePath + largeFileName

        if (!useCopy) {
            val hasScaled = SaveImage.setImage(file, largePossiblePath, 600, 1000)
            if (!hasScaled) {
                this.frontCoverLargePath = null
            }
            else {
                this.frontCoverLargePath = largePossiblePath
            }

            // With MOVE the source is deleted even when scaling failed.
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
    }

    open fun setFrontCoverLargePath(frontCoverLargePath: String?) {
        this.frontCoverLargePath = frontCoverLargePath
    }

    fun setHasCustomBackCover(hasCustomBackCover: Boolean) {
        mHasCustomBackCover = hasCustomBackCover
    }

    fun setHasCustomCover(hasCustomCover: Boolean) {
        mHasCustomCover = hasCustomCover
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setPurchaseDateDay(purchaseDateDay: Int) {
        this.purchaseDateDay = purchaseDateDay
    }

    fun setPurchaseDateMonth(purchaseDateMonth: Int) {
        this.purchaseDateMonth = purchaseDateMonth
    }

    fun setPurchaseDateYear(purchaseDateYear: Int) {
        this.purchaseDateYear = purchaseDateYear
    }

    open fun setPurchasePrice(purchasePrice: String?) {
        this.purchasePrice = purchasePrice
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun setSearchFields(searchFields: SearchFields?) {
        this.searchFields = searchFields
    }

    fun setSortTitle(sortTitle: String?) {
        this.rawSortTitle = sortTitle
        // Clears the cache so the next read is based on the new raw value.
        mCachedSortTitle = null
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setTransientLeaveTheCoversAloneExclamationMark(value: Boolean) {
        mTransientLeaveTheCoversAloneExclamationMark = value
    }

    fun setUSN(USN: Int) {
        this.mUSN = USN
    }

    /**
     * The value is cast to the type of the storage type. A mismatched value throws
     * ClassCastException, and a null value for INT, DECIMAL or BOOL throws NullPointerException.
     * FILE values are stored as text, like STRING.
     */
    suspend fun setUdf(base: UdfDefinitionBase, udfValue: UdfValue<*>) {
        if (CLZApplication.DEBUG) {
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
            UdfStorageType.BOOL -> {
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
            // A definition without a storage type cannot be stored.
            null -> {
                throw IllegalStateException("setudf failed")
            }
        }
    }

    suspend fun setUdfBoolean(base: UdfDefinitionBase, value: Boolean) {
        // Booleans share the numeric UDF column: true is stored as 1, false as 0.
        val dbNumber = if (value) 1 else 0
        // All UDF writes are keyed by this item's id, so the id must be set first.
        mDatabase.helper.setUdfNumber(base, dbNumber, this.id)
    }
    suspend fun setUdfDate(base: UdfDefinitionBase, value: SimpleDate?) {
        mDatabase.helper.setUdfDate(base, value, this.id)
    }
    suspend fun setUdfDecimal(base: UdfDefinitionBase, value: BigDecimal) {
        // Decimals are stored as integers with two decimal places
        val multiplier = 2

        // With two decimals, 12.34 is stored as 1234.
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
}
