/*
 * Exercises the book data layer under Robolectric by writing books through the database object the
 * application exposes, then reading them back through its count, listing, quick-search,
 * value-total, schema-upgrade and sync-XML paths. Each test fills the database itself, mostly
 * through addBook, which inserts a row, sets its fields, saves it and returns the copy read back
 * by id. Later assertions therefore see what was stored, not the object that was edited. The app
 * and database fields are taken when each test instance is created, and resetProcessSingletons
 * runs after every test.
 */
package com.renvinia.android.database

import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.Book
import com.ximpleware.BookMark
import com.ximpleware.VTDGen
import kotlinx.coroutines.runBlocking
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.table.DatabaseTableConfig
import com.renvinia.android.entity.UdfDate
import com.renvinia.android.entity.UdfDefinition
import com.renvinia.android.entity.UdfLookup
import com.renvinia.android.entity.UdfLookupMulti
import com.renvinia.android.entity.UdfLookupSingle
import com.renvinia.android.entity.UdfNumber
import com.renvinia.android.entity.UdfText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The data layer as the app class wires it: its BookDatabase on a fresh database file. */
@RunWith(RobolectricTestRunner::class)
class BookDatabaseTest {
    private val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
    private val database = app.database

    @After
    fun tearDown() = resetProcessSingletons()

    private fun addBook(title: String, author: String, publisher: String, myValue: String): Book {
        val book = database.insertNewCollectible() as Book
        book.setDefaultValues()
        book.setTitle(title)
        book.setAuthors(listOf(author))
        book.setPublisher(publisher)
        book.setFormat("Hardcover")
        // Building the BigDecimal from a string keeps the value exact, so 12.50 and 7.25 add up to
        // exactly 19.75 in the total checked below.
        book.myValueDecimal = BigDecimal(myValue)
        book.syncDuplicateFields()
        database.saveCollectibleChanges(book)
        // Returns the row as reloaded by its id, not the in-memory object that was just edited.
        return database.getCollectible(book.id) as Book
    }

    @Test
    fun savedBooksAreCountedListedFoundAndValued() {
        addBook("Dune", "Frank Herbert", "Chilton", "12.50")
        addBook("Emma", "Jane Austen", "John Murray", "7.25")

        // The helper opens the schema at version 21; the upgrade test below starts from a file set
        // back to 20.
        assertEquals(21, database.helper.readableDatabase.version)
        assertEquals(2L, database.totalNumberOfCollectibles)

        // Lists every saved id with the app's default sort option and current license. Dune before
        // Emma is both the insertion order and the alphabetical order, so the expected list holds
        // under either.
        val rows = database.getPartialResultsForCollectibleIds(
            database.allCollectibleIDs, app.sortOptionProvider.defaultSortOption, app.iapHelper.license
        ).map { it as PartialResultBooks }
        assertEquals(listOf("Dune", "Emma"), rows.map { it.title })

        // The lowercase prefix "emm" finds Emma, and the hit is checked through its author string,
        // so exactly one result with Jane Austen is expected.
        val found = runBlocking { database.helper.getQuickSearchResultsForString(DatabaseFilter.noFilter, "emm", 10) }
        assertEquals(listOf("Jane Austen"), found.map { it.authorsString })

        // With fallback false only stored values count: 12.50 + 7.25 = 19.75. compareTo is used
        // because BigDecimal.equals also compares scale, so 19.75 and 19.750 would not be equal.
        val total = runBlocking { database.helper.getTotalValueInCollectionForFilter(DatabaseFilter.noFilter, false) }
        assertEquals(0, BigDecimal("19.75").compareTo(total))
    }

    @Test
    fun aVersion20DatabaseIsUpgradedKeepingItsBooks() {
        addBook("Dune", "Frank Herbert", "Chilton", "12.50")
        // A version 20 database has no custom-field tables yet.
        val udfTables = listOf(UdfDate::class.java, UdfDefinition::class.java, UdfLookup::class.java, UdfLookupMulti::class.java,
            UdfLookupSingle::class.java, UdfNumber::class.java, UdfText::class.java)
            .map { DatabaseTableConfig.extractTableName(database.helper.connectionSource.databaseType, it) }
        // Drops those tables and sets the version to 20 directly on the open SQLite database, so
        // the file looks like an older one.
        val old = database.helper.writableDatabase
        udfTables.forEach { old.execSQL("DROP TABLE `$it`") }
        old.version = 20
        // Releasing the ORMLite helper lets the next readableDatabase call open the file again;
        // SQLite then finds version 20, and the upgrade must bring it to 21 and recreate the
        // dropped tables.
        OpenHelperManager.releaseHelper()

        val upgraded = database.helper.readableDatabase
        assertEquals(21, upgraded.version)
        // Collects every table name from sqlite_master. generateSequence stops at the first null,
        // which comes after the cursor's last row, and use closes the cursor.
        val tables = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(udfTables))
        // The book saved before the downgrade is still the only row, and it reads back with its
        // title.
        assertEquals("Dune", (database.getCollectible(database.allCollectibleIDs[0]) as Book).title)
    }

    @Test
    fun quickSearchMatchesWordStartsOfTitlesAndOfEveryAuthor() {
        val book = database.insertNewCollectible() as Book
        book.setTitle("The Left Hand of Darkness")
        book.setAuthors(listOf("Ursula K. Le Guin", "Harold Bloom"))
        book.syncDuplicateFields()
        database.saveCollectibleChanges(book)

        fun found(text: String) = runBlocking { database.helper.getQuickSearchResultsForString(DatabaseFilter.noFilter, text, 10) }.size
        // Matches start at word beginnings: "left", "dark" (the start of Darkness), and either
        // author's first or last name. "arkness" begins mid-word and finds nothing, and the empty
        // string also finds nothing.
        assertEquals(listOf(1, 1, 1, 1, 0, 0), listOf("left", "dark", "bloom", "harold", "arkness", "").map { found(it) })
    }

    @Test
    fun totalValueCountsEachCopyAndFallsBackToCoverPriceOnlyWhenAsked() {
        val book = database.insertNewCollectible() as Book
        book.setTitle("Emma")
        book.setQuantity(3)
        book.coverPriceDecimal = BigDecimal("4.00")
        database.saveCollectibleChanges(book)

        fun total(fallback: Boolean) = runBlocking { database.helper.getTotalValueInCollectionForFilter(DatabaseFilter.noFilter, fallback) }
        // The book has no value of its own, so without fallback it adds 0. With fallback each of
        // its 3 copies counts at the 4.00 cover price: 3 × 4.00 = 12.00.
        assertEquals(0, BigDecimal.ZERO.compareTo(total(false)))
        assertEquals(0, BigDecimal("12.00").compareTo(total(true)))
    }

    @Test
    fun exportedSyncXmlLoadsBackIntoAnEqualBook() {
        val saved = addBook("Dune", "Frank Herbert", "Chilton", "12.50")
        // The !! fails the test at once if no XML is produced for the saved book.
        val xml = runBlocking { saved.generateConnectXML(app.filePathHelper) }!!

        val gen = VTDGen()
        gen.setDoc(xml.toByteArray())
        // VTD-XML parses the bytes without namespace awareness (false). The BookMark taken at the
        // navigator's current position hands the parsed document to the import.
        gen.parse(false)
        val loaded = database.insertNewCollectible() as Book
        // Imports into a brand-new row, then saves and reloads it, so the second export reads what
        // the database holds.
        runBlocking { loaded.updateWithConnectSyncXml(BookMark(gen.nav), app.filePathHelper, app.prefs) }
        database.saveCollectibleChanges(loaded)

        val reloaded = database.getCollectible(loaded.id) as Book
        val reexported = runBlocking { reloaded.generateConnectXML(app.filePathHelper) }
        // The row id and the time of the last save are the new row's own.
        val ownValues = Regex("<id>\\d+</id>|<modifieddate>\\d+</modifieddate>")
        // Once those two elements are removed, both documents must be identical, so every other
        // exported field survives the export-import round trip.
        assertEquals(xml.replace(ownValues, ""), reexported.replace(ownValues, ""))
    }
}
