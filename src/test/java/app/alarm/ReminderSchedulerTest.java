/*
 * Checks how reminders become AlarmManager alarms and notifications, using Robolectric's shadow
 * alarm and notification managers. setUp stores two periods 30 days apart and switches on the
 * period reminder. Each test then refreshes PeriodCache, or sends the boot broadcast, and polls
 * the scheduled alarms, because the scheduling runs on another thread. Alarms are matched by
 * action and by their "id" extra. Firing an alarm sends its PendingIntent and idles the main
 * looper, so the receiver posts its notification before the test reads it.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.receiver.AlertBroadcastReceiver;
import lanbevo.getpregnant.getbaby.flo.receiver.BootReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    /**
     * The action of the alert intents. Alarm ids 0, 1 and 65 all share this action and differ only
     * in the "id" extra.
     */
    private static final String ALERT = "lanbevo.getpregnant.getbaby.flo.ALERT_NOTIFICATION";
    private Context context;
    private AlarmManager alarms;
    /**
     * The start of today in milliseconds, used as the base for every day offset in this class.
     */
    private long today;

    // Periods 58 and 28 days ago: a 30-day cycle, the next period in two days; the period reminder
    // (bit 1) is set for two days before, at 23:59.
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        today = DateHelper.getTodayStartMillis();
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
        DataAccess.insertPeriod(context, period(-58, 30), false);
        DataAccess.insertPeriod(context, period(-28, 30), false);
        SettingsUtils.setReminderFlags(context, 1);
        SettingsUtils.savePeriodReminder(context, "{\"day\":2,\"hour\":23,\"minute\":59}");
    }

    private PeriodCompat period(int days, int cycle) {
        // A negative offset means days before today. The start is stored as the year-month-day
        // number of that day.
        return new PeriodCompat(DateHelper.dayToYmdNumber(DateHelper.shiftDays(today, days)), 5, cycle, 0, false, 0, "");
    }

    private List<ScheduledAlarm> alarmsFor(String action, int id) throws InterruptedException {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Polls up to 100 times at 50 ms each, which is about 5 seconds, and stops as soon as any
        // alarm matches.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);   // ReminderScheduler works on its own thread
            for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent intent = intentOf(alarm);
                // An intent with no "id" extra reads as 0, so it matches when id 0 is asked for.
                if (action.equals(intent.getAction()) && intent.getIntExtra("id", 0) == id) found.add(alarm);
            }
        }
        return found;
    }

    private Intent intentOf(ScheduledAlarm alarm) {
        // Robolectric keeps the intent behind each PendingIntent, so the test can read its action,
        // extras and target.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private List<Notification> fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Idling the main looper runs the broadcast receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void thePeriodReminderIsSetInAlarmManagerAndShowsItsNotification() throws Exception {
        PeriodCache.getInstance().refreshCache(context, true);

        List<ScheduledAlarm> set = alarmsFor(ALERT, 1);
        assertEquals(1, set.size());
        // The trigger expected here is 10 000 ms before tomorrow begins, which is 23:59:50
        // tonight.
        assertEquals(DateHelper.shiftDays(today, 1) - 10000, set.get(0).getTriggerAtMs());
        assertEquals(1, intentOf(set.get(0)).getIntExtra("id", 0));
        assertEquals(2, intentOf(set.get(0)).getIntExtra("days", -1));
        assertEquals(AlertBroadcastReceiver.class.getName(), intentOf(set.get(0)).getComponent().getClassName());

        List<Notification> shown = fire(set.get(0));
        assertEquals(1, shown.size());
        assertEquals("Your period is coming in 2 days", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aReminderSwitchedOffBeforeItsAlarmPostsNothing() throws Exception {
        PeriodCache.getInstance().refreshCache(context, true);
        ScheduledAlarm alarm = alarmsFor(ALERT, 1).get(0);
        // The flags change after the alarm is set, so the receiver must check them again when the
        // alarm fires.
        SettingsUtils.setReminderFlags(context, 0);

        assertTrue(fire(alarm).isEmpty());
    }

    @Test
    public void aPeriodLoggedTodayTakesBackTheReminderSetForTonight() throws Exception {
        PeriodCache.getInstance().refreshCache(context, true);
        assertEquals(1, alarmsFor(ALERT, 1).size());

        PeriodCompat started = new PeriodCompat();
        started.setStart(today);
        PeriodCalculator.addPeriod(context, started, true, false);
        PeriodCache.getInstance().refreshCache(context, true);

        // The count starts at 1 so the loop runs at least once. It polls for up to 3 seconds, 60
        // rounds of 50 ms.
        long left = 1;
        for (int i = 0; i < 60 && left > 0; i++) {
            Thread.sleep(50);
            // Matching only on the id counts id-1 alarms of any action.
            left = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> intentOf(a).getIntExtra("id", 0) == 1).count();
        }
        assertEquals(0, left);
    }

    @Test
    public void aFolicReminderSwitchedOffTakesBackItsAlarm() throws Exception {
        SettingsUtils.setFolicConfig(context, "{\"enable\":true,\"hour\":23,\"minute\":59}");
        PeriodCache.getInstance().refreshCache(context, true);
        assertEquals(1, alarmsFor(ALERT, 65).size());

        SettingsUtils.setFolicConfig(context, "{\"enable\":false,\"hour\":23,\"minute\":59}");
        PeriodCache.getInstance().refreshCache(context, true);

        long left = 1;
        for (int i = 0; i < 60 && left > 0; i++) {
            Thread.sleep(50);
            left = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> intentOf(a).getIntExtra("id", 0) == 65).count();
        }
        assertEquals(0, left);
    }

    @Test
    public void bootReschedulesTheDailyCheckTheMidnightRefreshAndTheReminders() throws Exception {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The id-0 alert is the daily check, so it must repeat once every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmsFor(ALERT, 0).get(0).getIntervalMs());
        List<ScheduledAlarm> refresh = alarmsFor("lanbevo.getpregnant.getbaby.flo.UPDATE_DATA", 0);
        long tomorrow = DateHelper.shiftDays(today, 1);
        // The test accepts a refresh time anywhere from 30 seconds to 55 minutes after tomorrow's
        // midnight.
        assertTrue(refresh.get(0).getTriggerAtMs() >= tomorrow + 30 * 1000 && refresh.get(0).getTriggerAtMs() <= tomorrow + 55 * 60 * 1000);
        assertEquals(1, alarmsFor(ALERT, 1).size());
    }
}
