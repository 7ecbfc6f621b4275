/*
 * Lays out where the post-detail template lives under the app's internal files directory. A
 * downloaded zip is unpacked into a folder, and that folder's postdetail.html page is loaded by
 * file URL; a bundled copy under assets is the alternative.
 */
package com.pelronix.tips.tip.detail;

import android.content.Context;

import tips.common.lib.util.FileUtils;
import tips.util.Logger;
import tips.util.ZipUtils;

import java.io.File;

public class DetailLocalChecker {

    public static final String ZIP_DIR = "tips"+ File.separator+"postDetailZip";
    public static final String HTML_DIR = "tips"+File.separator+"postDetail";
    public static String getZipDir(Context context){
        // Creates only the tips parent, one level deep, so a file can be created at the returned
        // path. That path names the zip file itself, not a folder.
        File dir_tips = new File(context.getFilesDir()+File.separator+"tips");
        if (!dir_tips.exists()){
            dir_tips.mkdir();
        }
        return context.getFilesDir()+File.separator+ZIP_DIR;
    }

    public static String getDetailUrl(Context context){
        return "file://"+context.getFilesDir()+File.separator+HTML_DIR+File.separator+"postdetail.html";
    }


    public static String getDetailDir(Context context){
        return context.getFilesDir()+File.separator+HTML_DIR;
    }

    public static boolean hasDetailHtml(Context context){
        File file = new File(context.getFilesDir()+File.separator+HTML_DIR+File.separator+"postdetail.html");
        if (file.exists()){
            return true;
        }
        return false;
    }

    public static void unpackDetail(Context context){
        File dir = new File(getDetailDir(context));
        // Clears the previous unpack first so no stale files survive. If unzip then fails, the
        // error is only logged, no postdetail.html is left and hasDetailHtml becomes false.
        if (dir.exists()){
            FileUtils.deleteFile(dir);
        }
        try {
            ZipUtils.unzip(getZipDir(context),getDetailDir(context));
        }catch (Exception e){
            Logger.logLong("Exception "+e.toString());
            e.printStackTrace();
        }
    }

    public static String getAssetDetailUrl() {
        return "file://"+"/android_asset"+File.separator+"postdetail"+File.separator+"postdetail.html";
    }
}
