/*
 * Merges a backup file into the app's period database, keeping one data set as the trunk and
 * folding the other in as the branch. mergeBackup first compares period counts and the newest
 * start dates. If the file looks richer, it saves the app data to a new backup, restores the file
 * into the app, and then treats the saved backup as the branch. It then maps branch users onto
 * trunk users, which fills uidMapping, trunkUsers and branchUsers. That mapping drives the
 * transactional merges in mergePeriods and then in mergeNotes, so those must run after mapUsers.
 * Four integer settings are captured before the merge and written back at the end for users who
 * are not new; failures surface as MergeException.
 */
package lanbevo.getpregnant.getbaby.flo.utils.sync.merge;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.period.config.PeriodSettings;
import app.database.DataAccess;
import app.database.PeriodDbHelper;
import app.backup.AppPrefs;
import app.backup.CacheReset;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.backup3.BackupRestorer;
import app.backup3.BackupUtils;
import app.restore.DataRestorer;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.language.SupportedLanguages;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one merge run; the private merge steps read fields that mergeBackup fills in
 * order, so they are not meant to be called on their own.
 */
public class BackupMerger {
    /**
     * Users read from the app database after any trunk/branch exchange; mergePeriods looks up
     * trunk users here by mapped uid.
     */
    ArrayList<User> trunkUsers = null;
    /**
     * Users read from the branch file; mapUsers rewrites the uid of each unmatched user in place
     * before inserting it.
     */
    ArrayList<User> branchUsers = null;
    /**
     * Keyed by the branch-side uid; IntPair.first is the trunk uid to store rows under, and
     * IntPair.second is 1 to merge into an existing trunk user or 0 to copy into a newly inserted
     * one.
     */
    HashMap<Integer, IntPair> uidMapping;

    /**
     * Sorts by start in descending order, so index 0 is the newest period: starts 10, 30, 20 sort
     * to 30, 20, 10. latestPeriodOf and the first/last indexing in mergePeriods depend on this
     * order.
     */
    Comparator<PeriodCompat> periodComparator = new Comparator<PeriodCompat>() {

        @Override
        public int compare(PeriodCompat arg0, PeriodCompat arg1) {
            if (arg0.getStart() < arg1.getStart()) {
                return 1;
            }
            return arg0.getStart() > arg1.getStart() ? -1 : 0;
        }
    };

    /**
     * Settings captured before the merge so their earlier values can be written back afterwards;
     * each entry has a type code, a key and a boxed value.
     */
    ArrayList<HashMap<String, Object>> preferenceItems;
    /**
     * Records four int settings, all tagged type 1, from SettingsUtils. This runs before any
     * backup or restore touches the app data.
     */
    private void buildPreferenceList(Context context){
        preferenceItems = new ArrayList<>();
        HashMap<String, Object> map;
        map = new HashMap<>();
        map.put("type", 1);
        map.put("key", "language");
        map.put("value", SettingsUtils.getSavedLanguageIndex(context));
        preferenceItems.add(map);
        map = new HashMap<>();
        map.put("type", 1);
        map.put("key", "temperature_unit");
        map.put("value", SettingsUtils.getTempUnit(context));
        preferenceItems.add(map);
        map = new HashMap<>();
        map.put("type", 1);
        map.put("key", "date_format");
        map.put("value", SettingsUtils.getDateFormatStyle(context));
        preferenceItems.add(map);
        map = new HashMap<>();
        map.put("type", 1);
        map.put("key", "first_day_of_week");
        map.put("value", SettingsUtils.getFirstDayOfWeek(context));
        preferenceItems.add(map);
    }

    /**
     * Writes each captured setting back with the put method matching its type code, using a
     * separate editor and apply() per entry. Entries with an unknown type are skipped.
     */
    private void applyPreferences(Context context){
        for(int index=0;index<preferenceItems.size();index++){
            HashMap<String,Object> map = preferenceItems.get(index);
            // The cast unboxes the stored Integer; every entry built by buildPreferenceList has a
            // non-null type.
            int type = (Integer)map.get("type");
            String key =  (String)map.get("key");
            // 1 int, 2 string, 3 boolean, 4 long, 5 float
            switch (type) {
                case 1:
                    SettingsUtils.getPreferences(context).edit().putInt(key, (int)map.get("value")).apply();
                    break;
                case 2:
                    SettingsUtils.getPreferences(context).edit().putString(key, (String) map.get("value")).apply();
                    break;
                case 3:
                    SettingsUtils.getPreferences(context).edit().putBoolean(key, (boolean) map.get("value")).apply();
                    break;
                case 4:
                    SettingsUtils.getPreferences(context).edit().putLong(key, (long) map.get("value")).apply();
                    break;
                case 5:
                    SettingsUtils.getPreferences(context).edit().putFloat(key, (float) map.get("value")).apply();
                    break;
            }
        }
    }

    /**
     * Builds uidMapping from branch uids to trunk uids. With exactly one user on each side, they
     * are merged regardless of name. Otherwise, each branch user is matched to the first trunk
     * user with an equal display name. Two users whose names are both a localized default name
     * also match. An unmatched branch user is inserted under a fresh uid.
     */
    private HashMap<Integer,IntPair> mapUsers(Context context, ArrayList<User> trunkUsers,ArrayList<User> branchUsers){
        // Replaces any earlier mapping, so each call starts from an empty map.
        this.uidMapping =  new HashMap<>();
        // one to one mapping
        if( trunkUsers.size()==1 && branchUsers.size()==1){
            Log.e("merge","single user, merge");
            this.uidMapping.put(branchUsers.get(0).getUid(), new IntPair(trunkUsers.get(0).getUid(),1));
        }else{
            int branchMaxUid=0;
            for(User user: trunkUsers){
                Log.e("merge","user:"+user.getUid()+" name:"+user.getDisplayName(context));
                if(user.getUid()>branchMaxUid){
                    branchMaxUid = user.getUid();
                }
            }
            for(User branchUser : branchUsers){
                Log.e("merge","user:"+branchUser.getUid()+" name:"+branchUser.getDisplayName(context));
                boolean sameUserFlag = false;
                User sameTrunkUser = null;
                for(User trunkUser: trunkUsers){
                    // A name match takes precedence only because it is tested first; the
                    // default-name test builds Resources per language and is the slower branch.
                    if(branchUser.getDisplayName(context).equals(
                            trunkUser.getDisplayName(context))
                            || (isDefaultUserName(context, branchUser) && isDefaultUserName(context, trunkUser))){
                        sameUserFlag = true;
                        sameTrunkUser = trunkUser;
                        break;
                    }
                }
                if(sameUserFlag){
                    Log.e("merge","same user, merge");
                    this.uidMapping.put(branchUser.getUid(), new IntPair(sameTrunkUser.getUid(),1));
                }else{
                    // Example: trunk uids 1 and 3 give a maximum of 3; two unmatched branch users
                    // then become uids 4 and 5, in list order.
                    branchMaxUid += 1;
                    int uid = branchUser.getUid();
                    // This mutates the User object held in branchUsers, so later lookups by the
                    // old uid in branchUsers no longer find this user.
                    branchUser.setUid(branchMaxUid);
                    DataAccess.insertUser(context, branchUser);
                    Log.e("merge","diff user, add to database uid "+branchMaxUid);
                    // The key is the uid the user had in the file, because branch periods and
                    // notes still carry that uid.
                    this.uidMapping.put(uid, new IntPair(branchMaxUid,0));
                }
            }
        }
        return this.uidMapping;
    }

    /**
     * Applies uidMapping to period rows inside one transaction. Both lists must already be sorted
     * newest-first. Copied users get all their branch periods inserted. Merged users only gain
     * branch periods lying wholly after the trunk's last period or wholly before its earliest one.
     * Returns false on any exception, in which case the transaction is rolled back.
     */
    private boolean mergePeriods(Context context, ArrayList<PeriodCompat> trunkPeriods, ArrayList<PeriodCompat> branchPeriods){
        Context mCtx = context;
        SQLiteDatabase database = null;
        SQLiteOpenHelper mDbHelper = null;
        try {
            mDbHelper = new PeriodDbHelper(mCtx);
            database = mDbHelper.getWritableDatabase();
            // All inserts and updates for every user commit together or not at all.
            database.beginTransaction();
            // Although named trunkUid, the loop variable is the map key, which is the branch-side
            // uid that branch periods carry.
            for(int trunkUid : uidMapping.keySet()){
                IntPair intPair = uidMapping.get(trunkUid);
                Log.e("merge","merge period of uid  "+trunkUid);
                // New user: every branch period of this uid is inserted under the new uid without
                // overlap checks.
                if(intPair.second==0){// diff user, only insert
                    Log.e("merge","action copy");
                    for(PeriodCompat period:branchPeriods){
                        if(period.getUid()==trunkUid){
                            ContentValues values = periodValues(intPair.first, period);
                            database.insert("period", null, values);
                            values.clear();
                        }
                    }
                }else if(intPair.second==1){
                    Log.e("merge","action merge");
                    // merging periods
                    PeriodCompat trunkLastPeriod = null;
                    PeriodCompat trunkEarliestPeriod = null;
                    // Finds the trunk user's newest and oldest period by start. Scanning is used
                    // instead of indexing because the list mixes all users.
                    for(PeriodCompat period:trunkPeriods){
                        if(period.getUid()==intPair.first){
                            if(trunkLastPeriod!=null){
                                if(trunkLastPeriod.getStart()<period.getStart()){
                                    trunkLastPeriod = period;
                                }
                            }else{
                                trunkLastPeriod = period;
                            }
                            if(trunkEarliestPeriod!=null){
                                if(trunkEarliestPeriod.getStart()>period.getStart()){
                                    trunkEarliestPeriod = period;
                                }
                            }else{
                                trunkEarliestPeriod = period;
                            }
                        }
                    }
                    // Trunk user has no periods at all, so every branch period is copied.
                    // Pregnancy mode is switched on only when the branch's newest period is a
                    // pregnancy and the branch user's setting says pregnant.
                    if(trunkLastPeriod==null && trunkEarliestPeriod==null){
                        // Returns the branch's newest period for this uid only because mergeBackup
                        // sorted branchPeriods newest-first.
                        PeriodCompat branchLastPeriod = latestPeriodOf(branchPeriods, trunkUid);
                        if(branchLastPeriod!=null
                                &&branchLastPeriod.isPregnancy()
                                &&isPregnant(branchUsers, trunkUid)){
                            // The global pregnancy flag is changed only when the merged user is
                            // the currently selected one; the per-user setting JSON is updated in
                            // either case.
                            if(SettingsUtils.getUid(context)==intPair.first){
                                SettingsUtils.setPregnancyMode(context, true);
                            }

                            for(User user: trunkUsers ){
                                if(user.getUid()==intPair.first){
                                    updatePregnancy(database, user, true);
                                    break;
                                }
                            }
                        }

                        for(PeriodCompat period:branchPeriods){
                            if(period.getUid()==trunkUid){
                                ContentValues values = periodValues(intPair.first, period);
                                database.insert("period", null, values);
                                values.clear();
                            }
                        }

                        // Skips the overlap logic below, which needs non-null trunk boundary
                        // periods.
                        continue;
                    }
                    // Uses the trunk user's stored flag; if that is false, the global pregnancy
                    // mode is consulted as a fallback.
                    boolean trunkPregnantFlag = isPregnant(trunkUsers, intPair.first);
                    if(!trunkPregnantFlag){
                        trunkPregnantFlag = SettingsUtils.isPregnancyMode(context);
                    }
                    // find out periods from the end of trunk,in other word, periods after trunkLastPeriod
                    ArrayList<PeriodCompat> branchPeriodsAfterTrunkLastPeriod = new ArrayList<PeriodCompat>();
                    ArrayList<PeriodCompat> branchPeriodsBeforeTrunkEarliestPeriod = new ArrayList<PeriodCompat>();
                    // Branch periods overlapping the trunk's span are dropped, since only those
                    // ending before the earliest or starting after the last trunk period's end are
                    // kept. A period can land in both lists only if the trunk has a single short
                    // span.
                    for(PeriodCompat period:branchPeriods){
                        if(period.getUid()==trunkUid){
                            if(period.getStart()>trunkLastPeriod.getPeriodEnd()){
                                branchPeriodsAfterTrunkLastPeriod.add(period);
                            }
                            if(period.getPeriodEnd()<trunkEarliestPeriod.getStart()){
                                branchPeriodsBeforeTrunkEarliestPeriod.add(period);
                            }
                        }
                    }
                    // do not insert duplicate last period to database (same period), however update menses data (including pregnancy)
                    if(branchPeriodsAfterTrunkLastPeriod.size()>0){
                        // The after-list is newest-first, so its last element is the one closest
                        // to the trunk's last period. If it starts fewer than 11 days after a
                        // pregnancy period, or fewer than 15 after a normal one, it is treated as
                        // the same period. Example: trunk last starts on day 0 and is not a
                        // pregnancy; a branch period starting on day 8 gives 8 < 15 and is
                        // discarded.
                        int menstruationDate = DateHelper.daysBetween(trunkLastPeriod.getStart(),
                                branchPeriodsAfterTrunkLastPeriod.get(branchPeriodsAfterTrunkLastPeriod.size()-1).getStart());
                        if((trunkLastPeriod.isPregnancy()&& menstruationDate <11)
                            ||(!trunkLastPeriod.isPregnancy()&& menstruationDate <15)){
                            branchPeriodsAfterTrunkLastPeriod.remove(branchPeriodsAfterTrunkLastPeriod.size()-1);
                        }
                    }
                    // Branch holds genuinely newer periods, so the branch user's pregnancy state
                    // wins over the trunk's when they differ.
                    if(branchPeriodsAfterTrunkLastPeriod.size()>0){// need to update last period
                        // update pregnancy state
                        if(isPregnant(branchUsers, trunkUid)){
                            if(!trunkPregnantFlag){
                                if(SettingsUtils.getUid(context)==intPair.first){
                                    SettingsUtils.setPregnancyMode(context,true);
                                }

                                for(User user: trunkUsers ){
                                    if(user.getUid()==intPair.first){
                                        updatePregnancy(database, user, true);
                                        break;
                                    }
                                }

                            }
                        }else{
                            if(trunkPregnantFlag){
                                if(SettingsUtils.getUid(context)==intPair.first){
                                    SettingsUtils.setPregnancyMode(context,false);
                                }

                                for(User user: trunkUsers ){
                                    if(user.getUid()==intPair.first){
                                        updatePregnancy(database, user, false);
                                        break;
                                    }
                                }
                            }
                        }

                        // update menses data
                        int menstruationDate = DateHelper.daysBetween(trunkLastPeriod.getStart(),
                                branchPeriodsAfterTrunkLastPeriod.get(branchPeriodsAfterTrunkLastPeriod.size()-1).getStart());
                        // The trunk's last cycle length is reset to the gap to the next inserted
                        // period, and the row is rewritten by uid and menses_start. For a
                        // pregnancy period, the cycle is only shortened. Example: cycle 40 with
                        // gap 30 gives cycle 30; a pregnancy date of 35 becomes 29 so it stays
                        // inside the cycle.
                        if(trunkLastPeriod.isPregnancy()){
                            if(trunkLastPeriod.getCycle()>menstruationDate){
                                if(trunkLastPeriod.getPregnancyDate()>=menstruationDate){
                                    trunkLastPeriod.setPregnancyDate(menstruationDate-1);
                                }
                                trunkLastPeriod.setCycle(menstruationDate);
                            }
                        }else{
                            trunkLastPeriod.setCycle(menstruationDate);
                        }

                        // update the trunk's last period
                        database.update("period",
                                periodValues(trunkLastPeriod.getUid(),trunkLastPeriod),
                                "uid = "+trunkLastPeriod.getUid()+" and menses_start = "+trunkLastPeriod.getDbStart(),
                                null);

                        // insert database
                        for(PeriodCompat period: branchPeriodsAfterTrunkLastPeriod){
                            // Inserted after the trunk's last period row has been updated, all
                            // under the mapped trunk uid.
                            ContentValues values = periodValues(intPair.first, period);
                            database.insert("period", null, values);
                            values.clear();
                        }
                    }
                    // do not insert duplicate first period to database (same period)
                    if(branchPeriodsBeforeTrunkEarliestPeriod.size()>0){
                        // The before-list is newest-first, so index 0 is the period nearest the
                        // trunk's earliest one. The same 11-day and 15-day duplicate thresholds
                        // apply, but here they use the branch period's own pregnancy flag.
                        int menstruationDate = DateHelper.daysBetween(branchPeriodsBeforeTrunkEarliestPeriod.get(0).getStart(),
                                    trunkEarliestPeriod.getStart());
                        if((branchPeriodsBeforeTrunkEarliestPeriod.get(0).isPregnancy()&& menstruationDate <11)
                                    ||(!branchPeriodsBeforeTrunkEarliestPeriod.get(0).isPregnancy()&& menstruationDate <15)){
                            branchPeriodsBeforeTrunkEarliestPeriod.remove(0);
                        }
                    }
                    // The nearest remaining earlier period gets its cycle set to the gap up to the
                    // trunk's earliest start. Example: starts on day 70 and day 100 give a cycle
                    // of 30. Pregnancy periods are only shortened, with the pregnancy date clamped
                    // below the gap.
                    if(branchPeriodsBeforeTrunkEarliestPeriod.size()>0){
                        // update first menses
                        int menstruationDate = DateHelper.daysBetween(branchPeriodsBeforeTrunkEarliestPeriod.get(0).getStart(),
                                trunkEarliestPeriod.getStart());
                        if(branchPeriodsBeforeTrunkEarliestPeriod.get(0).isPregnancy()){
                            if(branchPeriodsBeforeTrunkEarliestPeriod.get(0).getCycle()>menstruationDate){
                                if(branchPeriodsBeforeTrunkEarliestPeriod.get(0).getPregnancyDate()>=menstruationDate){
                                    branchPeriodsBeforeTrunkEarliestPeriod.get(0).setPregnancyDate(menstruationDate-1);
                                }
                                branchPeriodsBeforeTrunkEarliestPeriod.get(0).setCycle(menstruationDate);
                            }
                        }else{
                            branchPeriodsBeforeTrunkEarliestPeriod.get(0).setCycle(menstruationDate);
                        }
                        // Rows are only inserted here; unlike the after case, no existing trunk
                        // row needs updating.
                        for(PeriodCompat period: branchPeriodsBeforeTrunkEarliestPeriod){
                            ContentValues values = periodValues(intPair.first, period);
                            database.insert("period", null, values);
                            values.clear();
                        }
                    }
                }
            }
            // Without this mark, endTransaction in the finally block rolls every change back.
            database.setTransactionSuccessful();
        }catch (Exception e) {
            // Any failure, including one thrown by the DataAccess or JSON helpers, turns into a
            // false return; mergeBackup then raises MergeException.
            e.printStackTrace();
            return false;
        }finally {
            if (database != null) {
                // The inTransaction check keeps endTransaction from running when beginTransaction
                // was never reached.
                if (database.inTransaction())
                    database.endTransaction();
                database.close();
            }
            if (mDbHelper != null)
                mDbHelper.close();
        }
        return true;
    }

    /**
     * Returns the first period with the uid, or null if there is none. This is the newest only
     * when the list is sorted with periodComparator.
     */
    private PeriodCompat latestPeriodOf(ArrayList<PeriodCompat> periods, int uid){
        for(PeriodCompat period: periods){
            if(period.getUid()==uid){
                return period;
            }
        }
        return null;
    }

    /**
     * Runs the whole merge: trunk/branch selection, optional exchange through backup and restore,
     * then the user, period and note merges, and finally the settings write-back. Any failure
     * throws MergeException, and steps already committed are not undone.
     */
    public void mergeBackup(Context context, Uri fileUri){
        // New users skip the settings capture and write-back.
        boolean isNewUser = AppPrefs.isNewUser(context);
        if(!isNewUser){
            this.buildPreferenceList(context);
        }
        BackupRestorer restorer = new BackupRestorer();
        // determine whether to exchange the trunk and branch
        ArrayList<PeriodCompat> trunkPeriods = DataAccess.queryPeriods(context, null,"",true);

        ArrayList<PeriodCompat> branchPeriods = null;
        try {
            // Read only to compare sizes and start dates; the periods actually merged are re-read
            // later, after any exchange.
            branchPeriods = restorer.readPeriods(context, fileUri);
        } catch (StreamCorruptedException e) {
            throw new MergeException("restore","wrong file format");
        } catch (IOException e) {
            throw new MergeException("restore", e);
        }
        boolean bExchange = false;

        Log.e("merge","app period:"+trunkPeriods.size()+" file period:"+branchPeriods.size());
        // Exchange when the file has more periods, or equal non-zero counts with the app's newest
        // start earlier than the file's. Examples: app 3 vs file 5 exchanges; app 5 vs file 3 does
        // not; both empty does not.
        if(trunkPeriods.size()<branchPeriods.size()){
            bExchange = true;
            Log.e("merge","app period < file period # exchange");
        }else if(trunkPeriods.size()==0
                || (trunkPeriods.size()>0&& trunkPeriods.size()!=branchPeriods.size())){
            Log.e("merge","app period > file period # not exchange");
        }else if(trunkPeriods.size()>0&& trunkPeriods.size()==branchPeriods.size()){
            // Sorting newest-first makes index 0 the latest period on each side, which is what the
            // tie break compares.
            Collections.sort(trunkPeriods, periodComparator);
            Collections.sort(branchPeriods, periodComparator);
            if(trunkPeriods.get(0).getStart()<branchPeriods.get(0).getStart()){
                bExchange = true;
                Log.e("merge","app period = file period #exchange");
            }else{
                Log.e("merge","app period = file period # not exchange");
            }
        }
        String backupFileName = null;
        if(bExchange){
            Log.e("merge","exchange backup app");
            // backup app data
            BackupUtils baUtils = new BackupUtils();
            // The current app data is saved first so it survives the restore and can be merged
            // back in as the branch.
            String backupOutputFolder = app.backup.BackupUtils.getBackupDir(context);
            backupFileName = baUtils.createBackup(context, backupOutputFolder,false);
            // On failure, the value returned by createBackup becomes the exception message.
            if (!baUtils.isSavedPath(backupFileName))
            {
                throw new MergeException("backup",backupFileName);
            }
            Log.e("merge","exchange restore file");
            // restore file to app
            DataRestorer restorerUtils = new DataRestorer();
            // After this restore, the file's data is the trunk. A non-zero status code is mapped
            // to a hint text and aborts the merge.
            int status = restorerUtils.restoreFromUri(context, fileUri, false);
            if (status != 0){
                String hint;
                switch (status)
                {
                    case 1:
                        hint = "need update app";
                        break;
                    case 2:
                        hint = "wrong file format";
                        break;
                    case 3:
                        hint = "Error Read Only";
                        break;
                    case 4:
                        hint = "Error No Space";
                        break;
                    case 5:
                        hint = "Error No Such File";
                        break;
                    default:
                        hint = "Error Unknown";
                        break;
                }
                throw new MergeException("restore",hint);
            }
        }

        // Only set after an exchange; the branch source then switches to the freshly saved app
        // backup.
        if(backupFileName!=null){
            fileUri = Uri.fromFile(new File(backupFileName));
        }
        // merge user table
        Log.e("merge","merge user");
        // Queried after any restore so trunk users reflect the data now in the app.
        this.trunkUsers = DataAccess.queryUsers(context, "", true);
        try {
            this.branchUsers = restorer.readUsers(context, fileUri);
        } catch (StreamCorruptedException e) {
            throw new MergeException("restore","wrong file format");
        } catch (IOException e) {
            throw new MergeException("restore", e);
        }
        Log.e("merge","trunk user:"+this.trunkUsers.size()+" branch user:"+this.branchUsers.size());
        // Must complete before the period and note merges, which read uidMapping; it may already
        // insert users outside the later transactions.
        this.uidMapping = mapUsers(context, this.trunkUsers, this.branchUsers);

        // merge period table
        Log.e("merge","merge period");

        // Re-read because an exchange restore replaced the app data since the earlier query.
        ArrayList<PeriodCompat> trunkPeriodsTmp = DataAccess.queryPeriods(context, null,"",true);
        ArrayList<PeriodCompat> branchPeriodsTmp = null;
        try {
            branchPeriodsTmp = restorer.readPeriods(context, fileUri);
        } catch (StreamCorruptedException e) {
            throw new MergeException("restore","wrong file format");
        } catch (IOException e) {
            throw new MergeException("restore", e);
        }

        // Both lists must be newest-first for mergePeriods' boundary and duplicate logic.
        Collections.sort(trunkPeriodsTmp, periodComparator);
        Collections.sort(branchPeriodsTmp, periodComparator);
        Log.e("merge","trunk period:"+trunkPeriodsTmp.size()+" branch period:"+branchPeriodsTmp.size());
        // A false result means the period transaction was rolled back, but users inserted by
        // mapUsers remain.
        if(!mergePeriods(context,trunkPeriodsTmp,branchPeriodsTmp)){
            throw new MergeException("restore","merge periods failed");
        }

        // reload the cached data
        PeriodSettings.getInstance().reloadPeriods(context);
        // Cached period data is refreshed before notes are merged.
        CacheReset.getInstance().reset(context);

        // merge note table
        Log.e("merge","merge note");

        // Queried once before any note file is merged, and used as the duplicate reference for
        // every file.
        ArrayList<Note> trunkNotes = DataAccess.queryNotes(context, null, "", "", true);
        ArrayList<Note> branchNotes = null;
        try {
            // The backup may hold several note files; each is read and merged in its own
            // transaction.
            File[] noteFiles = restorer.listNoteFiles(context, fileUri);

            if(noteFiles!=null&&noteFiles.length>0){
                for(int index=0;index<noteFiles.length;index++){
                    branchNotes = restorer.readNotes(context, noteFiles[index]);
                    Log.e("merge","trunk note:"+trunkNotes.size()+" branch note:"+branchNotes.size());
                    // MergeException is unchecked, since mergeBackup declares no throws, so it
                    // passes out through the catch blocks below unchanged.
                    if(!mergeNotes(context,trunkNotes,branchNotes)){
                        throw new MergeException("restore","merge notes failed");
                    }
                }
            }
        } catch (StreamCorruptedException e) {
            throw new MergeException("restore", "wrong file format");
        } catch (IOException e) {
            throw new MergeException("restore", e);
        }

        // Only reached when no earlier step threw, so a failed merge does not write the captured
        // settings back.
        if(!isNewUser){
            this.applyPreferences(context);
        }
    }

    /**
     * Wraps a file system path as a file Uri for mergeBackup.
     */
    public void mergeBackupFile(Context context, String fullFileName){
        File importFile = new File(fullFileName);
        Uri fileUri = Uri.fromFile(importFile);
        this.mergeBackup(context,fileUri);
    }

    /**
     * Checks the user's display name against the default_user string in each supported language.
     * Each check builds a Resources object with that locale's configuration. This relies on
     * getLanguageNames and getSupportedLanguages having the same length and order.
     */
    public boolean isDefaultUserName(Context context, User user){
        boolean isDefault = false;
        Configuration myConfig = new Configuration();
        Resources resources = context.getResources();
        CharSequence[] languageNames = SupportedLanguages.getLanguageNames();
        for(int index=0;index<languageNames.length;index++){
            // The index from the name array selects the language from the supported-language list,
            // so the two must stay parallel.
            myConfig.locale = SupportedLanguages.getSupportedLanguages().get(index).getLocale();
            Resources myResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), myConfig);
            String defaultUserName =  myResources.getString(R.string.default_user);
            if(user.getDisplayName(context).equals(defaultUserName)){
                isDefault = true;
                break;
            }
        }
        return isDefault;
    }

    /**
     * Maps a period to the period table's columns. The uid comes from the caller, which lets
     * branch periods be stored under their mapped trunk uid.
     */
    private ContentValues periodValues(int uid, PeriodCompat period){
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("menses_start", period.getDbStart());
        values.put("menses_length", period.getPeriod());
        values.put("period_length", period.getCycle());
        values.put("pregnancy", period.isPregnancy()?1:0);
        values.put("pregnancy_date", period.getPregnancyDate());
        // temp1 carries the period's note text.
        values.put("temp1", period.getNote());
        return values;
    }

    /**
     * Applies uidMapping to note rows inside one transaction. Notes of copied users are all
     * inserted. For merged users, a branch note is skipped when the trunk already has a note for
     * the mapped uid on the same date. Returns false, after rolling back, on any exception.
     */
    private boolean mergeNotes(Context context, ArrayList<Note> trunkNotes, ArrayList<Note> branchNotes){
        Context mCtx = context;
        SQLiteDatabase database = null;
        SQLiteOpenHelper mDbHelper = null;
        try {
            mDbHelper = new PeriodDbHelper(mCtx);
            database = mDbHelper.getWritableDatabase();
            database.beginTransaction();
            // As in mergePeriods, the map key is the branch-side uid that the notes carry.
            for(int trunkUid : uidMapping.keySet()){
                IntPair intPair = uidMapping.get(trunkUid);
                // New user: all of this uid's branch notes are inserted under the new uid.
                if(intPair.second==0){// diff user, only insert
                    for(Note note:branchNotes){
                        if(note.getUid()==trunkUid){
                            // insert note
                            ContentValues values = new ContentValues();
                            values.put("uid", intPair.first);
                            values.put("date", note.getDbDate());
                            values.put("note", note.getNote());
                            values.put("sex", note.getSexJson());
                            values.put("flow", note.getFlow());
                            values.put("temperature", note.getTemperature());
                            values.put("symptoms", note.getSymptom());
                            values.put("test", note.getTestsJson());
                            values.put("cervix", note.getExtras());
                            values.put("temp1", note.getTemp1());

                            database.insert("note", null, values);
                            values.clear();
                        }
                    }
                }else if(intPair.second==1){
                    for(Note note:branchNotes){
                        if(note.getUid()==trunkUid){
                            boolean bSameNote = false;
                            for(Note tNote: trunkNotes){
                                // Date equality alone decides a duplicate; the trunk note's
                                // content is kept and the branch note is dropped, with no
                                // field-level merge.
                                if(tNote.getUid()==intPair.first&&tNote.getDbDate()==note.getDbDate()){
                                    bSameNote = true;
                                    break;
                                }
                            }
                            if(!bSameNote){
                                // insert note
                                ContentValues values = new ContentValues();
                                values.put("uid", intPair.first);
                                values.put("date", note.getDbDate());
                                values.put("note", note.getNote());
                                values.put("sex", note.getSexJson());
                                values.put("flow", note.getFlow());
                                values.put("temperature", note.getTemperature());
                                values.put("symptoms", note.getSymptom());
                                values.put("test", note.getTestsJson());
                                values.put("cervix", note.getExtras());
                                values.put("temp1", note.getTemp1());

                                database.insert("note", null, values);
                                values.clear();
                            }
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (database != null) {
                if (database.inTransaction())
                    database.endTransaction();
                database.close();
            }
            if (mDbHelper != null)
                mDbHelper.close();
        }
        return true;
    }

    /**
     * Reads the is_pregnant entry from section 3 of the first user with the given uid. Returns
     * false when no user matches, the setting is empty, or the entry is missing. If the JSON fails
     * to parse, it returns whatever was found before the error.
     */
    private boolean isPregnant(ArrayList<User> users, int uid){
        boolean isPregnant = false;
        for(User user: users){
            if(user.getUid()==uid){
                String cacheStr = user.getSetting();
                if (!TextUtils.isEmpty(cacheStr)) {
                    JSONObject restored;
                    try {
                        restored = new JSONObject(cacheStr);
                        // Section 3 is an array of key/value objects; if is_pregnant appears more
                        // than once, the last occurrence wins.
                        if(restored.has("3")){
                            JSONArray array = restored.getJSONArray("3");

                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject object = array.getJSONObject(i);
                                if(object.getString("key").equals("is_pregnant")){
                                    isPregnant = object.getBoolean("value");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Only the first user with a matching uid is examined.
                break;
            }
        }
        return isPregnant;
    }

    /**
     * Rewrites the user's setting JSON with is_pregnant set. Sections 1, 2, 4 and 5 are copied
     * over, and section 3 is rebuilt with the new entry first. Only the user table row changes;
     * the in-memory User object keeps its old setting.
     */
    private void updatePregnancy(SQLiteDatabase database, User user, boolean isPregnant){
        String cacheStr = user.getSetting();
        JSONObject newObject = new JSONObject();

        try {
            JSONArray childArray = new JSONArray();
            JSONObject childObject = new JSONObject();
            childObject.put("key", "is_pregnant");
            childObject.put("value", isPregnant);
            childArray.put(childObject);

            // put 1,2,4,5 into user json data
            JSONObject restored;
            // optJSONArray returns null for a missing section, and org.json's put with a null
            // value leaves that key out.
            if (cacheStr != null&& !cacheStr.equals("")) {
                restored = new JSONObject(cacheStr);
                newObject.put("1", restored.optJSONArray("1"));
                newObject.put("2", restored.optJSONArray("2"));
                newObject.put("4", restored.optJSONArray("4"));
                newObject.put("5", restored.optJSONArray("5"));
            }else{
                restored = new JSONObject();
            }

            // keep the other entries of section 3
            if(restored.has("3")) {
                // Every section 3 entry except the old is_pregnant one is kept, after the new
                // entry.
                JSONArray parentArray = restored.getJSONArray("3");
                for (int i = 0; i < parentArray.length(); ++i) {
                    JSONObject object = parentArray.getJSONObject(i);
                    if(!object.getString("key").equals("is_pregnant")) {
                        childArray.put(object);
                    }
                }
            }
            newObject.put("3", childArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        // If JSON parsing failed above, the partly built object is still what gets written.
        values.put("setting", newObject.toString());

        Log.e("merge","update pregnancy of uid "+user.getUid()+" "+isPregnant);

        // Runs on the caller's database, so this update belongs to mergePeriods' transaction and
        // is rolled back with it.
        database.update("user", values, "uid=" + user.getUid(), null);
    }
}
