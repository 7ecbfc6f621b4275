/*
 * Serializable record of an insight's id, status and edit time that converts to and from a JSON
 * object with the keys id, status and edit_time.
 */
package app.lp.insight.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Insight implements Serializable {
	/**
	 * -1 marks an insight that was never loaded or whose JSON failed to parse.
	 */
	private int id = -1;
	private int status;
	private long editTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public Insight() {
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", getId());
			jsonObject.put("status", getStatus());
			jsonObject.put("edit_time", getEditTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public long getEditTime() {
		return editTime;
	}

	public Insight(JSONObject jsonObject) {
		try {
			setId(jsonObject.getInt("id"));
			setStatus(jsonObject.getInt("status"));
			setEditTime(jsonObject.getLong("edit_time"));
		} catch (Exception e) {
			// A missing or mistyped key aborts the parse and resets id to -1; fields read before
			// the failure keep their values.
			e.printStackTrace();
			setId(-1);
		}
	}

	public void setEditTime(long editTime) {
		this.editTime = editTime;
	}
}
