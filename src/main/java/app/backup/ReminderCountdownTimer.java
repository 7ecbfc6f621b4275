package app.backup;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import androidx.appcompat.app.c_2;

import lanbevo.getpregnant.getbaby.flo.R;

class ReminderCountdownTimer extends CountDownTimer {
    final IntercourseChartData outer;
    final Button enableButton;
    final Activity activity;
    final c_2 dialog;
    final Button skipButton;
    final String extra;
    final Button laterButton;

    ReminderCountdownTimer(IntercourseChartData outer1, long millisInFuture, long countDownInterval, Button button, Activity activity, c_2 alertDialog, Button button2, String extra, Button button3) {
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
            enableButton.setText(activity.getString(R.string.enable_notification) + "    " + (millisUntilFinished / 1000));
        }
    }
}
