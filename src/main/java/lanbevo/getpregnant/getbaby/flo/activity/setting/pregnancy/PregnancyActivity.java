/*
 * Drives the pregnancy screen through four panels: the confirm panel, the week wheel, the edit
 * panel and the birth date calendar. ViewAnimator shows and hides them, and each saved change goes
 * to the first entry returned by PeriodSettings.getAllPeriods. When pregnancy mode is off, the
 * confirm panel offers to turn the latest period into a 280-day pregnancy or to add a new one
 * through the week wheel; either path saves the record, switches pregnancy mode on and reaches the
 * edit panel through showPanel. In pregnancy mode the edit panel lets the user change the current
 * week, day and due date, save them from the toolbar, end the pregnancy, or record a birth date on
 * the calendar. The inherited busy flag is set by most taps and cleared when the dialogs here are
 * dismissed, so repeated taps during a transition are dropped.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.view.MenuItemCompat;

import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.ViewAnimator;
import app.backup.WeekInfo;
import app.backup.AppUtils;
import app.calendar.adapter.EditCalendarAdapter;
import app.dialog.DatePickerDialog;
import app.dialog.PopupList;
import app.period.config.PeriodSettings;
import app.feedback.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.CycleWheelView;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayEditor;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * 怀孕界面
 */

public class PregnancyActivity extends ToolbarActivity {

    /**
     * Congratulation panel; its image, text and button handlers are bound either for starting a
     * pregnancy in setupToolbar or for a birth in bindBornConfirm.
     */
    private View confirmLayout;
    private View confirmContent;
    private View continueButton;
    private View cancelButton;
    private View confirmClose;
    private ImageView confirmImage;
    private TextView confirmTip;

    /**
     * Week wheel panel, shown from showWeekWheel when the user must pick how far along the
     * pregnancy is.
     */
    private View weeksLayout;
    private CycleWheelView cycleWheel;
    /**
     * One-based week chosen on the wheel; the wheel listener stores position + 1, and
     * showWeekWheel resets it to 4 or 1 before display.
     */
    private int selectedWeek = 4;

    /**
     * Edit panel with the week, day, due date, birth and end rows; it is the resting panel while
     * pregnancy mode is on.
     */
    private View editLayout;

    private TextView weekText;
    private TextView dayText;
    private TextView dateText;
    /**
     * Row that opens the birth confirm panel; refreshDateTexts shows it only from week 20 on.
     */
    private View bornLayout;

    /**
     * Calendar panel where the birth date is chosen after continuing from the birth confirm panel.
     */
    private View selectLayout;
    /**
     * Seven header cells, filled by fillWeekLabels in the order that matches the user's first day
     * of the week.
     */
    private TextView[] weekLabels = new TextView[7];
    private EditCalendarAdapter calendarAdapter;
    private MyRecyclerView calendarView;
    /**
     * Done button on the select panel; updateDoneButton gives it the purple look and shows its
     * background only while exactly one day is active.
     */
    private View doneLayout;
    private View doneBackground;

    private KonfettiView confettiView;

    /**
     * One-based week and day shown on the edit panel, since the popups store position + 1.
     * Together they give the period start as today minus ((weeks - 1) * 7 + days - 1) days, so
     * week 5 day 3 means 30 days back.
     */
    private int weeks;
    private int days;
    /**
     * Due date in milliseconds; loaded from period.getCycleEnd, then replaced by the due date
     * picker or by the single active day on the select calendar.
     */
    private long dueDate;
    /**
     * Zero until a due date is picked, then 1; refreshDateTexts shows the select prompt for 0, and
     * saving stores the value with setPregnancyDate.
     */
    private int dateSource;

    /**
     * Calendar state for choosing the birth date, keyed by yyyymmdd day numbers from
     * dayToYmdNumber. The birth continue handler creates it before the select panel becomes
     * visible; updateDoneButton and the done handler read it.
     */
    private HashMap<Long, NotificationSettings> dayMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupToolbar, which looks up every view and binds all
        // handlers.
        setContentView(R.layout.activity_pregnancy);

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one that onOptionsItemSelected treats as save.
        MenuItem saveItem = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.save).toUpperCase());
        MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost overlay first: the week wheel, then the select calendar, then
        // the confirm panel while in pregnancy mode; otherwise it falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press that arrives while a transition is under way is swallowed.
            if (busy) {
                return true;
            }
            busy = true;
            if (weeksLayout.getVisibility() == View.VISIBLE) {
                hideWeeksLayout();
                return true;
            }
            if (selectLayout.getVisibility() == View.VISIBLE) {
                hideSelectLayout();
                return true;
            }
            if (confirmLayout.getVisibility() == View.VISIBLE && SettingsUtils.isPregnancyMode(this)) {
                showEditLayout();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case 1: {
                // Save applies only to the latest period at index 0; with no stored period the
                // screen just closes.
                if (PeriodSettings.getInstance().getAllPeriods(this).size() > 0) {
                    EventTracker.logSelectContent(this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u4fdd\u5b58");
                    PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(this).get(0);
                    // The start date is rebuilt from the edited week and day: weeks 10 and days 1
                    // give -(9 * 7 + 0) = -63, so the start lies 63 days before today.
                    long start = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -((weeks - 1) * 7 + days - 1));
                    // The cycle runs from start through due date inclusive, so a due date 279 days
                    // after the start gives a cycle of 280.
                    int cycle = DateHelper.daysBetween(start, dueDate) + 1;
                    period.setCycle(cycle);
                    period.setPregnancyDate(dateSource);
                    // A changed start day means the stored period has to move: it is deleted and
                    // re-added at the new start, keeping its auto-add setting, before the record
                    // is saved.
                    if (period.getDbStart() != DateHelper.dayToYmdNumber(start)) {
                        PeriodCalculator.deletePeriod(this, period);
                        period.setStart(start);
                        PeriodCalculator.addPeriod(this, period, false, period.isAutoAdd());
                    }
                    PeriodCalculator.saveRecord(this, period);
                }
                goBack();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 填充星期标题
     */
    private void fillWeekLabels() {
        // The values 0, 6 and 1 start the week on Sunday, Saturday and Monday; each case rotates
        // the same seven labels.
        int weekStart = SettingsUtils.getFirstDayOfWeek(this);
        switch (weekStart) {
            case 0: {
                weekLabels[0].setText(getString(R.string.sunday));
                weekLabels[1].setText(getString(R.string.monday));
                weekLabels[2].setText(getString(R.string.tuesday));
                weekLabels[3].setText(getString(R.string.wednesday));
                weekLabels[4].setText(getString(R.string.thursday));
                weekLabels[5].setText(getString(R.string.friday));
                weekLabels[6].setText(getString(R.string.saturday));
                break;
            }
            case 6: {
                weekLabels[0].setText(getString(R.string.saturday));
                weekLabels[1].setText(getString(R.string.sunday));
                weekLabels[2].setText(getString(R.string.monday));
                weekLabels[3].setText(getString(R.string.tuesday));
                weekLabels[4].setText(getString(R.string.wednesday));
                weekLabels[5].setText(getString(R.string.thursday));
                weekLabels[6].setText(getString(R.string.friday));
                break;
            }
            case 1: {
                weekLabels[0].setText(getString(R.string.monday));
                weekLabels[1].setText(getString(R.string.tuesday));
                weekLabels[2].setText(getString(R.string.wednesday));
                weekLabels[3].setText(getString(R.string.thursday));
                weekLabels[4].setText(getString(R.string.friday));
                weekLabels[5].setText(getString(R.string.saturday));
                weekLabels[6].setText(getString(R.string.sunday));
                break;
            }
        }
    }

    /**
     * Shows the congratulation panel in place of the edit panel, with a darker status bar and
     * confetti, and resets the done button to its grey look.
     */
    private void showConfirmPanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_34));
        }
        confirmLayout.setVisibility(View.VISIBLE);
        doneLayout.setBackgroundResource(R.color.black_15);
        doneBackground.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        ViewAnimator.animateIn(this, confirmContent);
        showConfetti();
    }

    /**
     * Offers two ways to leave the pregnancy: the positive button deletes it, and the negative one
     * keeps it and asks for the date it ended. Dismissing the dialog clears busy.
     */
    private void showDeleteDialog() {
        ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
        builder.setMessage(getString(R.string.delete_pregnancy));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                    PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                    // Auto-added periods are deleted outright; other periods are kept, unmarked as
                    // pregnant and given the cycle length that PeriodCalculator predicts.
                    if (period.isAutoAdd()) {
                        PeriodCalculator.deletePeriod(PregnancyActivity.this, period);
                    } else {
                        period.setPregnancy(false);
                        period.setCycle(PeriodCalculator.predictCycleLength(PregnancyActivity.this, period));
                        PeriodCalculator.saveRecord(PregnancyActivity.this, period);
                    }
                    SettingsUtils.setPregnancyMode(PregnancyActivity.this, false);
                }
                goBack();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                    final PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                    long startDate = period.getStart();
                    // The end date may lie anywhere from the period start up to 299 days after it,
                    // but no later than today, whichever limit comes first.
                    long nextPeriodDate = DateHelper.shiftDays(period.getStart(), 299);
                    long todayDate = DateHelper.getTodayStartMillis();
                    long maxDate = Math.min(nextPeriodDate, todayDate);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(todayDate);
                    DatePickerDialog picker = new DatePickerDialog(PregnancyActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                                PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                                long endDateNumber = DateHelper.buildDateMillis(year, month, dayOfMonth);
                                // The cycle covers start through the chosen end inclusive, so an
                                // end 100 days after the start stores 101. The pregnancy flag is
                                // not changed here, while pregnancy mode is switched off.
                                int cycle = DateHelper.daysBetween(period.getStart(), endDateNumber) + 1;
                                period.setCycle(cycle);
                                period.setPregnancyDate(dateSource);
                                PeriodCalculator.saveRecord(PregnancyActivity.this, period);
                                SettingsUtils.setPregnancyMode(PregnancyActivity.this, false);
                            }
                            goBack();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            startDate, maxDate);
                    picker.setAllowFuture(true);
                    picker.setTexts(getString(R.string.pregnant_end_date),
                            getString(R.string.date_time_set),
                            getString(R.string.cancel));
                    picker.show();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                busy = false;
            }
        });
        builder.create().show();
    }

    /**
     * Returns to the edit panel, with a white status bar on API 23+ and a grey one on API 21-22.
     */
    private void showEditLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_15));
        }
        editLayout.setVisibility(View.VISIBLE);
        ViewAnimator.dismiss(this, confirmLayout);
    }

    /**
     * Prepares the week wheel. With no stored period it offers weeks 1 to 42 and starts at week 4;
     * otherwise it measures the days from the latest cycle end to today.
     */
    private void showWeekWheel() {
        List<String> items = new ArrayList<>();
        if (PeriodSettings.getInstance().getAllPeriods(this).size() == 0) {
            for (int i = 0; i < 42; i++) {
                items.add(LocalizedTimeText.formatNumber(locale, i + 1));
            }
            cycleWheel.setLabels(items);
            selectedWeek = 4;
        } else {
            {
                PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(this).get(0);
                // 上个周期结束不足29天时，直接把该周期设为怀孕
                int offset = DateHelper.daysBetween(period.getCycleEnd(), DateHelper.getTodayStartMillis());
                if (offset < 29) {
                    period.setCycle(280);
                    period.setPregnancy(true);
                    PeriodCalculator.saveRecord(this, period);
                    SettingsUtils.setPregnancyMode(this, true);
                    // showPanel moves on to the edit panel and rebinds the confirm panel for a
                    // birth after 500 ms.
                    showPanel(confirmLayout, true);
                    return;
                } else {
                    // Only the weeks that fit since the last cycle ended are offered, capped at
                    // 42: an offset of 50 days gives 50 / 7 + 1 = 8 labels.
                    for (int i = 0; i < Math.min(42, offset / 7 + 1); i++) {
                        items.add(LocalizedTimeText.formatNumber(locale, i + 1));
                    }
                    cycleWheel.setLabels(items);
                    selectedWeek = 1;
                }
            }
        }
        cycleWheel.setCycleEnable(true);
        // Small screens show three rows of the wheel and others five; a rejected size is only
        // printed.
        if (AppUtils.isSmallScreen(this)) {
            try {
                cycleWheel.setWheelSize(3);
            } catch (CycleWheelView.CycleWheelViewException e) {
                e.printStackTrace();
            }
        } else {
            try {
                cycleWheel.setWheelSize(5);
            } catch (CycleWheelView.CycleWheelViewException e) {
                e.printStackTrace();
            }
        }
        // setSelection is zero-based, while selectedWeek is one-based.
        cycleWheel.setSelection(selectedWeek - 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_15));
        }
        // Slides the confirm panel out and the wheel in; hideWeeksLayout reverses this.
        ViewAnimator.hideForward(this, confirmLayout);
        ViewAnimator.showForward(this, weeksLayout);
    }

    /**
     * Goes back from the wheel to the confirm panel and restores the darker status bar.
     */
    private void hideWeeksLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_34));
        }
        ViewAnimator.hideBackward(this, weeksLayout);
        ViewAnimator.showBackward(this, confirmLayout);
    }

    /**
     * Goes back from the birth calendar to the edit panel without saving anything.
     */
    private void hideSelectLayout() {
        ViewAnimator.hideBackward(this, selectLayout);
        ViewAnimator.showBackward(this, editLayout);
    }

    /**
     * Asks whether the pregnancy is over; the positive button opens the delete dialog, and cancel
     * just dismisses.
     */
    private void showEndDialog() {
        ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(this);
        builder.setMessage(getString(R.string.pregnancy_over_tip_new));
        builder.setPositiveButton(getString(R.string.no_longer_pregnant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the flag set by the end tap before the next dialog opens; the delete
                // dialog's own dismiss listener clears it again when that dialog closes.
                busy = false;
                showDeleteDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                busy = false;
            }
        });
        builder.create().show();
    }

    private void showConfetti() {
        confettiView.setVisibility(View.VISIBLE);
        ParticleSystem party = confettiView.build();
        party.addColors(new int[]{
                getResources().getColor(R.color.lt_yellow),
                getResources().getColor(R.color.lt_orange),
                getResources().getColor(R.color.lt_purple),
                getResources().getColor(R.color.lt_pink)});
        party.setDirection(0.0, 359.0);
        party.setSpeed(10f, 20f);
        party.setFadeOutEnabled(true);
        party.setTimeToLive(1800L);
        party.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});
        party.addSizes(new Size[]{new Size(12, 6f)});
        party.setPosition(-50f, Float.valueOf(getResources().getDisplayMetrics().widthPixels + 50f), -50f, Float.valueOf(-50f));
        party.streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
    }

    /**
     * Rebinds the confirm panel for a birth: close and cancel go back to the edit panel, and
     * continue opens the birth date calendar.
     */
    private void bindBornConfirm() {
        confirmImage.setImageResource(R.drawable.ic_congratulation_born);
        confirmTip.setText(getString(R.string.born_tip_1));
        confirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u751f\u4ea7\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u5173\u95ed");
                    showEditLayout();
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                    if (!busy) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getWindow().setStatusBarColor(Color.WHITE);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.black_15));
                        }
                        EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u751f\u4ea7\u5b55\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u7ee7\u7eed");
                        // The pregnancy start is derived from weeks and days, the same way as on
                        // save.
                        long start = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -((weeks - 1) * 7 + days - 1));

                        // The calendar's first month is one month after that start.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(start);
                        calendar.add(Calendar.MONTH, 1);
                        // A fresh map is built on each visit, marking the seven days after now as
                        // hidden and inactive.
                        dayMap = new HashMap<>();
                        for (int i = 1; i <= 7; i++) {
                            NotificationSettings day = new NotificationSettings();
                            day.setVisible(false);
                            day.setActive(false);
                            dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(System.currentTimeMillis(), i)), day);
                        }
                        // Each change on the calendar refreshes the done button and redraws every
                        // month.
                        calendarAdapter = new EditCalendarAdapter(PregnancyActivity.this, true, false, dayMap, new DayEditor.CalendarChangeListener() {
                            @Override
                            public void onChanged() {
                                updateDoneButton();
                                calendarAdapter.notifyDataSetChanged();
                            }
                        });

                        calendarAdapter.setStartYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                        calendarView.setAdapter(calendarAdapter);
                        calendarView.scrollToPosition(0);
                        // The view first scrolls to the top, then 200 ms later to the month that
                        // contains today.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calendarView.scrollToPosition(calendarAdapter.monthIndexOf(DateHelper.getTodayStartMillis()));
                            }
                        }, 200);

                        EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u51fa\u751f");
                        ViewAnimator.hideForward(PregnancyActivity.this, confirmLayout);
                        ViewAnimator.showForward(PregnancyActivity.this, selectLayout);
                        showConfetti();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u751f\u4ea7\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u53d6\u6d88");
                    showEditLayout();
                }
            }
        });
    }

    /**
     * Copies weeks, days and the due date into the edit rows; the birth row appears only when
     * weeks is 20 or more.
     */
    private void refreshDateTexts() {
        weekText.setText(WeekInfo.getWeekLabel(this, weeks));
        dayText.setText(WeekInfo.getDayLabel(this, days));
        if (dateSource == 0) {
            dateText.setText(getString(R.string.select));
        } else {
            dateText.setText(DateHelper.formatFullDateChecked(this, dueDate, locale));
        }
        if (weeks > 19) {
            bornLayout.setVisibility(View.VISIBLE);
        } else {
            bornLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Label passed with every event this screen logs.
     */
    @Override
    public void setScreenName() {
        screenName = "PregnancyActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(getString(R.string.pregnancy));

        confirmLayout = findViewById(R.id.rl_confirm);
        confirmContent = findViewById(R.id.rl_confirm_content);
        continueButton = findViewById(R.id.rl_continue);
        cancelButton = findViewById(R.id.rl_cancle);
        confirmClose = findViewById(R.id.iv_confirm_close);
        confirmImage = findViewById(R.id.iv_confirm_img);
        // On screens narrower than 700 dp the image height becomes 200 dp, scaled by the ratio of
        // an integer resource to 360.
        int width = ScreenUtils.pxToDp(this, ScreenUtils.getScreenWidth(this));
        if (width < 700) {
            float scale = getResources().getDisplayMetrics().density;
            float factor = getResources().getInteger(R.integer.insight_integer_1) / 360f;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) confirmImage.getLayoutParams();
            lp.height = (int) (200 * scale * factor);
            confirmImage.setLayoutParams(lp);
        }
        TextView confirmTitle = findViewById(R.id.tv_confirm_tip_title);
        if (AppUtils.isSmallScreen(this)) {
            confirmTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        } else {
            confirmTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        confirmTip = findViewById(R.id.tv_confirm_tip);

        weeksLayout = findViewById(R.id.rl_weeks);
        weeksLayout.setVisibility(View.GONE);
        View nextButton = findViewById(R.id.rl_next);
        View backButton = findViewById(R.id.im_back);
        TextView titleText = findViewById(R.id.tv_title4);
        cycleWheel = findViewById(R.id.cwv4);

        editLayout = findViewById(R.id.rl_edit);
        View weekLayout = findViewById(R.id.ll_week);
        weekText = findViewById(R.id.tv_week);
        View dayLayout = findViewById(R.id.ll_day);
        dayText = findViewById(R.id.tv_day);
        View dateLayout = findViewById(R.id.ll_date);
        dateText = findViewById(R.id.tv_date);
        bornLayout = findViewById(R.id.rl_born);
        View endLayout = findViewById(R.id.rl_end);

        selectLayout = findViewById(R.id.rl_select);
        TextView selectTitle = findViewById(R.id.tv_select_title);
        if (AppUtils.isSmallScreen(this)) {
            selectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            selectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        View selectClose = findViewById(R.id.iv_select_close);
        weekLabels[0] = findViewById(R.id.first_of_week);
        weekLabels[1] = findViewById(R.id.second_of_week);
        weekLabels[2] = findViewById(R.id.third_of_week);
        weekLabels[3] = findViewById(R.id.fourth_of_week);
        weekLabels[4] = findViewById(R.id.fifth_of_week);
        weekLabels[5] = findViewById(R.id.sixth_of_week);
        weekLabels[6] = findViewById(R.id.seventh_of_week);
        calendarView = findViewById(R.id.rv_calendar);
        calendarView.setSpeedScale(0.5);
        doneLayout = findViewById(R.id.rl_done);
        doneBackground = findViewById(R.id.iv_bg_done);

        confettiView = findViewById(R.id.kv_robbin);

        // All panels start hidden, and the branch below decides which one is shown.
        confirmLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);

        // In pregnancy mode the screen opens on the edit panel, with values computed from the
        // latest period; otherwise it opens on the pregnancy confirm panel.
        if (SettingsUtils.isPregnancyMode(this)) {
            confirmLayout.setVisibility(View.GONE);
            bindBornConfirm();
            editLayout.setVisibility(View.VISIBLE);
            if (PeriodSettings.getInstance().getAllPeriods(this).size() == 0) {
                goBack();
            } else {
                PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(this).get(0);
                // Days elapsed since the period start, split by WeekInfo into the week and day
                // fields.
                int baby = DateHelper.daysBetween(period.getStart(), System.currentTimeMillis());
                dateSource = period.getPregnancyDate();
                weeks = WeekInfo.getWeekNumber(baby);
                days = WeekInfo.getDayOfWeek(baby);
                dueDate = period.getCycleEnd();
                refreshDateTexts();
                // Callers can pass ConfirmBorn to open straight onto the birth confirm panel.
                if (getIntent().getBooleanExtra("ConfirmBorn", false)) {
                    showConfirmPanel();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black_34));
            }
            confirmImage.setImageResource(R.drawable.ic_congratulation_pregnancy);
            confirmTip.setText(getString(R.string.pregnancy_begin_1));
            confirmClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u6000\u5b55\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u5173\u95ed");
                        goBack();
                    }
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u6000\u5b55\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u7ee7\u7eed");
                        long today = DateHelper.getTodayStartMillis();
                        // The latest period is converted in place when it started at most 300 days
                        // ago and is not yet a pregnancy; otherwise the week wheel asks how far
                        // along the user is.
                        if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() != 0) {
                            int offset = DateHelper.daysBetween(PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0).getStart(), today);
                            if (offset <= 300 &&
                                    !PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0).isPregnancy()) {
                                // busy is set only on this path, because the wheel still has to
                                // accept taps.
                                busy = true;
                                PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                                period.setCycle(280);
                                period.setPregnancy(true);
                                PeriodCalculator.saveRecord(PregnancyActivity.this, period);
                                SettingsUtils.setPregnancyMode(PregnancyActivity.this, true);
                                showPanel(confirmLayout, true);
                                return;
                            }
                        }
                        showWeekWheel();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u6000\u5b55\u786e\u8ba4\u9875\u9762-\u70b9\u51fb-\u53d6\u6d88");
                        goBack();
                    }
                }
            });
            showConfetti();
            confirmLayout.setVisibility(View.VISIBLE);
            ViewAnimator.animateIn(this, confirmContent);

            editLayout.setVisibility(View.GONE);

            cycleWheel.setGravity(Gravity.CENTER);
            cycleWheel.setLabelUnselectColor(getResources().getColor(R.color.theme_purple_54));
            // The listener keeps selectedWeek in step with the wheel, so the next button always
            // reads the current choice.
            cycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String label) {
                    selectedWeek = position + 1;
                }
            });
            cycleWheel.setDivider(getResources().getColor(R.color.theme_purple_15), 1);
            cycleWheel.setLabelSelectColor(getResources().getColor(R.color.theme_purple));

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new pregnancy starts on the first day of the chosen week: week 4 puts it
                    // 21 days before today, with a 280-day cycle.
                    PeriodCompat newPeriod = new PeriodCompat();
                    newPeriod.setStart(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -(selectedWeek - 1) * 7));
                    newPeriod.setCycle(280);
                    newPeriod.setPregnancy(true);
                    // If addPeriod refuses the period, nothing is saved and the wheel stays open.
                    if (!PeriodCalculator.addPeriod(PregnancyActivity.this, newPeriod, true, true)) {
                        return;
                    }
                    PeriodCalculator.saveRecord(PregnancyActivity.this, newPeriod);
                    SettingsUtils.setPregnancyMode(PregnancyActivity.this, true);
                    // Passing false makes showPanel rebind the confirm panel for a birth without
                    // delay.
                    showPanel(weeksLayout, false);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWeeksLayout();
                }
            });
        }

        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u5468");
                // The week list is as long as the larger of the configured maximum and 42, where
                // 42 applies only when exactly one period is stored; if both are zero the tap does
                // nothing.
                final int maxWeeks = Math.max(SettingsUtils.getMaxWeeks(PregnancyActivity.this),
                        PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() == 1 ? 42 : 0);
                if (maxWeeks > 0) {
                    String[] weeks = new String[maxWeeks];
                    for (int i = 0; i < maxWeeks; i++) {
                        weeks[i] = WeekInfo.getWeekLabel(PregnancyActivity.this, i + 1);
                    }
                    // The popup preselects the current week at index weeks - 1; a pick only
                    // updates the fields, and saving waits for the toolbar.
                    PopupList.show(PregnancyActivity.this, weekText, weeks, PregnancyActivity.this.weeks - 1,
                            new PopupList.ItemSelectListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    PregnancyActivity.this.weeks = position + 1;
                                    refreshDateTexts();
                                }
                            });
                }
            }
        });
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u5929");
                // Days 1 to 7 are offered, and the current day is preselected at index days - 1.
                String[] days = new String[7];
                for (int i = 0; i < 7; i++) {
                    days[i] = WeekInfo.getDayLabel(PregnancyActivity.this, i + 1);
                }
                PopupList.show(PregnancyActivity.this, dayText, days, PregnancyActivity.this.days - 1,
                        new PopupList.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                PregnancyActivity.this.days = position + 1;
                                refreshDateTexts();
                            }
                        });
            }
        });
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u65e5\u671f");
                if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                    PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                    // Due date choices run from 35 days before to 14 days after a default of 279
                    // days past the start derived from weeks and days.
                    long startDate = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -((weeks - 1) * 7 + days - 1));
                    long endDate = DateHelper.shiftDays(startDate, 279);
                    long minDate = DateHelper.shiftDays(endDate, -35);
                    long maxDate = DateHelper.shiftDays(endDate, 14);

                    Calendar calendar = Calendar.getInstance();
                    // If the start is unchanged, the picker opens on the stored cycle end;
                    // otherwise it opens on the computed default.
                    if (period.getStart() == startDate) {
                        calendar.setTimeInMillis(period.getCycleEnd());
                    } else {
                        calendar.setTimeInMillis(endDate);
                    }
                    DatePickerDialog picker = new DatePickerDialog(PregnancyActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // A picked date sets dateSource to 1, so the row shows the date
                            // instead of the prompt; nothing is saved until the toolbar save.
                            dueDate = DateHelper.buildDateMillis(year, month, dayOfMonth);
                            dateSource = 1;
                            refreshDateTexts();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                            minDate, maxDate);
                    picker.setAllowFuture(true);
                    picker.setTexts(getString(R.string.due_date),
                            getString(R.string.date_time_set),
                            getString(R.string.cancel));
                    picker.show();
                }
            }
        });
        bornLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    showConfirmPanel();
                }
            }
        });

        // Ending the pregnancy goes through showEndDialog, whose dismissal clears busy.
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u7f16\u8f91\u9875\u9762-\u70b9\u51fb-\u7ed3\u675f");
                    showEndDialog();
                }
            }
        });
        selectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;
                    EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u9009\u62e9\u9875\u9762-\u70b9\u51fb-\u5173\u95ed");
                    hideSelectLayout();
                }
            }
        });
        // Records the birth: the one active calendar day becomes the due date, the period is moved
        // if its start changed, and the cycle and date source are saved. Pregnancy mode is then
        // switched off.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).size() > 0) {
                    if (!busy) {
                        busy = true;
                        PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(PregnancyActivity.this).get(0);
                        long start = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -((weeks - 1) * 7 + days - 1));
                        int count = 0;
                        // Each active key overwrites dueDate, so the value only matters when the
                        // count ends at one.
                        for (long key : dayMap.keySet()) {
                            if (dayMap.get(key).isActive()) {
                                dueDate = DateHelper.yyyymmddToMillis(key);
                                count++;
                            }
                        }
                        if (count == 1) {
                            EventTracker.logSelectContent(PregnancyActivity.this, screenName, "\u9009\u62e9\u9875\u9762-\u70b9\u51fb-\u5b8c\u6210");
                            int cycle = DateHelper.daysBetween(start, dueDate) + 1;
                            if (period.getDbStart() != DateHelper.dayToYmdNumber(start)) {
                                PeriodCalculator.deletePeriod(PregnancyActivity.this, period);
                                period.setStart(start);
                                PeriodCalculator.addPeriod(PregnancyActivity.this, period, false, period.isAutoAdd());
                            }
                            period.setCycle(cycle);
                            period.setPregnancyDate(dateSource);
                            PeriodCalculator.saveRecord(PregnancyActivity.this, period);
                            SettingsUtils.setPregnancyMode(PregnancyActivity.this, false);
                            goBack();
                        } else {
                            // With zero or several active days nothing is saved.
                            blockBriefly();
                        }
                    }
                }
            }
        });

        // Header labels and a vertical layout manager without item animations are set on the
        // calendar once, before any adapter is attached.
        fillWeekLabels();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        calendarView.setLayoutManager(lm);
        calendarView.setItemAnimator(null);
    }

    /**
     * Counts the active days in dayMap: exactly one gives the done button its purple look, and any
     * other count gives the grey one.
     */
    public void updateDoneButton() {
        int count = 0;
        for (long key : dayMap.keySet()) {
            if (dayMap.get(key).isActive()) {
                count++;
            }
        }
        if (count == 1) {
            doneLayout.setBackgroundResource(R.color.theme_purple);
            doneBackground.setVisibility(View.VISIBLE);
        } else {
            doneLayout.setBackgroundResource(R.color.black_15);
            doneBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Moves from layout to the edit panel after a pregnancy record has been saved, loading weeks,
     * days, due date and date source from the latest period. With data true the confirm panel is
     * rebound for a birth after 500 ms, otherwise at once; nothing happens when no period is
     * stored.
     */
    private void showPanel(View layout, boolean data) {
        if (PeriodSettings.getInstance().getAllPeriods(this).size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(Color.WHITE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black_15));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindBornConfirm();
                }
            }, data ? 500 : 0);
            PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(this).get(0);
            int baby = DateHelper.daysBetween(period.getStart(), System.currentTimeMillis());
            dateSource = period.getPregnancyDate();
            weeks = WeekInfo.getWeekNumber(baby);
            days = WeekInfo.getDayOfWeek(baby);
            dueDate = period.getCycleEnd();
            refreshDateTexts();
            ViewAnimator.hideForward(this, layout);
            ViewAnimator.showForward(this, editLayout);
        }
    }
}
