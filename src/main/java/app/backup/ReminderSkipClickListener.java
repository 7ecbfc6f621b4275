/*
 * Handles the skip button after the countdown: an empty extra calls onFeedbackClicked, and any
 * other value is passed to openTutorialVideo. A null extra would throw on equals.
 */
package app.backup;

import android.view.View;

class ReminderSkipClickListener implements View.OnClickListener {
    final ReminderCountdownTimer timer;

    ReminderSkipClickListener(ReminderCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        if (timer.extra.equals("")) {
            timer.outer.onFeedbackClicked(timer.activity, timer.dialog);
        } else {
            timer.outer.openTutorialVideo(timer.activity, timer.extra);
        }
    }
}
