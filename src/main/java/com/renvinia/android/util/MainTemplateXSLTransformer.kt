package com.renvinia.android.util

import android.util.Log
import android.util.Xml
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import javax.xml.transform.Templates
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource

/**
 * Turns a collectible's template XML into the HTML of the details view, with the XSL style sheet
 * of the template picked in the settings. The style sheets and their images are unpacked from
 * the app's template bundle into the templates folder; the compiled sheet is cached until
 * invalidateCachedXSL.
 */
open class MainTemplateXSLTransformer(
    protected val prefs: Prefs,
    protected val appConstants: AppConstants,
    protected val filePathHelper: FilePathHelper
) {
    @Volatile
    private var cachedTemplates: Templates? = null

    protected open val templatesPath: String
        get() = filePathHelper.templatesPath

    /**
     * The bundle: a templates element with one file element per file, whose name attribute is
     * the file's path in the templates folder and whose text is its content.
     */
    protected open val templatesBundleResId: Int
        get() = R.raw.templates

    /**
     * Writes every file of the bundle into the templates folder, replacing older copies.
     */
    fun upgradeTemplates() {
        val folder = File(templatesPath)
        folder.mkdirs()
        val resources = CLZApplication.instance.resources
        resources.openRawResource(templatesBundleResId).use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, "UTF-8")
            var fileName: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "file") {
                    fileName = parser.getAttributeValue(null, "name")
                } else if (event == XmlPullParser.TEXT && fileName != null) {
                    val file = File(folder, fileName)
                    file.parentFile?.mkdirs()
                    file.writeText(parser.text)
                } else if (event == XmlPullParser.END_TAG && parser.name == "file") {
                    fileName = null
                }
                event = parser.next()
            }
        }
        invalidateCachedXSL()
    }

    /**
     * Compiles the style sheet ahead of the first transform.
     */
    suspend fun initTransformer() {
        withContext(Dispatchers.IO) {
            getTemplates()
        }
    }

    fun invalidateCachedXSL() {
        cachedTemplates = null
    }

    /**
     * Null when the style sheet is missing or cannot be compiled, or the XML cannot be
     * transformed.
     */
    fun transformXML(xml: String?): String? {
        if (xml == null) return null
        val templates = getTemplates() ?: return null
        return try {
            val writer = StringWriter()
            templates.newTransformer().transform(StreamSource(StringReader(xml)), StreamResult(writer))
            writer.toString()
        } catch (e: Exception) {
            Log.e(LOG, "Could not transform the template XML", e)
            null
        }
    }

    @Synchronized
    private fun getTemplates(): Templates? {
        cachedTemplates?.let { return it }
        val xslFile = File(templatesPath, prefs.getTemplate().xslFileName)
        if (!xslFile.exists()) {
            Log.w(LOG, "Missing style sheet " + xslFile.path)
            return null
        }
        return try {
            TransformerFactory.newInstance().newTemplates(StreamSource(xslFile)).also { cachedTemplates = it }
        } catch (e: Exception) {
            Log.e(LOG, "Could not compile " + xslFile.path, e)
            null
        }
    }

    companion object {
        private val LOG: String = MainTemplateXSLTransformer::class.java.simpleName
    }
}
