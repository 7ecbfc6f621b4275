/*
 * Supplies ViewPager pages, one per day counted from startTime, each showing a pregnancy summary
 * for that day's Cell taken from a date-keyed map. Page views are pooled: instantiateItem takes a
 * free page or inflates a new one, tags it with its position and binds it, and destroyItem finds
 * the page by that tag, detaches it and marks it free again. bindPregnancyPage first hides every
 * widget and resets the click handler, then picks one of three displays: the pregnancy week when
 * the cell reports isLastDay, a countdown in pregnancy mode, or otherwise a chance level with
 * gender hints. After setCellMap, refresh rebinds only the pages in use.
 */
package app.calendar.pager;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.WeekInfo;
import app.calendar.month.DiscoverFragment;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.tips.TipsManager;

import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy.BabyDetailActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class PregnancyPagerAdapter extends PagerAdapter {


    /**
     * Used for inflating layouts, reading resources and settings, and switching tabs from the tip
     * click handler.
     */
    private TabActivity activity;


    /**
     * Date of position 0; page n shows the day startTime shifted by n days.
     */
    private long startTime;
    private int pageCount;

    /**
     * Pool of every page inflated so far; it only grows, and only when no page is free.
     */
    private ArrayList<PregnancyPage> pages;

    /**
     * Keyed by the ISO date string built in bindPregnancyPage; starts empty, so until setCellMap
     * is called every lookup is null and pages stay blank.
     */
    private HashMap<String, Cell> cellMap = new HashMap<>();
    /**
     * Read once in the constructor, so a later change to the setting is not seen by this adapter.
     */
    private boolean hasGenderInfo;

    public PregnancyPagerAdapter(TabActivity activity, long startTime, int pageCount) {
        this.activity = activity;
        this.startTime = startTime;
        this.pageCount = pageCount;
        pages = new ArrayList<>();

        hasGenderInfo = SettingsUtils.isGenderPredictionEnabled();
    }

    /**
     * Returns the first pooled page marked available, otherwise inflates a new one. A new page is
     * added to the pool still marked available, so the caller has to mark it busy itself, as
     * instantiateItem does.
     */
    private PregnancyPage getFreePage() {
        for (PregnancyPage page : pages) {
            if (page.available) {
                return page;
            }
        }

        PregnancyPage page = new PregnancyPage();
        if (AppUtils.isSmallScreen(activity)) {
            // Inflated without a parent because instantiateItem attaches it to the container
            // later; the small-screen layout is chosen once, at inflation.
            page.view = LayoutInflater.from(activity).inflate(R.layout.item_home_top_detail_sub_s, null);
        } else {
            page.view = LayoutInflater.from(activity).inflate(R.layout.item_home_top_detail_sub, null);
        }

        page.available = true;

        pages.add(page);

        return page;
    }


    /**
     * Maps the position to a date key, looks up its cell and fills the reused view. Example:
     * position 3 reads the cell stored under startTime plus 3 days. Views are found by id on the
     * given page, so any view inflated by getFreePage can be rebound.
     */
    public void bindPregnancyPage(View page, int position) {

        try {
            String key = DateHelper.formatIsoDate(DateHelper.shiftDays(startTime, position));
            ImageView ivBaby = page.findViewById(R.id.iv_baby);
            TextView tvTitle = page.findViewById(R.id.tv_today);
            TextView tvLevel = page.findViewById(R.id.tv_level);
            // The base text size is set on every bind because the pregnancy branches shrink it to
            // 20 or 30 sp, and a reused view would otherwise keep the smaller size.
            if (AppUtils.isSmallScreen(activity)) {
                tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
            } else {
                tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
            }
            ImageView ivIcon = page.findViewById(R.id.iv_img);
            TextView tvTitle1 = page.findViewById(R.id.tv_girl);
            TextView tvTitle2 = page.findViewById(R.id.tv_boy);

            // Null when the map has no entry for this day; the page then stays in the blank state
            // set below.
            final Cell cell = cellMap.get(key);

            //fetus image
            ivBaby.setVisibility(View.INVISIBLE);
            // The default tap handler opens tips. It is set on every bind so a reused page does
            // not keep a BabyDetailActivity handler from an earlier day; the pregnancy branches
            // may replace it.
            ivBaby.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Acts only when the help-tip setting is on and
                                              // TipsManager has a current post.
                                              if (PeriodSettings.shouldShowHelpTip(activity) && !(TipsManager.getInstance().getCurrentPost() == null)) {


                                                  // If the tips language is supported, it switches to
                                                  // tab 4 and refreshes that fragment; otherwise it
                                                  // logs a tips event and opens the tip list.
                                                  if (RemoteConfig.supportsTipsLanguage(activity, activity.locale.getLanguage())) {
                                                      PeriodSettings.getInstance().exportEnabled = true;
                                                      activity.selectTab(4);

                                                      // The slot may be null or the fragment not yet
                                                      // attached, so the list is refreshed only when it is
                                                      // added.
                                                      DiscoverFragment fragment = (DiscoverFragment) activity.tabFragments[4];
                                                      if (fragment != null && fragment.isAdded()) {
                                                          fragment.refreshDiscoverList();
                                                      }
                                                  } else {
                                                      TipsManager.getInstance().logTipsEvent(activity, 2);
                                                      TipsManager.getInstance().openTipList(activity);
                                                  }
                                              }
                                          }
                                      }

            );
            // Resets every widget; each branch below reveals only the ones it fills.
            tvTitle.setVisibility(View.INVISIBLE);
            tvLevel.setVisibility(View.INVISIBLE);
            ivIcon.setVisibility(View.GONE);
            tvTitle1.setVisibility(View.GONE);
            tvTitle2.setVisibility(View.GONE);

            ivBaby.setBackgroundResource(0);
            // Restores the default colour because the countdown branch turns tvTitle2 purple.
            tvTitle2.setTextColor(activity.getResources().getColor(R.color.home_boy));
            // Nothing beyond the reset is shown unless the day has a cell and at least one period
            // is recorded.
            if (cell != null && PeriodSettings.getInstance().getAllPeriods(activity).size() > 0) {
                // 1. pregnancy week counted from the matching period
                if (cell.isLastDay()) {
                    // If no period is found for the date, the page stays blank.
                    PeriodCompat lastP = PeriodCalculator.findPeriodForDate(activity, cell
                            .getNote().getDate(), false);
                    if (lastP != null) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(activity.getString(R.string.pregnancy));
                        // The day count runs from the start of the matched period to the cell's
                        // date, and WeekInfo turns it into a week number.
                        int day = DateHelper.daysBetween(lastP.getStart(), cell.getNote().getDate());


                        int week = WeekInfo.getWeekNumber(day);

                        ivBaby.setVisibility(View.VISIBLE);
                        // background
                        switch (week % 4) {

                            case 2:

                                ivBaby.setBackgroundResource(R.drawable.shape_round_home_1);
                                break;
                            case 3:

                                ivBaby.setBackgroundResource(R.drawable.shape_round_home_2);
                                break;
                            case 0:

                                ivBaby.setBackgroundResource(R.drawable.shape_round_home_3);
                                break;
                            default:

                                ivBaby.setBackgroundResource(R.drawable.shape_round_home_4);
                                break;
                        }

                        // Weeks below 4 override the cycled background with the kick icon and show
                        // the generic pregnancy image.
                        if (week < 4) {
                            ivBaby.setBackgroundResource(R.drawable.shape_kick_round_icon);
                            ivBaby.setImageResource(R.drawable.ic_home_pregnancy);
                        } else {
                            ivBaby.setImageResource(WeekInfo.getFetalInfo(activity, week).getType());
                        }


                        // Only in pregnancy mode, and only for dates on or after the start of the
                        // first period in the list, does a tap open BabyDetailActivity for this
                        // week, replacing the tips handler.
                        if (SettingsUtils.isPregnancyMode(activity) && cell.getNote().getDate() >= ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(0)).getStart()) {
                            ivBaby.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // enter pregnancy activity
                                                              BabyDetailActivity.start(activity, week);
                                                          }
                                                      }

                            );
                        }
                        tvLevel.setVisibility(View.VISIBLE);
                        if (AppUtils.isSmallScreen(activity)) {
                            tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                        } else {
                            tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                        }
                        // The text size set just above is smaller because the text here is the
                        // week-and-day text, not a single level word.
                        tvLevel.setText(WeekInfo.getWeekDayText(activity, day));
                    }

                } else {
                    // 2. pregnancy and countdown
                    if (SettingsUtils.isPregnancyMode(activity) && cell.getNote().getDate() >= ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity).get(0)).getStart()) {

                        // Same condition as the tap rule in the first branch, applied to days that
                        // are not the cell's last day.
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(activity.getString(R.string.pregnancy));

                        // Unlike the first branch, the day count here always starts from the first
                        // period in the list.
                        int day = DateHelper
                                .daysBetween(((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(activity)
                                        .get(0)).getStart(), cell.getNote().getDate());

                        int week = WeekInfo.getWeekNumber(day);

                        ivBaby.setVisibility(View.VISIBLE);
                        // background
                        ivBaby.setBackgroundResource(R.drawable.shape_kick_round_icon);
                        // Always drawn on the kick background, whatever the week.
                        ivBaby.setImageResource(WeekInfo.getFetalInfo(activity, week).getType());

                        ivBaby.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // enter pregnancy activity
                                                          BabyDetailActivity.start(activity, week);
                                                      }
                                                  }

                        );

                        // The week-and-day text goes into tvTitle2 in purple; the next bind resets
                        // the colour.
                        tvTitle2.setVisibility(View.VISIBLE);
                        tvTitle2.setTextColor(activity.getResources().getColor(R.color.theme_purple));
                        tvTitle2.setText(WeekInfo.getWeekDayText(activity, day));

                        tvLevel.setVisibility(View.VISIBLE);
                        if (AppUtils.isSmallScreen(activity)) {
                            tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                        } else {
                            tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                        }
                        // Shows the level line with a fixed countdown message instead of the week
                        // text.
                        tvLevel.setText(activity.getString(R.string.baby_is_coming));
                    } else {
                        // 3. chance

                        ivBaby.setVisibility(View.VISIBLE);
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(activity.getString(R.string.pregnancy_chance));
                        tvLevel.setVisibility(View.VISIBLE);
                        int male = R.drawable.ic_baby_boy;
                        int female = R.drawable.ic_baby_girl;
                        int period = R.drawable.ic_baby_period;
                        int egg = R.drawable.ic_baby_ovulation;

                        // The first matching case wins: intercourse shows boy, a note shows girl,
                        // mixed gender shows both labels, all only when gender prediction is on;
                        // then a future day shows the period image, and any other day shows the
                        // ovulation image. Example: with prediction off, a future day gets the
                        // period image and label.
                        if (hasGenderInfo && cell.hasIntercourse()) {
                            ivBaby.setImageResource(male);
                            ivIcon.setVisibility(View.VISIBLE);
                            ivIcon.setImageResource(R.drawable.ic_boy);
                            tvTitle2.setVisibility(View.VISIBLE);
                            tvTitle2.setText(activity.getString(R.string.gender_boy).toUpperCase());
                        } else if (hasGenderInfo && cell.hasNote()) {
                            ivBaby.setImageResource(female);
                            ivIcon.setVisibility(View.VISIBLE);
                            ivIcon.setImageResource(R.drawable.ic_girl);
                            tvTitle1.setVisibility(View.VISIBLE);
                            tvTitle1.setText(activity.getString(R.string.gender_girl).toUpperCase());
                        } else if (hasGenderInfo && cell.isMixedGender()) {
                            // The mixed case shows the boy image with both labels, girl then
                            // "/boy", and no small icon.
                            ivBaby.setImageResource(male);

                            tvTitle1.setVisibility(View.VISIBLE);
                            tvTitle2.setVisibility(View.VISIBLE);
                            tvTitle1.setText(activity.getString(R.string.gender_girl).toUpperCase());
                            tvTitle2.setText( "/"+activity.getString(R.string.gender_boy).toUpperCase());
                        } else if (cell.isFuture()) {
                            ivBaby.setImageResource(period);
                            ivIcon.setVisibility(View.VISIBLE);
                            ivIcon.setImageResource(R.drawable.ic_period);
                            tvTitle1.setVisibility(View.VISIBLE);
                            tvTitle1.setText(activity.getString(R.string.legend_period).toUpperCase());
                        } else {
                            ivBaby.setImageResource(egg);

                        }
                        // Display day 1, 2 or 3 maps to low, medium or high; any other value shows
                        // very low.
                        switch (cell.getDisplayDay()) {

                            case 1:

                                tvLevel.setText(activity.getString(R.string.low));
                                break;
                            case 2:

                                tvLevel.setText(activity.getString(R.string.medium));
                                break;
                            case 3:

                                tvLevel.setText(activity.getString(R.string.high));
                                break;
                            default:

                                tvLevel.setText(activity.getString(R.string.very_low));
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only printed, so the page can be left part-bound.
            ex.printStackTrace();
        }
    }

    /**
     * Linear search by the position tag; returns null if no page carries it. destroyItem clears
     * the tag, so only pages in use can match.
     */
    public PregnancyPagerAdapter.PregnancyPage findPage(int position) {
        for (PregnancyPagerAdapter.PregnancyPage page : pages) {
            if (page.view != null && page.view.getTag() != null && ((int) page.view.getTag()) == position) {
                return page;
            }
        }
        return null;
    }

    /**
     * Keeps the caller's map itself; pages already shown change only after refresh.
     */
    public void setCellMap(HashMap<String, Cell> cellMap) {
        this.cellMap = cellMap;
    }

    // rebinds the pages on screen, so they show the current cell map
    public void refresh() {
        // Pages in use are the ones marked unavailable that still carry a position tag.
        for (PregnancyPagerAdapter.PregnancyPage page : pages) {
            if (!page.available && page.view.getTag() != null) {
                bindPregnancyPage(page.view, (int) page.view.getTag());
            }
        }
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, because instantiateItem returns the view.
        return view == object;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        // mark the page as free for reuse
        PregnancyPagerAdapter.PregnancyPage page = findPage(position);
        // Relies on the page tagged with this position by instantiateItem; clearing the tag hides
        // it from findPage and refresh until it is reused.
        container.removeView(page.view);
        page.view.setTag(null);
        page.available = true;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        // Takes a pooled page, or a newly inflated one, for this position.
        PregnancyPagerAdapter.PregnancyPage page = getFreePage();
        View view = page.view;

        // Marked busy before binding, and tagged with the position that findPage and refresh read
        // back.
        page.available = false;
        page.view.setTag(position);

        if (view != null) {
            view.setId(position);
            bindPregnancyPage(view, position);

            container.addView(view);
        }
        // The view is returned as the key object that isViewFromObject compares.
        return view;
    }

    /**
     * Pooled holder for one page view; available is true while the view is not attached to the
     * pager.
     */
    public class PregnancyPage {


        public View view;
        boolean available = true;
    }
}
