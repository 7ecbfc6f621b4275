/*
 * Sends analytics events through FirebaseEventLogger, but only while FirebaseEventLogger.isEnabled
 * returns true for the context. Select-content events are also written to the error log in debug
 * mode; the welcome events go through logEventWithParams with no parameter.
 */
package app.backup;

import android.content.Context;
import android.util.Log;

import ads.analytics.FirebaseEventLogger;

public class EventTracker {
    public static void logSelectContent(Context context, String contentType, String itemName) {
        if (!FirebaseEventLogger.isEnabled(context)) {
            return;
        }
        if (AppPrefs.isDebugMode(context)) {
            // Only in debug mode, and only after the enabled check passed, so a disabled logger
            // prints nothing.
            Log.e("sendSelectContent", contentType + "====" + itemName);
        }
        FirebaseEventLogger.logSelectContent(context, contentType, itemName);
    }

    public static void logWelcomeStart(Context context) {
        // The parameter name and value are both null because these events carry no parameter.
        logEventWithParams(context, "welcome_start", null, null);
    }

    public static void logWelcomeSaveSuccess(Context context) {
        logEventWithParams(context, "welcome_save_success", null, null);
    }

    private static void logEventWithParams(Context context, String eventName, String paramName, String paramValue) {
        if (!FirebaseEventLogger.isEnabled(context)) {
            return;
        }
        FirebaseEventLogger.logEvent(context, eventName, paramName, paramValue);
    }
}
