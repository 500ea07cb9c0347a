/*
 * Robolectric checks of the title sort order and of resource IDs in the app's generated R.
 */
package com.renvinia

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.renvinia.javamobile.android.books.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The plain Application class is used, so the app's own application class and its startup do not
 * run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildTest {
    /** The list and the folders sort titles by natural order. */
    @Test
    fun titlesSortInNaturalOrder() {
        val titles = listOf("Part 10", "part 1", "Part 2", "Part 02b", "Part 1", "Atlas")
        // The expected list puts Part 2 before Part 10, so digit runs compare by value, and it
        // leaves lower-case part 1 last, after every capitalised title.
        assertEquals(
            listOf("Atlas", "Part 1", "Part 2", "Part 02b", "Part 10", "part 1"),
            titles.sortedWith(AlphaNumComparator())
        )
    }

    /** The committed R of the app's package reads the resource package that aapt built. */
    @Test
    fun committedIdsNameTheirResources() {
        val resources = ApplicationProvider.getApplicationContext<Application>().resources
        assertEquals("listviewitem", resources.getResourceEntryName(R.layout.listviewitem))
        assertEquals("pref_key_weight_setting", resources.getString(R.string.pref_key_weight_setting))
        assertEquals(72f, resources.getDimension(R.dimen.listviewitem_height) / resources.displayMetrics.density, 0.01f)
    }
}
