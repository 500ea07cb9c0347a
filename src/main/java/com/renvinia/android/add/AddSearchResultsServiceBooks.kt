package com.renvinia.android.add

import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsBooks

/**
 * Adds book search results. Genre and subject downloads and back covers follow the book
 * preferences; books need no step after adding.
 */
class AddSearchResultsServiceBooks : AddSearchResultsService() {

    private val bookPrefs: BookPrefs
        get() = CLZApplicationBooks.instance.prefs

    override val hasAddingPostProcessing: Boolean = false

    override fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, isAdd: Boolean): CoreUpdateSettings {
        return CoreUpdateSettingsBooks(updateFromCoreType, isAdd, bookPrefs.coreDownloadGenres, bookPrefs.coreDownloadSubjects)
    }

    override fun getUpdateImageSettings(): Collectible.UpdateImageSettings {
        return Book.UpdateImageSettingsBooks(bookPrefs.downloadBackCoversEnabled())
    }

    // Not called: hasAddingPostProcessing is false.
    override fun doPostProcessing() {
    }
}
