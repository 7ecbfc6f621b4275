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
    private int autoAddState = -1;

    public PeriodCompat(long j, int i, int i2, int i3, boolean z, int i4, String str) {
        this.dbStart = j;
        this.start = DateHelper.yyyymmddToMillis(j);
        this.period = i;
        this.cycle = i2;
        this.uid = i3;
        this.pregnancy = z;
        this.pregnancyDate = i4;
        this.note = str;
    }

    public String getNote() {
        if (this.note == null) {
            return "";
        }
        return this.note;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public boolean isPregnancy() {
        return this.pregnancy;
    }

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

    public void setStart(long j) {
        this.start = j;
        this.dbStart = DateHelper.dayToYmdNumber(j);
    }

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
        return Math.max(this.cycle, Math.abs(this.period) + 1);
    }

    public int getPregnancyDate() {
        return this.pregnancyDate;
    }

    public void setUid(int i) {
        this.uid = i;
    }

    public void setDbStart(long j) {
        this.dbStart = j;
        this.start = DateHelper.yyyymmddToMillis(j);
    }

    public void setPeriod(int i) {
        if (Math.abs(i) + 1 > this.cycle) {
            this.cycle = Math.abs(i) + 1;
        }
        this.period = i;
    }

    public void setCycle(int i) {
        if (isPregnancy()) {
            this.cycle = i;
        } else {
            this.cycle = Math.max(i, Math.abs(this.period) + 1);
        }
    }

    public void setPregnancy(boolean z) {
        setPregnancyDate(0);
        this.pregnancy = z;
    }

    public void setPregnancyDate(int i) {
        this.pregnancyDate = i;
    }

    public PeriodCompat() {
    }

    public long getDbStartYear() {
        return this.dbStart / 10000L;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("start", getStart());
            jSONObject.put("db_start", getDbStart());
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

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public boolean isLocked() {
        return this.locked;
    }
}
