package com.renvinia.android.iap

/**
 * Input of IAPActivity.Contract: the IAPActivity subclass to open and whether to leave out the
 * trial offer.
 */
data class IapActivityInput(val iapActivityClass: Class<*>, val skipTrial: Boolean)
