/*
 * The user's settings: one SharedPreferences file ("Settings") that backups save whole and
 * restores write back. Each value has one key and one getter; defaults are the ones the screens
 * fall back to (uid 0, the local user, whose data onboarding saves before it stores the key;
 * callers that ask whether a user exists read the raw key with -1; 28-day cycle, 4-day period,
 * 14-day luteal phase).
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class SettingsUtils {
    private static boolean genderPredictionEnabled = true;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Settings", 0);
    }

    private static SharedPreferences.Editor edit(Context context) {
        return getPreferences(context).edit();
    }

    // Week start follows the locale until the user picks one: 0 Sunday, 1 Monday, 6 Saturday.
    public static void initDefaults(Context context) {
        if (!getPreferences(context).contains("first_day_of_week")) {
            int first = Calendar.getInstance().getFirstDayOfWeek();
            setFirstDayOfWeek(context, first == Calendar.MONDAY ? 1 : (first == Calendar.SATURDAY ? 6 : 0));
        }
    }

    // Drops the pending-sync flags once a sync has brought the data in line.
    public static void clearSettings(Context context) {
        edit(context).putBoolean("data_changed", false).putBoolean("backup_pending", false).apply();
    }

    public static int getUid(Context context) { return getPreferences(context).getInt("uid", 0); }

    public static void setUid(Context context, int uid) { edit(context).putInt("uid", uid).apply(); }

    // Days from ovulation to the next period (luteal phase).
    public static int getOvulationLength(Context context) { return getPreferences(context).getInt("ovulation_length", 14); }

    public static void setOvulationLength(Context context, int days) { edit(context).putInt("ovulation_length", days).apply(); }

    public static int getCycleLength(Context context, int defaultValue) { return getPreferences(context).getInt("cycle_length", defaultValue); }

    public static void setCycleLength(Context context, int days) { edit(context).putInt("cycle_length", days).apply(); }

    // Bleeding days used when the average can't be computed or the fixed mode (4) is chosen.
    public static int getPeriodLength(Context context) { return getPreferences(context).getInt("period_length", 4); }

    public static void setPeriodLength(Context context, int days) { edit(context).putInt("period_length", days).apply(); }

    // How the period length is averaged: 0 last one, 3 last three, 2 last six, 1 smart, 4 fixed.
    public static int getCycleMode(Context context) { return getPreferences(context).getInt("period_average_type", 1); }

    public static void setCycleMode(Context context, int mode) { edit(context).putInt("period_average_type", mode).apply(); }

    // How the cycle length is predicted, same values as getCycleMode.
    public static int getAverageType(Context context) { return getPreferences(context).getInt("cycle_average_type", 1); }

    public static void setAverageType(Context context, int type) { edit(context).putInt("cycle_average_type", type).apply(); }

    // Whether cycles outside the normal range are grouped out of the average.
    public static boolean isAutoAverage(Context context) { return getPreferences(context).getInt("cycle_grouping", 1) == 1; }

    public static void setAutoAverage(Context context, int value) { edit(context).putInt("cycle_grouping", value).apply(); }

    // Smart mode counts only periods that start after these times (0 = all).
    public static long getCutoffMillis(Context context) { return getPreferences(context).getLong("period_cutoff_time", 0L); }

    public static long getCycleCutoffMillis(Context context) { return getPreferences(context).getLong("cycle_cutoff_time", 0L); }

    // Date style 0-8 fixed patterns, 9 the language's own pattern.
    public static int getDateFormatStyle(Context context) { return getPreferences(context).getInt("date_format", 9); }

    public static int getFirstDayOfWeek(Context context) { return getPreferences(context).getInt("first_day_of_week", 0); }

    public static void setFirstDayOfWeek(Context context, int day) { edit(context).putInt("first_day_of_week", day).apply(); }

    // 0 metric (cm, kg), 1 imperial (in, lb).
    public static int getMetricUnit(Context context) { return getPreferences(context).getInt("unit", 0); }

    public static void setMetricUnit(Context context, int unit) { edit(context).putInt("unit", unit).apply(); }

    // 0 Celsius, 1 Fahrenheit.
    public static int getTempUnit(Context context) { return getPreferences(context).getInt("temperature_unit", 0); }

    public static void setTempUnit(Context context, int unit) { edit(context).putInt("temperature_unit", unit).apply(); }

    // Decimals shown for a temperature: 1 or 2.
    public static int getTempPrecision(Context context) { return getPreferences(context).getInt("temperature_precision", 2); }

    public static void setTempPrecision(Context context, int precision) { edit(context).putInt("temperature_precision", precision).apply(); }

    // The last temperature entered, offered for the next entry (0 = none).
    public static double getDefaultTemp(Context context) { return getPreferences(context).getFloat("last_temperature", 0f); }

    public static void setLastTemp(Context context, float temperature) { edit(context).putFloat("last_temperature", temperature).apply(); }

    // Bits of the enabled reminders: 1 period, 2 fertile, 4 ovulation, 64 period input.
    public static int getReminderFlags(Context context) { return getPreferences(context).getInt("reminder_flags", 0); }

    public static void setReminderFlags(Context context, int flags) { edit(context).putInt("reminder_flags", flags).apply(); }

    // Each reminder's settings as JSON ("" = never saved).
    public static String getPeriodReminderJson(Context context) { return getPreferences(context).getString("period_reminder", ""); }

    public static void savePeriodReminder(Context context, String json) { edit(context).putString("period_reminder", json).apply(); }

    public static String getFertilityReminderJson(Context context) { return getPreferences(context).getString("fertility_reminder", ""); }

    public static void saveFertilityReminder(Context context, String json) { edit(context).putString("fertility_reminder", json).apply(); }

    public static String getOvulationReminderJson(Context context) { return getPreferences(context).getString("ovulation_reminder", ""); }

    public static void saveOvulationReminder(Context context, String json) { edit(context).putString("ovulation_reminder", json).apply(); }

    public static String getPeriodInputReminderJson(Context context) { return getPreferences(context).getString("period_input_reminder", ""); }

    public static void savePeriodInputReminder(Context context, String json) { edit(context).putString("period_input_reminder", json).apply(); }

    public static String getFolicReminderJson(Context context) { return getPreferences(context).getString("folic_reminder", ""); }

    public static void setFolicConfig(Context context, String json) { edit(context).putString("folic_reminder", json).apply(); }

    public static boolean isPregnancyMode(Context context) { return getPreferences(context).getBoolean("is_pregnant", false); }

    public static void setPregnancyMode(Context context, boolean pregnancy) { edit(context).putBoolean("is_pregnant", pregnancy).apply(); }

    // Most weeks offered by the pregnancy week picker.
    public static int getMaxWeeks(Context context) { return getPreferences(context).getInt("max_weeks", 42); }

    public static boolean isGenderPredictionEnabled() { return genderPredictionEnabled; }

    // -1 = follow the system language.
    public static int getSavedLanguageIndex(Context context) { return getPreferences(context).getInt("language", -1); }

    public static void setSavedLanguageIndex(Context context, int index) { edit(context).putInt("language", index).apply(); }

    public static String getSymptomsJson(Context context) { return getPreferences(context).getString("symptoms", ""); }

    public static void setSymptomsJson(Context context, String json) { edit(context).putString("symptoms", json).apply(); }

    public static boolean isSymptomsInitialized(Context context) { return getPreferences(context).getBoolean("symptoms_initialized", false); }

    public static void setSymptomsInitialized(Context context, boolean value) { edit(context).putBoolean("symptoms_initialized", value).apply(); }

    public static boolean isSymptomsTranslated(Context context) { return getPreferences(context).getBoolean("symptoms_translated", false); }

    public static void setSymptomsTranslated(Context context, boolean value) { edit(context).putBoolean("symptoms_translated", value).apply(); }

    public static int getSymptomLanguageIndex(Context context) { return getPreferences(context).getInt("symptoms_language", -1); }

    public static void setSymptomLanguageIndex(Context context, int index) { edit(context).putInt("symptoms_language", index).apply(); }

    // Highest id given to a symptom the user added (the built-in ones are 0 and below).
    public static int getNextSymptomId(Context context) { return getPreferences(context).getInt("symptom_id", 0); }

    public static void markSymptomAdded(Context context, String pageName) { edit(context).putInt("symptom_id", getNextSymptomId(context) + 1).apply(); }

    public static boolean hasPeriodData(Context context) { return PeriodSettings.getInstance().getAllPeriods(context).size() > 0; }

    // Start of the oldest recorded period (the list is newest first), 0 when there is none.
    public static long getFirstRecordDate(Context context) {
        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getAllPeriods(context);
        return periods.size() > 0 ? periods.get(periods.size() - 1).getStart() : 0L;
    }

    public static long getLastBackupTime(Context context) { return getPreferences(context).getLong("last_backup_time", 0L); }

    public static void setLastBackupTime(Context context, long time) { edit(context).putLong("last_backup_time", time).apply(); }

    public static void saveBackupTime(Context context) { setLastBackupTime(context, System.currentTimeMillis()); }

    public static void setBackupFailTime(Context context, long time) { edit(context).putLong("backup_fail_time", time).apply(); }

    public static boolean isBackupPending(Context context) { return getPreferences(context).getBoolean("backup_pending", false); }

    public static void setBackupPending(Context context, boolean pending) { edit(context).putBoolean("backup_pending", pending).apply(); }

    // Data changed since the last backup, so the next start or exit runs the auto backup.
    public static boolean isAutoBackupEnabled(Context context) { return getPreferences(context).getBoolean("data_changed", false); }

    public static void setDataChanged(Context context, boolean changed) { edit(context).putBoolean("data_changed", changed).apply(); }

    // -1 = never synced.
    public static long getLastSyncTime(Context context) { return getPreferences(context).getLong("last_sync_time", -1L); }

    public static void setLastSyncTime(Context context, long time) { edit(context).putLong("last_sync_time", time).apply(); }

    public static void markSyncCompleted(Context context) { setLastSyncTime(context, System.currentTimeMillis()); }

    public static void setKickCardShown(Context context, boolean shown) { edit(context).putBoolean("kick_card_shown", shown).apply(); }

    // Intercourse chart range: 0 all data, 1-4 the last 1, 3, 6, 12 months.
    public static int getDataType(Context context) { return getPreferences(context).getInt("data_type", 0); }

    public static void setDataType(Context context, int type) { edit(context).putInt("data_type", type).apply(); }

    // Intercourse entries record protection, pill and orgasm details.
    public static boolean isDetailedSex(Context context) { return getPreferences(context).getBoolean("detailed_sex", true); }
}
