/*
 * Book variant of the subscription screen: it supplies an IapFragmentBook and holds a two-line
 * catalog text.
 */
package com.renvinia.android.iap

class IAPActivityBook : IAPActivity() {

    companion object {
        const val EASILY_CATALOG_TEXT =
            "Easily catalog your books by scanning\n" +
            "their ISBN barcodes or searching by title."
    }

    override fun getNewIapFragment(): IapFragment {
        return IapFragmentBook()
    }

}
