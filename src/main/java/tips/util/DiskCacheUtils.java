package tips.util;

import android.content.Context;

import java.io.File;

/** Where the cover images of the tips list are kept, so a tip's detail page can show them offline. */
public class DiskCacheUtils {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "tips_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDiskCacheFile(Context context, String imageUrl) {
        String name = ImageUtils.getFileName(imageUrl);
        if (name.length() == 0) {
            return null;
        }
        return new File(getCacheDir(context), name);
    }
}
