/*
 * Holds one measurement for display: weight and length as floats, two labels and a type, with text
 * getters that print "--" for a zero reading and a unit label picked from the unit setting.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import android.content.Context;

import app.backup.SettingsUtils;

import java.text.NumberFormat;

import lanbevo.getpregnant.getbaby.flo.R;

public class MeasurementData {
    private float bodyWeight;
    private float length;
    private String primaryLabel;
    private String secondaryLabel;
    private int type;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Exactly 0 means no reading and yields "--"; other values use the default-locale
     * NumberFormat, so 1.5 shows as "1.5" or "1,5" depending on locale.
     */
    public String getLengthText() {
        float f = this.length;
        if (f == 0.0f) {
            return "--";
        }
        return NumberFormat.getInstance().format(f);
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setBodyWeight(float bodyWeight) {
        this.bodyWeight = bodyWeight;
    }

    public String getWeightText() {
        float f = this.bodyWeight;
        if (f == 0.0f) {
            return "--";
        }
        return NumberFormat.getInstance().format(f);
    }

    /**
     * Unit setting 0 picks the centimetre string; any other value picks the inch string.
     */
    public String getUnitLabel(Context context) {
        return context.getString(SettingsUtils.getMetricUnit(context) == 0 ? R.string.cm : R.string.in);
    }

    public String getPrimaryLabel() {
        return this.primaryLabel;
    }

    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    public String getSecondaryLabel() {
        return this.secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }
}
