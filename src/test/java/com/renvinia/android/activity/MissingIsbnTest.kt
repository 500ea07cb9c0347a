/*
 * Walks an ISBN that the CoreServer does not know through the add flow. The add screen reports no
 * results, and the missing-barcode form is filled and confirmed. The server log must then show the
 * submission with the typed title. The form's result goes back to the add screen, whose queue then
 * holds the book. Adding it yields a result with the new book's id, which goes to the main screen
 * along with the intent that opened the add screen.
 */
package com.renvinia.android.activity

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renvinia.android.add.MissingBarcodeActivityBooks
import com.renvinia.android.edit.EditTextField
import com.renvinia.javamobile.android.books.R
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An ISBN that the online database does not know, from the launcher: submitted to the stand-in, then added. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MissingIsbnTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun unknownIsbnIsSubmittedWithItsTitleAndAdded() {
        // Started before the main screen; its log of requests is what the submission assertion
        // reads.
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val (next, screen) = openAddScreen(main)
        typeIsbnOnKeypad(screen, "9798000009994")
        // The typed ISBN must first produce the No Results row, which is then tapped.
        waitFor { shownTexts(screen.window.decorView).takeIf { "No Results" in it } }!!
        tapRow(screen.window.decorView, "No Results")
        // The No Results row starts the form for a result, and the form activity is built by hand
        // from that request's intent.
        val form = waitFor { shadowOf(screen).nextStartedActivityForResult }!!
        val missing = Robolectric.buildActivity(MissingBarcodeActivityBooks::class.java, form.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Form: ${shownTexts(missing.window.decorView)}")
        val fields = views(missing.window.decorView).filterIsInstance<EditTextField>()
        // The fields are found by their hints; setting the text on the inner text input fills the
        // form as typing would.
        fields.first { it.hint == "Title" }.textInputEditText.setText("The Unlisted Atlas")
        fields.first { it.hint == "Publication Year" }.textInputEditText.setText("2021")
        missing.findViewById<View>(R.id.nextButton)!!.performClick()
        // Next shows a confirmation dialog fragment; the first fragment whose dialog is showing is
        // taken.
        val sheet = waitFor {
            missing.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.dialog?.isShowing == true }
        }!!
        println("Confirm sheet: ${shownTexts(sheet.dialog!!.window!!.decorView)}")
        sheet.dialog!!.window!!.decorView.findViewById<View>(R.id.confirmButton)!!.performClick()
        // The form finishing is the sign that confirming has run, so the server log is read only
        // after it.
        waitFor { missing.isFinishing.takeIf { it } }!!
        println("Server saw: ${server.log}")
        assertTrue(server.log.contains("missingisbn isbn=9798000009994 title=The Unlisted Atlas"))

        // Back on the add screen, the queue holds the submitted book, which is added as any other.
        shadowOf(screen).receiveResult(form.intent, shadowOf(missing).resultCode, shadowOf(missing).resultIntent)
        val queue = waitFor { shownTexts(screen.window.decorView).takeIf { "The Unlisted Atlas" in it } }!!
        println("Queue: $queue")
        // The clickable button1 is looked for only inside the shown addbutton view, so no other
        // button1 on the screen is hit.
        views(views(screen.window.decorView).first { it.id == com.renvinia.R.id.addbutton && it.isShown }).first { it.id == android.R.id.button1 }.performClick()
        // The add screen's result counts only once it carries ACTIVITY_RESULT_LASTADDEDID. The add
        // screen's start intent is then used to route that result to the main screen.
        val added = waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
        screen.finish()
        shadowOf(main).receiveResult(next, shadowOf(screen).resultCode, added)
        val shown = waitFor { shownTexts(main.window.decorView).takeIf { "The Unlisted Atlas" in it } }
        println("Main screen: $shown")
        // The book there before must still be listed beside the new one.
        assertTrue(shown!!.contains("Dune"))
    }
}
