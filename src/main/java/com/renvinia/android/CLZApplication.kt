/*
 * Abstract Android Application that registers itself as the process-wide instance when it is
 * constructed. Its onCreate then sets up analytics, the XSL transformer, the theme and
 * add-settings holders, the billing connection, the credential manager and the Picasso singleton,
 * runs the subclass bindings and finally observes the process lifecycle. Subclasses supply
 * dependencies through abstract properties, several of which are read during onCreate, so they
 * must already be usable at that point. The observer tells the IAP helper whenever the app returns
 * from the background.
 */
package com.renvinia.android

import android.app.Application
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.renvinia.android.database.Database
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.prefill.PrefillOptionProvider
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.AddSettingsRepository
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.MainTemplateXSLTransformer
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.util.concurrent.Executors

abstract class CLZApplication constructor() : Application() {
    /**
     * These lateinit fields are set only in onCreate. Reading them through their getters earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _appThemeProvider: AppThemeProvider
    private lateinit var _mainTemplateXSLTransformer: MainTemplateXSLTransformer
    private lateinit var _addSettingsRepository: AddSettingsRepository

    init {
        // The instance is published before onCreate, so it can be reached while its lateinit
        // fields are still unset.
        SINGLETON_INSTANCE = this
    }

    private val lifecycleObserver: DefaultLifecycleObserver =
        object : DefaultLifecycleObserver {
            // Stays false until the first onStop, so the launch-time onStart does not notify.
            // After that, every onStart notifies, because the flag is never reset.
            private var isWakingUpFromBackground = false
            override fun onCreate(owner: LifecycleOwner) {}
            override fun onResume(owner: LifecycleOwner) {}
            override fun onPause(owner: LifecycleOwner) {}
            override fun onStart(owner: LifecycleOwner) {
                if (isWakingUpFromBackground) {
                    iapHelper.notifyAppWakeUp()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                isWakingUpFromBackground = true
            }

            override fun onDestroy(owner: LifecycleOwner) {}
        }

    abstract fun setupRoboGuiceBindings()
    val mainTemplateXSLTransformer: MainTemplateXSLTransformer
        get() = _mainTemplateXSLTransformer
    override fun onCreate() {
        super.onCreate()
        AnalyticsHelper.configure(this, debug)
        // Reads prefs, appConstants and filePathHelper from the subclass, so they must be ready
        // here.
        _mainTemplateXSLTransformer = MainTemplateXSLTransformer(prefs, appConstants, filePathHelper)
        _appThemeProvider = AppThemeProvider()
        _addSettingsRepository = AddSettingsRepository(prefs)
        iapHelper.startServiceConnection { }
        // The only place that assigns this, because the setter is private. Reading it before
        // onCreate throws.
        credentialManager = CredentialManager.create(this)

        // Uses four image-loading threads, and downloads share QueryExecutor.okHttpClient.
        val picassoBuilder =
            Picasso.Builder(this)
                .executor(Executors.newFixedThreadPool(4))
                .downloader(OkHttp3Downloader(QueryExecutor.okHttpClient))
        // Picasso throws if a singleton already exists, so this must run before any Picasso.get()
        // call.
        Picasso.setSingletonInstance(picassoBuilder.build())

        // Runs after the fields above are set, so the bindings can read them.
        setupRoboGuiceBindings()
        // This checks the companion flag DEBUG, not the abstract debug property passed to
        // analytics.
        if (DEBUG) {
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
            Log.w(LOG, "DEBUG MODE ENABLED")
        }
        // A newly added observer is brought up to the current state. A replayed onStart does
        // nothing because the flag is still false.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    abstract val debug: Boolean
    override fun onLowMemory() {
        super.onLowMemory()
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
        Log.w(LOG, "Low Memory")
    }

    abstract val iapHelper: IapHelper
    abstract val currencyManager: CurrencyManager
    abstract val prefs: Prefs
    abstract val filePathHelper: FilePathHelper
    abstract val appConstants: AppConstants
    abstract val folderProvider: FolderProvider
    abstract val database: Database
    abstract val sortOptionProvider: SortOptionProvider
    abstract val templateProvider: TemplateProvider
    abstract val prefillOptionProvider: PrefillOptionProvider
    abstract val pickListInfoProvider: PickListInfoProvider
    abstract val lazyCoverLoader: LazyCoverLoader
    val appThemeProvider: AppThemeProvider
        get() = _appThemeProvider
    val addSettingsRepository: AddSettingsRepository
        get() = _addSettingsRepository

    companion object {
        private val LOG: String? = CLZApplication::class.java.simpleName

        var OLD_SYNC_DBG: Boolean = true

        @JvmField
        var OVERRIDE_DEBUG: Boolean = false

        lateinit var credentialManager: CredentialManager
            private set

        @JvmField
        var DEBUG: Boolean = false

        private var SINGLETON_INSTANCE: CLZApplication? = null

        val instance: CLZApplication
            /**
             * Throws NullPointerException if no CLZApplication has been constructed.
             */
            @JvmName("getInstanceProperty") get() = SINGLETON_INSTANCE!!

        /**
         * The same object as instance, for callers that use the getter form.
         */
        @JvmStatic
        fun getInstance(): CLZApplication = instance
    }
}
