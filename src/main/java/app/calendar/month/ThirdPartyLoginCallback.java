/*
 * Receives the result of a third-party login sync started from MineFragment and passes it to the
 * UI thread. On success it logs an event, clears stored settings and records the time of the sync,
 * then posts LoginSuccessRunnable. On failure it logs a total event and a per-reason event, then
 * posts LoginFailureRunnable with the message. Both runnables read this object's fields, which is
 * why it carries the fragment, login type, account and switch flag.
 */
package app.calendar.month;

import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup2.SyncCallback;

class ThirdPartyLoginCallback implements SyncCallback {
    final MineFragment f;
    final String loginType;
    final boolean isSwitchAccount;
    final String account;

    ThirdPartyLoginCallback(MineFragment fragment, String loginType, boolean isSwitchAccount, String account) {
        this.f = fragment;
        this.loginType = loginType;
        this.isSwitchAccount = isSwitchAccount;
        this.account = account;
    }

    @Override
    public void onSuccess() {
        EventTracker.logSelectContent(f.activity, "三方登录", "More页面-" + loginType + "-成功");
        SettingsUtils.clearSettings(f.activity);
        SettingsUtils.markSyncCompleted(f.activity);
        // UI work goes through runOnUiThread because nothing here fixes which thread calls this
        // callback.
        f.activity.runOnUiThread(new LoginSuccessRunnable(this));
    }

    @Override
    public void onFailure(String s) {
        // Logs two events, one counting every failure and one naming the reason, before the
        // failure runnable is posted.
        EventTracker.logSelectContent(f.activity, "三方登录", "More页面-" + loginType + "-失败-总计");
        EventTracker.logSelectContent(f.activity, "三方登录", "More页面-" + loginType + "-失败-" + s);
        f.activity.runOnUiThread(new LoginFailureRunnable(this, s));
    }
}
