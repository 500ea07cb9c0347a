package com.renvinia.android.entity

import android.content.Context
import com.renvinia.CLZUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.ImageUpdateResult
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.iap.License
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.sync.SyncItem
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.j256.ormlite.field.DatabaseField
import com.ximpleware.BookMark
import java.io.Serializable
import java.util.Date

abstract class Collectible : Serializable, SyncableItem {
    enum class UpdateFromCoreType {
        ADD_FROM_CORE,
        ADD_FROM_SYNC,
        UPDATE_FROM_CORE
    }

    /**
     * Primary key column. The UDF setters below use it to scope their writes.
     */
    @DatabaseField(columnName = "id", id = true)
    var id = 0

    @DatabaseField(columnName = "usn")
    private var mUSN = 0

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

    open fun updateCoversWithCoreXml(
        mark: BookMark,
        settings: UpdateImageSettings,
        prefs: Prefs,
        helper: FilePathHelper
    ): ImageUpdateResult {
        // By default, no image work happens: all five result flags are false. Subclasses that
        // handle covers override this.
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
    ): ImageUpdateResult?


    abstract val plotNote: PlotNoteBase

    abstract fun <T : PlotNoteBase?> setPlotNote(plotNote: T)

    companion object {
        // Returns null when no lookup item is given.
        fun safeGetDisplayName(lookupItem: LookUpItem?): String? {
            return lookupItem?.displayName
        }
    }

    abstract override val cloudV2HasCustomBoxSetCover: Boolean

    abstract override val cloudV2HasCustomBoxSetBackCover: Boolean

    abstract fun isLinked(): Boolean

    override
    /**
     * The sync layer's link check defers to the subclass's isLinked.
     */
    fun syncableItemIsLinked(): Boolean {
        return isLinked()
    }

    abstract fun setDefaultValues()
    abstract fun updateConflictWithWithSyncItem(syncItem: SyncItem?)


    abstract suspend fun generateConnectXML(helper: FilePathHelper?): String?


    open suspend fun updateWithConnectSyncXml(
        bookMark: BookMark,
        helper: FilePathHelper?,
        prefs: Prefs?
    ) {
        // The default passes this item to the shared implementation. Subclasses may override it to
        // do more.
        updateWithConnectSyncXmlImpl(this, bookMark, helper, prefs)
    }

    abstract fun clearClzCoreIds()

    abstract var subCollection: SubCollectionBase?

    suspend fun updateWithSyncItem(syncItem: SyncItem, helper: FilePathHelper?, prefs: Prefs?): Boolean {
        // Stores the sequence number from the sync item before its XML is applied to this item's
        // fields. The method always reports true.
        mUSN = syncItem.getUsn()
        updateWithConnectSyncXml(syncItem.getBookMark(), helper, prefs)
        return true
    }

    suspend fun setUdfLookupMulti(def: UdfDefinitionBase?, items: List<SimpleLookupItem>) {
        // Each UDF setter writes through the database helper, keyed by this item's id. A null
        // helper makes the !! throw a NullPointerException.
        mDatabase.helper!!.setUdfLookupMulti(def, items, id)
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

    suspend fun setUdfLookupSingle(def: UdfDefinitionBase?, lookupItem: SimpleLookupItem?) {
        mDatabase.helper!!.setUdfLookupItemSingle(def, lookupItem, id)
    }

    suspend fun setUdfInt(def: UdfDefinitionBase?, num: Int) {
        mDatabase.helper!!.setUdfNumber(def, num, id)
    }

    suspend fun setUdfString(def: UdfDefinitionBase?, text: String?) {
        mDatabase.helper!!.setUdfText(def, text, id)
    }

    fun updateDateAddedToNow() {
        val cal = Date()
        // The year, month and day are all read from the same Date, so the three parts agree with
        // each other.
        setDateAdded(Date(), CLZUtils.getYear(cal), CLZUtils.getMonth(cal), CLZUtils.getDayOfMonth(cal))
    }

    class UpdateResult {
        var mResult: Boolean = false
    }

    abstract fun isBackdropStillUsed(): Boolean

    /**
     * Holds one setting: whether back covers should be downloaded.
     */
    open class UpdateImageSettings(private val mDownloadBackCovers: Boolean) {
        fun shouldDownloadBackCovers(): Boolean {
            return mDownloadBackCovers
        }
    }
}
