/*
 * Gathers diagnostic files and opens a send intent that carries them as attachments. copyDebugLog
 * runs on a worker thread: it copies a freshly written backup file into debug.log in the debug
 * directory and then signals a Handler. sendFeedbackEmail attaches that debug.log, crash.log and
 * track.log from the crash log directory, and a zip archive that zipDebugLogs builds from the
 * other log files. The mail body joins the user's text, a tip string and AnrDebugInfo output, and
 * the subject gets a length count as a prefix. The PeriodSettings showCalendarGrid flag is cleared
 * before launching and is set back only when no activity can be started.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;

public class FeedbackMailer {

    /**
     * All file work runs on a new thread, and completion is reported only through handler. The
     * caller must keep that Handler alive and treat message as the signal that debug.log has been
     * written; context is used from the worker thread.
     */
    public static void copyDebugLog(final Context context, final Handler handler, final int message){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // createBackup returns the path of the backup it writes into the backup directory,
                // and that file, not an existing log, becomes the content of debug.log.
                String backupFileName = new app.backup3.BackupUtils().createBackup(context, BackupUtils.getBackupDir(context), false);

                File debugFile = new File(BackupUtils.getDebugDir(context)+"/debug.log");

                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    if(!debugFile.exists()){
                        debugFile.createNewFile();
                    }

                    fis = new FileInputStream(new File(backupFileName));
                    // A FileOutputStream opened without append truncates debug.log, so each call
                    // replaces the previous copy instead of adding to it.
                    fos = new FileOutputStream(debugFile);

                    // Copies in 4096-byte chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }

                    fos.flush();
                    fos.close();
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // Sent after the finally block on every path, including when the copy threw, so
                // the receiver cannot tell success from failure by this message alone.
                handler.sendEmptyMessage(message);
            }
        }).start();

    }


    /**
     * Attaches only files that exist at call time, so a missing log just shortens the list, and an
     * empty list is still sent. The zip archive is rebuilt on every call. ctx must be able to
     * start an activity, because the result is shown in another app.
     */
    public static void sendFeedbackEmail(Activity ctx, String title, String content){

        ArrayList<Uri> attachmentList = new ArrayList<Uri>();

        String logDir = BackupUtils.getDebugDir(ctx);

        File debugFile = new File(logDir+"/debug.log");

        if(debugFile.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachmentList.add(FileProvider.getUriForFile(ctx, ctx.getString(R.string.fileprovider), debugFile));
            }else{
                attachmentList.add(Uri.fromFile(debugFile));
            }
        }

        // logDir is reassigned here, so both crash.log and track.log below are read from the crash
        // log directory, not the debug directory.
        logDir = BackupUtils.getCrashLogDir(ctx);

        File crashFile = new File(logDir+"/crash.log");
        if(crashFile.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachmentList.add(FileProvider.getUriForFile(ctx, ctx.getString(R.string.fileprovider), crashFile));
            }else{
                attachmentList.add(Uri.fromFile(crashFile));
            }
        }
        File trackFile = new File(logDir+"/track.log");
        if(trackFile.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachmentList.add(FileProvider.getUriForFile(ctx, ctx.getString(R.string.fileprovider), trackFile));
            }else{
                attachmentList.add(Uri.fromFile(trackFile));
            }
        }


        // zipDebugLogs returns null when it wrote no archive, so the attachment is added only for
        // a non-null path whose file exists.
        String zipDebugFile = zipDebugLogs(ctx);
        if (zipDebugFile != null) {
            File zipFile = new File(zipDebugFile);
            if(zipFile.exists()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    attachmentList.add(FileProvider.getUriForFile(ctx, ctx.getString(R.string.fileprovider), zipFile));
                }else{
                    attachmentList.add(Uri.fromFile(zipFile));
                }
            }
        }


        // The body is the user's content, a blank line, the localized tip and then the debug info
        // text, in that order.
        StringBuffer sb = new StringBuffer();//debug mail template
        sb.append(content);
        sb.append("\n\n");
        sb.append(ctx.getString(R.string.feedback_mail_tip));
        String debugInfo = AnrDebugInfo.getInstance(ctx).getDebugInfo(ctx);
        sb.append(debugInfo);


        if (title == null || title.equals("")) {
            title = ctx.getString(R.string.app_name) + " " + ctx.getString(R.string.feedback);
        }

        // Prefixes the subject with a rough length of content. For Japanese, Korean, Thai and
        // Chinese locales it counts characters; elsewhere it counts spaces plus one as a word
        // estimate. E.g. "app crashes often" in English has two spaces, so the subject becomes
        // "(3)" plus the title, and an empty string gives "(0)". A null content leaves the title
        // without a prefix.
        if (content != null) {
            String loc = ctx.getResources().getConfiguration().locale.getLanguage();
            int contentLength = 0;
            if (loc.equals("ja") || loc.equals("ko") || loc.equals("th") || loc.equals("zh")) {
                contentLength = content.length();
            } else {
                if (content.equals("")) {
                    contentLength = 0;
                } else {
                    int spaceChar = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if (content.charAt(i) == ' ') {
                            spaceChar++;
                        }
                    }
                    contentLength = spaceChar + 1;
                }
            }
            title = "(" + contentLength + ")" + title;
        }

        try {
            // The grid flag is cleared before the send screen opens and is set back to true only
            // after both launch attempts fail.
            PeriodSettings.getInstance().showCalendarGrid = false;
            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.setType("application/octet-stream");
            it.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { "feedback@app.example" });
            it.putExtra(Intent.EXTRA_SUBJECT, title);
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList);
            it.putExtra(Intent.EXTRA_TEXT, sb.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the receiving app read the FileProvider URIs in EXTRA_STREAM; file URIs on
                // older versions need no grant.
                it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // When AppUtils reports that mail app as installed, the intent is pinned to its
            // package. If that pinned launch throws, the catch below retries.
            boolean isGmailInstalled = AppUtils.isGmailInstalled(ctx);
            if (isGmailInstalled) {
                it.setPackage("com.google.android.gm");
            }
            ctx.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                PeriodSettings.getInstance().showCalendarGrid = false;
                // The second attempt builds the same intent without a package pin, so any app that
                // handles ACTION_SEND_MULTIPLE can take it.
                Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
                it.setType("application/octet-stream");
                it.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "feedback@app.example" });
                it.putExtra(Intent.EXTRA_SUBJECT, title);
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList);
                it.putExtra(Intent.EXTRA_TEXT, sb.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }


                ctx.startActivity(it);
            } catch (Exception ex) {
                ex.printStackTrace();

                // Reached only when no activity accepted either intent: it restores the grid flag
                // and shows the failure toast.
                PeriodSettings.getInstance().showCalendarGrid = true;
                ToastHelper.showToast(new WeakReference<>(ctx), ctx.getString(R.string.feedback_failed_tip));

            }


        }

    }

    /**
     * Writes a zip archive to Debug1.log in the crash log directory and returns its absolute path,
     * or null when no archive file exists afterwards. The old archive is deleted before the new
     * one is written.
     */
    private static String zipDebugLogs(Activity ctx) {
        File zipFile = new File(BackupUtils.getCrashLogDir(ctx) + "/Debug1.log");


        FileOutputStream fileOutputStream = null;
        BufferedOutputStream buffers = null;
        ZipOutputStream zipOutputStream = null;
        FileInputStream inputStream = null;
        

        try {
            ArrayList<File> logFiles = new ArrayList<>();
            String logDir = BackupUtils.getDebugDir(ctx);
            // Debug1.log and Debug2.log are taken from the debug directory; the crash directory's
            // own Debug1.log is the archive itself.
            File debugFile1 = new File(logDir + "/Debug1.log");
            if (debugFile1.exists()) {
                logFiles.add(debugFile1);
            }
            File debugFile2 = new File(logDir+"/Debug2.log");
            if(debugFile2.exists()){
                logFiles.add(debugFile2);
            }

            File crashDir = new File(BackupUtils.getCrashLogDir(ctx));
            // crash.log and track.log are skipped because sendFeedbackEmail attaches them on their
            // own. The old archive Debug1.log is deleted so it is not zipped into the new one.
            // Every other file in the crash directory is added.
            for(File f:crashDir.listFiles()){
                if(f.getName().equals("crash.log")||f.getName().equals("track.log")){
                    //do nothing
                }else if(f.getName().equals("Debug1.log")){
                    // remove the previous archive
                    f.delete();
                }else{
                    logFiles.add(f);
                }
            }

            // With nothing to add, no archive is created, and because any old one was deleted
            // above, the method then returns null.
            if (logFiles.size() > 0) {
                if(!zipFile.exists()){
                    zipFile.createNewFile();
                }

                fileOutputStream = new FileOutputStream(zipFile);

                buffers = new BufferedOutputStream(fileOutputStream);

                zipOutputStream = new ZipOutputStream(buffers);


                for (int n = 0; n < logFiles.size(); n++) {
                    File f = logFiles.get(n);
                    // Empty files get no entry. Each entry is named by the bare file name, so no
                    // directory path is kept inside the archive.
                    if (f.length() > 0) {
                        ZipEntry entry = new ZipEntry(f.getName());
                        zipOutputStream.putNextEntry(entry);
                        inputStream = new FileInputStream(f);
                        int k;
                        byte[] buffer = new byte[8192];
                        while ((k = inputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, k);
                        }

                        inputStream.close();
                        zipOutputStream.closeEntry();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
                if (buffers != null) {
                    buffers.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Checked after the streams are closed, so if an exception was caught, a partly written
        // archive is still returned as long as the file exists.
        if (zipFile.exists()) {
            return zipFile.getAbsolutePath();
        }
        return null;
    }



}
