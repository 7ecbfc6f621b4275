/*
 * Rebuilds the app's reminder alarms for the current day from a cached cycle prediction and
 * per-reminder settings. refreshAlerts runs on a background thread that first cancels every known
 * alarm. Then, for each reminder type whose bit is set in the reminder flags, it computes a fire
 * time and passes it to addNotification. addNotification keeps only times still ahead and no later
 * than the start of tomorrow, then arms an AlarmManager broadcast, stores a push record and
 * updates the reminder cache, each under its own condition. The shared midnightReset field
 * collects whether any reminder uses hour 0 and is saved to preferences once every type has run.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.backup.DebugLog;
import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.SettingsUtils;

import app.period.config.PeriodSettings;

import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.receiver.AlertBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderScheduler {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * just one instance.
     */
    private static ReminderScheduler instance;

    /**
     * Set to true by a schedule method whose configured hour is 0, cleared at the start of each
     * refresh and persisted at its end, so it reflects only the latest pass.
     */
    private boolean midnightReset = false;

    private ReminderScheduler() {
    }

    public synchronized static ReminderScheduler getInstance() {
        if (instance == null) {
            instance = new ReminderScheduler();
        }
        return instance;
    }

    /**
     * Returns at once; the work runs on a new thread that locks this instance, so overlapping
     * refreshes run one after another instead of interleaving cancel and schedule steps, while
     * this method's own lock covers only starting the thread. immediate makes every fire time land
     * on second 50 rather than 40.
     */
    public synchronized void refreshAlerts(final Context context, final boolean immediate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ReminderScheduler.this) {
                try {
                    // Cancelling first means a type that is now disabled, or whose time no longer
                    // falls today, leaves no stale alarm behind.
                    cancelAllAlerts(context);
                    // Must be cleared before the schedule calls below, since they only ever set it
                    // to true.
                    midnightReset = false;

                    // Bit mask tested below: 1 period, 2 fertile window, 4 ovulation, 64 unentered
                    // period; the folic reminder is not gated by it and relies on its own enable
                    // field.
                    int alarmOn = SettingsUtils.getReminderFlags(context);
                    String json = PeriodCache.getInstance().loadCache(context);
                    JSONObject object = new JSONObject(json);

                    // -1 marks a missing countdown; a period countdown of 0 (due today) is still
                    // scheduled, while any negative value is skipped.
                    int nextPeriodDays = object.optInt("next_period_days", -1);
                    DebugLog.log("period_countdown", nextPeriodDays + "");
                    if ((alarmOn & 1) == 1 && nextPeriodDays >= 0) {
                        schedulePeriodAlert(context, nextPeriodDays, immediate);
                    }
                    int nextOvulationDays = object.optInt("next_ovulation_days", -1);
                    DebugLog.log("ovulation_countdown", nextOvulationDays + "");
                    // Only -1 is excluded here, so other negative countdowns reach the schedule
                    // method, where a day offset of 0 or more then rejects them.
                    if ((alarmOn & 4) == 4 && nextOvulationDays != -1) {
                        scheduleOvulationAlert(context, nextOvulationDays, immediate);
                    }
                    int nextFertileDays = object.optInt("next_fertile_days", -1);
                    DebugLog.log("fertile_countdown", nextFertileDays + "");
                    if ((alarmOn & 2) == 2 && nextFertileDays != -1) {
                        scheduleFertileAlert(context, nextFertileDays, immediate);
                    }

                    if ((alarmOn & 64) == 64) {
                        scheduleUnenteredPeriodAlert(context, immediate);
                    }

                    //叶酸计划
                    scheduleFolicAlert(context, immediate);

                    // 记录是否存在已安排的0点生理期记录通知
                    AppPrefs.setHasMidnightPeriodNotification(context, midnightReset);
                    // Called last, after this pass has upserted its push records.
                    PushSender.getInstance().sendPendingRecords(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }

    /**
     * Fires daysbefore days ahead of the predicted period at the configured time. Example:
     * nextPeriodDays 5, day 2, 09:30 gives three days from now at 09:30:40, which addNotification
     * drops as beyond today; with nextPeriodDays 2 it lands today and is kept if 09:30 has not
     * passed.
     */
    private void schedulePeriodAlert(Context context, int nextPeriodDays, boolean immediate) {
        try {
            String dataString = SettingsUtils.getPeriodReminderJson(context);
            // An empty setting falls back to 2 days before at 12:00; a non-empty one that fails to
            // parse is caught below and schedules nothing.
            if (!dataString.equals("")) {
                JSONObject controlObject = new JSONObject(dataString);
                int daysbefore = controlObject.optInt("day", 0);
                int hour = controlObject.optInt("hour", 0);
                int minute = controlObject.optInt("minute", 0);
                // Any hour-0 setting marks a midnight reminder, whatever the minute.
                if (hour == 0) {
                    midnightReset = true;
                }

                // Skips lead times longer than the remaining countdown, which would point into the
                // past.
                if (daysbefore <= nextPeriodDays) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // Adding to DAY_OF_YEAR rolls into the next year as needed; hour and minute
                    // are then overwritten, so the current clock time only decides the date.
                    cal.add(Calendar.DAY_OF_YEAR, (nextPeriodDays - daysbefore));
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    if ((hour != 0 && hour != 24) || minute != 0) {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    } else {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    }
                    // Zeroed milliseconds keep the fire time, and the offset derived from it,
                    // identical across refreshes on the same day.
                    cal.set(Calendar.MILLISECOND, 0);

                    // id 1 is both the alert type and the PendingIntent request code; the
                    // countdown travels as the days extra.
                    addNotification(context, cal.getTimeInMillis(), 1, nextPeriodDays);
                }
            } else {
                int daysbefore = 2;
                if (daysbefore <= nextPeriodDays) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.add(Calendar.DAY_OF_YEAR, (nextPeriodDays - daysbefore));
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    cal.set(Calendar.MINUTE, 0);
                    if (immediate) {
                        cal.set(Calendar.SECOND, 50);
                    } else {
                        cal.set(Calendar.SECOND, 40);
                    }
                    cal.set(Calendar.MILLISECOND, 0);

                    addNotification(context, cal.getTimeInMillis(), 1, nextPeriodDays);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the period alert under id 4, but with no fallback: an empty ovulation setting
     * schedules nothing.
     */
    private void scheduleOvulationAlert(Context context, int nextOvulationDays, boolean immediate) {
        try {
            String dataString = SettingsUtils.getOvulationReminderJson(context);
            if (!dataString.equals("")) {
                JSONObject controlObject = new JSONObject(dataString);
                int daysbefore = controlObject.optInt("day", 0);
                int hour = controlObject.optInt("hour", 0);
                int minute = controlObject.optInt("minute", 0);
                if (hour == 0) {
                    midnightReset = true;
                }

                if (daysbefore <= nextOvulationDays) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.add(Calendar.DAY_OF_YEAR, nextOvulationDays - daysbefore);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    if ((hour != 0 && hour != 24) || minute != 0) {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    } else {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    }
                    cal.set(Calendar.MILLISECOND, 0);
                    addNotification(context, cal.getTimeInMillis(), 4, nextOvulationDays);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps under id 2 for the fertile window; an empty setting schedules nothing.
     */
    private void scheduleFertileAlert(Context context, int nextFertileDays, boolean immediate) {
        try {
            String dataString = SettingsUtils.getFertilityReminderJson(context);
            if (!dataString.equals("")) {
                JSONObject controlObject = new JSONObject(dataString);
                int daysbefore = controlObject.optInt("day", 0);
                int hour = controlObject.optInt("hour", 0);
                int minute = controlObject.optInt("minute", 0);
                if (hour == 0) {
                    midnightReset = true;
                }

                if (daysbefore <= nextFertileDays) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.add(Calendar.DAY_OF_YEAR, (nextFertileDays - daysbefore));
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    if ((hour != 0 && hour != 24) || minute != 0) {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    } else {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    }
                    cal.set(Calendar.MILLISECOND, 0);
                    addNotification(context, cal.getTimeInMillis(), 2, nextFertileDays);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets today only: the date is never moved, so once the configured time has passed
     * addNotification discards it until a later refresh. optBoolean yields false when enable is
     * absent.
     */
    private void scheduleFolicAlert(Context context, boolean immediate) {
        String dataString = SettingsUtils.getFolicReminderJson(context);
        if (!dataString.equals("")) {
            try {
                JSONObject controlObject = new JSONObject(dataString);
                if (controlObject.optBoolean("enable")) {
                    int hour = controlObject.optInt("hour", 0);
                    int minute = controlObject.optInt("minute", 0);
                    if (hour == 0) {
                        midnightReset = true;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    if ((hour != 0 && hour != 24) || minute != 0) {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    } else {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    }
                    cal.set(Calendar.MILLISECOND, 0);
                    // Uses id 65 with a days value of 0, since this reminder has no countdown.
                    addNotification(context, cal.getTimeInMillis(), 65, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reminds about a period not yet entered, using the start and cycle length of the first entry
     * returned by getValidPeriods.
     */
    private void scheduleUnenteredPeriodAlert(Context context, boolean immediate) {
        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getValidPeriods(context);
        // A null or empty list, or a cycle of 0 or less, schedules nothing; a zero cycle would
        // also keep the catch-up loop below from ever advancing.
        if (periods != null && periods.size() > 0) {
            try {
                long lastPeriodStartTime = periods.get(0).getStart();
                int avgCycle = periods.get(0).getCycle();
                if (avgCycle <= 0) {
                    return;
                }

                // A start time still in the future schedules nothing.
                if (System.currentTimeMillis() > lastPeriodStartTime) {
                    // Defaults of 2 days and 12:00 apply when no setting is stored, and also to
                    // any field missing from a stored one.
                    String jsonString = SettingsUtils.getPeriodInputReminderJson(context);
                    int daysbefore = 2;
                    int hour = 12;
                    int minute = 0;
                    if (!jsonString.equals("")) {
                        JSONObject controlObject = new JSONObject(jsonString);
                        daysbefore = controlObject.optInt("day", 2);
                        hour = controlObject.optInt("hour", 12);
                        minute = controlObject.optInt("minute", 0);
                        if (hour == 0) {
                            midnightReset = true;
                        }
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(lastPeriodStartTime);
                    // The target is the expected next start plus daysbefore, so here the offset
                    // counts days after rather than before. Example: start on day 0, cycle 28, day
                    // 2 gives day 30.
                    cal.add(Calendar.DAY_OF_YEAR, avgCycle);
                    cal.add(Calendar.DAY_OF_YEAR, daysbefore);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    if ((hour != 0 && hour != 24) || minute != 0) {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    } else {
                        if (immediate) {
                            cal.set(Calendar.SECOND, 50);
                        } else {
                            cal.set(Calendar.SECOND, 40);
                        }
                    }
                    cal.set(Calendar.MILLISECOND, 0);

                    // 按周期顺延，直到不早于当前时间
                    long noticeTime = cal.getTimeInMillis();
                    // Example: a day-30 target while today is day 45 adds 28 once to reach day 58;
                    // the loop always ends because avgCycle is positive, and addNotification keeps
                    // the result only if it falls today.
                    while (noticeTime < System.currentTimeMillis()) {
                        cal.add(Calendar.DAY_OF_YEAR, avgCycle);
                        noticeTime = cal.getTimeInMillis();
                    }
                    addNotification(context, noticeTime, 64, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared sink for every alert type. It rejects times already past and times more than 24 hours
     * after the start of today, so only alerts up to midnight tonight pass. Each accepted alert is
     * logged to analytics and then stored in up to three places.
     */
    private void addNotification(Context context, long time, int id, int param) {
        if (time < System.currentTimeMillis()) {
            // 通知已过期，不应该加入
            return;
        }

        // Seconds since today's start; 09:30:40 gives 34240. The same value is saved in the
        // reminder cache.
        int offset = (int) ((time - DateHelper.getTodayStartMillis()) / 1000);
        // 过滤掉超过24小时的通知
        if (offset > 24 * 60 * 60) {
            return;
        }

        DebugLog.log("addNotification", DateHelper.formatIsoDateTime(time));
        EventTracker.logSelectContent(context, "通知", "安排-总计");
        // Adds a per-type analytics event; an id without a case logs only the total.
        switch (id) {
            case 1:
                EventTracker.logSelectContent(context, "通知", "安排-经期开始");
                break;
            case 2:
                EventTracker.logSelectContent(context, "通知", "安排-受孕期");
                break;
            case 4:
                EventTracker.logSelectContent(context, "通知", "安排-排卵日");
                break;
            case 64:
                EventTracker.logSelectContent(context, "通知", "安排-经期未输入");
                break;
            case 65:
                EventTracker.logSelectContent(context, "通知", "安排-叶酸");
                break;
        }

        // The alarm is armed only when sound is enabled, while the cache update below runs
        // unconditionally.
        if (PeriodSettings.getInstance().soundEnabled) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlertBroadcastReceiver.class);
            // Receiver, action and request code must stay identical to those cancelAlarm builds so
            // AlarmManager can match and cancel this PendingIntent; extras take no part in that
            // match.
            intent.setAction(getAlertAction(context));
            intent.putExtra("id", id);
            // 传递倒计时天数
            intent.putExtra("days", param);

            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this id and replaces its extras, so
            // scheduling an id again overrides its earlier alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 6.0及以上版本用setExactAndAllowWhileIdle方法设置精准闹钟
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Taken on API 23 and later, where this call fires at the given time even in Doze
                // idle mode; older versions use plain set.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            }
        }

        // 做推送记录
        if (PeriodSettings.getInstance().notificationEnabled) {
            PushRecord record = new PushRecord();
            record.recordId = id;
            record.pushTime = DateHelper.truncateToDayMillis(time);
            record.days = param;
            PushRecordStore.getInstance().upsertRecord(context, record);
        }
        // 更新提醒缓存
        ReminderCache cache = ReminderCache.getInstance();
        ReminderCache.Reminder reminderRecord = cache.newReminder();
        reminderRecord.id = id;
        reminderRecord.offset = offset;
        reminderRecord.periodDays = param;
        // Saved even when both sound and notifications are off, together with the exact fire time.
        cache.saveReminder(context, reminderRecord, time, false);
    }

    private String getAlertAction(Context context) {
        return context.getString(R.string.action_alert_notification);
    }

    /**
     * Cancels alarms for all five ids addNotification uses; jobs are cancelled only for 1, 2, 4
     * and 64, and only when canScheduleJobs allows it.
     */
    private void cancelAllAlerts(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(context, alarmManager, 1);
        cancelAlarm(context, alarmManager, 2);
        cancelAlarm(context, alarmManager, 4);
        cancelAlarm(context, alarmManager, 64);
        cancelAlarm(context, alarmManager, 65);

        if (JobSchedulerHelper.getInstance().canScheduleJobs(context)) {
            JobSchedulerHelper.getInstance().cancelJob(context, 1);
            JobSchedulerHelper.getInstance().cancelJob(context, 2);
            JobSchedulerHelper.getInstance().cancelJob(context, 4);
            JobSchedulerHelper.getInstance().cancelJob(context, 64);
        }
    }

    /**
     * Rebuilds the PendingIntent with the same receiver, action and request code as
     * addNotification so that cancel matches it; if no such alarm exists, cancel has no effect.
     */
    private void cancelAlarm(Context context, AlarmManager mgr, int id) {
        Intent intent = new Intent(context, AlertBroadcastReceiver.class);
        intent.setAction(getAlertAction(context));
        intent.putExtra("id", id);

        PendingIntent pi = PendingIntent.getBroadcast(context,
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
    }
}
