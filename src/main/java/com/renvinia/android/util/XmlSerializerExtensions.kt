/*
 * Lambda builders over an XmlPull serializer: document() directs output to a writer, brackets a
 * block with document start and end, and returns the text; the element overloads open a tag, run
 * nested content, then close it.
 */
package com.renvinia.android.util

import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

/**
 * A null value writes no attribute at all, not an empty one.
 */
fun XmlSerializer.attribute(name: String, value: Any?, namespace: String = "") {
    if (value != null) {
        attribute(namespace, name, value.toString())
    }
}

fun XmlSerializer.cdata(text: String) {
    cdsect(text)
}

fun XmlSerializer.document(
    encoding: String = "UTF-8",
    standalone: Boolean = true,
    writer: StringWriter = StringWriter(),
    block: XmlSerializer.() -> Unit
): String {
    // Clearing the buffer first means a reused writer returns only this document.
    writer.buffer.setLength(0)
    setOutput(writer)
    startDocument(encoding, standalone)

    block(this)

    endDocument()

    return writer.toString()
}

fun XmlSerializer.element(
    name: String, text: String?,
    namespace: String = "",
    block: XmlSerializer.() -> Unit
) {
    startTag(namespace, name)

    block(this)

    if (text != null) {
        text(text)
    }

    endTag(namespace, name)
}

/**
 * A null text omits the whole element, unlike the block overload, which still emits an empty tag.
 */
fun XmlSerializer.element(name: String, text: String?, namespace: String = "") {
    if (text == null) return
    startTag(namespace, name)
    text(text)
    endTag(namespace, name)
}

fun XmlSerializer.element(
    name: String,
    namespace: String = "",
    block: XmlSerializer.() -> Unit
) {
    startTag(namespace, name)

    block(this)

    endTag(namespace, name)
}
