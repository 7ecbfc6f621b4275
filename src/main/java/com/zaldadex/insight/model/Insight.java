/*
 * Stores an insight record's id, status and edit time, and converts it to and from a JSON object.
 * Both directions use the keys "id", "status" and "edit_time", so toJson output can be read back
 * by the JSON constructor.
 */
package com.zaldadex.insight.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Insight implements Serializable {
    private int id;
    private int status;
    private long editTime;

    /**
     * An id of -1 is what both constructors leave when no valid id was read.
     */
    public Insight() {
        id = -1;
    }

    public long getEditTime() {
        return editTime;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", getId());
            object.put("status", getStatus());
            object.put("edit_time", getEditTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public Insight(JSONObject object) {
        try {
            setId(object.getInt("id"));
            setStatus(object.getInt("status"));
            setEditTime(object.getLong("edit_time"));
        } catch (Exception e) {
            e.printStackTrace();
            // If any key is missing or mistyped, the id is reset to -1, while fields read before
            // the failure keep their values.
            setId(-1);
        }
    }

}
