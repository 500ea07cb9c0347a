package com.renvinia.android;

/**
 * One subscription of a CLZ account, as the account server lists it: the app, the licence type,
 * the expiry date and the days left.
 */
public class ConnectSubscriptionInfo {
    private final String mApp;
    private final int mLicenseType;
    private final String mExpireDate;
    private final int mExpireDays;

    public ConnectSubscriptionInfo(String app, int licenseType, String expireDate, int expireDays) {
        mApp = app;
        mLicenseType = licenseType;
        mExpireDate = expireDate;
        mExpireDays = expireDays;
    }
}
