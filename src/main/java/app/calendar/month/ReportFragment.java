/*
 * Shows a report tab with the predicted cycle length and average period length, opens chart
 * screens and hosts an optional ad card. onAttach stores the host TabActivity, which every other
 * method reads for locale, resources, the action bar and the other tab fragments, so it must run
 * before any of them. onCreateView binds the views and wires the chart clicks, then calls
 * updateSummary and initAd in that order. Returning from a chart screen with request code 1, 2 or
 * 3 recomputes the summary and asks the other tabs to reload. The ad loader, when one was created,
 * follows the fragment's resume, pause and destroy calls.
 */
package app.calendar.month;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.ads.ADRequestList;

import app.ads2.AdBuilder;
import app.request.AdError;
import app.request.listener.AdListener;
import app.request.loader.AdLoader;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.EventTracker;
import app.backup.PeriodCalculator;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.report.PeriodChartActivity;
import lanbevo.getpregnant.getbaby.flo.activity.report.SexChartActivity;
import lanbevo.getpregnant.getbaby.flo.activity.report.TempChartActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

public class ReportFragment extends Fragment {

    /**
     * Set in onAttach and null before it; every method here dereferences it.
     */
    private TabActivity activity;
    private TextView cycleLengthView;
    private TextView cycleLengthUnitView;
    private TextView mensesLengthView;
    private TextView mensesLengthUnitView;
    /**
     * Gets the same unit string as cycleLengthUnitView on every updateSummary call, so the two
     * never differ.
     */
    private TextView cycleLengthUnitTempView;
    private TextView mensesLengthUnitTempView;
    private ImageView periodIcon;
    private TextView periodLabel;
    /**
     * Starts INVISIBLE, which keeps its space, and becomes VISIBLE only after an ad loads.
     */
    private LinearLayout adLayout;
    /**
     * Stays null whenever initAd returns early, which is why each lifecycle method checks it
     * first.
     */
    private AdLoader adHelper = null;

    /**
     * Builds the ad request only when the one-time flag is unset and the user is not new. adLayout
     * must already be bound, because the load callback writes into it.
     */
    private void initAd() {
        boolean oneTimeDone = AppPrefs.isOneTimeDone(activity);
        if (oneTimeDone) {
            return;
        }

        boolean newUser = AppPrefs.isNewUser(activity);
        if (newUser) {
            return;
        }

        EventTracker.logSelectContent(activity, "广告统计", "ReportFragment-initAD");

        ADRequestList adRequestList = new ADRequestList(new AdListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                EventTracker.logSelectContent(activity, "广告统计", "ReportFragment-onAdLoad");
                // Clearing before adding means a second successful load replaces the previous ad
                // instead of stacking it below.
                adLayout.setVisibility(View.VISIBLE);
                adLayout.removeAllViews();
                adLayout.addView(view);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                EventTracker.logSelectContent(activity, "广告统计", "ReportFragment-onAdLoadFailed");
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(activity, "广告统计", "ReportFragment-onAdClick");
            }
        });

        // The ad order comes from AdOrderDebug and is passed along with the report card and root
        // layouts.
        adRequestList.addAll(
            AdBuilder.buildReportListDefault(
                activity,
                R.layout.layout_ad_card_report,
                R.layout.layout_ad_root_report,
                AdOrderDebug.getDebugAdOrder(activity)
            )
        );

        adHelper = new AdLoader(activity, adRequestList);
    }

    // 刷新年历缓存和其他标签页
    private void refreshOtherTabs() {
        // Rebuilds the year cell cache before any tab is asked to redraw.
        YearCellCache.loadCells(activity);

        // Slots 0, 1, 3 and 5 are cast to fixed fragment types. The null and isAdded checks skip
        // tabs that have not been created yet or are not attached.
        HomeFragment homeFragment = (HomeFragment) activity.tabFragments[0];
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.refreshHomeList();
        }

        CalendarMonthFragment calendarFragment = (CalendarMonthFragment) activity.tabFragments[1];
        if (calendarFragment != null && calendarFragment.isAdded()) {
            calendarFragment.reloadCells();
        }

        MineFragment mineFragment = (MineFragment) activity.tabFragments[3];
        if (mineFragment != null && mineFragment.isAdded()) {
            mineFragment.buildMenuItems();
        }

        YearCalendarFragment yearCalendarFragment = (YearCalendarFragment) activity.tabFragments[5];
        if (yearCalendarFragment != null && yearCalendarFragment.isAdded()) {
            yearCalendarFragment.showDate(-1L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initAd skipped creating the loader.
        if (adHelper != null) {
            adHelper.destroy(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Recomputes both numbers on each call, using a new PeriodCompat for the cycle prediction. For
     * example, a cycle of 28 is formatted with the activity locale, and its unit comes from
     * getDayUnit(28, activity). The view fields are bound in onCreateView, so this must not run
     * before it.
     */
    public void updateSummary() {
        PeriodCompat periodCompat = new PeriodCompat();
        int cycleLength = PeriodCalculator.predictCycleLength(activity, periodCompat);
        String cycleUnit = LocalizedTimeText.getDayUnit(cycleLength, activity);
        int mensesLength = PeriodCalculator.getAveragePeriodLength(activity);
        String mensesUnit = LocalizedTimeText.getDayUnit(mensesLength, activity);

        cycleLengthView.setText(LocalizedTimeText.formatNumber(activity.locale, cycleLength));
        cycleLengthUnitView.setText(cycleUnit);
        cycleLengthUnitTempView.setText(cycleUnit);
        mensesLengthView.setText(LocalizedTimeText.formatNumber(activity.locale, mensesLength));
        mensesLengthUnitView.setText(mensesUnit);
        mensesLengthUnitTempView.setText(mensesUnit);

        // 根据是否怀孕模式更新卡片内容
        boolean isPregnancy = SettingsUtils.isPregnancyMode(activity);
        // Pregnancy mode swaps both the card icon and its label.
        if (isPregnancy) {
            // 怀孕模式下，显示周期
            periodIcon.setImageResource(R.drawable.ic_report_pregnancy);

            // The checks are lower-cased, so "ZH" and "CN" also match. A zh_CN locale gets the
            // simplified label, and any other zh country, such as zh_TW, gets the traditional one.
            // Every other language falls back to R.string.cycle.
            if (activity.locale.getLanguage().toLowerCase().equals("zh")) {
                if (activity.locale.getCountry().toLowerCase().equals("cn")) {
                    periodLabel.setText("周期");
                } else {
                    periodLabel.setText("週期");
                }
            } else {
                // 其他语言
                periodLabel.setText(activity.getText(R.string.cycle));
            }
        } else {
            // 非怀孕模式，显示经期长度
            periodIcon.setImageResource(R.drawable.ic_report_period);
            periodLabel.setText(activity.getText(R.string.legend_period));
        }
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // The cast throws ClassCastException if the fragment is hosted by anything other than a
        // TabActivity.
        activity = (TabActivity) _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_report, null);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.white);
        toolbar.setTitleTextColor(activity.getResources().getColor(R.color.black_87));
        // Makes this fragment's toolbar the activity's action bar; the up arrow is then turned
        // off.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Lets the fragment take part in the options menu of that action bar.
        setHasOptionsMenu(true);
        toolbar.setTitle(activity.getString(R.string.report_center_title));

        cycleLengthView = view.findViewById(R.id.cycle_length_value);
        cycleLengthUnitView = view.findViewById(R.id.cycle_length_unit);
        cycleLengthUnitTempView = view.findViewById(R.id.cycle_length_unit_temp);
        mensesLengthView = view.findViewById(R.id.menses_length_value);
        mensesLengthUnitView = view.findViewById(R.id.menses_length_unit);
        mensesLengthUnitTempView = view.findViewById(R.id.menses_length_unit_temp);

        periodIcon = view.findViewById(R.id.iv_period);
        periodLabel = view.findViewById(R.id.tv_period);
        adLayout = view.findViewById(R.id.card_ad_layout);
        adLayout.setVisibility(View.INVISIBLE);

        // Both the status card and the log card open the period chart with request code 1.
        // Temperature uses 2 and intercourse uses 3, and onActivityResult handles all three the
        // same way.
        view.findViewById(R.id.ll_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, "ReportFragment", "click-status");
                Intent intent = new Intent();
                intent.setClass(activity, PeriodChartActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        view.findViewById(R.id.log_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, "ReportFragment", "click-log");
                Intent intent = new Intent();
                intent.setClass(activity, PeriodChartActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        view.findViewById(R.id.temp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, "ReportFragment", "click-temp");
                Intent intent = new Intent();
                intent.setClass(activity, TempChartActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        view.findViewById(R.id.intercourse_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, "ReportFragment", "click-intercourse");
                Intent intent = new Intent();
                intent.setClass(activity, SexChartActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        // Runs before initAd, so the summary shows even when no ad is requested.
        updateSummary();

        initAd();

        return view;
    }

    // 从图表页面返回后，刷新统计数据和其他标签页
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so the refresh also happens when the chart screen is cancelled.
        // Any other request code does nothing.
        switch (requestCode) {
            case 1:
            case 2:
            case 3:

                updateSummary();

                refreshOtherTabs();

                break;
        }
    }
}
