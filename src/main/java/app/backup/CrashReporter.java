/*
 * Prints a throwable's stack trace and, while Firebase reporting is enabled, forwards it to
 * Firebase Crashlytics through a lazily created shared instance.
 */
package app.backup;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.analytics.FirebaseEventLogger;

public class CrashReporter {
    public static CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void recordError(Context context, Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        // A null throwable does nothing. A failure inside the Crashlytics call is printed and
        // swallowed, so recordError never throws.
        if (throwable != null && FirebaseEventLogger.isEnabled(context)) {
            try {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            } catch (Throwable reportError) {
                reportError.printStackTrace();
            }
        }
    }
}
