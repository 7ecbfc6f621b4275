package app.backup;

import android.util.Log;

// The app's debug logger: one line per call under the caller's tag.
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
