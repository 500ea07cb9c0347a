package com.renvinia.android.activity

import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.renvinia.R
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.Book
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/** Pre-fill, from the launcher: a value set on the drawer's Pre-fill screen goes into the next book added. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PreFillTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun purchaseDateTodayIsGivenToTheNextBookAdded() {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val preFill = openFromDrawer(main, "Pre-fill")
        // Only a shown switch with that text is tapped; a hidden view with the same text is passed
        // over.
        views(preFill.window.decorView).filterIsInstance<SwitchCompat>().first { it.text == "Today" && it.isShown }.performClick()
        val addButton = views(preFill.window.decorView).first { it.id == R.id.addAutoAddButton }
        views(addButton).first { it.id == android.R.id.button1 }.performClick()
        // Runs the main looper's queued work so the confirmation has taken effect before the
        // screen's finishing state is printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("Pre-fill screen closed: ${preFill.isFinishing}")

        val (_, screen) = openAddScreen(main)
        typeIsbnOnKeypad(screen, "9798000001042")
        // Waits until the title found for the ISBN is shown, so the add is tapped only once the
        // lookup has filled the screen.
        waitFor { shownTexts(screen.window.decorView).takeIf { "The Salt Cartographer" in it } }!!
        views(views(screen.window.decorView).first { it.id == R.id.addbutton && it.isShown }).first { it.id == android.R.id.button1 }.performClick()
        // The result intent carries the new book's id; -1 would be read only if the extra were
        // missing, which this wait rules out.
        val added = waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
        val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
        val book = app.database.getCollectible(added.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1)) as Book
        val today = Calendar.getInstance()
        println("Added ${book.title}: purchase date ${book.purchaseDateYear}-${book.purchaseDateMonth}-${book.purchaseDateDay}")
        // Calendar.MONTH counts from 0, so 1 is added: in March it gives 2, and 3 is compared with
        // the book's month.
        assertEquals(listOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
            listOf(book.purchaseDateYear, book.purchaseDateMonth, book.purchaseDateDay))
    }
}
