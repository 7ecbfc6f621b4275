/*
 * Job service that clears and then refreshes the period caches on a worker thread, and reports the
 * job finished when done. Job id 0 is skipped if it ran under a second earlier, and after each run
 * it schedules its own next one-shot run.
 */
package lanbevo.getpregnant.getbaby.flo.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import app.alarm.JobSchedulerHelper;
import app.alarm.PeriodCache;
import app.backup.CacheReset;

@TargetApi(21)
public class CheckJobService
extends JobService
{
  /**
   * Start time of the last accepted run of job 0, held per service instance.
   */
  private long lastRunTime = 0L;

  private void runCheck(final Context context, final JobParameters parameters)
  {
    // Job 0 is throttled to once per second
    if (parameters.getJobId() == 0)
    {
      if (System.currentTimeMillis() - this.lastRunTime < 1000L) {
        // onStartJob returns true, so a skipped run must still call jobFinished here.
        jobFinished(parameters, false);
        return;
      }
      this.lastRunTime = System.currentTimeMillis();
    }
    new Thread(new Runnable()
    {
      public void run()
      {
        CacheReset.getInstance().clearCache(context);
        PeriodCache.getInstance().refreshCache(context, false);
        if (parameters.getJobId() == 0) {
          // Only job 0 reschedules itself, which keeps it recurring.
          JobSchedulerHelper.getInstance().scheduleCheckJobOnce(context);
        }
        jobFinished(parameters, false);
      }
    }).start();
  }

  public boolean onStartJob(JobParameters parameters)
  {
    runCheck(getApplicationContext(), parameters);
    // True means the job is still running; the worker thread calls jobFinished.
    return true;
  }

  public boolean onStopJob(JobParameters parameters)
  {
    // False asks the scheduler not to retry a job that was stopped.
    return false;
  }
}
