/*
 * Background work that rebuilds reminder alerts through ReminderScheduler, passing the intent's
 * re_arrange flag (false when absent); any exception is printed and swallowed.
 */
package lanbevo.getpregnant.getbaby.flo.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.alarm.ReminderScheduler;

public class NotificationPeriodService
extends JobIntentService
{
  @Override
  protected void onHandleWork(Intent intent)
  {
    try
    {
      boolean rearrange = intent.getBooleanExtra("re_arrange", false);
      ReminderScheduler.getInstance().refreshAlerts(this, rearrange);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
