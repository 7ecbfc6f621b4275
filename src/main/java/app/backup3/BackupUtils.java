/*
 * Builds an encrypted backup file and then checks it by reading it back. Settings are first stored
 * in the database through DataAccess. Timezone, generation, version info, users, periods and notes
 * are then written as chunk files into a cache directory. That directory is zipped and written
 * after a three-int object-stream header. createBackup chooses a unique file name, calls
 * writeBackupFile and, for auto backups, records the new generation and copies the result.
 * verifyBackup unpacks the written file and compares record counts with those saved. Failures come
 * back as string codes instead of a path, and isSavedPath tells the two apart.
 */
package app.backup3;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup2.FolderZipper;
import app.database.DataAccess;
import app.period.config.PeriodSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import ltd.simpledesign.encryptlib.EncryptUtils;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUtils {
    /**
     * Serializes every user that queryUsers returns into one JSON array, encrypts it as text and
     * writes it as chunk 1.user. The returned count is what verifyBackup compares with the
     * decrypted array length. mediaPath is the database path chosen in writeBackupFile.
     */
    private int saveUsers(Context context, String mediaPath,
                          boolean onlyVisibleData, boolean isAutoBackup) throws IOException {
        JSONArray jaUser = new JSONArray();
        ArrayList<User> userList = DataAccess.queryUsers(context, mediaPath, onlyVisibleData);
        for (User user: userList){
            jaUser.put(user.toJson());
        }
        writeChunk(context
                , cryptText(context, jaUser.toString()).getBytes()
                ,1, ".user", isAutoBackup);
        return userList.size();
    }

    /**
     * Sorts every shared-preference entry into typed arrays under keys "1" to "6" and stores the
     * JSON through DataAccess.updateUserSetting, not as a chunk. Example: {uid=0, name="x"}
     * becomes "1":[{"key":"uid","value":0}] and "2":[{"key":"name","value":"x"}]. A value of any
     * type not tested below falls through every branch and is not stored.
     */
    public void savePreferences(Context context, String mediaPath, boolean onlyVisibleData) {
        JSONObject jobj = new JSONObject(); //root
        JSONArray jarrInt = new JSONArray();
        JSONArray jarrString = new JSONArray();
        JSONArray jarrBoolean = new JSONArray();
        JSONArray jarrLong = new JSONArray();
        JSONArray jarrFloat = new JSONArray();
        JSONArray jarrDouble = new JSONArray();

        // The arrays are attached before the loop so each type branch can fetch its array by key.
        try {
            jobj.put("1", jarrInt);
            jobj.put("2", jarrString);
            jobj.put("3", jarrBoolean);
            jobj.put("4", jarrLong);
            jobj.put("5", jarrFloat);
            jobj.put("6", jarrDouble);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String,?> keys = SettingsUtils.getPreferences(context).getAll();
        Iterator<String> iterator = keys.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Serializable value = (Serializable) keys.get(key);
                JSONObject attr = new JSONObject();

                attr.put("key", key);
                attr.put("value", value);

                if (value instanceof Integer){
                    jobj.getJSONArray("1").put(attr);
                }else if (keys.get(key) instanceof String){
                    jobj.getJSONArray("2").put(attr);
                }else if (keys.get(key) instanceof Boolean){
                    jobj.getJSONArray("3").put(attr);
                }else if (keys.get(key) instanceof Long){
                    jobj.getJSONArray("4").put(attr);
                }else if (keys.get(key) instanceof Float){
                    jobj.getJSONArray("5").put(attr);
                }

            } catch (JSONException e) {
                // A JSONException drops only the current entry; the loop goes on with the next
                // key.
                e.printStackTrace();
            }
        }

        // mediaPath is the backup copy of the database chosen in writeBackupFile, or an empty path
        // when no valid copy was found.
        DataAccess.updateUserSetting(context, "" + jobj.toString(), mediaPath, onlyVisibleData);

    }

    /**
     * Returns the saved absolute path or one of the codes ENOSPC, EROFS, ENOENT or UNKNOWN. The
     * whole run holds the lock on InstanceHolder's instance, so callers sharing it run one at a
     * time.
     */
    public String createBackup(Context context, String backupOutputDir, boolean autoBackup) {
        String ret = "";
        synchronized (InstanceHolder.getInstance()) {
            // 如果没有uid的话，直接初始化user表
            if(SettingsUtils.getPreferences(context).getInt("uid",-1) == -1){
                if(!DataAccess.initUser(context)){
                    DataAccess.initUser(context);
                }
                SettingsUtils.setUid(context, 0);
            }

            // A manual backup reuses the stored generation. An auto backup uses the next one,
            // which is saved only after the file is written and verified.
            int generation = AppPrefs.getGeneration(context);
            if(autoBackup){
                generation++;
            }

            File file;

            String currentTime = DateHelper.formatIsoDate(System.currentTimeMillis());
            // Name example: "<app>-<isoDate>-5.baby". If that exists, the loop tries
            // "<app>-<isoDate>-5(1).baby", then "(2)", and so on until a free name is found.
            String prefix = context.getString(R.string.app_name) + "-" + currentTime + "-" + generation;
            String suffix = ".baby";
            file = new File(backupOutputDir + "/" + prefix + suffix);

            int i = 1;
            while (file.exists()) {
                file = new File(backupOutputDir + "/" + prefix + "(" +i++ + ")" + suffix);
            }

            // With useDb true, writeBackupFile goes on with an empty database path instead of
            // returning UNKNOWN when no valid backup copy of the database exists.
            boolean useDb = true;
            // isAutoBackup is passed as false, so auto backups also write their chunks in the
            // "backup" cache directory.
            ret = writeBackupFile(context, file, generation, useDb, false);
            if(autoBackup){
                try {
                    // Only a real path leads to recording the generation and making the auto copy.
                    if(isSavedPath(ret)) {
                        recordGeneration(context, generation);
                        String autoBackupDir = app.backup.BackupUtils.getAutoBackupDir(context);
                        // The auto copy goes to the auto-backup directory with the suffix
                        // ".auto.baby" and uses the same "(n)" scheme when a name is taken.
                        File dstFile = new File(autoBackupDir + "/" + prefix + suffix.replace(".baby", ".auto.baby"));

                        i = 1;
                        while (dstFile.exists()) {
                            dstFile = new File(autoBackupDir + "/" + prefix + "(" + i++ + ")" + suffix.replace(".baby", ".auto.baby"));
                        }
                        app.backup.BackupUtils.copyFile(ret, dstFile.getAbsolutePath());
                    }
                }catch (Exception e){
                    // A failed copy is only printed; ret is still returned as the saved path.
                    e.printStackTrace();
                }
            }
        }
        return ret;
	}

    /**
     * Works like saveUsers for periods: one encrypted chunk 1.period, with the row count returned
     * for verification.
     */
    private int savePeriods(Context context, String mediaPath,
                      boolean onlyVisibleData, boolean isAutoBackup) throws IOException {
        JSONArray jaPeriod = new JSONArray();
        ArrayList<PeriodCompat> periodList = DataAccess.queryPeriods(context, null, mediaPath, onlyVisibleData);
        for (PeriodCompat period:periodList){
            jaPeriod.put(period.toJson());
        }
        writeChunk(context, cryptText(context, jaPeriod.toString()).getBytes(),
                1, ".period", isAutoBackup);

        return periodList.size();
    }

    /**
     * Stores a note "lastGeneration:VersionCode_<code>_Time_<datetime>" and then the generation
     * itself. The next backup puts that note into its .info chunk.
     */
    private void recordGeneration(Context context, int generation) {
        AppPrefs.setGenerationChangeInfo(context, "lastGeneration" + ":"
                + "VersionCode" + "_" + AppPrefs.getVersionCode(context)
                + "_" + "Time" + "_"
                + DateHelper.formatIsoDateTime(System.currentTimeMillis()));
        AppPrefs.setGeneration(context, generation);
    }

    /**
     * Returns false only for the four error codes that writeBackupFile returns; any other string,
     * such as a path, counts as saved.
     */
    public boolean isSavedPath(String ret){
        return !(ret.equals("ENOSPC") || ret.equals("EROFS") || ret.equals("UNKNOWN") || ret.equals("ENOENT"));
    }

    /**
     * Pipeline: choose the database source, clear the cache, write the chunks, zip them, write
     * header plus zip into file, then verify. Returns the absolute path on success or an error
     * code otherwise.
     */
    private String writeBackupFile(Context context, File file, int generation, boolean useDb, boolean isAutoBackup) {
        FileInputStream fis = null;
        ObjectOutputStream oos = null;
        String success = null;// success = saved path
        FileOutputStream fos = null;
        String backupDb = null;
        String TagName = isAutoBackup ? "auto_backup" : "backup";
        String message = "";
        int muids = 0;
        int mpids = 0;
        int mnids = 0;

        try{
            // The internal backup copy of APP.db is tried first. If isValidBackupDb rejects it
            // against the live database file and external storage is mounted, the external copy is
            // tried next.
            backupDb = app.backup.BackupUtils.getBackupDbPath(context) + "/" + "APP.db";
            File dbFilePath = context.getDatabasePath("APP.db");

            boolean useOriginalDb = !app.backup.BackupUtils.isValidBackupDb(dbFilePath, backupDb);
            if(useOriginalDb && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                backupDb = app.backup.BackupUtils.getBackupDbDir(context) + "/" + "APP.db";
                useOriginalDb = !app.backup.BackupUtils.isValidBackupDb(dbFilePath, backupDb);
            }

            // If no copy is valid, useDb decides: true sets an empty database path for the queries
            // below; false returns UNKNOWN before anything is written.
            if (useOriginalDb) {
                if(useDb) {
                    backupDb = "";
                } else {
                    Log.e("BackupUtils", "save...useOriginalDb");
                    return "UNKNOWN";
                }
            }

            // Clearing the tag's cache first keeps chunks from an earlier run out of the zip.
            app.backup.BackupUtils.clearGenerationCache(context, TagName);

            // Settings are stored before any users, periods or notes are read.
            savePreferences(context, backupDb, useDb);

            // The timezone, generation and info chunks are written as plain bytes; only the user,
            // period and note chunks go through cryptText.
            writeChunk(context, getTimeZoneInfo().getBytes(), 1, ".timezone", isAutoBackup);

            writeChunk(context, ("" + generation).getBytes(), 1, ".generation", isAutoBackup);

            String info = AppPrefs.getVersionCode(context) + " _ " + AppPrefs.getGenerationChangeInfo(context);
            writeChunk(context, (info).getBytes(), 1, ".info", isAutoBackup);


            // These three counts are passed to verifyBackup, which must find the same numbers in
            // the written file.
            muids = saveUsers(context, backupDb, useDb, isAutoBackup);

            mpids = savePeriods(context, backupDb, useDb, isAutoBackup);

            mnids = saveNotes(context, backupDb, useDb, isAutoBackup);

            // Once all rows are read, the directory holding the backup copy of the database is
            // cleared.
            File backupfile = new File(backupDb);
            if(backupfile.exists()){
                app.backup.BackupUtils.clearDirectory(backupfile.getParentFile());
            }


            // An empty result means FolderZipper failed to zip the cache directory.
            String zipPath = compressBackup(context, isAutoBackup);
            if(zipPath.equals("")) {
                Log.e("BackupUtils", "save...temp_zip");
                return "UNKNOWN";
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // File layout: int -1 marker, int settings version, int uid, then the raw zip bytes.
            // The zip bytes are written as object-stream block data, so verifyBackup must read
            // them back through ObjectInputStream after skipping the same three ints, in the same
            // order.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeInt(-1);

            oos.writeInt(PeriodSettings.getInstance().version);
            oos.writeInt(SettingsUtils.getUid(context));
            fis = new FileInputStream(new File(zipPath));
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                oos.write(buffer, 0, count);
            }

            oos.flush();
            fos.flush();

            // The path is set before verification; if verification fails, the file is deleted and
            // UNKNOWN is returned.
            success = file.getAbsolutePath();
            if(!verifyBackup(context, success, muids, mpids, mnids, isAutoBackup)) {
                if(file.exists()){
                    file.delete();
                }
                return "UNKNOWN";
            }
        } catch(IOException e) {
            // The message text is matched to a code. Read-only or permission errors give EROFS, no
            // space gives ENOSPC, a missing file gives ENOENT, and anything else gives UNKNOWN.
            // The partial file is deleted first.
            message += e.getMessage();
            if (file.exists()) {
                file.delete();
                Log.e("BackupUtils", "save...file.delete");
            }
            e.printStackTrace();
            if(message.contains("EROFS") || message.contains("Read-only")
                    || message.contains("EACCES") || message.contains("Permission denied")){
                return "EROFS";
            }else if(message.contains("ENOSPC") || message.contains("No space left")){
                return "ENOSPC";
            }else if(message.contains("ENOENT") || message.contains("No such file or directory")){
                return "ENOENT";
            }else{
                return "UNKNOWN";
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // Runs on every exit, including the early returns, so chunks and temp.zip are
                // removed from the cache after each attempt.
                app.backup.BackupUtils.clearGenerationCache(context, TagName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Example: in a zone at UTC+8 with no daylight saving, rawoffset and offset are both 28800000
     * ms. The two differ while daylight saving is in effect. If the JSON fails, an empty string is
     * returned.
     */
    private String getTimeZoneInfo(){
        JSONObject jobj = new JSONObject();
        String timezoneInfo = "";
        try {
            TimeZone tz = TimeZone.getDefault();
            jobj.put("displayName", tz.getDisplayName(false, TimeZone.SHORT));
            jobj.put("rawoffset", tz.getRawOffset());
            jobj.put("offset", tz.getOffset(System.currentTimeMillis()));
            timezoneInfo = jobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timezoneInfo;
    }

    /**
     * Reads notes in pages of 100 over total/100+1 pages. For 250 notes, pages at offsets 0, 100
     * and 200 give chunks 1.note to 3.note. For 200 notes, the third page is empty and idx only
     * advances on non-empty pages, so two chunks are written. With 0 notes, no chunk is written
     * and 0 is returned.
     */
    private int saveNotes(Context context, String mediaPath,
                    boolean onlyVisibleData, boolean isAutoBackup) throws IOException {
        long total = DataAccess.getNoteTotal(context);
        long totalPage = total / 100 + 1;
        int idx = 0;
        int count = 0;
        for (int i = 0; i < totalPage; i++) {
            JSONArray jaNote = new JSONArray();
            String limit = "LIMIT 100 OFFSET " + i * 100;
            ArrayList<Note> noteList = DataAccess.queryNotes(context, null, limit, mediaPath, onlyVisibleData);
            count += noteList.size();
            if (noteList != null && noteList.size() > 0) {
                for (Note note : noteList) {
                    jaNote.put(note.toJson());
                }
                writeChunk(context, cryptText(context, jaNote.toString()).getBytes(),
                        ++idx, ".note", isAutoBackup);
            }
        }
        return count;
    }

    /**
     * Writes one backup chunk file into the backup cache directory.
     * @throws IOException
     */
    private void writeChunk(Context context, byte[] encryptedBytes, int index, String suffix, boolean isAutoBackup) throws IOException {String filename =
            app.backup.BackupUtils.getGetBabyCacheDir(context, isAutoBackup ? "auto_backup" : "backup")+ "/" + index + suffix;
        // The chunk is named "<index><suffix>", such as 1.user or 3.note, and an existing file
        // with that name is overwritten.
        File saveFile = new File(filename);
        FileOutputStream fisSave = null;
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            fisSave = new FileOutputStream(saveFile);
            fisSave.write(encryptedBytes);
            fisSave.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The rethrown message keeps the original text, so writeBackupFile's matching of
            // strings such as "No space left" still works, and it adds the path and access flags.
            throw new IOException("BackupUtils save " + suffix + " IOException:"+ e.getMessage() + "\n" + filename + "\n write:" + saveFile.canWrite()  + "   read:" + saveFile.canRead());
        } finally {
            if(fisSave != null){
                try {
                    fisSave.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Compress here
    private String compressBackup(Context context, boolean isAutoBackup) {
        // Zips the whole cache directory into temp.zip inside that same directory. Returns its
        // path, or "" when zipping fails.
        FolderZipper zipper = new FolderZipper();
        String cacheDir = app.backup.BackupUtils.getGetBabyCacheDir(context, isAutoBackup ? "auto_backup" : "backup");
        String backupDb = cacheDir + "/" + "temp.zip";
        if(!zipper.zipFolder(context, cacheDir, backupDb)){
            return "";
        }

        return backupDb;
    }

    /**
     * Encrypts through EncryptUtils. If the output contains the marker text, an analytics event is
     * logged, but that text is still returned and written as the chunk.
     */
    public String cryptText(Context context, String text) {
        EncryptUtils mEncryptUtils = new EncryptUtils();
        String encryptedText = mEncryptUtils.encrypt(context, text);
        if(encryptedText.contains("Please contact the developer")){
            EventTracker.logSelectContent(context, "加密解密", "加密-失败-签名错误");
        }
        return encryptedText;
    }

    /**
     * Reads the written file back. It skips the three header ints, copies the remaining bytes into
     * temp.zip, unzips them for the tag and sums the decrypted array lengths of each .user,
     * .period and .note chunk. A count mismatch, a null listing, or an IO or JSON failure gives
     * false.
     */
    private boolean verifyBackup(Context context, String success, int muids, int mpids, int mnids, boolean isAutoBackup) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        FileOutputStream temp = null;
        ArrayList<String> files = new ArrayList<String>();
        files.add(success);

        int uids = 0;
        int pids = 0;
        int nids = 0;
        String TagName = isAutoBackup ? "auto_backup" : "backup";

        boolean ret = true;

        try {
            // The cache is cleared first so that only chunks unpacked from the written file are
            // counted.
            app.backup.BackupUtils.clearGenerationCache(context, TagName);
            // 1.拿mediapath，生成临时的zip包
            String mediapath = success;
            fis = new FileInputStream(mediapath);
            ois = new ObjectInputStream(fis);
            ois.readInt(); //marker
            ois.readInt(); //version
            ois.readInt(); //uid
            String cacheDir = app.backup.BackupUtils.getGetBabyCacheDir(context, isAutoBackup ? "auto_backup" : "backup");
            // 2.生成临时zip包到Temp
            File temp_zip = new File(cacheDir + "/" + "temp.zip");
            if (!temp_zip.exists()) {
                temp_zip.createNewFile();
            }
            temp = new FileOutputStream(temp_zip);
            byte[] buffer = new byte[8192];

            int bytesRead;
            // ObjectInputStream.read returns the block data that follows the three ints and gives
            // -1 when it ends.
            while ((bytesRead = ois.read(buffer)) != -1) {
                temp.write(buffer, 0, bytesRead);
            }
            temp.flush();
            temp.close();
            ois.close();
            fis.close();

            // 3.解压到cachedir
            // 4.遍历cachedir下所有文件。

            if(!app.backup.BackupUtils.unzipGeneration(context, TagName)){
                // Returning here still runs the finally block, which closes the streams.
                return false;
            }

            File rootFile = new File(cacheDir);
            // 读user表
            File[] files2 = rootFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.endsWith(".user");
                }
            });
            // A null listing means the directory could not be read and counts as failure. Example:
            // 250 saved notes in chunks of 100, 100 and 50 sum to 250 and match mnids.
            if (files2 != null) {
                for (File file : files2) {
                    files.add(file.getAbsolutePath());
                    String encryptedData = app.backup.BackupUtils.readFileToString(file);
                    String userData = app.backup.BackupUtils.decryptString(context, encryptedData);
                    JSONArray ja = new JSONArray(userData);
                    uids += ja.length();
                }
                if(uids != muids) {
                    ret = false;
                }
            }else {
                ret = false;
            }

            // 读period表
            files2 = rootFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.endsWith(".period");
                }
            });
            if (files2 != null) {
                for (File file : files2) {
                    files.add(file.getAbsolutePath());
                    String encryptedData = app.backup.BackupUtils.readFileToString(file);
                    String periodData = app.backup.BackupUtils.decryptString(context, encryptedData);
                    JSONArray ja = new JSONArray(periodData);
                    pids += ja.length();
                }
                if(pids != mpids) {
                    ret = false;
                }
            }else {
                ret = false;
            }

            // 读note表
            files2 = rootFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.endsWith(".note");
                }
            });
            if (files2 != null) {
                for (File file : files2) {
                    files.add(file.getAbsolutePath());
                    String encryptedData = app.backup.BackupUtils.readFileToString(file);
                    String noteData = app.backup.BackupUtils.decryptString(context, encryptedData);
                    JSONArray ja = new JSONArray(noteData);
                    nids += ja.length();
                }
                if(nids != mnids) {
                    ret = false;
                }
            }else {
                ret = false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } catch (JSONException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (temp != null) {
                    temp.flush();
                    temp.close();
                }
                if (ois != null){
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
