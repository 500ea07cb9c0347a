/*
 * Builds the request for a "urlmetadata" action: the data section names the URL and asks for a
 * single field, title, and parsing the reply always gives an empty list.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;

public final class CoreSearchParametersUrlMetaData extends CoreSearchParametersBook {
    private final String url;

    public CoreSearchParametersUrlMetaData(CoreSearchParameters coreSearchParameters, String url) {
        super(coreSearchParameters);
        this.url = url;
    }

    public String getAction() {
        return "urlmetadata";
    }

    public String getDataSection() {
        XMLStringBuilder builder = new XMLStringBuilder();
        builder.appendWithTagName(this.url, "url");
        // The fields element wraps the requested field names; only title is requested.
        builder.appendOpenTag("fields");
        builder.appendWithTagName("title", "field");
        builder.appendCloseTag("fields");
        String xmlString = builder.toString();
        return xmlString;
    }

    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
