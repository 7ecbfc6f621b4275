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
    private int pwdType = 1;
    private String setting = "";
    private String token = "";
    private int uid;

    public User(int i, String str, String str2, String str3, String str4, int i2, String str5) {
        this.uid = i;
        this.name = str;
        this.password = str2;
        this.email = str3;
        this.setting = str4;
        this.pwdType = i2;
        this.token = str5;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String str) {
        this.password = str;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String str) {
        this.email = str;
    }

    public String getSetting() {
        return this.setting;
    }

    public void setSetting(String str) {
        this.setting = str;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int i) {
        this.uid = i;
    }

    public int getPwdType() {
        return this.pwdType;
    }

    public void setPwdType(int i) {
        this.pwdType = i;
    }

    public String getToken() {
        if (this.token == null) {
            this.token = "";
        }
        return this.token;
    }

    public void setToken(String str) {
        this.token = str;
    }

    public User() {
    }

    public String getDisplayName(Context context) {
        String str = this.name;
        if (str == null || str.equals("")) {
            this.name = "";
            return context.getString(R.string.default_user);
        }
        return getName();
    }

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
