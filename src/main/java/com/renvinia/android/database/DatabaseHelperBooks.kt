/*
 * Supplies the book collection's SQLite schema and queries on top of the shared DatabaseHelper and
 * ORMLite DAOs. The class lists its entity classes and how each lookup item links to books, and
 * hands these to the base class through the getters. allDatabaseClasses decides table creation,
 * and upgradeTables raises older files step by step from version 1 to 21. Readers (ReadBy) link to
 * books only through readevent rows, so counting, finding, merging and unlinking them take
 * reader-aware paths, while other lookup items fall back to the base class through the companion
 * bridges. Most suspend methods switch to Dispatchers.IO and hand this helper to a query function.
 */
package com.renvinia.android.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.ClzId
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.SimpleDate
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Country
import com.renvinia.android.entity.CoverArtist
import com.renvinia.android.entity.CoverQueue
import com.renvinia.android.entity.Deleted
import com.renvinia.android.entity.DeletedBase
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Editor
import com.renvinia.android.entity.Extra
import com.renvinia.android.entity.ForewordAuthor
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.Ghostwriter
import com.renvinia.android.entity.Illustrator
import com.renvinia.android.entity.Language
import com.renvinia.android.entity.Link
import com.renvinia.android.entity.Loan
import com.renvinia.android.entity.LoanV2
import com.renvinia.android.entity.Loaner
import com.renvinia.android.entity.LoanerV2
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.Narrator
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.PaperType
import com.renvinia.android.entity.Photographer
import com.renvinia.android.entity.PlotNote
import com.renvinia.android.entity.PlotNoteBase
import com.renvinia.android.entity.PrintedBy
import com.renvinia.android.entity.PublicationPlace
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.entity.SearchFields
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.SignedBy
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.entity.Subject
import com.renvinia.android.entity.Tag
import com.renvinia.android.entity.Translator
import com.renvinia.android.entity.UdfDate
import com.renvinia.android.entity.UdfDateBase
import com.renvinia.android.entity.UdfDefinition
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.entity.UdfLookup
import com.renvinia.android.entity.UdfLookupBase
import com.renvinia.android.entity.UdfLookupMulti
import com.renvinia.android.entity.UdfLookupMultiBase
import com.renvinia.android.entity.UdfLookupSingle
import com.renvinia.android.entity.UdfLookupSingleBase
import com.renvinia.android.entity.UdfNumber
import com.renvinia.android.entity.UdfNumberBase
import com.renvinia.android.entity.UdfText
import com.renvinia.android.entity.UdfTextBase
import com.renvinia.android.entity.Volume
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.entity.manytomany.BookCoverArtist
import com.renvinia.android.entity.manytomany.BookEditor
import com.renvinia.android.entity.manytomany.BookExtra
import com.renvinia.android.entity.manytomany.BookForewordAuthor
import com.renvinia.android.entity.manytomany.BookGenre
import com.renvinia.android.entity.manytomany.BookGhostwriter
import com.renvinia.android.entity.manytomany.BookIllustrator
import com.renvinia.android.entity.manytomany.BookNarrator
import com.renvinia.android.entity.manytomany.BookPhotographer
import com.renvinia.android.entity.manytomany.BookSignedBy
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.iap.License
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.TIntListUtils
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import gnu.trove.list.TIntList
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * For readers, each merged reader other than the kept one goes through the same steps: its books
 * are gathered, its modifications marked, its read events repointed to the kept reader and its row
 * deleted. Afterwards every gathered book is reloaded, flagged dirty and saved, and the stored
 * default reader name follows the merge. A list that also holds the kept reader is handled by the
 * id check below.
 */
internal suspend fun DatabaseHelperBooks.mergeLookUpItems(
    itemToKeep: LookUpItem,
    mergeIDs: List<LookUpItem>,
) {
    // Only ReadBy merges are handled here, by repointing read events. Other lookup types go to
    // the base class's merge.
    if (itemToKeep.javaClass == ReadBy::class.java) {
        // A book read by several merged readers is added once per reader, so it is reloaded and
        // saved once per entry.
        val dirtyCollectibles: MutableList<Collectible> = mutableListOf()
        for (mergeItem in mergeIDs) {
            // Skipping the kept item keeps its own read events from being rewritten to itself and
            // keeps its row from being deleted.
            if (mergeItem.id == itemToKeep.id) {
                continue
            }
            // This runs before the UPDATE below because readers reach their books through
            // readevent rows. Once those rows point to the kept reader, the merged reader would
            // return no books.
            dirtyCollectibles.addAll(getCollectiblesForLookUpItem(mergeItem))
            doAdditionalMarkingForModificationsToLookUpItem(mergeItem)
            // The events are repointed before the reader row is deleted, so after this step no
            // read event still names the deleted reader.
            writableDatabase.execSQL("UPDATE readevent SET readBy_id = " + itemToKeep.id + " WHERE readBy_id = " + mergeItem.id)
            try {
                val dao = getDaoForClass(itemToKeep.javaClass)
                dao.delete(mergeItem)
            } catch (e: SQLException) {
                // A failed delete is only printed. The events stay repointed and the loop moves on
                // to the next reader.
                e.printStackTrace()
            }
        }
        for (dirtyCollectible in dirtyCollectibles) {
            // Reloading by id saves the row as it stands now rather than the copy gathered before
            // the merge. An id that no longer loads is skipped.
            val collectibleItem = getCollectible(dirtyCollectible.id)
            if (collectibleItem != null) {
                collectibleItem.setDirty(true)
            }
            collectibleItem?.let { saveCollectibleChanges(it, true, true) }
        }
        // The cast throws ClassCastException unless the helper holds a BookPrefs instance.
        val prefs = mPrefs as BookPrefs
        val readByName = prefs.newReadEventReadByName
        if (!readByName.isNullOrEmpty()) {
            // The preference holds a display name, not an id, so it switches to the kept reader
            // only when it equals the name of one of the merged items. A null or empty name is
            // left alone.
            if (mergeIDs.map { it.displayName }.contains(readByName)) {
                prefs.newReadEventReadByName = itemToKeep.displayName
            }
        }
    } else {
        // Every other lookup class goes to the base class's merge through the companion bridge,
        // because an extension function cannot call super.
        DatabaseHelperBooks.merge(this, mergeIDs, itemToKeep)
    }
}

/**
 * Opens the SQLite file named by DATABASE_NAME at DATABASE_VERSION (21). upgradeTables brings
 * older files up to that version.
 */
class DatabaseHelperBooks(context: Context) : DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun getDatabaseVersion(): Int = DATABASE_VERSION
    /**
     * upgradeTables uses this name in its ALTER TABLE statements. clearCoreValues and the other
     * migration steps address the same table with the literal "book".
     */
    override fun getCollectibleTableName(): String = "book"
    override fun getDeletedClass(): Class<Deleted> = Deleted::class.java

    /**
     * Order matters. getPartialResultsForCursor reads these by index, from id at 0 to reading
     * status at 21, and passes on the size, 22, so the sort option's own columns start at index
     * 22.
     */
    private val standardPartialResultsColumns : List<String> = listOf(
        DatabaseHelper.compileColumns("book", "id"),
        DatabaseHelper.compileColumns("book", "title"),
        DatabaseHelper.compileColumns("book", "year"),
        DatabaseHelper.compileColumns("author", "displayname"),
        DatabaseHelper.compileColumns("book", "isbn"),
        DatabaseHelper.compileColumns("book", "collectionStatus"),
        DatabaseHelper.compileColumns("readevent", "id"),
        DatabaseHelper.compileColumns("format", "displayname"),
        DatabaseHelper.compileColumns("author", "normalizedSortname"),
        DatabaseHelper.compileColumns("book", "sortTitle"),
        DatabaseHelper.compileColumns("book", "index"),
        DatabaseHelper.compileColumns("author", "normalizedDisplayname"),
        DatabaseHelper.compileColumns("author", "sortname"),
        DatabaseHelper.compileColumns("book", "frontCoverLargePath"),
        DatabaseHelper.compileColumns("book", "frontCoverWidth"),
        DatabaseHelper.compileColumns("book", "frontCoverHeight"),
        DatabaseHelper.compileColumns("book", "quantity"),
        DatabaseHelper.compileColumns("book", "clzID"),
        DatabaseHelper.compileColumns("book", "currentValueCents"),
        DatabaseHelper.compileColumns("book", "coreValueCents"),
        DatabaseHelper.compileColumns("book", "coverPriceCents"),
        DatabaseHelper.compileColumns("readevent", "readingStatus")
    )

    override fun getSubCollectionClass(): Class<SubCollection> = SubCollection::class.java

    /**
     * Tables for entities that are neither lookup items nor join tables. createTables builds these
     * first, through allDatabaseClasses.
     */
    private val additionalClasses: List<Class<out Any>> = listOf(
        PlotNote::class.java,
        SearchFields::class.java,
        DeletedBase::class.java,
        LoanV2::class.java,
        LoanerV2::class.java,
        SubCollection::class.java,
        Link::class.java,
        ReadEvent::class.java,
        CoverQueue::class.java,
        UdfDate::class.java,
        UdfDefinition::class.java,
        UdfLookup::class.java,
        UdfLookupMulti::class.java,
        UdfLookupSingle::class.java,
        UdfNumber::class.java,
        UdfText::class.java
    )

    override fun getAdditionalClasses(): List<Class<out Any>> {
        return additionalClasses
    }

    /**
     * Lookup item classes, ReadBy included. getLookUpItemInfoList describes how these link to
     * books.
     */
    private val lookUpItemClasses: List<Class<out LookUpItem>> = listOf(
        Author::class.java,
        Condition::class.java,
        Country::class.java,
        Edition::class.java,
        Extra::class.java,
        Format::class.java,
        Genre::class.java,
        Illustrator::class.java,
        Language::class.java,
        Loaner::class.java,
        Location::class.java,
        Narrator::class.java,
        Owner::class.java,
        Publisher::class.java,
        Series::class.java,
        Store::class.java,
        Subject::class.java,
        Tag::class.java,
        Volume::class.java,
        Editor::class.java,
        PaperType::class.java,
        Photographer::class.java,
        PrintedBy::class.java,
        Translator::class.java,
        CoverArtist::class.java,
        ForewordAuthor::class.java,
        Ghostwriter::class.java,
        SignedBy::class.java,
        BoxSet::class.java,
        PublicationPlace::class.java,
        ReadBy::class.java
    )

    override fun getLookUpItemClasses(): List<Class<out LookUpItem>> {
        return lookUpItemClasses
    }

    /**
     * Join tables that link books to many-valued lookup items, with Loan among them. Their tables
     * are created after the lookup tables.
     */
    private val manytoManyClasses: List<Class<out Any>> = listOf(
        BookAuthor::class.java,
        BookExtra::class.java,
        BookGenre::class.java,
        BookIllustrator::class.java,
        BookNarrator::class.java,
        BookSubject::class.java,
        BookTag::class.java,
        BookEditor::class.java,
        BookPhotographer::class.java,
        BookTranslator::class.java,
        Loan::class.java,
        BookCoverArtist::class.java,
        BookForewordAuthor::class.java,
        BookGhostwriter::class.java,
        BookSignedBy::class.java
    )

    override fun getManytoManyClasses(): List<Class<out Any>> {
        return manytoManyClasses
    }

    /**
     * Each entry names how books link to the item. With a join class and table name, a book may
     * have many items. With one column, the book row holds a single foreign key. With a list,
     * several book columns point to the same table (condition and dust-jacket condition, current
     * and original country, language, publisher, publication place).
     */
    private val lookUpItemInfoList: List<LookUpItemInfo> = listOf(
        LookUpItemInfo(Author::class.java, BookAuthor::class.java, "bookauthor"),
        LookUpItemInfo(Condition::class.java, listOf<String>("condition_id", "dustJacketCondition_id")),
        LookUpItemInfo(Country::class.java, listOf<String>("country_id", "originalCountry_id")),
        LookUpItemInfo(Edition::class.java, "edition_id"),
        LookUpItemInfo(Extra::class.java, BookExtra::class.java, "bookextra"),
        LookUpItemInfo(Format::class.java, "format_id"),
        LookUpItemInfo(Genre::class.java, BookGenre::class.java, "bookgenre"),
        LookUpItemInfo(Illustrator::class.java, BookIllustrator::class.java, "bookillustrator"),
        LookUpItemInfo(Language::class.java, listOf<String>("language_id", "originalLanguage_id")),
        LookUpItemInfo(Location::class.java, "location_id"),
        LookUpItemInfo(Narrator::class.java, BookNarrator::class.java, "booknarrator"),
        LookUpItemInfo(Owner::class.java, "owner_id"),
        LookUpItemInfo(Publisher::class.java, listOf<String>("publisher_id", "originalPublisher_id")),
        LookUpItemInfo(Series::class.java, "series_id"),
        LookUpItemInfo(Store::class.java, "store_id"),
        LookUpItemInfo(Subject::class.java, BookSubject::class.java, "booksubject"),
        LookUpItemInfo(Tag::class.java, BookTag::class.java, "booktag"),
        LookUpItemInfo(Volume::class.java, "volume_id"),
        LookUpItemInfo(PaperType::class.java, "paperType_id"),
        LookUpItemInfo(PrintedBy::class.java, "printedBy_id"),
        LookUpItemInfo(Editor::class.java, BookEditor::class.java, "bookeditor"),
        LookUpItemInfo(Photographer::class.java, BookPhotographer::class.java, "bookphotographer"),
        LookUpItemInfo(Translator::class.java, BookTranslator::class.java, "booktranslator"),
        LookUpItemInfo(CoverArtist::class.java, BookCoverArtist::class.java, "bookcoverartist"),
        LookUpItemInfo(ForewordAuthor::class.java, BookForewordAuthor::class.java, "bookforewordauthor"),
        LookUpItemInfo(Ghostwriter::class.java, BookGhostwriter::class.java, "bookghostwriter"),
        LookUpItemInfo(SignedBy::class.java, BookSignedBy::class.java, "booksignedby"),
        LookUpItemInfo(BoxSet::class.java, "boxset_id"),
        LookUpItemInfo(PublicationPlace::class.java, listOf<String>("publicationPlace_id", "originalPublicationPlace_id")),
        LookUpItemInfo(ReadBy::class.java, "")
    )

    /**
     * ReadBy is listed with an empty column name because books reach readers only through
     * readevent rows, not through a book column or a join table.
     */
    override fun getLookUpItemInfoList(): List<LookUpItemInfo> {
        return lookUpItemInfoList
    }

    override fun getUdfDefinitionClass(): Class<UdfDefinition> = UdfDefinition::class.java
    override fun getUdfTextClass(): Class<UdfText> = UdfText::class.java
    override fun getUdfNumberClass(): Class<UdfNumber> = UdfNumber::class.java
    override fun getUdfDateClass(): Class<UdfDate> = UdfDate::class.java
    override fun getUdfLookupClass(): Class<UdfLookup> = UdfLookup::class.java
    override fun getUdfLookupSingleClass(): Class<UdfLookupSingle> = UdfLookupSingle::class.java
    override fun getUdfLookupMultiClass(): Class<UdfLookupMulti> = UdfLookupMulti::class.java

    /**
     * Built once during construction from the three getters. Their fields are declared above, so
     * they are already set here; if this were declared before them, the getters would still return
     * null. createTables creates tables in this order, with book last.
     */
    private val allDatabaseClasses: List<Class<out Any>> = buildList {
        addAll(getAdditionalClasses())
        addAll(getLookUpItemClasses())
        addAll(getManytoManyClasses())
        add(Book::class.java)
    }

    override fun getAllDatabaseClasses(): List<Class<out Any>> {
        return allDatabaseClasses
    }

    /**
     * Marks every book that has a core value as dirty and modified now, then sets its core value
     * to zero, all in one transaction. The result is the Int returned by Log.d.
     */
    suspend fun clearCoreValues() = withContext(Dispatchers.IO) {
        val transactionDatabase = writableDatabase
        transactionDatabase.beginTransaction()
        try {
            val dirtyValues = ContentValues()
            dirtyValues.put("dirty", 1)
            // All three updates repeat the filter coreValueCents > 0, so the zeroing update has to
            // come last. If it ran first, the dirty and date updates would match nothing.
            val dirtyUpdates = writableDatabase.update("book", dirtyValues, "coreValueCents > 0 ", null)

            val modifiedValues = ContentValues()
            // One timestamp is taken for the whole update, so every affected book gets the same
            // dateModified.
            modifiedValues.put("dateModified", CLZUtils.getUnixTimeStampForDate(Date()))
            val lastModifiedUpdates = writableDatabase.update("book", modifiedValues, "coreValueCents > 0 ", null)

            val cleanValues = ContentValues()
            cleanValues.put("coreValueCents", 0)
            // The third update runs inside the log call's argument, so this line is what zeroes
            // the values; removing the log would remove the update.
            val result = Log.d("BookDatabase", "dirtyUpdates: " + dirtyUpdates + ", lastModifiedUpdates: " + lastModifiedUpdates + ", cleanValueUpdates: " + writableDatabase.update("book", cleanValues, "coreValueCents > 0 ", null))
            // Without this call endTransaction rolls back, so an exception from any of the updates
            // undoes all three.
            transactionDatabase.setTransactionSuccessful()
            result
        } finally {
            transactionDatabase.endTransaction()
        }
    }

    /**
     * Readers are counted through their read events, other items by the base implementation, on
     * the IO dispatcher.
     */
    override suspend fun countUsage(item: LookUpItem): Int = withContext(Dispatchers.IO) {
        // The call's result is cast, which throws ClassCastException if it is not an Int.
        DatabaseHelperBooksCountUsage(item, this@DatabaseHelperBooks)() as Int
    }

    /**
     * Builds the query that getPartialResultsForCursor reads. Book is left-joined to bookauthor
     * and author, to format and to readevent, then the sort option adds its joins. The standard
     * columns are selected first, then the option's, and rows are limited to the given ids. A book
     * with two authors and three read events yields six rows.
     */
    override fun configureQueryBuilderForPartialResults(
        queryBuilder: QueryBuilder<out Collectible, Int>,
        option: SortOption<*>,
        collectibleIDs: TIntList
    ) {
        try {
            val authorQB = getDaoForClass(Author::class.java).queryBuilder()
            val intersectionQB = getDaoForClass(BookAuthor::class.java).queryBuilder()
            // The author builder is joined to the join table first, so book reaches author through
            // bookauthor.
            intersectionQB.leftJoin(authorQB)
            queryBuilder.leftJoin(intersectionQB)
            queryBuilder.leftJoin(getDaoForClass(Format::class.java).queryBuilder())
        } catch (e: SQLException) {
            // A failed join setup is only printed, and the query is still built.
            e.printStackTrace()
        }

        try {
            val eventQB = getDaoForClass(ReadEvent::class.java).queryBuilder()
            queryBuilder.leftJoin(eventQB)
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        // The option's joins come after the standard ones. Its columns are appended after the 22
        // standard columns, which matches the offset getPartialResultsForCursor passes on.
        option.performJoinsForQueryBuilder(this, queryBuilder)

        var columns: MutableList<String?> = java.util.ArrayList<kotlin.String?>()
        columns.addAll(standardPartialResultsColumns)
        columns.addAll(option.getPartialResultsColumns())

        // Only the first row seen for a book sets its author, so this author sort order decides
        // which author a partial result shows. Rows of one book need not be adjacent, because
        // results are merged by id.
        queryBuilder.orderByRaw(compileColumns("bookauthor", "sortorder") + " ASC")
        queryBuilder.selectRaw(*columns.toTypedArray())

        if (!TextUtils.isEmpty(option.getAdditionalWhereStatementRaw())) {
            // The ids become a literal IN list; for ids 3 and 7 the clause is book id in (3,7). An
            // option's extra raw clause is joined with AND.
            queryBuilder.where().raw(compileColumns("book", "id") + " in (" + TIntListUtils.commaSeparatedString(collectibleIDs) + ") AND " + option.getAdditionalWhereStatementRaw())
        } else {
            queryBuilder.where().raw(compileColumns("book", "id") + " in (" + TIntListUtils.commaSeparatedString(collectibleIDs) + ")")
        }
    }

    /**
     * Creates every table in allDatabaseClasses order, then adds constant lookup items (this class
     * adds none) and logs the elapsed milliseconds.
     */
    override fun createTables(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        val startTime = System.currentTimeMillis()

        Log.d(LOG, "Init database")

        for (c in getAllDatabaseClasses()) {
            TableUtils.createTable(connectionSource, c)
        }

        ensureConstantLookUpItems()

        Log.d(LOG, "Database created in " + (System.currentTimeMillis() - startTime) + "ms")
    }

    override fun ensureConstantLookUpItems() {}

    /**
     * This and the folder and statistics calls below only switch to Dispatchers.IO and run the
     * matching query function with this helper.
     */
    suspend fun folderCollectiblesRead(collectibleIDs: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
        folderCollectiblesReadBody(collectibleIDs, this@DatabaseHelperBooks)
    }

    suspend fun folderCollectiblesReadBy(collectibleIDs: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
        folderCollectiblesReadByBody(collectibleIDs, this@DatabaseHelperBooks)
    }

    suspend fun folderCollectiblesReadDate(
        collectibleIDs: TIntList,
        dateFolderMode: DateFolderMode,
        activeFolders: List<Folder>,
        activeNavigationSteps: List<NavigationStep>
    ): Folder.FolderDataSet = withContext(Dispatchers.IO) {
        folderCollectiblesReadDateBody(activeFolders, activeNavigationSteps, collectibleIDs, this@DatabaseHelperBooks, dateFolderMode)
    }

    suspend fun folderCollectiblesReadingStatus(collectibleIDs: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
        folderCollectiblesReadingStatusQuery(collectibleIDs)
    }

    suspend fun getBookStatisticsInfo(collectibleIDs: TIntList): List<BookDatabase.BookStatisticsInfo> = withContext(Dispatchers.IO) {
        bookStatisticsInfoQuery(collectibleIDs)
    }

    /**
     * Returns the books of a box set in ascending boxsetOrder. Books that existed before the
     * version 17 step were given 999999, so they sort after books with smaller numbers. A query
     * error yields an empty list.
     */
    fun getBooksForBoxSet(boxSet: BoxSet): List<Book> {
        val books = java.util.ArrayList<Book>()
        try {
            val queryBuilder = getDaoForClass(Book::class.java).queryBuilder()
            queryBuilder.orderBy("boxsetOrder", true)
            queryBuilder.where().eq("boxset_id", boxSet.id)
            return queryBuilder.query()
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        return books
    }

    suspend fun getBooksReadPerReader(filter: DatabaseFilter): List<BooksPerReader> = withContext(Dispatchers.IO) {
        booksReadPerReaderQuery(filter)
    }

    suspend fun getBooksReadPerYear(filter: DatabaseFilter): List<BooksPerYear> = withContext(Dispatchers.IO) {
        booksReadPerYearQuery(filter)
    }

    override fun getCollectibleClass(): Class<out Collectible> {
        return Book::class.java
    }

    override suspend fun getCollectibleIdClzIdMap() = withContext(Dispatchers.IO) {
        collectibleIdClzIdMapQuery()
    }

    /**
     * Readers find the books they read through read events; other items use the base
     * implementation.
     */
    override suspend fun getCollectiblesForLookUpItem(item: LookUpItem?) = withContext(Dispatchers.IO) {
        // Only a non-null item reaches lookUpItemCollectibles; a null item goes straight to the
        // base implementation.
        if (item == null) super.getCollectiblesForLookUpItem(item) else lookUpItemCollectibles(item)
    }

    override fun getDatabaseName(): String = DATABASE_NAME

    /**
     * Searches every collection status within the given collection for books with the search
     * result's clzID. Every match is added under its collection status. The cursor holds id at 0
     * and collectionStatus at 1, as selected below.
     */
    override fun getExistingCollectibleIds(coreSearchResult: CoreSearchResult, byClzId: Boolean, collectionHash: String): Database.ExistIds {
        // The cast throws ClassCastException for any other CoreSearchResult type.
        val bookSearchResult = coreSearchResult as CoreSearchResultBooks
        val existIds = Database.ExistIds()
        try {
            val query = getFilteredCollectibleQueryBuilder(DatabaseFilter(CollectionStatus.allStatuses(), null, collectionHash, null))
            // index starts at the number of clauses the filter already added and counts one more
            // for clzID. finishWhere receives that total so the new clause is combined with the
            // filter's; a filter with two clauses gives 3.
            var index = query.getNumClauses()

            val queryBuilder = query.getQueryBuilder()
            val where = query.getWhere()
            if (where != null) {
                where.eq("clzID", bookSearchResult.id)
            }
            index++

            queryBuilder.selectRaw("id", "collectionStatus")
            query.finishWhere(index)

            // Rows are read with the Book DAO, since getMainCollectibleClass returns Book.
            loopCursorForQuery(getDaoForClass(getMainCollectibleClass()), queryBuilder, ExistingCollectibleIdsLooper3(existIds))
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        return existIds
    }

    /**
     * filterIsInstance keeps only Book results and drops anything else the query returns.
     */
    suspend fun getLastReadBooks(filter: DatabaseFilter, limit: Int): List<Book> = withContext(Dispatchers.IO) {
        lastReadBooksQuery(filter, limit).filterIsInstance<Book>()
    }

    suspend fun getLastReadStatsForIds(collectibleIDs: List<Int>): List<LastReadStats> = withContext(Dispatchers.IO) {
        lastReadStatsForIdsQuery(collectibleIDs)
    }

    override fun getMainCollectibleClass(): Class<out Collectible> {
        return Book::class.java
    }

    suspend fun getMostValuable(filter: DatabaseFilter, limit: Int, fallbackToCoverPrice: Boolean): List<Book> = withContext(Dispatchers.IO) {
        mostValuableQuery(filter, limit, fallbackToCoverPrice)
    }

    /**
     * Builds an unsaved UdfDate. The cast to U is unchecked, so a caller whose U is not a
     * supertype of UdfDate fails with ClassCastException at its own call site, not here. The
     * factories below work the same way.
     */
    override fun <U : UdfDateBase?> getNewUdfDate(udfId: Int, collectibleId: Int, date: SimpleDate): U {
        val udf: UdfDateBase = UdfDate();
        udf.setUdfId(udfId);
        udf.setCollectibleId(collectibleId);
        udf.setYear(date.year);
        udf.setMonth(date.month);
        udf.setDay(date.day);

        return udf as U;
    }

    /**
     * Builds an unsaved definition from the given fields; displayType and namePlural may stay
     * null.
     */
    override fun <U : UdfDefinitionBase?> getNewUdfDefinition(
        uuid: String,
        storageType: UdfStorageType,
        controlType: UdfControlType,
        displayType: String?,
        name: String,
        namePlural: String?
    ): U {
        val udf: UdfDefinitionBase = UdfDefinition()
        udf.uuid = uuid
        udf.storageType = storageType
        udf.controlType = controlType
        udf.displayType = displayType
        udf.name = name
        udf.namePlural = namePlural
        return udf as U
    }

    /**
     * sort is passed along with the value and may be null.
     */
    override fun <U : UdfLookupBase?> getNewUdfLookupItem(udfId: Int, value: String, sort: String?): U {
        val udf: UdfLookupBase = UdfLookup()
        udf.setUdfId(udfId)
        udf.setValueAndSort(value, sort)
        return udf as U
    }

    override fun <U : UdfLookupMultiBase?> getNewUdfLookupMulti(udfId: Int, collectibleId: Int, lookupId: Int): U {
        val udf: UdfLookupMultiBase = UdfLookupMulti()
        udf.setUdfId(udfId)
        udf.setCollectibleId(collectibleId)
        udf.setLookupId(lookupId)
        return udf as U
    }

    override fun <U : UdfLookupSingleBase?> getNewUdfLookupSingle(udfId: Int, collectibleId: Int, lookupId: Int): U {
        val udf: UdfLookupSingleBase = UdfLookupSingle()
        udf.setUdfId(udfId)
        udf.setCollectibleId(collectibleId)
        udf.setLookupId(lookupId)
        return udf as U
    }

    override fun <U : UdfNumberBase?> getNewUdfNumber(udfId: Int, collectibleId: Int, value: Int): U {
        val udf: UdfNumberBase = UdfNumber()
        udf.setUdfId(udfId)
        udf.setCollectibleId(collectibleId)
        udf.setValue(value)
        return udf as U
    }

    override fun <U : UdfTextBase?> getNewUdfText(udfId: Int, collectibleId: Int, value: String?): U {
        val udf: UdfTextBase = UdfText()
        udf.setUdfId(udfId)
        udf.setCollectibleId(collectibleId)
        udf.setValue(value)
        return udf as U
    }

    /**
     * Turns the cursor from configureQueryBuilderForPartialResults into one partial result per
     * book. The first row seen for a book id fills every field and lets the sort option read its
     * extra columns. After that, every row, the first included, may mark the book as read. A book
     * whose rows have the reading statuses null, READING and FINISHED ends with readIt true.
     */
    override suspend fun getPartialResultsForCursor(cursor: Cursor, option: SortOption<*>, license: License): MutableList<out PartialResult?> {
        val results = java.util.ArrayList<PartialResult>()

        val booksById: MutableMap<Int, PartialResultBooks> = HashMap<Int, PartialResultBooks>()

        // This is 22, the count of standard columns; the sort option reads its own columns from
        // this index on.
        val columnLength: Int = standardPartialResultsColumns.size

        // One row per author and read event; rows of the same book are merged
        loopCursor(cursor, false) { _, cursor ->
            val collectibleID = cursor.getInt(0)
            var book = booksById.get(collectibleID)
            if (book == null) {
                // The option must create a PartialResultBooks or the cast throws. The map entry is
                // made before the fields are filled.
                book = option.getNewPartialResult(collectibleID) as PartialResultBooks

                booksById.put(collectibleID, book)

                book!!.title = cursor.getString(1)
                book.releaseYear = cursor.getInt(2)
                // The author values at indexes 3, 8, 11 and 12 are held until addAuthor below,
                // because only this first row adds an author.
                val displayName = cursor.getString(3)

                book.isbn = cursor.getString(4)
                book.collectionStatus = CollectionStatus.getEnumNotNull(cursor.getString(5))
                book.format = cursor.getString(7)
                val normalizedSortName = cursor.getString(8)
                book.sortTitle = cursor.getString(9)
                book.index = cursor.getInt(10)
                val normalizedDisplayName = cursor.getString(11)
                val sortName = cursor.getString(12)
                book.fullCoverPath = cursor.getString(13)
                book.setFrontCoverWidth(cursor.getInt(14))
                book.setFrontCoverHeight(cursor.getInt(15))
                book.quantity = cursor.getInt(16)
                book.addAuthor(displayName, sortName, normalizedDisplayName, normalizedSortName)

                // A null clzID is stored as an empty string.
                book.clzId = cursor.getString(17) ?: ""
                // myValue comes from currentValueCents. Index 6, the read event id, is skipped
                // here and used below.
                book.myValue = cursor.getInt(18)
                book.coreValue = cursor.getInt(19)
                book.coverPrice = cursor.getInt(20)
                (option as SortOption<PartialResult>).updatePartialResult(book, cursor, columnLength, mPrefs)
            }

            // Without a read event the left join gives null here, and null never equals FINISHED.
            val readingStatus = cursor.getString(21)
            if ("FINISHED" == readingStatus) {
                val readId = cursor.getInt(6)
                // A FINISHED row also needs a positive event id. Once readIt is true it stays
                // true.
                book!!.readIt = book.readIt || readId > 0
            }
        }

        // Results follow the HashMap's order, not the cursor's. postProcessResults receives them
        // afterwards, together with the database.
        results.addAll(booksById.values)

        (option as SortOption<PartialResult>).postProcessResults(results, database)

        return results
    }

    /**
     * Matches plot notes whose plot or note contains the text. or(2) combines the two like clauses
     * just added into one OR.
     */
    override fun getPlotNoteSearchQueryBuilder(text: String?): QueryBuilder<out PlotNoteBase?, Int>? {
        var qb: QueryBuilder<out PlotNoteBase?, Int>? = null
        try {
            val plotNoteQB = getDaoForClass(PlotNote::class.java).queryBuilder()
            qb = plotNoteQB
            val andWhere = plotNoteQB.where()
            andWhere.like("plot", "%" + text + "%")
            andWhere.like("note", "%" + text + "%")
            andWhere.or(2)
            return plotNoteQB
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        return qb
    }

    suspend fun getQuickSearchResultsForString(filter: DatabaseFilter, searchString: String, limit: Int): List<QuickSearchResultBooks> = withContext(Dispatchers.IO) {
        quickSearchResultsQuery(searchString, filter, limit)
    }

    suspend fun getReadCountForIds(collectibleIDs: List<Int>): List<ReadCount> = withContext(Dispatchers.IO) {
        readCountForIdsQuery(collectibleIDs)
    }

    /**
     * Returns the newest books by dateAdded first, with ties broken by index descending, and at
     * most limit results. Errors give an empty list.
     */
    fun getRecentPurchases(filter: DatabaseFilter, limit: Int): List<Book> {
        try {
            val query = getFilteredCollectibleQueryBuilder(filter)
            val queryBuilder = query.getQueryBuilder()
            query.finishWhere()

            queryBuilder.orderBy("dateAdded", false)
            queryBuilder.orderBy("index", false)

            queryBuilder.limit(limit.toLong())
            return queryBuilder.query().filterIsInstance<Book>()
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        return java.util.ArrayList<Book>()
    }

    suspend fun getSoldStatisticsInfo(filter: DatabaseFilter): BookSoldStatisticsInfo = withContext(Dispatchers.IO) {
        soldStatisticsInfoQuery(filter)
    }

    /**
     * Returns sub-collections in ascending sortrank on the IO dispatcher.
     * nonSuspendGetSubCollections runs the same query on the calling thread.
     */
    override suspend fun getSubCollections(): List<SubCollectionBase> = withContext(Dispatchers.IO) {
        val collections: MutableList<SubCollectionBase> = java.util.ArrayList()
        try {
            val dao = getDaoForClass(SubCollection::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.orderBy("sortrank", true)

            collections.addAll(queryBuilder.query())
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        collections
    }

    /**
     * TotalValueLooper reads the four selected columns in this order (current value, core value,
     * cover price, quantity) and adds cents into the IntRef. If no cents can be converted, zero is
     * returned.
     */
    suspend fun getTotalValueInCollectionForFilter(filter: DatabaseFilter, fallbackToCoverPrice: Boolean): BigDecimal = withContext(Dispatchers.IO) {
        // IntRef lets the cursor looper add into one shared total. The sum is held as Int cents,
        // so a total past Int.MAX_VALUE cents wraps to a negative value.
        val totalValueCents = Ref.IntRef()

        try {
            val query = getFilteredCollectibleQueryBuilder(filter)
            val queryBuilder = query.getQueryBuilder()
            queryBuilder.selectRaw(
                compileColumns("book", "currentValueCents"),
                compileColumns("book", "coreValueCents"),
                compileColumns("book", "coverPriceCents"),
                compileColumns("book", "quantity")
            )
            query.finishWhere()
            loopCursorForQuery(getDaoForClass(Book::class.java), queryBuilder, TotalValueLooper(totalValueCents, fallbackToCoverPrice))
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        val value: BigDecimal? = PriceStringUtils.getDecimalForCents(totalValueCents.element)
        if (value != null) {
            value
        } else {
            BigDecimal.ZERO
        }
    }

    /**
     * Creates the default sub-collection, using the same name as DEFAULT_COLLECTION_NAME. The
     * object is assigned before create, so a failed create still returns it, unsaved.
     */
    override fun insertDefaultSubCollection(): SubCollectionBase {
        var collection: SubCollectionBase? = null
        try {
            val dao = getDaoForClass(SubCollection::class.java)

            val defaultCollection = SubCollection()
            collection = defaultCollection

            defaultCollection.displayName = "My book collection"
            defaultCollection.setValuesForDefaultCollection()

            dao.create(defaultCollection)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return collection!!
    }

    /**
     * Readers are merged by repointing their read events; other items by the base
     * implementation.
     */
    override suspend fun merge(items: List<LookUpItem>, valueToKeep: LookUpItem) {
        // Runs the reader-aware merge on the IO dispatcher.
        withContext(Dispatchers.IO) {
            mergeLookUpItems(valueToKeep, items)
        }
    }

    /** A reader is taken off its read events; other items by the base implementation. */
    override fun unlinkLookUpItem(item: LookUpItem) {
        if (item is ReadBy) {
            // The reader id is bound as a parameter. Its read events remain, with no reader.
            writableDatabase.execSQL("UPDATE readevent SET ${ReadEvent.COLUMN_NAME_READ_BY} = NULL WHERE ${ReadEvent.COLUMN_NAME_READ_BY} = ?", arrayOf<Any>(item.id))
        } else {
            super.unlinkLookUpItem(item)
        }
    }

    override fun nonSuspendGetSubCollections(): List<SubCollectionBase> {
        val collections: MutableList<SubCollectionBase> = java.util.ArrayList()
        try {
            val dao = getDaoForClass(SubCollection::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.orderBy("sortrank", true)

            collections.addAll(queryBuilder.query())
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        return collections
    }

    override fun prefillDatabaseValues() {}

    /**
     * Each block upgrades one version and raises oldVersion, so a file at any older version runs
     * every later block in order; a file at 16 runs blocks 16 to 20. The last block leaves
     * oldVersion at 20, so a block checking for 21 would not run after it.
     */
    open override fun upgradeTables(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        var oldVersion = oldVersion
        if (oldVersion == 1) {
            // Version 1 goes through performCloudV2BaseDatabaseTransition before the book-specific
            // steps.
            performCloudV2BaseDatabaseTransition(database, connectionSource)
            oldVersion = 2
        }

        if (oldVersion == 2) {
            TableUtils.createTable(connectionSource, Country::class.java)
            // Both columns are added without data, so existing books get null values in them.
            database.execSQL("ALTER TABLE " + getCollectibleTableName() + " ADD COLUMN locControlNumber TEXT")
            database.execSQL("ALTER TABLE " + getCollectibleTableName() + " ADD COLUMN country_id INTEGER")
            oldVersion = 3
        }

        if (oldVersion == 3) {
            // bookauthor.sortorder is the column configureQueryBuilderForPartialResults orders by.
            addColumnAndCreateIndex(database, "bookauthor", "sortorder", "INTEGER")
            addColumnAndCreateIndex(database, "bookgenre", "sortorder", "INTEGER")
            addColumnAndCreateIndex(database, "booksubject", "sortorder", "INTEGER")
            addColumnAndCreateIndex(database, "booktag", "sortorder", "INTEGER")
            oldVersion = 4
        }

        if (oldVersion == 4) {
            val startTime = System.currentTimeMillis()

            Log.d(LOG, "Database migration. v4 -> v5")

            database.execSQL("DROP TABLE IF EXISTS uservalues")

            addColumnAndCreateIndex(database, "book", "myrating", "INTEGER")
            // Each value is copied into the new column before its lookup table is dropped. The
            // WHERE compares book.id with itself, so every row with an id is updated, and a book
            // with no matching row gets null.
            database.execSQL("UPDATE book SET myrating = (SELECT displayname FROM myrating where book.myRating_id = myrating.id) WHERE book.id = id")
            database.execSQL("DROP TABLE IF EXISTS myrating")

            addColumnAndCreateIndex(database, "book", "year", "INTEGER")
            database.execSQL("UPDATE book SET year = (SELECT displayname FROM year where book.year_id = year.id) WHERE book.id = id")
            database.execSQL("DROP TABLE IF EXISTS year")

            addColumnAndCreateIndex(database, "book", "readit", "SMALLINT")
            // readIt_id 1 becomes 1 and readIt_id 2 becomes 0. Any other id leaves readit null.
            database.execSQL("UPDATE book SET readit = 1 WHERE book.readIt_id = 1")
            database.execSQL("UPDATE book SET readit = 0 WHERE book.readIt_id = 2")
            database.execSQL("DROP TABLE IF EXISTS readit")
            oldVersion = 5
        }

        if (oldVersion == 5) {
            TableUtils.createTable(connectionSource, LoanV2::class.java)
            TableUtils.createTable(connectionSource, LoanerV2::class.java)

            oldVersion = 6
        }

        if (oldVersion == 6) {
            addColumnToTable(database, "book", "quickSearchTitle", "VARCHAR")
            addColumnToTable(database, "book", "quickSearchAuthor", "VARCHAR")
            oldVersion = 7
        }

        if (oldVersion == 7) {
            addColumnToTable(database, "book", "addedDateYear", "INTEGER")
            addColumnToTable(database, "book", "addedDateMonth", "INTEGER")
            addColumnToTable(database, "book", "addedDateDay", "INTEGER")
            // Every existing book gets today's date as its added date, and below as its last
            // modified date too.
            database.execSQL("UPDATE book SET addedDateYear = '" + CLZUtils.todayYear() + "'")
            database.execSQL("UPDATE book SET addedDateMonth = '" + CLZUtils.todayMonth() + "'")
            database.execSQL("UPDATE book SET addedDateDay = '" + CLZUtils.todayDayOfMonth() + "'")

            addColumnToTable(database, "book", "lastModifiedDateYear", "INTEGER")
            addColumnToTable(database, "book", "lastModifiedDateMonth", "INTEGER")
            addColumnToTable(database, "book", "lastModifiedDateDay", "INTEGER")
            database.execSQL("UPDATE book SET lastModifiedDateYear = '" + CLZUtils.todayYear() + "'")
            database.execSQL("UPDATE book SET lastModifiedDateMonth = '" + CLZUtils.todayMonth() + "'")
            database.execSQL("UPDATE book SET lastModifiedDateDay = '" + CLZUtils.todayDayOfMonth() + "'")

            oldVersion = 8
        }

        if (oldVersion == 8) {
            TableUtils.createTable(connectionSource, SubCollection::class.java)
            addColumnAndCreateIndex(database, "book", "subcollection_id", "INTEGER")

            // The sub-collection table has to exist before this insert. Every existing book is
            // then put in the new collection, and it becomes the current collection in prefs.
            val defaultSubCollection = insertDefaultSubCollection()
            database.execSQL("UPDATE book SET subcollection_id = '" + defaultSubCollection.id + "'")
            mPrefs.currentCollectionHash = defaultSubCollection.hash

            addColumnToTable(database, "book", "hasCustomCover", "SMALLINT")
            oldVersion = 9
        }

        if (oldVersion == 9) {
            TableUtils.createTable(connectionSource, Illustrator::class.java)
            TableUtils.createTable(connectionSource, BookIllustrator::class.java)
            TableUtils.createTable(connectionSource, Narrator::class.java)
            TableUtils.createTable(connectionSource, BookNarrator::class.java)
            TableUtils.createTable(connectionSource, Extra::class.java)
            TableUtils.createTable(connectionSource, BookExtra::class.java)

            addColumnToTable(database, "book", "audioBookLength", "INTEGER")
            addColumnToTable(database, "book", "abridged", "SMALLINT")
            addColumnToTable(database, "book", "originalTitle", "VARCHAR")
            addColumnToTable(database, "book", "originalSubtitle", "VARCHAR")
            addColumnToTable(database, "book", "originalPublicationDateYear", "INTEGER")
            addColumnToTable(database, "book", "originalPublicationDateMonth", "INTEGER")
            addColumnToTable(database, "book", "originalPublicationDateDay", "INTEGER")

            addColumnToTable(database, "book", "coverPriceCents", "INTEGER")
            addColumnToTable(database, "book", "originalCountry_id", "INTEGER")
            addColumnToTable(database, "book", "originalLanguage_id", "INTEGER")
            addColumnToTable(database, "book", "originalPublisher_id", "INTEGER")

            oldVersion = 10
        }

        if (oldVersion == 10) {
            addColumnToTable(database, "book", "dateAdded", "BIGINT")
            addColumnToTable(database, "book", "dateModified", "BIGINT")

            // The old year, month and day columns are read with ConvertDatesCursorLooper, which
            // takes them in the selected order. They are then rewritten as Unix timestamps in one
            // batch.
            val convertDates: MutableList<ConvertDates> = java.util.ArrayList<ConvertDates>()

            val bookDao = getDaoForClass(Book::class.java)
            val queryBuilder = bookDao.queryBuilder()

            queryBuilder.selectRaw("id", "addedDateYear", "addedDateMonth", "addedDateDay", "lastModifiedDateYear", "lastModifiedDateMonth", "lastModifiedDateDay")

            loopCursorForQuery(bookDao, queryBuilder, ConvertDatesCursorLooper(convertDates))

            try {
                bookDao.callBatchTasks(ConvertDatesUpdateCallable(convertDates, database))
            } catch (e: java.lang.Exception) {
                // A failed batch is only printed, and the upgrade still moves on to version 11.
                e.printStackTrace()
            }

            oldVersion = 11
        }

        if (oldVersion == 11) {
            // Search and filter columns are added to the 19 lookup tables that existed at this
            // version.
            addSearchAndFilterColumnsToLookUpItemTable(database, "author", Author::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "condition", Condition::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "country", Country::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "edition", Edition::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "extra", Extra::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "format", Format::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "genre", Genre::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "illustrator", Illustrator::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "language", Language::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "loaner", Loaner::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "location", Location::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "narrator", Narrator::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "owner", Owner::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "publisher", Publisher::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "series", Series::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "store", Store::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "subject", Subject::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "tag", Tag::class.java);
            addSearchAndFilterColumnsToLookUpItemTable(database, "volume", Volume::class.java);

            oldVersion = 12
        }

        if (oldVersion == 12) {
            addColumnToTable(database, "book", "currentValueCents", "INTEGER")
            addColumnToTable(database, "book", "purchasePriceCents", "INTEGER")

            // ComicValuesCursorLooper stores null text as empty, so the empty checks below also
            // cover null values, which become 0 cents.
            val migrations: MutableList<MigrationBookValue> = java.util.ArrayList<MigrationBookValue>()
            try {
                val dao = getDaoForClass(Book::class.java)
                val queryBuilder = dao.queryBuilder()
                queryBuilder.selectRaw(
                    DatabaseHelper.compileColumns("book", "id"),
                    DatabaseHelper.compileColumns("book", "currentValue"),
                    DatabaseHelper.compileColumns("book", "purchasePrice")
                )

                loopCursorForQuery(dao, queryBuilder, ComicValuesCursorLooper(migrations))
            } catch (e: java.sql.SQLException) {
                e.printStackTrace()
            }

            for (migration in migrations) {
                val currentValueCents = if (TextUtils.isEmpty(migration!!.currentValue)) 0 else PriceStringUtils.getCentsForCurrencyString(migration.currentValue)
                val purchasePriceCents = if (TextUtils.isEmpty(migration.purchasePrice)) 0 else PriceStringUtils.getCentsForCurrencyString(migration.purchasePrice)

                val values = ContentValues()
                values.put("currentValueCents", currentValueCents)
                values.put("purchasePriceCents", purchasePriceCents)

                // Each book is updated separately, matched by its id.
                database.update("book", values, "id = " + migration.bookId, null)
            }

            oldVersion = 13
        }

        if (oldVersion == 13) {
            TableUtils.createTable(connectionSource, Editor::class.java)
            TableUtils.createTable(connectionSource, BookEditor::class.java)
            TableUtils.createTable(connectionSource, Photographer::class.java)
            TableUtils.createTable(connectionSource, BookPhotographer::class.java)
            TableUtils.createTable(connectionSource, Translator::class.java)
            TableUtils.createTable(connectionSource, BookTranslator::class.java)
            TableUtils.createTable(connectionSource, PrintedBy::class.java)
            addColumnToTable(database, "book", "printedBy_id", "INTEGER")
            TableUtils.createTable(connectionSource, PaperType::class.java)
            addColumnToTable(database, "book", "paperType_id", "INTEGER")
            addColumnToTable(database, "book", "firstEdition", "SMALLINT")
            addColumnToTable(database, "book", "printNumber", "INTEGER")
            TableUtils.createTable(connectionSource, Link::class.java)
            oldVersion = 14
        }

        if (oldVersion == 14) {
            // clear the thumbnail paths and remove the old thumbnail images
            val values = ContentValues()
            values.put("frontCoverSmallPath", "")
            database.update("book", values, null, null)
            mFilePathHelper.cleanUpThumbnailImages()

            addColumnToTable(database, "book", "frontCoverWidth", "INTEGER")
            addColumnToTable(database, "book", "frontCoverHeight", "INTEGER")

            val coverMigrations: MutableList<CoverMigration> = java.util.ArrayList<CoverMigration>()
            try {
                val dao = getDaoForClass(Book::class.java)
                val queryBuilder = dao.queryBuilder()

                queryBuilder.selectRaw(
                    DatabaseHelper.compileColumns("book", "id"),
                    DatabaseHelper.compileColumns("book", "frontCoverLargePath")
                )

                // CoverMigrationCursorLooper skips rows with no path, so only books with a large
                // cover path are measured.
                loopCursorForQuery(dao, queryBuilder, CoverMigrationCursorLooper(coverMigrations))
            } catch (e: java.sql.SQLException) {
                e.printStackTrace()
            }

            for (migration in coverMigrations) {
                val file: File = File(migration!!.coverPath)
                // Books whose cover file is missing keep null width and height.
                if (file.exists()) {
                    val options = BitmapFactory.Options()
                    // Only the image bounds are decoded, so width and height are read without
                    // loading the pixels. A file that cannot be decoded yields -1 for both.
                    options.inJustDecodeBounds = true

                    BitmapFactory.decodeFile(migration.coverPath, options)

                    val width = options.outWidth
                    val height = options.outHeight

                    val values1 = ContentValues()
                    values1.put("frontCoverWidth", width)
                    values1.put("frontCoverHeight", height)

                    database.update("book", values1, "id = " + migration.collectibleId, null)
                }
            }

            oldVersion = 15
        }

        if (oldVersion == 15) {
            addColumnToTable(database, "book", "backCoverPath", "VARCHAR")
            addColumnToTable(database, "book", "hasCustomBackCover", "SMALLINT")
            oldVersion = 16
        }

        if (oldVersion == 16) {
            TableUtils.createTable(connectionSource, CoverArtist::class.java)
            TableUtils.createTable(connectionSource, BookCoverArtist::class.java)
            TableUtils.createTable(connectionSource, ForewordAuthor::class.java)
            TableUtils.createTable(connectionSource, BookForewordAuthor::class.java)
            TableUtils.createTable(connectionSource, Ghostwriter::class.java)
            TableUtils.createTable(connectionSource, BookGhostwriter::class.java)
            TableUtils.createTable(connectionSource, SignedBy::class.java)
            TableUtils.createTable(connectionSource, BookSignedBy::class.java)
            TableUtils.createTable(connectionSource, BoxSet::class.java)
            addColumnToTable(database, "book", "dustjacket", "SMALLINT")
            addColumnToTable(database, "book", "numberline", "VARCHAR")
            addColumnToTable(database, "book", "boxset_id", "INTEGER")

            // The default covers new rows, and the update also sets every existing book to 999999,
            // so getBooksForBoxSet lists them after books with a set order.
            addColumnToTable(database, "book", "boxsetOrder", "INTEGER", "999999")
            val values = ContentValues()
            values.put("boxsetOrder", "999999")
            database.update("book", values, null, null)
            oldVersion = 17
        }

        if (oldVersion == 17) {
            addColumnToTable(database, "book", "coreValueCents", "INTEGER")
            addColumnToTable(database, "book", "soldPriceCents", "INTEGER")
            addColumnToTable(database, "book", "soldDateYear", "INTEGER")
            addColumnToTable(database, "book", "soldDateMonth", "INTEGER")
            addColumnToTable(database, "book", "soldDateDay", "INTEGER")
            oldVersion = 18
        }

        if (oldVersion == 18) {
            TableUtils.createTable(connectionSource, PublicationPlace::class.java)
            addColumnToTable(database, "book", "publicationPlace_id", "INTEGER")
            addColumnToTable(database, "book", "originalPublicationPlace_id", "INTEGER")
            addColumnToTable(database, "book", "spineThickness", "INTEGER")
            addColumnToTable(database, "book", "weightMilligrams", "INTEGER")
            addColumnToTable(database, "book", "dustJacketCondition_id", "INTEGER")

            // The ReadBy and ReadEvent tables are created before the existing read data is turned
            // into read events.
            TableUtils.createTable(connectionSource, ReadBy::class.java)
            TableUtils.createTable(connectionSource, ReadEvent::class.java)

            val bookReadInfoList: MutableList<BookReadInfo> = java.util.ArrayList<BookReadInfo>()

            val bookDao = getDaoForClass(Book::class.java)
            val queryBuilder = bookDao.queryBuilder()
            queryBuilder.selectRaw(
                compileColumns("book", "id"),
                compileColumns("book", "readit"),
                compileColumns("book", "readDateYear"),
                compileColumns("book", "readDateMonth"),
                compileColumns("book", "readDateDay"),
                compileColumns("book", "pageCount")
            )
            // Selects books with a read date year or with the readit flag set. The lambda below
            // reads the columns in the order selected above.
            queryBuilder.where().gt("readDateYear", 0).or().eq("readit", true)

            loopCursorForQuery(bookDao, queryBuilder) { _, cursor -> bookReadInfoList.add(BookReadInfo(cursor.getInt(0), cursor.getBoolean(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5))) }

            // Existing read books become finished read events of a default reader
            var meReader: ReadBy? = null
            if (bookReadInfoList.isNotEmpty()) {
                // The Me reader is created only when at least one book was read.
                meReader = getOrInsertLookUpItem(ReadBy::class.java, "Me", null, false)
            }
            // 0 is written as readBy_id only if no reader was returned.
            val meReaderId = meReader?.id ?: 0

            // Each selected book gets one FINISHED event at sort order 0. The event ends on the
            // book's old read date and uses its page count as pages read.
            for (bookReadInfo in bookReadInfoList) {
                val values = ContentValues()
                values.put("book_id", bookReadInfo.id)
                values.put("readingStatus", "FINISHED")
                values.put("endDateYear", bookReadInfo.readingDateYear)
                values.put("endDateMonth", bookReadInfo.readingDateMonth)
                values.put("endDateDay", bookReadInfo.readingDateDay)
                values.put("pagesRead", bookReadInfo.numPages)
                values.put("readBy_id", meReaderId)
                values.put("sortOrder", 0)

                database.insert("readevent", null, values)
            }
            oldVersion = 19
        }

        if (oldVersion == 19) {
            TableUtils.createTable(connectionSource, CoverQueue::class.java)
            oldVersion = 20
        }

        if (oldVersion == 20) {
            TableUtils.createTable(connectionSource, UdfDate::class.java)
            TableUtils.createTable(connectionSource, UdfDefinition::class.java)
            TableUtils.createTable(connectionSource, UdfLookup::class.java)
            TableUtils.createTable(connectionSource, UdfLookupMulti::class.java)
            TableUtils.createTable(connectionSource, UdfLookupSingle::class.java)
            TableUtils.createTable(connectionSource, UdfNumber::class.java)
            TableUtils.createTable(connectionSource, UdfText::class.java)
        }
    }

    /**
     * clzId must be non-null whenever the filter yields a where clause, or the !! throws. Results
     * are added as in the CoreSearchResult overload, under their collection status. A null
     * collection hash searches every collection.
     */
    override suspend fun getExistingCollectibleIds(clzId: ClzId?, byClzId: Boolean, collectionHash: String?): Database.ExistIds = withContext(Dispatchers.IO) {
        val existIds = Database.ExistIds()
        try {
            // The filter covers every collection status. clzId is read only when the filter yields
            // a where clause.
            val query = getFilteredCollectibleQueryBuilder(DatabaseFilter(CollectionStatus.allStatuses(), null, collectionHash ?: "", null))
            var index = query.getNumClauses()

            val queryBuilder = query.getQueryBuilder()
            val where = query.getWhere()
            if (where != null) {
                where.eq("clzID", clzId!!.getClzId())
            }
            index++

            queryBuilder.selectRaw("id", "collectionStatus")
            query.finishWhere(index)

            loopCursorForQuery(getDaoForClass(getMainCollectibleClass()), queryBuilder, ExistingCollectibleIdsLooper(existIds))
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
        }

        existIds
    }

    /**
     * The fields follow the column order selected in the version 18 upgrade step.
     */
    data class BookReadInfo(val id: Int, val readIt: Boolean, val readingDateYear: Int, val readingDateMonth: Int, val readingDateDay: Int, val numPages: Int)

    /**
     * Holds the raw currency strings read in the version 12 step before they are parsed into
     * cents.
     */
    class MigrationBookValue(var bookId: Int, var currentValue: String, var purchasePrice: String)

    /**
     * These private bridges call super so the companion functions can reach the base
     * implementations. super cannot be called from outside the class, as mergeLookUpItems is.
     */
    private suspend fun baseCountUsage(item: LookUpItem): Int = super.countUsage(item)

    private suspend fun baseGetCollectiblesForLookUpItem(item: LookUpItem): List<Collectible> = super.getCollectiblesForLookUpItem(item)

    private suspend fun baseMerge(items: List<LookUpItem>, valueToKeep: LookUpItem) = super.merge(items, valueToKeep)

    companion object {
        /**
         * The base class's handling, for the reader-aware bodies in the other files, which fall
         * back to it for every other lookup item.
         */
        internal suspend fun countUsage(books: DatabaseHelperBooks, item: LookUpItem): Int = books.baseCountUsage(item)

        internal suspend fun getCollectiblesForLookUpItem(books: DatabaseHelperBooks, item: LookUpItem): List<Collectible> = books.baseGetCollectiblesForLookUpItem(item)

        internal suspend fun merge(books: DatabaseHelperBooks, items: List<LookUpItem>, valueToKeep: LookUpItem) = books.baseMerge(items, valueToKeep)

        /**
         * Also passed to the base constructor as the file name.
         */
        const val DATABASE_NAME: String = "database"
        /**
         * Raising this needs a matching block in upgradeTables; the block for version 20 brings a
         * file to 21.
         */
        const val DATABASE_VERSION: Int = 21

        @JvmField
        val DEFAULT_COLLECTION_NAME: String = "My book collection"

        /**
         * The log tag is DatabaseHelper's class name, not this class's name.
         */
        private val LOG = DatabaseHelper::class.java.getName()
    }
}
