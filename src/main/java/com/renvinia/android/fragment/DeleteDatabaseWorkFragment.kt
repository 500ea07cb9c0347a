package com.renvinia.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

/**
 * Headless fragment that wipes the database, then the image directory and Picasso's cache.
 * Subclasses add their own clean-up by overriding deleteDatabaseSynchronized.
 */
open class DeleteDatabaseWorkFragment : Fragment() {

	interface OnDeleteDatabaseListener {
		fun onDeleteDatabaseStart(fragment: DeleteDatabaseWorkFragment)

		fun onDeleteDatabaseDidEnd(fragment: DeleteDatabaseWorkFragment)
	}

	/**
	 * The start callback comes on the main thread before the work, the end callback on the main
	 * thread after it.
	 */
	fun deleteDatabaseAsynchronous(listener: OnDeleteDatabaseListener?) {
		lifecycleScope.launch {
			listener?.onDeleteDatabaseStart(this@DeleteDatabaseWorkFragment)
			withContext(Dispatchers.IO) {
				deleteDatabaseSynchronized()
			}
			listener?.onDeleteDatabaseDidEnd(this@DeleteDatabaseWorkFragment)
		}
	}

	open suspend fun deleteDatabaseSynchronized() {
		val app = CLZApplication.getInstance()
		// The database is cleared even if image deletion later fails.
		app.database.clearDatabase()

		// If deleting the directory throws, the Picasso cache is left as is.
		try {
			FileUtils.deleteDirectory(File(app.filePathHelper.imagePath))
			PicassoTools.clearCache(Picasso.get())
		} catch (e: IOException) {
			e.printStackTrace()
		}
	}
}
