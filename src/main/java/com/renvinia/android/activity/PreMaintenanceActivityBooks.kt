/*
 * Runs the books-specific maintenance: it decides whether maintenance is needed and migrates book
 * preferences, search fields and templates. onCreate first loads the book preferences and folder
 * provider from the books application, then hands over to the base activity. needsMaintenance adds
 * one check per migration step, and performMaintenanceTasks runs the matching steps, most of them
 * gated on the stored last-run version code.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.os.Handler
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplication
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.FolderProviderBooks
import com.renvinia.android.TemplateProvider
import com.renvinia.android.util.BarcodeScanMode
import com.renvinia.android.util.addMultiLevelFoldersSet
import com.renvinia.android.util.setBarcodeScanMode
import com.renvinia.android.util.setShouldMigrateSyncToUdf
import kotlin.system.exitProcess

class PreMaintenanceActivityBooks : PreMaintenanceActivity() {
        private lateinit var mBookPrefs: BookPrefs
        private lateinit var folderProvider: FolderProviderBooks

        /**
         * Seven default folder combinations, each an ordered list of folder identifiers; the
         * publisher, publication year and author set is the only one with three levels.
         */
        override fun applyDefaultMultiLevelFolderSets() {
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.publicationYearFolder.folderIdentifier, FolderProviderBooks.authorFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.purchaseYearFolder.folderIdentifier, FolderProviderBooks.storeFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.locationFolder.folderIdentifier, FolderProviderBooks.authorFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.publisherFolder.folderIdentifier, FolderProviderBooks.authorFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.readItFolder.folderIdentifier, FolderProviderBooks.authorFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.readItFolder.folderIdentifier, FolderProviderBooks.genreFolder.folderIdentifier))
                mBookPrefs.addMultiLevelFoldersSet(listOf(FolderProviderBooks.publisherFolder.folderIdentifier, FolderProviderBooks.publicationYearFolder.folderIdentifier, FolderProviderBooks.authorFolder.folderIdentifier))
        }

        override fun getMainLayoutActivityClass(): Class<out MainLayoutActivity> {
                return MainBooks::class.java
        }

        /**
         * Kotlin's Boolean or does not short-circuit, so every check here, including the database
         * upgrade test, is evaluated even when the result is already true. Each version threshold
         * pairs with a block in performMaintenanceTasks, and the > 0 guard means a stored code of
         * 0 triggers none of them. For example, a last-run code of 1000027 turns on only the <=
         * 1000028 and <= 1000031 checks.
         */
        override fun needsMaintenance(): Boolean {
                var needsMaintenance = super.needsMaintenance()
                val lastRunVersionCode = mPrefs.lastRunVersionCode

                needsMaintenance = needsMaintenance or mDatabase.needsUpgrade()
                needsMaintenance = needsMaintenance or !mPrefs.didSearchV2Conversion()
                needsMaintenance = needsMaintenance or !mPrefs.didRemoveOldTemplates()
                needsMaintenance = needsMaintenance or !mBookPrefs.didAddOriginalTitleToSearchFields()
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode < 70100)
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode <= 80001)
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode <= 1000025)
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode <= 1000026)
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode <= 1000028)
                needsMaintenance = needsMaintenance or (lastRunVersionCode > 0 && lastRunVersionCode <= 1000031)

                return needsMaintenance
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                val tmpApp = application
                // If the application is not a CLZApplication, the activity finishes without
                // calling super.onCreate. The process exit is posted to the handler, so it runs
                // only after this callback returns.
                if (tmpApp !is CLZApplication) {
                        val h = Handler()
                        h.post(Runnable {
                                exitProcess(0)
                        })
                        finish()
                        return
                }

                // Both lateinit fields are assigned before super.onCreate, so they are ready for
                // any override here that the base onCreate may call; reading them before
                // assignment would throw.
                mBookPrefs = CLZApplicationBooks.getInstance().prefs
                folderProvider = CLZApplicationBooks.getInstance().folderProvider

                super.onCreate(savedInstanceState)
        }

        /**
         * Base tasks run first. Flag-guarded steps set their flag once they finish, and the
         * remaining steps depend only on the last-run version code.
         */
        override fun performMaintenanceTasks() {
                super.performMaintenanceTasks()
                setProgressMode(PreMaintenanceActivity.ProgressMode.INDETERMINATE)

                // Search fields are rebuilt if any of the three search flags is unset, but only
                // the original-title flag is set here. A last-run code <= 1000026 rebuilds them a
                // second time below.
                if (mPrefs.didSearchV2Conversion() == false || !mPrefs.didMovePlotNoteToSearchFields() || !mBookPrefs.didAddOriginalTitleToSearchFields()) {
                        doUpdateSearchFields()
                        mBookPrefs.setDidAddOriginalTitleToSearchFields(true)
                }

                if (!mPrefs.didRemoveOldTemplates()) {
                        // Map the ids of removed templates to their replacements
                        when (mPrefs.templateId) {
                                // Template ids other than 1 to 4 keep their template. The flag is
                                // set either way, so this mapping runs only once.
                                1, 2, 4 -> mPrefs.setTemplate(TemplateProvider.CLEAR_DARK)
                                3 -> mPrefs.setTemplate(TemplateProvider.CLEAR_LIGHT)
                        }

                        mPrefs.setDidRemoveOldTemplates(true)
                }

                val lastRunVersionCode = mPrefs.lastRunVersionCode
                // A stored code below 70100 turns on always showing pre-fill; a code of 0 skips
                // this.
                if (lastRunVersionCode > 0 && lastRunVersionCode < 70100) {
                        mBookPrefs.alwaysShowPreFill = true
                }

                if (lastRunVersionCode > 0 && lastRunVersionCode <= 80001) {
                        // The stored old folder becomes the whole selection; if none is stored,
                        // the selection is cleared.
                        val oldSavedFolder = mBookPrefs.oldSavedFolder
                        if (oldSavedFolder != null) {
                                mBookPrefs.setSelectedFolders(listOf(oldSavedFolder))
                        } else {
                                mBookPrefs.setSelectedFolders(emptyList())
                        }
                }

                if (lastRunVersionCode > 0 && lastRunVersionCode <= 1000025) {
                        mBookPrefs.setBarcodeScanMode(BarcodeScanMode.QUEUE)
                }

                if (lastRunVersionCode > 0 && lastRunVersionCode <= 1000026) {
                        doUpdateSearchFields()
                }

                if (lastRunVersionCode > 0 && lastRunVersionCode <= 1000028) {
                        // Moves the older pre-fill settings to the read-event ones. Today's date
                        // wins over a stored date, and a stored date is copied only when its year
                        // is above 0, so year, month and day move together.
                        if (mBookPrefs.getPrefillReadIt()) {
                                mBookPrefs.prefillReadEventEnabled = true
                        }

                        if (mBookPrefs.getPrefillUseTodayAsReadingDate()) {
                                mBookPrefs.prefillReadEventEndDateWithToday = true
                        } else {
                                if (mBookPrefs.getPrefillReadingDateYear() > 0) {
                                        mBookPrefs.prefillReadEventEndDateYear = mBookPrefs.getPrefillReadingDateYear()
                                        mBookPrefs.prefillReadEventEndDateMonth = mBookPrefs.getPrefillReadingDateMonth()
                                        mBookPrefs.prefillReadEventEndDateDay = mBookPrefs.getPrefillReadingDateDay()
                                }
                        }
                }

                if (lastRunVersionCode > 0 && lastRunVersionCode <= 1000031) {
                        // Only sets a flag through setShouldMigrateSyncToUdf; no sync work happens
                        // in this method.
                        mBookPrefs.setShouldMigrateSyncToUdf(true)
                }
        }

        override fun performQuickMigrations() {

        }
}
