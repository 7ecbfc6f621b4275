/*
 * Job service that shows the reminder for the job's id, with the extra period_days (-1 when
 * absent), only while PeriodSettings.vibrationEnabled is set. It logs two analytics events when
 * the notifier reports that it showed something. All work finishes inside onStartJob, so it
 * returns false.
 */
package lanbevo.getpregnant.getbaby.flo.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import app.alarm.ReminderNotifier;
import app.period.config.PeriodSettings;
import app.backup.DebugLog;
import app.backup.EventTracker;

@TargetApi(21)
public class ReminderJobService
extends JobService
{
  public boolean onStartJob(JobParameters parameters)
  {
    DebugLog.log("job", "onStartJob:" + parameters.getJobId());
    if ((PeriodSettings.getInstance().vibrationEnabled) && (new ReminderNotifier().notifyReminder(this, parameters.getJobId(), parameters.getExtras().getInt("period_days", -1))))
    {
      EventTracker.logSelectContent(this, "通知", "弹出方式-总计");
      EventTracker.logSelectContent(this, "通知", "弹出方式-Job");
    }
    return false;
  }

  public boolean onStopJob(JobParameters parameters)
  {
    return false;
  }
}
