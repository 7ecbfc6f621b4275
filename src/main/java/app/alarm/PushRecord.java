/*
 * One push entry (id, day count, status, push time) stored as JSON by PushRecordStore. -1, or 0
 * for pushTime, means unset: fromJson fills these in for missing keys and toJson leaves them out,
 * so absent fields stay absent through a round trip.
 */
package app.alarm;

import org.json.JSONObject;

/**
 * 单条推送记录，表示一个待通过 FCM 发送的推送通知。
 */
public class PushRecord {
    public int recordId = -1;
    public int days = -1;
    public int status = -1;
    public long pushTime;

    /**
     * Null input gives null. Missing or non-numeric keys take the unset values.
     */
    public static PushRecord fromJson(JSONObject json) {
        if (json != null) {
            PushRecord record = new PushRecord();
            record.recordId = json.optInt("id", -1);
            record.days = json.optInt("days", -1);
            record.status = json.optInt("status", -1);
            record.pushTime = json.optLong("pushtime", 0L);
            return record;
        }
        return null;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (recordId != -1) {
                jsonObject.put("id", recordId);
            }
            if (days != -1) {
                jsonObject.put("days", days);
            }
            if (status != -1) {
                jsonObject.put("status", status);
            }
            if (pushTime != 0) {
                jsonObject.put("pushtime", pushTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Field-by-field equality; a null argument gives false. PushRecordStore uses it to decide
     * whether the list changed since the last send.
     */
    public boolean isSameAs(PushRecord other) {
        return other != null
                && recordId == other.recordId
                && days == other.days
                && pushTime == other.pushTime
                && status == other.status;
    }
}
