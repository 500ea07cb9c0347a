/*
 * Configures IapHelper for the books app with fixed subscription and limit-pack product
 * identifiers, passing context, constants and prefs straight to the superclass.
 */
package com.renvinia.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvinia.android.AppConstants;
import com.renvinia.android.util.Prefs;

public final class IapHelperBooks extends IapHelper
{
  /**
   * Nothing assigns this field, so it stays false and getAppHasSubscriptionOnlyFeatures always
   * returns false.
   */
  private boolean appHasSubscriptionOnlyFeatures;
  @NonNull private final String monthlySubscriptionIdentifier = "renvinia.clzbookssubscription.monthly.1half";
  @NonNull private final String yearlySubscriptionIdentifier = "renvinia.clzbookssubscription.yearly.15";
  /**
   * Each prefix is the leading part of the matching full identifier above; for example the monthly
   * identifier is this prefix followed by ".1half".
   */
  @NonNull private final String monthlySubscriptionIdentifierPrefix = "renvinia.clzbookssubscription.monthly";
  @NonNull private final String yearlySubscriptionIdentifierPrefix = "renvinia.clzbookssubscription.yearly";
  /**
   * Unlike the subscription prefixes, this one ends with a dot.
   */
  @NonNull private final String limitPackPrefix = "renvinia.clzbookslimit.";

  public IapHelperBooks(@NonNull Context context, @NonNull AppConstants appConstants, @NonNull Prefs prefs)
  {
    super(context, appConstants, prefs);
  }

  @Override public boolean getAppHasSubscriptionOnlyFeatures() { return appHasSubscriptionOnlyFeatures; }
  @NonNull @Override public String getLimitPackPrefix() { return limitPackPrefix; }
  @NonNull @Override public String getMonthlySubscriptionIdentifier() { return monthlySubscriptionIdentifier; }
  @NonNull @Override public String getMonthlySubscriptionIdentifierPrefix() { return monthlySubscriptionIdentifierPrefix; }
  @NonNull @Override public String getYearlySubscriptionIdentifier() { return yearlySubscriptionIdentifier; }
  @NonNull @Override public String getYearlySubscriptionIdentifierPrefix() { return yearlySubscriptionIdentifierPrefix; }
  /**
   * Empty override: the books app needs no setup beyond what IapHelper does.
   */
  @Override public void performAdditionalSetupSteps() { }
}
