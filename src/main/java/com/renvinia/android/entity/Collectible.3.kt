package com.renvinia.android.entity

import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.manytomany.ManyToMany
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.j256.ormlite.field.DatabaseField
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils
import java.io.File
import java.io.Serializable
import java.sql.SQLException

abstract class Collectible : Serializable, SyncableItem {

    @DatabaseField(columnName = "id", id = true)
    private var id = 0

    @DatabaseField(columnName = "frontCoverLargePath")
    private var frontCoverLargePath: String? = null

    @DatabaseField(columnName = "frontCoverSmallPath")
    private var frontCoverSmallPath: String? = null

    @DatabaseField(columnName = "backCoverPath")
    private var backCoverPath: String? = null

    @DatabaseField(columnName = "backdropPath")
    private var backdropPath: String? = null

    fun clearBackCover() {
        if (StringUtils.isNotEmpty(backCoverPath)) {
            // deleteQuietly swallows failures, so the path is still cleared below even if the file
            // could not be removed.
            FileUtils.deleteQuietly(File(backCoverPath!!))
        }
        backCoverPath = null
    }

    open fun clearBackdrop() {
        // The file is deleted only when isBackdropStillUsed() reports no other use, and
        // backdropPath itself is left unchanged here.
        if (StringUtils.isNotEmpty(backdropPath) && !isBackdropStillUsed()) {
            FileUtils.deleteQuietly(File(backdropPath!!))
        }
    }

    open fun clearFrontCovers() {
        if (StringUtils.isNotEmpty(frontCoverLargePath)) {
            FileUtils.deleteQuietly(File(frontCoverLargePath!!))
        }

        if (StringUtils.isNotEmpty(frontCoverSmallPath)) {
            FileUtils.deleteQuietly(File(frontCoverSmallPath!!))
        }

        // Both fields are nulled only after both deletes, since each delete needs its path.
        frontCoverLargePath = null
        frontCoverSmallPath = null
    }

    // Removes all many-to-many rows of the given type that belong to this collectible.
    fun <M : ManyToMany<*, *>> clearManyToManyFor(manyToManyClass: Class<M>) {
        try {
            val dao = mDatabase.getDaoForClass(manyToManyClass)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("collectible_id", id)
            dao.delete(queryBuilder.query())
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    open suspend fun copyFrom(sourceCollectible: Collectible, helper: FilePathHelper) {
        `copyFrom$suspendImpl`(this, sourceCollectible, helper)
    }

    // Copies every user-defined field value from the source collectible onto this one.
    suspend fun copyUdfValuesFrom(sourceCollectible: Collectible) {
        for (udfDefinition in mDatabase.helper.getUdfDefinitions()) {
            // Storage types not listed here are skipped, so those values on this collectible stay
            // as they were.
            when (udfDefinition.storageType) {
                UdfStorageType.BOOLEAN -> setUdfBoolean(udfDefinition, sourceCollectible.getUdfBoolean(udfDefinition))
                UdfStorageType.DATE -> setUdfDate(udfDefinition, sourceCollectible.getUdfDate(udfDefinition))
                UdfStorageType.DECIMAL -> setUdfDecimal(udfDefinition, sourceCollectible.getUdfDecimal(udfDefinition))
                // INT values are narrowed with toInt() before they are stored.
                UdfStorageType.INT -> setUdfInt(udfDefinition, sourceCollectible.getUdfInt(udfDefinition).toInt())
                UdfStorageType.LOOKUP_MULTI -> setUdfLookupMulti(udfDefinition, sourceCollectible.getUdfLookupMulti(udfDefinition))
                UdfStorageType.LOOKUP_SINGLE -> setUdfLookupSingle(udfDefinition, sourceCollectible.getUdfLookupSingle(udfDefinition))
                UdfStorageType.STRING, UdfStorageType.TEXT -> setUdfString(udfDefinition, sourceCollectible.getUdfString(udfDefinition))
                else -> {}
            }
        }
    }

    fun <C : Collectible, L : LookUpItem, M : ManyToMany<C, L>> addManyToMany(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, names: List<String>) {
        val lookUpItems: MutableList<LookUpItem> = ArrayList()
        for (name in names) {
            // Names with no lookup item returned are dropped, and an empty result still reaches
            // insertLookUpItemList.
            val lookUpItem: LookUpItem? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, name, null, false)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this, lookUpItems, lookUpItemClass, manyToManyClass)
    }

    fun <C : Collectible, L : LookUpItem, M : ManyToMany<C, L>> addManyToManyWithSortName(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, names: List<SimpleLookupItem>) {
        val lookUpItems: MutableList<LookUpItem> = ArrayList()
        for (name in names) {
            // Unlike addManyToMany, this passes the sort name and true as the last argument.
            val lookUpItem: LookUpItem? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, name.displayName, name.sortName, true)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this, lookUpItems, lookUpItemClass, manyToManyClass)
    }

    fun <L : LookUpItem, M : ManyToMany<*, *>> addManyToManyWithTempItems(lookUpItemClass: Class<L>, manyToManyClass: Class<M>, tempItems: List<LookUpItem.TempItem>) {
        val lookUpItems: MutableList<LookUpItem> = ArrayList()
        for (tempItem in tempItems) {
            // Lookup rules match addManyToManyWithSortName, but manyToManyClass is not tied to
            // this collectible's type.
            val lookUpItem: LookUpItem? = mDatabase.getOrInsertLookUpItem(lookUpItemClass, tempItem.displayName, tempItem.sortName, true)
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem)
            }
        }
        mDatabase.insertLookUpItemList(this, lookUpItems, lookUpItemClass, manyToManyClass)
    }

    open suspend fun applyQuickFillDataForInitialAdd(prefillData: PrefillData, prefs: Prefs, enabledUdfDefinitionList: List<UdfDefinitionBase>) {
        `applyQuickFillDataForInitialAdd$suspendImpl`(this, prefillData, prefs, enabledUdfDefinitionList)
    }

    open suspend fun applyQuickFillDataForCollectionStatusChange(prefillData: PrefillData, prefs: Prefs, enabledUdfDefinitionList: List<UdfDefinitionBase>) {
        `applyQuickFillDataForCollectionStatusChange$suspendImpl`(this, prefillData, prefs, enabledUdfDefinitionList)
    }
}
