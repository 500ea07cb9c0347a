/*
 * Supplies the book edition's application object, with each collaborator built lazily on first
 * access. Dependencies are therefore created on demand: reading database also builds appConstants,
 * filePathHelper and prefs, and sortOptionProvider pulls in database and currencyManager. The
 * constructor publishes the instance to the companion, and onCreate starts currency setup in the
 * background. setupRoboGuiceBindings moves a database file from external to internal storage.
 */
package com.renvinia.android

import com.renvinia.android.database.BookDatabase
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.prefill.PrefillOptionProviderBooks
import com.renvinia.android.service.LazyCoverLoaderBooks
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.util.CurrencyManagerBooks
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.javamobile.android.books.BuildConfig
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

class CLZApplicationBooks : CLZApplication() {

    override val appConstants: AppConstantsBooks by lazy {
        AppConstantsBooks()
    }

    override val iapHelper: IapHelperBooks by lazy {
        IapHelperBooks(this, appConstants, prefs)
    }

    override val filePathHelper: FilePathHelperBooks by lazy {
        FilePathHelperBooks(this)
    }

    override val pickListInfoProvider: PickListInfoProviderBooks by lazy {
        PickListInfoProviderBooks()
    }

    override val templateProvider: TemplateProviderBooks by lazy {
        TemplateProviderBooks()
    }

    override val database: BookDatabase by lazy {
        BookDatabase(this, appConstants, filePathHelper, prefs)
    }

    override val folderProvider: FolderProviderBooks by lazy {
        FolderProviderBooks(database)
    }

    override val currencyManager: CurrencyManagerBooks by lazy {
        CurrencyManagerBooks(this, prefs, filePathHelper)
    }

    override val sortOptionProvider: SortOptionProviderBooks by lazy {
        SortOptionProviderBooks(database, currencyManager)
    }

    override val prefillOptionProvider: PrefillOptionProviderBooks by lazy {
        PrefillOptionProviderBooks(database)
    }

    override val lazyCoverLoader: LazyCoverLoaderBooks by lazy {
        LazyCoverLoaderBooks(this, database, filePathHelper)
    }

    override val prefs: BookPrefs by lazy {
        BookPrefs(this)
    }

    override val debug = BuildConfig.DEBUG

    init {
        // Set during construction, before onCreate runs, so instance works from any later call.
        SINGLETON_INSTANCE = this
    }

    override fun onCreate() {
        super.onCreate()

        // Runs on the IO scope, so onCreate returns without waiting for currencyManager.init to
        // finish.
        AppContainer.applicationIoScope.launch {
            currencyManager.init()
        }

        DEBUG = BuildConfig.DEBUG
    }


    override fun setupRoboGuiceBindings() {
        val externalContextWrapper = ExternalDatabaseContextWrapper(this)

        if (externalContextWrapper.getExternalFilesDir(null) != null) {
            // external storage is mounted

            val internalDbFile = getDatabasePath("database")
            val externalDbFile = externalContextWrapper.getDatabasePath("database")

            // The move happens only when the external copy exists and no internal one does, so an
            // existing internal database is never overwritten.
            if (externalDbFile.exists() && !internalDbFile.exists()) {
                try {
                    FileUtils.moveFile(externalDbFile, internalDbFile)
                } catch (ex: Exception) {
                    // A failed move is only printed, and startup continues with whichever file is
                    // present.
                    ex.printStackTrace()
                }
            }
        }
    }

    companion object {

        private var SINGLETON_INSTANCE: CLZApplicationBooks? = null

        val instance: CLZApplicationBooks
            /**
             * The JvmName keeps this getter from clashing with the getInstance function's JVM
             * signature. Reading it before construction throws via the !! operator.
             */
            @JvmName("getInstanceProperty") get() = SINGLETON_INSTANCE!!

        /**
         * The same object as instance, for callers that use the getter form.
         */
        @JvmStatic
        fun getInstance(): CLZApplicationBooks = instance

    }
}
