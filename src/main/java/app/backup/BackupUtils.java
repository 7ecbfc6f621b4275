/*
 * Static helpers that manage the app's backup files on external storage: they resolve and create
 * the app's storage folders, read a backup's generation number, validate a backup database, and
 * search storage for backup files. copyLatestAutoBackup ties several of them together. It calls
 * loadGeneration on each auto backup in the Backup folder, picks a winner, finds a free name
 * through hasFileNamed, and copies the file into the AutoBackup folder. loadGeneration and
 * unzipGeneration share the "gen" cache folder and its temp.zip. clearGenerationCache empties that
 * folder before and after each read. scanBackupFiles reports its progress to the caller's Handler
 * as message codes offset from whatHand.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import app.backup2.FolderZipper;
import ltd.simpledesign.encryptlib.EncryptUtils;
import lanbevo.getpregnant.getbaby.flo.model.ValueHolder;

import org.json.JSONArray;

public class BackupUtils {
    /**
     * Does nothing when the Backup folder is missing or cannot be listed, or when no file name
     * contains ".auto.baby". Each candidate is fully unpacked by loadGeneration, so the cost grows
     * with the number and size of auto backups.
     */
    public static void copyLatestAutoBackup(Context context) {
        String latestBackupName;
        String latestBackupPath;
        File backDirectory = new File(getBackupDir(context));
        File[] files;
        if (!backDirectory.exists() || (files = backDirectory.listFiles()) == null) {
            latestBackupName = null;
            latestBackupPath = null;
        } else {
            File[] fileArr = files;
            latestBackupName = null;
            latestBackupPath = null;
            long date = 0;
            // Starts at 0, so a file whose generation reads as 0 can still win through the tie
            // branch, because any real lastModified is greater than the initial date of 0.
            int haderLength = 0;
            // Pick the auto backup with the highest generation, the newest one on a tie
            for (File lastFile : fileArr) {
                if (lastFile.getName().contains(".auto.baby")) {
                    ValueHolder BabyData = loadGeneration(context, lastFile.getAbsolutePath());
                    // A backup that cannot be parsed keeps the holder's default values, so it is
                    // still compared rather than skipped.
                    int fileLength = BabyData.getValue();
                    if (fileLength > haderLength) {
                        latestBackupPath = lastFile.getAbsolutePath();
                        latestBackupName = lastFile.getName();
                        date = lastFile.lastModified();
                        haderLength = fileLength;
                    } else if (fileLength == haderLength && lastFile.lastModified() > date) {
                        latestBackupPath = lastFile.getAbsolutePath();
                        latestBackupName = lastFile.getName();
                        date = lastFile.lastModified();
                    }
                }
            }
        }
        if (latestBackupPath == null || latestBackupName == null) {
            return;
        }
        File autoBackupDir = new File(getAutoBackupDir(context));
        int i = 0;
        boolean isDuplicate = true;
        // Append "(n).auto" until the name is free in the auto backup folder
        while (isDuplicate) {
            isDuplicate = hasFileNamed(autoBackupDir, latestBackupName);
            if (!isDuplicate) {
                break;
            }
            if (latestBackupName.indexOf(".") == -1) {
                break;
            }
            i++;
            // Worked example: if "x.auto.baby" is taken, the else branch builds "x(1).auto.baby".
            // If that is taken too, this branch cuts at "(" and builds "x(2).auto.baby", so the
            // counter is replaced rather than stacked.
            if (latestBackupName.contains("(")) {
                latestBackupName = latestBackupName.substring(0, latestBackupName.indexOf("(")) + "(" + i + ").auto" + latestBackupName.substring(latestBackupName.lastIndexOf("."));
            } else {
                latestBackupName = latestBackupName.substring(0, latestBackupName.indexOf(".")) + "(" + i + ").auto" + latestBackupName.substring(latestBackupName.lastIndexOf("."));
            }
        }
        if (latestBackupName == null) {
            return;
        }
        // Built from getAutoBackupDir again rather than from autoBackupDir, so the path resolves
        // the same way and the folder is created if it is missing.
        File destinationFile = new File(getAutoBackupDir(context) + "/" + latestBackupName);
        if (!destinationFile.exists()) {
            try {
                destinationFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        FileInputStream fin = null;
        try {
            // Opening the stream truncates the destination, so the copy always starts from an
            // empty file.
            fos = new FileOutputStream(destinationFile);
            File sourceFile = new File(latestBackupPath);
            fin = new FileInputStream(sourceFile);
            byte[] buf = new byte[8192];
            while (true) {
                int len = fin.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            destinationFile.delete();
            return;
        } catch (Throwable th) {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            throw th;
        }
        // Reached only after the loop hits end of file, so both streams are non-null here.
        try {
            fos.flush();
            fos.close();
            fin.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Returns "" when external storage is unavailable (getExternalFilesDir gives null). Otherwise
     * it returns the folder's absolute path and creates the folder first if needed. The other
     * external-folder getters below follow the same pattern with different subfolder names.
     */
    public static String getAutoBackupDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("AutoBackup");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }

    public static String getBackupDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("Backup");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }

    /**
     * Unlike the other getters, this one uses the app-private "Backup_db" directory from
     * Context.getDir rather than external storage, so it never returns "".
     */
    public static String getBackupDbPath(Context context) {
        String backUpDir = context.getDir("Backup_db", Context.MODE_PRIVATE).getAbsolutePath();
        File dirFile = new File(backUpDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * type picks a subfolder under GetBabyCache, so each module gets its own cache folder, for
     * example "GetBabyCache/gen".
     */
    public static String getGetBabyCacheDir(Context context, String type) {
        File sdcardFileDir = context.getExternalFilesDir("GetBabyCache" + File.separator + type);
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }

    public static String getCloudDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("Cloud");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }

    public static String getCrashLogDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("CrashLog");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }

    public static String getDebugDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("Debug");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }


    public static String getPicturesDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
            if (!sdcardFileDir.isDirectory()) {
                sdcardFileDir.mkdirs();
            }
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }



    /**
     * Returns a fresh holder that keeps its constructor defaults unless the file is in the format
     * read below. Any exception along the way is caught, and the holder comes back with whatever
     * was set before the failure.
     */
    public static ValueHolder loadGeneration(Context activity, String url) {
        ValueHolder valueHolder = new ValueHolder("", 0, 0L, -1);
        // The preference holds the path of the backup being read, from here until the reset below.
        // A path still stored from an earlier call that never reached a reset is deleted here
        // before the new path is recorded.
        String tempFilePath = AppPrefs.getTempBackupFilePath(activity);
        if (!tempFilePath.equals("")) {
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
                Log.e("BackupUtils", "getFileGeneration...tempFile.delete()");
            }
        }
        AppPrefs.setTempBackupFilePath(activity, url);
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(url);
            // ObjectInputStream reads a serialization stream header first, so a file without one
            // throws here and the defaults are returned.
            ois = new ObjectInputStream(fis);
            // A leading -1 is followed by two ints and the zipped backup data
            if (ois.readInt() == -1) {
                ois.readInt();
                ois.readInt();
                // Empties the folder so that the ".user" and ".generation" files found below can
                // only come from this backup.
                clearGenerationCache(activity, "gen");
                String cacheDir = getGetBabyCacheDir(activity, "gen");
                String zipFilePath = cacheDir + "/temp.zip";
                File zipFile = new File(zipFilePath);
                if (!zipFile.exists()) {
                    // Whatever follows the three leading ints is copied raw into temp.zip, which
                    // is then unpacked into the same cache folder.
                    zipFile.createNewFile();
                }
                fos = new FileOutputStream(zipFile);
                byte[] buf = new byte[8192];
                while (true) {
                    int len = ois.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                ois.close();
                fis.close();
                unzipGeneration(activity, "gen");
                File dir = new File(cacheDir);
                File[] userFiles = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".user");
                    }
                });
                // listFiles gives null when the folder cannot be read, and in that case the user
                // check is skipped.
                if (userFiles != null) {
                    File[] fileArr = userFiles;
                    int length = fileArr.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            File userFile = fileArr[i];
                            String userData = readFileToString(userFile);
                            String userString = decryptString(activity, userData);
                            JSONArray array = new JSONArray(userString);
                            // The first ".user" file that decrypts to a non-empty JSON array calls
                            // placeholder(1) and ends the search. Invalid JSON throws and takes
                            // the catch path.
                            if (array.length() > 0) {
                                valueHolder.placeholder(1);
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
                File[] genFiles = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".generation");
                    }
                });
                if (genFiles != null) {
                    File[] fileArr2 = genFiles;
                    int length2 = fileArr2.length;
                    int i2 = 0;
                    while (true) {
                        if (i2 < length2) {
                            File genFile = fileArr2[i2];
                            String generationString = readFileToString(genFile);
                            if (generationString != null && !generationString.equals("")) {
                                // Each ".generation" file overwrites the value, so when there are
                                // several, the one listed last wins. Text that is not an integer
                                // throws NumberFormatException and takes the catch path.
                                valueHolder.setValue(Integer.parseInt(generationString));
                            }
                            i2++;
                        } else {
                            break;
                        }
                    }
                }
                clearGenerationCache(activity, "gen");
            }
            // Clearing the stored path here, and also in the catch, marks that the read finished,
            // so the next call will not delete this file.
            AppPrefs.setTempBackupFilePath(activity, "");
        } catch (Exception e2) {
            e2.printStackTrace();
            AppPrefs.setTempBackupFilePath(activity, "");
        } finally {
            // The streams may already be closed by the success path, and closing these streams
            // again is harmless.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            clearGenerationCache(activity, "gen");
        }
        return valueHolder;
    }




    /**
     * Returns false when backupFile does not exist or when any step throws. The file is copied
     * byte for byte to backupDb, overwriting what is there, and the copy is checked, not the
     * original. The copy stays at backupDb afterwards.
     */
    public static boolean isValidBackupDb(File backupFile, String backupDb) {
        FileOutputStream fos = null;
        FileInputStream inputStream = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isvail = false;
        try {
            if (backupFile.exists()) {
                File tempDb = new File(backupDb);
                tempDb.createNewFile();
                File file = new File(backupFile.getAbsolutePath());
                fos = new FileOutputStream(tempDb);
                inputStream = new FileInputStream(file);
                byte[] buf = new byte[8192];
                while (true) {
                    int len = inputStream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                }
                // The copy is valid only if the period, user and note tables all exist
                boolean isvail2 = true;
                // openOrCreateDatabase opens the just-written copy. A file that is not a SQLite
                // database throws here, and the catch leaves the result false.
                db = SQLiteDatabase.openOrCreateDatabase(backupDb, (SQLiteDatabase.CursorFactory) null);
                cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='period';", null);
                if (cursor != null) {
                    // A query that returns no row counts as a missing table, the same as a count
                    // of 0.
                    isvail2 = cursor.moveToNext() && cursor.getInt(0) > 0;
                    cursor.close();
                } else {
                    isvail2 = false;
                }
                if (isvail2) {
                    cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='user';", null);
                    if (cursor != null) {
                        isvail2 = cursor.moveToNext() && cursor.getInt(0) > 0;
                        cursor.close();
                    } else {
                        isvail2 = false;
                    }
                }
                if (isvail2) {
                    cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='note';", null);
                    if (cursor != null) {
                        isvail2 = cursor.moveToNext() && cursor.getInt(0) > 0;
                        cursor.close();
                    } else {
                        isvail2 = false;
                    }
                }
                isvail = isvail2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return isvail;
    }

    /**
     * zipName is both the cache module and the folder the archive lands in. temp.zip inside it is
     * unpacked into that same folder, and FolderZipper's result is returned.
     */
    public static boolean unzipGeneration(Context context, String zipName) {
        FolderZipper folderZipper = new FolderZipper();
        String cacheDir = getGetBabyCacheDir(context, zipName);
        String tempDir = cacheDir + "/temp.zip";
        return folderZipper.unzipFolder(context, tempDir, cacheDir);
    }





    /**
     * Creates the folder with a single mkdirs, without the directory re-check the other getters
     * do.
     */
    public static String getBackupDbDir(Context context) {
        File sdcardFileDir = context.getExternalFilesDir("Backup_db");
        if (sdcardFileDir != null && !sdcardFileDir.exists()) {
            sdcardFileDir.mkdirs();
        }
        return sdcardFileDir == null ? "" : sdcardFileDir.getAbsolutePath();
    }



    /**
     * Matches the exact, case-sensitive name of a direct child only. Returns false when the folder
     * is missing or cannot be listed.
     */
    private static boolean hasFileNamed(File dir, String target) {
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File backup : listFiles) {
                if (backup.getName().equals(target)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a map from folder path to the ".baby" files in it. whatHand alone means storage is
     * not mounted. whatHand + 1 carries each visited folder path, and whatHand + 2 carries the
     * number of backups found in one folder.
     */
    public static LinkedHashMap<String, ArrayList<String>> scanBackupFiles(Handler handler, int whatHand) {
        boolean finded = true;
        LinkedHashMap<String, ArrayList<String>> result = new LinkedHashMap<>();
        if (!Environment.getExternalStorageState().equals("mounted")) {
            handler.sendEmptyMessage(whatHand);
            return result;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            // Worked example: "/storage/emulated/0" becomes "/storage". Its children whose path
            // contains "sdcard" in any case are then searched five levels deep.
            String root2 = trimToInnerPath(root);
            File dir = new File(root2);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    int length = files.length;
                    boolean finded2 = false;
                    for (int i = 0; i < length; i++) {
                        File file = files[i];
                        String path = file.getAbsolutePath();
                        if (path != null && path.toLowerCase().contains("sdcard")) {
                            scanDirectory(file, result, handler, whatHand, 5);
                            finded2 = true;
                        }
                    }
                    finded = finded2;
                } else {
                    finded = false;
                }
            } else {
                finded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            scanDirectory(new File(root), result, handler, whatHand, 7);
        }
        // If no child matched, or the top folder could not be listed, the full external storage
        // root is searched instead, seven levels deep.
        if (!finded) {
            scanDirectory(new File(root), result, handler, whatHand, 7);
        }
        return result;
    }

    /**
     * The decrypted text is always returned as is. When it contains the phrase checked below, a
     * tracking event is also logged through EventTracker.
     */
    public static String decryptString(Context context, String body) {
        EncryptUtils encryptUtils = new EncryptUtils();
        String backupString = encryptUtils.decrypt(context, body);
        if (backupString.contains("Please contact the developer")) {
            EventTracker.logSelectContent(context, "加密解密", "解密-失败-签名错误");
        }
        return backupString;
    }

    public static String readFileToString(File file) {
        FileInputStream inputStream = null;
        StringBuffer sb = new StringBuffer();
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from file.length() and filled by one read, then decoded with the
            // platform default charset. When opening or reading fails, an empty string is
            // returned.
            byte[] bytes = new byte[(int) file.length()];
            inputStream.read(bytes);
            sb.append(new String(bytes));
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    // Cuts the path back until only its top-level directory is left
    public static String trimToInnerPath(String path) {
        // Worked example: "/storage/emulated/0" becomes "/storage/emulated" on the first pass. The
        // second pass gives "/storage", where the first and last separator are the same, so the
        // loop stops.
        while (path.indexOf(File.separator) != path.lastIndexOf(File.separator)) {
            path = path.substring(path.indexOf(File.separator), path.lastIndexOf(File.separator));
            Log.e("root", path);
        }
        return path;
    }

    /**
     * limit counts the levels visited including root. With 5, root is visited at 5, its children
     * at 4, and so on down to 1, and calls made with 0 return at once.
     */
    private static void scanDirectory(File root, LinkedHashMap<String, ArrayList<String>> targetList, Handler handler, int whatHand, int limit) {
        if (root == null || !root.exists() || !root.isDirectory() || limit <= 0) {
            return;
        }
        int limitCount = limit;
        int limitCount2 = limitCount - 1;
        Message message = Message.obtain();
        message.what = whatHand + 1;
        message.obj = root.getAbsolutePath();
        // Sent for every folder entered, before its contents are read, so the caller can show
        // which folder is being searched.
        handler.sendMessage(message);
        File[] files = root.listFiles();
        if (files != null) {
            ArrayList<File> backupList = null;
            for (File file : files) {
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        // Subfolders are handled before this folder's own entry is put in the map.
                        // In the LinkedHashMap's order, deeper folders therefore come before their
                        // parents.
                        scanDirectory(file, targetList, handler, whatHand, limitCount2);
                    } else if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".baby")) {
                        if (backupList == null) {
                            backupList = new ArrayList<>();
                            backupList.add(file);
                        } else {
                            backupList.add(file);
                        }
                    }
                }
            }
            if (backupList != null && backupList.size() > 0) {
                // Newest backups first
                Collections.sort(backupList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
                ArrayList<String> backupStringList = new ArrayList<>();
                for (File file2 : backupList) {
                    backupStringList.add(file2.getAbsolutePath());
                }
                backupList.clear();
                Message msg2 = Message.obtain();
                msg2.what = whatHand + 2;
                msg2.arg1 = backupStringList.size();
                handler.sendMessage(msg2);
                // Only folders that hold at least one backup get an entry. The key is the folder's
                // absolute path, so an entry found again through another route is overwritten.
                targetList.put(root.getAbsolutePath(), backupStringList);
            }
        }
    }

    /**
     * Deletes only the direct children of the module's cache folder. File.delete fails on
     * non-empty subfolders, so those remain.
     */
    public static void clearGenerationCache(Context context, String module) {
        String dirPath = getGetBabyCacheDir(context, module);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns true only if the source exists and every byte was copied. A missing source leaves
     * the target untouched and returns false. Any throwable is caught, printed and turned into
     * false.
     */
    public static boolean copyFile(String sourceFilePath, String targetFilePath) {
        FileOutputStream fos = null;
        FileInputStream fin = null;
        boolean success = false;
        try {
            File sourceFile = new File(sourceFilePath);
            if (sourceFile.exists()) {
                File targetFile = new File(targetFilePath);
                // createNewFile is a no-op for an existing target, and the output stream below
                // then truncates it.
                targetFile.createNewFile();
                fos = new FileOutputStream(targetFile);
                fin = new FileInputStream(sourceFile);
                byte[] buf = new byte[8192];
                while (true) {
                    int len = fin.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                }
                success = true;
            }
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                return success;
            } catch (Error e4) {
                e4.printStackTrace();
                return success;
            }
            th.printStackTrace();
        }
        return success;
    }

    /**
     * A null or missing folder is a no-op. As in clearGenerationCache, only direct children are
     * deleted, and non-empty subfolders stay.
     */
    public static void clearDirectory(File destDir) {
        if (destDir == null || !destDir.exists()) {
            return;
        }
        File[] files = destDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
