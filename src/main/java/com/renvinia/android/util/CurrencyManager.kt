/*
 * Keeps an in-memory currency list that is loaded from a local XML file and refreshed from a
 * server. Until init runs, currencyList is empty, so lookups return null or the built-in USD
 * fallback. init copies a bundled raw resource to the file if the file is missing, then parses the
 * file. If the file was just created or is a day old, init downloads the list, overwrites the file
 * and parses it again. Subclasses supply the path, the URL and the resource id.
 */
package com.renvinia.android.util

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

abstract class CurrencyManager(
    val context: Context,
    val prefs: Prefs
) {
    abstract val currencyListXmlPath: String
    abstract val currencyListUrl: String
    /**
     * Starts empty and is replaced only by init: once after the local parse and again after a
     * successful download.
     */
    var currencyList: List<CLZCurrency> = emptyList()
        private set

    /**
     * Returns an empty list if the file cannot be opened. Otherwise it walks from the first
     * currency element through its siblings and builds one CLZCurrency per element, using blank
     * text for a missing display name or symbol.
     */
    private fun parseFile(currencyFile: File): List<CLZCurrency> {
        val bookMark = VTDHelp.rootBookMarkForXmlFile(currencyFile)
            ?: return emptyList()
        val currencyVN = bookMark.nav
            ?: return emptyList()
        val currencyList: MutableList<CLZCurrency> = ArrayList()

        if (VTDHelp.toFC(currencyVN, "currency")) {
            do {
                val currency = CLZCurrency(
                    VTDHelp.intForTag(currencyVN, "clzcurrencyid"),
                    VTDHelp.textForTag(currencyVN, "displayname") ?: "",
                    VTDHelp.textForTag(currencyVN, "symbol") ?: ""
                )
                currencyList.add(currency)
            } while (VTDHelp.toNextSibling(currencyVN))
        }
        return currencyList
    }

    fun getCurrencyForCode(currencyCode: String?): CLZCurrency {
        val currency = currencyList.find { it.currencyCode == currencyCode }
        // A code with no match gives the default currency rather than null.
        return currency ?: getDefaultCurrency()
    }

    fun getCurrencyForCodeNullable(currencyCode: String?): CLZCurrency? {
        return currencyList.find { it.currencyCode == currencyCode }
    }

    fun getDefaultCurrency(): CLZCurrency {
        val currency = currencyList.find { it.currencyCode == "USD" }
        // This fallback is built anew on each call when no USD entry is loaded. It is never added
        // to currencyList.
        return currency ?: CLZCurrency(1, "USD", "$")
    }

    abstract val currencyListXmlResourceId: Int

    suspend fun init() {
        // The file copy, the parsing and the blocking execute call all run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val currencyFile = File(currencyListXmlPath)
            var forceUpdate = false
            if (!currencyFile.exists()) {
                // Seed the local file from the bundled raw resource
                try {
                    context.applicationContext.resources.openRawResource(currencyListXmlResourceId).use { ins ->
                        FileOutputStream(currencyFile).use { fos ->
                            val buffer = ByteArray(1024)
                            var count: Int
                            // read returns -1 at the end of the stream, which ends the loop. Only
                            // count bytes of each chunk are written.
                            while (ins.read(buffer).also { count = it } > 0) {
                                fos.write(buffer, 0, count)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This is set even if the copy failed, so a first run always tries the server.
                forceUpdate = true
            }

            currencyList = parseFile(currencyFile)

            // lastModified gives 0 for a missing file, so the age check below then always triggers
            // a refresh.
            val lastModifiedMS = currencyFile.lastModified()
            val nowMS = System.currentTimeMillis()
            // Refresh from the server when freshly seeded or older than a day
            if (forceUpdate || nowMS - lastModifiedMS >= NR_OF_MILLISECS_IN_A_DAY) {
                val request = Request.Builder().url(currencyListUrl).build()
                try {
                    val response = QueryExecutor.okHttpClient.newCall(request).execute()
                    // The body is read before close. A failed response or an empty body leaves
                    // both the file and the list unchanged.
                    val strJson = response.body?.string() ?: ""
                    response.close()
                    if (response.isSuccessful && strJson.isNotEmpty()) {
                        try {
                            // FileWriter truncates the file, so the old contents are replaced. If
                            // it throws IOException, the list parsed earlier is kept.
                            BufferedWriter(FileWriter(currencyFile)).use { fw -> fw.write(strJson) }
                            currencyList = parseFile(currencyFile)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        const val NR_OF_MILLISECS_IN_A_DAY = 24L * 60L * 60L * 1000L
    }
}
