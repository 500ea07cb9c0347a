/*
 * Computes book collection statistics for one collection: totals, price sums, per-category counts
 * and chart entries. The caller must run initialize first, which loads per-book statistics for
 * every status and indexes them by id. It then groups the in-collection ids through several
 * folders into QuantityFolderItem lists. The lazy properties read those lists, so reading one
 * before initialize throws. Each lazy value and the two suspend getters keep the result from their
 * first call.
 */
package com.renvinia.android.statistics

import com.renvinia.android.BookPrefs
import com.renvinia.android.FolderProviderBooks
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.Database
import com.renvinia.android.database.BookSoldStatisticsInfo
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.github.mikephil.charting.data.PieEntry
import gnu.trove.list.TIntList
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Suspending call of the folder's continuation-passing getFolderItemDataSetForCollectibleIds.
 */
private suspend fun Folder.getFolderItemDataSetForCollectibleIds(database: Database, includeChildren: Boolean, collectibleIds: TIntList, folderHeirarchy: List<Folder>, navigationSteps: List<NavigationStep>): Folder.FolderDataSet =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        getFolderItemDataSetForCollectibleIds(database, includeChildren, collectibleIds, folderHeirarchy, navigationSteps, continuation)
    }

class StatisticsHelperBook(
    val database: BookDatabase,
    val prefs: BookPrefs
) {
    /**
     * Status set for books counted as owned, an empty search string and the current collection
     * hash; the `!!` makes construction throw when no current collection hash is set.
     */
    val inCollectionDatabaseFilter =
        DatabaseFilter(
            CollectionStatus.combinedInCollectionStatuses,
            "",
            prefs.currentCollectionHash!!,
            null
        )

    /**
     * Same shape as the in-collection filter but with every status, so it also covers books that
     * are no longer owned.
     */
    val allInCurrentCollectionFilter =
        DatabaseFilter(
            CollectionStatus.allStatuses(),
            "",
            prefs.currentCollectionHash!!,
            null
        )

    /**
     * Assigned only by initialize, with statistics for all statuses, so the totals below also
     * count books outside the in-collection statuses.
     */
    lateinit var books: List<BookDatabase.BookStatisticsInfo>
    /**
     * Index from book id to its statistics, filled in initialize before any folder grouping so
     * getQuantityFolderItems can resolve folder ids.
     */
    private val statisticsInfoMap = mutableMapOf<Int, BookDatabase.BookStatisticsInfo>()

    lateinit var authors: List<QuantityFolderItem>
    lateinit var formats: List<QuantityFolderItem>
    lateinit var publisher: List<QuantityFolderItem>
    lateinit var genres: List<QuantityFolderItem>
    lateinit var subjects: List<QuantityFolderItem>
    lateinit var readIt: List<QuantityFolderItem>
    lateinit var year: List<QuantityFolderItem>

    lateinit var bookSoldStats: BookSoldStatisticsInfo

    /**
     * Counts copies, not titles: two books with quantities 1 and 3 give 4.
     */
    val totalBooks: Int by lazy { books.sumOf { it.quantity } }
    /**
     * Reads booksByAuthor, so authors with zero copies and the "[None]" bucket are not counted.
     */
    val totalAuthors: Int by lazy { booksByAuthor.size }

    /**
     * Caches for the suspend getters, which cannot use lazy because the database calls suspend.
     */
    private var _mostValuable: List<Book>? = null
    private var _lastRead: List<Book>? = null

    /**
     * Pages are weighted by copies, so a 300 page book with quantity 2 adds 600.
     */
    val totalPages: Int by lazy { books.sumOf { it.numPages * it.quantity } }

    /**
     * Five newest purchases among in-collection books, fetched on first access and kept.
     */
    val recentPurchases: List<Book> by lazy {
        database.helper.getRecentPurchases(inCollectionDatabaseFilter, 5)
    }

    /**
     * Only books with a positive purchase price add to both sum and count, so the count is how
     * many copies have a known price: 1500 cents x2 plus an unpriced book gives TotalValue(3000,
     * 2).
     */
    val totalPurchasePrice: TotalValue by lazy {
        var total = 0
        var quantity = 0

        books.forEach {
            if (it.purchasePriceCents > 0) {
                total += (it.purchasePriceCents * it.quantity)
                quantity += it.quantity
            }
        }

        TotalValue(total, quantity)
    }

    /**
     * Unlike the purchase total, zero cover prices are included, so the quantity is every copy
     * loaded by initialize.
     */
    val totalCoverPrice: TotalValue by lazy {
        var total = 0
        var quantity = 0

        books.forEach {
            total += (it.coverPriceCents * it.quantity)
            quantity += it.quantity
        }

        TotalValue(total, quantity)
    }

    val totalValue: TotalValue by lazy {
        var total = 0
        var quantity = 0

        // The fallback preference is read once, on first access; later changes do not alter the
        // cached total.
        val useCoverAsFallback = prefs.getUseCoverPriceFallback()
        books.forEach {
            if (it.getTheValueCents(useCoverAsFallback) > 0) {
                total += (it.getTheValueCents(useCoverAsFallback) * it.quantity)
                quantity += it.quantity
            }
        }

        TotalValue(total, quantity)
    }

    /**
     * Sums purchase price over the same copies counted by totalValue, so paid and value cover one
     * set; a valued book bought for 0 adds copies but no cents.
     */
    val totalPaidForValuedBooks: TotalValue by lazy {
        var total = 0
        var quantity = 0

        val useCoverAsFallback = prefs.getUseCoverPriceFallback()
        books.forEach {
            if (it.getTheValueCents(useCoverAsFallback) > 0) {
                total += (it.purchasePriceCents * it.quantity)
                quantity += it.quantity
            }
        }

        TotalValue(total, quantity)
    }

    /**
     * Pie slices for formats: the five largest by copy count, then one "Other" slice for the rest.
     */
    val booksByFormat: List<PieEntry> by lazy {
        formats
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .sortedByDescending { it.totalCollectiblesWithQuantity }
            .filter { it.displayName != "[None]" }
            .let { unsorted ->
                val entries: MutableList<PieEntry> = mutableListOf()
                unsorted.take(5).forEach {
                    entries.add(
                        PieEntry(
                            it.totalCollectiblesWithQuantity.toFloat(),
                            it.displayName
                        )
                    )
                }

                // With seven formats, slices six and seven are summed into "Other"; with five or
                // fewer no "Other" slice is added.
                if (unsorted.size > 5) {
                    val rest = unsorted.takeLast(unsorted.size - 5)

                    val otherTotal = rest.sumOf { it.totalCollectiblesWithQuantity }
                    entries.add(PieEntry(otherTotal.toFloat(), "Other"))
                }

                return@lazy entries
            }
    }

    /**
     * Bar values sorted largest first; the label is the same count turned into text by string
     * concatenation.
     */
    val booksByAuthor: List<HorizontalBarGraphicValue> by lazy {
        authors
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .map {
                HorizontalBarGraphicValue(
                    it.totalCollectiblesWithQuantity,
                    "" + it.totalCollectiblesWithQuantity,
                    it.displayName
                )
            }
            .sortedByDescending { it.value }
            .filter { it.title != "[None]" }
    }

    val booksByPublisher: List<HorizontalBarGraphicValue> by lazy {
        publisher
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .map {
                HorizontalBarGraphicValue(
                    it.totalCollectiblesWithQuantity,
                    "" + it.totalCollectiblesWithQuantity,
                    it.displayName
                )
            }
            .sortedByDescending { it.value }
            .filter { it.title != "[None]" }
    }

    val booksByGenre: List<HorizontalBarGraphicValue> by lazy {
        genres
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .map {
                HorizontalBarGraphicValue(
                    it.totalCollectiblesWithQuantity,
                    "" + it.totalCollectiblesWithQuantity,
                    it.displayName
                )
            }
            .sortedByDescending { it.value }
            .filter { it.title != "[None]" }
    }

    val booksBySubject: List<HorizontalBarGraphicValue> by lazy {
        subjects
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .map {
                HorizontalBarGraphicValue(
                    it.totalCollectiblesWithQuantity,
                    "" + it.totalCollectiblesWithQuantity,
                    it.displayName
                )
            }
            .sortedByDescending { it.value }
            .filter { it.title != "[None]" }
    }

    /**
     * Ordered by count, not by publication year.
     */
    val booksByYear: List<HorizontalBarGraphicValue> by lazy {
        year
            .filter { it.totalCollectiblesWithQuantity > 0 }
            .map {
                HorizontalBarGraphicValue(
                    it.totalCollectiblesWithQuantity,
                    "" + it.totalCollectiblesWithQuantity,
                    it.displayName
                )
            }
            .sortedByDescending { it.value }
            .filter { it.title != "[None]" }
    }

    /**
     * Same top five plus "Other" layout as the format chart, but sized by totalCollectibles
     * instead of totalCollectiblesWithQuantity.
     */
    val booksByReadIt: List<PieEntry> by lazy {
        readIt
            .filter { it.totalCollectibles > 0 }
            .sortedByDescending { it.totalCollectibles }
            .filter { it.displayName != "[None]" }
            .let { unsorted ->
                val entries: MutableList<PieEntry> = mutableListOf()
                unsorted.take(5).forEach {
                    entries.add(
                        PieEntry(
                            it.totalCollectibles.toFloat(),
                            it.displayName
                        )
                    )
                }

                if (unsorted.size > 5) {
                    val rest = unsorted.takeLast(unsorted.size - 5)

                    val otherTotal = rest.sumOf { it.totalCollectibles }
                    entries.add(PieEntry(otherTotal.toFloat(), "Other"))
                }

                return@lazy entries
            }
    }

    val booksReadPerYear: List<HorizontalBarGraphicValue> by lazy {
        // runBlocking holds the thread that first reads this property until the query returns;
        // bars keep the helper's order and use the all-statuses filter.
        runBlocking {
            return@runBlocking database
                .helper
                .getBooksReadPerYear(allInCurrentCollectionFilter)
                .map {
                    HorizontalBarGraphicValue(
                        it.count,
                        "" + it.count,
                        "" + it.year
                    )
                }
        }
    }

    /**
     * Same blocking pattern as booksReadPerYear; each bar's title is the row's something value as
     * text.
     */
    val booksReadByReader: List<HorizontalBarGraphicValue> by lazy {
        runBlocking {
            return@runBlocking database
                .helper
                .getBooksReadPerReader(allInCurrentCollectionFilter)
                .map {
                    HorizontalBarGraphicValue(
                        it.count,
                        "" + it.count,
                        "" + it.something
                    )
                }
        }
    }

    /**
     * Turns each folder item into a QuantityFolderItem holding the statistics for its ids; a null
     * display name becomes an empty string.
     */
    private fun getQuantityFolderItems(dataSet: Folder.FolderDataSet): List<QuantityFolderItem> {
        return dataSet.folderItems
            .map { folderItem ->
                val items = ArrayList<BookDatabase.BookStatisticsInfo>()

                for (id in folderItem.collectibleIds) {
                    // Ids missing from the map are skipped, so a folder item can end up with fewer
                    // entries than ids.
                    statisticsInfoMap[id]?.let { items.add(it) }
                }

                return@map QuantityFolderItem(
                    folderItem.displayName ?: "",
                    items
                )
            }
    }

    /**
     * Only the first call queries the five last read books; later calls return the cached list.
     */
    suspend fun getLastReadBooks(): List<Book> {
        _lastRead = _lastRead ?: database.helper.getLastReadBooks(inCollectionDatabaseFilter, 5)
        return _lastRead!!
    }

    /**
     * Queried once; the cover price fallback setting in force at that first call decides the
     * ranking kept afterwards.
     */
    suspend fun getMostValuableBooks(): List<Book> {
        _mostValuable = _mostValuable ?: database.helper.getMostValuable(
            inCollectionDatabaseFilter,
            5,
            prefs.getUseCoverPriceFallback()
        )

        return _mostValuable!!
    }

    /**
     * Must finish before any lazy statistic is read. The map has to be filled before the folder
     * groupings, or every group would come out empty.
     */
    suspend fun initialize() {
        val inCollectionIds: TIntList =
            database.helper.getCollectibleIdsForFilter(inCollectionDatabaseFilter)

        val allCollectibleIds: TIntList =
            database.helper.getCollectibleIdsForFilter(allInCurrentCollectionFilter)

        // Loaded for all statuses so the read-it grouping below can resolve books that are no
        // longer in the collection.
        books = database.helper.getBookStatisticsInfo(allCollectibleIds)

        books.forEach {
            statisticsInfoMap[it.id] = it
        }

        // Groupings use only in-collection ids, without child folders, hierarchy or navigation
        // steps.
        formats = getQuantityFolderItems(
            FolderProviderBooks.formatFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        authors = getQuantityFolderItems(
            FolderProviderBooks.authorFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        publisher = getQuantityFolderItems(
            FolderProviderBooks.publisherFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        genres = getQuantityFolderItems(
            FolderProviderBooks.genreFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        subjects = getQuantityFolderItems(
            FolderProviderBooks.subjectFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        year = getQuantityFolderItems(
            FolderProviderBooks.publicationYearFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                inCollectionIds,
                emptyList(),
                emptyList()
            )
        )

        // Sold figures reuse the in-collection search string and hash but filter on the sold
        // status alone.
        bookSoldStats = database.helper.getSoldStatisticsInfo(
            DatabaseFilter(
                setOf(CollectionStatus.SOLD),
                inCollectionDatabaseFilter.searchString,
                inCollectionDatabaseFilter.collectionHash,
                null
            )
        )

        // Unlike the other groupings, read-it uses all ids, so books that are no longer owned
        // still count as read.
        readIt = getQuantityFolderItems(
            FolderProviderBooks.readItFolder.getFolderItemDataSetForCollectibleIds(
                database,
                false,
                allCollectibleIds,
                emptyList(),
                emptyList()
            )
        )
    }
}
