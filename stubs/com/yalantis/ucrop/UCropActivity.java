// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), which is not on Maven
// Central. It shows no crop UI: it crops the source image centred to the requested aspect ratio,
// scales it down to the maximum size and writes it to the destination file at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(b.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(b.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = crop(decode(source),
                    intent.getFloatExtra(b.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(b.EXTRA_ASPECT_RATIO_Y, 0));
            bitmap = scaleDown(bitmap, intent.getIntExtra(b.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(b.EXTRA_MAX_SIZE_Y, 0));
            write(bitmap, destination);
            // Only the output Uri is returned; the real activity also adds the cropped width,
            // height and aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(b.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "crop failed: " + source + " -> " + destination, e);
            // Failure gives RESULT_CANCELED with no error extra; the real activity returns
            // UCrop.RESULT_ERROR with a Throwable for UCrop.getError.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Cuts the largest centred part with aspect ratio x:y; no ratio keeps the whole image.
     */
    private static Bitmap crop(Bitmap bitmap, float x, float y) {
        if (x <= 0 || y <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (width * y > height * x) {
            cropWidth = Math.max(1, Math.round(height * x / y));
        } else {
            cropHeight = Math.max(1, Math.round(width * y / x));
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Scales down, keeping the aspect ratio, so the image fits maxWidth x maxHeight.
     */
    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0 || (width <= maxWidth && height <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Writes PNG when the destination ends in .png, JPEG otherwise.
     */
    private static void write(Bitmap bitmap, Uri destination) throws IOException {
        File file = new File(destination.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // The format follows the file name here; the real activity uses the format set in the
        // options, JPEG by default.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("cannot encode " + destination);
            }
        } finally {
            out.close();
        }
    }
}
