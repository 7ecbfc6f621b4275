/*
 * Groups static Android helpers that each take a Context or Activity and share no state: package
 * manager queries for the home launcher, installed packages, intent handlers and install location;
 * screen checks on pixel height and layout direction; and a confirm dialog whose OK button wipes
 * all app data. The wipe deletes the database, clears three preference stores, resets the period,
 * language, cache and tips singletons and signs out of Firebase. It then restarts at the splash
 * screen by killing the process.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.Locale;

import app.ads.AdUtils;
import app.alarm.PeriodCache;
import app.database.DataAccess;
import app.language.LanguagePreferences;
import app.language.LocaleManager;
import app.period.config.PeriodSettings;
import app.tips.TipsManager;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.SplashActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class AppUtils {

    // get current phone launcher home activity package name
    public static String getHomePackageName(Context context) {
        // Any failure, including a null ResolveInfo when no activity matches the home intent, is
        // caught and turns into an empty string rather than an exception.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            String homePackageName = resolveInfo.activityInfo.packageName;
            return homePackageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void showDeleteDataDialog(Activity activity) {
        try {
            // Any exception while building or showing the dialog is printed, and no dialog
            // appears.
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
            builder.setTitle(activity.getString(R.string.tip));
            builder.setMessage(activity.getString(R.string.delete_all_data_tip));
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs resetAppData, which ends the process after a short
                        // delay; Cancel below has a null listener, so it only dismisses.
                        resetAppData(activity);
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), null);
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isGmailInstalled(Context context) {
        return hasPackage(context, "com.google.android.gm");
    }

    public static boolean isLargeScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // Compares raw pixels with no density scaling: 1920 passes and 1919 does not. Heights from
        // 855 to 1919 count as neither large nor small.
        if (height >= 1920) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRtlLayout(Context context) {
        return (context.getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL);
    }

    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // Heights of 854 pixels or fewer count as small; see isLargeScreen for the gap between the
        // two checks.
        if (height <= 854) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the whole installed-package list in order and logs the outcome under the MyAppUtils
     * tag; GET_UNINSTALLED_PACKAGES widens the list to packages that were uninstalled but kept
     * their data.
     */
    private static boolean hasPackage(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> list =
                manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        boolean hasPackage = false;
        for (int i = 0; i < list.size(); i++) {
            PackageInfo packageInfo = list.get(i);
            if (packageName.equals(packageInfo.packageName)) {
                hasPackage = true;
                break;
            }
        }

        DebugLog.log("MyAppUtils", (hasPackage ? "Have:" : "No:") + packageName);
        return hasPackage;
    }

    /*
     * Check if locale is myanmar or finnish
     */
    public static boolean isMyanmarOrFinnish(Locale locale) {
        // Compares only the language code and ignores country and variant, so my_MM and fi_FI both
        // match.
        String lang = locale.getLanguage().toLowerCase();
        return (lang.equals("my") || lang.equals("fi")); // myanmar, finnish
    }

    // reset all app data
    private static void resetAppData(final Activity activity) {
        DataAccess.removeDatabase(activity);

        // The debug flag is read before the preferences are cleared and written back afterwards,
        // so debug mode survives the wipe.
        boolean debugMode = AppPrefs.isDebugMode(activity);

        SettingsUtils.getPreferences(activity).edit().clear().apply();
        AppPrefs.getPrefs(activity).edit().clear().apply();
        AdUtils.getAdPrefs(activity).edit().clear().apply();

        AppPrefs.setDebugMode(activity, debugMode);

        // keep the welcome flag across the reset
        boolean welcomeEnabled = PeriodSettings.getInstance().welcomeTypeEnabled;
        // resetInstance replaces the singleton, so the flag must be copied from the old instance
        // first; welcomeTypeEnabled is the only field carried over.
        PeriodSettings.resetInstance();
        PeriodSettings.getInstance().welcomeTypeEnabled = welcomeEnabled;

        PeriodSettings.getInstance().reloadPeriods(activity);
        PeriodSettings.getInstance().loadPeriodsIfEmpty(activity);

        // -1 is stored and applied as the language index, the same value that translateSymptoms
        // treats as no selected language.
        LanguagePreferences.saveLanguageIndex(activity, -1);
        LocaleManager.setLanguage(activity, -1);

        PeriodCache.getInstance().refreshCache(activity, true);

        TipsManager.getInstance().refreshTips(activity);

        // Both the FirebaseUI session and the FirebaseAuth user are signed out; the task that
        // AuthUI.signOut returns is not awaited.
        AuthUI.getInstance().signOut(activity);
        FirebaseAuth.getInstance().signOut();

        // RESULT_OK is delivered to the activity that started this one, and it is set before the
        // process ends.
        activity.setResult(Activity.RESULT_OK);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread where the dialog click arrives. After 200 ms the splash
        // activity is launched, then the process is killed; System.exit runs only if killProcess
        // returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // go to splash activity
                activity.startActivity(new Intent(activity, SplashActivity.class));
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }, 200);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // True only when at least one activity resolves with MATCH_DEFAULT_ONLY, so callers can
        // check before startActivity and avoid ActivityNotFoundException.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static void goToHome(Context context) {
        Intent intent = new Intent();
        // Uses the same MAIN plus HOME intent that getHomePackageName resolves, so whichever
        // launcher handles it is started.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static boolean isOnExternalStorage(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // Tests the FLAG_EXTERNAL_STORAGE bit of this app's own ApplicationInfo; a
            // NameNotFoundException falls through to false.
            return (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
