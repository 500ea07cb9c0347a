package com.renvinia.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One entry of the currency list: the server's currency id, the display name (the ISO code, such
 * as "USD", which is also what the preferences store) and the symbol shown before prices.
 */
public final class CLZCurrency implements Parcelable {

    private final int mClzCurrencyId;
    private final String mDisplayName;
    private final String mSymbol;

    public CLZCurrency(int clzCurrencyId, String displayName, String symbol) {
        mClzCurrencyId = clzCurrencyId;
        mDisplayName = displayName;
        mSymbol = symbol;
    }

    public int getClzCurrencyId() {
        return mClzCurrencyId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The display name of a currency is its code.
     */
    public String getCurrencyCode() {
        return mDisplayName;
    }

    public String getSymbol() {
        return mSymbol;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CLZCurrency)) {
            return false;
        }
        CLZCurrency currency = (CLZCurrency) other;
        return mClzCurrencyId == currency.mClzCurrencyId
                && Objects.equals(mDisplayName, currency.mDisplayName)
                && Objects.equals(mSymbol, currency.mSymbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mClzCurrencyId, mDisplayName, mSymbol);
    }

    @Override
    public String toString() {
        return mDisplayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mClzCurrencyId);
        dest.writeString(mDisplayName);
        dest.writeString(mSymbol);
    }

    public static final Creator<CLZCurrency> CREATOR = new Creator<CLZCurrency>() {
        @Override
        public CLZCurrency createFromParcel(Parcel source) {
            return new CLZCurrency(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public CLZCurrency[] newArray(int size) {
            return new CLZCurrency[size];
        }
    };
}
