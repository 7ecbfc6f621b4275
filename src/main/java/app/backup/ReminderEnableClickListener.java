/*
 * After the countdown, a tap on the enable button asks the timer's NotificationGuide to enable
 * notifications for the timer's activity and dialog.
 */
package app.backup;

import android.view.View;

class ReminderEnableClickListener implements View.OnClickListener {
    final ReminderCountdownTimer timer;

    ReminderEnableClickListener(ReminderCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        timer.outer.enableNotification(timer.activity, timer.dialog);
    }
}
