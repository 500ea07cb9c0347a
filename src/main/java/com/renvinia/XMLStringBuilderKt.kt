package com.renvinia

/**
 * An open tag with attributes in list order: {@code <name a="1" b="2">}. Values are escaped;
 * a pair whose value is null is left out.
 */
fun XMLStringBuilder.appendOpenTag(name: String, attributes: List<Pair<String, String?>>): XMLStringBuilder {
    val tag = StringBuilder("<").append(name)
    for ((attributeName, value) in attributes) {
        if (value != null) {
            tag.append(' ').append(attributeName).append("=\"").append(XMLStringBuilder.escape(value)).append('"')
        }
    }
    tag.append('>')
    return append(tag.toString())
}
