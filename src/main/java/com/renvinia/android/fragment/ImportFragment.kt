/*
 * Runs the import as a chain of steps. selectImportFile asks for a zip, and onActivityResult hands
 * the chosen URI to startImport. startImport extracts the XML on the IO dispatcher and adds a
 * delete-database child fragment. That fragment's end callback starts LookUpItemImportTask, whose
 * completion callback imports the collectibles. importXmlPath carries the extracted file from step
 * to step; importDidEnd clears it and removes the temporary import directory. showProgress
 * disables the select button and importDidEnd enables it again, so only one import can run at a
 * time.
 */
package com.renvinia.android.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.LookUpItemImportTask
import com.renvinia.android.activity.DesktopImportActivity
import com.renvinia.android.roboguice.CollectibleParserConfigInterface
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface
import com.ximpleware.AutoPilot
import com.ximpleware.BookMark
import com.ximpleware.VTDGen
import com.ximpleware.VTDNav
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

/**
 * Desktop import. The user picks the export file of the desktop program (a zip holding the
 * collection XML); the local database is then cleared and filled with the file's look-up items,
 * then its collectibles. Subclasses supply the parser configs and the clear-database worker.
 */
abstract class ImportFragment : RoboORMSherlockFragment(), DeleteDatabaseWorkFragment.OnDeleteDatabaseListener,
    LookUpItemImportTask.OnLookUpItemImportCompleteListener {

    /**
     * Read once when the object is built. Every step takes the database, prefs, paths and
     * constants from it.
     */
    private val app: CLZApplication = CLZApplication.instance

    private var messageTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var progressTextView: TextView? = null
    private var selectFileButton: Button? = null

    /**
     * Set only after a successful extraction and reset by importDidEnd. Both later callbacks stop
     * when it is null.
     */
    private var importXmlPath: String? = null
    /**
     * Held so onDestroy can cancel a running task, and cleared once the task reports completion.
     */
    private var lookUpItemImportTask: LookUpItemImportTask? = null

    abstract fun getCollectibleConfigProvider(): CollectibleParserConfigInterface

    abstract fun getLookUpItemParserConfigInterface(): LookUpItemParserConfigInterface

    abstract fun getDeleteDatabaseWorkFragmentClass(): Class<out DeleteDatabaseWorkFragment>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_import, container, false)
        messageTextView = view.findViewById(R.id.importMessageTextView)
        progressBar = view.findViewById(R.id.importProgressBar)
        progressTextView = view.findViewById(R.id.importProgressTextView)
        selectFileButton = view.findViewById(R.id.importSelectFileButton)

        val appConstants = app.appConstants
        messageTextView?.text = "Export your database from " + appConstants.getDesktopAppName() + " to the file " +
                appConstants.getImportZipFileName() + ", copy that file to this device and select it below.\n\n" +
                "The import replaces all " + appConstants.getCollectibleNamePlural().lowercase() + " on this device."
        selectFileButton?.setOnClickListener { selectImportFile() }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the look-up task with interruption allowed. The collectible step runs in
        // lifecycleScope, which is cancelled when the lifecycle is destroyed.
        lookUpItemImportTask?.cancel(true)
    }

    private fun selectImportFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The MIME filter limits the picker to zip documents, and CATEGORY_OPENABLE limits it to
        // ones openInputStream can read.
        intent.type = "application/zip"
        // Started from the activity, which hands this request code back to onActivityResult.
        requireActivity().startActivityForResult(intent, REQUEST_CODE_SELECT_IMPORT_FILE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results for other request codes, a cancelled picker or a missing URI are ignored.
        if (requestCode != REQUEST_CODE_SELECT_IMPORT_FILE || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }

        startImport(uri)
    }

    private fun startImport(uri: Uri) {
        showProgress("Reading import file...")
        lifecycleScope.launch {
            // Reading the zip is file I/O, so it runs on the IO dispatcher; the code after it
            // resumes on lifecycleScope's main thread.
            val xmlPath = withContext(Dispatchers.IO) { extractImportXml(uri) }
            if (xmlPath == null) {
                importDidEnd("The selected file is not a valid " + app.appConstants.getImportZipFileName() + " file.")
                return@launch
            }
            importXmlPath = xmlPath

            // The database is cleared first; the look-up items follow in onDeleteDatabaseDidEnd.
            val workFragment = getDeleteDatabaseWorkFragmentClass().newInstance()
            childFragmentManager.beginTransaction()
                .add(workFragment, FRAGMENT_TAG_DELETE_DATABASE_WORK)
                .commit()
            workFragment.deleteDatabaseAsynchronous(this@ImportFragment)
        }
    }

    /**
     * Unpacks the XML file of the chosen zip into the import directory and returns its path, or
     * null when the file cannot be read or holds no XML file.
     */
    private fun extractImportXml(uri: Uri): String? {
        // Emptying the directory first keeps a file left from an earlier import from being read.
        val importDirectory = File(app.filePathHelper.tempPath + "import")
        try {
            FileUtils.deleteDirectory(importDirectory)
            importDirectory.mkdirs()

            // A null stream is treated like any other failure and returns null.
            val inputStream = requireContext().contentResolver.openInputStream(uri) ?: return null
            ZipInputStream(inputStream).use { zipInputStream ->
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    // Only the first non-directory entry ending in .xml, in any letter case, is
                    // extracted. The method returns as soon as it is written, so later XML entries
                    // are never read.
                    if (!entry.isDirectory && entry.name.lowercase().endsWith(".xml")) {
                        // Keeping only the last path segment puts the file straight into the
                        // import directory, so data/collection.xml becomes import/collection.xml.
                        val xmlFile = File(importDirectory, File(entry.name).name)
                        // copyTo reads only up to the end of the current entry, not the rest of
                        // the zip.
                        xmlFile.outputStream().use { zipInputStream.copyTo(it) }
                        return xmlFile.absolutePath
                    }
                    entry = zipInputStream.nextEntry
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onDeleteDatabaseStart(fragment: DeleteDatabaseWorkFragment) {
        showProgress("Clearing database...")
    }

    override fun onDeleteDatabaseDidEnd(fragment: DeleteDatabaseWorkFragment) {
        // commitAllowingStateLoss lets the removal go through even after state was saved, where
        // commit would throw.
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()

        // Without a stored path there is no file to read, so the chain stops here.
        val xmlPath = importXmlPath ?: return
        showProgress("Importing pick lists...")
        val task = LookUpItemImportTask(xmlPath, this, app.database, getLookUpItemParserConfigInterface())
        lookUpItemImportTask = task
        task.execute()
    }

    /**
     * A failed import reports from the task's background thread, so the work continues on the main
     * thread.
     */
    override fun onLookUpItemImportComplete(successful: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Clearing the reference first means onDestroy no longer cancels a task that has
            // already finished.
            lookUpItemImportTask = null
            val xmlPath = importXmlPath
            if (!successful || xmlPath == null) {
                importDidEnd("Importing the pick lists failed.")
                return@launch
            }

            val collectibleNamePlural = app.appConstants.getCollectibleNamePlural()
            showProgress("Importing " + collectibleNamePlural.lowercase() + "...")
            val count = withContext(Dispatchers.IO) { importCollectibles(xmlPath) }
            // Any negative count means failure: -1 covers a missing config, an unparsable file and
            // an exception partway through. A count of 0 is a successful empty import.
            if (count < 0) {
                importDidEnd("Importing the " + collectibleNamePlural.lowercase() + " failed.")
                return@launch
            }

            // An imported database is not in step with the cloud; -2 keeps cloud sync from running
            // on it.
            app.prefs.lastUpdateCount = -2
            app.database.clearCaches()
            // The static flag and the RESULT_FIRST_USER result both mark, for the hosting side,
            // that an import took place.
            DesktopImportActivity.DID_IMPORT = true
            activity?.setResult(Activity.RESULT_FIRST_USER)
            importDidEnd("Import complete: $count " + app.appConstants.collNameLowerCaseForCount(count) + " imported.")
        }
    }

    /**
     * Stores every collectible of the file, with its links to the imported look-up items. Returns
     * the number stored, or -1 when the file or the parser config could not be used.
     */
    private suspend fun importCollectibles(xmlPath: String): Int {
        // A null config ends the import with -1 before the file is parsed.
        val collectibleParserConfig = getCollectibleConfigProvider().getCollectibleParserConfig() ?: return -1
        val appConstants = app.appConstants
        val database = app.database

        val start = System.currentTimeMillis()
        val vg = VTDGen()
        // false turns namespace awareness off.
        if (!vg.parseFile(xmlPath, false)) {
            return -1
        }
        val vn = vg.nav

        var count = 0
        try {
            val ap = AutoPilot()
            // Builds /sync/<list tag>/<collectible tag> from the app constants, which selects the
            // collectible elements under the list element.
            ap.selectXPath("/sync/" + appConstants.getConnectXMLListTagString() + "/" + appConstants.getConnectXMLCollectibleTagString())
            ap.bind(vn)

            // As in the look-up item import, the XPath finds the first item and the rest are
            // reached as its following siblings.
            if (ap.evalXPath() != -1) {
                while (true) {
                    // Each element gets a new instance of the configured class; the reflective
                    // call needs a public no-argument constructor.
                    val collectible = collectibleParserConfig.getClazz().newInstance()
                    collectible.setDatabase(database)
                    collectible.prepareDelayedInsertsBuffers()
                    // The bookmark records the navigator's position on this element.
                    // setCursorPosition moves it back there after loadFromXML, so the sibling step
                    // below starts from this element.
                    val bm = BookMark(vn)
                    collectible.loadFromXML(bm)
                    bm.setCursorPosition()

                    // The steps run in this order: create the row, run the delayed inserts,
                    // prepare the buffers again, then update the search fields.
                    collectibleParserConfig.getDao().create(collectible)
                    collectible.performDelayedInserts()
                    collectible.prepareDelayedInsertsBuffers()
                    collectible.updateSearchFields(true)
                    count++

                    if (count % 25 == 0) {
                        val progress = "$count " + appConstants.collNameLowerCaseForCount(count)
                        withContext(Dispatchers.Main) { progressTextView?.text = progress }
                    }

                    // The loop ends when the current element has no next sibling element.
                    if (!vn.toElement(VTDNav.NEXT_SIBLING)) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

        Log.i(LOG, count.toString() + " collectibles imported in " + (System.currentTimeMillis() - start) + "ms")
        return count
    }

    private fun showProgress(message: String) {
        // Disabling the button keeps a second import from starting while a step runs.
        selectFileButton?.isEnabled = false
        progressBar?.visibility = View.VISIBLE
        progressTextView?.visibility = View.VISIBLE
        progressTextView?.text = message
    }

    private fun importDidEnd(message: String) {
        selectFileButton?.isEnabled = true
        progressBar?.visibility = View.GONE
        // The text stays visible so it can show the final or error message after the bar is
        // hidden.
        progressTextView?.visibility = View.VISIBLE
        progressTextView?.text = message

        // Resetting the path stops any later callback from continuing the chain. The temporary
        // directory is removed on both success and failure.
        importXmlPath = null
        try {
            FileUtils.deleteDirectory(File(app.filePathHelper.tempPath + "import"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val LOG = "ImportFragment"

        /**
         * DesktopImportActivity passes results for this request code on to the fragment.
         */
        const val REQUEST_CODE_SELECT_IMPORT_FILE = 535
        private const val FRAGMENT_TAG_DELETE_DATABASE_WORK = "FRAGMENT_TAG_DELETE_DATABASE_WORK"
    }
}
