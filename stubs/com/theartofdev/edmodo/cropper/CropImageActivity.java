// Stand-in for CropImageActivity of the image cropper (com.theartofdev.edmodo:android-image-cropper, not served): crops the source image at its centre, with no crop window to drag.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the image at CROP_IMAGE_EXTRA_SOURCE, cuts the largest centred part with the options'
 * aspect ratio (when fixAspectRatio is set), shrinks it to fit the requested size (for
 * RESIZE_INSIDE), saves it as a PNG in the cache folder and returns its file uri under
 * CROP_IMAGE_EXTRA_RESULT. An image that can't be read returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = (CropImageOptions) intent.getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new CropImageOptions();
        }
        try {
            Bitmap image;
            InputStream in = getContentResolver().openInputStream(source);
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (image == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            Bitmap cropped = resize(crop(image, options), options);
            File file = new File(getCacheDir(), "cropped.png");
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap image, CropImageOptions options) {
        if (!options.fixAspectRatio || options.aspectRatioX <= 0 || options.aspectRatioY <= 0) {
            return image;
        }
        int width = image.getWidth();
        int height = width * options.aspectRatioY / options.aspectRatioX;
        if (height > image.getHeight()) {
            height = image.getHeight();
            width = height * options.aspectRatioX / options.aspectRatioY;
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
    }

    private static Bitmap resize(Bitmap image, CropImageOptions options) {
        if (options.outputRequestSizeOptions != CropImageView.RequestSizeOptions.RESIZE_INSIDE
                || options.outputRequestWidth <= 0 || options.outputRequestHeight <= 0) {
            return image;
        }
        float scale = Math.min((float) options.outputRequestWidth / image.getWidth(),
                (float) options.outputRequestHeight / image.getHeight());
        if (scale >= 1) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }
}
