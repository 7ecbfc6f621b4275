/*
 * Lazily created singleton that caches the system Vibrator service fetched through the first
 * context it is given.
 */
package app.backup;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    private static VibratorHelper instance;
    private Vibrator vibrator;

    private VibratorHelper() {
    }

    public static synchronized VibratorHelper getInstance() {
        VibratorHelper vibratorHelper;
        synchronized (VibratorHelper.class) {
            if (instance == null) {
                instance = new VibratorHelper();
            }
            vibratorHelper = instance;
        }
        return vibratorHelper;
    }

    public Vibrator getVibrator(Context context) {
        if (vibrator == null) {
            // Fetched once; later context arguments are ignored while the cached value is
            // non-null.
            vibrator = (Vibrator) context.getSystemService("vibrator");
        }
        return vibrator;
    }
}
