/*
 * Describes a selectable item with an id, name, icon index and enabled flag, built directly,
 * copied from another instance, or read from JSON, and written back by toJson with the same keys
 * so the two round-trip.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Symp implements Serializable {
    private int id;
    private int iconIndex;
    private String name;
    private boolean enabled;

    public Symp(int id, String name, int iconIndex, boolean enabled) {
        this.id = id;
        this.name = name;
        this.iconIndex = iconIndex;
        this.enabled = enabled;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconIndex() {
        return this.iconIndex;
    }

    public void setIconIndex(int index) {
        this.iconIndex = index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string; only an enable value of
     * exactly 1 counts as enabled, so 2 or a missing key both give false.
     */
    public Symp(JSONObject jSONObject) {
        setId(jSONObject.optInt("id"));
        setName(jSONObject.optString("name"));
        setIconIndex(jSONObject.optInt("iconIndex"));
        boolean z = true;
        if (jSONObject.optInt("enable") != 1) {
            z = false;
        }
        setEnabled(z);
    }

    public Symp(Symp symp) {
        setId(symp.getId());
        setName(symp.getName());
        setIconIndex(symp.getIconIndex());
        setEnabled(symp.isEnabled());
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", getId());
            jSONObject.put("name", getName());
            jSONObject.put("iconIndex", getIconIndex());
            // Writes the flag as 1 or 0 to match the JSON constructor's test.
            jSONObject.put("enable", isEnabled() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
