package app.backup;

import android.view.View;

class ReminderLaterClickListener implements View.OnClickListener {
    final app.backup.ReminderCountdownTimer timer;

    ReminderLaterClickListener(app.backup.ReminderCountdownTimer reminderCountdownTimer) {
        timer = reminderCountdownTimer;
    }

    @Override
    public void onClick(View paramView) {
        if (timer.extra.equals(""))
            IntercourseChartData.access$1200(timer.outer, timer.activity, timer.dialog);
        else
            timer.outer.dismissReminder(timer.activity, timer.dialog);
    }
}
