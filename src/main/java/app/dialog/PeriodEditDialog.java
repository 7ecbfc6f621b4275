/*
 * Lets the user move the start date of one period in a list of period records and change how many
 * days it lasts, then save or delete it. Neighbouring entries bound the choice: index + 1 is
 * treated as the earlier period and index - 1 as the later one, so index 0 is the newest.
 * buildDialog builds a scrolling day picker over the allowed date range and keeps selectedDate and
 * dayCount in the dialog's fields. The up and down buttons and updateDuration adjust dayCount
 * within limits. Save checks for overlap with each neighbour, may warn first, and then calls
 * save(). The activity's busy flag keeps a second dialog from opening while one is showing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.CacheReset;
import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.RequestCodes;

import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.picker.numberpicker.NumberPicker;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class PeriodEditDialog extends ThemedAlertDialog {
    private NumberPicker dayPicker;
    private TextView dateText;
    private PeriodCompat period;
    private AlertDialog dialog;
    /**
     * The shared list passed in by the caller; records are read from it, and the newest one's
     * cycle can be changed in place by adjustDays.
     */
    private ArrayList<PeriodCompat> periods;
    private Callback changeListener;
    /**
     * minDate is the day shown at picker position 0, so position n maps to minDate + n days.
     * lastClickTime throttles the warning dialogs to one per second.
     */
    private long minDate = 0, selectedDate, lastClickTime = 0;
    /**
     * The start date when the dialog was built; save compares against it to skip the overlap
     * checks when the date was not moved.
     */
    private long originalDate = 0;
    /**
     * dayCount is the edited period length in days and is kept at 1 or more by the down button.
     */
    private int dayCount, index;
    private BaseActivity activity;

    public PeriodEditDialog(BaseActivity context, ArrayList<PeriodCompat> periods, int index) {
        super(context);
        activity = context;
        this.index = index;
        this.periods = periods;
    }

    /**
     * Builds the dialog on first use and reuses it afterwards. Nothing happens while activity.busy
     * is set; the dismiss listener clears the flag. Exceptions are only printed.
     */
    @Override
    public void show() {
        try {
            if (!activity.busy) {
                activity.busy = true;
                if (dialog != null) {
                    dialog.show();
                } else {
                    buildDialog();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            activity.busy = false;
            e.printStackTrace();
        }
    }

    /**
     * The record is deleted and then inserted again with the new start. The cycle length is
     * recorded only when the insert returns true, using the end date selectedDate + dayCount days.
     * The listener is notified either way.
     */
    private void save() {
        PeriodCalculator.deletePeriod(activity, period);

        period.setStart(selectedDate);
        if (PeriodCalculator.addPeriod(activity, period, true, false)) {
            long periodEnd = DateHelper.shiftDays(selectedDate, dayCount);
            PeriodCalculator.recordCycleLength(activity, periodEnd);
        }

        if (changeListener != null)
            changeListener.onAction();
    }

    /**
     * Works out the picker range, fills it with date labels, and wires the picker, the up/down
     * buttons and the save/delete buttons. It must run before dialog is used.
     */
    @SuppressLint("NewApi")
    private void buildDialog() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_period_edit, null);
        dayPicker = contentView.findViewById(R.id.date_pick);
        dateText = contentView.findViewById(R.id.data);

        period = periods.get(index);
        originalDate = period.getStart();
        selectedDate = period.getStart();
        // abs is applied because the stored period value can be negative; only the length is
        // edited here.
        dayCount = abs(period.getPeriodOrZero(true)); // Days of the current period
        // The last entry has no earlier neighbour, so minDate stays 0 and the fallback range below
        // is used.
        if (index != periods.size() - 1) {
            PeriodCompat previousPeriod = periods.get(index + 1);
            int previousCycle = abs(previousPeriod.getPeriodOrZero(true)) + 1;
            // For example, if the earlier period started on 1 March with length 5, previousCycle
            // is 6 and the earliest selectable day is 9 March.
            minDate = DateHelper.shiftDays(previousPeriod.getStart(), previousCycle + 2);
        }

        long maxDate;
        // The latest allowed day is four days before the later period's start. For the newest
        // record it is tomorrow.
        if (index != 0) {
            maxDate = DateHelper.shiftDays(((PeriodCompat) periods.get(index - 1)).getStart(), -4);
        } else {
            long todayMillis = DateHelper.getTodayStartMillis();
            maxDate = DateHelper.shiftDays(todayMillis, 1);
        }
        // The default window is 180 days ending at maxDate. It is replaced when neighbours give a
        // valid range.
        int totalDays = 180;

        // 1 January 1983 at midnight is the lower floor that minDate is clamped to below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(1983, 0, 1);
        calendar.set(HOUR_OF_DAY, 0);
        calendar.set(MINUTE, 0);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);
        // With no earlier bound, or an empty range (minDate after maxDate), the 180-day window is
        // used. If the current start falls on or before that window's first day, the window is
        // shifted to end-start 179 days and totalDays is recounted up to maxDate.
        if (minDate == 0 || minDate > maxDate) {
            minDate = DateHelper.shiftDays(maxDate, 1 - totalDays);
            minDate = max(calendar.getTimeInMillis(), minDate);
            if (period.getStart() <= minDate) {
                minDate = DateHelper.shiftDays(period.getStart(), 1 - totalDays);
                minDate = max(calendar.getTimeInMillis(), minDate);
                totalDays = DateHelper.daysBetween(minDate, maxDate) + 1;
            }
        } else {
            // With both bounds valid, the list covers exactly the gap. For example, 10 March to 20
            // March gives 11 entries.
            totalDays = DateHelper.daysBetween(minDate, maxDate) + 1;
            minDate = max(calendar.getTimeInMillis(), minDate);
        }

        String[] dateDisplayValues = new String[totalDays];
        // Defaults to the last entry when the current start does not match any generated day
        // exactly.
        int selectedPos = dateDisplayValues.length - 1;
        for (int i = 0; i < totalDays; i++) {
            long tempTime = DateHelper.shiftDays(minDate, i);
            if (period.getStart() == tempTime) {
                selectedPos = i;
            }
            // Today's entry is labelled as today and the entry before it as yesterday, overwriting
            // the date already written at i - 1.
            if (DateHelper.getTodayStartMillis() == tempTime) {
                dateDisplayValues[i] = activity.getString(R.string.today);
                if (i > 0)
                    dateDisplayValues[i - 1] = activity.getString(R.string.yesterday);
            } else {
                dateDisplayValues[i] = DateHelper.formatFullDateChecked(activity, DateHelper.shiftDays(minDate, i), activity.locale);
            }
        }

        dayPicker.setDisplayedValues(dateDisplayValues);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dateDisplayValues.length - 1);
        dayPicker.setWrapSelectorWheel(false);
        dayPicker.setValue(selectedPos);
        dayPicker.setOnValueChangedListener(new NumberPicker.ValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Turns the picker position back into a date. For a record that is not the newest,
                // dayCount is then capped so the period cannot run past the later period's start.
                selectedDate = DateHelper.shiftDays(minDate, newVal);
                if (index != 0) {
                    long cycleEnd = ((PeriodCompat) periods.get(index - 1)).getStart();
                    updateDuration(cycleEnd);
                }
            }
        });

        dateText.setText(LocalizedTimeText.getCountWithDayUnit(activity, dayCount));

        contentView.findViewById(R.id.data_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // For an older record, the up limit is the number of days from the selected start
                // to the later period's start. For the newest, it is the record's stored cycle.
                if (index != 0) {
                    long cycleEnd = ((PeriodCompat) periods.get(index - 1)).getStart();
                    int days = DateHelper.daysBetween(selectedDate, cycleEnd);
                    adjustDays(days);
                } else {
                    adjustDays(periods.get(index).getCycle());
                }
            }
        });

        contentView.findViewById(R.id.data_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Decrements but never goes below one day.
                if (dayCount > 1) {
                    dayCount--;
                    dateText.setText(LocalizedTimeText.getCountWithDayUnit(activity, dayCount));
                }
            }
        });

        dialog = (new ThemedBuilder(activity)).create();
        dialog.setTitle(activity.getString(R.string.period_start_date));
        dialog.setView(contentView);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dayPicker.requestFocus();
                
                // A copy of the selection is taken when Save is pressed, and it is used for the
                // earlier-neighbour overlap count below.
                long selectedDateSnapshot = selectedDate;
                // An unchanged start skips both conflict checks and saves straight away.
                if (originalDate == selectedDate) {
                    save();
                    return;
                }

                // First check: does the new start collide with the earlier period, using that
                // period's length + 1 as its span?
                boolean hasConflict = false;
                if (periods.size() != 0 && index != periods.size() - 1) {
                    PeriodCompat prevPeriod = periods.get(index + 1);
                    int prevPeriodDuration = abs(prevPeriod.getPeriodOrZero(true)) + 1;
                    hasConflict = CacheReset.getInstance().hasConflict(prevPeriod.getStart(), selectedDate, prevPeriodDuration);
                }

                if (hasConflict) {
                    // The day gap from the earlier period's start to the chosen start is shown in
                    // the warning. Saving happens only if the user chooses continue.
                    int overlapDays = DateHelper.daysBetween(((PeriodCompat) periods.get(index + 1)).getStart(), selectedDateSnapshot);
                    new ShortPeriodWarningDialog().showShortPeriodWarning(activity, RequestCodes.getInstance().baseCode, overlapDays, new ShortPeriodWarningDialog.ContinueCallback() {
                        @Override
                        public void onContinue() {
                            save();
                        }
                    });
                    return;
                } else {
                    // Second check, against the later period, using the average cycle length. The
                    // newest record has no later neighbour and saves directly.
                    if (periods.size() == 0 || index == 0) {
                        save();
                    } else {
                        PeriodCompat nextPeriod = (PeriodCompat) periods.get(index - 1);
                        if(nextPeriod == null) {
                            return;
                        }
                        int overlapDays = DateHelper.daysBetween(selectedDate, nextPeriod.getStart());
                        hasConflict = CacheReset.getInstance().hasConflict(selectedDate, nextPeriod.getStart(), PeriodCalculator.getAveragePeriodLength(activity));
                        if (!hasConflict) {
                            save();
                        } else {
                            new ShortPeriodWarningDialog().showShortPeriodWarning(activity, RequestCodes.getInstance().baseCode, overlapDays, new ShortPeriodWarningDialog.ContinueCallback() {
                                @Override
                                public void onContinue() {
                                    save();
                                }
                            });
                        }
                    }
                }

            }
        });

        // Delete asks for confirmation in a second dialog before removing the record and notifying
        // the listener.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // Delete the record
                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
                builder.setTitle(activity.getString(R.string.tip));
                builder.setMessage(activity.getString(R.string.delete_period_tip));
                builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        PeriodCalculator.deletePeriod(activity, period);
                        if (changeListener != null) {
                            changeListener.onAction();
                        }
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        // Clearing busy here is what lets show() open a dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.busy = false;
            }
        });
    }

    public void setChangeListener(Callback changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * durationMax is the number of days from the selected start to cycleEnd, floored at 0. For
     * example, 1 March to 5 March gives 4, so a dayCount of 6 drops to 4. A dayCount already below
     * the limit is left unchanged.
     */
    private void updateDuration(long cycleEnd) {
        int durationMax = DateHelper.daysBetween(selectedDate, cycleEnd);
        if (durationMax <= 0) {
            durationMax = 0;
        }

        if (dayCount >= durationMax) {
            dayCount = durationMax;
        }

        dateText.setText(LocalizedTimeText.getCountWithDayUnit(activity, dayCount));
    }

    /**
     * Increments dayCount while it is below the days limit. Otherwise it shows a tip instead. Both
     * warning paths return early if the last one was shown less than 1000 ms ago.
     */
    private void adjustDays(int days) {
        if (dayCount < days) {
            long checkDate = DateHelper.shiftDays(selectedDate, dayCount);
            int daysToCheck = DateHelper.daysBetween(System.currentTimeMillis(), checkDate);

            // If the period would then end more than 7 days after now, a warning is shown and
            // dayCount is not increased.
            if (daysToCheck > 7) {
                if (System.currentTimeMillis() - lastClickTime < 1000)
                    return;

                lastClickTime = System.currentTimeMillis();

                WarningDialog warningDialog = new WarningDialog();
                warningDialog.showWarning(activity, System.currentTimeMillis(), checkDate, RequestCodes.getInstance().baseCode + RequestCodes.getInstance().deleteCode);
                return;
            }

            dayCount++;
            dateText.setText(LocalizedTimeText.getCountWithDayUnit(activity, dayCount));
        } else {
            // The limit has been reached. The newest record may continue past it; older records
            // only get a message with a re-enter button.
            if (System.currentTimeMillis() - lastClickTime < 1000)
                return;

            lastClickTime = System.currentTimeMillis();
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
            builder.setTitle(activity.getString(R.string.tip));

            // Message newlines become <br> so the HTML text keeps its line breaks, and the error
            // code is appended in red.
            if (index == 0) {
                String msg = activity.getString(R.string.bleed_day_tip, "" + (dayCount + 1));
                msg = msg.replace("\n", "<br>");
                msg += "<br><br>" + activity.getString(R.string.error_code) + " : " + "<font color='red'>" + (RequestCodes.getInstance().baseCode + RequestCodes.getInstance().uploadCode) + "</font>";
                builder.setMessage(Html.fromHtml(msg));
                builder.setPositiveButton(activity.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dayCount++;
                        dateText.setText(LocalizedTimeText.getCountWithDayUnit(activity, dayCount));
                        // Continuing also widens the stored cycle to dayCount + 5. For example, 6
                        // days becomes 7 days with a cycle of 12, so the next press compares
                        // against 12.
                        periods.get(index).setCycle(dayCount + 5);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), null);
            } else {
                String msg = activity.getString(R.string.period_input_end_date_too_long);
                msg = msg.replace("\n", "<br>");
                msg += "<br><br>" + activity.getString(R.string.error_code) + " : " + "<font color='red'>" + (RequestCodes.getInstance().baseCode + RequestCodes.getInstance().uploadCode) + "</font>";
                builder.setMessage(Html.fromHtml(msg));
                builder.setNegativeButton(activity.getString(R.string.re_enter), null);
            }
            builder.create().show();
        }
    }
}
