package com.renvinia.android;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.entity.SubCollectionBase;

/**
 * Writes values that are not lookup items into the Connect XML.
 */
public final class XMLExport {
    private XMLExport() {
    }

    /**
     * Writes the collection's hash and display name inside tagName, e.g.
     * {@code <collection><hash>..</hash><displayname>..</displayname></collection>}. A null
     * collection writes an empty open and close tag pair.
     */
    public static XMLStringBuilder exportToConnectXml(XMLStringBuilder builder, SubCollectionBase subCollection, String tagName) {
        builder.appendOpenTag(tagName);
        if (subCollection != null) {
            builder.appendWithTagName(subCollection.getHash(), "hash");
            builder.appendWithTagName(subCollection.getDisplayName(), "displayname");
        }
        builder.appendCloseTag(tagName);
        return builder;
    }
}
