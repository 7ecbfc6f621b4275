/*
 * Models one cycle record: a start day kept both as a packed day number (dbStart) and as
 * milliseconds (start), period and cycle lengths, a pregnancy flag and date, an owner uid, and a
 * note that may hold JSON. The start setters keep start and dbStart paired through DateHelper, and
 * setPeriod, setCycle and getCycle keep a non-pregnancy cycle at least one day longer than the
 * absolute period. isAutoAdd and setAutoAdd keep an isAutoAdd key inside the note and cache it in
 * autoAddState; toJson flattens the record.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import app.backup.DateHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodCompat implements Serializable {
    private int cycle;
    private long dbStart;
    private int period;
    private boolean pregnancy;
    private int pregnancyDate;
    private long start;
    private int uid;
    private String note = "";
    private boolean locked;
    /**
     * -1 means not yet read from the note; 1 and 0 cache true and false.
     */
    private int autoAddState = -1;

    public PeriodCompat(long dbStart, int period, int cycle, int uid, boolean pregnancy, int pregnancyDate, String note) {
        this.dbStart = dbStart;
        this.start = DateHelper.yyyymmddToMillis(dbStart);
        this.period = period;
        this.cycle = cycle;
        this.uid = uid;
        this.pregnancy = pregnancy;
        this.pregnancyDate = pregnancyDate;
        this.note = note;
    }

    public String getNote() {
        if (this.note == null) {
            return "";
        }
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPregnancy() {
        return this.pregnancy;
    }

    /**
     * Parses the note only while the state is -1; if the note is empty, not JSON, or lacks the
     * key, the state stays -1, false is returned, and the next call parses again.
     */
    public boolean isAutoAdd() {
        if (this.autoAddState == -1) {
            try {
                if (!getNote().equals("")) {
                    JSONObject jSONObject = new JSONObject(getNote());
                    if (jSONObject.has("isAutoAdd")) {
                        this.autoAddState = jSONObject.getBoolean("isAutoAdd") ? 1 : 0;
                    }
                }
            } catch (JSONException unused) {
            }
        }
        return this.autoAddState == 1;
    }

    public int getUid() {
        return this.uid;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
        this.dbStart = DateHelper.dayToYmdNumber(start);
    }

    /**
     * Integer.MIN_VALUE marks a missing period; timeline callers get 0 instead.
     */
    public int getPeriodOrZero(boolean isTimeline) {
        if (isTimeline && getPeriod() == Integer.MIN_VALUE) {
            return 0;
        }
        return getPeriod();
    }

    public int getPeriod() {
        return this.period;
    }

    public int getCycle() {
        if (isPregnancy()) {
            return this.cycle;
        }
        // Enforces cycle >= |period| + 1 outside pregnancy, so a stored cycle of 4 with period 5
        // reads as 6. Math.abs(Integer.MIN_VALUE) stays negative, so with that value the stored
        // cycle wins.
        return Math.max(this.cycle, Math.abs(this.period) + 1);
    }

    public int getPregnancyDate() {
        return this.pregnancyDate;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDbStart(long dbStart) {
        this.dbStart = dbStart;
        this.start = DateHelper.yyyymmddToMillis(dbStart);
    }

    /**
     * Raises the stored cycle even for pregnancy records, unlike setCycle.
     */
    public void setPeriod(int period) {
        if (Math.abs(period) + 1 > this.cycle) {
            this.cycle = Math.abs(period) + 1;
        }
        this.period = period;
    }

    public void setCycle(int cycle) {
        if (isPregnancy()) {
            this.cycle = cycle;
        } else {
            this.cycle = Math.max(cycle, Math.abs(this.period) + 1);
        }
    }

    public void setPregnancy(boolean pregnancy) {
        // Clearing the date first means setting the flag either way resets pregnancyDate to 0.
        setPregnancyDate(0);
        this.pregnancy = pregnancy;
    }

    public void setPregnancyDate(int pregnancyDate) {
        this.pregnancyDate = pregnancyDate;
    }

    public PeriodCompat() {
    }

    /**
     * Integer division drops the last four digits, so an eight-digit yyyymmdd number gives its
     * year.
     */
    public long getDbStartYear() {
        return this.dbStart / 10000L;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("start", getStart());
            jSONObject.put("db_start", getDbStart());
            // The missing-period marker is exported as 0, and the note goes out under "temp1".
            jSONObject.put("period", getPeriodOrZero(true));
            jSONObject.put("cycle", getCycle());
            jSONObject.put("pregnancy", isPregnancy());
            jSONObject.put("uid", getUid());
            jSONObject.put("pregnancy_date", getPregnancyDate());
            jSONObject.put("temp1", getNote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void setAutoAdd(boolean z) {
        JSONObject jSONObject;
        try {
            this.autoAddState = z ? 1 : 0;
            if (!getNote().equals("")) {
                jSONObject = new JSONObject(getNote());
                if (jSONObject.has("isAutoAdd")) {
                    jSONObject.remove("isAutoAdd");
                }
            } else {
                jSONObject = new JSONObject();
            }
            jSONObject.put("isAutoAdd", z);
            setNote(jSONObject.toString());
        } catch (JSONException unused) {
        }
    }

    public long getCycleEnd() {
        return DateHelper.shiftDays(getStart(), getCycle() - 1);
    }

    public long getPeriodEnd() {
        return DateHelper.shiftDays(getStart(), Math.abs(getPeriod()) - 1);
    }

    public long getDbStart() {
        return this.dbStart;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }
}
