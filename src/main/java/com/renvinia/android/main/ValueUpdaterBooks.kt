/*
 * Fetches current book values from a remote search service in batches and writes any changed
 * values back to the local database, reporting to a listener as it goes. The constructor splits
 * the given partial results into batches held in a queue. start reads two preference flags, resets
 * progress and hands the first batch to updateBooks. updateBooks sends one query, walks the
 * returned XML book by book, saves the changed books, then calls itself with the next batch until
 * the queue is empty. Listener callbacks from updateBooks are posted to the main thread, while
 * start calls the listener on its caller's thread.
 */
package com.renvinia.android.main

import android.content.Context
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CoreSearch
import com.renvinia.android.NetworkResult
import com.renvinia.android.Result
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersValue
import com.renvinia.android.util.ListUtil
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import java.math.BigDecimal
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ValueUpdaterBooks(
	val bookIds: List<PartialResultBooks>,
	private val database: BookDatabase,
	private val context: Context,
	private val iapHelper: IapHelperBooks,
	private val prefs: BookPrefs,
	private val appConstants: AppConstantsBooks
) {

	interface Listener {
		fun valuesUpdaterDidEnd(valueUpdater: ValueUpdaterBooks, result: Result, updates: List<BookValueUpdateResult>)
		fun valuesUpdaterDidStart(valueUpdater: ValueUpdaterBooks)
		fun valuesUpdaterProgress(valueUpdater: ValueUpdaterBooks, progress: Int, message: String)
	}

	private var maxProgress = 0
	/**
	 * Counts every book element walked in the responses, across all batches; start resets it to
	 * zero.
	 */
	internal var currentProgress = 0
	/**
	 * Volatile so that a cancel call from another thread is seen by the loop running on the IO
	 * dispatcher, which checks it once per batch and once per book.
	 */
	@Volatile
	private var isCanceled = false

	private var listener: Listener? = null

	fun setListener(listener: Listener?) {
		this.listener = listener
	}

	/**
	 * Filled only once, in init, and drained by removeFirst; after one full run, a later start
	 * finds it empty and reports "No books to update".
	 */
	private val queue = LinkedList<List<PartialResultBooks>>()
	private var numPriceChartingValuesUpdated = 0

	/**
	 * When true, a returned msrp overwrites an existing cover price; otherwise msrp only fills a
	 * missing one.
	 */
	private var replaceRetailPrice = false
	private var retailPriceFallback = false

	/**
	 * Collects results across every batch; start replaces it with a fresh list.
	 */
	internal var updates: MutableList<BookValueUpdateResult> = ArrayList()

	companion object {
		suspend fun getValueForClzId(
			clzId: String,
			context: Context,
			iapHelper: IapHelperBooks,
			prefs: BookPrefs,
			appConstants: AppConstantsBooks
		): NetworkResult<BigDecimal> = withContext(Dispatchers.IO) {
			// An empty ID or "0" counts as no ID, so no request is sent.
			if (clzId.isEmpty() || clzId == "0") return@withContext NetworkResult.Error("No CLZ ID found")

			val clzIds = listOf(clzId)

			val params = CoreSearchParametersBase(context, iapHelper, prefs)
			val values = CoreSearchParametersValue(params, clzIds, prefs.currentClzCurrency.currencyCode)
			val response = QueryExecutor.mangledQuery(
				context,
				appConstants.connectUtilAppName,
				prefs,
				values.searchUrlString,
				values.xmlQueryString,
				CoreSearch.CoreSearchResponseParser()
			)

			if (response.isError) return@withContext NetworkResult.Error(response.responseMessage)

			val nav = VTDHelp.navigatorInRootForXMLString(response.result)
			if (nav == null) return@withContext NetworkResult.Error("Could not read result XML")

			val bm = BookMark(nav)
			// A true result from toFC on "response" is treated as an error carrying the reply's
			// message; otherwise the bookmark restores the cursor before the search for booklist.
			if (VTDHelp.toFC(nav, "response")) return@withContext NetworkResult.Error(response.responseMessage)
			bm.setCursorPosition()

			if (VTDHelp.toFC(nav, "booklist")) {
				if (VTDHelp.toFC(nav, "book")) { // book
					if (VTDHelp.toFC(nav, "values")) {
						return@withContext NetworkResult.Success(VTDHelp.decimalValueForTag(nav, "corevalue"))
					}
				}
			}

			return@withContext NetworkResult.Error("No values found")
		}
	}

	init {
		// Each batch, split with size argument 100, becomes one request in updateBooks.
		queue.addAll(ListUtil.splitList(bookIds, 100))
	}

	private suspend fun updateBooks(partialResults: List<PartialResultBooks>): Unit = withContext(Dispatchers.IO) {
		// On cancel the batch is skipped, the remaining queued batches are never sent, and the
		// listener gets no updates.
		if (isCanceled) {
			launch(Dispatchers.Main) {
				listener?.valuesUpdaterDidEnd(this@ValueUpdaterBooks, Result(false, -1, "Value update canceled"), emptyList())
			}
			return@withContext
		}

		val clzIds = database.getClzIdsForPartialResults(partialResults)

		val params = CoreSearchParametersBase(context, iapHelper, prefs)
		val values = CoreSearchParametersValue(params, clzIds, prefs.currentClzCurrency.currencyCode)
		val response = QueryExecutor.mangledQuery(
			context,
			appConstants.connectUtilAppName,
			prefs,
			values.searchUrlString,
			values.xmlQueryString,
			CoreSearch.CoreSearchResponseParser()
		)

		// The reply's error code and message, told to the listener on the main thread.
		fun didEndWithResponseError() = launch(Dispatchers.Main) {
			listener?.valuesUpdaterDidEnd(
				this@ValueUpdaterBooks,
				Result(true, response.responseCode, response.responseMessage ?: ""),
				emptyList()
			)
		}

		// Any error ends the whole run: queued batches are dropped and the updates gathered so far
		// are not passed on.
		if (response.isError) {
			didEndWithResponseError()
			return@withContext
		}

		val nav = VTDHelp.navigatorInRootForXMLString(response.result)
		if (nav == null) {
			launch(Dispatchers.Main) {
				listener?.valuesUpdaterDidEnd(this@ValueUpdaterBooks, Result(true, -1, "Could not read result XML"), emptyList())
			}
			return@withContext
		}

		var bm = BookMark(nav)
		if (VTDHelp.toFC(nav, "response")) {
			didEndWithResponseError()
			return@withContext
		}
		bm.setCursorPosition()

		if (VTDHelp.toFC(nav, "booklist")) {
			if (VTDHelp.toFC(nav, "book")) { // book
				while (true) {

					if (isCanceled) {
						break
					}

					// Marks the book element so the cursor can return to it after descending into
					// values, which toNextSibling needs.
					bm = BookMark(nav)

					val bookIdString = VTDHelp.textForTag(nav, "bookid") ?: ""

					var progress = ""
					if (VTDHelp.toFC(nav, "values")) {
						val valuesBm = BookMark(nav)

						val coreValue = VTDHelp.decimalValueForTag(nav, "corevalue")
						val msrp = VTDHelp.decimalValueForTag(nav, "msrp")
						valuesBm.setCursorPosition()

						// One ID may match several local books; only those in the current batch
						// are changed.
						val collectibles = database.helper.getCollectiblesWithClzId(bookIdString).filterIsInstance<Book>()
						for (b in collectibles) {
							if (partialResults.isEmpty()) continue
							if (partialResults.none { it.id == b.id }) continue

							// True only when the fallback preference is on, the book has no own
							// value and no core value, but has a cover price; for example,
							// fallback on, both values null and a cover price of 10 give true.
							val usedRetailFallback = !(!retailPriceFallback || b.myValueDecimal != null || b.coreValueDecimal != null || b.coverPriceDecimal == null)

							var coverPriceChanged = false
							val oldCoverPriceDecimal = b.coverPriceDecimal
							// Sets coverPriceChanged only when msrp really differs from the stored
							// price.
							if (msrp != null && (replaceRetailPrice || oldCoverPriceDecimal == null)) {
								if (b.coverPriceDecimal != msrp) {
									b.coverPriceDecimal = msrp
									coverPriceChanged = true
								}
							}

							// Read before coreValue is assigned, so the comparison below sees the
							// change; it uses the current preference rather than the cached flag.
							val oldM = b.getTheValueDecimal(prefs.getUseCoverPriceFallback())

							progress = b.progressString ?: ""

							b.coreValueDecimal = coreValue
							// Incremented for every matched book, whether or not its value
							// changed.
							numPriceChartingValuesUpdated++
							val newM = b.getTheValueDecimal(prefs.getUseCoverPriceFallback())

							// A value change records old and new value with a final false; a
							// cover-price-only change records the old and new cover price with
							// true. Null becomes zero in both.
							if (oldM != newM) {
								updates.add(
									BookValueUpdateResult(
										b.id,
										b.title ?: "",
										b.commaSeparatedAuthorDisplayNames ?: "",
										b.formatString ?: "",
										b.getCollectionStatus(),
										oldM ?: BigDecimal.ZERO,
										newM ?: BigDecimal.ZERO,
										b.quantity,
										b.getISBN() ?: "",
										usedRetailFallback,
										false
									)
								)
								database.helper.saveCollectibleChanges(b, true, false)
							} else if (coverPriceChanged) {
								updates.add(
									BookValueUpdateResult(
										b.id,
										b.title ?: "",
										b.commaSeparatedAuthorDisplayNames ?: "",
										b.formatString ?: "",
										b.getCollectionStatus(),
										oldCoverPriceDecimal ?: BigDecimal.ZERO,
										msrp ?: BigDecimal.ZERO,
										b.quantity,
										b.getISBN() ?: "",
										usedRetailFallback,
										true
									)
								)
								database.helper.saveCollectibleChanges(b, true, false)
							}
						}
					}

					bm.setCursorPosition()

					currentProgress++
					val progressValue = currentProgress
					launch(Dispatchers.Main) {
						listener?.valuesUpdaterProgress(this@ValueUpdaterBooks, progressValue, progress)
					}

					val ok = VTDHelp.toNextSibling(nav) // book
					// When there is no further book sibling, this batch ends.
					if (!ok) break
				}
			}
		}

		// The final callback carries every update collected across all batches.
		if (queue.isEmpty()) {
			launch(Dispatchers.Main) {
				listener?.valuesUpdaterDidEnd(this@ValueUpdaterBooks, Result(false, -1, ""), updates)
			}
		} else {
			// Recursion: nesting depth grows by one for each batch.
			updateBooks(queue.removeFirst())
		}
	}

	fun cancel() {
		isCanceled = true
	}

	suspend fun start() {
		replaceRetailPrice = prefs.getReplaceRetailPrice()
		retailPriceFallback = prefs.getUseCoverPriceFallback()

		maxProgress = bookIds.size
		currentProgress = 0
		isCanceled = false
		listener?.valuesUpdaterDidStart(this)
		// Cleared after valuesUpdaterDidStart, so the listener sees the list from the previous run
		// if it reads it there.
		updates = ArrayList()

		if (queue.isNotEmpty()) {
			updateBooks(queue.removeFirst())
		} else {
			// With no batches, the listener is told directly on the caller's thread, and no
			// request is made.
			listener?.valuesUpdaterDidEnd(this, Result(true, -1, "No books to update"), emptyList())
		}
	}

}
