/*
 * Runs on the UI thread after a failed login sync. It dismisses the progress dialog, then picks a
 * response based on the error text.
 */
package app.calendar.month;

import android.util.Log;

class LoginFailureRunnable extends Object implements Runnable {
    final ThirdPartyLoginCallback callback;
    final String errorMessage;

    LoginFailureRunnable(ThirdPartyLoginCallback callback, String errorMessage) {
        this.callback = callback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // Any exception is logged. A null message is treated as empty, so the sync-failed dialog
        // is shown.
        try {
            if (callback.f.progressDialog != null) {
                if (callback.f.progressDialog.isShowing()) {
                    callback.f.progressDialog.dismiss();
                }
            }
            // The permission check ignores case, but the "is Sync" check below reads the original
            // message and is case-sensitive. A message matching neither shows the sync-failed
            // dialog.
            String error = errorMessage == null ? "" : errorMessage.toLowerCase();
            if (error.contains("permission")) {
                Log.e("MineFragment", errorMessage);
                // Signs out before showing the relogin dialog.
                callback.f.signOut();
                callback.f.showReloginDialog();
            } else if (errorMessage == null || !errorMessage.contains("is Sync")) {
                callback.f.showSyncFailedDialog();
            }
        } catch (Exception e) {
            Log.e("MineFragment", "Handling login sync failure failed", e);
        }
    }
}
