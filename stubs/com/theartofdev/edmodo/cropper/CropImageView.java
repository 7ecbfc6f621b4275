// Stand-in for CropImageView of the image cropper (com.theartofdev.edmodo:android-image-cropper, not served): only its option enums and crop result.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum RequestSizeOptions {
        NONE, RESIZE_INSIDE
    }

    /** The cropped image, as a bitmap or as a uri of the saved file. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;

        public CropResult(Bitmap bitmap, Uri uri) {
            this.bitmap = bitmap;
            this.uri = uri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
