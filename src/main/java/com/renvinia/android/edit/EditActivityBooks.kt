/*
 * Edits a book collectible through a fixed set of tab fragments that the activity creates or
 * recovers in onCreate and keeps in lateinit fields. Each field is filled once per onCreate. A
 * fragment restored by the FragmentManager under its tag is reused, and a new one is added only
 * when none is found. The base EditActivity asks for fragment lists through the
 * getEditFragmentsFor* overrides, which all return the same ordered list. The read accessors,
 * ebayFetcherInput and getNumberOfPages, pull current values straight from the main and personal
 * fragments, so they are valid only after onCreate has run.
 */
package com.renvinia.android.edit

import android.os.Bundle
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.ebay.BookEbayLinkFetcher
import com.renvinia.android.entity.Collectible
import com.renvinia.android.prefill.PrefillOptionProviderBooks

class EditActivityBooks : EditActivity() {

    /**
     * Tags are the keys used to find the same fragment instances again after the activity is
     * recreated; renaming one loses the link to any previously saved fragment.
     */
    companion object {
        private const val FRAGMENT_TAG_MAIN = "FRAGMENT_TAG_MAIN"
        private const val FRAGMENT_TAG_DETAILS = "FRAGMENT_TAG_DETAILS"
        private const val FRAGMENT_TAG_CREDITS = "FRAGMENT_TAG_CREDITS"
        private const val FRAGMENT_TAG_PERSONAL = "FRAGMENT_TAG_PERSONAL"
        private const val FRAGMENT_TAG_READ_HISTORY = "FRAGMENT_TAG_READ_HISTORY"
        private const val FRAGMENT_TAG_VALUE = "FRAGMENT_TAG_VALUE"
        private const val FRAGMENT_TAG_COVERS = "FRAGMENT_TAG_COVERS"
        private const val FRAGMENT_TAG_LINKS = "FRAGMENT_TAG_LINKS"
        private const val FRAGMENT_TAG_UDF = "FRAGMENT_TAG_UDF"
    }

    private lateinit var mainFragment: EditMainFragment
    private lateinit var detailsFragment: EditDetailsFragment
    private lateinit var creditsFragment: EditCreditsFragment
    private lateinit var personalFragment: EditPersonalFragment
    private lateinit var editUdfFragmentBooks: EditUdfFragmentBooks
    private lateinit var readHistoryFragment: EditReadHistoryFragment
    private lateinit var valueFragment: EditValueFragment
    private lateinit var coversFragment: EditBookCoversFragment
    private lateinit var linksFragment: EditLinksFragment
    private lateinit var bookPrefs: BookPrefs

    /**
     * Unlike editFragments, this list always holds the UDF fragment, whatever the view model says,
     * so it covers every fragment the activity owns.
     */
    private lateinit var allFragments: List<EditBaseFragment>

    private val prefillOptionProvider: PrefillOptionProviderBooks =
        CLZApplicationBooks.instance.prefillOptionProvider

    /**
     * Rebuilt on each read so the UDF fragment's presence follows
     * viewModel.shouldShowEditUdfFragment at that moment; the order here is the order the base
     * class receives.
     */
    private val editFragments: List<EditBaseFragment>
        get() = buildList {
            add(mainFragment)
            add(detailsFragment)
            add(creditsFragment)
            add(personalFragment)
            if (viewModel.shouldShowEditUdfFragment) add(editUdfFragmentBooks)
            add(readHistoryFragment)
            add(valueFragment)
            add(coversFragment)
            add(linksFragment)
        }

    override fun getAllEditFragments(): List<EditBaseFragment> = allFragments

    /**
     * Built fresh on each access from the fragments' current field values, so it reflects unsaved
     * edits, not the stored collectible.
     */
    val ebayFetcherInput: BookEbayLinkFetcher.BookInput get() = BookEbayLinkFetcher.BookInput(
        personalFragment.collectionStatus,
        mainFragment.title,
        mainFragment.authorList,
        mainFragment.clzId,
        mainFragment.isbn,
        mainFragment.year,
        mainFragment.month,
        mainFragment.day
    )

    fun getNumberOfPages(): Int = mainFragment.numberOfPages

    override fun getPrefillData(): PrefillData =
        PreFillDataBooks.getPrefillDataFrom(bookPrefs, prefillOptionProvider, 1)

    /**
     * The index, collectible and data arguments are ignored; all three overrides give the same
     * list, so every add or edit path shows the same tabs.
     */
    override fun getEditFragmentsForAddIndex(index: Int): List<EditBaseFragment> = editFragments

    override fun getEditFragmentsForCollectible(collectible: Collectible): List<EditBaseFragment> = editFragments

    override fun getEditFragmentsForCurrentData(data: List<EditBaseFragment>): List<EditBaseFragment> = editFragments

    override suspend fun performAsyncPostProcessing() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // getPrefillData reads bookPrefs, so bookPrefs is set before super.onCreate runs rather than after
        // it.
        bookPrefs = CLZApplicationBooks.instance.prefs
        super.onCreate(savedInstanceState)

        // The as? cast means a fragment found under the tag but of another type is treated as
        // missing, and a new one is added under the same tag. Container id 0 adds the fragment
        // without placing it in any view container.
        mainFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MAIN) as? EditMainFragment
            ?: EditMainFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_MAIN).commit() }

        detailsFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) as? EditDetailsFragment
            ?: EditDetailsFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_DETAILS).commit() }

        creditsFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_CREDITS) as? EditCreditsFragment
            ?: EditCreditsFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_CREDITS).commit() }

        personalFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_PERSONAL) as? EditPersonalFragment
            ?: EditPersonalFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_PERSONAL).commit() }

        readHistoryFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_READ_HISTORY) as? EditReadHistoryFragment
            ?: EditReadHistoryFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_READ_HISTORY).commit() }

        valueFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_VALUE) as? EditValueFragment
            ?: EditValueFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_VALUE).commit() }

        coversFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_COVERS) as? EditBookCoversFragment
            ?: EditBookCoversFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_COVERS).commit() }

        linksFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_LINKS) as? EditLinksFragment
            ?: EditLinksFragment().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_LINKS).commit() }

        // Created last but placed fifth in both lists, matching the order used by editFragments.
        editUdfFragmentBooks = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_UDF) as? EditUdfFragmentBooks
            ?: EditUdfFragmentBooks().also { supportFragmentManager.beginTransaction().add(0, it, FRAGMENT_TAG_UDF).commit() }

        // Assigned after every field is set, because listOf reads all nine lateinit fields and
        // would throw if any were still unset.
        allFragments = listOf(
            mainFragment,
            detailsFragment,
            creditsFragment,
            personalFragment,
            editUdfFragmentBooks,
            readHistoryFragment,
            valueFragment,
            coversFragment,
            linksFragment
        )
    }
}
