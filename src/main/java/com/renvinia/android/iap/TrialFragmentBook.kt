/*
 * Book variant of the trial screen, supplying IapFragmentValuesBook to the base class.
 */
package com.renvinia.android.iap

class TrialFragmentBook : TrialFragment() {

    private val iapFragmentValues = IapFragmentValuesBook

    override fun getIapFragmentValues(): IapFragmentValuesBook {
        return iapFragmentValues
    }

}
