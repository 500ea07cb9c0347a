/*
 * Extends ORMLite's SQLite open helper with shared data access for a collectible app, leaving
 * table names, entity classes and value factories to a subclass. Entity reads go through
 * getDaoForClass, whose object factory gives each collectible a collectible DAO builds this
 * helper's database and ready insert buffers. Raw SQL and column-only selects go through the
 * companion's cursor loopers, which close or release what they open. Changes that sync has to pick
 * up set the dirty column, deletions leave tombstones through addToDeleted, and merging or
 * removing lookup items empties the display-name cache. setDependencies must run before the
 * database is first opened, since onCreate reads the preferences.
 */
package com.renvinia.android.database

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.ClzId
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.SimpleDate
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.DeletedBase
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.PlotNoteBase
import com.renvinia.android.entity.SearchFields
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.entity.UdfDateBase
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.entity.UdfLookupBase
import com.renvinia.android.entity.UdfLookupMultiBase
import com.renvinia.android.entity.UdfLookupSingleBase
import com.renvinia.android.entity.UdfNumberBase
import com.renvinia.android.entity.UdfTextBase
import com.renvinia.android.entity.manytomany.ManyToMany
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.folder.QuerySubstituteHack
import com.renvinia.android.iap.License
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.service.CoverType
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.TIntListUtils
import com.renvinia.android.util.getUdfPrefillValues
import com.renvinia.android.util.setUdfPrefillValues
import com.j256.ormlite.android.AndroidDatabaseResults
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.stmt.ArgumentHolder
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.stmt.StatementBuilder
import com.j256.ormlite.stmt.Where
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.support.DatabaseConnection
import com.j256.ormlite.table.ObjectFactory
import com.j256.ormlite.table.TableUtils
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.lang.reflect.Constructor
import java.sql.SQLException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base of the app's ORMLite helper. The subclass names the tables and classes; this class opens
 * the DAOs, filters and lists collectibles, keeps lookup items, sub-collections, sync bookkeeping,
 * the cover queue and the user defined fields. Every helper needs setDependencies before use.
 */
abstract class DatabaseHelper(
    context: Context,
    databaseName: String,
    factory: SQLiteDatabase.CursorFactory?,
    databaseVersion: Int
) : OrmLiteSqliteOpenHelper(context, databaseName, factory, databaseVersion) {

    /**
     * Set only through setDependencies. Being lateinit, reading any of these fields or database
     * before that call throws. onCreate writes mPrefs and removeLookUpItem passes mFilePathHelper
     * on, so the call has to come before the database is first opened or an item is removed.
     */
    lateinit var mApplication: Application
    lateinit var mFilePathHelper: FilePathHelper
    lateinit var mAppConstants: AppConstants
    lateinit var mPrefs: Prefs

    /**
     * The Database this helper was opened for, handed to every collectible it loads.
     */
    lateinit var database: Database

    /**
     * Keyed by lookup class and display name, as getOrInsertLookUpItem and warmUpLookUpItemCache
     * fill it. merge, removeLookUpItem, clearCaches and disableLookupItemCache empty it, so it
     * never keeps handing out items those methods deleted.
     */
    private val mLookUpItemCache = LookUpItemCache()

    /**
     * Volatile so that enabling or disabling on one thread is seen by lookups on another. While
     * false, getOrInsertLookUpItem neither reads nor writes the cache; warmUpLookUpItemCache fills
     * it regardless of the flag.
     */
    @Volatile
    private var mLookUpItemCacheEnabled = false

    /**
     * Only stores the references and opens nothing; it must be called once per helper before any
     * other member is used.
     */
    fun setDependencies(application: Application, filePathHelper: FilePathHelper, appConstants: AppConstants, prefs: Prefs, database: Database) {
        this.mApplication = application
        this.mFilePathHelper = filePathHelper
        this.mAppConstants = appConstants
        this.mPrefs = prefs
        this.database = database
    }

    //region Schema

    /** A new database starts with its fixed values and one collection, the one shown. */
    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        // The order matters: the tables must exist before the fixed values go in, and the default
        // sub-collection is inserted last so that its hash can become the current collection in
        // the preferences.
        createTables(database, connectionSource)
        prefillDatabaseValues()
        mPrefs.currentCollectionHash = insertDefaultSubCollection().hash
    }

    /**
     * Every schema change is left to the subclass, which can use addColumnToTable,
     * addSearchAndFilterColumnsToLookUpItemTable and performCloudV2BaseDatabaseTransition below as
     * building blocks.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        upgradeTables(database, connectionSource, oldVersion, newVersion)
    }

    abstract fun createTables(database: SQLiteDatabase, connectionSource: ConnectionSource)

    abstract fun upgradeTables(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int)

    abstract fun getDatabaseVersion(): Int

    abstract fun getCollectibleTableName(): String

    abstract fun getCollectibleClass(): Class<out Collectible>

    /**
     * The class behind collectibleDao, and so behind every collectible query, insert, update and
     * delete made in this helper.
     */
    abstract fun getMainCollectibleClass(): Class<out Collectible>

    /**
     * Entity of the tombstone table written by addToDeleted and read by the GUID lookups below.
     */
    abstract fun getDeletedClass(): Class<out DeletedBase>

    abstract fun getSubCollectionClass(): Class<out SubCollectionBase>

    abstract fun getAdditionalClasses(): List<Class<out Any>>

    /**
     * The classes warmUpLookUpItemCache walks when it fills the cache.
     */
    abstract fun getLookUpItemClasses(): List<Class<out LookUpItem>>

    abstract fun getManytoManyClasses(): List<Class<out Any>>

    /**
     * Searched by exact class in getLookUpItemInfo. For a lookup class missing from this list, no
     * linked collectibles are found and merge rewrites no links.
     */
    abstract fun getLookUpItemInfoList(): List<LookUpItemInfo>

    /**
     * Every table that clearDatabase empties.
     */
    abstract fun getAllDatabaseClasses(): List<Class<out Any>>

    abstract fun getUdfDefinitionClass(): Class<out UdfDefinitionBase>

    abstract fun getUdfTextClass(): Class<out UdfTextBase>

    abstract fun getUdfNumberClass(): Class<out UdfNumberBase>

    abstract fun getUdfDateClass(): Class<out UdfDateBase>

    /**
     * The lookup item table shared by the single and multiple values of a definition;
     * udfGetOrInsertLookupItem creates its rows.
     */
    abstract fun getUdfLookupClass(): Class<out UdfLookupBase>

    abstract fun getUdfLookupSingleClass(): Class<out UdfLookupSingleBase>

    abstract fun getUdfLookupMultiClass(): Class<out UdfLookupMultiBase>

    /**
     * Inserts the lookup items every database must hold.
     */
    abstract fun ensureConstantLookUpItems()

    /**
     * Called by onCreate and clearDatabase, both times on freshly emptied tables.
     */
    abstract fun prefillDatabaseValues()

    /**
     * The returned row's hash becomes mPrefs.currentCollectionHash in onCreate and clearDatabase.
     */
    abstract fun insertDefaultSubCollection(): SubCollectionBase

    abstract suspend fun getSubCollections(): List<SubCollectionBase>

    abstract fun nonSuspendGetSubCollections(): List<SubCollectionBase>

    abstract fun getPlotNoteSearchQueryBuilder(text: String?): QueryBuilder<out PlotNoteBase?, Int>?

    abstract fun configureQueryBuilderForPartialResults(queryBuilder: QueryBuilder<out Collectible, Int>, option: SortOption<*>, collectibleIDs: TIntList)

    /**
     * Receives the cursor of the query that configureQueryBuilderForPartialResults set up. The
     * caller closes the cursor and drops the null entries.
     */
    abstract suspend fun getPartialResultsForCursor(cursor: Cursor, option: SortOption<*>, license: License): MutableList<out PartialResult?>

    abstract suspend fun getCollectibleIdClzIdMap(): Map<Int, ClzId>

    abstract fun getExistingCollectibleIds(coreSearchResult: CoreSearchResult, byClzId: Boolean, collectionHash: String): Database.ExistIds

    abstract suspend fun getExistingCollectibleIds(clzId: ClzId?, byClzId: Boolean, collectionHash: String?): Database.ExistIds

    abstract fun <U : UdfDateBase?> getNewUdfDate(udfId: Int, collectibleId: Int, date: SimpleDate): U

    abstract fun <U : UdfDefinitionBase?> getNewUdfDefinition(
        uuid: String,
        storageType: UdfStorageType,
        controlType: UdfControlType,
        displayType: String?,
        name: String,
        namePlural: String?
    ): U

    abstract fun <U : UdfLookupBase?> getNewUdfLookupItem(udfId: Int, value: String, sort: String?): U

    abstract fun <U : UdfLookupMultiBase?> getNewUdfLookupMulti(udfId: Int, collectibleId: Int, lookupId: Int): U

    abstract fun <U : UdfLookupSingleBase?> getNewUdfLookupSingle(udfId: Int, collectibleId: Int, lookupId: Int): U

    /**
     * The objects these factories return are handed to udfCreateValue by the setUdf methods, which
     * is where they are inserted.
     */
    abstract fun <U : UdfNumberBase?> getNewUdfNumber(udfId: Int, collectibleId: Int, value: Int): U

    abstract fun <U : UdfTextBase?> getNewUdfText(udfId: Int, collectibleId: Int, value: String?): U

    /**
     * Adds a column unless the table already has one of that name. Tables created from today's
     * classes during an earlier step already carry columns that a later step adds again.
     */
    fun addColumnToTable(database: SQLiteDatabase, tableName: String, columnName: String, columnType: String) {
        addColumnToTable(database, tableName, columnName, columnType, null)
    }

    /**
     * The column check comes first so that an upgrade step can run on tables that already have the
     * column. The default value is pasted into the SQL as given, so a text default has to bring
     * its own quotes.
     */
    fun addColumnToTable(database: SQLiteDatabase, tableName: String, columnName: String, columnType: String, defaultValue: String?) {
        if (tableHasColumn(database, tableName, columnName)) {
            return
        }

        var sql = "ALTER TABLE `$tableName` ADD COLUMN `$columnName` $columnType"
        if (defaultValue != null) {
            sql += " DEFAULT $defaultValue"
        }
        database.execSQL(sql)
    }

    /**
     * Adds the column as addColumnToTable does and indexes it.
     */
    fun addColumnAndCreateIndex(database: SQLiteDatabase, tableName: String, columnName: String, columnType: String) {
        addColumnToTable(database, tableName, columnName, columnType)
        // IF NOT EXISTS makes the index step repeatable as well. A column c on table t gets the
        // index t_c_idx.
        database.execSQL("CREATE INDEX IF NOT EXISTS `${tableName}_${columnName}_idx` ON `$tableName` (`$columnName`)")
    }

    /**
     * Adds the normalized name columns of a lookup table and fills them from the names of the rows
     * already there.
     */
    fun addSearchAndFilterColumnsToLookUpItemTable(database: SQLiteDatabase, tableName: String, lookUpItemClass: Class<out LookUpItem>) {
        // Both columns are added before the update loop below, because that loop writes into them.
        addColumnToTable(database, tableName, LookUpItem.NORMALIZED_DISPLAY_NAME_FIELD_NAME, "VARCHAR")
        addColumnToTable(database, tableName, LookUpItem.NORMALIZED_SORT_NAME_FIELD_NAME, "VARCHAR")

        // Read raw, since the table may still lack columns that today's lookUpItemClass maps.
        val names = ArrayList<Triple<Int, String?, String?>>()
        loopAndCloseCursor(database.rawQuery("SELECT `${LookUpItem.ID_FIELD_NAME}`, `${LookUpItem.DISPLAY_NAME_FIELD_NAME}`, `${LookUpItem.SORT_NAME_FIELD_NAME}` FROM `$tableName`", null)) { _, cursor ->
            names.add(Triple(cursor.getInt(0), cursor.getString(1), cursor.getString(2)))
        }

        // The same normalization as LookUpItem.generateNormalizedDisplayNameAndSortName.
        for ((id, displayName, sortName) in names) {
            val normalizedDisplayName = CLZStringUtils.normalizeForSearchingAndSortingNotNull(displayName)
            val values = ContentValues()
            values.put(LookUpItem.NORMALIZED_DISPLAY_NAME_FIELD_NAME, normalizedDisplayName)
            // An empty sort name falls back to the normalized display name, so both normalized
            // columns get a value on every row.
            values.put(LookUpItem.NORMALIZED_SORT_NAME_FIELD_NAME, if (TextUtils.isEmpty(sortName)) normalizedDisplayName else CLZStringUtils.normalizeForSearchingAndSortingNotNull(sortName))
            // Rows are updated one at a time by id. The names were collected first, so the reading
            // cursor is already closed when the writes start.
            database.update(tableName, values, LookUpItem.ID_FIELD_NAME + " = ?", arrayOf(id.toString()))
        }
    }

    /**
     * The first schema had no sync bookkeeping: it gets the tombstone table and the usn and
     * connect hash columns, and every existing collectible gets a connect hash and is marked dirty
     * so that it is sent once.
     */
    fun performCloudV2BaseDatabaseTransition(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        // createTableIfNotExists keeps this step repeatable on a database that already has the
        // tombstone table.
        TableUtils.createTableIfNotExists(connectionSource, getDeletedClass())

        val tableName = getCollectibleTableName()
        addColumnToTable(database, tableName, COLUMN_USN, "INTEGER")
        addColumnAndCreateIndex(database, tableName, COLUMN_CONNECT_HASH, "VARCHAR")
        addColumnToTable(database, tableName, COLUMN_DIRTY, "SMALLINT")

        // Only rows whose hash is null or empty get one, and each gets its own from
        // getNewConnectHash. The ids are read first so the cursor is closed before the updates.
        val ids = TIntArrayList()
        loopAndCloseCursor(database.rawQuery("SELECT `$COLUMN_ID` FROM `$tableName` WHERE `$COLUMN_CONNECT_HASH` IS NULL OR `$COLUMN_CONNECT_HASH` = ''", null)) { _, cursor ->
            ids.add(cursor.getInt(0))
        }
        for (id in ids) {
            val values = ContentValues()
            values.put(COLUMN_CONNECT_HASH, CLZStringUtils.getNewConnectHash())
            database.update(tableName, values, "$COLUMN_ID = ?", arrayOf(id.toString()))
        }

        // No where clause is given, so every row is marked dirty, including rows that already had
        // a hash.
        val dirtyValues = ContentValues()
        dirtyValues.put(COLUMN_DIRTY, 1)
        database.update(tableName, dirtyValues, null, null)
    }

    private fun tableHasColumn(database: SQLiteDatabase, tableName: String, columnName: String): Boolean {
        var found = false
        loopAndCloseCursor(database.rawQuery("PRAGMA table_info(`$tableName`)", null)) { _, cursor ->
            if (columnName.equals(cursor.getString(1), ignoreCase = true)) {
                found = true
            }
        }
        return found
    }

    //endregion

    //region Daos and cursors

    /**
     * Collectibles loaded through any of these DAOs come with this helper's Database set and
     * their insert buffers ready, so the setters can be used at once.
     */
    fun <T> getDaoForClass(clazz: Class<T>): Dao<T, Int> {
        // ORMLite's getDao returns its cached DAO for the class, so the object factory is set
        // again on the same DAO on each call. DAOs for classes that are not collectibles keep
        // ORMLite's default construction.
        val dao: Dao<T, Int> = getDao<Dao<T, Int>, T>(clazz)
        if (Collectible::class.java.isAssignableFrom(clazz)) {
            dao.setObjectFactory(CollectibleObjectFactory())
        }
        return dao
    }

    /**
     * ORMLite calls createObject for each object it builds from a row, so every collectible read
     * through such a DAO passes through prepareCollectible before its fields are filled.
     */
    private inner class CollectibleObjectFactory<T> : ObjectFactory<T> {
        override fun createObject(construcor: Constructor<T>, dataClass: Class<T>): T {
            val created = construcor.newInstance()
            prepareCollectible(created as Collectible)
            return created
        }
    }

    /**
     * Also called directly by insertNewCollectible, where newInstance builds the collectible
     * without the factory.
     */
    private fun prepareCollectible(collectible: Collectible) {
        collectible.setDatabase(database)
        collectible.prepareDelayedInsertsBuffers()
    }

    @Suppress("UNCHECKED_CAST")
    private fun collectibleDao(): Dao<Collectible, Int> = getDaoForClass(getMainCollectibleClass()) as Dao<Collectible, Int>

    @Suppress("UNCHECKED_CAST")
    private fun lookUpItemDao(lookUpItemClass: Class<out LookUpItem>): Dao<LookUpItem, Int> = getDaoForClass(lookUpItemClass) as Dao<LookUpItem, Int>

    @Suppress("UNCHECKED_CAST")
    private fun <T> anyDao(clazz: Class<*>): Dao<T, Int> = getDaoForClass(clazz) as Dao<T, Int>

    /**
     * Runs the SQL on the readable database and hands every row to the looper. The cursor is
     * closed afterwards.
     */
    fun rawQuery(sql: String, looper: CursorLooper) {
        // Uses readableDatabase, which opens the database if needed. No arguments can be bound, so
        // any values must already be in the SQL.
        loopAndCloseCursor(readableDatabase.rawQuery(sql, null), looper)
    }

    /**
     * Hands every row of the cursor to the looper, from the first row on.
     */
    fun loopCursor(cursor: Cursor, closeCursor: Boolean, looper: CursorLooper) {
        // With closeCursor false the caller keeps ownership and must close the cursor. The cursor
        // is left past its last row.
        loopCursorRows(cursor, looper)
        if (closeCursor) {
            cursor.close()
        }
    }

    //endregion

    //region Filtering and counting

    /**
     * A query builder on the collectible table with the filter's collection status, collection
     * and search text clauses added. finishWhere must be called before the query runs.
     */
    fun getFilteredCollectibleQueryBuilder(filter: DatabaseFilter): FilteredCollectibleQueryBuilder {
        // Only the where part is built here; the selected columns, the ordering and finishWhere
        // are up to the caller.
        val queryBuilder = collectibleDao().queryBuilder()
        var where: Where<Collectible, Int>? = null
        var numClauses = 0

        // The where is made with the first clause, so a filter without clauses leaves it null.
        fun nextClause(): Where<Collectible, Int> {
            // One Where is reused so that every clause lands in the same builder. ORMLite keeps
            // clauses added without and() apart, and numClauses records how many there are to
            // join.
            val clauseWhere: Where<Collectible, Int> = where ?: queryBuilder.where()
            where = clauseWhere
            numClauses++
            return clauseWhere
        }

        // Every status selected means no status clause, so collectibles without one still match.
        if (!filter.collectionstatuses.containsAll(CollectionStatus.allStatuses())) {
            // ORMLite turns the status set into the values of the IN list.
            nextClause().`in`(COLUMN_COLLECTION_STATUS, filter.collectionstatuses)
        }

        // An unknown hash matches no collectible.
        if (!TextUtils.isEmpty(filter.collectionHash)) {
            val subCollection = getSubCollectionForHashSynchronous(filter.collectionHash)
            // The hash is resolved to a sub-collection id first, because collectibles store the id
            // in subcollection_id, not the hash.
            nextClause().eq(COLUMN_SUBCOLLECTION, subCollection?.id ?: -1)
        }

        // A search string that normalizes to empty adds no search clause at all.
        val searchString = CLZStringUtils.normalizeForSearching(filter.searchString)
        if (!TextUtils.isEmpty(searchString)) {
            val searchFieldsQueryBuilder = getDaoForClass(SearchFields::class.java).queryBuilder()
            searchFieldsQueryBuilder.selectColumns(SearchFields.COLUMN_NAME_ID)
            // The pattern is bound through SelectArg, and the % on both sides lets the text match
            // anywhere in the search column.
            searchFieldsQueryBuilder.where().like(SearchFields.COLUMN_NAME_SEARCH, SelectArg("%$searchString%"))
            // The subquery selects only the ids of the matching search field rows, so a
            // collectible matches when its searchfields_id is among them.
            nextClause().`in`(COLUMN_SEARCH_FIELDS, searchFieldsQueryBuilder)
        }

        return FilteredCollectibleQueryBuilder(queryBuilder, where, numClauses)
    }

    fun getCollectibleIdsForFilter(filter: DatabaseFilter): TIntList {
        val ids = TIntArrayList()
        try {
            val query = getFilteredCollectibleQueryBuilder(filter)
            // finishWhere comes first. Then only the table-qualified id column is selected, so the
            // looper reads the id from column 0.
            query.finishWhere()
            query.queryBuilder.selectRaw(compileColumns(getCollectibleTableName(), COLUMN_ID))
            loopCursorForQuery(collectibleDao(), query.queryBuilder) { _, cursor -> ids.add(cursor.getInt(0)) }
        } catch (e: SQLException) {
            // On a failure the error is printed and the ids read up to that point are returned.
            e.printStackTrace()
        }
        return ids
    }

    fun countCollectibles(filter: DatabaseFilter): Int {
        try {
            val query = getFilteredCollectibleQueryBuilder(filter)
            query.finishWhere()
            // countOf counts the rows of the same where instead of selecting them.
            return query.queryBuilder.countOf().toInt()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return 0
    }

    fun getTotalNumberOfCollectibles(): Long {
        try {
            return collectibleDao().countOf()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 0 when there are no collectibles.
     */
    fun getHighestIndexNumberInDatabase(): Int {
        try {
            // index is quoted with backticks because it is an SQL keyword.
            return collectibleDao().queryRawValue("SELECT MAX(`$COLUMN_INDEX`) FROM `${getCollectibleTableName()}`").toInt()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return 0
    }

    fun getAllCollectibleIDs(): TIntList {
        val ids = TIntArrayList()
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            // Only the id is selected, unqualified, since this query has no join.
            queryBuilder.selectRaw(COLUMN_ID)
            loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor -> ids.add(cursor.getInt(0)) }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ids
    }

    //endregion

    //region Partial results

    /**
     * One partial result per collectible id, filled by the subclass from the joined rows, in no
     * particular order.
     */
    suspend fun getPartialResultsForCollectibleIds(collectibleIds: TIntList, sortOption: SortOption<*>, license: License): List<PartialResult> = withContext(Dispatchers.IO) {
        val results = ArrayList<PartialResult>()
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            configureQueryBuilderForPartialResults(queryBuilder, sortOption, collectibleIds)
            // The statement is prepared with ORMLite but run with Android's rawQuery so the
            // subclass gets a plain Cursor. The arguments are passed as strings through
            // argumentStrings.
            val statementInfo = queryBuilder.prepareStatementInfo()
            val cursor = readableDatabase.rawQuery(statementInfo.statement, argumentStrings(statementInfo.argList))
            try {
                // Null entries from the subclass are dropped, so the result can hold fewer entries
                // than there were ids.
                for (result in getPartialResultsForCursor(cursor, sortOption, license)) {
                    if (result != null) {
                        results.add(result)
                    }
                }
            } finally {
                // Closed in finally, so the cursor is also closed when the subclass throws.
                cursor.close()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        results
    }

    suspend fun getSortedPartialResultsForCollectibleIds(ids: TIntList, sortBy: SortOption<*>, ascending: Boolean, sortSettings: SortSettings, license: License): SortedPartialResults {
        val partialResults = getPartialResultsForCollectibleIds(ids, sortBy, license)
        return sortPartialResults(partialResults, sortBy, ascending, sortSettings)
    }

    /**
     * Sorts a copy of the list with the option's comparator chain; the list passed in is left as
     * it was.
     */
    fun sortPartialResults(partialResults: List<PartialResult>, sortOption: SortOption<*>, ascending: Boolean, sortSettings: SortSettings): SortedPartialResults {
        val sorted = ArrayList(partialResults)
        sortOption.sort(sorted, ascending, sortSettings)
        return SortedPartialResults(sorted)
    }

    class SortedPartialResults(val partialResults: List<PartialResult>)

    //endregion

    //region Collectibles

    fun getCollectible(collectibleId: Int): Collectible? {
        try {
            // Null both when no row has the id and when the query fails.
            return collectibleDao().queryForId(collectibleId)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    fun getCollectiblesWithCollectibleIds(collectibleIds: TIntList): List<Collectible> {
        val collectibles = ArrayList<Collectible>()
        try {
            // Works batch by batch as TIntListUtils.splitList divides the ids, with one IN list
            // per batch.
            for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
                val queryBuilder = collectibleDao().queryBuilder()
                // The ids are pasted into the SQL rather than bound; they are integers, so each
                // batch is a plain comma-separated list.
                queryBuilder.where().raw(compileColumns(getCollectibleTableName(), COLUMN_ID) + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
                // Each batch's rows are appended, so the result follows batch order and, within a
                // batch, the database's order, not the order of the ids passed in.
                collectibles.addAll(queryBuilder.query())
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return collectibles
    }

    fun getCollectiblesWithClzId(clzId: String?): List<Collectible> {
        // A null or empty clzID returns an empty list without a query.
        if (TextUtils.isEmpty(clzId)) {
            return ArrayList()
        }
        try {
            // Every collectible with the clzID is returned, so several collectibles sharing it
            // give several entries. The value is bound through SelectArg.
            return collectibleDao().queryBuilder().where().eq(COLUMN_CLZ_ID, SelectArg(clzId)).query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    fun getCollectibleForConnectHash(connectHash: String?): Collectible? {
        if (TextUtils.isEmpty(connectHash)) {
            return null
        }
        try {
            // queryForFirst: if several collectibles share the hash, only one of them is returned.
            return collectibleDao().queryBuilder().where().eq(COLUMN_CONNECT_HASH, SelectArg(connectHash)).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Connect hash to collectible id, for every collectible that has a hash.
     */
    fun getAllConnectHashes(): MutableMap<String, Int> {
        val hashes = HashMap<String, Int>()
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            // Id and hash are selected together. A hash held by several rows keeps the id of the
            // last row read, and rows with an empty hash are left out.
            queryBuilder.selectRaw(COLUMN_ID, COLUMN_CONNECT_HASH)
            loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor ->
                val hash = cursor.getString(1)
                if (!TextUtils.isEmpty(hash)) {
                    hashes[hash] = cursor.getInt(0)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return hashes
    }

    /**
     * Creates the row of a new collectible with the next free id, a new connect hash and today as
     * the added and modified date. Null when the row could not be created.
     */
    fun insertNewCollectible(): Collectible? {
        try {
            val dao = collectibleDao()
            // newInstance builds the collectible outside ORMLite, hence the explicit
            // prepareCollectible on the next line.
            val collectible = getMainCollectibleClass().newInstance()
            prepareCollectible(collectible)
            // The id is the current maximum plus one, so a highest id of 41 gives 42. It is set
            // here before create rather than left to the database.
            collectible.setId(dao.queryRawValue("SELECT MAX(`$COLUMN_ID`) FROM `${dao.tableName}`").toInt() + 1)
            collectible.setConnectHash(CLZStringUtils.getNewConnectHash())
            collectible.updateDateAddedToNow()
            val now = Date()
            // The modified date is passed with its year, month and day split out, as the setter
            // takes them separately.
            collectible.setDateModified(now, CLZUtils.getYear(now), CLZUtils.getMonth(now), CLZUtils.getDayOfMonth(now))
            dao.create(collectible)
            // Reading the new row back gives the collectible its (empty) foreign collections.
            dao.refresh(collectible)
            return collectible
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Writes the scheduled join rows and the collectible's row, then its search text. With
     * updateDateModified the modified date becomes today first.
     */
    suspend fun saveCollectibleChanges(collectible: Collectible, updateSearchFields: Boolean = true, updateDateModified: Boolean = true): Unit = withContext(Dispatchers.IO) {
        if (updateDateModified) {
            val now = Date()
            collectible.setDateModified(now, CLZUtils.getYear(now), CLZUtils.getMonth(now), CLZUtils.getDayOfMonth(now))
        }

        // Order: the modified date is set first so that the update below writes it, and the
        // delayed join rows are written before the collectible's own row.
        collectible.performDelayedInserts()
        // performDelayedInserts empties the buffers, so they are set up again for later changes.
        collectible.prepareDelayedInsertsBuffers()

        try {
            // A failing update is printed, and the search fields are still updated afterwards.
            collectibleDao().update(collectible)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        if (updateSearchFields) {
            collectible.updateSearchFields(false)
        }
    }

    suspend fun deleteCollectible(collectibleId: Int) {
        // An id with no collectible does nothing.
        val collectible = getCollectible(collectibleId) ?: return
        deleteCollectible(collectible)
    }

    /**
     * Removes the collectible's own rows, its custom field values and queued covers, then the
     * collectible. Recording it as deleted for sync is left to addToDeleted.
     */
    suspend fun deleteCollectible(collectible: Collectible): Unit = withContext(Dispatchers.IO) {
        // prepareForDelete runs first, while the collectible and the rows that hang off it still
        // exist.
        collectible.prepareForDelete()
        udfClearValuesForCollectibleId(collectible.id)
        // Queued requests are removed by item id for each of the three cover types.
        removeRequestFromQueue(collectible.id, CoverType.FRONT)
        removeRequestFromQueue(collectible.id, CoverType.BACK)
        removeRequestFromQueue(collectible.id, CoverType.BACKDROP)
        try {
            collectibleDao().delete(collectible)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Records a tombstone with the collectible's GUID and title, so the next sync deletes it
     * remotely. A collectible without a GUID was never synced and gets none.
     */
    fun addToDeleted(collectibleId: Int) {
        // Reads the collectible by id, so it has to run before deleteCollectible, as
        // removeSubCollection does.
        val collectible = getCollectible(collectibleId) ?: return
        val guid = collectible.getGUID()
        if (TextUtils.isEmpty(guid)) {
            return
        }
        try {
            // A new tombstone row is created on each call; an earlier one for the same GUID is not
            // looked up.
            val deleted = getDeletedClass().newInstance()
            deleted.setGUID(guid)
            deleted.setTitle(collectible.getDeletedTitle())
            anyDao<DeletedBase>(getDeletedClass()).create(deleted)
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun getDeletedGUIDs(): List<String> {
        val guids = ArrayList<String>()
        try {
            // Tombstones with an empty GUID are skipped.
            for (deleted in anyDao<DeletedBase>(getDeletedClass()).queryForAll()) {
                if (!TextUtils.isEmpty(deleted.getGUID())) {
                    guids.add(deleted.getGUID())
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return guids
    }

    fun getDeletedItemForGUID(guid: String?): DeletedBase? {
        try {
            // Returns only the first tombstone with the GUID, bound through SelectArg.
            return anyDao<DeletedBase>(getDeletedClass()).queryBuilder().where().eq(DeletedBase.COLUMN_NAME_GUID, SelectArg(guid)).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The delete builder removes every tombstone with the GUID, not just the first.
     */
    fun deleteDeleteForGUID(guid: String?) {
        try {
            val deleteBuilder = anyDao<DeletedBase>(getDeletedClass()).deleteBuilder()
            deleteBuilder.where().eq(DeletedBase.COLUMN_NAME_GUID, SelectArg(guid))
            deleteBuilder.delete()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * GUIDs of the collectibles changed since the last sync.
     */
    fun getDirtyGUIDs(): List<String> {
        val guids = ArrayList<String>()
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            // What is returned for each dirty collectible is the value of its connect hash column;
            // empty values are skipped.
            queryBuilder.selectRaw(COLUMN_CONNECT_HASH)
            queryBuilder.where().eq(COLUMN_DIRTY, true)
            loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor ->
                val guid = cursor.getString(0)
                if (!TextUtils.isEmpty(guid)) {
                    guids.add(guid)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return guids
    }

    fun getNumberOfDirtyCollectibles(): Int {
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            queryBuilder.where().eq(COLUMN_DIRTY, true)
            return queryBuilder.countOf().toInt()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return 0
    }

    fun makeAllDirty() {
        setDirtyForAll(true)
    }

    fun makeAllNonDirty() {
        setDirtyForAll(false)
    }

    /**
     * Android binds the Boolean as 1 or 0. With no where clause, every collectible row changes in
     * one statement.
     */
    private fun setDirtyForAll(dirty: Boolean) {
        val values = ContentValues()
        values.put(COLUMN_DIRTY, dirty)
        writableDatabase.update(getCollectibleTableName(), values, null, null)
    }

    fun getFrontCoverPathForCollectibleId(collectibleId: String?): String? {
        return getStringColumnForCollectibleId(collectibleId, COLUMN_FRONT_COVER_PATH)
    }

    fun getBackCoverPathForCollectibleId(collectibleId: String?): String? {
        return getStringColumnForCollectibleId(collectibleId, COLUMN_BACK_COVER_PATH)
    }

    private fun getStringColumnForCollectibleId(collectibleId: String?, columnName: String): String? {
        // A null or non-numeric id string such as 12a gives null without a query.
        val id = collectibleId?.toIntOrNull() ?: return null
        var value: String? = null
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            queryBuilder.selectRaw(columnName)
            queryBuilder.where().eq(COLUMN_ID, id)
            // When no row matches, value stays null and is returned as such.
            loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor -> value = cursor.getString(0) }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * The distinct non-empty clzIDs of the collectibles, in id order of first appearance.
     */
    fun getClzIdsForCollectibleIds(collectibleIds: TIntList): List<String> {
        val clzIds = LinkedHashSet<String>()
        try {
            // The clzIDs of all batches go into one LinkedHashSet, so a clzID shared by
            // collectibles in different batches is listed once.
            for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
                val queryBuilder = collectibleDao().queryBuilder()
                queryBuilder.selectRaw(COLUMN_CLZ_ID)
                queryBuilder.where().raw(compileColumns(getCollectibleTableName(), COLUMN_ID) + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
                loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor ->
                    val clzId = cursor.getString(0)
                    if (!TextUtils.isEmpty(clzId)) {
                        clzIds.add(clzId)
                    }
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList(clzIds)
    }

    fun getClzIdsForPartialResults(partialResults: List<PartialResult>): List<String> {
        val ids = TIntArrayList()
        for (partialResult in partialResults) {
            // Only the ids are taken from the partial results; the clzIDs come from a fresh query
            // through getClzIdsForCollectibleIds.
            ids.add(partialResult.id)
        }
        return getClzIdsForCollectibleIds(ids)
    }

    /**
     * The non-empty clzIDs of collectibles with one of the statuses. A non-empty sql is ANDed on
     * as a raw condition.
     */
    fun getClzIdsForCollectionStatus(collectionStatuses: Set<CollectionStatus>, sql: String?): Set<String> {
        val clzIds = LinkedHashSet<String>()
        try {
            val queryBuilder = collectibleDao().queryBuilder()
            queryBuilder.selectRaw(COLUMN_CLZ_ID)
            // The IN clause comes first and the raw sql second; and(2) then joins those two into
            // collectionStatus IN (...) AND (sql).
            val where = queryBuilder.where()
            where.`in`(COLUMN_COLLECTION_STATUS, collectionStatuses)
            if (!TextUtils.isEmpty(sql)) {
                where.raw(sql)
                where.and(2)
            }
            loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor ->
                val clzId = cursor.getString(0)
                if (!TextUtils.isEmpty(clzId)) {
                    clzIds.add(clzId)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return clzIds
    }

    /**
     * Moves the collectibles into the sub-collection and marks them changed.
     */
    fun moveToCollection(collectibleIds: TIntList, subCollection: SubCollectionBase) {
        for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
            // The sub-collection id is bound as an argument and the ids are inlined. dirty is set
            // in the same statement so the move reaches the next sync.
            writableDatabase.execSQL(
                "UPDATE `${getCollectibleTableName()}` SET `$COLUMN_SUBCOLLECTION` = ?, `$COLUMN_DIRTY` = 1 WHERE `$COLUMN_ID` IN (" + TIntListUtils.commaSeparatedString(idList) + ")",
                arrayOf<Any>(subCollection.id)
            )
        }
    }

    /**
     * All statements run in one transaction on the IO dispatcher. The block's database calls
     * take part as long as they stay on that thread; an exception rolls everything back.
     */
    suspend fun <T> performInTransaction(block: suspend () -> T): T = withContext(Dispatchers.IO) {
        // The handle is taken once, so the begin, the success mark and the end all act on the same
        // database object.
        val transactionDatabase = writableDatabase
        transactionDatabase.beginTransaction()
        try {
            val result = block()
            transactionDatabase.setTransactionSuccessful()
            result
        } finally {
            transactionDatabase.endTransaction()
        }
    }

    /**
     * Empties every table, then inserts what a new database starts with.
     */
    fun clearDatabase() {
        try {
            // Walks getAllDatabaseClasses in its order; TableUtils.clearTable deletes the rows but
            // keeps the tables.
            for (clazz in getAllDatabaseClasses()) {
                TableUtils.clearTable(connectionSource, clazz)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        // The cache is emptied before the prefill, so it cannot hand out items from the tables
        // just emptied.
        clearCaches()
        prefillDatabaseValues()
        ensureConstantLookUpItems()
        mPrefs.currentCollectionHash = insertDefaultSubCollection().hash
    }

    //endregion

    //region Lookup items

    /**
     * The item with this display name, or a new one. With updateSortName an existing item takes
     * over a differing non-empty sort name. Null for an empty display name or on failure.
     */
    fun <T : LookUpItem> getOrInsertLookUpItem(clazz: Class<T>, displayName: String?, sortName: String?, updateSortName: Boolean): T? {
        // A null or empty display name gives null without touching the database.
        if (displayName == null || TextUtils.isEmpty(displayName)) {
            return null
        }

        try {
            val dao = getDaoForClass(clazz)
            // The cache is read only while enabled; a miss falls back to a query on the exact
            // display name, bound through SelectArg.
            var item: T? = if (mLookUpItemCacheEnabled) mLookUpItemCache.get(clazz, displayName) else null
            if (item == null) {
                item = dao.queryBuilder().where().eq(LookUpItem.DISPLAY_NAME_FIELD_NAME, SelectArg(displayName)).queryForFirst()
            }

            if (item != null) {
                // Example: an existing item with sort name A, called with B and updateSortName
                // true, is saved with B. An empty sortName or updateSortName false leaves it
                // alone.
                if (updateSortName && !TextUtils.isEmpty(sortName) && sortName != item.rawSortName) {
                    item.setDisplayNameAndSortName(item.displayName, sortName)
                    dao.update(item)
                }
            } else {
                val newItem = clazz.newInstance()
                // New ids are MAX(id) + 1 within the item's own table, so a table whose highest id
                // is 9 gives 10.
                newItem.setId(dao.queryRawValue("SELECT MAX(`${LookUpItem.ID_FIELD_NAME}`) FROM `${dao.tableName}`").toInt() + 1)
                newItem.setDisplayNameAndSortName(displayName, sortName)
                dao.create(newItem)
                item = newItem
            }

            // Whatever was found or created is cached under the display name that was asked for.
            if (mLookUpItemCacheEnabled) {
                mLookUpItemCache.put(clazz, item, displayName)
            }
            return item
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun getLookUpItemWithId(id: Int, clazz: Class<out LookUpItem>): LookUpItem? {
        try {
            // Like getLookupItemById, but for a class known only as some lookup class, with the
            // result typed as the base class.
            return lookUpItemDao(clazz).queryForId(id)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    fun <T : LookUpItem> getLookupItemById(clazz: Class<T>, id: Int): T? {
        try {
            return getDaoForClass(clazz).queryForId(id)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Every item of the class, by normalized sort name.
     */
    fun <T : LookUpItem> getLookupItems(clazz: Class<T>): List<T> {
        try {
            // Sorted by the normalized sort name, not the raw one, so the order follows the
            // normalization in LookUpItem.
            return getDaoForClass(clazz).queryBuilder().orderBy(LookUpItem.NORMALIZED_SORT_NAME_FIELD_NAME, true).query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    fun lookUpItemExists(name: String?, clazz: Class<out LookUpItem>): Boolean {
        try {
            // Counts rows whose display name equals the given one as stored; the name is bound
            // through SelectArg.
            return lookUpItemDao(clazz).queryBuilder().where().eq(LookUpItem.DISPLAY_NAME_FIELD_NAME, SelectArg(name)).countOf() > 0
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return false
    }

    fun saveLookupItemChanges(item: LookUpItem?) {
        if (item == null) {
            return
        }
        // The normalized columns are recomputed first, so the row written matches the names now
        // set on the item.
        item.generateNormalizedDisplayNameAndSortName()
        try {
            lookUpItemDao(item.javaClass).update(item)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Marks every collectible that uses the item as changed, so the change reaches the next sync.
     */
    fun doAdditionalMarkingForModificationsToLookUpItem(item: LookUpItem?) {
        if (item == null) {
            return
        }
        // Only the dirty flag is set; modified dates and search fields are left as they are.
        val collectibleIds = getCollectibleIdsForLookUpItem(item)
        for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
            // Batched like the other id lists, with the ids inlined into the UPDATE.
            writableDatabase.execSQL("UPDATE `${getCollectibleTableName()}` SET `$COLUMN_DIRTY` = 1 WHERE `$COLUMN_ID` IN (" + TIntListUtils.commaSeparatedString(idList) + ")")
        }
    }

    /**
     * Replaces the collectible's links in the join table with the items, in list order.
     */
    fun <C : Collectible, L : LookUpItem, M : ManyToMany<C, L>> insertLookUpItemList(collectible: C, lookUpItems: List<L?>?, lookUpItemClass: Class<L>, manyToManyClass: Class<M>) {
        try {
            val dao = getDaoForClass(manyToManyClass)
            // All of the collectible's links are deleted first, so the list replaces them; a null
            // or empty list just removes them.
            val deleteBuilder = dao.deleteBuilder()
            deleteBuilder.where().eq(ManyToMany.COLUMN_NAME_COLLECTIBLE, collectible.id)
            deleteBuilder.delete()

            var sortOrder = 0
            // Null entries are skipped without taking a sort position: A, null, B stores A at 0
            // and B at 1.
            for (lookUpItem in lookUpItems ?: emptyList()) {
                if (lookUpItem == null) {
                    continue
                }
                val manyToMany = manyToManyClass.newInstance()
                manyToMany.setCollectible(collectible)
                manyToMany.setLookupItem(lookUpItem)
                manyToMany.setSortOrder(sortOrder++)
                dao.create(manyToMany)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * The object whose identifier column holds the value, or a new one with that identifier.
     */
    fun <T : StringIdentifyableDBObject> getOrInsertDBObject(clazz: Class<T>, identifier: String, value: String): T? {
        try {
            val dao = getDaoForClass(clazz)
            // identifier is a column name and the value is bound through SelectArg; only the first
            // match is returned.
            val existing = dao.queryBuilder().where().eq(identifier, SelectArg(value)).queryForFirst()
            if (existing != null) {
                return existing
            }
            val newObject = clazz.newInstance()
            newObject.setIdentifier(value)
            dao.create(newObject)
            return newObject
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    fun <T> insertDBObject(clazz: Class<T>): T? {
        try {
            // The row is created with whatever the no-argument constructor sets.
            val newObject = clazz.newInstance()
            getDaoForClass(clazz).create(newObject)
            return newObject
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return null
    }

    private fun getLookUpItemInfo(lookUpItemClass: Class<*>): LookUpItemInfo? {
        // A linear search on the exact class. Null when the class is not listed, and the callers
        // then find or rewrite no links.
        return getLookUpItemInfoList().firstOrNull { it.lookUpItemClass == lookUpItemClass }
    }

    /**
     * The ids of the collectibles linked to the item, through its join table or any of its
     * foreign key columns.
     */
    private fun getCollectibleIdsForLookUpItem(item: LookUpItem): TIntList {
        val ids = TIntArrayList()
        val info = getLookUpItemInfo(item.javaClass) ?: return ids
        try {
            if (info.isManyToMany()) {
                // isManyToMany was checked just above, so manyToManyClass is expected to be set
                // here.
                val joinDao = anyDao<Any>(info.manyToManyClass!!)
                val queryBuilder = joinDao.queryBuilder()
                // DISTINCT makes a collectible linked twice to the item count once.
                queryBuilder.selectRaw("DISTINCT " + ManyToMany.COLUMN_NAME_COLLECTIBLE)
                queryBuilder.where().eq(ManyToMany.COLUMN_NAME_LOOKUP_ITEM, item.id)
                loopCursorForQuery(joinDao, queryBuilder) { _, cursor -> ids.add(cursor.getInt(0)) }
            } else {
                val columnNames = info.getForeignKeyColumnNames()
                if (columnNames.isEmpty()) {
                    return ids
                }
                val queryBuilder = collectibleDao().queryBuilder()
                queryBuilder.selectRaw(COLUMN_ID)
                // One eq per foreign key column, then or(n) joins them: columns a and b give a = 7
                // OR b = 7 for item 7. A single column needs no join.
                val where = queryBuilder.where()
                for (columnName in columnNames) {
                    where.eq(columnName, item.id)
                }
                if (columnNames.size > 1) {
                    where.or(columnNames.size)
                }
                loopCursorForQuery(collectibleDao(), queryBuilder) { _, cursor -> ids.add(cursor.getInt(0)) }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ids
    }

    /**
     * The number of collectibles that use the item.
     */
    open suspend fun countUsage(item: LookUpItem): Int = withContext(Dispatchers.IO) {
        // Counts distinct collectibles, not links.
        getCollectibleIdsForLookUpItem(item).size()
    }

    open suspend fun getCollectiblesForLookUpItem(item: LookUpItem?): List<Collectible> = withContext(Dispatchers.IO) {
        // A null item gives an empty list; otherwise the ids are loaded as full collectibles in
        // batches.
        if (item == null) ArrayList<Collectible>() else getCollectiblesWithCollectibleIds(getCollectibleIdsForLookUpItem(item))
    }

    /**
     * Points every use of the items at valueToKeep, deletes them and marks the affected
     * collectibles changed. valueToKeep may be in the list.
     */
    open suspend fun merge(items: List<LookUpItem>, valueToKeep: LookUpItem) {
        withContext(Dispatchers.IO) {
            // The info of valueToKeep's class is used for every item, so the items are expected to
            // be of that class.
            val info = getLookUpItemInfo(valueToKeep.javaClass)
            val changedIds = LinkedHashSet<Int>()
            for (item in items) {
                // Skipping the item with valueToKeep's id keeps valueToKeep from being deleted
                // when it is in the list.
                if (item.id == valueToKeep.id) {
                    continue
                }
                // Affected ids are collected before the links are rewritten, since afterwards the
                // item has no links left. The set counts each collectible once.
                for (id in getCollectibleIdsForLookUpItem(item)) {
                    changedIds.add(id)
                }

                if (info != null) {
                    if (info.isManyToMany()) {
                        val joinTable = info.manyToManyTableName
                        // A collectible linked to both keeps only its link to valueToKeep.
                        writableDatabase.execSQL(
                            "DELETE FROM `$joinTable` WHERE `${ManyToMany.COLUMN_NAME_LOOKUP_ITEM}` = ? AND `${ManyToMany.COLUMN_NAME_COLLECTIBLE}` IN (SELECT `${ManyToMany.COLUMN_NAME_COLLECTIBLE}` FROM `$joinTable` WHERE `${ManyToMany.COLUMN_NAME_LOOKUP_ITEM}` = ?)",
                            arrayOf<Any>(item.id, valueToKeep.id)
                        )
                        // Example, merging item 3 into 9: collectible 5, linked to both, loses its
                        // row for 3 in the delete above, and collectible 6, linked only to 3, has
                        // that row turned into 9 here.
                        writableDatabase.execSQL(
                            "UPDATE `$joinTable` SET `${ManyToMany.COLUMN_NAME_LOOKUP_ITEM}` = ? WHERE `${ManyToMany.COLUMN_NAME_LOOKUP_ITEM}` = ?",
                            arrayOf<Any>(valueToKeep.id, item.id)
                        )
                    } else {
                        // Each foreign key column that points at the item is set to valueToKeep's
                        // id.
                        for (columnName in info.getForeignKeyColumnNames()) {
                            writableDatabase.execSQL(
                                "UPDATE `${getCollectibleTableName()}` SET `$columnName` = ? WHERE `$columnName` = ?",
                                arrayOf<Any>(valueToKeep.id, item.id)
                            )
                        }
                    }
                }

                try {
                    // A failing delete is printed and the loop goes on with the next item.
                    lookUpItemDao(item.javaClass).delete(item)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }

            // Emptied because it may still map names to the items just deleted.
            mLookUpItemCache.clear()
            // Each affected collectible is reloaded and saved, which also refreshes its search
            // fields and modified date.
            saveAsChanged(changedIds)
        }
    }

    /** Reloads each collectible and saves it marked changed, so that sync sends it. */
    private suspend fun saveAsChanged(collectibleIds: Iterable<Int>) {
        for (id in collectibleIds) {
            // Ids whose collectible is gone are skipped.
            val collectible = getCollectible(id) ?: continue
            collectible.setDirty(true)
            saveCollectibleChanges(collectible, true, true)
        }
    }

    /**
     * Takes the item off every collectible that uses it, deletes it and marks those collectibles
     * changed.
     */
    suspend fun removeLookUpItem(item: LookUpItem) {
        withContext(Dispatchers.IO) {
            // The ids are taken before unlinking, while the links still exist; the collectibles
            // are loaded here only for their ids.
            val changedIds = getCollectiblesForLookUpItem(item).map { it.id }
            unlinkLookUpItem(item)
            try {
                // prepareForDelete is handed mFilePathHelper, so setDependencies must have run.
                item.prepareForDelete(mFilePathHelper)
                lookUpItemDao(item.javaClass).delete(item)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            mLookUpItemCache.clear()
            saveAsChanged(changedIds)
        }
    }

    /** Deletes the item's join rows, or sets the foreign key columns that point at it to null. */
    protected open fun unlinkLookUpItem(item: LookUpItem) {
        val info = getLookUpItemInfo(item.javaClass) ?: return
        if (info.isManyToMany()) {
            // Join rows are removed; the collectibles themselves stay.
            writableDatabase.execSQL("DELETE FROM `${info.manyToManyTableName}` WHERE `${ManyToMany.COLUMN_NAME_LOOKUP_ITEM}` = ?", arrayOf<Any>(item.id))
        } else {
            for (columnName in info.getForeignKeyColumnNames()) {
                writableDatabase.execSQL("UPDATE `${getCollectibleTableName()}` SET `$columnName` = NULL WHERE `$columnName` = ?", arrayOf<Any>(item.id))
            }
        }
    }

    fun enableLookupItemCache() {
        mLookUpItemCacheEnabled = true
    }

    fun disableLookupItemCache() {
        mLookUpItemCacheEnabled = false
        // Clearing here means a later enable starts from an empty cache.
        mLookUpItemCache.clear()
    }

    /**
     * Fills the lookup item cache with every item of every lookup class, by display name.
     */
    @Suppress("UNCHECKED_CAST")
    fun warmUpLookUpItemCache() {
        try {
            for (lookUpItemClass in getLookUpItemClasses()) {
                for (item in lookUpItemDao(lookUpItemClass).queryForAll()) {
                    val displayName = item.displayName
                    if (!TextUtils.isEmpty(displayName)) {
                        // Items with an empty display name are left out of the cache.
                        mLookUpItemCache.put(lookUpItemClass as Class<LookUpItem>, item, displayName)
                    }
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun clearCaches() {
        mLookUpItemCache.clear()
    }

    /**
     * Folders by the lookup item each collectible links to, directly or through the join class.
     * Collectibles without one go to the none folder. The query substitution, when given, is
     * applied to the generated SQL before it runs.
     */
    suspend fun folderCollectiblesLookupItem(
        collectibleIds: TIntList,
        lookupItemTableName: String,
        lookupItemClass: Class<*>,
        manyToManyClass: Class<*>?,
        querySubstituteHack: QuerySubstituteHack?,
        displaySortNames: Boolean
    ): Folder.FolderDataSet = withContext(Dispatchers.IO) {
        val noneFolderItem = NoneFolderItem()
        // Keyed by lookup item id. Items first seen in one batch are reused by later batches, so
        // one folder gathers all collectibles of an item.
        val folderItems = LinkedHashMap<Int, FolderItem>()

        try {
            for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
                val queryBuilder = collectibleDao().queryBuilder()
                val lookupQueryBuilder = getDaoForClass(lookupItemClass).queryBuilder()
                // With a join class the chain is collectible, then join rows, then lookup item.
                // Left joins keep collectibles that have no link, with null lookup columns.
                if (manyToManyClass != null) {
                    val manyToManyQueryBuilder = getDaoForClass(manyToManyClass).queryBuilder()
                    manyToManyQueryBuilder.leftJoin(lookupQueryBuilder)
                    queryBuilder.leftJoin(manyToManyQueryBuilder)
                } else {
                    queryBuilder.leftJoin(lookupQueryBuilder)
                }
                queryBuilder.where().raw(compileColumns(getCollectibleTableName(), COLUMN_ID) + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
                // Columns: 0 collectible id, 1 lookup item id, 2 display name, 3 sort name, each
                // qualified by its table.
                queryBuilder.selectRaw(
                    compileColumns(getCollectibleTableName(), COLUMN_ID),
                    compileColumns(lookupItemTableName, LookUpItem.ID_FIELD_NAME),
                    compileColumns(lookupItemTableName, LookUpItem.DISPLAY_NAME_FIELD_NAME),
                    compileColumns(lookupItemTableName, LookUpItem.SORT_NAME_FIELD_NAME)
                )

                // The SQL is taken as text so that the substitution can act on it; every
                // occurrence of source is replaced.
                var query = queryBuilder.prepareStatementString()
                if (querySubstituteHack != null) {
                    query = query.replace(querySubstituteHack.source, querySubstituteHack.replacement)
                }

                // Runs through rawQuery on the readable database, with no bound arguments.
                rawQuery(query) { _, cursor ->
                    val collectibleId = cursor.getInt(0)
                    // A null lookup id means the collectible has no item in this row, and it goes
                    // to the none folder.
                    if (cursor.isNull(1)) {
                        noneFolderItem.addCollectible(collectibleId)
                    } else {
                        val lookupItemId = cursor.getInt(1)
                        var folderItem = folderItems[lookupItemId]
                        if (folderItem == null) {
                            // The folder takes its names from the first row seen for the item.
                            folderItem = FolderItem(cursor.getString(2), cursor.getString(3))
                            folderItems[lookupItemId] = folderItem
                        }
                        // With a join class a collectible appears once per linked item and so can
                        // be in several folders; the check keeps it once per folder.
                        if (!folderItem.containsCollectible(collectibleId)) {
                            folderItem.addCollectible(collectibleId)
                        }
                    }
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // collectibleIds is passed on unchanged, together with the none folder and the folders
        // sorted alphabetically.
        Folder.FolderDataSet(noneFolderItem, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(folderItems.values, true, !displaySortNames)), collectibleIds)
    }

    //endregion

    //region Sub-collections

    fun getSubCollectionForHashSynchronous(hash: String?): SubCollectionBase? {
        // A null or empty hash gives null without a query.
        if (TextUtils.isEmpty(hash)) {
            return null
        }
        try {
            return anyDao<SubCollectionBase>(getSubCollectionClass()).queryBuilder().where().eq(SubCollectionBase.COLUMN_NAME_HASH, SelectArg(hash)).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The same lookup run on the IO dispatcher.
     */
    suspend fun getSubCollectionForHash(hash: String?): SubCollectionBase? = withContext(Dispatchers.IO) {
        getSubCollectionForHashSynchronous(hash)
    }

    /**
     * Deletes the sub-collection together with its collectibles, which are recorded as deleted
     * for sync.
     */
    suspend fun removeSubCollection(subCollection: SubCollectionBase): Unit = withContext(Dispatchers.IO) {
        // Each collectible is recorded as deleted before it is removed, since addToDeleted reloads
        // it by id.
        for (collectible in getCollectiblesInSubCollection(subCollection)) {
            addToDeleted(collectible.id)
            deleteCollectible(collectible)
        }
        try {
            // The sub-collection row goes last, after its collectibles.
            anyDao<SubCollectionBase>(getSubCollectionClass()).delete(subCollection)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Moves every collectible of collectionToRemove into mergeWith, then deletes
     * collectionToRemove.
     */
    suspend fun mergeSubCollections(collectionToRemove: SubCollectionBase, mergeWith: SubCollectionBase): Unit = withContext(Dispatchers.IO) {
        val ids = TIntArrayList()
        // Full collectibles are loaded only to collect their ids.
        for (collectible in getCollectiblesInSubCollection(collectionToRemove)) {
            ids.add(collectible.id)
        }
        // moveToCollection also marks the moved collectibles dirty.
        moveToCollection(ids, mergeWith)
        try {
            anyDao<SubCollectionBase>(getSubCollectionClass()).delete(collectionToRemove)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    private fun getCollectiblesInSubCollection(subCollection: SubCollectionBase): List<Collectible> {
        try {
            return collectibleDao().queryBuilder().where().eq(COLUMN_SUBCOLLECTION, subCollection.id).query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    //endregion

    //region Cover queue

    /**
     * Queues the cover for download: a request of the same item and type already queued is
     * replaced, and the loader is handed the new one.
     */
    fun addRequestToQueue(coverRequest: LazyCoverLoader.CoverRequest, lazyCoverLoader: LazyCoverLoader) {
        // Removing first keeps one row per item and cover type for requests added through here.
        removeRequestFromQueue(coverRequest.id, coverRequest.coverType)
        val values = ContentValues()
        values.put(COLUMN_QUEUE_ITEM_ID, coverRequest.id)
        values.put(COLUMN_QUEUE_URL, coverRequest.url)
        // Stored by enum name, the same form removeRequestFromQueue matches on.
        values.put(COLUMN_QUEUE_COVER_TYPE, coverRequest.coverType.name)
        values.put(COLUMN_QUEUE_TIMESTAMP, coverRequest.coverTimeStamp)
        writableDatabase.insert(TABLE_COVER_QUEUE, null, values)
        lazyCoverLoader.addCoverRequest(coverRequest)
    }

    fun removeRequestFromQueue(itemId: Int, coverType: CoverType) {
        // Deletes every queued row for the item and cover type, with both values bound.
        writableDatabase.delete(TABLE_COVER_QUEUE, "$COLUMN_QUEUE_ITEM_ID = ? AND $COLUMN_QUEUE_COVER_TYPE = ?", arrayOf(itemId.toString(), coverType.name))
    }

    //endregion

    //region User defined fields

    fun getUdfDefinitions(): List<UdfDefinitionBase> {
        try {
            // Sorted by sequence, ascending.
            return anyDao<UdfDefinitionBase>(getUdfDefinitionClass()).queryBuilder().orderBy(UdfDefinitionBase.FIELD_SEQUENCE, true).query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    fun addUdfDefinition(udfDefinition: UdfDefinitionBase) {
        try {
            anyDao<UdfDefinitionBase>(getUdfDefinitionClass()).create(udfDefinition)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun updateUdfDefinition(udfDefinition: UdfDefinitionBase) {
        try {
            anyDao<UdfDefinitionBase>(getUdfDefinitionClass()).update(udfDefinition)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the definition with all values stored for it, its lookup items and its pre-fill
     * value.
     */
    suspend fun removeUdfDefinition(udfDefinition: UdfDefinitionBase, prefs: Prefs, sortOptionProvider: SortOptionProvider, folderProvider: FolderProvider): Unit = withContext(Dispatchers.IO) {
        try {
            // Rows of all six value and lookup tables that reference the definition go before the
            // definition itself.
            for (valueClass in getUdfValueClasses()) {
                val deleteBuilder = anyDao<Any>(valueClass).deleteBuilder()
                deleteBuilder.where().eq(COLUMN_UDF, udfDefinition.id)
                deleteBuilder.delete()
            }
            anyDao<UdfDefinitionBase>(getUdfDefinitionClass()).delete(udfDefinition)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // Pre-fill entries are matched on the definition's uuid, not on its row id.
        prefs.setUdfPrefillValues(prefs.getUdfPrefillValues().filter { it.udfId != udfDefinition.uuid })
    }

    private fun getUdfValueClasses(): List<Class<*>> = listOf<Class<*>>(
        getUdfTextClass(),
        getUdfNumberClass(),
        getUdfDateClass(),
        getUdfLookupSingleClass(),
        getUdfLookupMultiClass(),
        getUdfLookupClass()
    )

    /**
     * The lookup items of the definition, in their sequence.
     */
    fun udfGetLookupItems(udfDefinition: UdfDefinitionBase): List<UdfLookupBase> {
        try {
            val queryBuilder = anyDao<UdfLookupBase>(getUdfLookupClass()).queryBuilder()
            queryBuilder.orderBy(UdfLookupBase.COLUMN_NAME_SEQUENCE, true)
            // Only items of this definition, ordered by their sequence.
            queryBuilder.where().eq(COLUMN_UDF, udfDefinition.id)
            return queryBuilder.query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    fun udfGetLookupItemById(udfDefinition: UdfDefinitionBase, lookupItemId: Int): UdfLookupBase? {
        try {
            val lookupItem = anyDao<UdfLookupBase>(getUdfLookupClass()).queryForId(lookupItemId)
            // An item of another definition gives null, as does a missing id.
            if (lookupItem != null && lookupItem.udfId == udfDefinition.id) {
                return lookupItem
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    private fun udfFindLookupItem(udfDefinition: UdfDefinitionBase, displayName: String?): UdfLookupBase? {
        try {
            // Needs both the definition and an exact value match; the value is bound through
            // SelectArg.
            return anyDao<UdfLookupBase>(getUdfLookupClass()).queryBuilder().where()
                .eq(COLUMN_UDF, udfDefinition.id)
                .and()
                .eq(UdfLookupBase.COLUMN_NAME_VALUE, SelectArg(displayName))
                .queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return null
    }

    fun udfLookupItemExists(udfDefinition: UdfDefinitionBase, name: String?): Boolean {
        return udfFindLookupItem(udfDefinition, name) != null
    }

    /**
     * The definition's lookup item with this value, or a new one at the given sequence (after the
     * last one when none is given). With updateSortName an existing item takes over a differing
     * non-empty sort.
     */
    fun udfGetOrInsertLookupItem(udfDefinition: UdfDefinitionBase, displayName: String?, sortName: String?, updateSortName: Boolean, sequence: Int? = null): UdfLookupBase {
        val dao = anyDao<UdfLookupBase>(getUdfLookupClass())
        // An exact value match reuses the existing item.
        val existing = udfFindLookupItem(udfDefinition, displayName)
        if (existing != null) {
            if (updateSortName && !TextUtils.isEmpty(sortName) && sortName != existing.rawSortName) {
                existing.setValueAndSort(existing.displayName, sortName)
                udfSaveLookupItemChanges(existing)
            }
            return existing
        }

        // A null display name is stored as empty text.
        val lookupItem: UdfLookupBase = getNewUdfLookupItem(udfDefinition.id, displayName ?: "", sortName)
        try {
            // Without a sequence argument the next one is MAX(sequence) + 1 within the definition:
            // sequences 0, 1 and 4 give 5.
            lookupItem.setSequence(
                sequence ?: (dao.queryRawValue(
                    "SELECT MAX(`${UdfLookupBase.COLUMN_NAME_SEQUENCE}`) FROM `${dao.tableName}` WHERE `$COLUMN_UDF` = ?",
                    udfDefinition.id.toString()
                ).toInt() + 1)
            )
            dao.create(lookupItem)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return lookupItem
    }

    fun udfSaveLookupItemChanges(lookupItem: UdfLookupBase?) {
        if (lookupItem == null) {
            return
        }
        try {
            anyDao<UdfLookupBase>(getUdfLookupClass()).update(lookupItem)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * The ids of the collectibles whose value for the definition is the lookup item, single or
     * multiple.
     */
    private fun udfGetCollectibleIdsForLookupItem(udfDefinition: UdfDefinitionBase, lookupItem: UdfLookupBase): TIntList {
        val ids = TIntArrayList()
        // Any storage type other than LOOKUP_MULTI is read from the single value table.
        val valueClass: Class<*> = if (udfDefinition.storageType == UdfStorageType.LOOKUP_MULTI) getUdfLookupMultiClass() else getUdfLookupSingleClass()
        try {
            val dao = anyDao<Any>(valueClass)
            val queryBuilder = dao.queryBuilder()
            // DISTINCT counts a collectible once even if it holds the item more than once.
            queryBuilder.selectRaw("DISTINCT " + COLUMN_COLLECTIBLE)
            queryBuilder.where().eq(COLUMN_UDF, udfDefinition.id).and().eq(COLUMN_LOOKUP, lookupItem.id)
            loopCursorForQuery(dao, queryBuilder) { _, cursor -> ids.add(cursor.getInt(0)) }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ids
    }

    fun udfCountUsage(udfDefinition: UdfDefinitionBase, lookupItem: UdfLookupBase): Int {
        return udfGetCollectibleIdsForLookupItem(udfDefinition, lookupItem).size()
    }

    fun udfGetCollectiblesForLookupItem(udfDefinition: UdfDefinitionBase, lookupItem: UdfLookupBase?): List<Collectible> {
        if (lookupItem == null) {
            return ArrayList()
        }
        return getCollectiblesWithCollectibleIds(udfGetCollectibleIdsForLookupItem(udfDefinition, lookupItem))
    }

    /**
     * Removes every value stored for the collectible in the value tables.
     */
    fun udfClearValuesForCollectibleId(collectibleId: Int) {
        try {
            // Five value tables; the lookup items table is left alone, as its rows are selected by
            // definition, not by collectible.
            for (valueClass in listOf<Class<*>>(getUdfTextClass(), getUdfNumberClass(), getUdfDateClass(), getUdfLookupSingleClass(), getUdfLookupMultiClass())) {
                val deleteBuilder = anyDao<Any>(valueClass).deleteBuilder()
                deleteBuilder.where().eq(COLUMN_COLLECTIBLE, collectibleId)
                deleteBuilder.delete()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Removes values and lookup items whose definition no longer exists.
     */
    fun udfDeleteOrphan() {
        val definitionTable = anyDao<UdfDefinitionBase>(getUdfDefinitionClass()).tableName
        for (valueClass in getUdfValueClasses()) {
            val tableName = anyDao<Any>(valueClass).tableName
            // In each of the six tables, rows whose udf_id matches no definition id are deleted.
            writableDatabase.execSQL("DELETE FROM `$tableName` WHERE `$COLUMN_UDF` NOT IN (SELECT `$COLUMN_ID` FROM `$definitionTable`)")
        }
    }

    private fun udfDeleteValues(valueClass: Class<*>, udfDefinition: UdfDefinitionBase, collectibleId: Int) {
        try {
            val deleteBuilder = anyDao<Any>(valueClass).deleteBuilder()
            // Only the values of this definition for this collectible are deleted.
            deleteBuilder.where().eq(COLUMN_UDF, udfDefinition.id).and().eq(COLUMN_COLLECTIBLE, collectibleId)
            deleteBuilder.delete()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    private fun <V> udfGetValues(valueClass: Class<*>, udfDefinition: UdfDefinitionBase, collectibleId: Int): List<V> {
        try {
            val queryBuilder = anyDao<V>(valueClass).queryBuilder()
            // Ordered by id, so the getters' firstOrNull takes the value with the lowest id.
            queryBuilder.orderBy(COLUMN_ID, true)
            queryBuilder.where().eq(COLUMN_UDF, udfDefinition.id).and().eq(COLUMN_COLLECTIBLE, collectibleId)
            return queryBuilder.query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    private fun <V> udfCreateValue(valueClass: Class<*>, value: V) {
        try {
            anyDao<V>(valueClass).create(value)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Numbers, booleans (0 or 1) and decimals (in hundredths) share the number table.
     */
    fun setUdfNumber(udfDefinition: UdfDefinitionBase?, value: Int, collectibleId: Int) {
        if (udfDefinition == null) {
            return
        }
        // Delete then create replaces the value. Even 0 is stored, so a 0 from getUdfNumber can
        // mean either a stored 0 or no value.
        udfDeleteValues(getUdfNumberClass(), udfDefinition, collectibleId)
        udfCreateValue(getUdfNumberClass(), getNewUdfNumber<UdfNumberBase>(udfDefinition.id, collectibleId, value))
    }

    /**
     * An empty text removes the value.
     */
    fun setUdfText(udfDefinition: UdfDefinitionBase?, value: String?, collectibleId: Int) {
        if (udfDefinition == null) {
            return
        }
        udfDeleteValues(getUdfTextClass(), udfDefinition, collectibleId)
        // Old values are deleted first in every case, so an empty text leaves nothing stored.
        if (!TextUtils.isEmpty(value)) {
            udfCreateValue(getUdfTextClass(), getNewUdfText<UdfTextBase>(udfDefinition.id, collectibleId, value))
        }
    }

    /**
     * A null date removes the value.
     */
    fun setUdfDate(udfDefinition: UdfDefinitionBase?, value: SimpleDate?, collectibleId: Int) {
        if (udfDefinition == null) {
            return
        }
        udfDeleteValues(getUdfDateClass(), udfDefinition, collectibleId)
        if (value != null) {
            udfCreateValue(getUdfDateClass(), getNewUdfDate<UdfDateBase>(udfDefinition.id, collectibleId, value))
        }
    }

    /**
     * Replaces the collectible's items for the definition, creating lookup items for new names.
     */
    fun setUdfLookupMulti(udfDefinition: UdfDefinitionBase?, items: List<SimpleLookupItem>, collectibleId: Int) {
        if (udfDefinition == null) {
            return
        }
        udfDeleteValues(getUdfLookupMultiClass(), udfDefinition, collectibleId)
        // The order of the list is kept. Each name is found or created with updateSortName false,
        // so existing sort names stay as they are.
        for (item in items) {
            val lookupItem = udfGetOrInsertLookupItem(udfDefinition, item.displayName, item.sortName, false)
            udfCreateValue(getUdfLookupMultiClass(), getNewUdfLookupMulti<UdfLookupMultiBase>(udfDefinition.id, collectibleId, lookupItem.id))
        }
    }

    /**
     * A null item removes the value.
     */
    fun setUdfLookupSingle(udfDefinition: UdfDefinitionBase?, item: SimpleLookupItem?, collectibleId: Int) {
        if (udfDefinition == null) {
            return
        }
        udfDeleteValues(getUdfLookupSingleClass(), udfDefinition, collectibleId)
        if (item != null) {
            // The item is found or created by display name, with its sort name left unchanged if
            // it exists.
            val lookupItem = udfGetOrInsertLookupItem(udfDefinition, item.displayName, item.sortName, false)
            udfCreateValue(getUdfLookupSingleClass(), getNewUdfLookupSingle<UdfLookupSingleBase>(udfDefinition.id, collectibleId, lookupItem.id))
        }
    }

    fun setUdfLookupItemSingle(udfDefinition: UdfDefinitionBase?, item: SimpleLookupItem?, collectibleId: Int) {
        // Same as setUdfLookupSingle.
        setUdfLookupSingle(udfDefinition, item, collectibleId)
    }

    /**
     * 0 when no value is stored.
     */
    fun getUdfNumber(udfDefinition: UdfDefinitionBase, collectibleId: Int): Int {
        return udfGetValues<UdfNumberBase>(getUdfNumberClass(), udfDefinition, collectibleId).firstOrNull()?.value ?: 0
    }

    fun getUdfText(udfDefinition: UdfDefinitionBase, collectibleId: Int): String? {
        return udfGetValues<UdfTextBase>(getUdfTextClass(), udfDefinition, collectibleId).firstOrNull()?.value
    }

    fun getUdfDate(udfDefinition: UdfDefinitionBase, collectibleId: Int): SimpleDate? {
        val udfDate = udfGetValues<UdfDateBase>(getUdfDateClass(), udfDefinition, collectibleId).firstOrNull() ?: return null
        // Rebuilds the date from the stored year, month and day.
        return SimpleDate(udfDate.year, udfDate.month, udfDate.day)
    }

    /**
     * The collectible's items for the definition, in the order they were stored.
     */
    fun getUdfLookupMulti(udfDefinition: UdfDefinitionBase, collectibleId: Int): List<SimpleLookupItem> {
        val items = ArrayList<SimpleLookupItem>()
        for (value in udfGetValues<UdfLookupMultiBase>(getUdfLookupMultiClass(), udfDefinition, collectibleId)) {
            // Values whose item is missing or belongs to another definition are skipped.
            val lookupItem = udfGetLookupItemById(udfDefinition, value.lookupId) ?: continue
            items.add(SimpleLookupItem(lookupItem.displayName ?: "", lookupItem.rawSortName))
        }
        return items
    }

    fun getUdfLookupItemSingle(udfDefinition: UdfDefinitionBase, collectibleId: Int): SimpleLookupItem? {
        // Null when no value is stored or its item cannot be found for the definition.
        val value = udfGetValues<UdfLookupSingleBase>(getUdfLookupSingleClass(), udfDefinition, collectibleId).firstOrNull() ?: return null
        val lookupItem = udfGetLookupItemById(udfDefinition, value.lookupId) ?: return null
        return SimpleLookupItem(lookupItem.displayName ?: "", lookupItem.rawSortName)
    }

    //endregion

    /**
     * Hands each row of a cursor to a looper, with the row's position.
     */
    fun interface CursorLooper {
        /**
         * index is 0 for the first row and grows by one per row.
         */
        fun iterate(index: Int, cursor: WrappedCursor)
    }

    /**
     * Read access to the current row. Text columns keep the cursor's own nullability, and
     * booleans are read from integer columns.
     */
    class WrappedCursor(private val cursor: Cursor) {
        fun getInt(columnIndex: Int): Int = cursor.getInt(columnIndex)

        fun getLong(columnIndex: Int): Long = cursor.getLong(columnIndex)

        fun getDouble(columnIndex: Int): Double = cursor.getDouble(columnIndex)

        fun getString(columnIndex: Int) = cursor.getString(columnIndex)

        /**
         * Any non-zero integer reads as true.
         */
        fun getBoolean(columnIndex: Int): Boolean = cursor.getInt(columnIndex) != 0

        fun isNull(columnIndex: Int): Boolean = cursor.isNull(columnIndex)
    }

    /**
     * The added and modified dates of one collectible, read during the v10 to v11 step.
     */
    class ConvertDates {
        var id: Int = 0
        var addedYear: Int = 0
        var addedMonth: Int = 0
        var addedDay: Int = 0
        var modifiedYear: Int = 0
        var modifiedMonth: Int = 0
        var modifiedDay: Int = 0
    }

    /**
     * The stored front cover of one collectible, read during the v14 to v15 step.
     */
    class CoverMigration(val collectibleId: Int, val coverPath: String)

    /**
     * A date folder key. Parts that do not count are 0; a year of 0 means no date.
     */
    data class YearMonthDay(val year: Int, val month: Int, val day: Int) {
        /**
         * Only the year decides; month and day are not checked.
         */
        val isNone: Boolean
            get() = year == 0

        val displayName: String?
            get() = CLZStringUtils.localizedDate(year, month, day, true)

        /**
         * yyyyMMdd, zero padded, so the keys sort by date.
         */
        val sortName: String
            get() = year.toString().padStart(4, '0') + month.toString().padStart(2, '0') + day.toString().padStart(2, '0')
    }

    /**
     * Thrown when the database may take no more collectibles.
     */
    class DatabaseLimitException : RuntimeException()

    companion object {
        /**
         * Column names as they appear in the collectible table, used in raw SQL and builder
         * clauses alike; they have to match the entity mappings.
         */
        private const val COLUMN_ID = "id"
        private const val COLUMN_INDEX = "index"
        private const val COLUMN_DIRTY = "dirty"
        private const val COLUMN_USN = "usn"
        private const val COLUMN_CONNECT_HASH = "connectHash"
        private const val COLUMN_CLZ_ID = "clzID"
        private const val COLUMN_COLLECTION_STATUS = "collectionStatus"
        private const val COLUMN_SUBCOLLECTION = "subcollection_id"
        private const val COLUMN_SEARCH_FIELDS = "searchfields_id"
        private const val COLUMN_FRONT_COVER_PATH = "frontCoverLargePath"
        private const val COLUMN_BACK_COVER_PATH = "backCoverPath"

        /**
         * Columns shared by the user defined field value tables.
         */
        private const val COLUMN_UDF = "udf_id"
        private const val COLUMN_COLLECTIBLE = "collectible_id"
        private const val COLUMN_LOOKUP = "lookup_id"

        /**
         * The cover queue is written with plain ContentValues, with no entity class behind it.
         */
        private const val TABLE_COVER_QUEUE = "coverqueue"
        private const val COLUMN_QUEUE_ITEM_ID = "itemId"
        private const val COLUMN_QUEUE_URL = "url"
        private const val COLUMN_QUEUE_COVER_TYPE = "coverType"
        private const val COLUMN_QUEUE_TIMESTAMP = "timestamp"

        /**
         * The column as `table`.`column`, for raw selects, joins and where clauses.
         */
        @JvmStatic
        fun compileColumns(tableName: String, columnName: String): String {
            return "`$tableName`.`$columnName`"
        }

        /**
         * Runs the query with its arguments on the DAO's connection and loops over the rows.
         */
        @JvmStatic
        fun <T> loopCursorForQuery(dao: Dao<out T, *>, queryBuilder: QueryBuilder<*, *>, looper: CursorLooper) {
            // prepareStatementInfo gives the SQL and its argument holders in binding order.
            val statementInfo = queryBuilder.prepareStatementInfo()
            loopCursorForQuery(dao, statementInfo.statement, statementInfo.argList, looper)
        }

        @JvmStatic
        fun <T> loopCursorForQuery(dao: Dao<out T, *>, sql: String, looper: CursorLooper) {
            loopCursorForQuery(dao, sql, emptyList(), looper)
        }

        private fun <T> loopCursorForQuery(dao: Dao<out T, *>, sql: String, arguments: List<ArgumentHolder>, looper: CursorLooper) {
            // A read-only connection for the DAO's table; it is released in the outer finally,
            // after the results and the statement are closed.
            val connectionSource = dao.connectionSource
            val connection = connectionSource.getReadOnlyConnection(dao.tableName)
            try {
                val statement = connection.compileStatement(sql, StatementBuilder.StatementType.SELECT_RAW, emptyArray<FieldType>(), DatabaseConnection.DEFAULT_RESULT_FLAGS, false)
                try {
                    for ((i, argument) in arguments.withIndex()) {
                        // Arguments are bound by position from 0; a holder without a type is bound
                        // as a string.
                        statement.setObject(i, argument.sqlArgValue, argument.sqlType ?: SqlType.STRING)
                    }
                    val results = statement.runQuery(null)
                    try {
                        // The cast relies on the Android ORMLite backend to reach the raw cursor
                        // underneath the results.
                        loopCursorRows((results as AndroidDatabaseResults).rawCursor, looper)
                    } finally {
                        results.closeQuietly()
                    }
                } finally {
                    statement.closeQuietly()
                }
            } finally {
                connectionSource.releaseConnection(connection)
            }
        }

        /**
         * Loops over the rows and closes the cursor.
         */
        @JvmStatic
        fun loopAndCloseCursor(cursor: Cursor, looper: CursorLooper) {
            try {
                loopCursorRows(cursor, looper)
            } finally {
                cursor.close()
            }
        }

        private fun loopCursorRows(cursor: Cursor, looper: CursorLooper) {
            // One WrappedCursor is reused for every row, so a looper should not keep it beyond
            // iterate.
            val wrappedCursor = WrappedCursor(cursor)
            var index = 0
            // An empty cursor makes moveToFirst return false, so the looper is never called.
            if (cursor.moveToFirst()) {
                do {
                    looper.iterate(index++, wrappedCursor)
                } while (cursor.moveToNext())
            }
        }

        private fun argumentStrings(arguments: List<ArgumentHolder>): Array<String?> {
            // A null argument value stays null; any other becomes its toString.
            return Array(arguments.size) { arguments[it].sqlArgValue?.toString() }
        }
    }
}
