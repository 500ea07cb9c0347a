// Stand-in for uCrop's crop screen (com.yalantis.ucrop), which no registry here serves.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image and a Crop button, which writes the centre of the image at the asked
 * aspect ratio (the whole image when none is asked) to the destination Uri, in the options'
 * compression format and quality, and finishes with RESULT_OK and that Uri.
 */
public class UCropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        getWindow().setStatusBarColor(extras.getInt(UCrop.Options.STATUS_BAR_COLOR, Color.BLACK));
        try (InputStream input = getContentResolver().openInputStream(extras.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setBackgroundColor(extras.getInt(UCrop.Options.TOOLBAR_COLOR, Color.DKGRAY));
        cropButton.setTextColor(extras.getInt(UCrop.Options.TOOLBAR_WIDGET_COLOR, Color.WHITE));
        cropButton.setOnClickListener(v -> crop(extras));
        layout.addView(cropButton);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(source);
        layout.addView(imageView);
        setContentView(layout);
    }

    private void crop(Bundle extras) {
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X), ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
        int width = source.getWidth(), height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            width = Math.min(width, Math.round(height * ratioX / ratioY));
            height = Math.min(height, Math.round(width * ratioY / ratioX));
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(extras.getString(UCrop.Options.COMPRESSION_FORMAT, "JPEG"));
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(format, extras.getInt(UCrop.Options.COMPRESSION_QUALITY, 90), out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure this stub finishes with RESULT_CANCELED and no error, whereas
            // uCrop reports UCrop.RESULT_ERROR with the error in the result intent.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }
}
