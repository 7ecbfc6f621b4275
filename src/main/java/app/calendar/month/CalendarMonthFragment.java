/*
 * Shows one month of a cycle-tracking calendar and, under it, what was logged for the selected
 * day. Cells cover the selected month plus two months either side. They are built on a background
 * thread into a scratch map, which is handed to the main thread through a Handler message and then
 * pushed into the schedule view. Picking a day only changes selectedMillis and redraws the detail
 * panel. Turning a page or returning from the period-edit or entry screens reloads the cells, and
 * the last two also refresh the sibling tabs. tabActivity must be set in onAttach before onCreate
 * runs, because initState already reads settings and symptoms through it.
 */
package app.calendar.month;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.ADRequestList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ads2.AdBuilder;
import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.DrawableUtils;
import app.backup.EventTracker;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.SymptomHelper;
import app.backup.SymptomUtils;
import app.backup.UnitConverter;
import app.backup.WeekInfo;
import app.dialog.CalendarHelpDialog;
import app.dialog.DatePickerDialog;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

import app.request.AdError;
import app.request.listener.AdListener;
import app.request.loader.AdLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.Symp;
import lanbevo.getpregnant.getbaby.flo.view.widget.listener.OnCalendarClickListener;
import lanbevo.getpregnant.getbaby.flo.view.calendar.month.schedule.ScheduleLayout;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

/**
 * Lives inside TabActivity and reaches sibling tabs by fixed indexes in its tabFragments array.
 * State such as selectedMillis survives view re-creation for as long as this fragment instance
 * lives.
 */
public class CalendarMonthFragment extends Fragment {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Only
     * REQUEST_PERIOD_EDIT and REQUEST_NOTE are started from here; the other two are still handled
     * there.
     */
    private static final int REQUEST_PERIOD_EDIT = 1;
    private static final int REQUEST_NOTE = 2;
    private static final int REQUEST_YES_NO = 3;
    private static final int REQUEST_TAB_YEAR = 4;
    /**
     * Handler message codes: one marks the end of a background cell load, the other asks for a
     * reload after the month page changes.
     */
    private static final int MESSAGE_RELOAD_CELLS_DONE = 100;
    private static final int MESSAGE_SCROLL_TO_DATE = 101;

    private TabActivity tabActivity;

    private ImageView todayImg;
    private TextView dateText;
    private TextView tabMonth;
    /**
     * Seven weekday header labels, filled in display order by setWeekdayLabels once onCreateView
     * has looked them up.
     */
    private TextView[] weekTexts = new TextView[7];
    /**
     * Month grid and schedule view. It raises day-click and page-change callbacks and receives
     * each freshly loaded cell map.
     */
    private ScheduleLayout schedule;
    private TextView selectedDateText;
    private TextView editPeriodText;

    private TextView cycleDayText;
    private View pregnancyChanceLayout;
    private ImageView pregnancyChanceImg;
    private TextView pregnancyChanceText;
    private TextView pregnancyChanceText1;
    private TextView pregnancyChanceText2;
    private LinearLayout genderChanceLayout;
    private ImageView genderChanceImg;
    private TextView genderChanceText;

    private LinearLayout cardAdLayout;
    /**
     * Stays null when initAd returns early, which is why onDestroy checks it before destroying.
     */
    private AdLoader adHolder = null;

    private LinearLayout flowLayout;
    private ImageView flowImg;
    private TextView flowText;
    private LinearLayout intercourseLayout;
    private TextView intercourseText;
    private LinearLayout lifeLayout;
    private TextView tempText;
    private TextView tempUnit;
    private LinearLayout noteLayout;
    private TextView noteText;
    private LinearLayout kcLayout;
    private LinearLayout testLayout;
    private LinearLayout ovulationLayout;
    private TextView ovulationTest;
    private LinearLayout fertilityLayout;
    private TextView fertilityText;
    private LinearLayout pregnancyLayout;
    private TextView pregnancyText;
    private LinearLayout sympLayout;
    private LinearLayout sympContent;
    private LinearLayout cmLayout;
    private LinearLayout cmLine1;
    private LinearLayout cmItem1;
    private ImageView cmImg1;
    private TextView cmName1;
    private LinearLayout cmItem2;
    private ImageView cmImg2;
    private TextView cmName2;
    private LinearLayout cmLine2;
    private LinearLayout cmItem3;
    private ImageView cmImg3;
    private TextView cmName3;
    private LinearLayout cmItem4;
    private ImageView cmImg4;
    private TextView cmName4;
    private LinearLayout cmLine3;
    private LinearLayout cmItem5;
    private ImageView cmImg5;
    private TextView cmName5;
    private LinearLayout cmItem6;
    private ImageView cmImg6;
    private TextView cmName6;
    private LinearLayout cmLine4;
    private LinearLayout cmItem7;
    private ImageView cmImg7;
    private TextView cmName7;
    private LinearLayout cmItem8;
    private ImageView cmImg8;
    private TextView cmName8;

    /**
     * Cells keyed by DateHelper.formatIsoDate of their day. Starts empty, so updateDayDetails
     * shows only the date until the first load finishes.
     */
    private HashMap<String, Cell> cellMap = new HashMap<>();
    /**
     * Filled by the loader thread, then assigned to cellMap in handleMessage on the main thread. A
     * new map is created for each load, so the map being shown is never the one being written.
     */
    private HashMap<String, Cell> loadedCellMap;
    /**
     * Read and set only on the main thread. It is cleared either by the done message or by the
     * runnable posted after a failed load, so a new load can start.
     */
    private boolean loadingCells = false;
    /**
     * Symptom id to Symp, kept in the order SymptomUtils returns them. updateDayDetails looks up
     * each logged symptom id here.
     */
    private LinkedHashMap<Integer, Symp> symptomMap;
    /**
     * Icon resource ids indexed by Symp.getIconIndex().
     */
    private ArrayList<Integer> symptomIconIds;

    /**
     * Cervical-mucus option id to a small map whose "img" and "name" entries hold resource ids for
     * the icon and the label.
     */
    private LinkedHashMap<Integer, HashMap<String, Integer>> cervicalMucusMap;

    /**
     * Start of today, captured in initState. It is compared with selectedMillis to decide whether
     * the today button is shown.
     */
    private long todayMillis;
    /**
     * Zero means nothing is selected yet, and initState then selects today. Any other value is
     * kept, so a selection survives initState being called again on the same instance.
     */
    private long selectedMillis;
    private boolean genderPredictionEnabled;

    /**
     * Labels the header from the first-day-of-week setting: 0 starts on Sunday, 6 on Saturday, 1
     * on Monday. Any other value leaves the labels as the layout set them.
     */
    private void setWeekdayLabels() {
        BaseActivity activity = tabActivity;
        int startDay = SettingsUtils.getFirstDayOfWeek(activity);
        switch (startDay) {
            case 0:
                weekTexts[0].setText(activity.getString(R.string.sunday));
                weekTexts[1].setText(activity.getString(R.string.monday));
                weekTexts[2].setText(activity.getString(R.string.tuesday));
                weekTexts[3].setText(activity.getString(R.string.wednesday));
                weekTexts[4].setText(activity.getString(R.string.thursday));
                weekTexts[5].setText(activity.getString(R.string.friday));
                weekTexts[6].setText(activity.getString(R.string.saturday));
                break;
            case 6:
                weekTexts[0].setText(activity.getString(R.string.saturday));
                weekTexts[1].setText(activity.getString(R.string.sunday));
                weekTexts[2].setText(activity.getString(R.string.monday));
                weekTexts[3].setText(activity.getString(R.string.tuesday));
                weekTexts[4].setText(activity.getString(R.string.wednesday));
                weekTexts[5].setText(activity.getString(R.string.thursday));
                weekTexts[6].setText(activity.getString(R.string.friday));
                break;
            case 1:
                weekTexts[0].setText(activity.getString(R.string.monday));
                weekTexts[1].setText(activity.getString(R.string.tuesday));
                weekTexts[2].setText(activity.getString(R.string.wednesday));
                weekTexts[3].setText(activity.getString(R.string.thursday));
                weekTexts[4].setText(activity.getString(R.string.friday));
                weekTexts[5].setText(activity.getString(R.string.saturday));
                weekTexts[6].setText(activity.getString(R.string.sunday));
                break;
        }
    }

    /**
     * Builds the native ad for the card slot. Nothing happens if the one-time flag is set or the
     * user counts as new.
     */
    private void initAd() {
        BaseActivity activity = tabActivity;
        if (AppPrefs.isOneTimeDone(activity) || AppPrefs.isNewUser(activity)) return;

        // Analytics events are tagged with a fixed category string followed by the class name and
        // callback name.
        EventTracker.logSelectContent(tabActivity, "广告统计", "CalendarMonthFragment-initAD");
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded(Context context, View nativeView) {
                EventTracker.logSelectContent(tabActivity, "广告统计", "CalendarMonthFragment-onAdLoad");
                // Old views are removed first so that a repeated load shows only the newest ad in
                // the card.
                cardAdLayout.removeAllViews();
                cardAdLayout.addView(nativeView);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError errorCode) {
                EventTracker.logSelectContent(tabActivity, "广告统计", "CalendarMonthFragment-onAdLoadFailed");
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(tabActivity, "广告统计", "CalendarMonthFragment-onAdClick");
            }
        };
        // The listener is attached to the request list, and the ad builder fills the list using
        // the card layout and the ad order from AdOrderDebug. The AdLoader owns both.
        ADRequestList requestList = new ADRequestList(adListener);
        requestList.addAll(AdBuilder.buildCalendarListDefault(tabActivity, R.layout.layout_ad_card_calendar,
                AdOrderDebug.getDebugAdOrder(tabActivity)));
        adHolder = new AdLoader(tabActivity, requestList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHolder != null) {
            adHolder.destroy(tabActivity);
        }
    }

    /**
     * Called from onCreate, after onAttach has set tabActivity, which the settings and symptom
     * lookups use.
     */
    private void initState() {
        // Read once here, so a change to the gender setting shows only after the fragment is
        // created again.
        genderPredictionEnabled = SettingsUtils.isGenderPredictionEnabled();
        todayMillis = DateHelper.getTodayStartMillis();
        if (selectedMillis == 0L) {
            selectedMillis = todayMillis;
        }
        // The mucus map and the symptom tables have to be ready before updateDayDetails can render
        // mucus items or symptom rows.
        cervicalMucusMap = SymptomHelper.getSymptomList();
        loadSymptoms();
    }

    /**
     * Runs on the main thread. Every view update and every swap of the shared maps goes through
     * it, so the loader thread never touches views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RELOAD_CELLS_DONE:
                    // Swaps in the finished map, then lets the schedule, the title and the detail
                    // panel read it. The loading flag is cleared last, so any reload requested
                    // meanwhile was dropped and not queued.
                    cellMap = loadedCellMap;
                    schedule.setCellMap(cellMap);
                    updateTitle();
                    updateDayDetails();
                    loadingCells = false;
                    break;
                // Sent with a 100 ms delay from the page-change listener, so the reload uses the
                // selection the page change left behind.
                case MESSAGE_SCROLL_TO_DATE:
                    reloadCells();
                    break;
            }
        }
    };

    /**
     * Both headers show the same text; onCreateView decides which header is visible.
     */
    private void updateTitle() {
        dateText.setText(DateHelper.formatMonthShortOrYear(tabActivity, selectedMillis, tabActivity.locale));
        tabMonth.setText(DateHelper.formatMonthShortOrYear(tabActivity, selectedMillis, tabActivity.locale));
    }

    /**
     * Redraws the detail panel for selectedMillis from cellMap. It first hides every optional
     * section and resets the pregnancy-chance widgets, then shows only what the day's cell and its
     * note carry. When no cell exists for the day, only the date text and the cycle-day line
     * remain.
     */
    private void updateDayDetails() {
        try {
            // The jump-to-today icon appears only when some other day is selected.
            if (todayMillis != selectedMillis) {
                todayImg.setVisibility(View.VISIBLE);
            } else {
                todayImg.setVisibility(View.INVISIBLE);
            }

            selectedDateText.setText(DateHelper.formatFullDate(tabActivity, selectedMillis, tabActivity.locale));
            genderChanceLayout.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
            intercourseLayout.setVisibility(View.GONE);
            lifeLayout.setVisibility(View.GONE);
            cmLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            kcLayout.setVisibility(View.GONE);
            sympLayout.setVisibility(View.GONE);
            cycleDayText.setVisibility(View.VISIBLE);
            pregnancyChanceLayout.setVisibility(View.GONE);
            pregnancyChanceImg.setVisibility(View.VISIBLE);
            pregnancyChanceText1.setVisibility(View.VISIBLE);
            pregnancyChanceText2.setVisibility(View.VISIBLE);
            // Restores the default text colour, because the pregnancy branches below switch it to
            // the menses colour.
            pregnancyChanceText.setTextColor(tabActivity.getResources().getColor(R.color.report_text));
            // Looks up by the same ISO date string loadCells used as the key. Days outside the
            // loaded five-month window give null.
            Cell cell = cellMap.get(DateHelper.formatIsoDate(selectedMillis));
            if (cell != null) {
                Note note = cell.getNote();
                // First branch: the cell is flagged isLastDay. The chance widgets are reduced to
                // one line giving the pregnancy week and day, counted from the start of the period
                // that contains the note's date.
                if (cell.isLastDay()) {
                    cycleDayText.setVisibility(View.GONE);
                    pregnancyChanceLayout.setVisibility(View.VISIBLE);
                    pregnancyChanceImg.setVisibility(View.GONE);
                    pregnancyChanceText.setTextColor(tabActivity.getResources().getColor(R.color.menses_color_p));
                    pregnancyChanceText.setText("");
                    pregnancyChanceText1.setVisibility(View.GONE);
                    pregnancyChanceText2.setVisibility(View.GONE);
                    // A null result leaves the chance text empty and the rest of the panel
                    // unchanged.
                    PeriodCompat period = PeriodCalculator.findPeriodForDate(tabActivity, cell.getNote().getDate(), false);
                    if (period != null) {
                        // Example: a period that started 20 days before the note's date gives day
                        // 20, which WeekInfo turns into week-and-day text.
                        int day = DateHelper.daysBetween(period.getStart(), note.getDate());
                        String text1 = tabActivity.getString(R.string.pregnancy);
                        String text2 = WeekInfo.getWeekDayText(tabActivity, day);
                        pregnancyChanceText.setText(text1 + ": " + text2);
                    }
                } else if(SettingsUtils.isPregnancyMode(tabActivity) && PeriodSettings.getInstance().getAllPeriods(tabActivity).size() > 0 && cell.getNote().getDate() > PeriodSettings.getInstance().getAllPeriods(tabActivity).get(0).getStart()){
                    cycleDayText.setVisibility(View.GONE);
                    pregnancyChanceLayout.setVisibility(View.VISIBLE);
                    pregnancyChanceImg.setVisibility(View.GONE);
                    pregnancyChanceText.setTextColor(tabActivity.getResources().getColor(R.color.menses_color_p));
                    pregnancyChanceText.setText("");
                    pregnancyChanceText1.setVisibility(View.GONE);
                    pregnancyChanceText2.setVisibility(View.GONE);
                    int day = DateHelper.daysBetween(PeriodSettings.getInstance().getAllPeriods(tabActivity).get(0).getStart(), note.getDate());
                    String text1 = tabActivity.getString(R.string.pregnancy);
                    String text2 = WeekInfo.getWeekDayText(tabActivity, day);
                    pregnancyChanceText.setText(text1 + ": " + text2);
                } else {
                    // Otherwise the cycle-day line stays hidden. The chance row appears only for a
                    // past or present day whose db date is later than the db start of the last
                    // period in the list.
                    cycleDayText.setVisibility(View.GONE);
                    int periodSize = PeriodSettings.getInstance().getAllPeriods(tabActivity).size();
                    if (!cell.isFuture() && periodSize > 0 && cell.getNote().getDbDate() > PeriodSettings.getInstance().getAllPeriods(tabActivity).get(periodSize - 1).getDbStart()) {
                        pregnancyChanceLayout.setVisibility(View.VISIBLE);
                        // The icon depends on the cell's pregnant flag, and the level comes from
                        // getDisplayDay: 1 low, 2 medium, 3 high, anything else very low.
                        if (cell.isPregnant()) {
                            pregnancyChanceImg.setImageResource(R.drawable.ic_ovulation);
                        } else {
                            pregnancyChanceImg.setImageResource(R.drawable.ic_pregnancy);
                        }
                        switch (cell.getDisplayDay()) {
                            case 1:
                                pregnancyChanceText.setText(tabActivity.getString(R.string.low));
                                break;
                            case 2:
                                pregnancyChanceText.setText(tabActivity.getString(R.string.medium));
                                break;
                            case 3:
                                pregnancyChanceText.setText(tabActivity.getString(R.string.high));
                                break;
                            default:
                                pregnancyChanceText.setText(tabActivity.getString(R.string.very_low));
                                break;
                        }
                        // If both flags are set, the intercourse check runs second, so the boy
                        // text and icon are the ones shown.
                        if (genderPredictionEnabled) {
                            if (cell.hasNote()) {
                                genderChanceLayout.setVisibility(View.VISIBLE);
                                genderChanceImg.setImageResource(R.drawable.ic_girl);
                                genderChanceText.setText(tabActivity.getString(R.string.chance_girl));
                            }
                            if (cell.hasIntercourse()) {
                                genderChanceLayout.setVisibility(View.VISIBLE);
                                genderChanceImg.setImageResource(R.drawable.ic_boy);
                                genderChanceText.setText(tabActivity.getString(R.string.chance_boy));
                            }
                        }
                    }
                }
                // Flow codes: 1 light, 2 medium, 3 heavy. Any other nonzero value falls to the
                // fourth label and icon.
                if (note.getFlow() != 0) {
                    flowLayout.setVisibility(View.VISIBLE);
                    switch (note.getFlow()) {
                        case 1:
                            flowText.setText(tabActivity.getString(R.string.symp_flow) + " - " + tabActivity.getString(R.string.symp_light));
                            flowImg.setImageResource(R.drawable.ic_entry_flow_1);
                            break;
                        case 2:
                            flowText.setText(tabActivity.getString(R.string.symp_flow) + " - " + tabActivity.getString(R.string.cervical_medium));
                            flowImg.setImageResource(R.drawable.ic_entry_flow_2);
                            break;
                        case 3:
                            flowText.setText(tabActivity.getString(R.string.symp_flow) + " - " + tabActivity.getString(R.string.cervical_heavy));
                            flowImg.setImageResource(R.drawable.ic_entry_flow_3);
                            break;
                        default:
                            flowText.setText(tabActivity.getString(R.string.symp_flow) + " - " + tabActivity.getString(R.string.symp_disaster));
                            flowImg.setImageResource(R.drawable.ic_entry_flow_4);
                            break;
                    }
                }
                // The intercourse text comes from the note's own describe method.
                if (note.isIntimate()) {
                    intercourseLayout.setVisibility(View.VISIBLE);
                    intercourseText.setText(note.describe(tabActivity, true));
                }
                // A zero temperature counts as not logged. The stored value is converted to the
                // unit and precision chosen in settings.
                if (note.getTemperature() != 0) {
                    lifeLayout.setVisibility(View.VISIBLE);
                    int unitIndex = SettingsUtils.getTempUnit(tabActivity);
                    int accuracyIndex = SettingsUtils.getTempPrecision(tabActivity);
                    String[] units = tabActivity.getResources().getStringArray(R.array.temperature_unit);
                    double temp = UnitConverter.formatTemperature(note.getTemperature(), unitIndex, accuracyIndex);
                    // A precision index of 1 prints one decimal place; any other index prints two.
                    // Example: 36.456 shows as 36.5 or 36.46, followed by units[unitIndex].
                    String style = accuracyIndex == 1 ? "%.1f" : "%.2f";
                    tempText.setText(String.format(tabActivity.locale, style, temp));
                    tempUnit.setText(units[unitIndex]);
                }
                // Ovulation test: a positive value means positive and a negative value means
                // negative. Zero hides the row, and testLayout only becomes visible when at least
                // one of the three tests is set.
                if (note.getOvulationTest() != 0) {
                    testLayout.setVisibility(View.VISIBLE);
                    ovulationLayout.setVisibility(View.VISIBLE);
                    if (note.getOvulationTest() > 0) {
                        ovulationTest.setText(tabActivity.getString(R.string.result_positive));
                    } else {
                        ovulationTest.setText(tabActivity.getString(R.string.result_negative));
                    }
                } else {
                    ovulationLayout.setVisibility(View.GONE);
                }
                // Fertility codes 1, 2 and 3 map to low, high and peak. Other nonzero values show
                // the row without setting new text.
                if (note.getFertilityTest() != 0) {
                    testLayout.setVisibility(View.VISIBLE);
                    fertilityLayout.setVisibility(View.VISIBLE);
                    switch (note.getFertilityTest()) {
                        case 1:
                            fertilityText.setText(tabActivity.getString(R.string.low));
                            break;
                        case 2:
                            fertilityText.setText(tabActivity.getString(R.string.high));
                            break;
                        case 3:
                            fertilityText.setText(tabActivity.getString(R.string.ovulation_peak));
                            break;
                    }
                } else {
                    fertilityLayout.setVisibility(View.GONE);
                }
                // Pregnancy test: 1 is positive and -1 is negative. Any other nonzero value is
                // shown as a faint line.
                if (note.getPregnancyTest() != 0) {
                    testLayout.setVisibility(View.VISIBLE);
                    pregnancyLayout.setVisibility(View.VISIBLE);
                    switch (note.getPregnancyTest()) {
                        case 1:
                            pregnancyText.setText(getResources().getString(R.string.result_positive));
                            break;
                        case -1:
                            pregnancyText.setText(getResources().getString(R.string.result_negative));
                            break;
                        default:
                            pregnancyText.setText(getResources().getString(R.string.faint_line));
                            break;
                    }
                } else {
                    pregnancyLayout.setVisibility(View.GONE);
                }
                // A null or empty note text keeps the note section hidden.
                if (note.getNote() != null && !note.getNote().equals("")) {
                    noteLayout.setVisibility(View.VISIBLE);
                    noteText.setText(note.getNote());
                }
                // Existing rows are cleared before new ones are inflated, because sympContent
                // holds rows from the day that was shown before.
                ArrayList<Integer> sympIds = note.getSymptomIds(tabActivity, false);
                if (sympIds.size() > 0) {
                    sympLayout.setVisibility(View.VISIBLE);
                    sympContent.removeAllViews();
                    ArrayList<LinearLayout> rowList = new ArrayList<>();
                    // two symptoms per row
                    for (int i = 0; i < Math.ceil(sympIds.size() / 2f); i++) {
                        LinearLayout sympLine = (LinearLayout) LayoutInflater.from(tabActivity).inflate(R.layout.item_calendar_symp_line, null);
                        rowList.add(sympLine);
                        sympContent.addView(sympLine);
                    }
                    for (int i = 0; i < sympIds.size(); i++) {
                        Symp symp = symptomMap.get(sympIds.get(i));
                        LinearLayout sympLine = rowList.get(i / 2);
                        if (i % 2 == 0) {
                            ImageView img1 = sympLine.findViewById(R.id.symp_img_1);
                            TextView name1 = sympLine.findViewById(R.id.symp_name_1);
                            img1.setImageResource(symptomIconIds.get(symp.getIconIndex()));
                            name1.setText(symp.getName());
                        } else {
                            LinearLayout item2 = sympLine.findViewById(R.id.symp_item_2);
                            ImageView img2 = sympLine.findViewById(R.id.symp_img_2);
                            TextView name2 = sympLine.findViewById(R.id.symp_name_2);
                            item2.setVisibility(View.VISIBLE);
                            img2.setImageResource(symptomIconIds.get(symp.getIconIndex()));
                            name2.setText(symp.getName());
                        }
                    }
                }
                // The cervical grid is four lines of two slots. Every slot and line is hidden
                // first, then filled in order through count: mucus items first, then cervix, then
                // texture.
                cmItem1.setVisibility(View.GONE);
                cmItem2.setVisibility(View.GONE);
                cmLine1.setVisibility(View.GONE);
                cmLine2.setVisibility(View.GONE);
                cmItem3.setVisibility(View.GONE);
                cmItem4.setVisibility(View.GONE);
                cmLine3.setVisibility(View.GONE);
                cmItem5.setVisibility(View.GONE);
                cmItem6.setVisibility(View.GONE);
                cmLine4.setVisibility(View.GONE);
                cmItem7.setVisibility(View.GONE);
                cmItem8.setVisibility(View.GONE);
                int count = 0;
                ArrayList<Integer> symptomIdList = note.getCervicalMucusIds();
                if (symptomIdList.size() > 0) {
                    cmLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < symptomIdList.size(); i++) {
                        // Each logged id is looked up in cervicalMucusMap, and its "img" and
                        // "name" entries give the icon and the label.
                        HashMap<String, Integer> map = cervicalMucusMap.get(symptomIdList.get(i));
                        count++;
                        // The mucus pass handles slots 1 to 6 only; slots 7 and 8 are reached only
                        // by the cervix and texture entries below.
                        switch (count) {
                            case 1:
                                cmLine1.setVisibility(View.VISIBLE);
                                cmItem1.setVisibility(View.VISIBLE);
                                cmImg1.setImageResource(map.get("img"));
                                cmName1.setText(map.get("name"));
                                break;
                            case 2:
                                cmLine1.setVisibility(View.VISIBLE);
                                cmItem2.setVisibility(View.VISIBLE);
                                cmImg2.setImageResource(map.get("img"));
                                cmName2.setText(map.get("name"));
                                break;
                            case 3:
                                cmItem3.setVisibility(View.VISIBLE);
                                cmLine2.setVisibility(View.VISIBLE);
                                cmImg3.setImageResource(map.get("img"));
                                cmName3.setText(map.get("name"));
                                break;
                            case 4:
                                cmLine2.setVisibility(View.VISIBLE);
                                cmItem4.setVisibility(View.VISIBLE);
                                cmImg4.setImageResource(map.get("img"));
                                cmName4.setText(map.get("name"));
                                break;
                            case 5:
                                cmLine3.setVisibility(View.VISIBLE);
                                cmItem5.setVisibility(View.VISIBLE);
                                cmImg5.setImageResource(map.get("img"));
                                cmName5.setText(map.get("name"));
                                break;
                            case 6:
                                cmLine3.setVisibility(View.VISIBLE);
                                cmItem6.setVisibility(View.VISIBLE);
                                cmImg6.setImageResource(map.get("img"));
                                cmName6.setText(map.get("name"));
                                break;
                        }
                    }
                }
                // A nonzero cervical position or cervix value adds a single combined entry. Its
                // icon comes from SymptomHelper, based on the whole note.
                boolean hasCervix = note.getCervicalPosition() != 0 || note.getCervix() != 0;
                if (hasCervix) {
                    cmLayout.setVisibility(View.VISIBLE);
                    count = count + 1;
                    switch (count) {
                        case 1:
                            cmLine1.setVisibility(View.VISIBLE);
                            cmItem1.setVisibility(View.VISIBLE);
                            cmImg1.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName1.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 2:
                            cmLine1.setVisibility(View.VISIBLE);
                            cmItem2.setVisibility(View.VISIBLE);
                            cmImg2.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName2.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 3:
                            cmLine2.setVisibility(View.VISIBLE);
                            cmItem3.setVisibility(View.VISIBLE);
                            cmImg3.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName3.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 4:
                            cmLine2.setVisibility(View.VISIBLE);
                            cmItem4.setVisibility(View.VISIBLE);
                            cmImg4.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName4.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 5:
                            cmLine3.setVisibility(View.VISIBLE);
                            cmItem5.setVisibility(View.VISIBLE);
                            cmImg5.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName5.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 6:
                            cmLine3.setVisibility(View.VISIBLE);
                            cmItem6.setVisibility(View.VISIBLE);
                            cmImg6.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName6.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 7:
                            cmLine4.setVisibility(View.VISIBLE);
                            cmItem7.setVisibility(View.VISIBLE);
                            cmImg7.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName7.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                        case 8:
                            cmLine4.setVisibility(View.VISIBLE);
                            cmItem8.setVisibility(View.VISIBLE);
                            cmImg8.setImageResource(SymptomHelper.getCervicalMucusIcon(note));
                            cmName8.setText(tabActivity.getString(R.string.cervix_position) + "-" + tabActivity.getString(R.string.cervix));
                            break;
                    }
                }
                // A nonzero texture adds one more entry in the next free slot, with an icon chosen
                // by the texture value.
                if (note.getCervicalTexture() != 0) {
                    cmLayout.setVisibility(View.VISIBLE);
                    count = count + 1;
                    switch (count) {
                        case 1:
                            cmLine1.setVisibility(View.VISIBLE);
                            cmItem1.setVisibility(View.VISIBLE);
                            cmImg1.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName1.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 2:
                            cmLine1.setVisibility(View.VISIBLE);
                            cmItem2.setVisibility(View.VISIBLE);
                            cmImg2.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName2.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 3:
                            cmItem3.setVisibility(View.VISIBLE);
                            cmLine2.setVisibility(View.VISIBLE);
                            cmImg3.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName3.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 4:
                            cmLine2.setVisibility(View.VISIBLE);
                            cmItem4.setVisibility(View.VISIBLE);
                            cmImg4.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName4.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 5:
                            cmLine3.setVisibility(View.VISIBLE);
                            cmItem5.setVisibility(View.VISIBLE);
                            cmImg5.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName5.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 6:
                            cmLine3.setVisibility(View.VISIBLE);
                            cmItem6.setVisibility(View.VISIBLE);
                            cmImg6.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName6.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 7:
                            cmLine4.setVisibility(View.VISIBLE);
                            cmItem7.setVisibility(View.VISIBLE);
                            cmImg7.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName7.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                        case 8:
                            cmLine4.setVisibility(View.VISIBLE);
                            cmItem8.setVisibility(View.VISIBLE);
                            cmImg8.setImageResource(SymptomHelper.getTextureIcon(note.getCervicalTexture()));
                            cmName8.setText(tabActivity.getString(R.string.cervix_texture));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            flowLayout.setVisibility(View.GONE);
            intercourseLayout.setVisibility(View.GONE);
            lifeLayout.setVisibility(View.GONE);
            cmLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            kcLayout.setVisibility(View.GONE);
            sympLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after data changes. It rebuilds the year cell cache, then updates each sibling tab
     * only if it exists and is attached: home list at index 0, report summary at 2, menu at 3,
     * year view at 5, which is moved to the selected date.
     */
    private void refreshOtherTabs() {
        YearCellCache.loadCells(tabActivity);
        // tab fragments are looked up by their index in the tab activity
        HomeFragment firstTab = (HomeFragment) tabActivity.tabFragments[0];
        if (firstTab != null && firstTab.isAdded()) {
            firstTab.refreshHomeList();
        }
        ReportFragment thirdTab = (ReportFragment) tabActivity.tabFragments[2];
        if (thirdTab != null && thirdTab.isAdded()) {
            thirdTab.updateSummary();
        }
        MineFragment fourthTab = (MineFragment) tabActivity.tabFragments[3];
        if (fourthTab != null && fourthTab.isAdded()) {
            fourthTab.buildMenuItems();
        }
        YearCalendarFragment yearTab = (YearCalendarFragment) tabActivity.tabFragments[5];
        if (yearTab != null && yearTab.isAdded()) {
            yearTab.showDate(selectedMillis);
        }
    }

    /**
     * Public so it can be rerun when symptoms may have changed, as onActivityResult does after the
     * entry screen. A repeated id keeps the last Symp with that id.
     */
    public void loadSymptoms() {
        ArrayList<Symp> list = SymptomUtils.getAllSymptoms(tabActivity);
        symptomMap = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            symptomMap.put(list.get(i).getId(), list.get(i));
        }
        symptomIconIds = SymptomUtils.getSymptomIconIds();
    }

    /**
     * Starts a background load of cells for the window around the selected month. The header text
     * is reset to the edit-period label on every call.
     */
    public synchronized void reloadCells() {
        editPeriodText.setText(tabActivity.getString(R.string.edit_period));
        // Example: a selection on 15 March gives start 1 March, rangeStart 1 January and rangeEnd
        // 1 May.
        final long start = DateHelper.startOfMonth(selectedMillis);
        // load cells from two months before to two months after the selected month
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.MONTH, -2);
        final long rangeStart = calendar.getTimeInMillis();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.MONTH, 2);
        final long rangeEnd = calendar.getTimeInMillis();
        // Only one load runs at a time. A call made while a load is running still resets the
        // header text but starts nothing new.
        if (loadingCells) {
            return;
        }
        loadingCells = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new map for every load, so handleMessage can take it over without copying.
                    loadedCellMap = new HashMap<>();
                    loadCells(rangeStart, rangeEnd);
                    Message message = Message.obtain();
                    message.what = MESSAGE_RELOAD_CELLS_DONE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the flag is cleared through the handler, keeping all writes
                    // to it on the main thread. cellMap stays as it was.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingCells = false;
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tabActivity = (TabActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.content_calendar_month, null);

        View rlTab = view.findViewById(R.id.rl_tab);
        dateText = view.findViewById(R.id.date_text);
        // A remote flag picks the header: the tab-style header with a year shortcut, or the plain
        // date title that opens a picker.
        boolean enabled = RemoteConfig.isCalendarTypeEnabled(tabActivity);
        if (enabled) {
            rlTab.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);
        } else {
            rlTab.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
        }
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(tabActivity, "CalendarMonthFragment", "点击-title切换日期");
                // The picker opens on the selected day. Its range runs from epoch 0 to December 31
                // of next year: with today in June of year Y, the maximum is December 31 of Y+1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(todayMillis);
                calendar.add(Calendar.YEAR, 1);
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, 31);
                long maxDate = calendar.getTimeInMillis();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        tabActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The picked date goes only to the schedule. The selection then
                                // changes through the schedule's own click and page callbacks.
                                schedule.selectDate(year, month, day);
                            }
                        }
                        , year, month, day, 0L,  maxDate);
                datePickerDialog.setAllowFuture(true);
                datePickerDialog.setTexts("", tabActivity.getString(R.string.date_time_set), tabActivity.getString(R.string.cancel));
                datePickerDialog.show();
            }
        });
        tabMonth = view.findViewById(R.id.tab_month);
        view.findViewById(R.id.rl_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(tabActivity, "CalendarMonthFragment", "点击-年历");
                // Moves the year tab to the selected date before switching to it, but only if that
                // fragment is already attached.
                YearCalendarFragment fragment = (YearCalendarFragment) tabActivity.tabFragments[5];
                if (fragment != null && fragment.isAdded()) {
                    fragment.showDate(selectedMillis);
                }
                tabActivity.selectTab(5);
            }
        });
        todayImg = view.findViewById(R.id.iv_today);
        // The icon is drawn from today's date in a fixed colour, so it shows today even after
        // midnight has passed.
        todayImg.setImageDrawable(DrawableUtils.getDateIcon(tabActivity , DateHelper.getTodayStartMillis(), tabActivity.getResources().getColor(R.color.npc_white_purple)));
        todayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while today is already selected. Otherwise the month calendar
                // jumps to today and its callbacks update the selection.
                if (todayMillis != selectedMillis) {
                    EventTracker.logSelectContent(tabActivity, "CalendarMonthFragment", "点击-today");
                    schedule.getMonthCalendar().goToday();
                }
            }
        });
        view.findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CalendarHelpDialog(tabActivity).show();
            }
        });
        weekTexts[0] = view.findViewById(R.id.first_of_week);
        weekTexts[1] = view.findViewById(R.id.second_of_week);
        weekTexts[2] = view.findViewById(R.id.third_of_week);
        weekTexts[3] = view.findViewById(R.id.fourth_of_week);
        weekTexts[4] = view.findViewById(R.id.fifth_of_week);
        weekTexts[5] = view.findViewById(R.id.sixth_of_week);
        weekTexts[6] = view.findViewById(R.id.seventh_of_week);
        schedule = view.findViewById(R.id.slSchedule);
        FloatingActionButton addBtn = view.findViewById(R.id.fab_add);
        RelativeLayout editLayout = view.findViewById(R.id.rl_edit);
        selectedDateText = view.findViewById(R.id.tv_date);
        editPeriodText = view.findViewById(R.id.tv_edit);
        cycleDayText = view.findViewById(R.id.tv_cycle_day);
        pregnancyChanceLayout = view.findViewById(R.id.ll_pregnancy_chance);
        pregnancyChanceImg = view.findViewById(R.id.iv_pregnancy_chance);
        pregnancyChanceText = view.findViewById(R.id.tv_pregnancy_chance);
        pregnancyChanceText1 = view.findViewById(R.id.tv_pregnancy_chance_1);
        pregnancyChanceText2 = view.findViewById(R.id.tv_pregnancy_chance_2);
        genderChanceLayout = view.findViewById(R.id.ll_gender_chance);
        genderChanceImg = view.findViewById(R.id.iv_gender_chance);
        genderChanceText = view.findViewById(R.id.tv_gender_chance);
        flowLayout = view.findViewById(R.id.flow_layout);
        flowImg = view.findViewById(R.id.flow_img);
        flowText = view.findViewById(R.id.flow_text);
        intercourseLayout = view.findViewById(R.id.intercourse_layout);
        intercourseText = view.findViewById(R.id.intercourse_text);
        lifeLayout = view.findViewById(R.id.life_layout);
        tempText = view.findViewById(R.id.temp_text);
        tempUnit = view.findViewById(R.id.temp_unit);
        noteLayout = view.findViewById(R.id.note_layout);
        noteText = view.findViewById(R.id.note_text);
        kcLayout = view.findViewById(R.id.k_c_layout);
        // Looked up but not used after this point.
        TextView kcText = view.findViewById(R.id.k_c_text);
        testLayout = view.findViewById(R.id.test_layout);
        ovulationLayout = view.findViewById(R.id.ovulation_layout);
        ovulationTest = view.findViewById(R.id.ovulation_test);
        fertilityLayout = view.findViewById(R.id.fertility_layout);
        fertilityText = view.findViewById(R.id.fertility_text);
        pregnancyLayout = view.findViewById(R.id.pregnancy_layout);
        pregnancyText = view.findViewById(R.id.pregnancy_text);
        sympLayout = view.findViewById(R.id.symp_layout);
        sympContent = view.findViewById(R.id.symp_content);
        cmLayout = view.findViewById(R.id.cm_layout);
        cmLine1 = view.findViewById(R.id.cm_content_line_1);
        cmItem1 = view.findViewById(R.id.cm_item_1);
        cmImg1 = view.findViewById(R.id.cm_img_1);
        cmName1 = view.findViewById(R.id.cm_name_1);
        cmItem2 = view.findViewById(R.id.cm_item_2);
        cmImg2 = view.findViewById(R.id.cm_img_2);
        cmName2 = view.findViewById(R.id.cm_name_2);
        cmLine2 = view.findViewById(R.id.cm_content_line_2);
        cmItem3 = view.findViewById(R.id.cm_item_3);
        cmImg3 = view.findViewById(R.id.cm_img_3);
        cmName3 = view.findViewById(R.id.cm_name_3);
        cmItem4 = view.findViewById(R.id.cm_item_4);
        cmImg4 = view.findViewById(R.id.cm_img_4);
        cmName4 = view.findViewById(R.id.cm_name_4);
        cmLine3 = view.findViewById(R.id.cm_content_line_3);
        cmItem5 = view.findViewById(R.id.cm_item_5);
        cmImg5 = view.findViewById(R.id.cm_img_5);
        cmName5 = view.findViewById(R.id.cm_name_5);
        cmItem6 = view.findViewById(R.id.cm_item_6);
        cmImg6 = view.findViewById(R.id.cm_img_6);
        cmName6 = view.findViewById(R.id.cm_name_6);
        cmLine4 = view.findViewById(R.id.cm_content_line_4);
        cmItem7 = view.findViewById(R.id.cm_item_7);
        cmImg7 = view.findViewById(R.id.cm_img_7);
        cmName7 = view.findViewById(R.id.cm_name_7);
        cmItem8 = view.findViewById(R.id.cm_item_8);
        cmImg8 = view.findViewById(R.id.cm_img_8);
        cmName8 = view.findViewById(R.id.cm_name_8);
        cardAdLayout = view.findViewById(R.id.card_ad_layout);

        // A day click only updates the selection and the panel. Cells already cover two months
        // either side, so no reload is needed.
        schedule.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int year, int month, int day) {
                // The click gives year, month and day, and DateHelper turns them into the
                // millisecond value used as the key for every cellMap lookup.
                selectedMillis = DateHelper.buildDateMillis(year, month, day);
                updateDayDetails();
            }
        });
        // Page changes reload the cells through a delayed handler message rather than calling
        // reloadCells directly.
        schedule.setOnPageChangedListener(new ScheduleLayout.OnPageChangedListener() {
            @Override
            public void onPageChanged() {
                handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_TO_DATE, 100L);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(tabActivity, "CalendarMonthFragment", "点击-编辑经期");
                Intent intent = new Intent(tabActivity, PeriodEditActivity.class);
                // The editor receives the selected day under the "edit_time" extra. The result
                // returns to onActivityResult under REQUEST_PERIOD_EDIT.
                intent.putExtra("edit_time", selectedMillis);
                startActivityForResult(intent, REQUEST_PERIOD_EDIT);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logSelectContent(tabActivity, "CalendarMonthFragment", "点击-addNote");
                Intent intent = new Intent(tabActivity, EntryActivity.class);
                // The entry screen receives the selected day under "date". On return, symptoms are
                // reloaded as well, because the entry may have changed them.
                intent.putExtra("date", selectedMillis);
                startActivityForResult(intent, REQUEST_NOTE);
            }
        });
        // Runs on every view creation, so a new AdLoader replaces the old one after view
        // re-creation.
        initAd();
        setWeekdayLabels();
        // When a non-today selection survives view re-creation, the schedule is moved to it. Today
        // needs no call, because the schedule is assumed to open on the current date.
        if (selectedMillis != todayMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedMillis);
            schedule.selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        // The load runs in the background, so the updateDayDetails call after it draws from the
        // current cellMap, which is empty on first creation, and is redrawn once the load
        // completes.
        reloadCells();
        updateDayDetails();
        return view;
    }

    /**
     * Runs on the loader thread. Cells come back in day order starting at rangeStart. Each cell is
     * keyed by its own day: the calendar starts one day before rangeStart and steps forward by one
     * day before each put.
     */
    private void loadCells(long rangeStart, long rangeEnd) {
        CalendarCellBuilder calculator = new CalendarCellBuilder();
        ArrayList<Cell> cells = calculator.getCells(tabActivity, rangeStart, rangeEnd);
        HashMap<Integer, Integer> ovulationDayByCell = calculator.ovulationDayByCell;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(rangeStart);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        HashMap<String, Cell> tempCellMap = new HashMap<>();
        for (int i = 0; i < cells.size(); i++) {
            Cell c = cells.get(i);
            // When the builder's ovulationDayByCell has an entry under the cell's
            // getCervicalPosition value, that entry is stored on the cell through
            // setCervicalTexture.
            if (ovulationDayByCell.containsKey(c.getCervicalPosition())) {
                int ovulationDay = ovulationDayByCell.get(c.getCervicalPosition());
                c.setCervicalTexture(ovulationDay);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // Example: rangeStart 1 January makes the first cell's key 1 January and the third
            // cell's key 3 January.
            tempCellMap.put(DateHelper.formatIsoDate(calendar.getTimeInMillis()), c);
        }
        // Keys are collected in a local map first and copied into loadedCellMap in a single step
        // at the end.
        loadedCellMap.putAll(tempCellMap);
    }

    /**
     * Delegates to the schedule, so it needs onCreateView to have run. The selection then follows
     * from the schedule's callbacks.
     */
    public void scrollToDate(long millis) {
        schedule.selectTime(millis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERIOD_EDIT:
            case REQUEST_YES_NO:
                reloadCells();
                refreshOtherTabs();
                break;
            case REQUEST_NOTE:
                loadSymptoms();
                reloadCells();
                refreshOtherTabs();
                break;
            // Uses the "time" extra, which defaults to the current selection. The schedule is
            // moved to that day, and its callbacks handle the reload.
            case REQUEST_TAB_YEAR:
                if (data != null) {
                    long millis = data.getLongExtra("time", selectedMillis);
                    selectedMillis = millis;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedMillis);
                    schedule.selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                break;
        }
    }
}
