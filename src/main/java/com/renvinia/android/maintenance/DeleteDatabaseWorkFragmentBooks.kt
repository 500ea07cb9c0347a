/*
 * Extends the shared database-delete step for the Books app. After the parent deletion finishes,
 * it also removes the saved last value-update report file, and deleteQuietly ignores a missing
 * file or a failed delete.
 */
package com.renvinia.android.maintenance

import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import java.io.File
import org.apache.commons.io.FileUtils

class DeleteDatabaseWorkFragmentBooks : DeleteDatabaseWorkFragment() {

	private val filePathHelper = CLZApplicationBooks.getInstance().filePathHelper

	override suspend fun deleteDatabaseSynchronized() {
		super.deleteDatabaseSynchronized()

		val path = filePathHelper.lastUpdateValueReportXmlPath
		FileUtils.deleteQuietly(File(path))
	}
	
}
