/*
 * Runs on the UI thread after a successful login sync. It dismisses MineFragment's progress dialog
 * if that dialog is showing, then refreshes the profile, the menu and the other tabs. Finally it
 * opens the switch-account screen for the given account or shows a sync-success toast.
 */
package app.calendar.month;

import app.backup.ToastHelper;

import java.lang.ref.WeakReference;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.setting.SwitchActivity;

class LoginSuccessRunnable implements Runnable {
    final ThirdPartyLoginCallback callback;

    LoginSuccessRunnable(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Errors while dismissing the dialog are caught and printed, so the refresh steps below
        // still run.
        try {
            if (callback.f.progressDialog != null) {
                if (callback.f.progressDialog.isShowing()) {
                    callback.f.progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.f.refreshProfileView();
        callback.f.buildMenuItems();
        callback.f.refreshTabFragments(false);
        // Exactly one ending runs: a switch opens SwitchActivity, and a plain login shows the
        // toast.
        if (callback.isSwitchAccount) {
            SwitchActivity.start(callback.f.activity, callback.account);
        } else {
            ToastHelper.showToast(new WeakReference<>(callback.f.activity), callback.f.activity.getString(R.string.sync_success));
        }
    }
}
