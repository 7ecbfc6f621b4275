/*
 * Sends Firebase Analytics events, gated by a cached on/off flag read from the ad config JSON and
 * by an optional EnableGate. logSelectContent and logEvent turn their arguments into parallel name
 * and value arrays and pass them to logEventWithParams, which builds a Bundle and logs it.
 * isEnabled supplies the flag, which is read once per process.
 */
package ads.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.ads.AdUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class FirebaseEventLogger {

    /**
     * Optional veto checked on every event after the config flag; returning false drops the event.
     */
    public interface EnableGate {
        boolean isAllowed();
    }

    /**
     * Null until the first event with a non-null context, then fixed for the life of the process
     * by the value isEnabled returned.
     */
    private static Boolean enabled = null;
    private static EnableGate callback = null;

    /**
     * The shared listener hears every select-content call even when Firebase logging is disabled,
     * because it is notified before any gate is checked.
     */
    public static void logSelectContent(Context c, String contentType, String itemId) {

        if (null != CallbackHolder.sharedCallback) {
            CallbackHolder.sharedCallback.onEvent(FirebaseAnalytics.Event.SELECT_CONTENT, contentType, itemId);
        }

        logEventWithParams(c, FirebaseAnalytics.Event.SELECT_CONTENT,
                new String[]{FirebaseAnalytics.Param.CONTENT_TYPE, FirebaseAnalytics.Param.ITEM_ID},
                new String[]{contentType, itemId});
    }

    public static void logEvent(Context c, String eventName, String param, String value) {
        // An empty or null param or value sends the event with no parameters instead of an
        // empty-keyed one.
        if (TextUtils.isEmpty(param) || TextUtils.isEmpty(value)) {

            logEventWithParams(c, eventName, null, null);

        } else {

            logEventWithParams(c, eventName, new String[]{param},
                    new String[]{value});
        }

    }

    /**
     * logEventWithParams(....,new String[] { "param1", "param2" }, new String[]
     * { "value1", "value2" }) -> publishes 2 params -> param1 : value1 param2 :
     * value2
     */
    public static void logEventWithParams(final Context c, String eventName, String[] paramsArray, Object[] valuesArray) {
        if (c == null) {
            return;
        }
        if(null == enabled){
            enabled = isEnabled(c);
        }
        if (!enabled) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // Values are matched to names by index, and only String and Long values are stored, so
            // other types are skipped; a null or empty params array logs the event with an empty
            // Bundle.
            if (null != paramsArray && paramsArray.length > 0) {
                for (int i = 0; i < paramsArray.length; i++) {
                    if (valuesArray[i] instanceof String) {
                        bundle.putString(paramsArray[i], (String) valuesArray[i]);
                    } else if (valuesArray[i] instanceof Long) {
                        bundle.putLong(paramsArray[i], (Long) valuesArray[i]);
                    }
                }
            }
            FirebaseAnalytics.getInstance(c).logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to enabled: a null context, an empty config string, a missing enable_FBA key or
     * unparsable JSON all give true. Only a present key decides, so 1 keeps logging on while 0 or
     * 2 turns it off.
     */
    public static boolean isEnabled(Context c) {
        if (null == c) {
            return true;
        }
        String s = AdUtils.getAdConfigJson(c);
        if (!s.equals("")) {
            try {
                JSONObject json = new JSONObject(s);
                if (json.has("enable_FBA")) {
                    return json.getInt("enable_FBA") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
