/*
 * Stand-in for the device camera (camera2's CameraManager, CameraDevice and ImageReader), which
 * does not exist where the program runs under Robolectric. When the setting (system property
 * "books.camera.image") names an image file, the camera sees that picture: every 100 ms it hands a
 * frame of it, in the YUV_420_888 form that the app's ImageReader asks the real camera for, to the
 * frame listener, on a camera thread of its own, until closed. Without the setting there is no
 * stand-in and the app opens the real camera.
 */
package com.renvinia.standin.camera;

import android.graphics.ImageFormat;
import android.media.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;

public final class ImageFileCamera {
    public static final String IMAGE_FILE_SETTING = "books.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    public interface FrameListener {
        /** A new frame; the receiver closes it when done. */
        void onFrame(Image image);
    }

    private final Thread thread;
    private final int width;
    private final int height;
    private final byte[] y;
    private final byte[] chroma;
    private volatile boolean open = true;

    /** The stand-in camera, already sending frames; null when the setting names no image file. */
    public static ImageFileCamera openIfSet(FrameListener listener) {
        String path = System.getProperty(IMAGE_FILE_SETTING);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BufferedImage picture = ImageIO.read(new File(path));
            if (picture == null) {
                throw new IOException("Not an image: " + path);
            }
            return new ImageFileCamera(picture, listener);
        } catch (IOException e) {
            throw new IllegalStateException("Camera stand-in cannot read " + path, e);
        }
    }

    private ImageFileCamera(BufferedImage picture, FrameListener listener) {
        width = picture.getWidth() & ~1;
        height = picture.getHeight() & ~1;
        y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = picture.getRGB(col, row);
                y[row * width + col] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
        }
        // No colour: U and V at their mid value.
        chroma = new byte[(width / 2) * (height / 2)];
        java.util.Arrays.fill(chroma, (byte) 128);
        // Frames come on the camera's own thread, in real time (as a device's do).
        thread = new Thread(() -> {
            while (open) {
                listener.onFrame(new Frame());
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "ImageFileCamera");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        open = false;
        thread.interrupt();
    }

    /** One frame of the picture. */
    private final class Frame extends Image {
        private final long timestamp = System.nanoTime();
        private final Plane[] planes = {new FramePlane(y, width, 1), new FramePlane(chroma, width / 2, 1), new FramePlane(chroma, width / 2, 1)};

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(byte[] data, int rowStride, int pixelStride) {
            this.data = data;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data).asReadOnlyBuffer();
        }
    }
}
