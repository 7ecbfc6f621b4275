/*
 * Runs one backup attempt each time the service is started, then stops itself and hands control to
 * the next queued service intent. performBackup checks for a stored uid. If a Firebase user is
 * signed in, it syncs through CloudSync; otherwise it only clears the changed and pending flags.
 * Every branch, including the catch block and both sync callbacks, posts message 0 to the handler.
 * The handler asks PendingServiceQueue to start the next queued intent, stores whether one started
 * in PeriodSettings.ratingPrompted, and calls stopSelf.
 */
package lanbevo.getpregnant.getbaby.flo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import app.period.config.PeriodSettings;
import app.backup.AppPrefs;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup2.CloudSync;
import app.backup2.SyncCallback;

import java.lang.ref.WeakReference;

public class AutoBackupService
extends Service
{
  /**
   * The handler is built when the service is constructed, on the main thread, so message 0 is
   * handled there after any callback thread posts it.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message message)
    {
      if (message.what == 0)
      {
        Log.e("autobackup", "stop====");
        // ratingPrompted becomes true only if another queued intent was started;
        // PendingServiceQueue.enqueue then only stores new intents instead of starting them.
        PeriodSettings.getInstance().ratingPrompted = PendingServiceQueue.getInstance().startNextPending(AutoBackupService.this);
        AutoBackupService.this.stopSelf();
      }
    }
  };

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.e("autobackup", "start====");
    performBackup();
    return super.onStartCommand(intent, flags, startId);
  }

  private synchronized void performBackup()
  {
    // No signed-in user: nothing to back up
    if (SettingsUtils.getPreferences(this).getInt("uid", -1) == -1)
    {
      // Stopping through the handler, not directly, still lets the queue start its next intent.
      this.handler.sendEmptyMessage(0);
      return;
    }
    if (AppPrefs.isDebugMode(this)) {
      ToastHelper.showToast(new WeakReference<>(this), "开始自动备份");
    }
    try
    {
      // Without a Firebase user, no sync happens, but the data is marked unchanged and no longer
      // pending, as on success.
      if (FirebaseAuth.getInstance().getCurrentUser() != null)
      {
        EventTracker.logSelectContent(this, "AutoBackupService", "自动备份-三方登录-开始");
        CloudSync.getInstance().startSync(this, 0, new SyncCallback()
        {
          @Override
          public void onSuccess()
          {
            EventTracker.logSelectContent(AutoBackupService.this, "AutoBackupService", "自动备份-三方登录-成功");
            // Success saves the backup time, resets the stored fail time to 0 and clears the
            // changed and pending flags, so the same data is not backed up again.
            SettingsUtils.saveBackupTime(AutoBackupService.this);
            SettingsUtils.setBackupFailTime(AutoBackupService.this, 0L);
            SettingsUtils.setDataChanged(AutoBackupService.this, false);
            PeriodSettings.getInstance().showNotes = true;
            SettingsUtils.setBackupPending(AutoBackupService.this, false);
            AutoBackupService.this.handler.sendEmptyMessage(0);
          }

          @Override
          public void onFailure(String message)
          {
            EventTracker.logSelectContent(AutoBackupService.this, "AutoBackupService", "自动备份-三方登录-失败-总计");
            EventTracker.logSelectContent(AutoBackupService.this, "AutoBackupService", "自动备份-三方登录-失败-" + message);
            // A message such as "Permission denied" matches case-insensitively and flags that the
            // user must sign in again; on any failure the pending flag stays set.
            if (message != null && message.toLowerCase().contains("permission"))
            {
              Log.e("AutoBackupService", message);
              AppPrefs.setNeedRelogin(AutoBackupService.this, true);
            }
            AutoBackupService.this.handler.sendEmptyMessage(0);
          }
        });
      }
      else
      {
        SettingsUtils.setDataChanged(this, false);
        PeriodSettings.getInstance().showNotes = true;
        SettingsUtils.setBackupPending(this, false);
        this.handler.sendEmptyMessage(0);
      }
    }
    catch (Exception e)
    {
      // An exception while starting the sync is logged like a sync failure and still posts message
      // 0, so the service stops.
      EventTracker.logSelectContent(this, "AutoBackupService", "自动备份-三方登录-失败-总计");
      EventTracker.logSelectContent(this, "AutoBackupService", "自动备份-三方登录-失败-" + e.getMessage());
      this.handler.sendEmptyMessage(0);
      e.printStackTrace();
    }
  }
}
