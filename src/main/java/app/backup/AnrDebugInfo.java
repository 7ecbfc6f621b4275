/*
 * Assembles a text block describing the app build, device model, OS release, display, locale,
 * ringer state, a storage check, the setting that finishes activities, time zone, package, a
 * random id kept in preferences, and the home launcher; it logs the text and returns it. The
 * singleton's constructor makes sure the id is stored before any report is built. Failures while
 * reading display, locale or audio state are printed, and that part is left out while the rest
 * still follows.
 */
package app.backup;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AnrDebugInfo {
    private static AnrDebugInfo instance;

    private AnrDebugInfo(Context context) {
        // getString falls back to an empty default when the key is absent. In that case a random
        // long is stored as text once and reused by later instances.
        if (getUuid(context).equals("")) {
            saveUuid(context, "" + new Random().nextLong());
        }
    }

    /**
     * Created once from the first context given; later context arguments are not used for
     * construction.
     */
    public static synchronized AnrDebugInfo getInstance(Context context) {
        AnrDebugInfo anrDebugInfo;
        synchronized (AnrDebugInfo.class) {
            if (instance == null) {
                instance = new AnrDebugInfo(context);
            }
            anrDebugInfo = instance;
        }
        return anrDebugInfo;
    }

    public void saveUuid(Context context, String uuid) {
        AppPrefs.getPrefs(context).edit().putString("anr_uuid", uuid).apply();
    }

    public String getUuid(Context context) {
        return AppPrefs.getPrefs(context).getString("anr_uuid", "");
    }

    public String getDebugInfo(Context context) {
        boolean hasStoragePermission;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(App: ");
        stringBuffer.append("1.030.31GP");
        stringBuffer.append("_" + AppPrefs.getVersionCode(context));
        stringBuffer.append(", Model: ");
        stringBuffer.append(Build.MODEL);
        stringBuffer.append(", OS: ");
        stringBuffer.append(Build.VERSION.RELEASE);
        stringBuffer.append(", Screen: ");
        try {
            stringBuffer.append(context.getResources().getDisplayMetrics().widthPixels);
            stringBuffer.append("x");
            stringBuffer.append(context.getResources().getDisplayMetrics().heightPixels);
            stringBuffer.append(", ");
            stringBuffer.append(context.getResources().getDisplayMetrics().densityDpi);
            stringBuffer.append("Dpi, ");
            Locale locale = context.getResources().getConfiguration().locale;
            stringBuffer.append("" + locale.getLanguage());
            stringBuffer.append("_");
            stringBuffer.append(locale.getCountry() + ", ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Any ringer mode other than 2, which is AudioManager's normal mode, adds "Silent".
            if (((AudioManager) context.getSystemService("audio")).getRingerMode() != 2) {
                stringBuffer.append("Silent, ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringBuffer.append("Get storage permission: ");
        // A result of 0 from this call is reported as true, and anything else as false.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            hasStoragePermission = true;
        } else {
            hasStoragePermission = false;
        }
        stringBuffer.append(hasStoragePermission);
        stringBuffer.append(", ");
        stringBuffer.append("Don't keep activites: ");
        // Reads the global always_finish_activities setting with a default of 0; any nonzero value
        // is reported as on.
        stringBuffer.append(Settings.Global.getInt(context.getContentResolver(), "always_finish_activities", 0) == 0 ? "off" : "on");
        stringBuffer.append(", ");
        stringBuffer.append(TimeZone.getDefault().getDisplayName(false, 0));
        stringBuffer.append("\n" + context.getPackageName());
        stringBuffer.append("\nID: " + getUuid(context));
        stringBuffer.append("\nLauncher: " + AppUtils.getHomePackageName(context) + "\n");
        DebugLog.log("getDebugInfo", stringBuffer.toString());
        return stringBuffer.toString();
    }
}
