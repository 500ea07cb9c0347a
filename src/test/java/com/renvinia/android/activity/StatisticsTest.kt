package com.renvinia.android.activity

import android.app.Activity
import android.view.View
import com.renvinia.android.statistics.StatisticsCell
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Drawer "Statistics": the "Books by author" card counts the books per author, and its tap shows all authors. */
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

    @Test
    fun booksByAuthorCountsAndShowsAll() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Dune Messiah" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))
        val statistics = openFromDrawer(main, "Statistics")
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
        assertEquals(bars(card), allBars)
    }

    private fun Activity.supportActionBarTitle() = (this as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title
}
