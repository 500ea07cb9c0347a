/*
 * Submits a locally stored collectible to the remote core service from a fragment, and reports the
 * outcome through a Listener. Subclasses decide how a collectible is loaded and how the submit and
 * cover-upload queries are built. submitCollectibleToCore runs the steps in order on the
 * fragment's lifecycle scope: load the collectible, call willSubmitToCore, post the submit query,
 * read an id and url from the returned XML, upload front and back covers when present, then call
 * didSubmitToCore. An error response or unusable XML ends the run with
 * didEncounterErrorWhileSubmitting, and no success callback follows.
 */
package com.renvinia.android.main

import android.content.Context

import androidx.lifecycle.lifecycleScope

import com.renvinia.android.AppConstants
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.SubmitToCoreCoverType
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.MimeUtil
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.workfragment.WorkFragment

import java.io.File

import kotlinx.coroutines.launch

abstract class SubmitToCoreWorkFragment(val listener: Listener,
										val appConstants: AppConstants,
										val prefs: Prefs) : WorkFragment() {
	
	
	interface Listener {
		
		fun willSubmitToCore(fragment: SubmitToCoreWorkFragment, collectible: Collectible)
		fun didSubmitToCore(fragment: SubmitToCoreWorkFragment, urlString: String)
		fun didEncounterErrorWhileSubmitting(fragment: SubmitToCoreWorkFragment, response: CLZResponse)
		
	}
	
	
	abstract suspend fun getCollectibleFor(collectibleId: Int): Collectible
	abstract fun getCoreSubmitQuery(collectible: Collectible): CoreSearchParameters
	abstract fun getUploadCoverQuery(id: String, coverType: SubmitToCoreCoverType): CoreSearchParameters
	
	
	fun submitCollectibleToCore(collectibleId: Int) {
		// The context is captured before the coroutine starts, so every query in the run uses it;
		// requireContext throws if the fragment is not attached at call time.
		val context = this.requireContext()
		
		// Because the work is tied to lifecycleScope, it is cancelled when the fragment's
		// lifecycle is destroyed, and any callbacks not yet made are skipped.
		lifecycleScope.launch {
			
			val collectible = getCollectibleFor(collectibleId)
			
			listener.willSubmitToCore(this@SubmitToCoreWorkFragment, collectible)
			
			val coreSubmitQuery = getCoreSubmitQuery(collectible)
			val response = QueryExecutor.mangledQuery(
				context,
				appConstants.connectUtilAppName!!,
				prefs,
				coreSubmitQuery.searchUrlString,
				coreSubmitQuery.xmlQueryString,
				CLZResponse.DefaultParser())
			
			
			if (response.isError) {
				listener.didEncounterErrorWhileSubmitting(this@SubmitToCoreWorkFragment, response)
				return@launch
			}
			
			// A null navigator means the result could not be parsed as XML. It is reported with
			// code 999, and the raw result is attached for inspection.
			val nav = VTDHelp.navigatorInRootForXMLString(response.result)
				?: run {
					listener.didEncounterErrorWhileSubmitting(this@SubmitToCoreWorkFragment, CLZResponse(true, 999, "Invalid XML received.", response.result))
					return@launch
				}
			
			// Both id and url are read only after moving into the data element. Without it, the
			// response is treated as malformed.
			if (!VTDHelp.toFC(nav, "data")) {
				listener.didEncounterErrorWhileSubmitting(this@SubmitToCoreWorkFragment, CLZResponse(true, 999, "XML structure invalid.", response.result))
				return@launch
			}
			
			// A missing id skips both cover uploads below. A missing url reaches the listener as
			// an empty string.
			val id = VTDHelp.textForTag(nav, "id")
			val url = VTDHelp.textForTag(nav, "url") ?: ""
			
			val frontCoverPath = collectible.frontCoverLargePath ?: ""
			val backCoverPath = collectible.backCoverPath ?: ""
			
			
			// Upload cover
			
			if (collectible.hasCustomCover() && frontCoverPath.isNotEmpty() && File(frontCoverPath).exists() && id != null) {
				// This runs only for a custom front cover whose large-image file exists on disk.
				// The upload's response is not checked, so didSubmitToCore follows either way.
				val coverQuery = getUploadCoverQuery(id, SubmitToCoreCoverType.FRONT)
				uploadSubmitCoverSynchronous(
					context,
					appConstants,
					prefs,
					coverQuery.xmlQueryString,
					frontCoverPath,
					appConstants.submitToCoreUploadCoverUrlString!!)
			}
			
			if (collectible.hasCustomBackCover() && backCoverPath.isNotEmpty() && File(backCoverPath).exists() && id != null) {
				val backCoverQuery = getUploadCoverQuery(id, SubmitToCoreCoverType.BACK)
				uploadSubmitCoverSynchronous(
					context,
					appConstants,
					prefs,
					backCoverQuery.xmlQueryString,
					backCoverPath,
					appConstants.submitToCoreUploadCoverUrlString!!)
			}
			
			listener.didSubmitToCore(this@SubmitToCoreWorkFragment, url)
			
		}
	}
	
	
	private suspend fun uploadSubmitCoverSynchronous(context: Context,
													 appConstants: AppConstants,
													 prefs: Prefs,
													 xmlQueryString: String,
													 filePath: String,
													 urlString: String): CLZResponse {
		
		// The whole file is read into memory and sent as an image part together with the XML query
		// posted to urlString.
		val bytes = File(filePath).readBytes()
		val mimeType = MimeUtil.getMimeTypeForFilePath(filePath)
		
		val imageUpload = QueryExecutor.ImageUpload(bytes, mimeType, "image", "image")
		
		return QueryExecutor.mangledQuery(
			context,
			appConstants.connectUtilAppName!!,
			prefs,
			urlString,
			xmlQueryString,
			CLZResponse.DefaultParser(),
			imageUpload)
		
	}
	
}
