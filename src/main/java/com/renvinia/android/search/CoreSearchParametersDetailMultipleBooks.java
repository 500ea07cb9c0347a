/*
 * Builds a batch detail request sent with the batchdetail action. For every id in the list, the
 * data section gets a detail element holding that id, and all of them sit inside a single details
 * element.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.ClzId;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

public final class CoreSearchParametersDetailMultipleBooks extends CoreSearchParametersBook {
    private final List<ClzId> idList;

    public CoreSearchParametersDetailMultipleBooks(CoreSearchParameters parentParameters, List<? extends ClzId> idList) {
        super(parentParameters);
        // The cast only widens the element type for storage. The list is read here and never added
        // to, and it is kept by reference.
        this.idList = (List<ClzId>)idList;
    }

    @Override
    public String getAction() { return "batchdetail"; }

    @Override
    public String getDataSection() {
        XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
        xmlStringBuilder.appendOpenTag("details");

        // Example: ids A then B give a details element holding two detail elements, A first and
        // then B. An empty list gives an empty details element.
        for (ClzId clzId : idList) {
            xmlStringBuilder.appendOpenTag("detail");
            xmlStringBuilder.appendWithTagName(clzId.getClzId(), "id");
            xmlStringBuilder.appendCloseTag("detail");
        }

        xmlStringBuilder.appendCloseTag("details");

        return xmlStringBuilder.toString();
    }

    @Override
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
