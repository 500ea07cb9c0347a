/*
 * Groups collectibles into folders by one column or relation, and also reads queued cover requests
 * and picks a random backdrop, with every query run on Dispatchers.IO. Each folder function splits
 * the ids into lists of up to 100 and runs one query per list, limited by a raw "id in (...)"
 * clause on the main collectible table. It walks the cursor to drop each id into a FolderItem
 * bucket, then wraps the buckets in a Folder.FolderDataSet that carries the full input id list. A
 * SQLException is only printed, so whatever was bucketed before the failure is still returned. No
 * state is kept between calls.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.service.CoverType
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.sql.SQLException
import java.util.Collections
import java.util.Random

/**
 * Sorts collectibles into a "true" and a "false" folder by a boolean column, and returns only
 * non-empty folders ordered by their sortTitle.
 */
suspend fun DatabaseHelper.folderCollectiblesBoolean(
    collectibleIds: TIntList,
    trueName: String,
    trueSort: String,
    falseName: String,
    falseSort: String,
    columnName: String
): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    // Chunking keeps each IN clause bounded, so an id list of any length becomes several small
    // queries whose rows all feed the same two folders.
    val idLists = TIntListUtils.splitList(collectibleIds, 100)

    val trueFolderItem = FolderItem(trueName, trueSort)
    val falseFolderItem = FolderItem(falseName, falseSort)

    try {
        for (idList in idLists) {
            val dao = getDaoForClass(getMainCollectibleClass())
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")

            // The cursor lambda reads by position, so id must stay at index 0 and the flag column
            // at index 1.
            queryBuilder.selectRaw("id", columnName)

            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _, cursor ->
                val collectibleId = cursor.getInt(0)
                val flag = cursor.getBoolean(1)
                if (flag) {
                    trueFolderItem.addCollectible(collectibleId)
                } else {
                    falseFolderItem.addCollectible(collectibleId)
                }
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    val folderItems = ArrayList<FolderItem>()

    // Empty folders are left out, so an input where every flag is true yields a single folder.
    if (trueFolderItem.collectibleIds.size() > 0) folderItems.add(trueFolderItem)
    if (falseFolderItem.collectibleIds.size() > 0) folderItems.add(falseFolderItem)

    // The first argument is null, so this grouping offers no "none" folder, and the caller's whole
    // id list is passed through, including ids no row matched.
    Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, folderItems.sortedBy { it.sortTitle }), collectibleIds)
}

/**
 * Groups collectibles by collection status, keeping the order of
 * CollectionStatus.orderedCollectionStatus() rather than the order rows arrive in.
 */
suspend fun DatabaseHelper.folderCollectiblesCollectionStatus(collectibleIds: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val sectionItems = ArrayList<FolderItem>()

    val idLists = TIntListUtils.splitList(collectibleIds, 100)

    val statusMap = LinkedHashMap<CollectionStatus, FolderItem>()

    // A folder is made up front for every ordered status, so the cursor loop only looks buckets up
    // and never creates them.
    val statuses = CollectionStatus.orderedCollectionStatus()
    for (status in statuses) {
        val folderItem = FolderItem(status.prettyName, status.prettyName)
        statusMap[status] = folderItem
    }

    try {
        for (idList in idLists) {
            val dao = getDaoForClass(getMainCollectibleClass())
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")

            queryBuilder.selectRaw("id", "collectionStatus")

            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _, cursor ->
                val collectibleId = cursor.getInt(0)
                val statusString = cursor.getString(1)

                val collectionStatus = CollectionStatus.getEnumNotNull(statusString)
                val folderItem = statusMap[collectionStatus]
                // The safe call drops any id whose status has no bucket in the map instead of
                // failing the whole load.
                folderItem?.addCollectible(collectibleId)
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    // Walking the ordered statuses again yields the non-empty folders in status order; the
    // LinkedHashMap alone would give the same order but this pass also filters.
    val statuses1 = CollectionStatus.orderedCollectionStatus()
    for (status in statuses1) {
        val folderItem = statusMap[status]
        if (folderItem != null) {
            if (folderItem.collectibleIds.size() > 0) {
                sectionItems.add(folderItem)
            }
        }
    }
    Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, sectionItems), collectibleIds)
}

/**
 * Splits collectibles by whether they have a row in a many-to-many table, using a left join so
 * that collectibles without any link still come back as rows.
 */
suspend fun DatabaseHelper.folderCollectiblesExistBooleanForManyToMany(collectibleIds: TIntList, manyToManyClass: Class<*>, columnName: String, trueDisplayName: String, falseDisplayName: String): Folder.FolderDataSet = withContext(Dispatchers.IO) {

    val idLists = TIntListUtils.splitList(collectibleIds, 100)

    // A left join can return one row per linked record; the sets keep each id once, in the order
    // first seen.
    val trueCollectibleIds = LinkedHashSet<Number>()
    val falseCollectibleIds = LinkedHashSet<Number>()

    try {
        for (idList in idLists) {
            val dao = getDaoForClass(getMainCollectibleClass())
            val queryBuilder = dao.queryBuilder()
            queryBuilder.leftJoin(getDaoForClass(manyToManyClass).queryBuilder())

            queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id"), columnName)
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _, cursor ->
                val collectibleId = cursor.getInt(0)
                val exist = cursor.getInt(1)
                // Only a value above zero counts as true; for example, a collectible with a linked
                // row whose value is 5 goes to the true folder, and one whose value is 0 goes to
                // false.
                if (exist > 0) {
                    trueCollectibleIds.add(collectibleId)
                } else {
                    falseCollectibleIds.add(collectibleId)
                }
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    val result = ArrayList<FolderItem>()

    // The fixed sort titles "a" and "b" keep the true folder ahead of the false folder.
    val trueFolderItem = FolderItem(trueDisplayName, "a")
    val falseFolderItem = FolderItem(falseDisplayName, "b")

    if (trueCollectibleIds.size > 0) {
        for (collectibleId in trueCollectibleIds) {
            trueFolderItem.addCollectible(collectibleId.toInt())
        }
        result.add(trueFolderItem)
    }
    if (falseCollectibleIds.size > 0) {
        for (collectibleId in falseCollectibleIds) {
            falseFolderItem.addCollectible(collectibleId.toInt())
        }
        result.add(falseFolderItem)
    }

    Folder.FolderDataSet(NoneFolderItem(), Folder.FolderItemSectionSet(null, result), collectibleIds)
}

/**
 * Groups collectibles by an integer column, with one folder per distinct non-zero value; zero goes
 * to the none folder.
 */
suspend fun DatabaseHelper.folderCollectiblesInteger(collectibleIds: TIntList, columnName: String, sortAsc: Boolean): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val folderMap = HashMap<Int, FolderItem>()

    val noneFolderItem = NoneFolderItem()

    val idLists = TIntListUtils.splitList(collectibleIds, 100)

    try {
        for (idList in idLists) {
            val dao = getDaoForClass(getMainCollectibleClass())
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw("id", columnName)

            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _, cursor ->
                val collectibleId = cursor.getInt(0)
                val counter = cursor.getInt(1)
                // For example, values 0, 3, 3 and 7 give the none folder one id, folder "3" two
                // ids and folder "7" one id.
                if (counter == 0) {
                    noneFolderItem.addCollectible(collectibleId)
                } else {
                    var folderItem: FolderItem? = folderMap[counter]
                    if (folderItem == null) {
                        folderItem = FolderItem(java.lang.Integer.toString(counter), java.lang.Integer.toString(counter))
                        folderMap[counter] = folderItem
                    }
                    folderItem.addCollectible(collectibleId)
                }
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    val sections = ArrayList<FolderItem>(folderMap.values)

    // Only the numbered folders are sorted; the none folder is passed on its own as the first
    // argument.
    Folder.FolderDataSet(noneFolderItem, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(sections, sortAsc, false)), collectibleIds)
}

/**
 * Groups collectibles by the loaner of an open loan, and puts rows with an empty loaner name into
 * the none folder.
 */
suspend fun DatabaseHelper.folderCollectiblesLoaner(collectibleIds: TIntList, loanClass: Class<*>, loanerClass: Class<*>): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val idLists = TIntListUtils.splitList(collectibleIds, 100)

    val noneFolderItem = NoneFolderItem()
    val loanerSections = ArrayList<FolderItem>()

    val loanerMap = HashMap<String, FolderItem>()

    try {
        for (idList in idLists) {
            val loanQueryBuilder = getDaoForClass(loanClass).queryBuilder()
            loanQueryBuilder.leftJoin(getDaoForClass(loanerClass).queryBuilder())

            // only loans that have not been returned yet
            loanQueryBuilder.where().eq("returndateyear", 0).and().eq("returndatemonth", 0).and().eq("returndateday", 0)

            val collectibleQueryBuilder = getDaoForClass(getMainCollectibleClass()).queryBuilder()
            // The loan query, which already carries the loaner join, is joined into the
            // collectible query, so each result row pairs a collectible with one open loan and its
            // loaner.
            collectibleQueryBuilder.join(loanQueryBuilder)

            collectibleQueryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")

            // Columns come back as id, loaner display name and loaner sort name, matching the
            // indexes 0, 1 and 2 read below.
            collectibleQueryBuilder.selectRaw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id"), DatabaseHelper.compileColumns("loanerv2", "displayname"), DatabaseHelper.compileColumns("loanerv2", "sortname"))

            DatabaseHelper.loopCursorForQuery(getDaoForClass(getMainCollectibleClass()), collectibleQueryBuilder) { _, cursor ->
                val id = cursor.getInt(0)
                val displayName = cursor.getString(1)
                val sortName = cursor.getString(2)

                if (TextUtils.isEmpty(displayName)) {
                    noneFolderItem.addCollectible(id)
                } else {
                    // Folders are keyed by display name, so loaners who share a name share one
                    // folder, and its sort name comes from the first row seen.
                    var loanerSection: FolderItem? = loanerMap[displayName]
                    if (loanerSection == null) {
                        loanerSection = FolderItem(displayName, sortName)
                        loanerMap[displayName] = loanerSection
                    }
                    loanerSection.addCollectible(id)
                }
            }
        }
        // This runs inside the try, so a SQLException in any chunk leaves loanerSections empty
        // even though the none folder may already hold ids.
        loanerSections.addAll(loanerMap.values)

        Collections.sort(loanerSections, FolderItem.comparatorForDirection(true))
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    Folder.FolderDataSet(noneFolderItem, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(loanerSections, true, false)), collectibleIds)
}

/**
 * Loads every row of the cover queue into CoverRequest objects in a single query, with no id
 * chunking and no SQLException handling here.
 */
internal suspend fun DatabaseHelper.getAllCoverRequests(): List<LazyCoverLoader.CoverRequest> = withContext(Dispatchers.IO) {
    val coverRequests = ArrayList<LazyCoverLoader.CoverRequest>()
    DatabaseHelper.loopAndCloseCursor(readableDatabase.rawQuery("SELECT itemId, url, coverType, timestamp FROM coverqueue", null)) { _, cursor ->
        val itemId = cursor.getInt(0)
        val url: String = cursor.getString(1)
        val typeString: String = cursor.getString(2)

        // The stored type name is turned back into a CoverType by name.
        val coverType = CoverType.fromName(typeString)

        val timestamp = cursor.getLong(3)

        coverRequests.add(LazyCoverLoader.CoverRequest(itemId, url, coverType, timestamp))
    }
    coverRequests
}

/**
 * Returns one random non-empty backdrop value from the given collectibles, or null when none of
 * them has one.
 */
internal suspend fun DatabaseHelper.getRandomBackdropImageForCollectibleIds(collectibleIds: TIntList, collectibleBackdropColumn: String): String? = withContext(Dispatchers.IO) {
    val random = Random(System.currentTimeMillis())

    val randomCollectibleIds = TIntArrayList()
    // The ids are copied so that shuffling does not reorder the caller's list.
    for (id in collectibleIds) {
        randomCollectibleIds.add(id)
    }

    // shuffle ids
    val size = randomCollectibleIds.size()
    // This is a Fisher–Yates shuffle; for 3 ids, i=3 swaps index 2 with a random index from 0 to
    // 2, then i=2 swaps index 1 with index 0 or 1.
    for (i in size downTo 2) {
        val w = random.nextInt(i)
        val tmp = randomCollectibleIds[i - 1]
        randomCollectibleIds[i - 1] = randomCollectibleIds[w]
        randomCollectibleIds[w] = tmp
    }

    // Shuffling before chunking means any chunk can be tried first, so with more than 100 ids the
    // result is not always drawn from the first 100.
    val idLists = TIntListUtils.splitList(randomCollectibleIds, 100)

    var backdropUrl: String? = null

    try {
        for (idList in idLists) {
            val dao = getDaoForClass(getMainCollectibleClass())
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ") AND " + collectibleBackdropColumn + " IS NOT NULL AND " + collectibleBackdropColumn + " != ''")

            queryBuilder.selectRaw(collectibleBackdropColumn)
            queryBuilder.limit(1L)
            // Random ordering with a limit of 1 picks one random qualifying row from the current
            // chunk.
            queryBuilder.orderByRaw("RANDOM()")

            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _, cursor -> backdropUrl = cursor.getString(0) }

            // The search stops at the first chunk that yields a value; later chunks are queried
            // only while earlier ones had no backdrop.
            if (backdropUrl != null) {
                break
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    backdropUrl
}
