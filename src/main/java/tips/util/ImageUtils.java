package tips.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Names and files of cached cover images: the list saves a cover under the file name of its URL,
 * the detail page serves it to its WebView and deletes it when it closes.
 */
public class ImageUtils {
    private static File cacheDir;

    /** The last path segment of a URL, without query: "https://x/a/b.jpg?w=1" gives "b.jpg". */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name without its extension. */
    public static String getBaseName(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension of the file name, without the dot; "" when it has none. */
    public static String getExtension(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null || fileName == null || fileName.length() == 0) {
            return;
        }
        cacheDir = DiskCacheUtils.getCacheDir(context);
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, fileName))) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.logLong("saveBitmap " + e);
        }
    }

    public static WebResourceResponse openImageResponse(File file) {
        try {
            String ext = getExtension(file.getName()).toLowerCase();
            String mime = "png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "image/jpeg";
            return new WebResourceResponse(mime, null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a cover saved by saveBitmap; an empty or unknown name does nothing. */
    public static void deleteImage(String fileName) {
        if (cacheDir == null || fileName == null || fileName.length() == 0) {
            return;
        }
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
