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
            timer.outer.dismissReminder(timer.activity, timer.dialog);
        } else {
            IntercourseChartData.access$1700(timer.outer, timer.activity, timer.extra);
        }
    }
}
