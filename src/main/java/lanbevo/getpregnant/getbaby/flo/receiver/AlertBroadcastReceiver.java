/*
 * Handles two broadcast actions named by string resources: a data-update action that resets and
 * refreshes cached period data and then schedules the next update, and an alert action that shows
 * a reminder notification and logs analytics when it is shown.
 */
package lanbevo.getpregnant.getbaby.flo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.alarm.PeriodCache;
import app.alarm.ReminderNotifier;
import app.alarm.UpdateScheduler;
import app.backup.CacheReset;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import lanbevo.getpregnant.getbaby.flo.R;

public class AlertBroadcastReceiver extends BroadcastReceiver {
    /**
     * Kept in a field so the delayed runnable can reach the context given to onReceive.
     */
    private Context context;

    @Override
    public void onReceive(Context context2, Intent intent) {
        try {
            this.context = context2;
            String action = intent.getAction();
            int i = 0;
            if (action.equals(this.context.getString(R.string.action_updatedata))) {
                CacheReset.getInstance().reset(context2);
                PeriodCache.getInstance().refreshCache(context2, true);
                // The Handler uses the looper of the thread running onReceive and runs the
                // scheduling 3000 ms after the refresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdateScheduler.getInstance().scheduleDataUpdate(AlertBroadcastReceiver.this.context);
                    }
                }, 3000);
            } else if (action.equals(this.context.getString(R.string.action_alert_notification))) {
                try {
                    i = intent.getIntExtra("id", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the failure message mentions NotificationBundelModel, caches are reset
                    // and fully refreshed; the id then stays 0.
                    if (("" + e.getMessage()).contains("NotificationBundelModel")) {
                        CacheReset.getInstance().reset(context2);
                        PeriodCache.getInstance().refresh(context2, true, true);
                    }
                }
                // Nothing is shown while soundEnabled is false; a missing days extra is passed as
                // -1, and both events are logged only when notifyReminder returns true.
                if (PeriodSettings.getInstance().soundEnabled && new ReminderNotifier().notifyReminder(context2, i, intent.getIntExtra("days", -1))) {
                    EventTracker.logSelectContent(context2, "通知", "弹出方式-总计");
                    EventTracker.logSelectContent(context2, "通知", "弹出方式-Alarm");
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } catch (Error e4) {
            e4.printStackTrace();
        }
    }
}
