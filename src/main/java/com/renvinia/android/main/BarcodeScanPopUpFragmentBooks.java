/*
 * Book variant of the barcode scan pop-up: whenever the base class asks for a new scan fragment,
 * it returns a BarcodeScanFragmentBook.
 */
package com.renvinia.android.main;

import com.renvinia.android.add.BarcodeScanFragment;
import com.renvinia.android.add.BarcodeScanFragmentBook;

public final class BarcodeScanPopUpFragmentBooks extends BarcodeScanPopUpFragment{

    @Override
    public BarcodeScanFragment getNewBarcodeScanFragment() {
        return new BarcodeScanFragmentBook();
    }
}
