/*
 * Fills the database with books, opens the statistics screen from the drawer and reads each card's
 * numbers back out of its views. The numbers come from the horizontal bar rows, from a pie chart's
 * slices or, failing both, from the card's plain texts. Cards fill in after the screen opens, so
 * each test waits until the card it needs has data. startMainWith saves books with extra fields
 * before the main screen starts, and statisticsOf3Books builds the fixed three books from which
 * the card totals below are worked out. A card's tap starts a full-list screen, which
 * startedScreen picks up.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.statistics.StatisticsCell
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.math.BigDecimal
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Drawer "Statistics": each card's numbers for the books in the database; a card's tap shows its full list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StatisticsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /** The bars (title to shown value) drawn below root. */
    private fun bars(root: View) = views(root).filter { it.javaClass.simpleName == "HorizontalBarGraphicRow" }.mapNotNull { row ->
        val value = row.javaClass.getDeclaredField("value").apply { isAccessible = true }.get(row) as HorizontalBarGraphicValue?
        value?.let { it.title to it.valueDisplay }
    }

    /**
     * Four books by three authors, one author with two of them. The bar with 2 must come first,
     * and the two single-book authors may come in either order, hence the set compare.
     */
    @Test
    fun booksByAuthorCountsAndShowsAll() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Dune Messiah" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))
        val statistics = openFromDrawer(main, "Statistics")
        // The card can exist before its bars do; waiting for non-empty bars avoids reading an
        // empty card.
        val card = waitFor {
            views(statistics.window.decorView).filterIsInstance<StatisticsCell>()
                .firstOrNull { it.topBarTitleTextView.text == "Books by author" && bars(it).isNotEmpty() }
        }!!
        println("${statistics.javaClass.simpleName} Books by author: ${bars(card)}")
        assertEquals(listOf("Frank Herbert" to "2"), bars(card).take(1))
        assertEquals(setOf("Jane Austen" to "1", "James Joyce" to "1"), bars(card).drop(1).toSet())

        card.performClick()
        val all = startedScreen(statistics)
        val allBars = waitFor { bars(all.window.decorView).takeIf { it.isNotEmpty() } }
        println("${all.javaClass.simpleName} '${all.title}' (${all.supportActionBarTitle()}): $allBars")
        // The full-list screen must show the same bars as the card, in the same order.
        assertEquals(bars(card), allBars)
    }

    /**
     * Null for an activity that is not an AppCompatActivity or that has no action bar, so a
     * printout shows null instead of failing.
     */
    private fun Activity.supportActionBarTitle() = (this as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title

    /** Books saved as startMainWithBooks saves them, each with its extra fields set first; then the main screen. */
    private fun startMainWith(vararg books: Pair<String, Book.() -> Unit>): com.renvinia.android.activity.MainBooks {
        // Books are saved through the application's database before any screen exists, so the main
        // screen starts with them already stored.
        val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
        for ((title, setUp) in books) {
            val book = app.database.insertNewCollectible() as Book
            // Defaults are set before the title and setUp, so whatever setUp assigns comes after
            // them.
            book.setDefaultValues()
            book.applyFieldDefaults()
            // The book goes into the sub-collection found by the hash of the collection that prefs
            // mark as current.
            book.subCollection = app.database.helper.getSubCollectionForHashSynchronous(app.prefs.currentCollectionHash)
            book.setTitle(title)
            book.setUp()
            // These run only after every field is set, right before the save.
            book.syncDuplicateFields()
            book.setDirty(true)
            app.database.saveCollectibleChanges(book)
        }
        // The books are already saved, so an empty list adds none and only starts the main screen.
        return startMainWithBooks(emptyList())
    }

    private fun Book.details(author: String, format: String, publisher: String, genre: String, year: Int, pages: Int) {
        // The genre is also set as the subject, which is why the genre and subject cards expect
        // the same counts.
        setAuthors(listOf(author)); setFormat(format); setPublisher(publisher); setGenres(listOf(genre)); setSubjects(listOf(genre))
        setYear(year); setNrOfPages(pages)
    }

    private fun Book.readBy(reader: String, year: Int) {
        setReadIt(true)
        // Adds one FINISHED read event for the reader in the given year; that year feeds the
        // read-by-year card.
        addReadEvents(listOf(EditReadEvent(ReadingStatus.FINISHED, year, 1, 1, year, 2, 1, reader, 0)))
    }

    /**
     * Pages total 400+250+300 = 950 across 2 authors. Only the two Dune books have a price
     * (10.00+5.00 = 15.00) and a value (25.00+8.00 = 33.00). The same reader read both Dune books,
     * once in 2020 and once in 2021, and Emma is unread.
     */
    private fun statisticsOf3Books(): Activity = openFromDrawer(startMainWith(
        "Dune" to { details("Frank Herbert", "Hardcover", "Ace", "Science Fiction", 1965, 400); purchasePriceDecimal = BigDecimal("10.00"); myValueDecimal = BigDecimal("25.00"); readBy("Ann", 2020) },
        "Dune Messiah" to { details("Frank Herbert", "Paperback", "Ace", "Science Fiction", 1969, 250); purchasePriceDecimal = BigDecimal("5.00"); myValueDecimal = BigDecimal("8.00"); readBy("Ann", 2021) },
        "Emma" to { details("Jane Austen", "Paperback", "Penguin", "Romance", 1815, 300) },
    ), "Statistics")

    /** What a card shows: its bars, its pie's slices, or else its shown texts. */
    private fun shown(card: StatisticsCell): String {
        // Bars win first; next comes the first data set of the first pie chart, with each slice's
        // value cut to a whole number.
        bars(card).takeIf { it.isNotEmpty() }?.let { return it.joinToString { (title, value) -> "$title=$value" } }
        (views(card).filterIsInstance<PieChart>().firstOrNull()?.data?.dataSets?.firstOrNull() as PieDataSet?)?.let { pie ->
            return pie.entries.joinToString { "${it.label}=${it.value.toInt()}" }
        }
        // Only shown, non-empty texts of the content view count, joined by " | ".
        return views(card.contentView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }.joinToString(" | ") { it.text.toString() }
    }

    @Test
    fun cardsCountTheBooks() {
        val statistics = statisticsOf3Books()
        val cards = waitFor {
            // The reader card is used as the signal that the cards have data; every other card is
            // read at that same moment.
            views(statistics.window.decorView).filterIsInstance<StatisticsCell>().associate { it.topBarTitleTextView.text.toString() to shown(it) }
                .takeIf { it["Books read per reader"].orEmpty().isNotEmpty() }
        }!!
        cards.forEach { (title, numbers) -> println("$title: $numbers") }
        assertEquals("3 books (950 pages) by 2 authors", cards["Totals"])
        // Both figures rest on the 2 priced books; Emma has neither price nor value.
        assertEquals("Purchase Price: $15.00 based on 2 books | Total value: $33.00 based on 2 books\n(paid: $15.00)", cards["Value Totals"])
        assertEquals("Read=2, Not Read=1", cards["Books Read"])
        assertEquals("Paperback=2, Hardcover=1", cards["Books by format"])
        assertEquals("Ace=2, Penguin=1", cards["Books by publisher"])
        assertEquals("Science Fiction=2, Romance=1", cards["Books by genre"])
        assertEquals("Science Fiction=2, Romance=1", cards["Books by subject"])
        // Each year has one book, so the counts tie and no order is fixed; hence the set compare.
        assertEquals(setOf("1965=1", "1969=1", "1815=1"), cards["Books by publication year"]!!.split(", ").toSet())
        assertEquals("Ann=2", cards["Books read per reader"])
        assertEquals(setOf("2020=1", "2021=1"), cards["Books read by year"]!!.split(", ").toSet())
    }

    /**
     * Values of 25.00, 8.00 and none for Emma put the rows in falling order, with the missing
     * value shown as $0.00.
     */
    @Test
    fun mostValuableTapListsItsBooks() {
        val statistics = statisticsOf3Books()
        val card = waitFor {
            views(statistics.window.decorView).filterIsInstance<StatisticsCell>().firstOrNull { it.topBarTitleTextView.text == "Most valuable books" && shown(it).isNotEmpty() }
        }!!
        println("Most valuable books card: ${shown(card)}")
        card.performClick()
        val list = startedScreen(statistics)
        val rows = waitFor { shownTexts(list.window.decorView).takeIf { "Dune Messiah" in it } }!!
        println("${list.javaClass.simpleName} '${list.supportActionBarTitle()}': $rows")
        // The filter keeps only titles and dollar texts, so the list pairs each title with its
        // value in order.
        assertEquals(listOf("Dune", "$25.00", "Dune Messiah", "$8.00", "Emma", "$0.00"), rows.filter { it.startsWith("Dune") || it == "Emma" || it.startsWith("$") })
    }

    @Test
    fun mostRecentlyReadTapListsTheReadBooksUnderTheCardsTitle() {
        val statistics = statisticsOf3Books()
        val card = waitFor {
            views(statistics.window.decorView).filterIsInstance<StatisticsCell>().firstOrNull { it.topBarTitleTextView.text == "Most recently read books" && shown(it).isNotEmpty() }
        }!!
        card.performClick()
        val list = startedScreen(statistics)
        val rows = waitFor { shownTexts(list.window.decorView).takeIf { "Dune Messiah" in it } }!!
        println("${list.javaClass.simpleName} '${list.supportActionBarTitle()}': $rows")
        // Only the title is asserted: the full list opens under the card's own title.
        assertEquals("Most recently read books", list.supportActionBarTitle())
    }

    /** A collection without values: the most valuable card says so instead of listing books. */
    @Test
    fun mostValuableWithoutValuesSaysSo() {
        // A single book saved with no price or value.
        val statistics = openFromDrawer(startMainWithBooks(listOf("Emma" to "Jane Austen")), "Statistics")
        val card = waitFor {
            // The test waits for the no-data text to be shown, not for any contents.
            views(statistics.window.decorView).filterIsInstance<StatisticsCell>().firstOrNull { it.topBarTitleTextView.text == "Most valuable books" && it.noDataTextView.isShown }
        }!!
        println("Most valuable books card: '${card.noDataTextView.text}' ${shown(card)}")
        assertEquals("no value information available", card.noDataTextView.text.toString())
    }
}
