/*
 * Restores app data from a backup stream. It reads a short object-stream header, copies the rest
 * into a zip in a restore cache directory and unzips it, then decrypts the period, user and note
 * files, parses them and writes them to the SQLite tables in one transaction. After a successful
 * import it makes the backup's user id current, rebuilds the shared preferences from that user
 * row's settings JSON, reloads periods, sets the generation number and resets the backup flags.
 * restoreFromUri and restoreFromFile only open the input and hand it to restoreFromStream.
 * restoreFromFile also calls BackupUtils.isValidBackupDb on the live database before the import,
 * and again with the arguments swapped after a failed one.
 */
package app.restore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.alarm.PeriodCache;
import app.backup.AppPrefs;
import app.backup.BackupUtils;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup3.InstanceHolder;
import app.database.DataAccess;
import app.database.PeriodDbHelper;
import app.period.config.PeriodSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.TimeZone;

import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责从备份文件或输入流恢复数据库的所有数据，包括解压、读取加密内容、解析JSON、写入数据库并同步偏好设置。
 */
public class DataRestorer {

    /**
     * 从URI（如外部文件）打开输入流并调用核心恢复方法。
     */
    public int restoreFromUri(Context context, Uri uri, boolean isRestore) {
        InputStream inputStream;
        ContentResolver cr = context.getContentResolver();
        try {
            // A FileNotFoundException from the resolver returns -1 before restoreFromStream is
            // reached, so that method's own result codes apply only once a stream is open.
            inputStream = cr.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        // The open stream is passed on without being closed here; restoreFromStream closes it once
        // it has copied the payload to the temporary zip.
        return restoreFromStream(context, inputStream, isRestore);
    }

    /**
     * 将JSON数组转换为用户对象列表。
     */
    public ArrayList<User> parseUsers(JSONArray jsonArray) {
        // Each array element goes through the User(JSONObject) constructor. An element that raises
        // JSONException is printed and skipped, so the result can be shorter than the input, and
        // an empty array yields an empty list.
        ArrayList<User> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo = jsonArray.getJSONObject(i);
                User u = new User(jo);
                list.add(u);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 恢复偏好设置：先清空所有键值，再从JSON字符串中逐项写入。
     * 特别处理“已备份时间”字段，确保恢复后不会退回到旧的备份时间。
     */
    private void restorePreferences(Context context, String sharedPreferencesStr) {
        // Read before the wipe below, because the wipe removes it; it is written back afterwards
        // so that a restore does not move the last backup time backwards.
        long currentLastBackupTime = SettingsUtils.getLastBackupTime(context);
        SharedPreferences sharedPreferences = SettingsUtils.getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The wipe is applied at once, so the current keys are gone even when the JSON below is
        // empty or fails to parse.
        editor.clear();
        editor.apply();

        // With null or empty settings, only the saved last backup time is written back and every
        // other key stays cleared.
        if (sharedPreferencesStr == null || sharedPreferencesStr.equals("")) {
            editor.putLong("last_backup_time", currentLastBackupTime);
            editor.apply();
            return;
        }
        sharedPreferences = SettingsUtils.getPreferences(context);
        editor = sharedPreferences.edit();

        try {
            // The JSON groups entries by type under the keys "1" to "5". Each group is an array of
            // objects with "key" and "value", and a missing group is skipped.
            JSONObject jsonObject = new JSONObject(sharedPreferencesStr);
            JSONArray jsonArray = new JSONArray();

            // 1: integer
            if (jsonObject.has("1")) {
                jsonArray = jsonObject.getJSONArray("1");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    // last_period_modify_time is the only key in the integer group that is stored
                    // as a long.
                    if (jsonObject2.getString("key").equals("last_period_modify_time")) {
                        editor.putLong(jsonObject2.getString("key"), jsonObject2.getLong("value"));
                    } else {
                        editor.putInt(jsonObject2.getString("key"), jsonObject2.getInt("value"));
                    }
                }
            }
            // 2: string
            if (jsonObject.has("2")) {
                jsonArray = jsonObject.getJSONArray("2");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    editor.putString(jsonObject2.getString("key"), jsonObject2.getString("value"));
                }
            }
            // 3: boolean
            if (jsonObject.has("3")) {
                jsonArray = jsonObject.getJSONArray("3");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    editor.putBoolean(jsonObject2.getString("key"), jsonObject2.getBoolean("value"));
                }
            }
            // 4: long
            boolean containLastBackupTime = false;
            if (jsonObject.has("4")) {
                jsonArray = jsonObject.getJSONArray("4");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String key = jsonObject2.getString("key");
                    long value = jsonObject2.getLong("value");
                    if (key.equals("last_backup_time")) {
                        containLastBackupTime = true;
                        // The newer of the two times wins: a current time of 5000 against a
                        // backed-up 3000 stores 5000, and a current 3000 against a backed-up 5000
                        // also stores 5000.
                        value = currentLastBackupTime > value ? currentLastBackupTime : value;
                    }
                    editor.putLong(key, value);
                }
            }
            if (!containLastBackupTime) {
                editor.putLong("last_backup_time", currentLastBackupTime);
            }
            // 5: float
            if (jsonObject.has("5")) {
                jsonArray = jsonObject.getJSONArray("5");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    // Values are read as double and narrowed to float, so precision beyond what a
                    // float holds is lost.
                    editor.putFloat(jsonObject2.getString("key"), (float) jsonObject2.getDouble("value"));
                }
            }
            // A JSONException anywhere above jumps to the catch before this apply, so none of
            // these puts are saved, while the earlier clear already was.
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流中读取文件头（含备份版本和UID），将其余内容写成zip并解压，读取各类型文件（用户、周期、笔记等），解析后写入数据库并同步偏好和缓存。
     *
     * @param context   上下文
     * @param is        输入流
     * @param isRestore 为true时由DataAccess.removeDatabase决定是否保留现有数据
     * @return 返回-1=异常，0=成功，2=文件损坏，3=只读或无权限，4=空间不足，5=文件不存在
     */
    public int restoreFromStream(Context context, InputStream is, boolean isRestore) {
        int ret = 0;
        ObjectInputStream ois;
        // The whole restore holds the lock of the InstanceHolder instance, so it never overlaps
        // with other code that synchronizes on that same object.
        synchronized (InstanceHolder.getInstance()) {
            // 暂存当前的世代号
            int tempGeneration = AppPrefs.getGeneration(context);
            try {
                // The payload starts with three ints written through an object stream. The first
                // is read and dropped, then come the backup version, used only in the tracking
                // event, and the user id. A stream without a valid object-stream header throws
                // StreamCorruptedException, and the method returns 2.
                ois = new ObjectInputStream(is);
                ois.readInt();
                int backupVersion = ois.readInt();
                int fileUID = ois.readInt();
                // The restore cache is emptied before temp.zip is written, so files left by an
                // earlier run are not read as part of this backup.
                BackupUtils.clearGenerationCache(context, "restore");
                String cacheDir = BackupUtils.getGetBabyCacheDir(context, "restore");
                String localFile = cacheDir + "/temp.zip";
                File f = new File(localFile);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Opening without append truncates any existing temp.zip. Everything after the
                // header ints is then copied into it in 8192-byte chunks until read returns -1.
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    byte[] buffer = new byte[8192];
                    int actual;
                    while ((actual = ois.read(buffer)) != -1) {
                        fos.write(buffer, 0, actual);
                    }
                    fos.flush();
                } finally {
                    // The nested finally blocks attempt each close even if an earlier one throws,
                    // in this order: the zip output, then the object stream, then the caller's
                    // stream.
                    try {
                        fos.close();
                    } finally {
                        try {
                            ois.close();
                        } finally {
                            is.close();
                        }
                    }
                }
                // When unzipping fails, this block is skipped, the cache is cleared after the try,
                // and the method returns -1.
                if (BackupUtils.unzipGeneration(context, "restore")) {
                    File file = new File(cacheDir);
                    File[] userFiles;
                    File[] periodFiles;
                    File[] noteFiles;
                    File[] kickFiles;
                    File[] generationFiles;
                    File[] backupTimezoneFiles;
                    File[] backupDesFiles;
                    int currentGeneration = 0;
                    long backupTimezoneOffset = -1;
                    long nowTimezone = 0;
                    long timezoneOffset = 0;
                    // Extracted entries are chosen by file-name suffix only. listFiles returns
                    // null if the directory cannot be listed and an empty array when nothing
                    // matches.
                    userFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".user");
                        }
                    });
                    periodFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".period");
                        }
                    });
                    noteFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".note");
                        }
                    });
                    kickFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".kick");
                        }
                    });
                    generationFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".generation");
                        }
                    });
                    // 用来记录备份时的时区
                    backupTimezoneFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".timezone");
                        }
                    });
                    backupDesFiles = file.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".info");
                        }
                    });

                    // The text of .info files is only logged; nothing in them affects the import.
                    if (backupDesFiles != null && backupDesFiles.length > 0) {
                        for (File f_des : backupDesFiles) {
                            String backupFileInfoStr = BackupUtils.readFileToString(f_des);
                            if (backupFileInfoStr != null) {
                                Log.e("backupFileInfo", backupFileInfoStr);
                            }
                        }
                    }
                    // 取得一下备份时的时区
                    if (backupTimezoneFiles != null && backupTimezoneFiles.length > 0) {
                        // Each .timezone file is JSON with a rawoffset field in milliseconds. When
                        // several files exist, the last one read wins, and a file that fails to
                        // parse resets the offset to -1, which stands for unknown.
                        for (File backupTimezoneFile : backupTimezoneFiles) {
                            String backupTimezoneFileStr = BackupUtils.readFileToString(backupTimezoneFile);
                            if (backupTimezoneFileStr != null) {
                                Log.e("backupFileTimezone", backupTimezoneFileStr);
                                try {
                                    JSONObject user = new JSONObject(backupTimezoneFileStr);
                                    if (user.has("rawoffset")) {
                                        backupTimezoneOffset = user.optLong("rawoffset");
                                    }
                                } catch (JSONException e) {
                                    backupTimezoneOffset = -1;
                                }
                            }
                        }
                    }
                    // getRawOffset ignores daylight saving, so only standard offsets are compared.
                    nowTimezone = TimeZone.getDefault().getRawOffset();
                    if (backupTimezoneOffset != -1 && backupTimezoneOffset != nowTimezone) {
                        // Dividing milliseconds by 3,600,000 gives hours: a backup taken at UTC+8
                        // (28,800,000) and restored at UTC+0 logs a difference of 8.0.
                        float tdiff = (backupTimezoneOffset - nowTimezone) / 3.6E06F;
                        EventTracker.logSelectContent(context, "恢复数据", "时区不同-" + tdiff + "小时");
                    }
                    // An unknown backup zone gives a shift of 0. Otherwise the shift is the backup
                    // offset minus the current offset, 28,800,000 in the example above, and
                    // parsePeriods adds it to start times that lack db_start.
                    timezoneOffset = backupTimezoneOffset == -1 ? 0 : backupTimezoneOffset - nowTimezone;

                    //*****************************************导入数据库，开始**************************************
                    String userSettings = null;
                    // isRestore is passed through unchanged. restoreDatabase commits the changes
                    // to all three tables together or returns false with none of them kept.
                    boolean isSuccess = restoreDatabase(context, periodFiles, userFiles, noteFiles, kickFiles, timezoneOffset, isRestore);
                    if (isSuccess) {
                        // Each non-empty .generation file is parsed as an int, and the last one
                        // read wins; if every file is empty, currentGeneration stays 0.
                        if (generationFiles.length > 0) {//取得备份时的世代号
                            for (File generationFile : generationFiles) {
                                String sWeek = BackupUtils.readFileToString(generationFile);
                                if (sWeek != null && !sWeek.equals("")) {
                                    currentGeneration = Integer.parseInt(sWeek);
                                }
                            }
                        } else {//将最新备份数据写入世代文件夹
                            // In this branch currentGeneration stays 0, so the generation saved at
                            // the start is used again below.
                            BackupUtils.copyLatestAutoBackup(context);
                        }
                    }
                    // The extracted files are no longer needed once the import has run, so the
                    // cache is cleared whether or not the import succeeded.
                    BackupUtils.clearGenerationCache(context, "restore");
                    if (isSuccess) {
                        // The user id from the header becomes the current uid. The restored user
                        // row with that id supplies the preferences JSON from its setting column;
                        // when no such row exists, the preferences are left untouched.
                        SettingsUtils.setUid(context, fileUID);
                        User u = DataAccess.queryUser(context, fileUID, false);
                        if (u != null) {
                            userSettings = u.getSetting();
                            //*****************************************导入偏好，开始****************************************
                            restorePreferences(context, userSettings);
                        }

                        //*****************************************抽取数据再重置数据区始********************************
                        PeriodSettings.getInstance().reloadPeriods(context);
                        //*****************************************重置世代**********************************************
                        if (currentGeneration == 0) {
                            AppPrefs.setGeneration(context, tempGeneration);
                        } else {
                            AppPrefs.setGeneration(context, currentGeneration);
                        }
                        //*****************************************重置数据状态标记*************************************
                        SettingsUtils.setDataChanged(context, false);
                        // These flags are reset only on success; a failed import leaves them as
                        // they were.
                        SettingsUtils.setBackupPending(context, false);

                        //重置动态提醒缓存
                        PeriodCache.getInstance().refreshCache(context, true);
                    }
                    // Returns 0 on success and -1 otherwise. The tracking event records the
                    // header's backup version and the outcome.
                    ret = isSuccess ? 0 : -1;
                    EventTracker.logSelectContent(context, "恢复数据", "备份文件-" + backupVersion + (ret == 0 ? "-成功" : "-失败"));
                    BackupUtils.clearGenerationCache(context, "restore");
                    return ret;
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, which it extends, so it
                // returns -1 instead of going through the message checks below.
                e.printStackTrace();
                BackupUtils.clearGenerationCache(context, "restore");
                return -1;
            } catch (StreamCorruptedException e2) {
                // StreamCorruptedException is also an IOException. It reports a bad object-stream
                // header or bad block data and returns 2.
                e2.printStackTrace();
                BackupUtils.clearGenerationCache(context, "restore");
                return 2;
            } catch (IOException e3) {
                e3.printStackTrace();
                // Concatenating with an empty string turns a null message into the text "null", so
                // the contains checks below cannot throw.
                String errorMsg = "" + e3.getMessage();
                // Errors are sorted by errno name or its usual message text: EROFS or EACCES give
                // 3, ENOSPC gives 4 and ENOENT gives 5; anything else gives -1.
                if (errorMsg.contains("EROFS") || errorMsg.contains("Read-only") || errorMsg.contains("EACCES") || errorMsg.contains("Permission denied")) {
                    BackupUtils.clearGenerationCache(context, "restore");
                    return 3;
                } else if (errorMsg.contains("ENOSPC") || errorMsg.contains("No space left")) {
                    BackupUtils.clearGenerationCache(context, "restore");
                    return 4;
                } else if (errorMsg.contains("ENOENT") || errorMsg.contains("No such file or directory")) {
                    BackupUtils.clearGenerationCache(context, "restore");
                    return 5;
                }
                BackupUtils.clearGenerationCache(context, "restore");
                return -1;

            } catch (Exception e4) {
                e4.printStackTrace();
                BackupUtils.clearGenerationCache(context, "restore");
                return -1;
            } catch (Throwable t) {
                // Throwables that are not Exceptions still clear the cache and are then rethrown
                // to the caller.
                BackupUtils.clearGenerationCache(context, "restore");
                throw t;
            }
            // Reached only when unzipping failed, which leads to the -1 returned after the lock is
            // released.
            BackupUtils.clearGenerationCache(context, "restore");
        }
        return -1;
    }

    /**
     * 从文件路径恢复。先用isValidBackupDb处理当前数据库与备份路径（内部路径失败且外部存储可用时改用外部路径），
     * 再打开文件调用从流恢复；恢复失败时反向处理以还原数据库，最后清理备份目录。
     *
     * @param path       备份文件路径
     * @return           恢复结果码，同restoreFromStream
     */
    public int restoreFromFile(Context context, String path) {
        int i = -1;
        FileInputStream is = null;
        // A null path returns -1 before the database or any backup path is touched.
        if (path == null) {
            return i;
        }
        try {
            boolean autoRestore1 = false;
            String oriPath = null;
            File f;
            File des = null;
            File backupDbFile1 = null;
            boolean isValidDb = false;


            // The live database file and a backup path are passed to BackupUtils.isValidBackupDb.
            // Its result becomes the isRestore flag, so DataAccess.removeDatabase runs during the
            // import only when this step returned true.
            oriPath = BackupUtils.getBackupDbPath(context)
                    + "/APP.db";
            backupDbFile1 = context
                    .getDatabasePath("APP.db");
            isValidDb = BackupUtils.isValidBackupDb(backupDbFile1, oriPath);
            // 内部路径失败且外部存储可用时改用外部路径
            if (!isValidDb && Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                oriPath = BackupUtils.getBackupDbDir(context)
                        + "/APP.db";
                isValidDb = BackupUtils.isValidBackupDb(backupDbFile1,
                        oriPath);
            }
            autoRestore1 = isValidDb;

            // restoreFromStream handles its own exceptions, so a FileNotFoundException caught
            // below comes from opening this file, after isValidBackupDb has already run.
            f = new File(path);
            is = new FileInputStream(f);
            i = restoreFromStream(context, is, autoRestore1);


            // des points at whichever backup path was chosen last above.
            des = new File(oriPath);
            // 恢复失败时用先前的副本还原数据库文件
            if (autoRestore1 && i != 0) {
                // The same helper is called with the arguments swapped, backup path first and live
                // database path second. This happens only when the first call returned true and
                // the import returned anything other than 0.
                BackupUtils.isValidBackupDb(des,
                        backupDbFile1.getAbsolutePath());
            }
            // The directory that holds des is cleared whenever des exists, after a success as well
            // as after a failure.
            if (des.exists()) {
                BackupUtils.clearDirectory(des.getParentFile());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // restoreFromStream normally closes the stream already. Closing a FileInputStream a
            // second time has no effect, and this close also covers the case where the stream was
            // opened but the call did not complete.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return i;
    }

    /**
     * 解析经期数据的JSON数组为PeriodCompat对象列表，支持开始时间偏移量。
     * @param timezoneOffset 时区偏移（毫秒）
     */
    private ArrayList<PeriodCompat> parsePeriods(JSONArray jsonArray, long timezoneOffset) {
        ArrayList<PeriodCompat> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo = jsonArray.getJSONObject(i);
                PeriodCompat u = new PeriodCompat();
                // A stored db_start is copied unchanged. Only entries without it use start plus
                // the timezone shift, so with a shift of 3,600,000 a start of 10,000,000 becomes
                // 13,600,000.
                if (jo.has("db_start")) {
                    u.setDbStart(jo.optLong("db_start"));
                } else {
                    u.setStart(jo.optLong("start") + timezoneOffset);
                }
                // Missing fields fall back to the opt defaults: 0 for the ints and false for
                // pregnancy.
                u.setPeriod(jo.optInt("period"));
                u.setCycle(jo.optInt("cycle"));
                u.setUid(jo.optInt("uid"));
                u.setPregnancy(jo.optBoolean("pregnancy"));
                u.setPregnancyDate(jo.optInt("pregnancy_date"));
                // temp1 is copied into the note only when present; otherwise the PeriodCompat
                // default is kept.
                if (jo.has("temp1")) {
                    u.setNote(jo.optString("temp1"));
                }
                list.add(u);
            } catch (JSONException e) {
                // Only an element that is not a JSON object throws here; it is printed and
                // skipped.
                e.printStackTrace();
                continue;
            }
        }
        return list;
    }

    /**
     * 解析笔记数据的JSON数组为Note对象列表。
     */
    public ArrayList<Note> parseNotes(JSONArray jsonArray) {
        // Each element goes through the Note(JSONObject) constructor, and elements that raise
        // JSONException are printed and skipped.
        ArrayList<Note> list = new ArrayList<Note>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo = jsonArray.getJSONObject(i);
                Note u = new Note(jo);
                list.add(u);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }
        return list;
    }

    /**
     * 数据库恢复：在事务中依次清空周期表、用户表、笔记表（如需要），并将解析后的数据插入。
     * isRestore为true时由DataAccess.removeDatabase决定是否保留现有数据（保留时不清空表）。
     *
     * @return true=成功，false=失败
     */
    private boolean restoreDatabase(Context context, File[] periodFiles, File[] userFiles, File[] noteFiles, File[] kickFiles, long timezoneOffset, boolean isRestore) {
        SQLiteDatabase writableDatabase = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            // When isRestore is false, the tables are emptied. Otherwise DataAccess.removeDatabase
            // runs first, and its return value decides whether existing rows are kept.
            boolean isKeepData = false;
            if (isRestore) {
                isKeepData = DataAccess.removeDatabase(context);
            }

            // The helper is created after removeDatabase, so it opens whatever database exists at
            // that point.
            dbHelper = new PeriodDbHelper(context);
            writableDatabase = dbHelper.getWritableDatabase();
            // 开启事务
            writableDatabase.beginTransaction();
            // Deletes and inserts for all three tables share one transaction, so an exception in
            // any file rolls back every change, including the deletes.
            if (!isKeepData) // 数据清空/保留选项，已备份过的数据库文件做参考，
            {
                // 清空原始数据
                writableDatabase.delete("period", null, null);
            }
            if (periodFiles != null) {
                for (File f_period : periodFiles) {
                    // Each file is read as text, decrypted with BackupUtils.decryptString and
                    // parsed as a single JSON array. An exception at any of these steps aborts the
                    // whole import through the catch below.
                    String fileString = BackupUtils.readFileToString(f_period);
                    String decryptString = BackupUtils.decryptString(context, fileString);
                    JSONArray jsonArray = new JSONArray(decryptString);
                    // 解析数据，导入到数据库
                    ArrayList<PeriodCompat> list = parsePeriods(jsonArray, timezoneOffset);
                    for (PeriodCompat period : list) {
                        ContentValues values = new ContentValues();
                        // getDbStart goes to menses_start, getPeriodOrZero(true) to menses_length,
                        // and the cycle to period_length.
                        values.put("menses_start", period.getDbStart());
                        values.put("menses_length", period.getPeriodOrZero(true));
                        values.put("period_length", period.getCycle());
                        values.put("uid", period.getUid());
                        values.put("pregnancy", period.isPregnancy() ? 1 : 0);
                        values.put("pregnancy_date", period.getPregnancyDate());
                        values.put("temp1", period.getNote());
                        writableDatabase.insert("period", null, values);
                        values.clear();
                    }
                    list.clear();
                }
            }

            //delete user info
            if (!isKeepData) {
                writableDatabase.delete("user", null, null);
            }
            if (userFiles != null) {
                for (File f_user : userFiles) {
                    String fileString = BackupUtils.readFileToString(f_user);
                    String decryptString = BackupUtils.decryptString(context, fileString);
                    JSONArray jsonArray = new JSONArray(decryptString);

                    ArrayList<User> list = parseUsers(jsonArray);
                    for (User user : list) {
                        ContentValues values = new ContentValues();
                        // The second uid put overwrites the first with the same value. The user's
                        // token is stored in the avatar column.
                        values.put("uid", user.getUid());
                        values.put("email", user.getEmail());
                        values.put("password", user.getPassword());
                        values.put("username", user.getName());
                        values.put("uid", user.getUid());
                        values.put("setting", user.getSetting());
                        values.put("pwd_type", user.getPwdType());
                        values.put("avatar", user.getToken());
                        writableDatabase.insert("user", null, values);
                        values.clear();
                    }
                    list.clear();
                }
            }


            //delete note info
            if (!isKeepData) {
                writableDatabase.delete("note", null, null);
            }

            if (noteFiles != null) {
                for (File f_note : noteFiles) {
                    String s_note = BackupUtils.readFileToString(f_note);
                    StringBuffer sb_note = new StringBuffer();
                    JSONArray jsonArray = null;
                    String noteStr = null;
                    // 较长的内容按12000个字符分段解密
                    if (s_note.length() > 12000) {
                        sb_note.append(BackupUtils.decryptString(context, s_note.substring(0, 12000)));
                        for (int i = 0; i < s_note.length() / 12000; i++) {
                            // The last pass takes everything from its start to the end. A length
                            // that is an exact multiple of 12000, such as 24000, therefore ends
                            // with substring(24000), an empty string.
                            if (i == s_note.length() / 12000 - 1) {
                                sb_note.append(BackupUtils.decryptString(context, s_note.substring((i + 1) * 12000)));
                            } else {
                                sb_note.append(BackupUtils.decryptString(context, s_note.substring((i + 1) * 12000, (i + 2) * 12000)));
                            }
                        }
                        noteStr = sb_note.toString();
                        jsonArray = new JSONArray(noteStr);
                    } else {
                        jsonArray = new JSONArray(BackupUtils.decryptString(context, s_note));
                    }

                    ArrayList<Note> list = parseNotes(jsonArray);
                    for (Note note : list) {
                        ContentValues values = new ContentValues();
                        // getDbDate goes to date and getExtras to cervix. The sex and test columns
                        // take the JSON strings from getSexJson and getTestsJson.
                        values.put("uid", note.getUid());
                        values.put("date", note.getDbDate());
                        values.put("note", note.getNote());
                        values.put("sex", note.getSexJson());
                        values.put("flow", note.getFlow());
                        values.put("temperature", note.getTemperature());
                        values.put("symptoms", note.getSymptom());
                        values.put("test", note.getTestsJson());
                        values.put("cervix", note.getExtras());
                        values.put("temp1", note.getTemp1());
                        writableDatabase.insert("note", null, values);
                        values.clear();
                    }
                    list.clear();
                }
            }

            // The transaction is marked successful before endTransaction; without that mark,
            // endTransaction would roll everything back.
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the open transaction is ended without being marked successful, which
            // rolls it back. The database and helper are then closed before returning false.
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction())
                    writableDatabase.endTransaction();
                writableDatabase.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            return false;
        } catch (Throwable t) {
            // Throwables that are not Exceptions get the same rollback and closing, then propagate
            // to the caller.
            if (writableDatabase != null) {
                if (writableDatabase.inTransaction())
                    writableDatabase.endTransaction();
                writableDatabase.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            throw t;
        }
        // On success, the database and helper are closed here. dbHelper is not null at this point,
        // because it was created before getWritableDatabase ran.
        if (writableDatabase != null) {
            writableDatabase.close();
        }
        dbHelper.close();
        return true;
    }
}
