/*
 * Shared base for book requests. It fixes the application name, revision 3 and the default
 * endpoint, and leaves the action, data section and reply parsing to subclasses, which may still
 * override the endpoint.
 */
package com.renvinia.android.search;

public abstract class CoreSearchParametersBook extends CoreSearchParameters {
    public CoreSearchParametersBook(CoreSearchParameters parentParameters) {
        super(parentParameters);
    }

    public String getApplicationName() {
        return "book";
    }
    public int getRevision() {
        return 3;
    }
    public String getSearchUrlString() {
        return "https://bookxml.renvinia.net/core.php";
    }
}
