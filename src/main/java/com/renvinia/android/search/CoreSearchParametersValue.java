/*
 * Builds a "batchbookprice" request that covers several books at once: the data section sets the
 * currency and lists each book id in its own book element, and parsing the reply always returns an
 * empty list.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

public final class CoreSearchParametersValue extends CoreSearchParametersBook {
    private final List<String> bookIds;
    private final String currency;

    public CoreSearchParametersValue(CoreSearchParameters coreSearchParameters, List<String> bookIds, String currency) {
        super(coreSearchParameters);
        // The list reference is stored as passed, so changes made to that list before
        // getDataSection runs appear in the XML.
        this.bookIds = bookIds;
        this.currency = currency;
    }

    public String getAction() {
        return "batchbookprice";
    }

    public String getDataSection() {
        XMLStringBuilder builder = new XMLStringBuilder();
        builder.appendWithTagName(this.currency, "currency");
        builder.appendOpenTag("booklist");
        // Example: ids ["a","b"] give a booklist with two book elements, each holding one bookid;
        // an empty list gives an empty booklist, and a null list throws NullPointerException.
        for (String bookId : this.bookIds) {
            builder.appendOpenTag("book");
            builder.appendWithTagName(bookId, "bookid");
            builder.appendCloseTag("book");
        }
        builder.appendCloseTag("booklist");
        String xmlString = builder.toString();
        return xmlString;
    }

    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
