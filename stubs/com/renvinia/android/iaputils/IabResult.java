// Stand-in for IabResult of the old in-app billing helper (see IabHelper here): a response code
// and its message. Code 0 is success.
package com.renvinia.android.iaputils;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }
}
