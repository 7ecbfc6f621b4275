/*
 * Handles the later button after the countdown: an empty extra calls onLaterClicked and any other
 * extra calls onFeedbackClicked, each with the timer's activity and dialog. extra must not be
 * null.
 */
package app.backup;

import android.view.View;

class ReminderLaterClickListener implements View.OnClickListener {
    final app.backup.ReminderCountdownTimer timer;

    ReminderLaterClickListener(app.backup.ReminderCountdownTimer reminderCountdownTimer) {
        timer = reminderCountdownTimer;
    }

    @Override
    public void onClick(View view) {
        if (timer.extra.equals(""))
            timer.outer.onLaterClicked(timer.activity, timer.dialog);
        else
            timer.outer.onFeedbackClicked(timer.activity, timer.dialog);
    }
}
