/*
 * Reacts to boot, shutdown, date, time zone and connectivity broadcasts by rescheduling update
 * work, resetting caches and refreshing period data, and records boot and shutdown times in
 * AutoCheckStore. Two separate try blocks run in order, so a failure while refreshing does not
 * stop the time recording, though the early return for long-idle boots skips both.
 */
package lanbevo.getpregnant.getbaby.flo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.period.config.PeriodSettings;
import app.alarm.PeriodCache;
import app.alarm.UpdateScheduler;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.CacheReset;
import app.backup.AppPrefs;

import lanbevo.getpregnant.getbaby.flo.autocheck.AutoCheckStore;

public class BootReceiver extends BroadcastReceiver {

    // Logs the kind of boot and reports whether the action is a boot action
    private boolean logBootType(Context context, String action) {
        // Four actions are recognized; any other leaves the label empty, so nothing is logged and
        // false is returned.
        String bootType;
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            bootType = "NORMAL";
        } else if (action.equals("android.intent.action.LOCKED_BOOT_COMPLETED")) {
            bootType = "LOCKED";
        } else if (action.equals("android.intent.action.QUICKBOOT_POWERON")) {
            bootType = "QUICKBOOT";
        } else if (action.equals("com.htc.intent.action.QUICKBOOT_POWERON")) {
            bootType = "QUICKBOOT_HTC";
        } else {
            bootType = "";
        }
        if (!TextUtils.isEmpty(bootType)) {
            EventTracker.logSelectContent(context, "boot_type", bootType);
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            boolean f = logBootType(context, action);
            // A null action throws inside logBootType and is caught below, skipping this block.
            if (f || action.equals("android.intent.action.DATE_CHANGED") || action.equals("android.intent.action.TIMEZONE_CHANGED")) {
                UpdateScheduler.getInstance().rescheduleAll(context);
                long lastOpenTime = AppPrefs.getLastOpenTime(context);
                // 31536000000 ms is 365 days: after a boot whose last-open time is older than
                // that, the method returns here, skipping the cache refresh and the second try
                // block. A last-open time of 0 never triggers this.
                if (f && lastOpenTime != 0 && System.currentTimeMillis() - lastOpenTime > 31536000000L) {
                    return;
                }
                // Only date and time zone changes reload stored periods before the refresh.
                if (action.equals("android.intent.action.TIMEZONE_CHANGED") || action.equals("android.intent.action.DATE_CHANGED")) {
                    PeriodSettings.getInstance().reloadPeriods(context);
                }
                CacheReset.getInstance().reset(context);
                PeriodCache.getInstance().refreshCache(context, true);
            }

            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // 3600000 ms is one hour since the stored last network time, which is updated
                // before refreshing; the day check below runs on every connectivity broadcast.
                if (System.currentTimeMillis() - AppPrefs.getLastNetworkTime(context) > 3600000) {
                    AppPrefs.setLastNetworkTime(context);
                    UpdateScheduler.getInstance().rescheduleAll(context);
                    CacheReset.getInstance().reset(context);
                    PeriodCache.getInstance().refreshCache(context, false);
                }
                refreshIfDayChanged(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }

        try {
            // Only plain BOOT_COMPLETED records boot time here; locked and quick boots do not.
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                AutoCheckStore.getInstance().recordBootTime(context);
                AutoCheckStore.getInstance().updateDailyRecords(context);
            } else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                AutoCheckStore.getInstance().recordShutdownTime(context);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        } catch (Error e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Compares the ISO-formatted day of the last recorded boot time with today's; when they differ
     * it records a new boot time and updates daily records. Any exception, including a null boot
     * time, is caught and printed.
     */
    private synchronized void refreshIfDayChanged(Context context) {
        try {
            if (!DateHelper.formatIsoDate(AutoCheckStore.getInstance().getLastBootTime(context).longValue()).equals(DateHelper.formatIsoDate(System.currentTimeMillis()))) {
                AutoCheckStore.getInstance().recordBootTime(context);
                AutoCheckStore.getInstance().updateDailyRecords(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }

    }
}
