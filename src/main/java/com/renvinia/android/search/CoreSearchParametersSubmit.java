/*
 * Sends a book to the service. The endpoint is the URL passed in instead of the inherited default,
 * the action is submit, and the data section nests the book's own submit XML inside booklist and
 * bookinfo elements.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.entity.Book;

import java.util.ArrayList;

public final class CoreSearchParametersSubmit extends CoreSearchParametersBook {
    private final String submitUrlString;
    private final Book book;

    public CoreSearchParametersSubmit(CoreSearchParameters parentParameters, String submitUrlString, Book book) {
        super(parentParameters);
        this.submitUrlString = submitUrlString;
        this.book = book;
    }

    @Override
    public String getSearchUrlString() { return submitUrlString; }

    @Override
    public String getAction() { return "submit"; }

    @Override
    public String getDataSection() {
        XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
        xmlStringBuilder.appendOpenTag("bookinfo");
        {
            xmlStringBuilder.appendOpenTag("booklist");
            // Inserted with append rather than appendEscaped, so the output of
            // exportToSubmitToCoreXml lands in the request as markup.
            xmlStringBuilder.append(book.exportToSubmitToCoreXml());
            xmlStringBuilder.appendCloseTag("booklist");
        }
        xmlStringBuilder.appendCloseTag("bookinfo");

        return xmlStringBuilder.toString();
    }

    @Override
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
