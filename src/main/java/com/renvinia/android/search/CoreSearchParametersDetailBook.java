/*
 * Builds a detail request for a single book id. The data section carries the currency code
 * followed by a detail element that wraps the id, and the reply is parsed as book details. The
 * action and data come from this class; the application name, revision and endpoint come from
 * CoreSearchParametersBook.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.util.CLZCurrency;

import java.util.ArrayList;

public final class CoreSearchParametersDetailBook extends CoreSearchParametersBook {
    private final String clzBookIdQuery;
    private final CLZCurrency currency;

    public CoreSearchParametersDetailBook(CoreSearchParameters parentParameters, String clzBookIdQuery, CLZCurrency currency) {
        super(parentParameters);
        this.clzBookIdQuery = clzBookIdQuery;
        this.currency = currency;
    }

    @Override
    public String getAction() { return "detail"; }

    @Override
    public String getDataSection() {
        XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
        // currency is dereferenced here, so it must be non-null by the time the query string is
        // built; the currency element comes before the detail element.
        xmlStringBuilder.appendWithTagName(currency.getCurrencyCode(), "currency");

        xmlStringBuilder.appendOpenTag("detail");
        xmlStringBuilder.appendWithTagName(clzBookIdQuery, "id");
        xmlStringBuilder.appendCloseTag("detail");

        return xmlStringBuilder.toString();
    }

    @Override
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        // Uses the same parser as the search request, but with BOOK_DETAILS instead of
        // BOOK_SEARCH.
        return CoreSearchResultBooks.Companion.parseSearchResults(xml, CoreSearchBooks.QueryType.BOOK_DETAILS);
    }
}
