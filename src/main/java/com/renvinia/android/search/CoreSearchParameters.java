/*
 * Base for requests sent to the search service. It holds the app version, purchase receipts and
 * free-mode token shared by every request. getXmlQueryString combines these with the application
 * name, action and revision that subclasses supply into a meta section, then appends the data
 * section that subclasses also supply. Subclasses further provide the endpoint URL and a parser
 * for the XML reply. The copy constructor lets one parameters object seed another with the same
 * user data.
 */
package com.renvinia.android.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.iap.Receipt;
import com.renvinia.android.util.XMLQueryBuilder;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CoreSearchParameters {
    private final String appVersion;
    /**
     * Kept by reference; the copy constructor shares this collection with the new object instead
     * of copying it.
     */
    private final Collection<Receipt> receipts;
    private final String freeModeToken;

    public CoreSearchParameters(@NonNull String appVersion, @NonNull Collection<Receipt> receipts, @Nullable String freeModeToken) {
        this.appVersion = appVersion;
        this.receipts = receipts;
        this.freeModeToken = freeModeToken;
    }

    public abstract String getApplicationName();
    public abstract int getRevision();
    public abstract String getAction();
    public abstract String getSearchUrlString();
    public abstract String getDataSection();
    public abstract ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml);

    public final String getXmlQueryString() {
        // Null and zero-length tokens are treated the same way: both lead to an empty
        // freemodetoken element below.
        boolean hasFreeModeToken = freeModeToken != null && freeModeToken.length() != 0;

        XMLStringBuilder stringBuilder = new XMLStringBuilder();
        // Element order in the meta section is application, appversion, os, user, action and
        // revision; os is always the fixed value android.
        stringBuilder.appendWithTagName(getApplicationName(), "application");
        stringBuilder.appendWithTagName(appVersion, "appversion");
        stringBuilder.appendWithTagName("android", "os");

        stringBuilder.appendOpenTag("user");
        {
            stringBuilder.appendOpenTag("purchases");
            {
                // One purchase element per receipt, holding its original JSON and its signature.
                // With no receipts, the purchases element is written empty.
                for (Receipt receipt : receipts) {
                    stringBuilder.appendOpenTag("purchase");
                    {
                        stringBuilder.appendWithTagName(receipt.getOriginalJson(), "receipt");
                        stringBuilder.appendWithTagName(receipt.getSignature(), "signature");
                    }
                    stringBuilder.appendCloseTag("purchase");
                }
            }
            stringBuilder.appendCloseTag("purchases");

            // Both branches write a freemodetoken element, so the user element always contains
            // one, empty when there is no usable token.
            if (hasFreeModeToken) {
                stringBuilder.appendWithTagName(freeModeToken, "freemodetoken");
            } else {
                stringBuilder.appendOpenTag("freemodetoken");
                stringBuilder.appendCloseTag("freemodetoken");
            }
        }
        stringBuilder.appendCloseTag("user");

        stringBuilder.appendWithTagName(getAction(), "action");

        // Revision is an int supplied by the subclass; CoreSearchParametersBook, for example,
        // gives 3.
        stringBuilder.appendWithTagName(getRevision(), "revision");

        // The meta and data parts are built separately and handed to XMLQueryBuilder, which
        // assembles the final query string. getDataSection is called only at this point.
        XMLQueryBuilder queryBuilder = new XMLQueryBuilder();
        queryBuilder.appendToMetaSection(stringBuilder.toString());
        queryBuilder.appendToDataSection(getDataSection());

        return queryBuilder.queryString();
    }

    /**
     * Copies the parent's three private fields, so a subclass can reuse another object's user data
     * without having access to those fields.
     */
    public CoreSearchParameters(CoreSearchParameters parentParameters) {
        this(parentParameters.appVersion, parentParameters.receipts, parentParameters.freeModeToken);
    }
}
