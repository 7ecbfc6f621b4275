/*
 * Fetches the post-detail template zip on a background thread and installs it when the server
 * sends one. startDownload spawns the thread, and downloadDetail builds the request from the
 * stored template version. readTemplateVersion checks the response headers for a zip, and only
 * then is the file written, unpacked through DetailLocalChecker and the new version saved in
 * TipsManager. openInApp separately routes non-web links from a detail page to other apps.
 */
package com.pelronix.tips.tip.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelronix.tips.tip.TipsManager;

import tips.util.LocaleUtils;
import tips.util.Logger;
import app.network.NetworkUtils;
import tips.util.TipsTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class TipDetailNavigator {

    /** Mail, phone and store links open their app; false for the URLs a detail page loads itself. */
    static boolean openInApp(Context context, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logLong("no activity for " + url);
        }
        // True even when no app handled the link, so the caller treats it as consumed either way.
        return true;
    }

    private static void downloadDetail(final Context context) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        File localFile = new File(DetailLocalChecker.getZipDir(context));
        FileOutputStream fos = null;

        try {
            // With no unpacked page the version sent is 0, so any template the server returns is
            // accepted; otherwise the stored version is sent.
            if (!DetailLocalChecker.hasDetailHtml(context)) {
                url = new URL("https://api.tips-content.example/api/tipstpl.php?tplv=0&pkg="+context.getPackageName()+"&lan="+ LocaleUtils.getLocaleCode(context));
            } else {
                url = new URL("https://api.tips-content.example/api/tipstpl.php?tplv="+String.valueOf(TipsManager.getInstance().getTemplateVersion())+"&pkg="+context.getPackageName()+"&lan="+ LocaleUtils.getLocaleCode(context));
            }
            Logger.logLong("url = " + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");

            int statusCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                // -1 covers both a non-zip reply and one without a version header, so nothing on
                // disk is touched.
                int newv = readTemplateVersion(context, conn.getHeaderFields());
                if (newv == -1) {
                    Logger.logLong("dont need update");
                    return;
                }

                if (localFile.exists()){
                    localFile.delete();
                    localFile.createNewFile();
                }else {
                    localFile.createNewFile();
                }

                fos = new FileOutputStream(localFile);
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                byte[] b = new byte[8*1024];
                int length;

                while ((length = bis.read(b)) != -1) {
                    fos.write(b, 0, length);
                }
                fos.flush();
                Logger.logLong(localFile.getName() + " " + localFile.length());
                TipsTracker.trackTemplateDownloaded(context, newv);
                DetailLocalChecker.unpackDetail(context);
                // The version is saved last, after unpacking. unpackDetail swallows its own
                // errors, so the version is saved even when unzip fails, but hasDetailHtml is then
                // false and the next request sends 0 again.
                TipsManager.getInstance().setTemplateVersion(context, newv);
            }
        } catch (Exception e) {
            // Failures are reported by exception class name when online and with a fixed label
            // when offline, then swallowed.
            if (NetworkUtils.isNetworkConnected(context)) {
                TipsTracker.trackDetailTemplateError(context, e.getClass().getName());
            } else {
                TipsTracker.trackDetailTemplateError(context, "\u7528\u6237\u65e0\u7f51\u7edc");
            }
            Logger.logLong("Exception "+e.toString());
            e.printStackTrace();
        }finally {
            // Runs on every path, including the early return when no update is needed.
            if (conn!=null){
                conn.disconnect();
            }
            try {
                if (fos!=null){
                    fos.close();
                }
                if (is!=null){
                    is.close();
                }
                if (bis!=null){
                    bis.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    public static void startDownload(final Context context) {
        // Android forbids network calls on the main thread, so each call runs the download on a
        // fresh thread and returns immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadDetail(context);
            }
        }).start();
    }

    // Returns -1 unless the response is a zip carrying a template version.
    private static int readTemplateVersion(Context context, Map<String, List<String>> headers) {
        List<String> ct = headers.get("Content-Type");
        if (ct == null) {
            return -1;
        }
        if (ct.size() == 0) {
            return -1;
        }
        // Exact match on the first value: a type with parameters, such as application/zip with a
        // charset, is rejected.
        if (ct.get(0).compareTo("application/zip") != 0) {
            return -1;
        }
        ct = headers.get("tplversion");
        if (ct == null || ct.size() <=0 ) {
            return -1;
        }
        // A non-numeric value throws NumberFormatException, which downloadDetail catches and
        // tracks as an error; a tplversion of 7 gives 7.
        int version = Integer.parseInt(ct.get(0));

        Logger.logLong( "version = " + version);

        return version;
    }


}
