/*
 * Arms the app's recurring background triggers: a daily alert broadcast with id 0 and a one-shot
 * data update shortly after the coming midnight. rescheduleAll runs both, then schedules or
 * cancels the job-based check depending on canScheduleJobs. The update time reads the midnight
 * flag saved by ReminderScheduler, so a midnight reminder pulls the update to 30 seconds past
 * midnight.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.AlarmManagerCompat;

import app.backup.AppPrefs;
import app.backup.DateHelper;

import java.util.Random;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.receiver.AlertBroadcastReceiver;

public class UpdateScheduler {
    private static UpdateScheduler instance;

    private UpdateScheduler() {
    }

    public synchronized static UpdateScheduler getInstance() {
        if (instance == null) {
            instance = new UpdateScheduler();
        }
        return instance;
    }

    /**
     * 安排基于时间的通知
     */
    public synchronized void scheduleDailyReminder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlertBroadcastReceiver.class);
        intent.setAction(context.getString(R.string.action_alert_notification));
        intent.putExtra("id", 0);
        intent.setPackage(context.getPackageName());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so each call
        // replaces the previous repeating alarm and restarts its first firing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long interval = AlarmManager.INTERVAL_DAY;
        // First firing half a day from now, then every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval / 2, interval, pi);
    }

    /**
     * 安排所有通知
     */
    public synchronized void rescheduleAll(final Context context) {
        scheduleDailyReminder(context);
        scheduleDataUpdate(context);

        if (JobSchedulerHelper.getInstance().canScheduleJobs(context)) {
            JobSchedulerHelper.getInstance().scheduleCheckJob(context);
        } else {
            JobSchedulerHelper.getInstance().cancelAllJobs(context);
        }
    }

    public synchronized void scheduleDataUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getString(R.string.action_updatedata));
        intent.setPackage(context.getPackageName());

        // Shares request code 0 with the daily reminder, but its intent differs in action and
        // component, so the two PendingIntents stay separate.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long currentStartTime = DateHelper.getTodayStartMillis();
        long delay;
        // Without a midnight reminder, the delay is 5 minutes plus a random amount under 50
        // minutes, so the update lands between 00:05:00 and just before 00:55; drawing 600000 ms
        // gives 00:15:00. With one, it runs at 00:00:30.
        if (!AppPrefs.isHasMidnightPeriodNotification(context)) {
            // 今天没有0点的生理期记录通知则设置为往后5分钟到55分钟的随机时间
            delay = 5 * 60 * 1000 + new Random().nextInt(50 * 60 * 1000);
        } else {
            // 有0点的记录则设置为0点+30秒
            delay = 30 * 1000;
        }
        // Anchored to the start of tomorrow, so calling this at any time of day targets the next
        // midnight window.
        long startTime = DateHelper.shiftDays(currentStartTime, 1) + delay;

        // One-shot alarm; nothing in this method repeats it.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, startTime, pi);
    }
}
