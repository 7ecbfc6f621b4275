package tips.util;

import android.util.Log;

/** Debug log of the tips module; long messages are split into pieces that logcat keeps whole. */
public class Logger {
    private static final String TAG = "Tips";
    private static final int MAX_LENGTH = 3000;

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logLong(String message) {
        String text = String.valueOf(message);
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }
}
