package app.backup;

import android.content.Context;

import app.period.config.PeriodSettings;

/**
 * Drops values derived from the period data, so they are built again: the year calendar cells
 * (PeriodSettings.showNotes is the request flag YearCellCache reads) and the stored countdown to
 * the next period, ovulation and fertile window (prefs "CacheData" of PeriodCache). Also tells
 * whether two period starts lie closer together than a given number of days.
 */
public class CacheReset {
    private static CacheReset instance;

    public static synchronized CacheReset getInstance() {
        if (instance == null) {
            instance = new CacheReset();
        }
        return instance;
    }

    private CacheReset() {
    }

    public void reset(Context context) {
        PeriodSettings.getInstance().showNotes = true;
    }

    public void clearCache(Context context) {
        context.getSharedPreferences("CacheData", Context.MODE_PRIVATE).edit().remove("period_cache").apply();
    }

    public boolean hasConflict(long earlierStart, long laterStart, int spanDays) {
        return DateHelper.daysBetween(earlierStart, laterStart) < spanDays;
    }
}
