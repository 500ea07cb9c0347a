/*
 * Book-specific setup for the automatic add screen: it fills in the hooks of AddAutoActivity with
 * the book edit activity, the book search-results service, the book prefill activity, a barcode
 * tab plus a title-search tab, and the book after-adding dialog. The prefill option provider is
 * read from the application singleton when the activity is built. The preferences are only read in
 * onCreate, so getPrefillData must not run before onCreate has finished.
 */
package com.renvinia.android.add

import android.content.Intent
import android.os.Bundle
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.activity.AfterAddingPopUpDialogFragment
import com.renvinia.android.edit.EditActivityBooks
import com.renvinia.android.interf.AddTab

class AddAutoActivityBooks : AddAutoActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs : BookPrefs
    private val prefillOptionProvider = CLZApplicationBooks.getInstance().prefillOptionProvider

    override val shouldShowAddByTextView = true

    override val editActivityClass = EditActivityBooks::class.java

    override val addSearchResultsServiceClass = AddSearchResultsServiceBooks::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = CLZApplicationBooks.getInstance().prefs
    }

    override fun getPreFillActivityClass(tab: AddTab): Class<out PreFillActivity> {
        return PreFillActivityBooks::class.java
    }

    override fun getCustomBackButtonText(): String = "My Books"

    override fun getPrefillActivityOptions(): PrefillActivityOptions {
        return PrefillActivityOptions()
    }

    override fun getPrefillData(): PrefillData {
        // Builds prefill data from the stored book preferences and the option provider taken at
        // construction.
        return PreFillDataBooks.getPrefillDataFrom(prefs, prefillOptionProvider, 1)
    }

    override fun getNewAddTabsForAddIndex(addIndex: Int): List<AddTab> {
        // Returns new fragment instances on each call, and the same two tabs whatever addIndex is.
        return listOf(AddByBarcodeFragmentBooks(), AddAutoTitleSearchFragmentBooks())
    }

    /**
     * The intent is left unchanged, so no search results are added to it here.
     */
    override fun addResultsToIntent(intent: Intent) {
       // do nothing
    }

    override fun getNewAfterAddingPopUpDialogFragment(): AfterAddingPopUpDialogFragment {
        return AfterAddingPopUpDialogFragmentBooks()
    }
}
