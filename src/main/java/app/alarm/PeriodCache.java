/*
 * Works out how many days remain from today to the next period, ovulation day and fertile window,
 * stores the three counts as one JSON string in private preferences, and then asks
 * ReminderScheduler to rebuild its alerts. refresh is the entry point. It reloads periods from
 * PeriodSettings and does nothing more while the stored JSON is from the same calendar day, unless
 * forced. Otherwise it derives each count from the periods PeriodCalculator returns for today,
 * falling back to computeOvulationDay and computeFertileDay when the ovulation-based period gives
 * no usable date. Any count that cannot be worked out is stored as -1.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodCache {
    private static PeriodCache instance;

    public static PeriodCache getInstance() {
        if (null == instance) {
            instance = new PeriodCache();
        }
        return instance;
    }

    private PeriodCache() {
    }

    private SharedPreferences getPreferences(Context context) {
        // All data of this class lives in the private preferences file "CacheData"; the computed
        // JSON sits under the key "period_cache".
        return context.getSharedPreferences("CacheData", Context.MODE_PRIVATE);
    }

    /**
     * Returns false only when the stored JSON parses and its update_time is non-zero and formats
     * to the same ISO date as the current time; an empty cache, a parse failure or a missing
     * update_time all count as stale.
     */
    public boolean isCacheStale(Context context) {
        try {
            String json = loadCache(context);
            if (!json.equals("")) {
                JSONObject content = new JSONObject(json);
                long cacheTime = content.optLong("update_time");
                return cacheTime == 0 || !DateHelper.formatIsoDate(cacheTime).equals(DateHelper.formatIsoDate(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void refresh(Context context, boolean forceRefresh, boolean forceRefreshAlert) {
        // Periods are reloaded on every call, even when the cache turns out to be fresh and
        // nothing is recomputed.
        PeriodSettings.getInstance().reloadPeriods(context);

        if (forceRefresh || isCacheStale(context)) {
            JSONObject json = new JSONObject();

            long todayTime = System.currentTimeMillis();
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTimeInMillis(todayTime);

            // update_time is built from today's year, month and day only, so isCacheStale later
            // compares calendar dates rather than exact times.
            long today = DateHelper.buildDateMillis(todayCalendar.get(Calendar.YEAR),
                                                todayCalendar.get(Calendar.MONTH),
                    todayCalendar.get(Calendar.DAY_OF_MONTH));

            try {
                json.put("update_time", today);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // With no stored periods and no "uid" in settings, all three counts are stored as -1
            // and the method returns early; the two checks below end the same way when there are
            // no valid periods or no period is found for today.
            if (PeriodSettings.getInstance().getAllPeriods(context).size() <= 0 && !SettingsUtils.getPreferences(context).contains("uid")) {
                // 没有登录，也没有本地缓存数据，不显示经期信息
                try {
                    json.put("next_period_days", -1);
                    json.put("next_ovulation_days", -1);
                    json.put("next_fertile_days", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                saveCache(context, json.toString(), forceRefreshAlert);
                return;
            }

            if (PeriodSettings.getInstance().getValidPeriods(context).size() <= 0) {
                // 没有设定周期
                try {
                    json.put("next_period_days", -1);
                    json.put("next_ovulation_days", -1);
                    json.put("next_fertile_days", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                saveCache(context, json.toString(), forceRefreshAlert);
                return;
            }

            // currentPeriod drives the period count and the fallback computations, while
            // ovulationPeriod, looked up separately, gives the first choice for the ovulation and
            // fertile dates.
            PeriodCompat currentPeriod = PeriodCalculator.findPeriodAt(context, today);

            if (currentPeriod == null) {
                try {
                    json.put("next_period_days", -1);
                    json.put("next_ovulation_days", -1);
                    json.put("next_fertile_days", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                saveCache(context, json.toString(), forceRefreshAlert);
                return;
            }

            PeriodCompat ovulationPeriod = null;
            ovulationPeriod = PeriodCalculator.findPeriodOn(context, today);

            int nextPeriodDay = -1;

            if (currentPeriod != null) {
                // next_period_time always holds currentPeriod's start, and next_period_days is the
                // day gap from today to it.
                nextPeriodDay = DateHelper.daysBetween(today, currentPeriod.getStart());

                if (ovulationPeriod != null && nextPeriodDay == ovulationPeriod.getCycle()) {
                    nextPeriodDay = 0;  // 相差正好一个周期时记为0
                }
            }

            try {
                json.put("next_period_days", nextPeriodDay);
                json.put("next_period_time", currentPeriod.getStart());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int nextOvulationDay = -1;
            if (ovulationPeriod != null) {
                int avg = SettingsUtils.getOvulationLength(context);

                // The ovulation day sits at offset cycle - avg from the period start, e.g. day 14
                // for a 28-day cycle and avg 14; a negative avg gives -1. If the cycle is under 21
                // days, or that offset is below |getPeriodOrZero(true)| + 1 (6 for a period of 5),
                // ovulationPeriod is not used and computeOvulationDay applies the same test to
                // currentPeriod.
                if (avg < 0) {
                    nextOvulationDay = -1;
                } else if (ovulationPeriod.getCycle() < 21
                        || ovulationPeriod.getCycle() - avg < Math.abs(ovulationPeriod.getPeriodOrZero(true)) + 1) {
                    nextOvulationDay = computeOvulationDay(context, today, currentPeriod);
                } else {
                    long ovulationTime = ovulationPeriod.getStart();
                    // Example: start S, cycle 28, avg 14. While today is on or before S + 14 the
                    // count is the gap to S + 14; once that date has passed, the next ovulation is
                    // computed from currentPeriod instead.
                    if (today <= DateHelper.shiftDays(ovulationPeriod.getStart(), ovulationPeriod.getCycle() - avg)) {
                        nextOvulationDay = DateHelper.daysBetween(today, DateHelper.shiftDays(ovulationTime, ovulationPeriod.getCycle() - avg));
                    } else {
                        nextOvulationDay = computeOvulationDay(context, today, currentPeriod);
                    }
                }
            } else {
                nextOvulationDay = -1;
            }
            try {
                json.put("next_ovulation_days", nextOvulationDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int nextFertileDay = -1;
            if (ovulationPeriod != null) {
                int avg = SettingsUtils.getOvulationLength(context);

                if (avg < 0) {
                    nextFertileDay = -1;
                } else if (ovulationPeriod.getCycle() < 21
                        || ovulationPeriod.getCycle() - avg < Math.abs(ovulationPeriod.getPeriodOrZero(true)) + 1) {
                    nextFertileDay = computeFertileDay(context, today, currentPeriod);
                } else {
                    long ovulationTime = ovulationPeriod.getStart();
                    // The window opens at offset cycle - avg - 4 only if that still lies on or
                    // after |getPeriodOrZero(true)| + 1. With a period of 5, cycle 28 and avg 14
                    // give offset 10 (10 >= 6), while cycle 22 and avg 14 give 4 < 6, so the
                    // window opens at offset 6. A date already passed falls back to
                    // computeFertileDay.
                    if (ovulationPeriod.getCycle() - avg >= Math.abs(ovulationPeriod.getPeriodOrZero(true)) + 1 + 4) {
                        // 受孕期从排卵日前4天开始
                        if (today <= DateHelper.shiftDays(ovulationTime, ovulationPeriod.getCycle() - avg - 4)) {
                            nextFertileDay = DateHelper.daysBetween(today, DateHelper.shiftDays(ovulationPeriod.getStart(), ovulationPeriod.getCycle() - avg - 4));
                        } else {
                            nextFertileDay = computeFertileDay(context, today, currentPeriod);
                        }
                    } else if(today <= DateHelper.shiftDays(ovulationTime, Math.abs(ovulationPeriod.getPeriodOrZero(true)) + 1)) {
                        // 排卵日离经期太近时，受孕期从经期结束后开始
                        nextFertileDay = DateHelper.daysBetween(today, DateHelper.shiftDays(ovulationPeriod.getStart(), Math.abs(ovulationPeriod.getPeriodOrZero(true)) + 1));
                    } else {
                        nextFertileDay = computeFertileDay(context, today, currentPeriod);
                    }
                }
            } else {
                nextFertileDay = -1;
            }
            try {
                json.put("next_fertile_days", nextFertileDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            saveCache(context, json.toString(), forceRefreshAlert);
        }
    }

    /**
     * Applies the ovulation rule of refresh to currentPeriod: the gap from today to its start plus
     * cycle - avg, or -1 when avg is negative, the cycle is under 21 days or that offset is below
     * the period length plus one.
     */
    private int computeOvulationDay(Context context, long today, PeriodCompat currentPeriod) {
        int avg = SettingsUtils.getOvulationLength(context);

        if (avg < 0) {
            return -1;
        }

        int nextOvulationDay = -1;
        if (currentPeriod.getCycle() >= 21 && currentPeriod.getCycle() - avg >= Math.abs(currentPeriod.getPeriodOrZero(true)) + 1) {
            nextOvulationDay = DateHelper.daysBetween(today, DateHelper.shiftDays(currentPeriod.getStart(), currentPeriod.getCycle() - avg));
        }


        return nextOvulationDay;
    }

    /**
     * Returns -1 in the same cases as computeOvulationDay; otherwise the gap from today to
     * currentPeriod's start plus the offset chosen as in refresh, e.g. 10 for cycle 28 and avg 14.
     */
    private int computeFertileDay(Context context, long today, PeriodCompat currentPeriod) {
        // 受孕期从排卵日前4天开始，排卵日离经期太近时从经期结束后开始
        int avg = SettingsUtils.getOvulationLength(context);

        if (avg < 0) {
            return -1;
        }

        int nextFertileDay = -1;
        if (currentPeriod.getCycle() >= 21 && currentPeriod.getCycle() - avg >= Math.abs(currentPeriod.getPeriodOrZero(true)) + 1 + 4) {
            nextFertileDay = DateHelper.daysBetween(today, DateHelper.shiftDays(currentPeriod.getStart(), currentPeriod.getCycle() - avg - 4));
        } else if (currentPeriod.getCycle() >= 21 && currentPeriod.getCycle() - avg >= Math.abs(currentPeriod.getPeriodOrZero(true)) + 1) {
            nextFertileDay = DateHelper.daysBetween(today, DateHelper.shiftDays(currentPeriod.getStart(), Math.abs(currentPeriod.getPeriodOrZero(true)) + 1));
        }

        return nextFertileDay;
    }

    /**
     * Always recomputes, ignoring the date check in isCacheStale.
     */
    public void refreshCache(Context context, boolean forceRefreshAlert) {
        refresh(context, true, forceRefreshAlert);
    }

    private void saveCache(Context context, String json, boolean forceRefreshAlert) {
        SharedPreferences preferences = getPreferences(context);
        // apply updates the in-memory preferences immediately and the disk asynchronously, so any
        // loadCache call made after this line returns the new JSON.
        preferences.edit().putString("period_cache", json).apply();

        // 刷新闹钟
        ReminderScheduler.getInstance().refreshAlerts(context, forceRefreshAlert);
    }

    /**
     * Returns "" when nothing has been saved yet, which isCacheStale treats as stale.
     */
    public String loadCache(Context context) {
        return getPreferences(context).getString("period_cache", "");
    }


}
