// Stand-in for the ad mediation library's ad log: writes the adapters' events to the Android log.
package ads.mediation.core.analytics;

import android.content.Context;
import android.util.Log;

public class AdAnalytics {
    private static final String TAG = "AdAnalytics";
    private static AdAnalytics instance;

    public static synchronized AdAnalytics getInstance() {
        if (instance == null) {
            instance = new AdAnalytics();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.d(TAG, message);
    }

    public void logThrowable(Context context, Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
