/*
 * Stand-in for ML Kit's barcode scanner entry (com.google.mlkit:barcode-scanning,
 * BarcodeScanning.getClient). ML Kit decodes in native code (libbarhopper_v3, built for Android
 * only), which cannot load on the JVM that runs the program under Robolectric. This class takes
 * the library's place on the class path, with the same calls, and decodes for real with ZXing
 * core: the client it returns reads the barcodes in each frame it is given (ZxingBarcodeScanner).
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new ZxingBarcodeScanner(null);
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options);
    }
}
