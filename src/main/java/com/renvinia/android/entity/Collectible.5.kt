package com.renvinia.android.entity

import com.renvinia.XMLStringBuilder
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.j256.ormlite.field.DatabaseField
import java.io.Serializable
import java.math.BigDecimal
import java.util.Locale

// This file shows part 5 of 8 of the Collectible class: the UDF export to sync XML,
// the value fixers, and the cover, title and identifier accessors. The members below
// are declared in other parts and are used here:
//   val mDatabase: Database
//   suspend fun getCloudV2XMLSuspendImpl(collectible: Collectible, helper: FilePathHelper): Any?
//   fun onlyDigits(s: String?): String?
//   fun twoDigitsAfterPoint(s: String?): String?
//   val syncLogTitle: String?
//   suspend fun getUdfBoolean(base: UdfDefinitionBase): Boolean
//   suspend fun getUdfDate(base: UdfDefinitionBase): SimpleDate?
//   suspend fun getUdfDecimal(base: UdfDefinitionBase): BigDecimal
//   suspend fun getUdfInt(base: UdfDefinitionBase): Int
//   suspend fun getUdfLookupMulti(base: UdfDefinitionBase): List<SimpleLookupItem>
//   suspend fun getUdfLookupSingle(base: UdfDefinitionBase): SimpleLookupItem?
//   suspend fun getUdfString(base: UdfDefinitionBase): String?
//   fun hasCustomBackCover(): Boolean
//   fun hasCustomCover(): Boolean
abstract class Collectible: Serializable, SyncableItem {

    @DatabaseField(columnName = "connectHash",index = true)
    private var connectHash: String? = null

    @DatabaseField(columnName = "collectionStatus")
    private var collectionStatus: CollectionStatus? = null

    @DatabaseField(columnName = "title")
    private var title: String? = null

    @DatabaseField(columnName = "clzID")
    var clzID: String? = null

    // Purchase Info
    @DatabaseField(columnName = "purchasePrice")
    private var purchasePrice: String? = null

    @DatabaseField(columnName = "currentValue")
    private var currentValue: String? = null

    //Cloud V2
    override fun getCloudV2CoverPath(): String? = frontCoverLargePath
    override fun getCloudV2BackCoverPath(): String? = backCoverPath
    override fun getCloudV2HasCustomCover(): Boolean = hasCustomCover()
    override fun getCloudV2HasCustomBackCover(): Boolean = hasCustomBackCover()

    override suspend fun getCloudV2XML(filePathHelper: FilePathHelper): Any? {
        return getCloudV2XMLSuspendImpl(this, filePathHelper)
    }

    @DatabaseField(columnName = "frontCoverLargePath")
    var frontCoverLargePath: String? = null

    @DatabaseField(columnName = "backCoverPath")
    var backCoverPath: String? = null

    @DatabaseField(columnName = "backdropPath")
    open var backdropPath: String? = null

    open fun getBoxSetFrontCoverPath(filePathHelperInternal: FilePathHelper) : String?= null
    open fun getBoxSetBackCoverPath(filePathHelperInternal: FilePathHelper) : String?= null

    open fun finalizeAddFromCore() = Unit

    suspend fun exportUdfToSyncXml(builder: XMLStringBuilder) {
        val udfDefinitions = mDatabase.getHelper().getUdfDefinitions()
        // With no definitions at all, no "udfs" element is written. If definitions exist but every
        // value is skipped below, an empty "udfs" element is still written.
        if (udfDefinitions.isEmpty()) return

        builder.appendOpenTag("udfs")

        for (udfDefinition in udfDefinitions) {
            // Definitions without a storage type are skipped, since there is no way to read their
            // value.
            val storageType = udfDefinition.getStorageType() ?: continue

            when (storageType) {
                UdfStorageType.STRING, UdfStorageType.LONG_TEXT -> {
                    // Each branch skips a value left at its default (empty text, 0, zero decimal,
                    // false, no date, no lookup), so only set fields reach the XML.
                    if (getUdfString(udfDefinition).isNullOrEmpty()) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())
                    builder.appendWithTagName(getUdfString(udfDefinition) ?: "", "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.INT -> {
                    if (getUdfInt(udfDefinition) == 0) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())
                    builder.appendWithTagName(getUdfInt(udfDefinition), "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.DECIMAL -> {
                    // compareTo is used rather than equals because equals is scale-sensitive. With
                    // compareTo, "0.00" also counts as zero and is skipped.
                    if (BigDecimal.ZERO.compareTo(getUdfDecimal(udfDefinition)) == 0) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())
                    builder.appendWithTagName(getUdfDecimal(udfDefinition).toString(), "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.BOOLEAN -> {
                    // Only true values get this far, so the value is always written as the
                    // constant 1.
                    if (!getUdfBoolean(udfDefinition)) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())
                    builder.appendWithTagName(1, "value")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.DATE -> {
                    if (getUdfDate(udfDefinition) == null) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())

                    // Locale.US keeps ASCII digits on any device locale. Parts are zero-padded to
                    // 4-2-2 digits, e.g. month 3 and day 5 become "03" and "05".
                    getUdfDate(udfDefinition)?.let { udfDate ->
                        val dateString = String.format(Locale.US, "%04d-%02d-%02d",
                                udfDate.year(), udfDate.month(), udfDate.day())
                        builder.appendWithTagName(dateString, "value")
                    }

                    builder.appendCloseTag("udf")
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    if (getUdfLookupMulti(udfDefinition).isEmpty()) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())
                    builder.appendOpenTag("values")

                    for (lookupItem in getUdfLookupMulti(udfDefinition)) {
                        var sortName = lookupItem.getSortName()
                        // The "sort" attribute is added only when a sort name exists. Otherwise
                        // the value is written without it.
                        if (sortName != null) {
                            builder.appendWithTagName(lookupItem.getDisplayName(), "value", "sort", sortName)
                        } else {
                            builder.appendWithTagName(lookupItem.getDisplayName(), "value")
                        }
                    }

                    builder.appendCloseTag("values")
                    builder.appendCloseTag("udf")
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    val value = getUdfLookupSingle(udfDefinition)
                    if (value == null) continue

                    builder.appendOpenTagWithAttr("udf", "uuid", udfDefinition.getUuid())

                    getUdfLookupSingle(udfDefinition)?.let {
                        var sortName = it.getSortName()

                        if (sortName != null) {
                            builder.appendWithTagName(it.getDisplayName(), "value", "sort", sortName)
                        } else {
                            builder.appendWithTagName(it.getDisplayName(), "value")
                        }
                    }

                    builder.appendCloseTag("udf")
                }
            }
        }

        // Closes the "udfs" element opened before the loop, so the open and close tags always
        // pair.
        builder.appendCloseTag("udfs")
    }

    open fun getDisplayImagePath() : String? {
        return frontCoverLargePath
    }

    fun fixPurchasePrice() {
        // An amount with no decimal point gets ".00" appended before being cleaned, so "12" is
        // passed on as "12.00". Null or empty prices are left alone, so they never become ".00".
        if (!purchasePrice.isNullOrEmpty() && !purchasePrice!!.contains(".")) {
            purchasePrice = "$purchasePrice.00"
        }
        purchasePrice = twoDigitsAfterPoint(onlyDigits(purchasePrice))
    }

    fun fixCurrentValue() {
        // Same rule as fixPurchasePrice: null or empty values get no ".00" suffix.
        currentValue?.let { value ->
            if (value.isNotEmpty() && !value.contains(".")) {
                currentValue = "$currentValue.00"
            }
        }

        currentValue = twoDigitsAfterPoint(onlyDigits(currentValue))
    }

    // GUID interface implementation
    override fun getGUID() : String? {
        // The connect hash serves as the sync GUID. Its column is indexed for lookups by this
        // value.
        return connectHash
    }

    fun getConnectHash() : String? {
        return connectHash
    }

    override fun getDisplayString(): String? {
        return syncLogTitle
    }

    open fun getDeletedTitle(): String? {
        return title
    }

    fun getCLZIDInt(): Int {
        // A null, empty or non-numeric clzID yields 0, e.g. "abc" gives 0 and "42" gives 42.
        return if ((clzID ?: "").isEmpty()) 0 else (clzID!!.toIntOrNull() ?: 0)
    }

    fun getCollectionStatus() : CollectionStatus {
        // A null stored status is reported as IN_COLLECTION.
        return collectionStatus ?: CollectionStatus.IN_COLLECTION
    }

    open fun getCurrentValue() : String? {
        return currentValue
    }

}
