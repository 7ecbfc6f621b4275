/*
 * Shows a chart of recorded intercourse notes with summary figures and opens
 * EntryIntercourseEditDialogActivity for a chosen day. Database work runs on plain background
 * threads, and results come back as Handler messages handled on the main thread: 4 reports whether
 * any notes exist, 1 installs freshly built chart data, 2 carries the counts for the orgasm rate
 * and 3 the average counts. Startup runs resetDate, which computes today and the month start and
 * calls checkNoteData, then setupToolbar binds the views; after that either the chart loads or the
 * editor opens straight away. selectedMillis, todayMillis and monthStartMillis are shared by the
 * chart listeners, the menu handling and the reloads.
 */
package lanbevo.getpregnant.getbaby.flo.activity.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.DateHelper;
import app.backup.DebugLog;
import app.backup.DrawableUtils;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup.AppUtils;
import app.database.DataAccess;
import app.dialog.PopupList;
import app.feedback.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.dialog.activity.EntryIntercourseEditDialogActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.view.chart.intercourse.ChartIntercourseController;
import lanbevo.getpregnant.getbaby.flo.view.chart.intercourse.ChartIntercourseCoverView;
import lanbevo.getpregnant.getbaby.flo.view.chart.intercourse.ChartIntercourseData;

public class SexChartActivity extends ToolbarActivity {

    private View cycleDayLayout;
    private RelativeLayout chartLayout;

    private ChartIntercourseController chartView;
    private ChartIntercourseData chartData;

    private TextView datetimeText, cycleDayText, detailText;
    private ImageView cycleDayImage;

    private TextView orgasmValueText, intercourseCountText, orgasmCountText, dataTypeText;
    /**
     * Index of the chosen data range: 1 to 4 mean 1, 3, 6 and 12 months, and 0 or any other value
     * means all data. It matches the popup's item order, is saved through SettingsUtils and read
     * back in resetDate.
     */
    private int dataType;

    /**
     * Start of the day the chart points at; page scrolls, snaps and shown notes update it, and it
     * dates the note passed to the editor and drives the today-icon check.
     */
    private long selectedMillis;
    //就是当天
    private long todayMillis;
    /**
     * Midnight on the first of a month; the base for the 12-month steps at the chart edges and for
     * reloads after editing or changing the range.
     */
    private long monthStartMillis;

    /**
     * Shared progress dialog: checkNoteData shows it, loadChart reuses it while it is showing, and
     * handler messages 1 or 4 dismiss it.
     */
    private ProgressDialog dialog;

    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main thread's looper and every branch below may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    setupChartView();
                    // Any exception from dismissing is printed and ignored, leaving the chart set
                    // up above in place.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    int orgasm = msg.arg1;
                    int intercourse = msg.arg2;

                    // With no intercourse the rate stays 0, so there is no division by zero.
                    // Example: 2 orgasms over 3 records give 100*2/3 = 66.67 as a float, which
                    // half-up rounding turns into 67%.
                    int percentInt = 0;
                    if (intercourse != 0) {
                        BigDecimal percent = new BigDecimal(100.0f * orgasm / intercourse);
                        percentInt = percent.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    }
                    orgasmValueText.setText(LocalizedTimeText.formatNumber(locale, percentInt) + "%");
                    break;
                }
                case 3: {
                    int inter = msg.arg1;
                    int orgasm = msg.arg2;

                    String language = locale.getLanguage().toLowerCase();

                    // A negative value is the -1 marker loadCounts sends for an unusable result
                    // and is shown as a dash.
                    if (inter < 0) {
                        intercourseCountText.setText("-");
                    } else {
                        // Korean and Japanese build the text from the number and the times_a_day
                        // string; other languages use the localized day-unit formatter.
                        if (language.equals("ko")) {
                            intercourseCountText.setText(inter + " " + getString(R.string.times_a_day));
                        } else if (language.equals("ja")) {
                            intercourseCountText.setText(inter + " " + getString(R.string.times_a_day));
                        } else {
                            intercourseCountText.setText(LocalizedTimeText.getCountWithDayUnit(SexChartActivity.this, inter));
                        }
                    }
                    if (orgasm < 0) {
                        orgasmCountText.setText("-");
                    } else {
                        if (language.equals("ko")) {
                            orgasmCountText.setText(orgasm + " " + getString(R.string.times_a_day));
                        } else if (language.equals("ja")) {
                            orgasmCountText.setText(orgasm + " " + getString(R.string.times_a_day) + " 感じた");
                        } else {
                            orgasmCountText.setText(LocalizedTimeText.getCountWithDayUnit(SexChartActivity.this, orgasm));
                        }
                    }
                    break;
                }
                case 4: {
                    // The object is the Boolean from DataAccess.hasSexNotes; with notes the chart
                    // loads from today's start and the dialog stays open, otherwise the dialog
                    // closes and the editor opens for a new entry.
                    boolean hasIntercourse = (Boolean) msg.obj;
                    if (hasIntercourse) {
                        loadChart(todayMillis);
                    } else {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passing true skips the busy check in openEditor, so the editor
                        // opens even if a click is still locked.
                        openEditor(true);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Runs the note-existence query off the main thread behind a dialog that cannot be cancelled;
     * the answer arrives as message 4.
     */
    private void checkNoteData() {
        dialog = new ProgressDialog(SexChartActivity.this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = DataAccess.hasSexNotes(SexChartActivity.this);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Small screens get their own layout; both must hold the view ids that setupToolbar looks
        // up.
        if(AppUtils.isSmallScreen(this)) {
            setContentView(R.layout.activity_chart_intercourse_s);
        } else {
            setContentView(R.layout.activity_chart_intercourse);
        }
        // resetDate runs first so dataType is read before setupToolbar labels the range; the
        // message that needs the views is handled only after onCreate returns, because it is
        // queued on this same main thread.
        resetDate();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The today shortcut appears only when another day is selected; onNoteShown calls
        // invalidateOptionsMenu so this check runs again.
        if (selectedMillis != todayMillis) {
            DrawableUtils.setTodayMenuIcon(this, menu, todayMillis, SexChartActivity.this.getResources().getColor(R.color.npc_white_purple));
        }
        // Item id 2 is the custom add entry that onOptionsItemSelected routes to openEditor.
        MenuItem history = menu.add(0, 2, 0, R.string.notelist_intercourse);
        history.setIcon(R.drawable.vector_add_purple);
        history.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_today:
                // If today lies inside the loaded chart range the chart only scrolls there;
                // otherwise, or before the chart exists, resetDate reloads everything from the
                // current month.
                if (chartData != null && todayMillis >= chartData.getStartMillis() && todayMillis <= chartData.getEndMillis()) {
                    if (chartView != null) {
                        chartView.scrollToDate(todayMillis);
                    } else {
                        resetDate();
                    }
                } else {
                    resetDate();
                }
                break;
            case 2:
                openEditor(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadChart(final long monthStartMillis) {
        // A dialog that is already showing, as when message 4 leads here, is reused so only one is
        // on screen.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(SexChartActivity.this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // chartData is built on this worker thread and message 1 is sent only afterwards,
                // so setupChartView on the main thread sees the new data.
                chartData = new ChartIntercourseData(SexChartActivity.this, monthStartMillis);
                handler.sendEmptyMessage(1);

                // The summary figures are computed after the chart message is sent, so the chart
                // can appear before the rate and counts arrive.
                loadOrgasmRate();

                loadCounts();
            }
        }).start();
    }

    private void loadOrgasmRate(){
        try {
            Message message = Message.obtain();
            message.what = 2;

            ArrayList<Integer> counts = DataAccess.computeCycleCounts(SexChartActivity.this);
            // Anything other than exactly two values counts as no data, giving 0 of 0 and so a 0%
            // rate.
            if (counts.size() == 2) {
                message.arg1 = counts.get(0);
                message.arg2 = counts.get(1);
            } else {
                message.arg1 = 0;
                message.arg2 = 0;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadCounts() {
        try {
            Message message = Message.obtain();
            message.what = 3;

            ArrayList<Integer> counts = DataAccess.computeAverages(SexChartActivity.this);
            // Here a wrong-sized result sends -1 for both, which the handler shows as dashes
            // rather than zeros.
            if (counts.size() == 2) {
                message.arg1 = counts.get(0);
                message.arg2 = counts.get(1);
            } else {
                message.arg1 = -1;
                message.arg2 = -1;
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupChartView() {

        // Later loads only swap the data into the existing controller and scroll back to the
        // selected day; the first load builds the controller and its listeners.
        if (chartView != null) {
            chartView.setData(chartData);
            chartView.scrollToDate(selectedMillis);
        } else {
            ChartIntercourseController.ChartIntercourseListener pageListener = new ChartIntercourseController.ChartIntercourseListener() {
                @Override
                public void onPageSnapped(final long millis) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Note n;
                            selectedMillis = millis;
                            // Day numbers count from 1 at the chart's start, matching the keys of
                            // getNotes: the start day is day 1 and the next day is day 2.
                            int day = DateHelper.daysBetween(chartData.getStartMillis(), millis) + 1;
                            if (chartData.getNotes().containsKey(day)) {
                                n = chartData.getNotes().get(day);
                            } else {
                                // A day without a note gets an empty note dated that day so the
                                // info panel can still be filled.
                                n = new Note();
                                n.setDate(selectedMillis);
                            }
                            selectedMillis = n.getDate();
                            ArrayList<Object> objs = ChartIntercourseCoverView.buildDayInfo(SexChartActivity.this, chartData, day);
                            showNoteInfo(n, (String) objs.get(0), (Integer) objs.get(1));
                        }
                    });
                }

                @Override
                public void onPageScrolled(final long millis) {
                    selectedMillis = millis;
                }

                @Override
                public void onLeftEdge() {

                    // Moves the base twelve months later from the first of its month, but loads
                    // only when that date is not after today, so no range starts in the future.
                    // Example: a base on the first of March with today in June of that year gives
                    // March of the next year, which is later, so nothing loads.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(monthStartMillis);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.add(Calendar.MONTH, 12);

                    if (cal.getTimeInMillis() <= todayMillis) {
                        monthStartMillis = cal.getTimeInMillis();
                        DebugLog.log("page", "nextPage");
                        loadChart(monthStartMillis);
                    }
                }

                @Override
                public void onRightEdge() {
                    DebugLog.log("page", "prePage");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(monthStartMillis);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // Moves twelve months earlier with no lower limit and reloads each time this
                    // edge is reached.
                    cal.add(Calendar.MONTH, -12);
                    monthStartMillis = cal.getTimeInMillis();
                    loadChart(monthStartMillis);
                }
            };

            ChartIntercourseCoverView.DayListener dayListener = new ChartIntercourseCoverView.DayListener() {
                @Override
                public void onNoteShown(Note n, String dayText, int isOvu) {
                    showNoteInfo(n, dayText, isOvu);
                    selectedMillis = n.getDate();
                    invalidateOptionsMenu();
                }

                @Override
                public void onDateSelected(long millis) {
                    if (chartView != null) {
                        chartView.scrollToDate(millis);
                    }
                }
            };

            chartView = new ChartIntercourseController(this, chartData, pageListener, dayListener);
            chartLayout.removeAllViews();
            chartLayout.addView(chartView.createView());
        }
    }

    @Override
    public void setScreenName() {
        screenName = "SexChartActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        chartLayout = findViewById(R.id.chart_layout);
        ViewGroup.LayoutParams layoutParams = chartLayout.getLayoutParams();
        // The chart area is fixed to half the screen height before the chart view is added to it.
        layoutParams.height = ScreenUtils.getScreenHeight(this) / 2;
        chartLayout.setLayoutParams(layoutParams);

        datetimeText = findViewById(R.id.datetime_text);
        cycleDayLayout = findViewById(R.id.ll_cycle_day);
        cycleDayImage = findViewById(R.id.cycle_day_img);
        cycleDayText = findViewById(R.id.cycle_day_text);
        detailText = findViewById(R.id.tv_detail);
        dataTypeText = findViewById(R.id.data_type);
        orgasmValueText = findViewById(R.id.orgasm_value);

        intercourseCountText = findViewById(R.id.intercourse_count_value);
        orgasmCountText = findViewById(R.id.orgasm_count_value);


        this.setTitle(R.string.notelist_intercourse);

        // Labels the stored range; indices 1 to 4 map to 1, 3, 6 and 12 months and anything else
        // falls back to all data.
        switch (dataType) {
            case 1:
                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 1));
                break;
            case 2:
                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 3));
                break;
            case 3:
                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 6));
                break;
            case 4:
                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 12));
                break;
            default:
                dataTypeText.setText(getString(R.string.all_data));
                break;
        }

        findViewById(R.id.data_type_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Array positions match dataType values, so the index the popup returns can be
                // stored directly.
                String[] dataTypes = new String[]{
                        getString(R.string.all_data),
                        LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 1),
                        LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 3),
                        LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 6),
                        LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 12)
                };

                PopupList.show(SexChartActivity.this, dataTypeText, dataTypes, dataType, new PopupList.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        dataType = index;
                        SettingsUtils.setDataType(SexChartActivity.this, dataType);
                        switch (dataType) {
                            case 1:
                                EventTracker.logSelectContent(SexChartActivity.this, screenName, "DataType-click-1");
                                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 1));
                                break;
                            case 2:
                                EventTracker.logSelectContent(SexChartActivity.this, screenName, "DataType-click-3");
                                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 3));
                                break;
                            case 3:
                                EventTracker.logSelectContent(SexChartActivity.this, screenName, "DataType-click-4");
                                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 6));
                                break;
                            case 4:
                                EventTracker.logSelectContent(SexChartActivity.this, screenName, "DataType-click-12");
                                dataTypeText.setText(LocalizedTimeText.getCountWithMonthUnit(SexChartActivity.this, 12));
                                break;
                            default:
                                EventTracker.logSelectContent(SexChartActivity.this, screenName, "DataType-click-ALL");
                                dataTypeText.setText(getString(R.string.all_data));
                                break;
                        }
                        // Reloads from the current month base so the chart and the figures use the
                        // new range.
                        loadChart(monthStartMillis);
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads; a cancelled editor leaves the chart as it was.
        if (resultCode == RESULT_OK) {
            loadChart(monthStartMillis);
        }
    }

    public void resetDate() {
        dataType = SettingsUtils.getDataType(this);

        // Example: if today is the 15th, selectedMillis becomes the start of the 15th and
        // monthStartMillis midnight on the 1st of the same month.
        todayMillis = DateHelper.getTodayStartMillis();
        selectedMillis = todayMillis;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(todayMillis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        monthStartMillis = cal.getTimeInMillis();
        checkNoteData();
    }

    private void openEditor(boolean createNew) {
        // busy is shared with the base activity and guards against opening the editor twice
        if (busy && !createNew) {
            return;
        }
        busy = true;

        EventTracker.logSelectContent(this, screenName, "click-addIntercourse");
        // Days after today are refused with a toast instead of opening the editor.
        if (selectedMillis > DateHelper.getTodayStartMillis()) {
            ToastHelper.showToast(new WeakReference<>(this), getString(R.string.ahead_dialog_tip));
        } else {
            // An existing note for the selected day is edited; if there is none, a new note dated
            // that day is passed.
            Note n = DataAccess.getNote(this, selectedMillis);
            if (n == null) {
                n = new Note();
                n.setDate(selectedMillis);
            }
            EntryIntercourseEditDialogActivity.launch(this, n, 0);
        }
    }

    private void showNoteInfo(Note n, String cycleDay, int ovu) {
        datetimeText.setVisibility(View.VISIBLE);
        datetimeText.setText(DateHelper.formatFullDateChecked(this, selectedMillis, locale));
        cycleDayLayout.setVisibility(View.VISIBLE);
        // A zero flag hides the cycle-day icon and any other value shows it.
        if (ovu == 0) {
            cycleDayImage.setVisibility(View.GONE);
        } else {
            cycleDayImage.setVisibility(View.VISIBLE);

        }
        cycleDayText.setText(cycleDay);

        // The detail line is shown only when the note has intercourse items.
        if (n.getIntercourseItems().size() > 0) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(n.describe(this, false));
        } else {
            detailText.setVisibility(View.GONE);
        }

    }
}
