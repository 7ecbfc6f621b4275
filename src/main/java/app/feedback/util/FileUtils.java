package app.feedback.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Utils for file.
 * 文件相关类。
 */

public class FileUtils {

    /**
     * Get pdf directory by get external files dir, whick will be automatically deleted after uninstall.
     * Will create the directory if not exists.
     * @param context Context
     * @return Absolute file path.
     */
    public static String getPdfDirectory(Context context){
        File pdfDir = context.getExternalFilesDir("PDF");
        if (!pdfDir.exists()){
            pdfDir.mkdirs();
            if (!pdfDir.isDirectory()){
                pdfDir.mkdirs();
            }
        }
        return pdfDir.getAbsolutePath();
    }

    public static ArrayList<Uri> toFileUris(Context context, String path) {
        ArrayList<Uri> attachments = new ArrayList<>();
        try {
            File file = new File(path);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    attachments.add(FileProvider.getUriForFile(context, AdConfig.getInstance().getAuthority(context), file));
                } else {
                    attachments.add(Uri.fromFile(file));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attachments;
    }
}
