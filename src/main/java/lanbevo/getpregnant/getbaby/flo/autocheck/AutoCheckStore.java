/*
 * Keeps the preference-backed state for the daily self-check: boot, shutdown and check times,
 * today's and yesterday's configured and delivered reminder ids, expected and reported widget ids,
 * a permission level and the dialog flag. updateDailyRecords rolls today's data into yesterday's
 * slots on a new day and adds configured ids to the delivered lists when a midnight fell inside a
 * recorded power-off gap. It then queues AutoCheckService, which reads and clears the yesterday
 * and widget values. All reads default to 0 or an empty string when a key is missing.
 */
package lanbevo.getpregnant.getbaby.flo.autocheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import app.backup.DateHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A singleton with no fields of its own; every value lives in the "AutoCheck" preferences file, so
 * all instances and processes see the same data.
 */
public class AutoCheckStore {
    private static AutoCheckStore instance;

    private AutoCheckStore() {
    }

    public static synchronized AutoCheckStore getInstance() {
        if (instance == null) {
            instance = new AutoCheckStore();
        }
        return instance;
    }

    /**
     * Returns 0 when never recorded, which AutoCheckService treats as a day other than today.
     */
    public Long getLastCheckTime(Context context) {
        return getPrefs(context).getLong("last_check_time", 0L);
    }

    public Long getLastUpdateSettingTime(Context context) {
        return getPrefs(context).getLong("last_update_setting_time", 0L);
    }

    public Long getLastShutdownTime(Context context) {
        return getPrefs(context).getLong("last_shutdown_time", 0L);
    }

    public Long getLastBootTime(Context context) {
        return getPrefs(context).getLong("last_boot_time", 0L);
    }

    public String getPreSettingData(Context context) {
        return getPrefs(context).getString("pre_setting_data", "");
    }

    public String getPreResultData(Context context) {
        return getPrefs(context).getString("pre_result_data", "");
    }

    public String getPreSettingDataYesterday(Context context) {
        return getPrefs(context).getString("pre_setting_data_yestoday", "");
    }

    public String getPreResultDataYesterday(Context context) {
        return getPrefs(context).getString("pre_result_data_yestoday", "");
    }

    public String getWidgetId(Context context) {
        return getPrefs(context).getString("widget_id", "");
    }

    public String getResultWidgetId(Context context) {
        return getPrefs(context).getString("result_widget_id", "");
    }
    
    public SharedPreferences getPrefs(Context context) {
        try {
            return context.getSharedPreferences("AutoCheck", 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Fallback logic
            return context.getSharedPreferences("AutoCheck", 0);
        }
    }

    public boolean hasGrandPermission(Context context) {
        // Values 0 (also the default when unset) and 1 both count as not granted; only 2 or more
        // counts as granted.
        return getPrefs(context).getInt("grand_permission", 0) > 1;
    }

    public void recordShutdownTime(Context context) {
        getPrefs(context).edit().putLong("last_shutdown_time", System.currentTimeMillis()).apply();
    }

    public void recordBootTime(Context context) {
        getPrefs(context).edit().putLong("last_boot_time", System.currentTimeMillis()).apply();
    }

    public void recordCheckTime(Context context) {
        getPrefs(context).edit().putLong("last_check_time", System.currentTimeMillis()).apply();
    }

    /**
     * Synchronized so two concurrent calls cannot interleave their read-modify-write of the result
     * lists. Any exception or Error stops the method before the service is queued.
     */
    public synchronized void updateDailyRecords(Context context) {
        try {
            String lastUpdateDateStr = DateHelper.formatIsoDate(getLastUpdateSettingTime(context));
            String currentDateStr = DateHelper.formatIsoDate(System.currentTimeMillis());

            // On the first call of a new day, today's setting and result strings become
            // yesterday's, today's results start empty and the last-update time moves to now.
            if (!lastUpdateDateStr.equals(currentDateStr)) {
                setPreSettingDataYesterday(context, getPreSettingData(context));
                setPreResultDataYesterday(context, getPreResultData(context));
                setPreResultData(context, "");
                getPrefs(context).edit().putLong("last_update_setting_time", System.currentTimeMillis()).apply();
            }

            long lastShutdown = getLastShutdownTime(context);
            // The branch below depends on how many days DateHelper.daysBetween reports between
            // the last shutdown and now.
            int daysDiff = DateHelper.daysBetween(lastShutdown, System.currentTimeMillis());

            if (daysDiff == 0) {
                String settingJson = getPreSettingData(context);
                if (settingJson.startsWith("[")) {
                    JSONArray settingArray = new JSONArray(settingJson);
                    long lastBoot = getLastBootTime(context);

                    for (int i = 0; i < settingArray.length(); i++) {
                        JSONObject item = settingArray.getJSONObject(i);
                        // startCal is the current day's midnight and does not depend on the item,
                        // so the condition below gives the same answer for every configured entry.
                        Calendar startCal = Calendar.getInstance();
                        startCal.set(Calendar.HOUR_OF_DAY, 0);
                        startCal.set(Calendar.MINUTE, 0);
                        startCal.set(Calendar.SECOND, 0);
                        startCal.set(Calendar.MILLISECOND, 0);
                        
                        long startTime = startCal.getTimeInMillis();
                        
                        String resultJson = getPreResultData(context);
                        // The id is added only when today's midnight falls strictly between the
                        // last shutdown and the last boot. Each id appears once in the result
                        // list, which is read again from preferences on each pass so earlier
                        // additions are seen.
                        if (startTime > lastShutdown && startTime < lastBoot) {
                            int id = item.getInt("id");
                            JSONArray resultArray;
                            if (resultJson.startsWith("[")) {
                                resultArray = new JSONArray(resultJson);
                                boolean exists = false;
                                for (int j = 0; j < resultArray.length(); j++) {
                                    if (resultArray.getLong(j) == id) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    resultArray.put(id);
                                }
                            } else {
                                resultArray = new JSONArray();
                                resultArray.put(id);
                            }
                            setPreResultData(context, resultArray.toString());
                        }
                    }
                }
            } else if (daysDiff == 1) {
                String settingJson = getPreSettingData(context);
                if (settingJson.startsWith("[")) {
                    JSONArray settingArray = new JSONArray(settingJson);
                    long lastBoot = getLastBootTime(context);

                    for (int i = 0; i < settingArray.length(); i++) {
                        JSONObject item = settingArray.getJSONObject(i);
                        Calendar startCal = Calendar.getInstance();
                        startCal.set(Calendar.HOUR_OF_DAY, 0);
                        startCal.set(Calendar.MINUTE, 0);
                        startCal.set(Calendar.SECOND, 0);
                        startCal.set(Calendar.MILLISECOND, 0);
                        
                        long startTime = startCal.getTimeInMillis();
                        // todayStart comes from parsing today's date string, while startCal is
                        // built from the clock. The first test below compares the two values for
                        // the same day.
                        long todayStart = DateHelper.parseIsoDate(currentDateStr);

                        // Part 1: today's records
                        String resultJson = getPreResultData(context);
                        // For example, with a shutdown yesterday at 23:00 and a boot today at
                        // 00:30, today's midnight is not after the boot time, so each id goes into
                        // today's results.
                        if (startTime >= todayStart && startTime <= lastBoot) {
                            int id = item.getInt("id");
                            JSONArray resultArray;
                            if (resultJson.startsWith("[")) {
                                resultArray = new JSONArray(resultJson);
                                boolean exists = false;
                                for (int j = 0; j < resultArray.length(); j++) {
                                    if (resultArray.getLong(j) == id) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    resultArray.put(id);
                                }
                            } else {
                                resultArray = new JSONArray();
                                resultArray.put(id);
                            }
                            setPreResultData(context, resultArray.toString());
                        }

                        // Part 2: yesterday's records
                        startCal.add(Calendar.DAY_OF_MONTH, -1);
                        startTime = startCal.getTimeInMillis();
                        
                        resultJson = getPreResultDataYesterday(context);
                        
                        if (startTime < todayStart && startTime >= lastShutdown) {
                            int id = item.getInt("id");
                            JSONArray resultArray;
                            if (resultJson.startsWith("[")) {
                                resultArray = new JSONArray(resultJson);
                                boolean exists = false;
                                for (int j = 0; j < resultArray.length(); j++) {
                                    if (resultArray.getLong(j) == id) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    resultArray.put(id);
                                }
                            } else {
                                resultArray = new JSONArray();
                                resultArray.put(id);
                            }
                            setPreResultDataYesterday(context, resultArray.toString());
                        }
                    }
                }
            } else if (daysDiff < 21) {
                setPreSettingDataYesterday(context, "");
                setPreResultDataYesterday(context, "");
            }

            // Queued on every successful pass, with the fixed job id 1003. The service itself
            // decides whether today's check has already run.
            JobIntentService.enqueueWork(context, AutoCheckService.class, 1003, new Intent());
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void setPreSettingDataYesterday(Context context, String data) {
        getPrefs(context).edit().putString("pre_setting_data_yestoday", data).apply();
    }

    public void setPreResultDataYesterday(Context context, String data) {
        getPrefs(context).edit().putString("pre_result_data_yestoday", data).apply();
    }

    public void setWidgetId(Context context, String data) {
        getPrefs(context).edit().putString("widget_id", data).apply();
    }

    public void setResultWidgetId(Context context, String data) {
        getPrefs(context).edit().putString("result_widget_id", data).apply();
    }

    public void setReminderVideoTutorialViewed(Context context, boolean viewed) {
        getPrefs(context).edit().putBoolean("has_view_reminder_video_tutorial", viewed).apply();
    }

    public void setPreResultData(Context context, String data) {
        getPrefs(context).edit().putString("pre_result_data", data).apply();
    }

    public boolean shouldShowHuaweiDialog(Context context) {
        // Defaults to true while the key is missing
        if (!getPrefs(context).contains("show_huawei_dialog")) {
             return true;
        }
        // The false default here is never used, because the key is known to exist at this point.
        return getPrefs(context).getBoolean("show_huawei_dialog", false);
    }

    public void setShowHuaweiDialog(Context context, boolean show) {
        getPrefs(context).edit().putBoolean("show_huawei_dialog", show).apply();
    }

    public void setGrandPermission(Context context, int permission) {
        getPrefs(context).edit().putInt("grand_permission", permission).apply();
    }
}
