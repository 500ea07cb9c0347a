/*
 * Checks custom fields: they are added on Manage Custom Fields and filled in on the edit screen's
 * Custom Fields tab. Each screen that opens another is given a started screen built from the
 * captured intent, and later receives that screen's result once it finishes. For that reason,
 * adding a field nests the kind picker and the field page, and answers them in reverse order. The
 * first test stores one value of each kind and reads it back. The second test rebuilds Manage
 * Custom Fields from saved state, reorders it, and reads the order written on pause.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.renvinia.R
import com.renvinia.android.SimpleDate
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditFixedListField
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.EditUdfFragment
import com.renvinia.android.edit.EditUdfDecimalWithPrefixField
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.manageudf.ChipGroupEditField
import com.renvinia.android.manageudf.ManageUdfDefinitionsActivity
import com.renvinia.resetProcessSingletons
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Custom fields, from the launcher: added on Manage Custom Fields, filled in on the edit screen's Custom Fields tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CustomFieldsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /** The screen that the activity started last, built from its intent. */
    private fun started(from: Activity): Pair<Intent, Activity> {
        // Robolectric records started activities without launching them, so the captured intent is
        // used to build and set up the screen.
        val intent = waitFor { shadowOf(from).nextStartedActivity }!!
        @Suppress("UNCHECKED_CAST")
        return intent to Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Every view of the type T in the window, shown or not.
     */
    private inline fun <reified T> Activity.shown(): List<T> = views(window.decorView).filterIsInstance<T>()

    /** Its result handed back to the screen that started it. */
    private fun Activity.answer(to: Activity, intent: Intent) {
        // The result is read only once the screen is finishing, so the result code and intent are
        // final by then.
        waitFor { isFinishing.takeIf { it } }!!
        // The result code and intent go to the caller under the intent that started this screen.
        shadowOf(to).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Add Custom Field, the kind's row, the name, whatever the kind's page asks, Save. */
    private fun addField(manage: Activity, kind: String, name: String, page: (Activity) -> Unit = {}) {
        // Scrolling to the last row brings the add button into the list so it can be found.
        manage.findViewById<RecyclerView>(R.id.recyclerView)!!.run { scrollToPosition(adapter!!.itemCount - 1) }
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { manage.findViewById<TextView>(R.id.addButton) }!!.performClick()
        // The add button opens a kind picker, and the kind's row there opens the field page.
        val (pickerIntent, picker) = started(manage)
        tapRow(picker.window.decorView, kind)
        val (udfIntent, udf) = started(picker)
        udf.findViewById<EditText>(R.id.nameEditText)!!.setText(name)
        page(udf)
        // Menu item 1 is the field page's Save.
        shadowOf(udf).clickMenuItem(1)
        // The field page answers the picker first, then the picker answers Manage Custom Fields,
        // matching the order they were opened in.
        udf.answer(picker, udfIntent)
        picker.answer(manage, pickerIntent)
    }

    /**
     * Dates become year-month-day without zero padding, so 17 May 2021 reads 2021-5-17; lookup
     * items give their display name.
     */
    private fun text(value: Any?): String? = when (value) {
        is SimpleDate -> "${value.year}-${value.month}-${value.day}"
        is SimpleLookupItem -> value.displayName
        else -> value?.toString()
    }

    @Test
    fun addFieldsOfEachKindAndFillThemIn() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        views(main.window.decorView).filterIsInstance<DrawerMenuView>()
            .first { it.findViewById<TextView>(R.id.titleTextView)?.text == "Manage Custom Fields" }.performClick()
        val manage = started(main).second

        addField(manage, "Text Field", "Inscription")
        addField(manage, "True/False", "Signed")
        addField(manage, "Date", "Bought On")
        addField(manage, "Pull Down Menu", "Shelf")
        // The currency field is the only kind here with extra steps on its page, and those steps
        // run before Save.
        addField(manage, "Currency", "Paid") { udf ->
            // A currency field needs its currency: Save without one is refused.
            shadowOf(udf).clickMenuItem(1)
            println("Save without a currency: ${ShadowToast.getTextOfLatestToast()}, finishing: ${udf.isFinishing}")
            assertEquals("Please choose a currency", ShadowToast.getTextOfLatestToast())
            assertEquals(false, udf.isFinishing)
            udf.shown<EditLookUpItem>().first().performClick()
            val (currencyIntent, currencies) = started(udf)
            // The currency list is another screen whose answer goes back to the field page.
            tapRow(currencies.window.decorView, "EUR")
            currencies.answer(udf, currencyIntent)
            udf.shown<Chip>().first { it.text == "Decimal" }.performClick()
            // Turning the screen builds it anew from its saved state: the storage type stays chosen.
            val saved = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(udf, it) }
            val turned = Robolectric.buildActivity(udf.javaClass, udf.intent).setup(saved).get()
            println("Storage type after a turn: ${turned.shown<ChipGroupEditField>().first().value}")
            assertEquals("Decimal", turned.shown<ChipGroupEditField>().first().value)
        }
        val helper = main.database.helper
        // Definitions are read back in the order they were added.
        val definitions = helper.getUdfDefinitions()
        println("Defined: ${definitions.map { "${it.name} ${it.storageType}/${it.controlType}/${it.displayType}" }}")
        println("Manage Custom Fields shows: ${shownTexts(manage.window.decorView)}")
        assertEquals(listOf("Inscription", "Signed", "Bought On", "Shelf", "Paid"), definitions.map { it.name })
        // The last field stores a decimal, shows as a currency, and carries EUR as its display
        // type.
        assertEquals("DECIMAL/CURRENCY/EUR", definitions.last().let { "${it.storageType}/${it.controlType}/${it.displayType}" })
        // The pull-down menu's choices are its own pick list.
        for (shelf in listOf("Attic", "Study")) helper.udfGetOrInsertLookupItem(definitions[3], shelf, null, false)

        // The edit screen's Custom Fields tab: each field set, then saved.
        var screen = edit(main, listOf("Dune"))
        // Waits for the tab bar, then clicks the tab labelled Custom Fields and lets the main
        // looper run so the tab's views are built.
        fun openTab() = waitFor { screen.shown<TabLayout>().firstOrNull() }!!.let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Custom Fields" }.view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        openTab()
        waitFor { screen.shown<EditTextField>().firstOrNull { it.isShown && it.hint == "Inscription" } }!!.textInputEditText.setText("To Anna")
        screen.shown<EditSwitchView>().first { it.switch.text == "Signed" }.switch.performClick()
        screen.shown<EditDateView>().first { it.title == "Bought On" }.performClick()
        val datePicker = waitFor { ShadowDialog.getLatestDialog() as? DatePickerDialog }!!
        // DatePickerDialog months count from zero, so 4 is May, stored as 2021-5-17.
        datePicker.updateDate(2021, 4, 17)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.shown<EditFixedListField>().first { it.title == "Shelf" }.let { field ->
            views(field).filterIsInstance<android.widget.Spinner>().first().setSelection(2)
        }
        screen.shown<EditUdfDecimalWithPrefixField>().first { it.title == "Paid" }.binding.editText.setText("12.50")
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).clickMenuItem(R.id.edit_menu_save)
        waitFor { screen.isFinishing.takeIf { it } }!!

        val dune = helper.getCollectible(1)!!
        // getUdf is called inside runBlocking, and each value is turned into text with text().
        val stored = runBlocking { definitions.map { "${it.name}=${text(dune.getUdf(it).value)}" } }
        println("Stored: $stored")
        assertEquals(listOf("Inscription=To Anna", "Signed=true", "Bought On=2021-5-17", "Shelf=Study", "Paid=12.50"), stored)

        // Opened again, the tab shows them.
        screen = edit(main, listOf("Dune"))
        openTab()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<EditUdfFragment>().first().requireView()
        val shown = waitFor { shownTexts(tab).takeIf { "To Anna" in it } }!!
        val signed = screen.shown<EditSwitchView>().first { it.switch.text == "Signed" }.value
        println("Shown: $shown, Signed checked: $signed")
        // Shown dates are zero-padded, as 2021-05-17, unlike the stored form, and the currency
        // field shows its symbol before the amount.
        assertEquals(listOf("To Anna", "Signed", "Bought On", "2021-05-17", "Shelf", "Study", "Paid", "€", "12.50"), shown)
        // The switch's value shows that the true/false field reopened checked.
        assertEquals(true, signed)
    }
    @Test
    fun fieldsReorderedOnTheScreenBuiltAnewFromItsSavedStateAreSavedAndReported() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val first = openFromDrawer(main, "Manage Custom Fields")
        addField(first, "Text Field", "Inscription")
        addField(first, "True/False", "Signed")
        // Android ended the process in the background: the screen comes back from its saved state, with a new view model.
        val saved = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(first, it) }
        val controller = Robolectric.buildActivity(first.javaClass, first.intent).setup(saved)
        val manage = controller.get()
        val list = manage.findViewById<RecyclerView>(R.id.recyclerView)!!
        println("Manage Custom Fields shows after coming back: ${waitFor { shownTexts(list).takeIf { "Signed" in it } } ?: shownTexts(list)}")
        // Inscription dragged by its handle below Signed, then Up.
        dragRowDown(list, views(list).filterIsInstance<TextView>().first { it.text == "Inscription" }.parent as View)
        shadowOf(manage).clickMenuItem(android.R.id.home)
        // What the screen hands back is what it holds as it finishes; the order is written as it pauses.
        val output = ManageUdfDefinitionsActivity.Contract().parseResult(shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        // Pausing the rebuilt screen writes the new order to the database.
        controller.pause()
        val order = main.database.helper.getUdfDefinitions().map { it.name }
        println("Handed back: $output, order: $order")
        // Inscription now comes after Signed, the reverse of the order they were added in.
        assertEquals(listOf("Signed", "Inscription"), order)
        assertEquals(true, output.didChangeUdfDefinitions)
    }
}
