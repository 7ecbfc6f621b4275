/*
 * A lazily created singleton around one SharedPreferences file. Each put writes its own edit and
 * applies it asynchronously.
 */
package tips.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the tips module (counters, settings from the tips server, debug flags), kept in
 * their own file.
 */
public class TipsPrefs {
    private static TipsPrefs instance;
    private final SharedPreferences preferences;

    private TipsPrefs(Context context) {
        // The application context is held rather than the caller's, so the singleton keeps no
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("tips_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance.
     */
    public static synchronized TipsPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new TipsPrefs(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() returns before the write reaches disk, but reads made afterwards already see the
        // new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
