/*
 * Restores users, periods and notes from a backup document. extractBackup opens the URI, checks
 * the version in the serialized header, copies the rest to temp.zip in the restore cache folder,
 * unzips it and lists the entries by suffix. It also stores the backup's time-zone difference in
 * timezoneOffset, which readPeriods passes to parsePeriods, so that field holds a meaningful value
 * only after an extraction. readUsers and readPeriods clear the cache when they finish.
 * listNoteFiles leaves the cache in place, so each file it returns can later be passed to
 * readNotes.
 */
package app.backup3;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.backup.BackupUtils;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;
import lanbevo.getpregnant.getbaby.flo.utils.sync.merge.MergeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestorer {
    private String folderName = "restore";
    /**
     * Millisecond difference between the backup's raw time-zone offset and the device's, set by
     * each extractBackup call; -1 is used only as a sentinel while parsing.
     */
    private long timezoneOffset = -1;

    /**
     * Returns the unzipped files whose names end in suffix, or null if the URI can't be opened or
     * unzipping fails; a failed header read and a too-new backup propagate as exceptions.
     */
    private File[] extractBackup(Context context,Uri uri, final String suffix) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream;
        try {
            inputStream = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The ObjectInputStream constructor reads and checks a serialization stream header, so the
        // document must begin with one; the three ints follow it.
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
        objectInputStream.readInt();
        // Only the second int is used: a backup with a higher version than PeriodSettings reports
        // is refused.
        int version = objectInputStream.readInt();
        int magicNum = PeriodSettings.getInstance().version;
        if (version > magicNum) {
            objectInputStream.close();
            inputStream.close();
            throw new MergeException("restore", "need update app");
        }

        objectInputStream.readInt();

        // Clearing first keeps files left from an earlier restore out of the listings below.
        BackupUtils.clearGenerationCache(context, folderName);
        String backupFolder = BackupUtils.getGetBabyCacheDir(context, folderName);

        // 头部之后的内容为压缩包
        File tempZipFile = new File(backupFolder + "/temp.zip");
        if(!tempZipFile .exists())
            tempZipFile .createNewFile();
        FileOutputStream fos = new FileOutputStream(tempZipFile);
        int temp = 0;
        byte[] buffer = new byte[8192];
        // Copies every byte after the header into the zip, 8192 bytes at a time.
        while((temp= objectInputStream.read(buffer)) != -1)
            fos.write(buffer, 0, temp);
        fos.flush();
        fos.close();

        objectInputStream.close();
        inputStream.close();
        boolean unzipResult = BackupUtils.unzipGeneration(context, folderName);
        if(unzipResult) {
            File file = new File(backupFolder);
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(suffix)) {
                        return true;
                    }
                    return false;
                }
            });

            File[] files2 = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".timezone")) {
                        return true;
                    }
                    return false;
                }
            });

            // Reset so a value from an earlier call never carries into this one; if several
            // .timezone files carry rawoffset, the last one listed wins.
            timezoneOffset = -1;
            if (files2 != null && files2.length > 0) {
                for (File file2 : files2) {
                    String timezoneJsonContent = BackupUtils.readFileToString(file2);
                    if (timezoneJsonContent != null) {
                        Log.e("backupFileTimezone", timezoneJsonContent);
                        try {
                            JSONObject jsonObject = new JSONObject(timezoneJsonContent);
                            if (jsonObject.has("rawoffset"))
                                timezoneOffset = jsonObject.optLong("rawoffset");
                        } catch (JSONException e) {
                            // Malformed JSON falls back to the no-information sentinel.
                            timezoneOffset = -1;
                        }
                    }
                }
            }

            long currTimezoneOffset = TimeZone.getDefault().getRawOffset();
            // Example: a backup made at UTC+8 (rawoffset 28800000) and restored at UTC (0) logs a
            // difference of 8.0 hours and leaves timezoneOffset at 28800000.
            if (timezoneOffset != currTimezoneOffset)
                EventTracker.logSelectContent(context, "恢复数据", "时区不同-" + (timezoneOffset - currTimezoneOffset) / (3600 * 1000f) + "小时");
            // 保存备份时区与当前时区的差值，没有时区信息时为 0
            timezoneOffset = timezoneOffset == -1 ? 0 : (timezoneOffset - currTimezoneOffset);

            return files;
        }
        return null;
    }


    /**
     * Entries that are not JSON objects, or that User rejects with JSONException, are skipped, so
     * the result may be shorter than the array.
     */
    public ArrayList<User> parseUsers(JSONArray array) {
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                users.add(new User(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    public ArrayList<User> readUsers(Context context, Uri uri) throws IOException {
        ArrayList<User> usersList = new ArrayList<>();
        // Each .user file holds an encrypted JSON array; a file that fails to read, decrypt or
        // parse is skipped and the other files still count.
        File[] backupFiles = extractBackup(context, uri,".user");
        if (backupFiles != null) {
            for (File backupFile : backupFiles) {
                try {
                    String encryptString = BackupUtils.readFileToString(backupFile);
                    JSONArray array = new JSONArray(BackupUtils.decryptString(context, encryptString));
                    usersList.addAll(parseUsers(array));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when extraction returned null, removing whatever was extracted.
        BackupUtils.clearGenerationCache(context, folderName);
        return usersList;
    }


    public ArrayList<PeriodCompat> readPeriods(Context context, Uri uri) throws IOException {
        ArrayList<PeriodCompat> periodsList = new ArrayList<>();
        File[] backupFiles = extractBackup(context, uri,".period");
        if (backupFiles != null) {
            for (File backupFile : backupFiles) {
                try {
                    String encryptString = BackupUtils.readFileToString(backupFile);
                    JSONArray array = new JSONArray(BackupUtils.decryptString(context, encryptString));
                    // timezoneOffset here is the value extractBackup just computed, so this call
                    // must come after it.
                    periodsList.addAll(parsePeriods(array, timezoneOffset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        BackupUtils.clearGenerationCache(context, folderName);
        return periodsList;
    }


    private ArrayList<PeriodCompat> parsePeriods(JSONArray array, long offsetTime) {
        ArrayList<PeriodCompat> periods = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                PeriodCompat compat = new PeriodCompat();
                // A db_start value is kept as stored; otherwise start is shifted by offsetTime,
                // for example start 1000000000000 with an 8-hour offset becomes 1000028800000.
                if (jsonObject.has("db_start"))
                    compat.setDbStart(jsonObject.optLong("db_start"));
                else compat.setStart(jsonObject.optLong("start") + offsetTime);
                // Missing keys read as 0 or false through the opt getters, and a temp1 string
                // becomes the note.
                compat.setPeriod(jsonObject.optInt("period"));
                compat.setCycle(jsonObject.optInt("cycle"));
                compat.setUid(jsonObject.optInt("uid"));
                compat.setPregnancy(jsonObject.optBoolean("pregnancy"));
                compat.setPregnancyDate(jsonObject.optInt("pregnancy_date"));
                if (jsonObject.has("temp1"))
                    compat.setNote(jsonObject.optString("temp1"));
                periods.add(compat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return periods;
    }


    public File[] listNoteFiles(Context context, Uri uri) throws IOException {
        ArrayList<Note> notesList = new ArrayList<>();
        // Returns the extracted .note files without clearing the cache, so readNotes can still
        // read them; the next extraction removes them.
        return extractBackup(context, uri,".note");
    }


    /**
     * Reads one extracted note file; any read, decrypt or parse failure yields an empty list
     * instead of an exception.
     */
    public ArrayList<Note> readNotes(Context context, File file) throws IOException {
        ArrayList<Note> notesList = new ArrayList<>();
        try {
            String encryptString = BackupUtils.readFileToString(file);
            JSONArray array = null;
            StringBuffer strBuff = new StringBuffer();
            // 长内容按 12000 字符分段解密
            if (encryptString.length() > 12000) {
                strBuff.append(BackupUtils.decryptString(context, encryptString.substring(0, 12000)));
                for (int i = 0; i < encryptString.length() / 12000; i++) {
                    if (i == encryptString.length() / 12000 - 1) {
                        strBuff.append(BackupUtils.decryptString(context, encryptString.substring((i + 1) * 12000)));
                    } else {
                        strBuff.append(BackupUtils.decryptString(context, encryptString.substring((i + 1) * 12000, (i + 2) * 12000)));
                    }
                }
                array = new JSONArray(strBuff.toString());
            }else
                array = new JSONArray(BackupUtils.decryptString(context, encryptString));
            notesList.addAll(parseNotes(array));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesList;
    }

    /**
     * As in parseUsers, entries that fail with JSONException are skipped.
     */
    public ArrayList<Note> parseNotes(JSONArray array) {
        ArrayList<Note> notes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                notes.add(new Note(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notes;
    }
}
