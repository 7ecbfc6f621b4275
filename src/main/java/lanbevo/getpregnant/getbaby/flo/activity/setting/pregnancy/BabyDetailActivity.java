/*
 * Shows the baby's size for each pregnancy week, one page per week (1 to 42) built by
 * BabyPagerAdapter from the current pregnancy period, and opens on the week it was started with.
 * The toolbar title follows the page shown. Opened from the baby cards of the home and calendar
 * screens.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.backup.EventTracker;
import app.backup.WeekInfo;
import app.period.config.PeriodSettings;
import app.ui.adapter.BabyPagerAdapter;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.view.MyViewPager;

public class BabyDetailActivity extends ToolbarActivity {

    private MyViewPager viewPager;
    /**
     * 1-based pregnancy week of the page to open, clamped to the 42 pages.
     */
    private int week;

    public static void start(Context context, int week) {
        Intent intent = new Intent(context, BabyDetailActivity.class);
        intent.putExtra("week", week);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pregnancy period there is nothing to show.
        if (PeriodSettings.getInstance().getAllPeriods(this).size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_baby_detail);
        week = Math.max(1, Math.min(42, getIntent().getIntExtra("week", 1)));
        setupToolbar();
    }

    @Override
    public void setScreenName() {
        screenName = "BabyDetailActivity";
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setTitle(WeekInfo.getWeekLabel(this, week));

        viewPager = findViewById(R.id.vp_baby);
        viewPager.setAdapter(new BabyPagerAdapter(this, PeriodSettings.getInstance().getAllPeriods(this).get(0)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                week = position + 1;
                setTitle(WeekInfo.getWeekLabel(BabyDetailActivity.this, week));
                EventTracker.logSelectContent(BabyDetailActivity.this, screenName, "page-" + week);
            }
        });
        viewPager.setCurrentItem(week - 1, false);
    }
}
