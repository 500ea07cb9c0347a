/*
 * Static helper on Play Billing ProductDetails: picks the subscription offer whose offer id is
 * null and returns the first of its pricing phases, or null when there is no such offer or no
 * phase list.
 */
package com.renvinia.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ProductDetailsExtKt
{
  /**
   * Returns the first pricing phase of the base plan (the offer without an offer id) of a subscription.
   */
  @Nullable
  public static final ProductDetails.PricingPhase getBasePlanPricingPhase(@NonNull ProductDetails productDetails)
  {
    // Null for one-time products, which have no subscription offers, and that case ends in a null
    // result.
    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
    ProductDetails.SubscriptionOfferDetails basePlanOffer = null;
    if (offerDetailsList != null)
    {
      for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList)
      {
        // The first offer with a null id is taken and any later ones are ignored.
        if (offerDetails.getOfferId() == null)
        {
          basePlanOffer = offerDetails;
          break;
        }
      }
    }
    if (basePlanOffer == null)
      return null;
    ProductDetails.PricingPhases pricingPhases = basePlanOffer.getPricingPhases();
    if (pricingPhases == null)
      return null;
    List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
    if (pricingPhaseList == null)
      return null;
    // Kotlin's first throws NoSuchElementException on an empty list, so an empty phase list is not
    // turned into null.
    return CollectionsKt.first(pricingPhaseList);
  }
}
