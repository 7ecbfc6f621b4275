/*
 * Shows the basal body temperature chart (ChartRowController with the view/chart/temp views) and,
 * below it, the date, cycle day and temperature of the day under the chart's centre line. The chart data
 * is built on a background thread and installed by Handler message 1. The chart's window reaches
 * ten months back from its anchor month; reaching an edge moves the anchor twelve months (never
 * past today) and rebuilds the chart. Tapping the temperature bubble, or the add menu item, opens
 * NoteTempActivity for that day, and a saved temperature reloads the chart. Opened from the report
 * tab (request 2) and from the day log's "temperature saved" snackbar (request 99).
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

import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.DrawableUtils;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.backup.ToastHelper;
import app.backup.UnitConverter;
import app.feedback.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.entry.NoteTempActivity;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.view.chart.temp.ChartData;
import lanbevo.getpregnant.getbaby.flo.view.chart.temp.ChartRowController;
import lanbevo.getpregnant.getbaby.flo.view.chart.temp.ChartTempCoverView;

public class TempChartActivity extends ToolbarActivity {

    private RelativeLayout chartLayout;
    private ChartRowController chartView;
    private ChartData chartData;

    private View cycleDayLayout;
    private TextView datetimeText, cycleDayText, detailText;
    private ImageView cycleDayImage;

    /**
     * Start of the day under the chart's centre line; the add item and the today icon use it.
     */
    private long selectedMillis;
    private long todayMillis;
    /**
     * The day the chart window is built around (ChartData reaches ten months back from its month
     * and to the end of the next month).
     */
    private long anchorMillis;

    private ProgressDialog dialog;
    /**
     * What the info panel shows now (date, cycle day, icon and temperature), to skip repeated updates.
     */
    private String shownInfo = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setupChartView();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_temp);
        setupToolbar();
        resetDate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The today shortcut appears only when another day is selected.
        if (selectedMillis != todayMillis) {
            DrawableUtils.setTodayMenuIcon(this, menu, todayMillis, getResources().getColor(R.color.npc_white_purple));
        }
        MenuItem add = menu.add(0, 2, 0, R.string.notelist_temp);
        add.setIcon(R.drawable.vector_add_purple);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_today:
                // Scrolls when today is inside the loaded window, else rebuilds around today.
                if (chartView != null && chartData != null && todayMillis >= chartData.getStartMillis() && todayMillis <= chartData.getEndMillis()) {
                    chartView.scrollToDate(todayMillis);
                } else {
                    resetDate();
                }
                break;
            case 2:
                openEditor(selectedMillis);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadChart(final long anchor) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                chartData = new ChartData(TempChartActivity.this, anchor);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void setupChartView() {
        if (chartView == null) {
            ChartRowController.PageListener pageListener = new ChartRowController.PageListener() {
                @Override
                public void onDateScrolled(long currentDate) {
                    selectedMillis = currentDate;
                }

                @Override
                public void onDateSelected(long currentDate) {
                    selectedMillis = currentDate;
                    invalidateOptionsMenu();
                }

                @Override
                public void onLeftEdge() {
                    // The newest end: twelve months later, but never past today.
                    long later = shiftMonths(anchorMillis, 12);
                    if (later <= todayMillis) {
                        anchorMillis = later;
                        loadChart(anchorMillis);
                    }
                }

                @Override
                public void onRightEdge() {
                    // The oldest end: twelve months earlier.
                    anchorMillis = shiftMonths(anchorMillis, -12);
                    loadChart(anchorMillis);
                }
            };
            ChartTempCoverView.CoverListener coverListener = new ChartTempCoverView.CoverListener() {
                @Override
                public void onDaySelected(long day) {
                    chartView.scrollToDate(day);
                }

                @Override
                public void onBubbleTap(long day) {
                    EventTracker.logSelectContent(TempChartActivity.this, screenName, "click-bubble");
                    openEditor(day);
                }

                @Override
                public void onDayBound(Note note, String dayInfo, int drawable) {
                    showNoteInfo(note, dayInfo, drawable);
                }

                @Override
                public void onHighlight() {
                    EventTracker.logSelectContent(TempChartActivity.this, screenName, "click-highlight");
                }
            };
            chartView = new ChartRowController(this, chartData, pageListener, coverListener);
        } else {
            chartView.setChartData(chartData);
        }
        // createView scrolls by the edge last reached: today at first, the window's first day
        // after the newest edge, the same place after the oldest edge.
        chartLayout.removeAllViews();
        chartLayout.addView(chartView.createView());
    }

    private long shiftMonths(long millis, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.add(Calendar.MONTH, months);
        return cal.getTimeInMillis();
    }

    @Override
    public void setScreenName() {
        screenName = "TempChartActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(R.string.notelist_temp);
        chartLayout = findViewById(R.id.chart_layout);
        // The chart area is half the screen height, as in the intercourse chart.
        ViewGroup.LayoutParams layoutParams = chartLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight(this) / 2;
        chartLayout.setLayoutParams(layoutParams);

        datetimeText = findViewById(R.id.datetime_text);
        cycleDayLayout = findViewById(R.id.ll_cycle_day);
        cycleDayImage = findViewById(R.id.cycle_day_img);
        cycleDayText = findViewById(R.id.cycle_day_text);
        detailText = findViewById(R.id.tv_detail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved or deleted temperature reloads the chart, and the caller reloads too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadChart(anchorMillis);
        }
    }

    public void resetDate() {
        todayMillis = DateHelper.getTodayStartMillis();
        selectedMillis = todayMillis;
        anchorMillis = todayMillis;
        loadChart(anchorMillis);
    }

    private void openEditor(long day) {
        if (busy) {
            return;
        }
        busy = true;
        EventTracker.logSelectContent(this, screenName, "click-addTemp");
        // Days after today are refused with a toast instead of opening the editor.
        if (day > todayMillis) {
            ToastHelper.showToast(new WeakReference<>(this), getString(R.string.ahead_dialog_tip));
        } else {
            Intent intent = new Intent(this, NoteTempActivity.class);
            intent.putExtra("cell", CalendarCellBuilder.getCell(this, day));
            startActivityForResult(intent, 8);
        }
    }

    /**
     * Called on every chart redraw with the day under the centre line; only what changed is set,
     * so the panel does not ask for a new layout on every frame.
     */
    private void showNoteInfo(Note n, String cycleDay, int iconRes) {
        // The detail line holds the day's temperature, in the unit and precision of the chart.
        int unit = SettingsUtils.getTempUnit(this), precision = SettingsUtils.getTempPrecision(this);
        String detail = n.getTemperature() == 0 ? "" : String.format(locale, precision == 1 ? "%.1f %s" : "%.2f %s",
                UnitConverter.formatTemperature(n.getTemperature(), unit, precision), getString(unit == 0 ? R.string.C : R.string.F));
        String info = n.getDate() + "|" + cycleDay + "|" + iconRes + "|" + detail;
        if (info.equals(shownInfo)) {
            return;
        }
        shownInfo = info;
        datetimeText.setVisibility(View.VISIBLE);
        datetimeText.setText(DateHelper.formatFullDateChecked(this, n.getDate(), locale));
        cycleDayLayout.setVisibility(cycleDay.equals("") ? View.GONE : View.VISIBLE);
        if (iconRes == 0) {
            cycleDayImage.setVisibility(View.GONE);
        } else {
            cycleDayImage.setVisibility(View.VISIBLE);
            cycleDayImage.setImageResource(iconRes);
        }
        cycleDayText.setText(cycleDay);
        if (detail == null || detail.equals("")) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(detail);
        }
    }
}
