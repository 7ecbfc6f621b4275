/*
 * Shows a themed alert dialog that wraps a spinner DatePicker, keeps the picked date within
 * bounds, and reports it through OnDateSetListener when the positive button is pressed. The
 * constructor clamps the starting date, and setTexts and setAllowFuture configure the dialog
 * before it is shown. show() builds the dialog once through createDialog and reuses it after that.
 * While the dialog is open, the picker's change listener copies each accepted date into the year,
 * month and day fields, turns spinner wrap-arounds into real month or year changes, and calls
 * updateLabels to refresh the relative-day text. show() sets a busy flag on the hosting
 * BaseActivity and the dismiss listener clears it; show() does nothing while the flag is set.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.PickerTinter;
import app.period.config.PeriodSettings;

import java.util.Calendar;
import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;

public class DatePickerDialog extends ThemedAlertDialog {

    private Context context;
    private String positiveText, negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private TextView days;
    private TextView week;
    private androidx.appcompat.app.AlertDialog dialog;
    private Locale locale;
    public interface OnDateSetListener {
        void onDateSet(DatePicker datePicker, int year, int month, int day);
    }
    private OnDateSetListener listener;
    /**
     * The last accepted date, with a zero-based month as in Calendar. The change listener compares
     * each new pick against these fields to tell a spinner wrap-around from a real change.
     */
    private int day, month, year;
    private DatePicker datePicker;
    private String title;
    /**
     * Inclusive bounds in epoch milliseconds. Ordinary picks outside them are clamped to the
     * nearer bound, and a December-to-January wrap that would land outside them is reverted.
     */
    private long minDate, maxDate;
    /**
     * When false, picks later than latestDate in createDialog are pulled back to latestDate.
     */
    private boolean allowFuture;
    /**
     * Set just before each corrective updateDate, so the next change callback is recorded as it
     * is, without being corrected again.
     */
    private boolean suppressChange; // guard against recursive updateDate callbacks

    public DatePickerDialog(Context context, OnDateSetListener listener,
                            int year, int month, int day, long minDate, long maxDate) {
        this(context);
        this.listener = listener;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Out-of-range values fall back to today's parts. For example, year 1969 becomes the
        // current year and month 12 becomes the current month. The day is checked only against 1
        // to 31.
        this.year = year < 1970 || year > 2100 ? cal.get(Calendar.YEAR) : year;
        this.month = month < 0 || month > 11 ? cal.get(Calendar.MONTH) : month;
        this.day = day < 1 || day > 31 ? cal.get(Calendar.DAY_OF_MONTH) : day;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /**
     * Records the context's locale, which updateLabels uses to choose between the relative-day
     * text and the weekday-only text. The context must be a BaseActivity, because show() and the
     * listeners cast it to one.
     */
    protected DatePickerDialog(Context context) {
        super(context);
        this.context = context;
        locale = context.getResources().getConfiguration().locale;
    }

    public void setTexts(String title, String positiveText, String negativeText) {
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setAllowFuture(boolean allowFuture) {
        this.allowFuture = allowFuture;
    }

    @Override
    public void show() {
        // When the busy flag is already set, nothing happens. When building or showing throws, the
        // flag is reset so that a later show() can try again.
        try {
            if (!((BaseActivity) context).busy) {
                ((BaseActivity) context).busy = true;
                if (dialog != null) {
                    dialog.show();
                } else {
                    createDialog();
                    dialog.show();
                }
            }
        } catch (Exception e) {
            ((BaseActivity) context).busy = false;
            e.printStackTrace();
        }
    }

    /** Updates the "x days later" / "today" / weekday labels based on the selected date. */
    private void updateLabels() {
        // diff is positive when the selected date lies before now. That is why 1 means yesterday,
        // a negative value means a future date, and the label shows its absolute value.
        long selectedMillis = DateHelper.buildDateMillis(year, month, day);
        int diff = DateHelper.daysBetween(selectedMillis, System.currentTimeMillis());
        String dayTxt = LocalizedTimeText.getDayUnit(Math.abs(diff), context).toLowerCase();
        String daysBefore = context.getResources().getString(R.string.days_ago,
                String.valueOf(Math.abs(diff)), dayTxt);
        String daysAfter = context.getResources().getString(R.string.days_later,
                String.valueOf(Math.abs(diff)), dayTxt);
        // With diff 0 or 1 the label reads today or yesterday plus the weekday, and the week view
        // is hidden.
        if (diff == 0) {
            days.setVisibility(View.VISIBLE);
            days.setText(context.getString(R.string.today) + ", "
                    + LocalizedTimeText.getWeekdayName(context, selectedMillis));
            week.setVisibility(View.GONE);
        } else if (diff == 1) {
            days.setVisibility(View.VISIBLE);
            days.setText(context.getString(R.string.yesterday) + ", "
                    + LocalizedTimeText.getWeekdayName(context, selectedMillis));
            week.setVisibility(View.GONE);
        } else if (diff < 0) {
            // A future date gets the days_later text only for English or Chinese. Other languages
            // hide the days view and show just the weekday in the week view.
            if (locale.getLanguage().toLowerCase().equals("en")
                    || locale.getLanguage().toLowerCase().equals("zh")) {
                days.setText(daysAfter + ", "
                        + LocalizedTimeText.getWeekdayName(context, selectedMillis));
                days.setVisibility(View.VISIBLE);
                week.setVisibility(View.GONE);
            } else {
                days.setVisibility(View.GONE);
                week.setVisibility(View.VISIBLE);
                week.setText(LocalizedTimeText.getWeekdayName(context, selectedMillis));
            }
        } else {
            // diff of 2 or more: for example, diff 3 gives the days_ago text built with "3" and
            // the matching day unit, followed by the weekday.
            days.setVisibility(View.VISIBLE);
            days.setText(daysBefore + ", "
                    + LocalizedTimeText.getWeekdayName(context, selectedMillis));
            week.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public void createDialog() {
        View customView =
                LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        datePicker = customView.findViewById(R.id.date_pick);
        PickerTinter.tint(datePicker, context.getResources().getColor(R.color.npc_white_purple));

        // This keeps the picker from restoring saved state from its parent, which could override
        // the values given to init. Blocking descendant focus keeps the spinners' text fields from
        // taking focus.
        datePicker.setSaveFromParentEnabled(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        days = customView.findViewById(R.id.days);
        week = customView.findViewById(R.id.week);
        long currentTimeMillis = System.currentTimeMillis();
        PeriodSettings.getInstance();
        // latestDate is computed once, when the dialog is built, from the current time shifted
        // with DateHelper.shiftDays(…, 1). A dialog that stays open keeps that bound.
        final long latestDate = DateHelper.shiftDays(currentTimeMillis, 1);

        // Spinner-mode DatePicker wraps day and month values without carrying over into the
        // month or year; these are corrected below.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker picker, int pickedYear, int pickedMonth,
                                      int pickedDay) {
                // The corrective updateDate calls below set this flag, so the pick that arrives
                // next is stored directly and the flag is cleared.
                if (suppressChange) {
                    // Accept the compensating update we triggered ourselves
                    suppressChange = false;
                    DatePickerDialog.this.year = pickedYear;
                    DatePickerDialog.this.month = pickedMonth;
                    DatePickerDialog.this.day = pickedDay;
                    updateLabels();
                    return;
                }
                // Here day is still the field; the Calendar declared next shadows it. That is why
                // the field is written as DatePickerDialog.this.day below.
                long currentMillis = DateHelper.buildDateMillis(year, month, day);
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(currentMillis);
                // The length of the month of the last accepted date, used to recognise the day
                // spinner wrapping from 1 to the last day or back.
                int maxDayOfMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Example: the accepted date is April 1 and the day spinner wraps to 30 while the
                // month stays April. The picker is moved to March 31.
                if (DatePickerDialog.this.day == 1
                        && pickedDay == maxDayOfMonth
                        && month == pickedMonth) { // user moved backwards across a month boundary
                    // Moving back from January 1 goes to December 31 of the previous year.
                    if (month == 0) {
                        suppressChange = true;
                        datePicker.updateDate(year - 1, 11,
                                DateHelper.daysInMonth(year - 1, 11));
                    } else {
                        suppressChange = true;
                        datePicker.updateDate(year, month - 1,
                                DateHelper.daysInMonth(year, month - 1));
                    }
                } else if (DatePickerDialog.this.day == maxDayOfMonth
                        && pickedDay == 1
                        && month == pickedMonth) { // user moved forwards across a month boundary
                    // Example: from April 30, a wrap to day 1 with the month still April moves the
                    // picker to May 1. From December 31 it moves to January 1 of the next year.
                    if (month == 11) {
                        suppressChange = true;
                        datePicker.updateDate(year + 1, 0, 1);
                        // suppressChange is cleared by the nested callback; force value here
                        DatePickerDialog.this.day = 1;
                    } else {
                        suppressChange = true;
                        datePicker.updateDate(year, month + 1, 1);
                        DatePickerDialog.this.day = 1;
                    }
                } else if (month == 0 && pickedMonth == 11
                        && year == pickedYear) { // month wrapped from January to December
                    // The month spinner went from January up to December in the same year. The
                    // year is lowered, so January 2024 becomes December 2023.
                    suppressChange = true;
                    datePicker.updateDate(year - 1, pickedMonth, pickedDay);
                } else if (month == 11 && pickedMonth == 0
                        && year == pickedYear) { // month wrapped from December to January
                    // The month spinner went from December down to January. The target is January
                    // of the next year, and it is checked against latestDate, minDate and maxDate
                    // before it is applied.
                    long wrappedDate = DateHelper.buildDateMillis(year + 1, pickedMonth, pickedDay);
                    suppressChange = true;
                    if ((!allowFuture && wrappedDate > latestDate)
                            || wrappedDate < minDate || wrappedDate > maxDate) {
                        // Keep the previously accepted date
                        datePicker.updateDate(year, month, DatePickerDialog.this.day);
                    } else {
                        datePicker.updateDate(year + 1, pickedMonth, pickedDay);
                    }
                } else {
                    // Reject dates after the latest date unless future dates are allowed
                    if (!allowFuture
                            && DateHelper.buildDateMillis(pickedYear, pickedMonth, pickedDay)
                            > latestDate) {
                        // Moves the picker to the year, month and day of latestDate; the callback
                        // that follows records that date.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(latestDate);
                        suppressChange = true;
                        datePicker.updateDate(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    } else {
                        long selectedDate = DateHelper.buildDateMillis(pickedYear, pickedMonth,
                                pickedDay);
                        // Below minDate the picker jumps to minDate's calendar date, and above
                        // maxDate it jumps to maxDate's. Only a pick inside both bounds is stored
                        // directly.
                        if (selectedDate < minDate) {
                            // Clamp to earliest permitted date
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(minDate);
                            suppressChange = true;
                            datePicker.updateDate(cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        } else if (selectedDate > maxDate) {
                            // Clamp to latest permitted date
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(maxDate);
                            suppressChange = true;
                            datePicker.updateDate(cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        } else {
                            // A plain in-range change is recorded and the labels are refreshed.
                            DatePickerDialog.this.year = pickedYear;
                            DatePickerDialog.this.month = pickedMonth;
                            DatePickerDialog.this.day = pickedDay;
                            updateLabels();
                        }
                    }
                }
            }
        });
        // Fills the labels for the starting date, because init does not fire the change listener.
        updateLabels();
        dialog = new ThemedBuilder(context).create();

        // setTexts must have been called first, since the title is compared with equals and an
        // empty title leaves the dialog without one.
        if (!title.equals("")) dialog.setTitle(title);
        dialog.setView(customView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reported date is read from the picker itself, not from the year, month and
                // day fields.
                datePicker.requestFocus();
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());
            }
        });
        // When no negative listener has been set, a default one that only dismisses the dialog is
        // installed.
        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);

        // Clearing busy on dismiss lets a later show() open the reused dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((BaseActivity) context).busy = false;
            }
        });
    }
}
