/*
 * Fills the first of two books with values for every edit tab, writing straight to the database,
 * and opens that book alone on the edit screen. One test taps each tab and checks that its view
 * shows the expected texts, then checks the Personal rating and the Covers custom switch. The
 * other test types a page count with a letter in it and checks the number saved. Both tests share
 * editDune and openTab, and openTab waits on the screen's TabLayout, so it needs the edit screen
 * already up.
 */
package com.renvinia.android.activity

import android.graphics.Bitmap
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.renvinia.R
import com.renvinia.android.edit.EditBaseFragment
import com.renvinia.android.edit.EditCoversFragment
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Link
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The edit screen's tabs, from the launcher: each shows the book's values. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EditTabsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /** Dune, given values for every tab through the program's database, opened on the edit screen. */
    private fun editDune(): Pair<MainBooks, androidx.fragment.app.FragmentActivity> {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        val helper = main.database.helper
        // Writes a 20 by 30 pixel PNG into the app's files dir, so the custom front cover path set
        // below points at a real image.
        val cover = File(main.filesDir, "dune.png").apply {
            outputStream().use { Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A string custom field with a text control is defined and added first, so setUdfText
        // below has a definition to fill for book 1.
        val inscription = helper.getNewUdfDefinition<UdfDefinitionBase>("udf-1", UdfStorageType.STRING, UdfControlType.TEXT, null, "Inscription", null)
        helper.addUdfDefinition(inscription)
        (helper.getCollectible(1) as Book).apply {
            setPublisher("Chilton Books"); setNrOfPages(412); setPlot("Desert planet"); setFormat("Hardcover")
            setISBN("9780441013593"); setSubtitle("Book One"); setGenres(listOf("Science Fiction"))
            // 125 equals 2 × 60 + 5, which matches the 02 and 05 the Details tab is expected to
            // show.
            setDewey("813.54"); setSeries("Dune Chronicles"); heightMm = java.math.BigDecimal(235); audioBookLength = 125
            setIllustrators(listOf("John Schoenherr"))
            setLocation("Shelf A"); setMyRating(8); setOwner("Anna"); setNotes("Signed copy"); setTags(listOf("Classic"))
            purchasePriceDecimal = java.math.BigDecimal("9.99"); myValueDecimal = java.math.BigDecimal("120.50"); setStore("Powell's")
            readEvents = listOf(EditReadEvent(ReadingStatus.FINISHED, 2020, 1, 2, 2020, 2, 3, null, 412))
            setLinks(listOf(Link().apply { url = "https://example.org/dune"; description = "Dune wiki" }))
            setFrontCoverLargePath(cover.path); setHasCustomCover(true)
            syncDuplicateFields()
            // The book is saved through the database before the edit screen opens, so the screen
            // reads these values back.
            main.database.saveCollectibleChanges(this)
        }
        helper.setUdfText(helper.getUdfDefinitions().first(), "To Anna", 1)
        return main to edit(main, listOf("Dune"))
    }

    /** The tab of that title tapped: its fragment. */
    private fun openTab(screen: androidx.fragment.app.FragmentActivity, title: String): EditBaseFragment {
        val tabs = waitFor { views(screen.window.decorView).filterIsInstance<TabLayout>().firstOrNull() }!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the first EditBaseFragment whose tabTitle matches, so if two fragments shared a
        // title, the second would never be returned.
        return screen.supportFragmentManager.fragments.filterIsInstance<EditBaseFragment>().first { it.tabTitle == title }
    }

    @Test
    fun everyTabShowsTheBooksValues() {
        val (_, screen) = editDune()
        val tabs = views(screen.window.decorView).filterIsInstance<TabLayout>().first()
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        println("Tabs: $titles")
        // Each expected text only has to appear inside some shown text. A tab with no entry here,
        // such as Covers, is only printed.
        val expected = mapOf(
            "Main" to listOf("Dune", "Frank Herbert", "9780441013593", "Book One", "Chilton Books", "Hardcover", "412", "Science Fiction", "Desert planet"),
            "Details" to listOf("Dune Chronicles", "235", "02", "05", "813.54"),
            "Credits" to listOf("John Schoenherr"),
            "Personal" to listOf("Shelf A", "Anna", "Signed copy", "Classic"),
            "Value" to listOf("120.50", "Powell's", "9.99"),
            "Read History" to listOf("Finished"),
            "Links" to listOf("https://example.org/dune", "Dune wiki"),
            "Custom Fields" to listOf("To Anna"),
        )
        for (title in titles) {
            val tab = openTab(screen, title)
            // Retries until every expected text appears. If one never does, the elvis falls back
            // to the current texts, so the assertions below name the one that is missing.
            val shown = waitFor { shownTexts(tab.requireView()).takeIf { texts -> expected[title].orEmpty().all { want -> texts.any { want in it } } } }
                ?: shownTexts(tab.requireView())
            println("$title: $shown")
            for (want in expected[title].orEmpty()) assertTrue("$title shows $want", shown.any { want in it })
        }
        val rating = views(openTab(screen, "Personal").requireView()).filterIsInstance<EditRatingView>().first().value
        val front = (openTab(screen, "Covers") as EditCoversFragment).frontCoverView
        val customFront = front.customCoverSwitch.isChecked
        println("Personal rating: $rating, Covers: front custom cover $customFront, clear shown ${views(front).any { it is android.widget.ImageButton && it.isShown }}")
        assertEquals(8, rating)
        assertTrue(customFront)
        // Both sides are sorted, so the tab order may vary, but exactly these nine titles must be
        // present.
        assertEquals(listOf("Main", "Details", "Credits", "Personal", "Value", "Read History", "Links", "Covers", "Custom Fields").sorted(), titles.sorted())
    }

    @Test
    fun lettersInThePageCountAreDroppedOnSave() {
        val (main, screen) = editDune()
        val pages = views(openTab(screen, "Main").requireView()).filterIsInstance<EditNumberField>().first { it.hint == "Pages" }
        // The letter l sits between 4 and 2. Saving keeps only the digits, so 42 is stored, not
        // 412.
        pages.textInputEditText.setText("4l2")
        shadowOf(screen).clickMenuItem(R.id.edit_menu_save)
        // Waits until the screen is finishing before the book is read back from the database.
        waitFor { screen.isFinishing.takeIf { it } }!!
        val stored = (main.database.helper.getCollectible(1) as Book).getPageCount()
        println("Typed 4l2, stored: $stored")
        assertEquals(42, stored)
    }
}
