package com.renvinia.android.interf

import com.renvinia.XMLStringBuilder

/**
 * A value that writes itself into the XML submitted to CLZ Core.
 */
interface ExportableToCoreXml {
    fun exportToCoreSubmitXml(sb: XMLStringBuilder, tagName: String): XMLStringBuilder
}
