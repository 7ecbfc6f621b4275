/*
 * Counts down on the reminder dialog's enable button, showing the seconds left. When the time runs
 * out, it attaches click listeners to the three optional buttons. Each listener keeps a reference
 * to this timer and reads its outer guide, activity, dialog and extra fields, so those fields are
 * the state they share.
 */
package app.backup;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import android.app.Dialog;

import lanbevo.getpregnant.getbaby.flo.R;

class ReminderCountdownTimer extends CountDownTimer {
    final NotificationGuide outer;
    final Button enableButton;
    final Activity activity;
    final Dialog dialog;
    final Button skipButton;
    final String extra;
    final Button laterButton;

    ReminderCountdownTimer(NotificationGuide outer1, long millisInFuture, long countDownInterval, Button button, Activity activity, Dialog alertDialog, Button button2, String extra, Button button3) {
        super(millisInFuture, countDownInterval);
        outer = outer1;
        enableButton = button;
        this.activity = activity;
        dialog = alertDialog;
        skipButton = button2;
        this.extra = extra;
        laterButton = button3;
    }

    @Override
    public void onFinish() {
        // Click listeners are attached only when the countdown finishes, and each null button is
        // skipped.
        if (enableButton != null) {
            enableButton.setBackgroundResource(R.drawable.shape_reminder_off_dialog_btn_bg_theme_color);
            enableButton.setText(activity.getString(R.string.enable_notification));
            enableButton.setOnClickListener(new ReminderEnableClickListener(this));
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(new ReminderSkipClickListener(this));
        }
        if (laterButton != null) {
            laterButton.setOnClickListener(new ReminderLaterClickListener(this));
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (enableButton != null) {
            // Integer division drops the fraction, so 4999 ms left shows as 4.
            enableButton.setText(activity.getString(R.string.enable_notification) + "    " + (millisUntilFinished / 1000));
        }
    }
}
