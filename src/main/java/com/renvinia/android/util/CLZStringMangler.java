/*
 * Turns a string into text by raw DEFLATE compression of its UTF-8 bytes, ten random letter bytes
 * in front, Base64 without line breaks, and a rotation of the first six characters to the end. The
 * reading side Base64-decodes and inflates the whole decoded buffer, returning null on empty,
 * malformed or failing input. Each thread reuses its own Deflater and Inflater, reset before every
 * use.
 */
package com.renvinia.android.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Helper to compress a string into an obscured Base64 form, and to decode compressed Base64 data back into a string.
 */
public final class CLZStringMangler {

    public static final CLZStringMangler INSTANCE = new CLZStringMangler();

    private static final ThreadLocal<Deflater> DEFLATER = new ThreadLocal<Deflater>() {
        @Override
        public Deflater initialValue() {
            // true selects raw deflate with no zlib header or checksum; the inflater below is made
            // the same way.
            return new Deflater(Deflater.BEST_COMPRESSION, true);
        }
    };
    private static final ThreadLocal<Inflater> INFLATER = new ThreadLocal<Inflater>() {
        @Override
        public Inflater initialValue() {
            return new Inflater(true);
        }
    };

    private static final Random RANDOM = new Random();

    private CLZStringMangler() {
    }

    private byte[] compress(byte[] pData) {
        Deflater deflater = DEFLATER.get();

        if (deflater == null) {
            return new byte[0];
        }

        // The per-thread deflater keeps state from its last string, so it is reset first; finish()
        // marks the input complete so the loop ends once all output is drained.
        deflater.reset();
        deflater.setInput(pData);
        deflater.finish();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pData.length);

        byte buf[] = new byte[4096];
        while(!deflater.finished()) {
            int count = deflater.deflate(buf);
            outputStream.write(buf, 0, count);
        }

        return outputStream.toByteArray();
    }

    public static String mangledString(String pValue) {
        if (pValue == null) { return null; }

        byte[] outputData = INSTANCE.compress(pValue.getBytes(StandardCharsets.UTF_8));

        byte[] newData = new byte[outputData.length + 10];
        byte[] garbage = new byte[10];

        // Add characters at the beginning
        for (int i = 0; i < 10; i++) {
            // Masking with 23 keeps only bits 0, 1, 2 and 4, so each byte is 'A' plus at most 23,
            // a letter no later than X.
            byte b = (byte)('A' + ((RANDOM.nextInt()) & 23));
            garbage[i] = b;
        }

        // Prepend garbage
        System.arraycopy(garbage, 0, newData, 0, 10);
        System.arraycopy(outputData, 0, newData, 10, outputData.length);

        String out = Base64.encodeToString(newData, Base64.NO_WRAP);

        // Move the first 6 characters to the end
        if (out.length() > 6) {
            // Example: an encoded "ABCDEFGHIJ" becomes "GHIJABCDEF".
            out = out.substring(6) + out.substring(0, 6);
        }

        return out;
    }

    private byte[] uncompress(byte[] pData) {
        if (pData == null || pData.length == 0) return null;

        Inflater decompresser = INFLATER.get();

        if (decompresser == null) {
            return null;
        }

        decompresser.reset();
        decompresser.setInput(pData);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pData.length * 2);

        byte buf[] = new byte[4096];
        try
        {
            while (!decompresser.finished())
            {
                int result = decompresser.inflate(buf);
                // Zero output while the inflater wants more input or a preset dictionary means the
                // data ended early; the loop stops and the bytes inflated so far are returned.
                if (result == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                {
                    break;
                }
                outputStream.write(buf, 0, result);
            }

            return outputStream.toByteArray();
        }
        catch (DataFormatException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String unmangledString(String pString) {
        if (pString == null) { return null; }

        // Base64.decode throws IllegalArgumentException on bad input; this overload lets it
        // through, while the byte-array overload turns it into null.
        byte[] data = Base64.decode(pString, Base64.DEFAULT);

        byte[] uncompressed = INSTANCE.uncompress(data);

        if (uncompressed == null) { return null; }

        return new String(uncompressed, StandardCharsets.UTF_8);
    }

    /**
     * The same for a reply body as received (the mangled text's bytes). Returns null also for a
     * body that is not mangled (not Base64), which the caller then reads as plain text.
     */
    public static String unmangledString(byte[] pData) {
        if (pData == null) { return null; }

        try {
            return unmangledString(new String(pData, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
