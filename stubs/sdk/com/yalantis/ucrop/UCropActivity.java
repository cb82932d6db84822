// Stand-in for uCrop's UCropActivity (see UCrop.java for why the served uCrop can't be used). It shows
// no cropping screen: it crops the input image to the largest centred area of the asked aspect ratio,
// scales it down to the asked maximum size, writes it to the output Uri in the asked format and
// quality, and returns RESULT_OK with the output Uri, or UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Everything runs on the main thread inside onCreate, while uCrop crops in a background
        // task once the user confirms the frame.
        try {
            Bitmap src;
            try (InputStream is = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath()) : getContentResolver().openInputStream(input)) {
                src = BitmapFactory.decodeStream(is);
            }
            if (src == null) throw new IOException("Cannot decode " + input);
            int w = src.getWidth();
            int h = src.getHeight();
            float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
            float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
            // Without a positive X and Y ratio the whole image is kept, where uCrop would still
            // let the user zoom, rotate and move the image in the frame.
            if (ax > 0 && ay > 0) {
                if (w * ay > h * ax) w = Math.max(1, Math.round(h * ax / ay));
                else h = Math.max(1, Math.round(w * ay / ax));
            }
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            float scale = 1f;
            if (maxX > 0) scale = Math.min(scale, (float) maxX / w);
            if (maxY > 0) scale = Math.min(scale, (float) maxY / h);
            if (scale < 1f) {
                w = Math.max(1, Math.round(w * scale));
                h = Math.max(1, Math.round(h * scale));
                out = Bitmap.createScaledBitmap(out, w, h, true);
            }
            String format = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME);
            int quality = in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (os == null || !out.compress(Bitmap.CompressFormat.valueOf(format == null ? "JPEG" : format), quality, os)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, (float) w / h)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, w)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, h));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
