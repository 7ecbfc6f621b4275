/*
 * Keeps FCM push state in the private "FCM" SharedPreferences: the current record list, the last
 * list sent successfully, the token saved at that success, and the day start these belong to.
 * hasNewData, getCurrentRecords and upsertRecord first call resetIfDateChanged. That call clears
 * the three strings on the first access of a new day, so records never carry past midnight.
 * upsertRecord adds or replaces a record by id, and hasNewData compares the current list with the
 * last sent one in order. saveTokenState runs after a successful send. Every write uses commit,
 * which returns only after the write completes.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.backup.DebugLog;
import app.backup.DateHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 推送记录本地存储管理器，负责 SharedPreferences 读写与数据同步判断。
 */
public class PushRecordStore {

    /**
     * Lazy singleton without synchronization.
     */
    private static PushRecordStore instance;

    private PushRecordStore() {
    }

    public static PushRecordStore getInstance() {
        if (instance == null) {
            instance = new PushRecordStore();
        }
        return instance;
    }

    /**
     * 日期变更时重置存储。
     *
     * @return true 表示日期未变，记录有效；false 表示日期已变，记录已清空
     */
    private boolean resetIfDateChanged(Context context) {
        // Exact equality with today's start means any change resets, including a clock moved back.
        // On a fresh install the stored 0 differs, so the very first call resets and returns
        // false.
        long lastActionTime = getActionTime(context);
        long todayStart = DateHelper.getTodayStartMillis();
        if (lastActionTime != todayStart) {
            // The new day is saved first so that the next call on the same day passes.
            saveActionTime(context, todayStart);
            saveToken(context, "");
            saveLastSentData(context, "");
            saveCurrentData(context, "");
            return false;
        }
        return true;
    }

    public void saveToken(Context context, String token) {
        getPrefs(context).edit().putString("token", token).commit();
    }

    public String getLastSentData(Context context) {
        // The key is spelled "lase_send_data". Data already stored uses this spelling, so renaming
        // it would lose the last-sent list.
        return getPrefs(context).getString("lase_send_data", "");
    }

    public long getActionTime(Context context) {
        return getPrefs(context).getLong("action_time", 0L);
    }

    public String getToken(Context context) {
        return getPrefs(context).getString("token", "");
    }

    public SharedPreferences getPrefs(Context context) {
        try {
            return context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // The retry repeats the same call; a null context fails here again.
            return context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        }
    }

    public boolean hasNewData(Context context) {
        // The first call on a new day returns false, because the reset has just emptied the
        // current list.
        if (!resetIfDateChanged(context)) return false;
        String currentJson = readCurrentJson(context);
        if (TextUtils.isEmpty(currentJson)) return false;
        String lastSentJson = getLastSentData(context);
        if (TextUtils.isEmpty(lastSentJson)) return true;

        ArrayList<PushRecord> current = parseRecords(currentJson);
        ArrayList<PushRecord> lastSent = parseRecords(lastSentJson);
        // The comparison depends on order. Example: current [A,B] against last sent [A,B] gives
        // false, and against [B,A] gives true.
        if (current.size() != lastSent.size()) return true;

        for (int i = 0; i < current.size(); i++) {
            if (!current.get(i).isSameAs(lastSent.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除 status=1 的记录。
     */
    public void pruneDone(Context context) {
        // This may trigger a day reset, in which case an empty list is saved.
        JSONArray records = getCurrentRecords(context);
        ArrayList<PushRecord> kept = new ArrayList<>();
        try {
            for (int i = 0; i < records.length(); i++) {
                PushRecord r = PushRecord.fromJson(records.getJSONObject(i));
                // The catch sits outside the loop, so a malformed entry ends the pass and only the
                // records kept so far are saved.
                if (r.status != 1) {
                    kept.add(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveCurrentData(context, toJsonArray(kept).toString());
    }

    public JSONArray getCurrentRecords(Context context) {
        JSONArray result = new JSONArray();
        if (!resetIfDateChanged(context)) return result;
        String currentJson = readCurrentJson(context);
        if (TextUtils.isEmpty(currentJson)) return result;
        try {
            // Stored text that cannot be parsed leaves the result empty.
            result = new JSONArray(currentJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveCurrentData(Context context, String jsonStr) {
        getPrefs(context).edit().putString("current_data", jsonStr).commit();
    }

    /**
     * 保存 FCM token 状态：保存 token、移除 status=1 的记录、保存已发送数据。
     */
    public void saveTokenState(Context context, String token, String json) {
        // Order matters: pruneDone works on the current list before the sent payload becomes the
        // last-sent data. The token saved here is what buildPostData later compares against the
        // live token.
        saveToken(context, token);
        pruneDone(context);
        saveLastSentData(context, json);
    }

    public void saveActionTime(Context context, long value) {
        getPrefs(context).edit().putLong("action_time", value).commit();
    }

    public void saveLastSentData(Context context, String jsonStr) {
        getPrefs(context).edit().putString("lase_send_data", jsonStr).commit();
    }

    public String readCurrentJson(Context context) {
        return getPrefs(context).getString("current_data", "");
    }

    /**
     * 插入或更新一条推送记录。
     */
    public void upsertRecord(Context context, PushRecord record) {
        // getCurrentRecords repeats this check; on the same day the second call changes nothing.
        resetIfDateChanged(context);
        JSONArray current = getCurrentRecords(context);
        ArrayList<PushRecord> records = new ArrayList<>();
        boolean matched = false;
        try {
            for (int i = 0; i < current.length(); i++) {
                PushRecord existing = PushRecord.fromJson(current.getJSONObject(i));
                // Matched by recordId only. The incoming record takes the old one's position, so
                // list order is kept; if the id appears more than once, every copy is replaced.
                if (existing.recordId == record.recordId) {
                    records.add(record);
                    matched = true;
                } else {
                    records.add(existing);
                }
            }
            if (!matched) {
                // New ids are appended at the end.
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("fcm", toJsonArray(records).toString());
        saveCurrentData(context, toJsonArray(records).toString());
    }

    private JSONArray toJsonArray(ArrayList<PushRecord> list) {
        JSONArray array = new JSONArray();
        for (PushRecord r : list) {
            array.put(r.toJson());
        }
        return array;
    }

    private ArrayList<PushRecord> parseRecords(String json) {
        ArrayList<PushRecord> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // A bad entry is skipped on its own, while a string that cannot be parsed at all gives
            // an empty list.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        result.add(PushRecord.fromJson(array.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
