package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad settings of the app: a few flags and a JSON object of ad config (source orders per
 * placement, block words, switches such as enable_FBA), kept in the ad preferences. Nothing is
 * set until a config is stored there; then every placement uses its built-in order.
 */
public class AdUtils {

    public static SharedPreferences getAdPrefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static String getAdConfigJson(Context context) {
        return getAdPrefs(context).getString("ad_config_json", "");
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getAdPrefs(context).getBoolean(key, defValue);
    }

    /** The publisher region (0, 1 or 2). */
    public static int getRegion(Context context) {
        return getAdPrefs(context).getInt("region", 0);
    }

    /** 0 shows the home bubble ad as a card, else as a full-screen ad. */
    public static int getAdFormat(Context context) {
        return getAdPrefs(context).getInt("ad_format", 0);
    }

    public static boolean isMuted(Context context) {
        return getAdPrefs(context).getBoolean("ad_muted", false);
    }

    public static ConsentStatus getConsentStatus(Context context) {
        try {
            return ConsentStatus.valueOf(getAdPrefs(context).getString("consent_status", ConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /** The source order of a placement set in the ad config ("" when none is set). */
    public static String resolveSourceKey(Context context, String position) {
        return getConfigString(context, position);
    }

    public static String resolveCoverKey(Context context, String position) {
        return getConfigString(context, position);
    }

    public static String resolvePositionKey(Context context, String position) {
        return getConfigString(context, position);
    }

    /** The part of a placement's native ad that does not take clicks, as set in the ad config. */
    public static String resolveNoClickArea(Context context, String position) {
        return getConfigString(context, position + "_no_click_area");
    }

    /** Whether an ad's text holds one of the block words of the ad config. */
    public static boolean shouldBlockAd(Context context, String text) {
        try {
            String json = getAdConfigJson(context);
            if (TextUtils.isEmpty(json) || text == null) {
                return false;
            }
            JSONArray words = new JSONObject(json).optJSONArray("block_words");
            for (int i = 0; words != null && i < words.length(); i++) {
                String word = words.optString(i);
                if (!TextUtils.isEmpty(word) && text.toLowerCase().contains(word.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getConfigString(Context context, String key) {
        try {
            String json = getAdConfigJson(context);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json).optString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
