/*
 * Schedules background work through Android JobScheduler. There are three kinds: a periodic check
 * job with id 0, a one-shot check job with id 1 timed just after the next day starts, and reminder
 * jobs keyed by the reminder's own id that run ReminderJobService. Reminder scheduling is gated by
 * canScheduleJobs and the vibration setting. canScheduleJobs combines a local crash flag and a
 * remote config switch, both cached in static fields for the life of the process. Every scheduler
 * call is limited to API 21+, and the scheduling and cancel methods swallow exceptions and errors,
 * so failures only reach the log.
 */
package app.alarm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

import lanbevo.getpregnant.getbaby.flo.service.CheckJobService;
import lanbevo.getpregnant.getbaby.flo.service.ReminderJobService;

/**
 * JobScheduler 任务调度辅助类，封装排期和取消逻辑。
 */
public class JobSchedulerHelper {

    private static JobSchedulerHelper instance;
    /**
     * -1 means not read yet, 1 means no job crash is recorded and 0 means one is. It is read once
     * per process, so a changed preference only takes effect after a restart.
     */
    private static int cachedEnabledState = -1;
    /**
     * Same caching as above for the remote switch: -1 unread, 1 enabled, 0 disabled.
     */
    private static int cachedFcmState = -1;

    private JobSchedulerHelper() {
    }

    public static synchronized JobSchedulerHelper getInstance() {
        if (instance == null) {
            instance = new JobSchedulerHelper();
        }
        return instance;
    }

    /**
     * Linear scan of this app's pending jobs. It returns false below API 21 or when the lookup
     * fails, so a failed lookup lets the caller schedule anyway.
     */
    public boolean isJobPending(Context context, int jobId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                for (JobInfo p : jobScheduler.getAllPendingJobs()) {
                    if (p.getId() == jobId) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public void scheduleCheckJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Id 0 is fixed, and scheduling with an id that is already in use replaces that
                // job, so repeated calls keep a single periodic job.
                JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(context, CheckJobService.class));
                // 8 * 3600_000 = 28,800,000 ms, one run every eight hours, which fits in int
                // arithmetic.
                builder.setPeriodic(8 * 3600_000);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void scheduleCheckJobOnce(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Skipped while id 1 is still pending, so repeated calls do not push its trigger
                // time later.
                if (!isJobPending(context, 1)) {
                    JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, CheckJobService.class));
                    long todayStart = DateHelper.getTodayStartMillis();
                    long targetTime = DateHelper.shiftDays(todayStart, 1);
                    // Example: at 22:00, with targetTime one day after today's start, the delay is
                    // 2 h plus 1000 ms. The extra second puts the run just past the day boundary
                    // instead of exactly on it.
                    long delay = targetTime - System.currentTimeMillis() + 1000L;
                    builder.setMinimumLatency(delay);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void scheduleReminder(Context context, ReminderCache.Reminder reminder) {
        // Both gates are checked before anything else, so a shown reminder is not cancelled either
        // when jobs are disabled.
        if (!canScheduleJobs(context)) return;
        if (!PeriodSettings.getInstance().vibrationEnabled) return;
        try {
            // A reminder that has already been shown has its job cancelled instead of rescheduled.
            if (reminder.isShow) {
                cancelJob(context, reminder.id);
            } else {
                long todayStart = DateHelper.getTodayStartMillis();
                // Example: an offset of 9 h read at 10:30 gives a negative delay. It is clamped to
                // 0, so the job runs as soon as the scheduler allows, not the next day.
                long triggerTime = todayStart + reminder.getOffsetMillis();
                long delay = triggerTime - System.currentTimeMillis();
                if (delay < 0) {
                    delay = 0L;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobInfo.Builder builder = new JobInfo.Builder(reminder.id, new ComponentName(context, ReminderJobService.class));
                    builder.setMinimumLatency(delay);
                    // The override deadline makes the job run no later than 30 minutes after its
                    // earliest time.
                    builder.setOverrideDeadline(delay + 30 * 60 * 1000L);
                    // Only ids up to 64 carry the period_days extra; jobs with larger ids run
                    // without any extras.
                    if (reminder.id <= 64) {
                        PersistableBundle extras = new PersistableBundle();
                        extras.putInt("period_days", reminder.periodDays);
                        builder.setExtras(extras);
                    }
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false below API 21. Otherwise it needs both cached states to be 1; either one at 0
     * disables reminder jobs.
     */
    public boolean canScheduleJobs(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cachedEnabledState == -1) {
                cachedEnabledState = AppPrefs.isJobCrash(context) ? 0 : 1;
            }
            if (cachedFcmState == -1) {
                cachedFcmState = RemoteConfig.isJobEnabled(context) ? 1 : 0;
            }
            if (cachedEnabledState == 1 && cachedFcmState == 1) {
                result = true;
            }
        }
        return result;
    }

    public void cancelJob(Context context, int jobId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Cancelling an id that has no job is a no-op.
                jobScheduler.cancel(jobId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every job of this app, including check jobs 0 and 1, not only reminders.
     */
    public void cancelAllJobs(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
