/*
 * Runs once per calendar day as background work and checks whether earlier recorded expectations
 * were met. The widget check compares expected widget ids against the ids that were reported, and
 * the notification check compares yesterday's configured reminder ids against yesterday's
 * delivered ids; each logs a pass or fail event and clears the data it used.
 * AutoCheckStore.updateDailyRecords queues this work after updating those records, and a failed
 * notification check turns on the store's dialog flag, which ReminderActivity reads to show its
 * banner.
 */
package lanbevo.getpregnant.getbaby.flo.autocheck;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.backup.DateHelper;
import app.backup.DebugLog;
import app.backup.EventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCheckService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.log("AutoCheckService", "start.....");
        runCheckIfNewDay();
    }

    public void runCheckIfNewDay() {
        // Dates are compared as ISO date strings, so any change of calendar day counts. A
        // never-set time of 0 formats to a past date, so the first run always checks.
        if (!DateHelper.formatIsoDate(AutoCheckStore.getInstance().getLastCheckTime(this)).equals(
                DateHelper.formatIsoDate(System.currentTimeMillis()))) {
            
            // The time is recorded before the checks run, so a second job on the same day skips
            // them even if a check throws.
            AutoCheckStore.getInstance().recordCheckTime(this);
            
            // Check widget data
            checkWidgetData();
            
            // Check notification data
            checkYesterdayData();
        }
    }

    private void checkWidgetData() {
        try {
            String currentWidget = AutoCheckStore.getInstance().getWidgetId(this);
            String resultWidget = AutoCheckStore.getInstance().getResultWidgetId(this);
            
            // Without expected ids there is nothing to judge, and the stored data is kept.
            if (currentWidget.equals("")) {
                return;
            }
            
            boolean match = true;
            if (!resultWidget.equals("")) {
                // If either value is non-empty but not a JSON array, the method returns without
                // clearing the data or logging a result.
                if (currentWidget.startsWith("[") && resultWidget.startsWith("[")) {
                    try {
                        JSONArray widgetArray = new JSONArray(currentWidget);
                        JSONArray resultArray = new JSONArray(resultWidget);

                        // Every widget id must appear among the results
                        boolean allMatch = true;
                        for (int i = 0; i < widgetArray.length(); i++) {
                            JSONObject widgetItem = widgetArray.getJSONObject(i);
                            boolean found = false;
                            for (int j = 0; j < resultArray.length(); j++) {
                                JSONObject resultItem = resultArray.getJSONObject(j);
                                // Entries are matched by their integer "id" field. For example,
                                // expected [{"id":3},{"id":5}] with results [{"id":5}] fails
                                // because 3 is missing; extra result ids do not matter.
                                if (resultItem.getInt("id") == widgetItem.getInt("id")) {
                                    widgetItem.optString("type", "default");
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                allMatch = false;
                                break;
                            }
                        }
                        match = allMatch;
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable arrays are logged as a pass.
                        match = true;
                    }
                } else {
                    return;
                }
            } else {
                // Expected ids with no results at all count as a fail.
                match = false; // Empty result means not match
            }

            // Clear data
            AutoCheckStore.getInstance().setWidgetId(this, "");
            AutoCheckStore.getInstance().setResultWidgetId(this, "");

            if (match) {
                EventTracker.logSelectContent(this, "widget检测", "通过");
            } else {
                EventTracker.logSelectContent(this, "widget检测", "不通过");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void checkYesterdayData() {
        try {
            String setting = AutoCheckStore.getInstance().getPreSettingDataYesterday(this);
            String result = AutoCheckStore.getInstance().getPreResultDataYesterday(this);
            
            if (setting.equals("")) {
                return;
            }
            
            boolean match = true;
            if (!result.equals("")) {
                // As with the widget check, a non-array value on either side ends the method with
                // the data kept and nothing logged.
                if (setting.startsWith("[") && result.startsWith("[")) {
                    try {
                        JSONArray settingArray = new JSONArray(setting);
                        JSONArray resultArray = new JSONArray(result);
                        
                        // Every configured id must appear among the results
                        boolean allMatch = true;
                        for (int i = 0; i < settingArray.length(); i++) {
                            JSONObject settingItem = settingArray.getJSONObject(i);
                            boolean found = false;
                            for (int j = 0; j < resultArray.length(); j++) {
                                // Here the results are a plain array of ids, while the settings
                                // are objects with an "id" field. For example, settings
                                // [{"id":1},{"id":2}] with results [1] fail because 2 is missing.
                                if (resultArray.getInt(j) == settingItem.getInt("id")) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                allMatch = false;
                                break;
                            }
                        }
                        match = allMatch;
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        match = true;
                    }
                } else {
                    return;
                }
            } else {
                // Configured reminders with no delivery record fail the check.
                match = false; // Result empty means not match
            }

            // Clear data
            AutoCheckStore.getInstance().setPreSettingDataYesterday(this, "");
            AutoCheckStore.getInstance().setPreResultDataYesterday(this, "");

            if (match) {
                EventTracker.logSelectContent(this, "通知检测", "通过");
            } else {
                // Only a failure writes the flag, and it writes true. A pass leaves any earlier
                // value in place.
                AutoCheckStore.getInstance().setShowHuaweiDialog(this, true);
                EventTracker.logSelectContent(this, "通知检测", "不通过");
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
