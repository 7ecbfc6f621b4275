/*
 * Static accessors over one SharedPreferences file named "Global", reached through getPrefs, that
 * hold flags, timestamps, counters and strings for other parts of the app. Writes use apply(), so
 * the in-memory value changes at once and reaches disk asynchronously. Two flags, debug mode and a
 * one-time marker, are also cached in fields of the PeriodSettings singleton, and the debug setter
 * passes its value to AdConfig as well. A family of record methods stores a day number from
 * DateHelper and logs EventTracker events either once per day or once per install, using the
 * stored value to decide. Turning the midnight notification on also asks UpdateScheduler to
 * schedule an update.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import app.feedback.util.AdConfig;
import app.period.config.PeriodSettings;
import app.alarm.UpdateScheduler;

/**
 * Holds no state of its own; every call fetches the preferences again through getPrefs, so values
 * written by one accessor are seen at once by any other.
 */
public class AppPrefs {
    public static boolean isNeedRelogin(Context ctx) { return getPrefs(ctx).getBoolean("need_relogin", false); }

    public static void setNeedRelogin(Context ctx, boolean val) { getPrefs(ctx).edit().putBoolean("need_relogin", val).apply(); }

    /**
     * Uses PeriodSettings.selectedPeriodId as a three-state cache: -1 means not loaded, 1 means
     * on, 0 means off. Only a call made while the field is -1 reads storage; with debug_mode
     * stored as true, the first call sets the field to 1 and returns true, and later calls just
     * compare the field with 1.
     */
    public static boolean isDebugMode(Context ctx)
    {
        if(PeriodSettings.getInstance().selectedPeriodId == -1)
        {
            boolean e = AppPrefs.getPrefs(ctx).getBoolean("debug_mode", false);
            PeriodSettings.getInstance().selectedPeriodId = e ? 1:0;
            return e;
        }
        else
            return PeriodSettings.getInstance().selectedPeriodId == 1;
    }


    /**
     * Answers from PeriodSettings.selectedYear alone and reads no preference. A call that finds -1
     * sets the field to 1 and returns false; later calls return true only if other code has set
     * the field to 0, so without such a write every call returns false.
     */
    public static boolean isOneTimeDone(Context ctx)
    {
        if(PeriodSettings.getInstance().selectedYear == -1)
        {
            PeriodSettings.getInstance().selectedYear = 1;
            return false;
        }
        else
            return PeriodSettings.getInstance().selectedYear == 0;
    }

    public static void setIsNewUser(Context ctx, boolean val) { getPrefs(ctx).edit().putBoolean("is_new_user", val).apply(); }

    /**
     * Sets the cached field first so an isDebugMode call made right afterwards sees the new value,
     * then informs AdConfig, then persists the flag, which isDebugMode reads only while the cache
     * holds -1.
     */
    public static void setDebugMode(Context ctx, boolean val)
    {
        PeriodSettings.getInstance().selectedPeriodId = val ? 1:0;
        AdConfig.getInstance().setDebugMode(ctx, val);
        getPrefs(ctx).edit().putBoolean("debug_mode", val).apply();
    }

    public static void setTempBackupFilePath(Context ctx, String val) { getPrefs(ctx).edit().putString("temp_backup_file_path", val).apply(); }

    public static String getTempBackupFilePath(Context ctx) { return getPrefs(ctx).getString("temp_backup_file_path", ""); }

    /**
     * Defaults to true, so an install counts as a new user until setIsNewUser stores false.
     */
    public static boolean isNewUser(Context ctx) { return getPrefs(ctx).getBoolean("is_new_user", true); }

    public static void setKeyLastLoadTime(Context ctx, long val) { getPrefs(ctx).edit().putLong("key_last_load_time", val).apply(); }

    /**
     * Returns 0 until setKeyLastLoadTime stores a value; the show-time pair below behaves the same
     * way.
     */
    public static long getKeyLastLoadTime(Context ctx) { return getPrefs(ctx).getLong("key_last_load_time", 0L); }

    public static void setKeyLastShowTime(Context ctx, long val) { getPrefs(ctx).edit().putLong("key_last_show_time", val).apply(); }

    public static long getKeyLastShowTime(Context ctx) { return getPrefs(ctx).getLong("key_last_show_time", 0L); }

    /**
     * Logs the daily Entry event at most once per day number: the stored number is compared with
     * today's, and any mismatch, including the initial 0, stores today's number and logs. A second
     * call with the same day number finds them equal and does nothing.
     */
    public static void recordEnterEntryTime(Context ctx)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_enter_entry_time", 0L);
        if(lastTime != dateNum)
        {
            getPrefs(ctx).edit().putLong("last_enter_entry_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"每日用户", "进入Entry");
        }
    }

    /**
     * Same once-per-day rule as recordEnterEntryTime, kept under its own key so the two daily
     * events are counted independently of each other.
     */
    public static void recordInputSympTime(Context ctx)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_input_symp_time", 0L);
        if(lastTime != dateNum)
        {
            getPrefs(ctx).edit().putLong("last_input_symp_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"每日用户", "输入Symp");
        }
    }

    /**
     * Every call logs the question event under eventTag, while the per-device event is logged only
     * while last_question_type_time is still 0, that is on the first call on this install. That
     * call stores today's number, making the key nonzero from then on; the stored day is only
     * tested against 0 and never compared with a later day.
     */
    public static void recordLastQuestionTypeTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_type_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_type_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "使用目的询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "使用目的询问");
    }

    /**
     * Same first-use pattern as recordLastQuestionTypeTime. Each record method below has its own
     * key, so the per-device event of one never suppresses that of another.
     */
    public static void recordPregnancyEndQuestionTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_pregnancy_end_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_pregnancy_end_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "怀孕结束日期询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "怀孕结束日期询问");
    }

    public static void recordPregnancyStartQuestionTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_pregnancy_start_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_pregnancy_start_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "怀孕开始日期询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "怀孕开始日期询问");
    }

    public static void recordPregnancyTypeQuestionTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_pregnancy_type_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_pregnancy_type_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "知道怀孕日期类型询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "知道怀孕日期类型询问");
    }

    public static void recordLastPeriodStartQuestionTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_period_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_period_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "最后一次经期开始日询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "最后一次经期开始日询问");
    }

    public static void recordPregnancyWeekQuestionTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_pregnancy_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_pregnancy_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "怀孕周数询问");
        }
        EventTracker.logSelectContent(ctx, eventTag, "怀孕周数询问");
    }

    public static void recordLastQuestionMensesTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_menses_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_menses_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "流血日长度询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "流血日长度询问");
    }

    public static void recordLastQuestionCycleTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_question_cycle_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_question_cycle_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "周期长度询问");

        }
        EventTracker.logSelectContent(ctx, eventTag, "周期长度询问");
    }

    /**
     * Start and end of the welcome flow use separate keys, so the end event's per-device log does
     * not depend on whether the start one ever fired.
     */
    public static void recordWelcomeStartTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_welcome_start_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_welcome_start_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "引导开始");

        }
        EventTracker.logSelectContent(ctx, eventTag, "引导开始");
    }

    public static void recordWelcomeEndTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_welcome_end_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_welcome_end_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "引导结束");
        }
        EventTracker.logSelectContent(ctx, eventTag, "引导结束");
    }

    /**
     * The five save recorders differ only in key and event label; each logs its per-device event
     * on its own first call.
     */
    public static void recordSave1Time(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_save_1_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_save_1_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "结束1");
        }
        EventTracker.logSelectContent(ctx, eventTag, "结束1");
    }

    public static void recordSave2Time(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_save_2_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_save_2_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "结束2");

        }
        EventTracker.logSelectContent(ctx, eventTag, "结束2");
    }

    public static void recordSave3DateTime(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_save_3_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_save_3_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "结束3");

        }
        EventTracker.logSelectContent(ctx, eventTag, "结束3");
    }

    public static void recordSave4Time(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_save_4_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_save_4_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "结束4");

        }
        EventTracker.logSelectContent(ctx, eventTag, "结束4");
    }

    public static void recordSave5Time(Context ctx, String eventTag)
    {
        long currentTime = System.currentTimeMillis();
        long dateNum = DateHelper.dayToYmdNumber(currentTime);
        long lastTime = getPrefs(ctx).getLong("last_save_5_date_time", 0L);
        if(lastTime == 0L)
        {
            getPrefs(ctx).edit().putLong("last_save_5_date_time", dateNum).apply();
            EventTracker.logSelectContent(ctx,"单一设备", "结束5");

        }
        EventTracker.logSelectContent(ctx, eventTag, "结束5");
    }


    /**
     * The notification list is kept as a single string under notification_list; this class does no
     * parsing of it.
     */
    public static String getNotificationList(Context ctx) { return getPrefs(ctx).getString("notification_list", ""); }

    public static void setNotificationList(Context ctx, String val) { getPrefs(ctx).edit().putString("notification_list", val).apply(); }




    /**
     * Logs the insight event only when show_insight changes from false to true; once it is set,
     * later calls read true and do nothing.
     */
    public static void markInsightShown(Context ctx) {
        if (!getPrefs(ctx).getBoolean("show_insight", false)) {
            getPrefs(ctx).edit().putBoolean("show_insight", true).apply();
            EventTracker.logSelectContent(ctx, "insight_user", "1.030.31GP");
        }
    }




    /**
     * Every accessor funnels through here, so all keys share the one file named Global opened in
     * mode 0, which is Context.MODE_PRIVATE. A NullPointerException is printed and the identical
     * call is repeated, so a second failure propagates to the caller; a null ctx throws from both
     * attempts.
     */
    public static SharedPreferences getPrefs(Context ctx)
    {
        try {
            return ctx.getSharedPreferences("Global", 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return ctx.getSharedPreferences("Global", 0);
        }
    }



    /**
     * Returns 0 when no count has been stored; setUseCount overwrites rather than increments, so
     * callers do any arithmetic.
     */
    public static int getUseCount(Context ctx)
    {
        return getPrefs(ctx).getInt("use_count", 0);
    }

    public static void setUseCount(Context ctx, int val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putInt("use_count", val).apply();
    }


    public static long getLastOpenTime(Context ctx)
    {
        return getPrefs(ctx).getLong("last_open_time", 0L);
    }

    /**
     * Stamps the current wall-clock time in milliseconds; there is no parameter, so a past time
     * cannot be recorded through this method.
     */
    public static void setLastOpenTime(Context ctx)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putLong("last_open_time", System.currentTimeMillis()).apply();
    }

    /**
     * Defaults to 0 when no generation has been stored.
     */
    public static int getGeneration(Context ctx) { return getPrefs(ctx).getInt("generation", 0); }

    public static void setGeneration(Context ctx, int val) { getPrefs(ctx).edit().putInt("generation", val).apply(); }

    public static void setGenerationChangeInfo(Context ctx, String val) { getPrefs(ctx).edit().putString("generationChangeInfo", val).apply(); }

    public static String getGenerationChangeInfo(Context ctx) { return getPrefs(ctx).getString("generationChangeInfo", ""); }

    /**
     * Stored as a string, not a number; getVersionCode returns its default until this has run.
     */
    public static void setVersionCode(Context ctx, String val) {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putString("versionCode", val).apply();
    }

    public static void setShowGenderSwitchNew(Context ctx, boolean val) { getPrefs(ctx).edit().putBoolean("show_gender_switch_new", val).apply(); }

    public static boolean isShowGenderSwitchNew(Context ctx) { return getPrefs(ctx).getBoolean("show_gender_switch_new", false); }

    public static String getVersionCode(Context ctx) { return getPrefs(ctx).getString("versionCode", ""); }

    public static void setShowFolic(Context ctx, boolean val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putBoolean("show_folic", val).apply();
    }

    public static boolean isShowFolic(Context ctx)
    {
        return getPrefs(ctx).getBoolean("show_folic", false);
    }

    public static void setOldSympData(Context ctx, String val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putString("old_symp_data", val).apply();
    }

    public static String getOldSympData(Context ctx)
    {
        return getPrefs(ctx).getString("old_symp_data", "");
    }

    /**
     * Writes the flag before scheduling, and only a true value calls UpdateScheduler; passing
     * false just stores the flag.
     */
    public static void setHasMidnightPeriodNotification(Context ctx, boolean val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putBoolean("has_midnight_period_notification", val).apply();
        if(val)
        {
            UpdateScheduler.getInstance().scheduleDataUpdate(ctx);
        }
    }

    public static boolean isHasMidnightPeriodNotification(Context ctx)
    {
        return getPrefs(ctx).getBoolean("has_midnight_period_notification", false);
    }

    /**
     * Like setLastOpenTime, records System.currentTimeMillis() rather than a passed value;
     * getLastNetworkTime returns 0 before the first call.
     */
    public static void setLastNetworkTime(Context ctx)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putLong("last_network_time", System.currentTimeMillis()).apply();
    }

    public static long getLastNetworkTime(Context ctx)
    {
        return getPrefs(ctx).getLong("last_network_time", 0L);
    }

    public static boolean isJobCrash(Context ctx) {

        return getPrefs(ctx).getBoolean("job_crash", false);
    }

    /**
     * Holds the Firebase Storage generation of the last file this device uploaded; CloudSync
     * compares it with the remote object's generation to choose between a plain upload and a
     * download followed by a merge.
     */
    public static void setFirebaseDataVersion(Context ctx, String val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putString("firebase_data_version", val).apply();
    }

    public static String getFirebaseDataVersion(Context ctx)
    {
        return getPrefs(ctx).getString("firebase_data_version", "");
    }

    public static void setBackupTipBasePeriodCount(Context ctx, int val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putInt("backup_tip_base_period_count", val).apply();
    }

    /**
     * Defaults to 1 rather than 0 when unset.
     */
    public static int getBackupTipBasePeriodCount(Context ctx)
    {
        return  getPrefs(ctx).getInt("backup_tip_base_period_count", 1);
    }

    public static void setBackupTipCount(Context ctx, int val)
    {
        SharedPreferences pref = getPrefs(ctx);
        pref.edit().putInt("backup_tip_count", val).apply();
    }

    /**
     * Returns -1 until setBackupTipCount stores a value, which keeps the unset case apart from a
     * stored count of 0.
     */
    public static int getBackupTipCount(Context ctx)
    {
        return  getPrefs(ctx).getInt("backup_tip_count", -1);
    }
}
