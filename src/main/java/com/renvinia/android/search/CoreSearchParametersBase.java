/*
 * Concrete parameters object that carries only the shared user data. The Context constructor reads
 * the three-part app version, the purchase receipts and the stored free-mode token, then passes
 * them to the base class. Its request-specific methods return empty strings, a revision of 0 and
 * an empty result list. It can be passed as the parent to the book request classes, whose copy
 * constructor reuses its data.
 */
package com.renvinia.android.search;

import android.content.Context;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.iap.Receipt;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Collection;

public final class CoreSearchParametersBase extends CoreSearchParameters {
    public CoreSearchParametersBase(Context context, IapHelper iapHelper, Prefs prefs) {
        // The three values are fetched here, at construction, and are not fetched again when a
        // query is built.
        this(ContextUtils.threeNumberAppVersionString(context), iapHelper.getPurchaseReceipts(), prefs.getFreeModeAccessToken());
    }

    public CoreSearchParametersBase(String appVersion, Collection<Receipt> receipts, String freeModeToken) {
        super(appVersion, receipts, freeModeToken);
    }

    public String getApplicationName() {
        return "";
    }
    public int getRevision() {
        return 0;
    }
    public String getSearchUrlString() {
        return "";
    }

    public String getAction() {
        return "";
    }

    public String getDataSection() {
        return "";
    }

    public ArrayList<CoreSearchResult> parseSearchResultsFromXml(String xml) {
        return new ArrayList<>();
    }
}
