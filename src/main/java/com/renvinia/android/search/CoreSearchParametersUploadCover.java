/*
 * Builds the request for an "upload" action on a book: the data section is an XML fragment with
 * the submit id and the cover type's XML name, and parsing the reply always yields an empty result
 * list.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;

public final class CoreSearchParametersUploadCover extends CoreSearchParametersBook {
    private final String submitId;
    private final SubmitToCoreCoverType coverType;

    public CoreSearchParametersUploadCover(CoreSearchParameters coreSearchParameters, String submitId, SubmitToCoreCoverType coverType) {
        super(coreSearchParameters);
        this.submitId = submitId;
        this.coverType = coverType;
    }

    public String getAction() {
        return "upload";
    }

    public String getDataSection() {
        XMLStringBuilder builder = new XMLStringBuilder();
        builder.appendWithTagName(this.submitId, "id");
        // coverType must not be null, because getXmlName is called on it here.
        builder.appendWithTagName(this.coverType.getXmlName(), "covertype");
        String xmlString = builder.toString();
        return xmlString;
    }

    /**
     * No results are read from the reply; any xml gives a new empty list.
     */
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
