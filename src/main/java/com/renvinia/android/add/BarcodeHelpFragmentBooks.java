/*
 * Extends the base barcode help with one book tip and a taller dialog.
 */
package com.renvinia.android.add;

import java.util.ArrayList;
import java.util.Arrays;

public final class BarcodeHelpFragmentBooks extends BarcodeHelpFragment {

    public int desiredDialogHeightDP() {
        return super.desiredDialogHeightDP() + 52;
    }

    public String[] scanningDistanceBulletPoints() {
        ArrayList<String> points = new ArrayList<>();
        // The shared bullets come first, in their base order. The ISBN tip is appended as the last
        // bullet.
        points.addAll(Arrays.asList(BarcodeHelpFragment.Companion.getScanningDistanceBulletPoints()));
        points.add("Make sure to scan the actual ISBN barcode, not the UPC barcode. The ISBN barcode may be on the inside of the book");


        return points.toArray(new String[0]);
    }

}
