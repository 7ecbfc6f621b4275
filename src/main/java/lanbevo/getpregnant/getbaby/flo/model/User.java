/*
 * Holds an account record (uid, name, password, email, setting string, password type and token)
 * with constructors for direct values, empty defaults and JSON, plus toJson. The JSON constructor
 * and toJson use the same six keys and leave the token out, so a record rebuilt from JSON keeps
 * token at its initial empty string.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import android.content.Context;

import java.io.Serializable;

import lanbevo.getpregnant.getbaby.flo.R;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private String email = "";
    private String name = "";
    private String password = "";
    /**
     * Starts at 1 for new User(), but the JSON constructor sets it from optInt, which gives 0 when
     * pwdType is absent.
     */
    private int pwdType = 1;
    private String setting = "";
    private String token = "";
    private int uid;

    public User(int uid, String name, String password, String email, String setting, int pwdType, String token) {
        this.uid = uid;
        this.name = name;
        this.password = password;
        this.email = email;
        this.setting = setting;
        this.pwdType = pwdType;
        this.token = token;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSetting() {
        return this.setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPwdType() {
        return this.pwdType;
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
    }

    /**
     * Replaces a null token with an empty string and stores it, so later reads also see "".
     */
    public String getToken() {
        if (this.token == null) {
            this.token = "";
        }
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User() {
    }

    /**
     * A null or empty name yields the default_user resource string and stores "" in the field;
     * otherwise the stored name is returned.
     */
    public String getDisplayName(Context context) {
        String str = this.name;
        if (str == null || str.equals("")) {
            this.name = "";
            return context.getString(R.string.default_user);
        }
        return getName();
    }

    /**
     * Absent keys become empty strings or 0 through optString and optInt.
     */
    public User(JSONObject jSONObject) {
        setUid(jSONObject.optInt("uid"));
        setName(jSONObject.optString("name"));
        setPassword(jSONObject.optString("password"));
        setEmail(jSONObject.optString("email"));
        setSetting(jSONObject.optString("setting"));
        setPwdType(jSONObject.optInt("pwdType"));
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("uid", getUid());
            jSONObject.put("name", getName());
            jSONObject.put("password", getPassword());
            jSONObject.put("email", getEmail());
            jSONObject.put("setting", getSetting());
            jSONObject.put("pwdType", getPwdType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }
}
