package com.renvinia.android.entity

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.Database
import com.renvinia.android.edit.UdfValue
import com.renvinia.android.entity.manytomany.ManyToMany
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.ORMLiteUtil
import com.renvinia.android.util.toBigDecimalWithNumDecimals
import com.j256.ormlite.field.DatabaseField
import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.sql.SQLException
import java.util.LinkedHashSet
import org.apache.commons.lang3.StringUtils

abstract class Collectible() : Serializable, SyncableItem {

    /**
     * This must be set before any UDF or many-to-many lookup, since those all query through it.
     */
    lateinit var mDatabase: Database
        protected set

    @DatabaseField(columnName = "id", id = true)
    var id: Int = 0
        private set

    @DatabaseField(columnName = "index")
    var index: Int = 0
        private set

    @DatabaseField(columnName = "dirty")
    private var mDirty = false

    @DatabaseField(columnName = "hasCustomBackCover")
    private var mHasCustomBackCover = false

    @DatabaseField(columnName = "hasCustomCover")
    private var mHasCustomCover = false

    @DatabaseField(columnName = "searchfields_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    var searchFields: SearchFields? = null
        private set

    @DatabaseField(columnName = "sortTitle")
    var rawSortTitle: String? = null
        private set

    @DatabaseField(columnName = "title")
    var title: String? = null
        private set

    @DatabaseField(columnName = "quantity")
    var quantity: Int = 0
        private set

    @DatabaseField(columnName = "backCoverPath")
    private var backCoverPath: String? = null

    @DatabaseField(columnName = "frontCoverLargePath")
    private var frontCoverLargePath: String? = null

    @DatabaseField(columnName = "purchasePrice")
    open var purchasePrice: String? = null
        protected set

    private var mCachedSortTitle: String? = null

    val generatedSortTitle: String?
        get() {
            // The cache is refilled whenever it is empty, so an item with no sort title and no
            // title recomputes "" on every call. A non-empty raw sort title takes precedence over
            // the title.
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

    @DatabaseField(columnName = "backdropPath")
    private var backdropPath: String? = null

    @DatabaseField
    var purchaseDateDay: Int = 0
        private set

    @DatabaseField
    var purchaseDateYear: Int = 0
        private set

    @DatabaseField
    var purchaseDateMonth: Int = 0
        private set

    fun <T : LookUpItem, M : ManyToMany<*, *>> getManyToManyFor(
        joinTable: Class<M>,
        collectibleFieldName: String,
        modelClass: Class<T>,
        modelFieldName: String
    ): List<T> {
        val modelObjects = mutableListOf<T>()
        try {
            val manyToManyBuilder = mDatabase.getDaoForClass(joinTable).queryBuilder()
            // Only lookupitem_id is selected because this builder is reused as the IN subquery,
            // which must return a single column.
            manyToManyBuilder.selectColumns("lookupitem_id")
            manyToManyBuilder.where().eq("collectible_id", id)
            manyToManyBuilder.orderBy("sortorder", true)

            // select modelFieldName + id, collectibleFieldName + sortorder from modelTable join (select LookupItem_id from <joinCollectionTable> where collectible_id = <id> order by sortorder) as mtmtable ON id = lookupitem_id
            val modelDao = mDatabase.getDaoForClass(modelClass)
            val queryBuilder = modelDao.queryBuilder()
            // The result is limited to lookup items linked to this collectible through the join
            // table.
            queryBuilder.where().`in`("id", manyToManyBuilder)
            val joinSelectColumn1 = ORMLiteUtil.append(modelFieldName, "id")
            val joinSelectColumn2 = ORMLiteUtil.append(collectibleFieldName, "sortorder")
            queryBuilder.selectRaw(joinSelectColumn1, joinSelectColumn2)

            queryBuilder.leftJoin(manyToManyBuilder)

            val it = queryBuilder.queryRaw().closeableIterator()
            while (it.hasNext()) {
                val row = it.next()
                // A first column that is not an integer becomes -1, and that row is skipped
                // instead of failing the whole list.
                val modelId = try {
                    row[0].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    -1
                }

                if (modelId != -1) {
                    try {
                        val modelObject = modelClass.newInstance()
                        modelObject.id = modelId

                        // Each row only supplies an id, so every item is loaded with a separate
                        // refresh query.
                        modelDao.refresh(modelObject)

                        modelObjects.add(modelObject)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    }
                }
            }
            it.close()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return modelObjects

    }

    // UDF & general Helper

    suspend fun getSearchableUdfStrings(): Set<String> {
        // A LinkedHashSet keeps the first occurrence in definition order and collapses repeated
        // values.
        val strings: MutableSet<String> = LinkedHashSet()
        val helper = mDatabase.helper
        for (base in helper.getUdfDefinitions()) {
            // Only free-text fields are searchable. Null and empty values are left out.
            if (base.storageType == UdfStorageType.TEXT || base.storageType == UdfStorageType.TEXTAREA) {
                val s = getUdfString(base)
                if (!s.isNullOrEmpty()) {
                    strings.add(s)
                }
            }
        }
        return strings
    }

    override fun isDirty(): Boolean {
        return mDirty
    }

    open val syncLogTitle: String
        get() = title ?: ""

    open fun hasPreviewCover(): Boolean {
        return false
    }

    fun hasBackCover(): Boolean {
        // isNotEmpty is false for null, so the !! is reached only with a non-null, non-empty path.
        // A path whose file is missing also gives false.
        return StringUtils.isNotEmpty(backCoverPath) && File(backCoverPath!!).exists()
    }

    open fun hasBackdrop(): Boolean {
        return StringUtils.isNotEmpty(backdropPath) && File(backdropPath!!).exists()
    }

    fun hasFrontCover(): Boolean {
        return StringUtils.isNotEmpty(frontCoverLargePath) && File(frontCoverLargePath!!).exists()
    }

    fun hasCustomBackCover(): Boolean {
        return mHasCustomBackCover
    }

    fun hasCustomCover(): Boolean {
        return mHasCustomCover
    }

    suspend fun getUdf(udfDefinition: UdfDefinitionBase): UdfValue<*> {
        return UdfValue(when (udfDefinition.storageType) {
            UdfStorageType.TEXT, UdfStorageType.TEXTAREA -> getUdfString(udfDefinition)
            UdfStorageType.INTEGER -> getUdfInt(udfDefinition)
            UdfStorageType.DECIMAL -> getUdfDecimal(udfDefinition)
            UdfStorageType.BOOLEAN -> getUdfBoolean(udfDefinition)
            UdfStorageType.DATE -> getUdfDate(udfDefinition)
            UdfStorageType.LOOKUP_SINGLE -> getUdfLookupSingle(udfDefinition)
            UdfStorageType.LOOKUP_MULTI -> getUdfLookupMulti(udfDefinition)
            // A definition with no storage type cannot be read and fails here.
            null -> throw IllegalStateException("getudf failed")
        })
    }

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

    suspend fun getUdfInt(udfDefinition: UdfDefinitionBase): Int {
        return mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
    }

    suspend fun getUdfBoolean(udfDefinition: UdfDefinitionBase): Boolean {
        val number = mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
        // Only exactly 1 counts as true. Zero, 2 and negative values are all false.
        return number == 1
    }

    suspend fun getUdfDecimal(udfDefinition: UdfDefinitionBase): BigDecimal {
        // The stored number is converted to Int before the two-decimal conversion.
        val number = mDatabase.helper.getUdfNumber(udfDefinition, id).toInt()
        return number.toBigDecimalWithNumDecimals(2)
    }

    suspend fun getUdfDate(udfDefinition: UdfDefinitionBase): SimpleDate? {
        return mDatabase.helper.getUdfDate(udfDefinition, id)
    }

}
