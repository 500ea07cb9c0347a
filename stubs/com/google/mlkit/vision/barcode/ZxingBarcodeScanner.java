/*
 * Stand-in for ML Kit's barcode scanner client (see BarcodeScanning here): the same BarcodeScanner
 * calls, decoded for real with ZXing core on the frame's luminance (the Y plane of a YUV frame),
 * turned upright by the frame's rotation. The barcodes come back as ML Kit's own Barcode objects:
 * raw value, format, bounding box and corner points.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a frame by taking its luminance from a media image's Y plane, a YUV byte buffer or a
 * bitmap's weighted RGB, then rotating it upright and handing it to ZXing with the format hints
 * built from the options mask. Unlike ML Kit, which returns every barcode it finds in a frame, a
 * frame gives at most one barcode here.
 */
final class ZxingBarcodeScanner implements BarcodeScanner {
    private static final int[] MLKIT_FORMATS = {Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93,
            Barcode.FORMAT_CODABAR, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417, Barcode.FORMAT_AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    ZxingBarcodeScanner(BarcodeScannerOptions options) {
        // The options' format mask (0 = all formats).
        int mask = options == null ? Barcode.FORMAT_ALL_FORMATS : options.zza();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < MLKIT_FORMATS.length; i++) {
            if (mask == Barcode.FORMAT_ALL_FORMATS || (mask & MLKIT_FORMATS[i]) != 0) {
                formats.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
        try {
            return Tasks.forResult(decode(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public Task<List<Barcode>> process(MlImage image) {
        // Every MlImage frame fails here, unlike ML Kit, which scans MlImage input.
        return Tasks.forException(new UnsupportedOperationException("MlImage frames are not read here"));
    }

    @Override
    public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
        return process(InputImage.fromBitmap(bitmap, rotationDegrees));
    }

    @Override
    public Task<List<Barcode>> process(Image image, int rotationDegrees) {
        return process(InputImage.fromMediaImage(image, rotationDegrees));
    }

    @Override
    public Task<List<Barcode>> process(Image image, int rotationDegrees, Matrix matrix) {
        return process(InputImage.fromMediaImage(image, rotationDegrees, matrix));
    }

    @Override
    public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
        return process(InputImage.fromByteBuffer(buffer, width, height, rotationDegrees, format));
    }

    @Override
    public int getDetectorType() {
        return TYPE_BARCODE_SCANNING;
    }

    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[0];
    }

    @Override
    public void close() {
    }

    private List<Barcode> decode(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luminance = new byte[width * height];
        if (image.getMediaImage() != null) {
            Image.Plane y = image.getMediaImage().getPlanes()[0];
            ByteBuffer buffer = y.getBuffer().duplicate();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    luminance[row * width + col] = buffer.get(row * y.getRowStride() + col * y.getPixelStride());
                }
            }
        } else if (image.getByteBuffer() != null) {
            // NV21 and YV12 frames start with their full Y plane.
            image.getByteBuffer().duplicate().get(luminance);
        } else if (image.getBitmapInternal() != null) {
            int[] pixels = new int[width * height];
            image.getBitmapInternal().getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luminance[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
        } else {
            throw new IllegalArgumentException("No pixels in this image");
        }
        // The frame turned upright, as ML Kit reads it.
        int rotation = image.getRotationDegrees();
        int uprightWidth = rotation % 180 == 0 ? width : height;
        int uprightHeight = rotation % 180 == 0 ? height : width;
        byte[] upright = luminance;
        if (rotation != 0) {
            upright = new byte[luminance.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int x, yy;
                    if (rotation == 90) { x = height - 1 - row; yy = col; }
                    else if (rotation == 180) { x = width - 1 - col; yy = height - 1 - row; }
                    else { x = row; yy = width - 1 - col; }
                    upright[yy * uprightWidth + x] = luminance[row * width + col];
                }
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new Barcode(new ZxingSource(result)));
    }

    /** One ZXing result as ML Kit's barcode source. */
    private static final class ZxingSource implements BarcodeSource {
        private final Result result;
        private final Rect box = new Rect();

        ZxingSource(Result result) {
            this.result = result;
            boolean first = true;
            for (ResultPoint p : result.getResultPoints()) {
                if (p == null) continue;
                if (first) {
                    box.set((int) p.getX(), (int) p.getY(), (int) p.getX(), (int) p.getY());
                    first = false;
                } else {
                    box.union((int) p.getX(), (int) p.getY());
                }
            }
        }

        @Override
        public int getFormat() {
            for (int i = 0; i < ZXING_FORMATS.length; i++) {
                if (ZXING_FORMATS[i] == result.getBarcodeFormat()) return MLKIT_FORMATS[i];
            }
            return Barcode.FORMAT_UNKNOWN;
        }

        @Override
        public int getValueType() {
            String text = result.getText();
            boolean isbn = result.getBarcodeFormat() == BarcodeFormat.EAN_13 && (text.startsWith("978") || text.startsWith("979"));
            // Only ISBN or product is reported, unlike ML Kit, which also classifies values such
            // as URLs, Wi-Fi, contacts and plain text. The structured getters below therefore
            // always give null here.
            return isbn ? Barcode.TYPE_ISBN : Barcode.TYPE_PRODUCT;
        }

        @Override
        public Rect getBoundingBox() {
            return box;
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            return result.getRawBytes();
        }

        @Override
        public Point[] getCornerPoints() {
            // These are the corners of the axis-aligned bounding box. ML Kit's corner points
            // follow the barcode itself, so a tilted code gives a tilted quadrilateral there but a
            // square-cornered one here.
            return new Point[] {new Point(box.left, box.top), new Point(box.right, box.top),
                    new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }
    }
}
