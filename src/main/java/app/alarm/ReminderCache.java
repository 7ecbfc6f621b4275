/*
 * Keeps a per-day list of scheduled reminders, with whether and when each was last shown, as one
 * JSON string holding "date" and "reminders" in AppPrefs' notification list. Every operation reads
 * the whole list through parseReminders, changes it and writes it back with saveReminders, which
 * stamps today's date. A list stamped with any other date is discarded on the next read, so shown
 * state never carries over to a new day.
 */
package app.alarm;

import android.content.Context;

import app.backup.AppPrefs;
import app.backup.DateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderCache {

    /**
     * Non-static inner class, so every instance needs an enclosing ReminderCache; newReminder
     * creates one from outside.
     */
    public class Reminder {
        public int id = -1;
        public int offset;

        public boolean isShow; // 是否已提醒
        public long showTime;  // 最近一次展示时间

        public int periodDays = -1;

        /**
         * offset is kept in seconds; e.g. 90 gives 90000.
         */
        public int getOffsetMillis() {
            return offset * 1000;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("offset", offset);
                json.put("isShow", isShow);
                json.put("show_time", showTime);
                json.put("period_days", periodDays);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        public Reminder() {
        }

        /**
         * Missing keys fall back to id -1, offset 0, not shown and show time 0; ids above 64 keep
         * periodDays at -1 even if the JSON has a value.
         */
        public Reminder(JSONObject json) {
            id = json.optInt("id", -1);
            offset = json.optInt("offset", 0);
            isShow = json.optBoolean("isShow", false);
            showTime = json.optLong("show_time", 0);

            if (id <= 64) {
                // 经期相关提醒，需要记录经期天数
                periodDays = json.optInt("period_days", -1);
            }
        }
    }

    private static ReminderCache instance;

    public synchronized static ReminderCache getInstance() {
        if (null == instance) {
            instance = new ReminderCache();
        }
        return instance;
    }

    public ArrayList<Reminder> parseReminders(Context context, String json) {
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();

        String todayString = DateHelper.formatIsoDate(DateHelper.getTodayStartMillis());

        String cachedDate = getCachedDate(context, json);

        // A cache whose date is not today, or that has no readable date, is cleared from storage
        // and treated as empty.
        if (!todayString.equals(cachedDate)) {
            clearCache(context);
            json = "";
        }

        if (json != null && !json.equals("")) {
            try {
                JSONObject content = new JSONObject(json);
                JSONArray array = content.getJSONArray("reminders");
                // A parse error stops the loop but keeps the reminders read before it.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    Reminder rm = new Reminder(item);

                    reminders.add(rm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reminders;
    }

    /**
     * Returns "" for null, empty or unparsable JSON or a missing "date" key.
     */
    public String getCachedDate(Context context, String json) {
        String cacheDate = "";
        if (json != null && !json.equals("")) {
            try {
                JSONObject content = new JSONObject(json);
                cacheDate = content.getString("date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cacheDate;
    }

    /**
     * 提醒消息已提醒
     */
    public void markShown(Context context, int id) {
        String list = AppPrefs.getNotificationList(context);
        ArrayList<Reminder> reminders = parseReminders(context, list);

        // Only the first reminder with this id is marked; the list is saved even when none
        // matches, which also re-stamps it with today's date.
        for(Reminder item : reminders) {
            if( item.id == id ){
                item.isShow = true;
                item.showTime = System.currentTimeMillis();
                break;
            }
        }

        saveReminders(context, reminders);
    }

    public Reminder newReminder(){
        return new Reminder();
    }

    /**
     * 保存提醒时间，如果同一个提醒已经提醒过，则继承提醒状态
     *
     * @param reminder  待保存提醒
     * @param forceNew  强制重置提醒状态
     */
    public void saveReminder(Context context, Reminder reminder, long periodStartTime /*当前这段经期的开始时间*/, boolean forceNew) {
        String list = AppPrefs.getNotificationList(context);
        ArrayList<Reminder> reminders = parseReminders(context, list);

        Reminder current = null;
        for(Reminder item : reminders) {
            if( item.id == reminder.id ){
                current = item;

                // Nothing is inherited when forceNew is true or the stored entry was never shown;
                // otherwise the new reminder keeps its own default flags unless the old show time
                // passes the check below.
                if( !forceNew && item.isShow ) {
                    // 早于当前经期开始时间的提醒，是不需要继承的
                    if (item.showTime >= periodStartTime) {
                        reminder.isShow = true;
                        reminder.showTime = item.showTime;
                    }
                }

                break;
            }
        }

        // Removing the old entry keeps one entry per id; the new reminder is then appended at the
        // end.
        if( current!= null ) {
            reminders.remove(current);
        }

        // The reminder is handed to JobSchedulerHelper with any inherited shown state before the
        // list is saved.
        JobSchedulerHelper.getInstance().scheduleReminder(context, reminder);

        reminders.add(reminder);

        saveReminders(context, reminders);
    }


    /**
     * 最近五分钟内是否提醒过
     */
    public boolean isRecentlyShown(Context context, int id) {
        String list = AppPrefs.getNotificationList(context);

        ArrayList<Reminder> reminders = parseReminders(context, list);
        for(Reminder r : reminders) {
            // 5 * 60 * 1000 is 300000 ms: a reminder shown 4 minutes ago returns true, one shown 6
            // minutes ago returns false.
            if( r.id == id && r.isShow && System.currentTimeMillis() - r.showTime < 5 * 60 * 1000) {
                return true;
            }
        }

        return false;
    }

    public void saveReminders(Context context, ArrayList<Reminder> reminders) {
        JSONObject json = new JSONObject();
        try {
            // Stamping today's date is what lets parseReminders keep this list until the day
            // changes.
            json.put("date", DateHelper.formatIsoDate(DateHelper.getTodayStartMillis()));

            JSONArray reminderArr = new JSONArray();
            for(Reminder r : reminders) {
                reminderArr.put(r.toJson());
            }
            json.put("reminders", reminderArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppPrefs.setNotificationList(context, json.toString());
    }

    public void clearCache(Context context) {
        AppPrefs.setNotificationList(context, "");
    }
}
