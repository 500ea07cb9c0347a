/*
 * Builds an image search request. It takes the shared user data from a parent parameters object
 * together with a keyword list, overrides the endpoint and the action, and writes a data section
 * containing a result limit and one keyword element per keyword.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

public final class CoreParametersFindCover extends CoreSearchParametersBook {
    /**
     * Stored by reference, not copied, so changes the caller makes to the list before
     * getDataSection runs appear in the request.
     */
    private final List<String> keywords;

    public CoreParametersFindCover(CoreSearchParametersBase parentParameters, List<String> keywords) {
        super(parentParameters);
        this.keywords = keywords;
    }

    @Override
    public String getSearchUrlString() { return "https://xml.renvinia.net"; }

    @Override
    public String getAction() { return "searchimages"; }

    @Override
    public String getDataSection() {
        XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();

        // Caps the number of results at 10 by sending that value as the maxresults element.
        xmlStringBuilder.appendWithTagName(10, "maxresults");

        xmlStringBuilder.appendOpenTag("keywords");
        // One keyword element per entry, in list order, each typed as string and written through
        // appendEscaped. For example, [a, b] gives two keyword elements; an empty list gives an
        // empty keywords element.
        for (String keyword : keywords) {
            xmlStringBuilder.appendOpenTagWithAttr("keyword", "type", "string");
            xmlStringBuilder.appendEscaped(keyword);
            xmlStringBuilder.appendCloseTag("keyword");
        }
        xmlStringBuilder.appendCloseTag("keywords");

        return xmlStringBuilder.toString();
    }

    @Override
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
