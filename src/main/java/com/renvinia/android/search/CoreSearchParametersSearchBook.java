/*
 * Builds a book search request from an author/title query, an ISBN, an LCCN, two region numbers
 * and a currency. The data section puts the currency first, then a query element containing the
 * three search strings and a filter. The filter's region list holds the primary region before the
 * secondary one. Replies are parsed as book search results.
 */
package com.renvinia.android.search;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.util.CLZCurrency;

import java.util.ArrayList;

public final class CoreSearchParametersSearchBook extends CoreSearchParametersBook {
    private final String titleAuthorQuery;
    private final String isbnQuery;
    private final String lccnQuery;
    /**
     * Region values are sent exactly as given; this class applies no range check to them.
     */
    private final int regionPrimary;
    private final int regionSecondary;
    private final CLZCurrency currency;

    public CoreSearchParametersSearchBook(CoreSearchParameters parentParameters, String titleAuthorQuery, String isbnQuery, String lccnQuery, int regionPrimary, int regionSecondary, CLZCurrency currency) {
        super(parentParameters);
        this.titleAuthorQuery=  titleAuthorQuery;
        this.isbnQuery = isbnQuery;
        this.lccnQuery = lccnQuery;
        this.regionPrimary = regionPrimary;
        this.regionSecondary = regionSecondary;
        this.currency = currency;
    }

    @Override
    public String getAction() { return "search"; }

    @Override
    public String getDataSection() {
        XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
        // currency is dereferenced here, so it must be non-null when the query string is built.
        xmlStringBuilder.appendWithTagName(currency.getCurrencyCode(), "currency");

        xmlStringBuilder.appendOpenTag("query");
        {
            // All three search strings are written on every request, even when the caller fills
            // only one. How an empty or null value appears depends on XMLStringBuilder.
            xmlStringBuilder.appendWithTagName(titleAuthorQuery, "authortitle");
            xmlStringBuilder.appendWithTagName(isbnQuery, "isbn");
            xmlStringBuilder.appendWithTagName(lccnQuery, "lccn");

            xmlStringBuilder.appendOpenTag("filter");
            {
                xmlStringBuilder.appendOpenTag("regionlist");
                {
                    // The regionlist order follows these two calls. Example: a primary of 1 and a
                    // secondary of 4 give region 1 followed by region 4.
                    xmlStringBuilder.appendWithTagName(regionPrimary, "region");
                    xmlStringBuilder.appendWithTagName(regionSecondary, "region");
                }
                xmlStringBuilder.appendCloseTag("regionlist");
            }
            xmlStringBuilder.appendCloseTag("filter");
        }
        xmlStringBuilder.appendCloseTag("query");

        return xmlStringBuilder.toString();
    }

    @Override
    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        // BOOK_SEARCH tells the shared parser that this reply comes from a search, unlike the
        // BOOK_DETAILS used by the detail request.
        return CoreSearchResultBooks.Companion.parseSearchResults(xml, CoreSearchBooks.QueryType.BOOK_SEARCH);
    }
}
