// Stand-in for uCrop (com.yalantis.ucrop), the image-crop library, which no registry here serves.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

/**
 * A crop request: the source and destination images, the aspect ratio and the options.
 * start() opens UCropActivity, whose result carries the destination Uri.
 */
public class UCrop {
    public static final int REQUEST_CROP = 1;

    static final String EXTRA_INPUT_URI = "inputUri";
    static final String EXTRA_OUTPUT_URI = "outputUri";
    static final String EXTRA_ASPECT_RATIO_X = "aspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "aspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.options);
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The result goes to the fragment's onActivityResult under REQUEST_CROP. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(new Intent(context, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The cropped image's Uri from a crop result, or null. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        static final String COMPRESSION_FORMAT = "compressionFormatName";
        static final String COMPRESSION_QUALITY = "compressionQuality";
        static final String FREE_STYLE_CROP = "freeStyleCrop";
        static final String TOOLBAR_COLOR = "toolbarColor";
        static final String TOOLBAR_WIDGET_COLOR = "toolbarWidgetColor";
        static final String STATUS_BAR_COLOR = "statusBarColor";
        static final String ACTIVE_CONTROLS_WIDGET_COLOR = "activeControlsWidgetColor";

        final Bundle options = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) { options.putString(COMPRESSION_FORMAT, format.name()); }
        public void setCompressionQuality(int quality) { options.putInt(COMPRESSION_QUALITY, quality); }
        /** The stand-in has no movable frame: freestyle or not, it crops the centre at the ratio. */
        public void setFreeStyleCropEnabled(boolean enabled) { options.putBoolean(FREE_STYLE_CROP, enabled); }
        public void setToolbarColor(int color) { options.putInt(TOOLBAR_COLOR, color); }
        public void setToolbarWidgetColor(int color) { options.putInt(TOOLBAR_WIDGET_COLOR, color); }
        public void setStatusBarColor(int color) { options.putInt(STATUS_BAR_COLOR, color); }
        /** Kept, but the stand-in shows no controls besides the Crop button. */
        public void setActiveControlsWidgetColor(int color) { options.putInt(ACTIVE_CONTROLS_WIDGET_COLOR, color); }
    }
}
