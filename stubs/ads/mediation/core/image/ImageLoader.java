// Stand-in for the ad mediation library's image loader of ad images: ad servers cannot be reached, so every load fails.
package ads.mediation.core.image;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public static void loadImage(Context context, String url, ImageLoadCallback callback, boolean cache) {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
