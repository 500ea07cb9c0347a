/*
 * Decides at start-up whether maintenance is due, runs it on a background thread while the screen
 * is kept on, then starts the main layout activity and finishes itself. onCreate takes shared
 * objects from the application and inflates the progress views. onResume checks needsMaintenance
 * once, and performMaintenanceTasks repeats the same tests to choose which steps to run.
 * Background work changes views only through setProgress, setProgressMessage and setProgressMode,
 * which post to the main thread handler. Subclasses supply quick migrations, the destination
 * activity and the folder-set defaults.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.MainTemplateXSLTransformer
import com.renvinia.android.util.Prefs
import gnu.trove.list.array.TIntArrayList
import java.io.File
import kotlinx.coroutines.runBlocking

abstract class PreMaintenanceActivity : RoboORMSherlockActivity() {
    lateinit var mAppConstants: AppConstants
    lateinit var mDatabase: Database
    lateinit var mPrefs: Prefs
    private lateinit var filePathHelper: FilePathHelper
    private lateinit var mMainTemplateXSLTransformer: MainTemplateXSLTransformer

    /**
     * mDidCheckForMaintenance lets the worker thread start at most once per instance, even though
     * onResume runs repeatedly; mIsRunningMaintenance stops a resume during the run from closing
     * the screen early.
     */
    private var mDidCheckForMaintenance: Boolean = false
    private var mIsRunningMaintenance = false

    private lateinit var mProgressMessageTextView: TextView

    private lateinit var mDeterminateProgressBar: ProgressBar
    private lateinit var mIndeterminateProgressBar: ProgressBar

    /**
     * Created during construction, so it posts to the thread that built the activity; all view
     * updates from background code go through it.
     */
    val mMainThreadHandler = Handler()

    abstract fun performQuickMigrations()

    abstract fun getMainLayoutActivityClass(): Class<out MainLayoutActivity>

    abstract fun applyDefaultMultiLevelFolderSets()

    private fun closePreMaintenance() {
        val intent = Intent(this, getMainLayoutActivityClass())
        startActivity(intent)
        finish()
    }

    open fun doUpdateSearchFields() {
        setProgressMode(ProgressMode.DETERMINATE)

        // The cast throws ClassCastException if the database returns any other list type.
        val idList = mDatabase.allCollectibleIDs as TIntArrayList

        val iterator = idList.iterator()
        val max = idList.size()

        // Blocks the calling thread until every collectible has been re-saved inside a single
        // transaction.
        runBlocking {
            mDatabase.helper.performInTransaction {
                var i = 0
                while (iterator.hasNext()) {
                    val id = iterator.next()
                    i++

                    val collectible = mDatabase.helper.getCollectible(id)
                    if (collectible != null) {
                        mDatabase.helper.saveCollectibleChanges(collectible, true, false)
                    }

                    // Progress is posted every tenth item; with max 25 the bar updates at 10 and
                    // 20 only.
                    if (i % 10 == 0) {
                        setProgress(i, max)
                        val msg = i.toString() + " / " + max + " " + mAppConstants.collNameLowerCaseForCount(i)
                        setProgressMessage(msg)
                    }
                }
            }
        }

        // Both flags are set only after the transaction returns, so if it throws, needsMaintenance
        // keeps reporting work.
        mPrefs.setDidSearchV2Conversion(true)
        mPrefs.setDidMovePlotNoteToSearchFields(true)
    }

    /**
     * Any unset migration flag forces maintenance; otherwise it runs when the stored version code
     * differs from the installed one, in debug builds, or when the templates path does not exist.
     */
    open fun needsMaintenance(): Boolean {
        if (!mPrefs.didMovePlotNoteToSearchFields()) return true
        if (!mPrefs.didMigrateSoldCollectionStatus()) return true
        if (!mPrefs.didApplyDefaultMultiLevelFolderSets()) return true

        // always update the templates if missing
        val templateFile = File(filePathHelper.templatesPath)
        val templateFileMissing = !templateFile.exists()

        val versionCodeChanged = ContextUtils.getLongVersionCode(this) != mPrefs.lastRunVersionCode
        return (versionCodeChanged || CLZApplication.DEBUG || templateFileMissing)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        val application = application as? CLZApplication

        // Without a CLZApplication the process is exited from a posted message after finish; the
        // throw runs only if exit returns.
        if (application == null) {
            Handler().post {
                System.exit(0)
                throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
            }
            finish()
            return
        }

        // These are assigned before super.onCreate, so they are already set for any code the
        // superclass runs during creation.
        mDatabase = CLZApplication.getInstance().database
        mPrefs = CLZApplication.getInstance().prefs
        mAppConstants = CLZApplication.getInstance().appConstants
        filePathHelper = CLZApplication.getInstance().filePathHelper
        mMainTemplateXSLTransformer = CLZApplication.getInstance().mainTemplateXSLTransformer

        super.onCreate(savedInstanceState) // calls onCreate on super

        performQuickMigrations()

        setContentView(R.layout.activity_premaintenance)

        mDeterminateProgressBar = findViewById<View>(R.id.determinateprogressbar) as ProgressBar
        mIndeterminateProgressBar = findViewById<View>(R.id.indeterminateprogressbar) as ProgressBar

        mProgressMessageTextView = findViewById<View>(R.id.progressmessage) as TextView


        // An enabled callback with an empty body swallows back presses, so the screen cannot be
        // left mid-maintenance.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                }
            }
        )
    }

    override fun onPause() {
        super.onPause()

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (!mDidCheckForMaintenance && needsMaintenance()) {
            mDidCheckForMaintenance = true
            mIsRunningMaintenance = true

            // The completion step is posted back, so the flag reset and the switch of activity
            // happen on the main thread.
            Thread {
                performMaintenanceTasks()

                mMainThreadHandler.post {
                    mIsRunningMaintenance = false
                    closePreMaintenance()
                }
            }.start()

        } else {
            // Reached on later resumes or when nothing is due; it is skipped while the worker
            // runs, so only the worker's completion closes the screen.
            if (!mIsRunningMaintenance) {
                closePreMaintenance()
            }
        }
    }

    open fun performMaintenanceTasks() {
        val templateFile = File(filePathHelper.templatesPath)
        val templateFileMissing = !templateFile.exists()

        if (ContextUtils.getLongVersionCode(this) != mPrefs.lastRunVersionCode || CLZApplication.DEBUG || templateFileMissing) { // always update the templates in debug

            mMainTemplateXSLTransformer.upgradeTemplates()
        }

        if (!mPrefs.didMigrateSoldCollectionStatus()) {
            // A saved list of exactly five statuses is replaced by all statuses; any other size is
            // left as it is.
            if (mPrefs.savedCollectionStatuses.size == 5) { // select all most likely
                mPrefs.savedCollectionStatuses = CollectionStatus.allStatuses()
            }

            mPrefs.setDidMigrateSoldCollectionStatus(true)
        }

        if (!mPrefs.didApplyDefaultMultiLevelFolderSets()) {
            // The flag is stored before the defaults are applied, so a failure in
            // applyDefaultMultiLevelFolderSets is not retried on a later launch.
            mPrefs.setDidApplyDefaultMultiLevelFolderSets(true)
            applyDefaultMultiLevelFolderSets()
        }

    }

    fun setProgress(progress: Int, max: Int) {
        mMainThreadHandler.post {
            if (mDeterminateProgressBar.max != max) {
                mDeterminateProgressBar.max = max
            }
            mDeterminateProgressBar.progress = progress
        }
    }

    fun setProgressMessage(message: String) {
        mMainThreadHandler.post { mProgressMessageTextView.text = message }
    }

    fun setProgressMode(progressMode: ProgressMode) {
        mMainThreadHandler.post {
            mDeterminateProgressBar.visibility = if (progressMode == ProgressMode.DETERMINATE) View.VISIBLE else View.GONE
            mIndeterminateProgressBar.visibility = if (progressMode == ProgressMode.INDETERMINATE) View.VISIBLE else View.GONE
        }
    }

    /**
     * NONE hides both progress bars in setProgressMode.
     */
    enum class ProgressMode {
        NONE,
        DETERMINATE,
        INDETERMINATE
    }

}
