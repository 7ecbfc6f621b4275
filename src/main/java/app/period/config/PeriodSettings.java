/*
 * Holds app-wide preferences as public mutable fields on one shared instance, together with a
 * cached list of period records read from the database. The list is loaded lazily on first access
 * and passed through DataAccess.fixPeriods before it is cached, while reloadPeriods replaces it
 * unconditionally. Methods touching the cache are synchronized on the instance; the preference
 * fields are plain fields read and written directly. shouldShowHelpTip combines remote config,
 * tips state and the cached periods to decide whether a help tip appears.
 */
package app.period.config;

import android.content.Context;
import android.os.Build;

import app.tips.TipsManager;

import app.database.DataAccess;
import app.backup.EventTracker;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class PeriodSettings {
    private static PeriodSettings instance;

    public boolean soundEnabled = true;
    public boolean vibrationEnabled = true;
    public boolean notificationEnabled = true;
    public boolean ratingPrompted = false;
    public boolean passwordLock = false;
    public boolean lowDataMode = false;
    public boolean darkMode = false;
    public boolean fullscreenAds = false;
    public boolean celsiusUnit = false;
    public boolean hasPin = false;
    public boolean showCalendarGrid = true;
    public boolean hideMenses = false;
    public boolean showOvulation = false;
    public boolean remindersOn = true;
    public int lastCycleDay = 0;
    public int cycleLength = 0;
    public int selectedPeriodId = -1;
    public boolean pregnantMode = false;
    public boolean showNotes = true;
    public boolean welcomeTypeEnabled = false;
    public boolean calendarTypeEnabled = false;
    public boolean funnyRateEnabled = false;
    public boolean adsEnabled = true;
    public int selectedYear = -1;
    public boolean syncEnabled = false;
    public boolean cloudBackup = false;
    public boolean exportEnabled = false;
    // format version written into backups; a backup of a newer version is not restored
    public int version = 31;

    public boolean helpShown;

    private ArrayList<PeriodCompat> periods;

    /**
     * Lazily created under the class lock; after resetInstance the next call builds a fresh
     * instance with default field values and no cached periods.
     */
    public static synchronized PeriodSettings getInstance() {
        if (instance == null) {
            instance = new PeriodSettings();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public synchronized void loadPeriodsIfEmpty(Context context) {
        // An empty list also triggers a query, so when there are no periods each call reads the
        // database again.
        if (periods == null || periods.size() == 0) {
            periods = DataAccess.queryUserPeriods(context, "", true);
            // fixPeriods runs on every freshly queried list before any caller sees it.
            DataAccess.fixPeriods(context, periods);
        }
    }

    public synchronized void reloadPeriods(Context context) {
        periods = DataAccess.queryUserPeriods(context, "", true);
        DataAccess.fixPeriods(context, periods);
    }

    /**
     * Returns the leading run of non-pregnancy periods and stops at the first pregnancy entry: for
     * [period, period, pregnancy, period] it returns the first two. Any exception yields an empty
     * list.
     */
    public synchronized ArrayList<PeriodCompat> getValidPeriods(Context context) {
        ArrayList<PeriodCompat> validPeriods = new ArrayList<>();
        try {
            if (periods == null) {
                // loadPeriodsIfEmpty is synchronized on the same instance; Java locks are
                // reentrant, so calling it while holding this lock is allowed.
                loadPeriodsIfEmpty(context);
            }
            if (periods != null) {
                for (int i = 0; i < periods.size(); i++) {
                    if (!periods.get(i).isPregnancy()) {
                        validPeriods.add(periods.get(i));
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return validPeriods;
    }

    public synchronized ArrayList<PeriodCompat> getAllPeriods(Context context) {
        if (periods == null) {
            loadPeriodsIfEmpty(context);
        }
        // If the query gave null, an event is logged and an empty list is cached, so callers never
        // receive null.
        if (periods == null) {
            EventTracker.logSelectContent(context, "获取经期数据", "为空");
            periods = new ArrayList<>();
        }
        // The cached list itself is returned, so changes a caller makes to it change the cache.
        return periods;
    }

    /**
     * All conditions must hold: API level above 18, the locale language listed in the remote
     * tips_language array, TipsManager allowing tips, and a first period that is not a pregnancy
     * record. The size check precedes get(0), so an empty list never reaches it.
     */
    public static boolean shouldShowHelpTip(BaseActivity activity) {
        return Build.VERSION.SDK_INT > 18
                && RemoteConfig.supportsTipsLanguage(activity, activity.locale.getLanguage())
                && TipsManager.getInstance().shouldShowTips()
                && PeriodSettings.getInstance().getAllPeriods(activity).size() > 0
                && PeriodSettings.getInstance().getAllPeriods(activity).get(0).isPregnancy() == false;
    }
}
