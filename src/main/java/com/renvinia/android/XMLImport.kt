package com.renvinia.android

import com.renvinia.android.util.VTDHelp
import com.ximpleware.VTDNav
import java.math.BigDecimal

/**
 * Reads values that are not plain text out of the Connect XML.
 */
object XMLImport {
    /**
     * The child element's text as a decimal, e.g. "12.50". Null when the element is missing or
     * empty, or its text is not a number.
     */
    @JvmStatic
    fun parseDecimalFromConnectXml(vn: VTDNav, tagName: String): BigDecimal? {
        val text = VTDHelp.textForTag(vn, tagName)?.trim()
        if (text.isNullOrEmpty()) {
            return null
        }
        return text.toBigDecimalOrNull()
    }
}
