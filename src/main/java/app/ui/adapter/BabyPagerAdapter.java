/*
 * Supplies a ViewPager with one page per pregnancy week, 42 in all. Each page shows that week's
 * fetal image, length and weight in one of four rotating colour themes. Page views come from a
 * pool of PageHolder objects: instantiateItem takes a free holder (inflating a new one only when
 * none is free), tags its view with the position and binds it. destroyItem finds the holder by
 * that tag, detaches the view and frees it for reuse. Today's start is captured once at
 * construction, and on each bind the days since the period start decide which page shows the
 * countdown text.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.WeekInfo;

import java.util.ArrayList;
import java.util.Iterator;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.MeasurementData;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

/**
 * Pages are plain views rather than fragments, so the object returned for each position is the
 * page view itself.
 */
public class BabyPagerAdapter extends PagerAdapter {

    /**
     * Pool entry pairing an inflated page view with whether it is currently attached;
     * obtainPageHolder hands free holders out again.
     */
    public class PageHolder {
        public View view;
        public boolean free;

        public PageHolder() {
            this.free = true;
        }
    }

    private BaseActivity activity;
    /**
     * Holds one entry per week from 1 to 42, and its size is the page count.
     */
    private ArrayList<MeasurementData> babyInfos;
    private PeriodCompat period;
    /**
     * Start of the day the adapter was created; every later bind measures elapsed days against
     * this, not against the current clock.
     */
    private long startTime;

    /**
     * Grows only when every existing holder is in use, so its size tracks the most pages attached
     * at once.
     */
    private ArrayList<PageHolder> pageHolders;

    /**
     * Loads fetal data for weeks 1 through 42, with index i holding week i + 1.
     */
    public BabyPagerAdapter(BaseActivity activity, PeriodCompat period) {
        int i;
        this.activity = activity;
        this.babyInfos = new ArrayList<>();
        for (i = 0; i < 42; i++) {
            this.babyInfos.add(WeekInfo.getFetalInfo((Context) activity, i + 1));
        }
        this.pageHolders = new ArrayList<>();
        this.startTime = DateHelper.getTodayStartMillis();
        this.period = period;
    }

    // Reuses a free page view, or inflates a new one if all are in use.
    private PageHolder obtainPageHolder() {
        Iterator<PageHolder> it = this.pageHolders.iterator();
        while (it.hasNext()) {
            PageHolder holder = it.next();
            if (holder.free) {
                return holder;
            }
        }
        // Reached only when no holder is free. The view is inflated without a parent because
        // instantiateItem adds it to the container itself.
        PageHolder holder2 = new PageHolder();
        holder2.view = LayoutInflater.from(this.activity).inflate(R.layout.item_baby_detail, null);
        holder2.free = true;
        this.pageHolders.add(holder2);
        return holder2;
    }

    @Override
    public int getCount() {
        return this.babyInfos.size();
    }

    /**
     * Fills a page for week index + 1 and sets every colour, text and visibility each time, so a
     * reused view keeps nothing from its previous page.
     */
    public void bindPageView(View view, int index) {
        int color;
        TextView tvBabyCount = view.findViewById(R.id.tv_baby_count);
        ImageView ivBabyImage = view.findViewById(R.id.iv_baby_img);
        ImageView ivBabyLengthImg = view.findViewById(R.id.iv_baby_length_img);
        TextView tvBabyLengthValue = view.findViewById(R.id.tv_baby_length_value);
        TextView tvBabyLengthUnit = view.findViewById(R.id.tv_baby_length_unit);
        ImageView ivBabyWeightImg = view.findViewById(R.id.iv_baby_weight_img);
        TextView tvBabyWeightValue = view.findViewById(R.id.tv_baby_weight_value);
        TextView tvBabyWeightUnit = view.findViewById(R.id.tv_baby_weight_unit);
        // Days from the period start to the captured day start; getWeekNumber turns them into the
        // week that is compared against index + 1 below.
        int days = DateHelper.daysBetween(this.period.getStart(), this.startTime);
        int currentWeek = WeekInfo.getWeekNumber(days);
        // The count text is shown only on the current week's page (or the last page once past week 42).
        if (index + 1 == currentWeek || (currentWeek > 42 && index + 1 == 42)) {
            tvBabyCount.setVisibility(View.VISIBLE);
            // Difference between the period's cycle value and the elapsed days; for example, a
            // cycle of 280 with 100 days elapsed leaves 180, which is shown as the days-left text.
            int daysToFullTerm = this.period.getCycle() - days;
            StringBuilder text = new StringBuilder();
            text.append(WeekInfo.getWeekDayText(this.activity, days));
            text.append(", ");
            // From week 40 on, or once the difference reaches zero or below, the fixed arrival
            // message replaces the countdown.
            if (currentWeek >= 40 || daysToFullTerm < 1) {
                text.append(this.activity.getString(R.string.baby_is_coming));
            } else {
                text.append(LocalizedTimeText.getDaysLeftText(this.activity, daysToFullTerm));
            }
            tvBabyCount.setText(text.toString());
        } else {
            tvBabyCount.setVisibility(View.INVISIBLE);
        }
        MeasurementData babyInfo = WeekInfo.getFetalInfo((Context) this.activity, index + 1);
        ivBabyImage.setImageResource(babyInfo.getType());
        tvBabyLengthValue.setText(babyInfo.getLengthText());
        tvBabyLengthUnit.setText(babyInfo.getUnitLabel(this.activity));
        tvBabyWeightValue.setText(babyInfo.getWeightText());
        tvBabyWeightUnit.setText(babyInfo.getPrimaryLabel());
        // Rotates four colour themes by week. Week 1 gives remainder 1 and falls to the default
        // theme 4, week 2 uses theme 1, week 3 uses theme 2, and week 4 (remainder 0) uses theme
        // 3. The cycle repeats from week 5.
        switch ((index + 1) % 4) {
            case 0:
                color = this.activity.getResources().getColor(R.color.baby_detail_3);
                view.setBackgroundResource(R.drawable.bg_baby_detail_3);
                ivBabyLengthImg.setBackgroundResource(R.drawable.ic_baby_length_3);
                tvBabyLengthValue.setTextColor(color);
                tvBabyLengthUnit.setTextColor(color);
                ivBabyWeightImg.setBackgroundResource(R.drawable.ic_baby_weight_3);
                tvBabyWeightValue.setTextColor(color);
                tvBabyWeightUnit.setTextColor(color);
                tvBabyCount.setTextColor(color);
                break;
            case 2:
                color = this.activity.getResources().getColor(R.color.baby_detail_1);
                view.setBackgroundResource(R.drawable.bg_baby_detail_1);
                ivBabyLengthImg.setBackgroundResource(R.drawable.ic_baby_length_1);
                tvBabyLengthValue.setTextColor(color);
                tvBabyLengthUnit.setTextColor(color);
                ivBabyWeightImg.setBackgroundResource(R.drawable.ic_baby_weight_1);
                tvBabyWeightValue.setTextColor(color);
                tvBabyWeightUnit.setTextColor(color);
                tvBabyCount.setTextColor(color);
                break;
            case 3:
                color = this.activity.getResources().getColor(R.color.baby_detail_2);
                view.setBackgroundResource(R.drawable.bg_baby_detail_2);
                ivBabyLengthImg.setBackgroundResource(R.drawable.ic_baby_length_2);
                tvBabyLengthValue.setTextColor(color);
                tvBabyLengthUnit.setTextColor(color);
                ivBabyWeightImg.setBackgroundResource(R.drawable.ic_baby_weight_2);
                tvBabyWeightValue.setTextColor(color);
                tvBabyWeightUnit.setTextColor(color);
                tvBabyCount.setTextColor(color);
                break;
            default:
                color = this.activity.getResources().getColor(R.color.baby_detail_4);
                view.setBackgroundResource(R.drawable.bg_baby_detail_4);
                ivBabyLengthImg.setBackgroundResource(R.drawable.ic_baby_length_4);
                tvBabyLengthValue.setTextColor(color);
                tvBabyLengthUnit.setTextColor(color);
                ivBabyWeightImg.setBackgroundResource(R.drawable.ic_baby_weight_4);
                tvBabyWeightValue.setTextColor(color);
                tvBabyWeightUnit.setTextColor(color);
                tvBabyCount.setTextColor(color);
                break;
        }
    }

    /**
     * Finds the attached holder whose view tag equals the position and returns null when none
     * matches; freed holders have their tag cleared, so they never match.
     */
    public PageHolder findHolderAt(int position) {
        Iterator<PageHolder> it = this.pageHolders.iterator();
        while (it.hasNext()) {
            PageHolder holder = it.next();
            if (holder.view != null && holder.view.getTag() != null && ((Integer) holder.view.getTag()).intValue() == position) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = findHolderAt(position);
        container.removeView(holder.view);
        holder.view.setTag(null);
        holder.free = true;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder;
        View view;
        holder = obtainPageHolder();
        view = holder.view;
        holder.free = false;
        holder.view.setTag(Integer.valueOf(position));
        // The view id also equals the position, so container.findViewById(position) reaches this
        // page.
        view.setId(position);
        bindPageView(view, position);
        container.addView(view);
        return view;
    }

    /**
     * instantiateItem returns the page view itself, so an identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
