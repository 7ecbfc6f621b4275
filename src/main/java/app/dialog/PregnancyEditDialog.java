/*
 * Edits the end date of a pregnancy record in a newest-first list of period records, or removes
 * the pregnancy flag from it. buildDialog starts a DatePicker at the record's cycle end and sets
 * the allowed range: from the record's start up to 299 days later, but never past the later
 * record's start. Save checks the chosen date against that range and shows an early or late error
 * dialog when it falls outside. Otherwise it stores the new cycle length, trimming the period
 * length to fit. The activity's busy flag keeps only one dialog open at a time.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.PickerTinter;
import app.backup.RequestCodes;

import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

import static java.lang.Math.abs;

public class PregnancyEditDialog extends ThemedAlertDialog {
    private DatePicker datePicker;
    private PeriodCompat period;
    private AlertDialog dialog;
    private ArrayList<PeriodCompat> periods;
    private Callback changeListener;
    /**
     * These are set in buildDialog and compared against the picked date on save.
     */
    private long minDate = 0, maxDate = 0;
    /**
     * year, month and day follow the picker's current value; month is zero-based, as in Calendar.
     */
    private int year, month, day, index;
    private BaseActivity activity;
    /**
     * Allows the re-enter button on the error dialogs to rebuild the dialog only once per
     * instance, since it is never set back to true.
     */
    private boolean canRetry = true;

    public PregnancyEditDialog(BaseActivity context, ArrayList<PeriodCompat> periods, int index) {
        super(context);
        activity = context;
        this.index = index;
        this.periods = periods;
    }

    /**
     * Reuses the built dialog when there is one. Otherwise it builds it first, unless
     * activity.busy is already set.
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
     * After confirmation the pregnancy flag is cleared and a normal cycle is restored. For the
     * newest record the cycle is predicted by PeriodCalculator. For older ones it is the day count
     * up to the later record's start. The index bound check guards against the list having shrunk.
     */
    private void deletePregnancy() {
        AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.delete_pregnancy_tip);
        builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (index <= periods.size() - 1) {
                    period = periods.get(index);
                    period.setPregnancy(false);

                    if (index == 0) {
                        period.setCycle(PeriodCalculator.predictCycleLength(activity, period));
                    } else {
                        period.setCycle(DateHelper.daysBetween(period.getStart(), ((PeriodCompat) periods.get(index - 1)).getStart()));
                    }

                    PeriodCalculator.saveRecord(activity, period);
                    if (changeListener != null) {
                        changeListener.onAction();
                    }
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Must run before dialog is shown. It is also re-run from the error dialogs, which creates a
     * fresh dialog with the picker reset to the stored cycle end.
     */
    @SuppressLint("NewApi")
    private void buildDialog() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pregnancy_edit, null);
        datePicker = contentView.findViewById(R.id.date_pick);
        PickerTinter.tint(datePicker, activity.getResources().getColor(R.color.npc_white_purple));
        // The picker does not take saved state from its parent and blocks focus on its children.
        // The save button's requestFocus then works on the picker itself.
        datePicker.setSaveFromParentEnabled(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        period = periods.get(index);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(period.getCycleEnd());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        minDate = periods.get(index).getStart();
        // The upper bound is start + 299 days, lowered to the later record's start when that comes
        // first.
        maxDate = DateHelper.shiftDays(periods.get(index).getStart(), 299);
        if (index != 0) {
            long previousStart = periods.get(index - 1).getStart();
            maxDate = maxDate > previousStart ? previousStart : maxDate;
        }

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
            }
        });

        dialog = (new ThemedBuilder(activity)).create();
        dialog.setTitle(activity.getString(R.string.pregnant_end_date));
        dialog.setView(contentView);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The date is rebuilt from the fields that the listener updates, not read from the
                // picker.
                datePicker.requestFocus();
                long selectedDate = DateHelper.buildDateMillis(year, month, day);

                if (selectedDate < minDate) {
                    showEarlyDateError(selectedDate);
                } else if (maxDate != 0 && selectedDate > maxDate) {
                    showLateDateError(selectedDate);
                } else {
                    period = periods.get(index);
                    // The cycle counts both ends. For example, a start of 1 January and an end of
                    // 10 January give 10.
                    period.setCycle(DateHelper.daysBetween(period.getStart(), DateHelper.buildDateMillis(year, month, day)) + 1);
                    if (period.getCycle() < abs(period.getPeriodOrZero(true))) { // If the cycle is shorter than the menstrual period, cut the period to one day less than the cycle
                        // The period length keeps its sign but becomes cycle - 1. With a cycle of
                        // 10, a period of 12 becomes 9 and a period of -12 becomes -9.
                        period.setPeriod(period.getPeriodOrZero(true) > 0 ? period.getCycle() - 1 : -period.getCycle() + 1);
                    }
                    
                    PeriodCalculator.saveRecord(activity, period);

                    if (changeListener != null) {
                        changeListener.onAction();
                    }
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePregnancy();
            }
        });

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
     * The message shows the record's start and the chosen date in red. Re-enter reopens a rebuilt
     * editor, and only the first time.
     */
    private void showEarlyDateError(long selectedDate) {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
            builder.setTitle(R.string.tip);

            String msg = String.format(activity.getString(R.string.pregnant_end_input_date_early),
                    "<font color=\"red\">" + DateHelper.formatFullDateChecked(activity, periods.get(index).getStart(), activity.locale) + "</font>",
                    "<font color=\"red\">" + DateHelper.formatFullDateChecked(activity, selectedDate, activity.locale) + "</font>");
            msg = msg.replace("\n", "<br>");


            msg += "<br><br>" + activity.getString(R.string.error_code) + " : " + "<font color='red'>" + (RequestCodes.getInstance().baseCode + RequestCodes.getInstance().loginCode) + "</font>";
            builder.setMessage(Html.fromHtml(msg));
            builder.setPositiveButton(activity.getString(R.string.re_enter), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (canRetry) {
                        canRetry = false;
                        buildDialog();
                        dialog.show();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), null);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLateDateError(long selectedDate) {
        try {
            AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(activity);
            builder.setTitle(R.string.tip);

            // When a later record exists and falls within 350 days of this start, the message
            // names that record's start. Otherwise a general too-long message with a different
            // error code is used.
            boolean previousValidForLate = index != 0 && DateHelper.shiftDays(periods.get(index).getStart(), 350) >= periods.get(index - 1).getStart();
            if (previousValidForLate) {
                String msg = String.format(activity.getString(R.string.pregnant_end_input_date_late),
                        "<font color=\"red\">" + DateHelper.formatFullDateChecked(activity, periods.get(index - 1).getStart(), activity.locale) + "</font>",
                        "<font color=\"red\">" + DateHelper.formatFullDateChecked(activity, selectedDate, activity.locale) + "</font>");
                msg = msg.replace("\n", "<br>");
                msg += "<br><br>" + activity.getString(R.string.error_code) + " : " + "<font color='red'>" + (RequestCodes.getInstance().baseCode + RequestCodes.getInstance().logoutCode) + "</font>";
                builder.setMessage(Html.fromHtml(msg));
            } else {
                String msg = activity.getString(R.string.pregnancy_end_input_date_too_long);
                msg += "<br><br>" + activity.getString(R.string.error_code) + " : " + "<font color='red'>" + (RequestCodes.getInstance().baseCode + RequestCodes.getInstance().syncCode) + "</font>";
                builder.setMessage(Html.fromHtml(msg));
            }

            builder.setPositiveButton(activity.getString(R.string.re_enter), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (canRetry) {
                        canRetry = false;
                        buildDialog();
                        dialog.show();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), null);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
