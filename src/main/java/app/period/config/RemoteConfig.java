/*
 * Reads feature flags and tuning values from a JSON config string returned by getAdConfigJson,
 * which comes from AdUtils along with getAdPrefs. Most getters parse the JSON on each call and
 * return the field when present. They fall back to a built-in default when the string is empty,
 * the key is absent or parsing fails. fetchConfigString also copies a new remote value into
 * preferences, so the last known value survives once the key disappears. getBooleanConfig builds
 * on it but returns the caller's app-side value in debug mode, and pickAppWallType draws a
 * weighted random index from six configured chances.
 */
package app.period.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.ads.AdUtils;

import app.rate.DefaultRateDialog;

import app.backup.AppPrefs;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig extends AdUtils {

    public static String getInsightConfig(Context context) {
        // Returns the remote insight_config when set, else the last saved value, else this
        // built-in JSON list of insight ids.
        return fetchConfigString(context, "insight_config",
                "{\"id\":[1,2,5,7,10,20,23,25,26,30,39,42,51,52,53,54,55,61,1001,1002,1003,1004,1005],\"version\":20200917}");
    }

    public static String getPermissionText(Context context) {
        String result = getAdConfigJson(context);
        // An empty config, a missing key and a parse failure all give an empty string.
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("permission_text")) {
                return jsonObject.optString("permission_text");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getReminderVideos(Context context) {
        String result = getAdConfigJson(context);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("reminder_videos")) {
                    return jsonObject.optString("reminder_videos", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean isChildAdEnabled(Context context) {
        // Defaults to true when neither a remote nor a saved value exists.
        return getBooleanConfig(context, "isChildAd", true, true);
    }

    public static boolean shouldShowRateGuide(Context context) {
        String result = getAdConfigJson(context);
        // Checked before any parsing: when the Indonesian rate dialog applies, the guide is never
        // shown whatever the config says.
        if (new DefaultRateDialog().shouldUseIndonesian(context)) {
            return false;
        }
        boolean show = false;
        if (!result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("show_rate_guide")) {
                    // Only the integer 1 enables the guide; 0, 2 or a non-numeric value all give
                    // false.
                    show = 1 == jsonObject.optInt("show_rate_guide", 0) ? true : false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return show;
    }

    public static boolean isJobEnabled(Context context) {
        String result = getAdConfigJson(context);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("use_job")) {
                    // Unlike most flags here, a missing key and a parse error both give true.
                    return jsonObject.optBoolean("use_job", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean supportsTipsLanguage(Context context, String language) {
        JSONArray jsonArray;
        String result = getAdConfigJson(context);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("tips_language")) {
                    // getString accepts either a real JSON array or a string holding one, because
                    // the text is parsed again; entries match case-insensitively, so "EN" matches
                    // "en".
                    jsonArray = new JSONArray(jsonObject.getString("tips_language"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String str = jsonArray.getString(i);
                        if (str.toLowerCase().equals(language.toLowerCase()))
                            return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean shouldUseWelcomeType(Context context, Locale locale) {
        String language = locale.getLanguage().toLowerCase();
        // English always uses the welcome type without consulting the config.
        if (language.equals("en")) {
            return true;
        }
        if (language.equals("ru") || language.equals("de") || language.equals("pt")) {
            return getBooleanConfig(context, "welcome_type", false, PeriodSettings.getInstance().welcomeTypeEnabled);
        }
        return false;
    }

    // a non-empty remote value that differs from the stored one replaces it
    private static String fetchConfigString(Context context, String key, String defaultValue) {
        String remoteValue = getRemoteValue(context, key, "");
        String value = getAdPrefs(context).getString(key, defaultValue);
        // Example: saved "false" and remote "true" means "true" is saved and returned; an empty
        // remote value returns the saved value or the default and writes nothing.
        if (!remoteValue.equals("") && !remoteValue.equals(value)) {
            value = remoteValue;
            saveValue(context, key, value);
        }
        if (AppPrefs.isDebugMode(context)) {
            Log.e("ABTestConfig", key + "====" + remoteValue);
        }
        return value;
    }

    // picks one of six wall types at random, weighted by the configured chances
    public static int pickAppWallType(Context context) {
        JSONObject jsonObject;
        int whereFrom = 0;
        String result = getAdConfigJson(context);
        if (!result.equals("")) {
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("app_wall_type")) {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("app_wall_type"));
                    // The six weights become cumulative bounds. Weights [10,20,0,30,20,20] give
                    // bounds 10,30,30,60,80,100, so a draw of 35 passes the first three bounds and
                    // stops below 60, picking type 3. A zero weight such as index 2 is never
                    // chosen.
                    int firstChance = jsonArray.getInt(0);
                    int firstAndSecond = firstChance + jsonArray.getInt(1);
                    int fAndT = firstAndSecond + jsonArray.getInt(2);
                    int fAndFo = fAndT + jsonArray.getInt(3);
                    int fAndFi = fAndFo + jsonArray.getInt(4);
                    int fAndSi = fAndFi + jsonArray.getInt(5);

                    // nextInt throws when the total is zero or negative, and an array shorter than
                    // six throws on getInt; both land in the catch and give a uniform pick from 0
                    // to 5.
                    whereFrom = new Random().nextInt(fAndSi);
                    if (whereFrom < firstChance) {
                        whereFrom = 0;
                    } else if (whereFrom < firstAndSecond) {
                        whereFrom = 1;
                    } else if (whereFrom < fAndT) {
                        whereFrom = 2;
                    } else if (whereFrom < fAndFo) {
                        whereFrom = 3;
                    } else if (whereFrom < fAndFi) {
                        whereFrom = 4;
                    } else if (whereFrom < fAndSi) {
                        whereFrom = 5;
                    }
                    return whereFrom;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new Random().nextInt(6);
            }
        }
        // Reached when the config is empty or has no app_wall_type key, giving every type equal
        // odds.
        return new Random().nextInt(6);
    }

    public static boolean isCalendarTypeEnabled(Context context) {
        return getBooleanConfig(context, "calendar_type", false, PeriodSettings.getInstance().calendarTypeEnabled);
    }

    public static long getFullAdsCacheTime(Context context) {
        // Default used when the config lacks full_ads_cache_time.
        long cacheTime = 3300000L;
        String result = getAdConfigJson(context);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("full_ads_cache_time")) {
                    // With no fallback given, optLong returns 0 when the stored value is not a
                    // number.
                    cacheTime = jsonObject.optLong("full_ads_cache_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheTime;
    }

    public static int getFunnyRateChance(Context context) {
        int i = 50;
        String str = getAdConfigJson(context);
        if (!str.equals("")) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.has("show_funny_rate")) {
                    i = jSONObject.optInt("show_funny_rate", 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    // the value of a key in the stored config JSON
    private static String getRemoteValue(Context context, String key, String defValue) {
        try {
            String json = getAdConfigJson(context);
            if (!TextUtils.isEmpty(json)) {
                // optString converts non-string values, so a JSON boolean true comes back as
                // "true", the text getBooleanConfig compares against.
                return new JSONObject(json).optString(key, defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    private static void saveValue(Context context, String key, String value) {
        getAdPrefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBooleanConfig(Context context, String key, boolean defValue, boolean appValue) {
        // The default is passed as the text "true" or "false" so it follows the same string path
        // as saved and remote values.
        String result = fetchConfigString(context, key, defValue ? "true" : "false");
        if (AppPrefs.isDebugMode(context)) {
            // In debug mode the remote value is still saved and logged, but the caller's app-side
            // value is returned.
            return appValue;
        }
        // Only the exact lowercase text "true" counts; "TRUE" or "1" give false.
        return result.equals("true") ? true : false;
    }

    public static boolean isEnglishLocale(Context context, Locale locale) {
        // Only the language part of the locale is compared, so en_US and en_GB both match.
        return locale.getLanguage().toLowerCase().equals("en");
    }
}
