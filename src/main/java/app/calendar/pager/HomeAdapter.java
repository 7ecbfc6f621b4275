/*
 * Builds the home screen's card list, where each position's code in itemTypes picks a card: the
 * calendar header, the next-period card, the next-ovulation card, a view supplied from outside, a
 * spacer or the insight carousel. Every bind inflates that card fresh into the shared card
 * container. The header holds two linked pagers, a week strip and a one-page-per-day detail pager,
 * both counted from startMillis, so week page i covers detail pages 7i to 7i+6. selectedMillis is
 * the day both pagers share: each pager's listener moves the other and sets an ignore flag so the
 * echoed callback is swallowed. Cell data for both pagers is built on a worker thread by loadCells
 * and handed back through messageHandler, which either rebuilds the pagers or only refreshes them.
 * createTopView must run before refreshBabyInfo or any pager callback, because it assigns the view
 * fields they use.
 */
package app.calendar.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ads.bubble.HomeFunnyAd;
import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.CalendarCellBuilder3;
import app.backup.CrashReporter;
import app.backup.DateHelper;
import app.backup.DrawableUtils;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.WeekInfo;
import app.calendar.month.DiscoverFragment;
import app.calendar.month.HomeFragment;
import app.discover.HomeCoverAdapter;
import app.lp.insight.model.Article;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.tips.TipsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy.BabyDetailActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy.PregnancyActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.HomeStatusView;
import lanbevo.getpregnant.getbaby.flo.view.MyRecyclerView;
import lanbevo.getpregnant.getbaby.flo.view.MyViewPager;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;

/**
 * View types handled in onBindViewHolder are 0, 1, 2, 4, 5 and 6; any other code in itemTypes
 * gives an empty card.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TabActivity activity;
    private HomeFragment fragment;
    /**
     * One view-type code per list position, stored as given; getItemCount and getItemViewType read
     * it directly.
     */
    private ArrayList<Integer> itemTypes;
    /**
     * Articles for the insight carousel; only the first five get cards unless debug mode is on.
     */
    private ArrayList<Article> articles;
    /**
     * Host view for the bubble popup; it is not the per-card container used in onBindViewHolder,
     * which is a local of the same name.
     */
    private FrameLayout container;
    /**
     * Last bubble shown; showFunnyPopup closes it before creating a new one, so at most one is
     * open at a time.
     */
    private HomeFunnyAd popup;
    private MyViewPager datePager;
    private WeekPagerAdapter dateAdapter;
    private MyViewPager detailPager;
    private PregnancyPagerAdapter detailAdapter;

    /**
     * Week page currently treated as current. It starts at centerWeek and is written at the end of
     * the week pager's onPageSelected, so inside that handler it still holds the previous page,
     * which the week-offset arithmetic there relies on.
     */
    private int datePageIndex;
    /**
     * Detail page, counted in days from startMillis; it is restored with setCurrentItem when the
     * pagers are rebuilt.
     */
    private int detailPageIndex;

    /**
     * Index of the week page that contains today.
     */
    private int centerWeek;
    /**
     * Number of week pages: every week from startMillis up to today's week, plus 52 more. The
     * detail pager gets pageCount * 7 day pages.
     */
    private int pageCount;

    /**
     * Midnight of today, captured once in the constructor.
     */
    private long todayMillis;
    /**
     * The day selected in both pagers. It is read by the edit button, by getSelectedMillis and by
     * loadCells to centre its window.
     */
    private long selectedMillis;
    /**
     * Day 0 of both pagers: the first day of the week that holds the January 1983 start.
     */
    private long startMillis;

    /**
     * Set just before code moves the week pager, so that pager's onPageSelected clears it instead
     * of recomputing the selection.
     */
    private boolean ignoreDateChange;
    /**
     * Counterpart of ignoreDateChange for moves made on the detail pager.
     */
    private boolean ignoreDetailChange;
    /**
     * Set by the today icon. While true, a week page change selects today; it is cleared after the
     * next full pager rebuild.
     */
    private boolean jumpedToToday;
    /**
     * Blocks new taps on the tip icon until its two-step animation has finished.
     */
    private boolean tipAnimating;

    /**
     * View supplied by setExtraView and shown in the type-4 card.
     */
    private View extraView;

    /**
     * Cells keyed by ISO date string. Each load swaps in a new empty map and fills it, and the
     * pager adapters receive the map by reference.
     */
    private HashMap<String, Cell> cellMap = new HashMap<>();
    /**
     * True from the start of a background load until messageHandler has handled its message;
     * loadCells returns without doing anything while it is set.
     */
    private boolean loading = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * results from the loader thread are applied on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // 100 is the only code sent, by loadCells.
            if (message.what == 100) {
                // obj carries loadCells' refreshOnly flag; a missing or non-Boolean value means a
                // full rebuild.
                boolean refreshOnly = message.obj instanceof Boolean && (Boolean) message.obj;
                // Refresh path: adapters and current pages stay as they are and only receive the
                // new cell map. The null checks cover a refresh that arrives before any full
                // rebuild has created the adapters.
                if (refreshOnly) {
                    if (dateAdapter != null) {
                        dateAdapter.setCellMap(cellMap);
                        dateAdapter.refresh();
                    }

                    if (detailAdapter != null) {
                        detailAdapter.setCellMap(cellMap);
                        detailAdapter.refresh();
                    }
                } else {
                    // Full rebuild: the new week adapter spans pageCount weeks from startMillis,
                    // and its listener handles a tap on a day inside the visible week.
                    dateAdapter = new WeekPagerAdapter(HomeAdapter.this.activity, startMillis, selectedMillis, pageCount, new WeekPagerAdapter.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(long millis) {
                            // A tap stays inside the current week page, so only the detail pager
                            // has to move. Setting ignoreDetailChange keeps the detail listener
                            // from deriving the selection again from its page.
                            selectedMillis = millis;
                            dateAdapter.setSelectYearMonth(selectedMillis);
                            refreshBabyInfo();
                            statusView.setTargetIndex(getTargetIndex());
                            // The detail page index is the day offset. For example, a day 10 days
                            // after startMillis is detail page 10.
                            int afterDateIndex = DateHelper.daysBetween(startMillis, selectedMillis);
                            if (detailPager.getCurrentItem() != afterDateIndex) {
                                ignoreDetailChange = true;
                                detailPager.setCurrentItem(afterDateIndex, true);
                            }
                        }
                    });
                    dateAdapter.setCellMap(cellMap);
                    datePager.setAdapter(dateAdapter);
                    // Without animation, so the strip reopens on the previously shown week instead
                    // of sliding to it.
                    datePager.setCurrentItem(datePageIndex, false);
                    datePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Asks for a refresh of the cells around selectedMillis. This runs
                            // before selectedMillis is updated below, so the window is centred on
                            // the previous selection, and it is dropped if a load is still
                            // pending.
                            loadCells(true);

                            // If false, the user paged the strip. If true, the detail pager moved
                            // it and has already set the selection.
                            if (!ignoreDateChange) {
                                // Landing on today's week, or any page change after the today
                                // icon, selects today. Otherwise the selection moves by whole
                                // weeks and snaps to that week's first day: from page 5 to page 7
                                // with a Wednesday selected, it moves 14 days to a Wednesday and
                                // then snaps back to the start of that week.
                                if (position == centerWeek || jumpedToToday) {
                                    selectedMillis = todayMillis;
                                } else {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(selectedMillis);
                                    calendar.add(Calendar.DATE, (position - datePageIndex) * 7);
                                    // add(DATE) keeps the time of day, so the time fields are
                                    // zeroed before the week start is taken.
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.set(Calendar.MINUTE, 0);
                                    calendar.set(Calendar.SECOND, 0);
                                    calendar.set(Calendar.MILLISECOND, 0);
                                    selectedMillis = CalendarUtils.getWeekStart(activity, calendar.getTimeInMillis());
                                }
                                dateAdapter.setSelectYearMonth(selectedMillis);
                                refreshBabyInfo();

                                // The page view is looked up by an id equal to its position. If
                                // that page is not attached, findViewById returns null and the
                                // rebind is skipped.
                                LinearLayout weekView = datePager.findViewById(position);
                                if (weekView != null) {
                                    // Week page p starts 7p days after startMillis.
                                    int startDateIndex = position * 7;
                                    long weekStart = DateHelper.shiftDays(startMillis, startDateIndex);
                                    dateAdapter.bindWeekView(weekView, weekStart, position);
                                }

                                // The detail pager is moved only when it is not already on the
                                // selected day, and the flag is set only in that case so it is
                                // consumed by the callback the move triggers.
                                int afterDateIndex = DateHelper.daysBetween(startMillis, selectedMillis);
                                if (detailPager.getCurrentItem() != afterDateIndex) {
                                    ignoreDetailChange = true;
                                    detailPager.setCurrentItem(afterDateIndex, true);
                                }
                            } else {
                                // This change came from the detail pager, which already updated
                                // the selection; the flag is only cleared here.
                                ignoreDateChange = false;
                            }
                            // Written after the offset arithmetic above, which needs the previous
                            // page.
                            datePageIndex = position;
                            // The status view gets the day's index within the current week page.
                            statusView.setTargetIndex(getTargetIndex());
                        }
                    });

                    // One page per day across the whole range of week pages.
                    detailAdapter = new PregnancyPagerAdapter(HomeAdapter.this.activity, startMillis, pageCount * 7);
                    detailAdapter.setCellMap(cellMap);
                    detailPager.setAdapter(detailAdapter);
                    detailPager.setCurrentItem(detailPageIndex, false);
                    detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Tracked even for ignored changes, so a rebuild restores the page
                            // actually shown.
                            detailPageIndex = position;
                            if (!ignoreDetailChange) {
                                // Detail page n is day n after startMillis, and that day becomes
                                // the selection.
                                long startLeftMillis = DateHelper.shiftDays(startMillis, position);
                                selectedMillis = startLeftMillis;
                                dateAdapter.setSelectYearMonth(selectedMillis);
                                refreshBabyInfo();

                                // position / 7 is the week page that holds day n; if it is
                                // attached, it is rebound so its highlight moves.
                                LinearLayout weekView = datePager.findViewById(position / 7);
                                if (weekView != null) {
                                    dateAdapter.bindWeekView(weekView, CalendarUtils.getWeekStart(activity, selectedMillis), position / 7);
                                }

                                // Example: a selection on day 23 whose week starts on day 21 gives
                                // week page 3.
                                int startDateIndex = DateHelper.daysBetween(startMillis, CalendarUtils.getWeekStart(activity, selectedMillis));
                                int weekIndex = startDateIndex / 7;
                                // When the week changes, the week listener runs with
                                // ignoreDateChange set and updates the status view there.
                                // Otherwise the status view is updated here.
                                if (datePager.getCurrentItem() != weekIndex) {
                                    ignoreDateChange = true;
                                    datePager.setCurrentItem(weekIndex, true);
                                } else {
                                    statusView.setTargetIndex(getTargetIndex());
                                }
                            } else {
                                // The week pager or a day tap caused this move; only the flag is
                                // cleared.
                                ignoreDetailChange = false;
                            }
                        }
                    });

                    // Consumed here, so the flag only affects week page changes delivered before
                    // this rebuild finishes.
                    jumpedToToday = false;
                }

                // Cleared on both paths so the next loadCells call can start a new load.
                loading = false;
            }
        }
    };

    public HomeAdapter(TabActivity activity, HomeFragment fragment, ArrayList<Integer> itemTypes, ArrayList<Article> articles, FrameLayout container) {
        this.activity = activity;
        this.fragment = fragment;
        this.itemTypes = itemTypes;
        this.articles = articles;
        this.container = container;

        // The selection starts on today.
        this.todayMillis = DateHelper.getTodayStartMillis();
        this.selectedMillis = this.todayMillis;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMillis);
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        // Moves to midnight of the first day of the current month before counting back whole
        // months.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // the pages start in January 1983
        int totalMonth = -(todayYear - 1983) * 12 - todayMonth;
        // Example: with today in month index 2 of year Y, the shift is -(Y - 1983) * 12 - 2
        // months, which lands on January 1 of 1983.
        calendar.add(Calendar.MONTH, totalMonth);

        // Snapped to the start of its week using the user's first day of the week, so week pages
        // line up with seven-day blocks of detail pages.
        this.startMillis = CalendarUtils.getWeekStart(activity, calendar.getTimeInMillis());

        // Both ends are week starts, so the day count is a whole number of weeks and dividing by 7
        // gives today's week page.
        int todayDateIndex = DateHelper.daysBetween(startMillis, CalendarUtils.getWeekStart(activity, todayMillis));
        this.centerWeek = todayDateIndex / 7;
        this.datePageIndex = centerWeek;

        // The detail pager opens on today's day page.
        detailPageIndex = DateHelper.daysBetween(startMillis, todayMillis);
        // Allows paging up to 52 weeks past today's week.
        pageCount = centerWeek + 52;
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    /**
     * Nothing is cached between binds: each bind clears the card and builds a new view for the
     * position's type, so every rebind repeats the inflation and the data lookups.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A holder whose layout has no container view is left as it is.
        final LinearLayout container = ((CardViewHolder) holder).getContainer();
        if (container != null) {
            container.removeAllViews();
            int itemType = getItemViewType(position);
            switch (itemType) {
                case 0:
                    View topView = createTopView();
                    if (topView != null) {
                        container.addView(topView);
                    }
                    break;
                case 1:
                    // The period card is built only when at least one period exists and pregnancy
                    // mode is off; otherwise the card stays empty.
                    if (PeriodSettings.getInstance().getAllPeriods((Context) activity).size() > 0 && !SettingsUtils.isPregnancyMode(activity)) {
                        View periodView = createPeriodView();
                        if (periodView != null) {
                            container.addView(periodView);
                        }
                    }
                    break;
                case 2:
                    // Same gate as the period card; createOvulationView can still return null and
                    // leave the card empty.
                    if (PeriodSettings.getInstance().getAllPeriods((Context) activity).size() > 0 && !SettingsUtils.isPregnancyMode(activity)) {
                        View ovulationView = createOvulationView();
                        if (ovulationView != null) {
                            container.addView(ovulationView);
                        }
                    }
                    break;
                // A View can have only one parent, so extraView is detached first. removeAllViews
                // empties the whole old parent, not only extraView.
                case 4:
                    if (extraView != null) {
                        ViewGroup parentView = (ViewGroup) extraView.getParent();
                        if (parentView != null) {
                            parentView.removeAllViews();
                        }
                        container.addView(extraView);
                    }
                    break;
                case 5:
                    View spaceView = createSpaceView();
                    if (spaceView != null) {
                        container.addView(spaceView);
                    }
                    break;
                case 6:
                    View insightView = createInsightView();
                    if (insightView != null) {
                        container.addView(insightView);
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every view type uses the same card shell, and content is added in onBindViewHolder.
        // Inflating with a null root drops the layout parameters of the XML root.
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.layout_base_cardview, null);
        return new CardViewHolder(view);
    }

    /**
     * Day of the selection within the current week page. For example, selection day 24 on week
     * page 3 gives 24 - 21 = 3. The result leaves 0 to 6 when the selection is not on the current
     * page.
     */
    private int getTargetIndex() {
        return DateHelper.daysBetween(startMillis, selectedMillis) - datePageIndex * 7;
    }

    /**
     * A full-screen-width spacer. Any failure is recorded, and the null result leaves the card
     * empty.
     */
    private View createSpaceView() {
        try {
            View spaceView = LayoutInflater.from(activity).inflate(R.layout.item_home_space, null);
            spaceView.setLayoutParams(new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            return spaceView;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordError(activity, e);
            return null;
        }
    }

    /**
     * Re-creates the header each time type 0 is bound and reassigns the shared view fields
     * (dateText, todayIcon, babyLayout, statusView, the two pagers and tipIcon), so older header
     * views stop being updated.
     */
    private View createTopView() {
        try {
            View view;
            if (AppUtils.isSmallScreen(activity)) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_home_top_s, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_home_top, null);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            // dateText, todayIcon and babyLayout must be assigned before refreshBabyInfo below,
            // which dereferences all three.
            dateText = view.findViewById(R.id.tv_date);

            todayIcon = view.findViewById(R.id.iv_today);
            // The today icon shows today's date drawn in the given color.
            Drawable drawable = DrawableUtils.getDateIcon(activity, DateHelper.getTodayStartMillis(), activity.getResources().getColor(R.color.npc_white_purple));
            todayIcon.setImageDrawable(drawable);

            babyLayout = view.findViewById(R.id.ll_baby);
            refreshBabyInfo();

            todayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap when today is already selected does nothing. Otherwise the selection
                    // jumps to today and a full reload rebuilds both pagers, with jumpedToToday
                    // making the next week page change select today.
                    if (selectedMillis != todayMillis) {
                        EventTracker.logSelectContent(activity, "HomeAdapter", "点击-Today");
                        selectedMillis = todayMillis;
                        jumpedToToday = true;
                        datePageIndex = centerWeek;
                        detailPageIndex = DateHelper.daysBetween(startMillis, todayMillis);
                        refreshBabyInfo();
                        statusView.setTargetIndex(getTargetIndex());
                        loadCells(false);
                    }
                }
            });

            ImageView funnyIcon = view.findViewById(R.id.iv_funny);
            // Shown only when the one-time flag is not done, the user is not new and reminders are
            // on.
            if (!AppPrefs.isOneTimeDone(activity) && !AppPrefs.isNewUser(activity) && PeriodSettings.getInstance().remindersOn) {
                funnyIcon.setVisibility(View.VISIBLE);
                int lastCycleDay = PeriodSettings.getInstance().lastCycleDay;
                // Values 0 to 4 have their own images; anything else, including negative values,
                // uses the last one.
                switch (lastCycleDay) {
                    case 0: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_0);
                        break;
                    }
                    case 1: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_1);
                        break;
                    }
                    case 2: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_2);
                        break;
                    }
                    case 3: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_3);
                        break;
                    }
                    case 4: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_4);
                        break;
                    }
                    default: {
                        funnyIcon.setImageResource(R.drawable.ic_funny_5);
                        break;
                    }
                }
            } else {
                funnyIcon.setVisibility(View.GONE);
            }
            funnyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.logSelectContent(activity, "广告统计", "HomeFunny-onClick");
                    // Goes through showFunnyPopup, so repeated taps replace the bubble instead of
                    // stacking them.
                    showFunnyPopup();
                }
            });

            TextView[] dayOfWeek = {
                    (TextView) view.findViewById(R.id.first_of_week),
                    (TextView) view.findViewById(R.id.second_of_week),
                    (TextView) view.findViewById(R.id.third_of_week),
                    (TextView) view.findViewById(R.id.fourth_of_week),
                    (TextView) view.findViewById(R.id.fifth_of_week),
                    (TextView) view.findViewById(R.id.sixth_of_week),
                    (TextView) view.findViewById(R.id.seventh_of_week)
            };
            // 0 starts the labels on Sunday, 1 on Monday and 6 on Saturday. Any other value keeps
            // the labels set in the layout.
            int weekStartDay = SettingsUtils.getFirstDayOfWeek(activity);
            switch (weekStartDay) {
                case 0: {
                    dayOfWeek[0].setText(activity.getString(R.string.sunday));
                    dayOfWeek[1].setText(activity.getString(R.string.monday));
                    dayOfWeek[2].setText(activity.getString(R.string.tuesday));
                    dayOfWeek[3].setText(activity.getString(R.string.wednesday));
                    dayOfWeek[4].setText(activity.getString(R.string.thursday));
                    dayOfWeek[5].setText(activity.getString(R.string.friday));
                    dayOfWeek[6].setText(activity.getString(R.string.saturday));
                    break;
                }
                case 1: {
                    dayOfWeek[0].setText(activity.getString(R.string.monday));
                    dayOfWeek[1].setText(activity.getString(R.string.tuesday));
                    dayOfWeek[2].setText(activity.getString(R.string.wednesday));
                    dayOfWeek[3].setText(activity.getString(R.string.thursday));
                    dayOfWeek[4].setText(activity.getString(R.string.friday));
                    dayOfWeek[5].setText(activity.getString(R.string.saturday));
                    dayOfWeek[6].setText(activity.getString(R.string.sunday));
                    break;
                }
                case 6: {
                    dayOfWeek[0].setText(activity.getString(R.string.saturday));
                    dayOfWeek[1].setText(activity.getString(R.string.sunday));
                    dayOfWeek[2].setText(activity.getString(R.string.monday));
                    dayOfWeek[3].setText(activity.getString(R.string.tuesday));
                    dayOfWeek[4].setText(activity.getString(R.string.wednesday));
                    dayOfWeek[5].setText(activity.getString(R.string.thursday));
                    dayOfWeek[6].setText(activity.getString(R.string.friday));
                    break;
                }
            }

            LinearLayout statusLayout = view.findViewById(R.id.bg_view);
            statusLayout.removeAllViews();
            // Constructed with the current target index; the pager listeners update it afterwards
            // through setTargetIndex.
            statusView = new HomeStatusView(activity, getTargetIndex());
            statusLayout.addView(statusView);

            datePager = view.findViewById(R.id.pager_date);
            detailPager = view.findViewById(R.id.pager_detail);
            // The cast holds only while the detail pager's parent in both header layouts is a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailPager.getLayoutParams();
            params.width = activity.getResources().getDisplayMetrics().widthPixels;
            // Height is the sum of the line height and the detail height dimensions.
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.size_home_top_detail_line_height) + activity.getResources().getDimensionPixelSize(R.dimen.size_home_top_detail_height);
            detailPager.setLayoutParams(params);
            // Requests a full rebuild, which attaches adapters to the pagers just found. The call
            // returns at once if a load is already pending.
            loadCells(false);

            tipIcon = view.findViewById(R.id.iv_tip);
            // The visibility is set only on build; a tap hides the icon for this header instance.
            if (PeriodSettings.shouldShowHelpTip(activity)) {
                tipIcon.setVisibility(View.VISIBLE);
            } else {
                tipIcon.setVisibility(View.GONE);
            }
            tipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shrinks to half size in 100 ms, then grows from half to 1.1 in another 100
                    // ms. The action runs when the second step ends, which also releases the tap
                    // guard.
                    if (!tipAnimating) {
                        tipAnimating = true;
                        final ScaleAnimation scaleSmall = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleSmall.setDuration(100);
                        final ScaleAnimation scaleBig = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleBig.setDuration(100);
                        scaleSmall.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tipIcon.startAnimation(scaleBig);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        scaleBig.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tipAnimating = false;
                                EventTracker.logSelectContent(activity, "HomeAdapter", "点击-Tips-Popup");
                                // English locales turn on the export flag, switch to tab 4 and
                                // refresh that tab's list if its fragment is ready; other locales
                                // log a tips event and open the tip list. The icon is hidden on
                                // both paths.
                                if (RemoteConfig.isEnglishLocale(activity, activity.locale)) {
                                    PeriodSettings.getInstance().exportEnabled = true;
                                    activity.selectTab(4);
                                    DiscoverFragment discoverFragment = (DiscoverFragment) activity.tabFragments[4];
                                    if (discoverFragment != null && discoverFragment.isAdded()) {
                                        discoverFragment.refreshDiscoverList();
                                    }
                                } else {
                                    TipsManager.getInstance().logTipsEvent(activity, 2);
                                    TipsManager.getInstance().openTipList(activity);
                                }
                                tipIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        tipIcon.startAnimation(scaleSmall);
                    }
                }
            });

            TextView noPeriodText = view.findViewById(R.id.tv_no_period);
            // The no-period hint is shown only when no period entries exist.
            if (PeriodSettings.getInstance().getAllPeriods((Context) activity).size() > 0) {
                noPeriodText.setVisibility(View.GONE);
            } else {
                noPeriodText.setVisibility(View.VISIBLE);
            }

            RelativeLayout editLayout = view.findViewById(R.id.rl_edit);
            TextView editText = view.findViewById(R.id.tv_edit);
            // Captured when the header is built, so a mode change shows up in the button only
            // after the header is rebound.
            final boolean pregnancyMode = SettingsUtils.isPregnancyMode(activity);
            if (pregnancyMode) {
                editLayout.setBackgroundResource(R.drawable.shape_mian_top_edit_p);
                editText.setText(activity.getString(R.string.pregnancy_option));
            } else {
                editLayout.setBackgroundResource(R.drawable.shape_mian_top_edit);
                editText.setText(activity.getString(R.string.edit_period));
            }
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 3 opens the pregnancy screen and code 1 opens the period
                    // editor, so the fragment can tell the results apart. The editor receives the
                    // selection at tap time as "edit_time".
                    if (pregnancyMode) {
                        EventTracker.logSelectContent(activity, "HomeAdapter", "点击-编辑怀孕");
                        Intent intent = new Intent(activity, PregnancyActivity.class);
                        fragment.startActivityForResult(intent, 3);
                    } else {
                        EventTracker.logSelectContent(activity, "HomeAdapter", "点击-编辑经期");
                        Intent intent = new Intent(activity, PeriodEditActivity.class);
                        intent.putExtra("edit_time", selectedMillis);
                        fragment.startActivityForResult(intent, 1);
                    }
                }
            });

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordError(activity, e);
            return null;
        }
    }

    /**
     * Closes any open bubble, then shows a new one over the host view.
     */
    private void showFunnyPopup() {
        if (popup != null) {
            popup.closeBubble(activity);
        }
        popup = new HomeFunnyAd(activity);
        popup.showBubble(activity, container, null);
    }

    /**
     * Needs the header fields from createTopView. It runs on every selection change, updating the
     * date text, hiding the today icon when today is selected and rebuilding the baby cards.
     */
    private void refreshBabyInfo() {
        dateText.setText(DateHelper.formatShortDate(activity, selectedMillis, activity.locale));

        // Days are compared by their year-month-day numbers, so the time of day in either value
        // has no effect.
        long timeSecond = DateHelper.dayToYmdNumber(selectedMillis);
        long todaySecond = DateHelper.dayToYmdNumber(todayMillis);
        todayIcon.setVisibility(timeSecond == todaySecond ? View.INVISIBLE : View.VISIBLE);

        babyLayout.removeAllViews();
        // Baby cards appear only in pregnancy mode, when period entries exist and the selection is
        // on or after the start of entry 0.
        if (SettingsUtils.isPregnancyMode(activity) && PeriodSettings.getInstance().getAllPeriods((Context) activity).size() > 0 && selectedMillis >= PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0).getStart()) {
            long weekStart = PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0).getStart();
            // Days from that start to the selection are converted into a week number by WeekInfo.
            int babyWeek = WeekInfo.getWeekNumber(DateHelper.daysBetween(weekStart, selectedMillis));
            // The regular layout is inflated first and replaced by the small variant on small
            // screens.
            View bornView = LayoutInflater.from(activity).inflate(R.layout.item_home_baby_born, null);
            if (AppUtils.isSmallScreen(activity)) {
                bornView = LayoutInflater.from(activity).inflate(R.layout.item_home_baby_born_s, null);
            }
            TextView bornText = bornView.findViewById(R.id.tv_born);
            // German text gets 12 sp instead of 14.
            if (activity.locale.getLanguage().toLowerCase().equals("de")) {
                bornText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                bornText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // The birth card is added only after week 35. Its tap opens the pregnancy screen with
            // "ConfirmBorn" set, under request code 3.
            if (babyWeek > 35) {
                bornView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.logSelectContent(activity, "HomeAdapter", "点击-编辑怀孕-生产");
                        Intent intent = new Intent(activity, PregnancyActivity.class);
                        intent.putExtra("ConfirmBorn", true);
                        fragment.startActivityForResult(intent, 3);
                    }
                });
                babyLayout.addView(bornView);
            }

            View detailView = LayoutInflater.from(activity).inflate(R.layout.item_home_baby_detail, null);
            if (AppUtils.isSmallScreen(activity)) {
                detailView = LayoutInflater.from(activity).inflate(R.layout.item_home_baby_detail_s, null);
            }
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.logSelectContent(activity, "HomeAdapter", "点击-查看大小");
                    // Passes the week computed above for the selected day.
                    BabyDetailActivity.start(activity, babyWeek);
                }
            });
            babyLayout.addView(detailView);
        }
    }

    /**
     * Uses the same layout as the period card but hides the title. It returns null, leaving the
     * card empty, when there are no entries, when entry 0 is a pregnancy or when no coming
     * ovulation can be found.
     */
    private View createOvulationView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_home_p_f, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            RelativeLayout bgLayout = view.findViewById(R.id.rl_bg);
            ImageView typeIcon = view.findViewById(R.id.iv_type);
            TextView preDateText = view.findViewById(R.id.tv_pre_date);

            bgLayout.setBackgroundResource(R.drawable.shape_bg_cardview_fertile);
            TextView typeText = view.findViewById(R.id.tv_type);
            typeIcon.setImageResource(R.drawable.ic_ovulation);
            typeText.setText(activity.getString(R.string.next_ovulation));

            if (PeriodSettings.getInstance().getAllPeriods((Context) activity).size() != 0) {
                if (PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0).isPregnancy()) {
                    return null;
                } else {
                    // Ovulation is put at cycle end minus the luteal length plus one day. For
                    // example, with a luteal length of 14, it falls 13 days before getCycleEnd.
                    int lutealLength = SettingsUtils.getOvulationLength(activity);
                    PeriodCompat lastPeriod = PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0);
                    // Read fresh on each build and shadows the field captured in the constructor.
                    long todayMillis = DateHelper.getTodayStartMillis();
                    long ovulationMillis = DateHelper.shiftDays(lastPeriod.getCycleEnd(), -lutealLength + 1);
                    if (ovulationMillis >= todayMillis) {
                        String ovulationStr = DateHelper.formatShortDate(activity, ovulationMillis, activity.locale);
                        preDateText.setText(ovulationStr);
                        return view;
                    } else {
                        // If that day has passed but the next start (entry start plus cycle days)
                        // has not, the estimate moves forward by one predicted cycle length. For
                        // example, with a predicted cycle of 28 days and a luteal length of 14, it
                        // lands 15 days after getCycleEnd.
                        long currentStart = DateHelper.shiftDays(lastPeriod.getStart(), lastPeriod.getCycle());
                        if (currentStart >= todayMillis) {
                            int cycleLength = PeriodCalculator.predictCycleLength(activity, lastPeriod);
                            ovulationMillis = DateHelper.shiftDays(lastPeriod.getCycleEnd(), cycleLength - lutealLength + 1);
                            String ovulationStr = DateHelper.formatShortDate(activity, ovulationMillis, activity.locale);
                            preDateText.setText(ovulationStr);
                            return view;
                        } else {
                            return null;
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordError(activity, e);
            return null;
        }
    }

    /**
     * A horizontal card strip whose adapter is attached 200 ms later on the bind thread, so it
     * first appears empty. The insight-shown flag is marked as soon as the view is built, before
     * any cards are attached.
     */
    private View createInsightView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_home_insight, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            MyRecyclerView coverRecyclerView = view.findViewById(R.id.rv_cover);
            LinearLayoutManager coverLayoutManager = new LinearLayoutManager(activity);
            coverLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            coverRecyclerView.setLayoutManager(coverLayoutManager);
            coverRecyclerView.setItemAnimator(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The entry list is two leading entries of types 1 and 2, one type-0 entry per
                    // article with its index, then entries of types 3 and 1.
                    ArrayList<HashMap<String, Object>> coverData = new ArrayList<>();
                    HashMap<String, Object> coverFirstMap = new HashMap<>();
                    coverFirstMap.put("type", 1);
                    coverData.add(coverFirstMap);
                    HashMap<String, Object> coverSecondMap = new HashMap<>();
                    coverSecondMap.put("type", 2);
                    coverData.add(coverSecondMap);

                    int insightCardLength = articles.size();
                    if (!AppPrefs.isDebugMode(activity)) {
                        // Example: with 8 articles outside debug mode, 5 article entries are made,
                        // giving 9 entries in all.
                        insightCardLength = Math.min(5, insightCardLength);
                    }
                    for (int i = 0; i < insightCardLength; i++) {
                        HashMap<String, Object> coverThirdMap = new HashMap<>();
                        coverThirdMap.put("type", 0);
                        coverThirdMap.put("position", i);
                        coverData.add(coverThirdMap);
                    }

                    HashMap<String, Object> coverFifthMap = new HashMap<>();
                    coverFifthMap.put("type", 3);
                    coverData.add(coverFifthMap);
                    HashMap<String, Object> coverSixthMap = new HashMap<>();
                    coverSixthMap.put("type", 1);
                    coverData.add(coverSixthMap);
                    HomeCoverAdapter coverAdapter = new HomeCoverAdapter(activity, coverData, articles, HomeAdapter.this);
                    coverRecyclerView.setAdapter(coverAdapter);
                }
            }, 200);
            AppPrefs.markInsightShown(activity);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordError(activity, e);
            return null;
        }
    }

    /**
     * The next start is the entry start plus its cycle length in days. For example, with a 28-day
     * cycle starting on day S: if today is S + 28 the card shows the about-to-start text, on S +
     * 30 it shows 2 days late, and before S + 28 it shows the predicted date.
     */
    private View createPeriodView() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_home_p_f, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            RelativeLayout bgLayout = view.findViewById(R.id.rl_bg);
            ImageView typeIcon = view.findViewById(R.id.iv_type);
            TextView preDateText = view.findViewById(R.id.tv_pre_date);

            bgLayout.setBackgroundResource(R.drawable.shape_bg_cardview_period);
            TextView typeText = view.findViewById(R.id.tv_type);
            typeIcon.setImageResource(R.drawable.ic_period);
            typeText.setText(activity.getString(R.string.main_next_period));

            if (PeriodSettings.getInstance().getAllPeriods((Context) activity).size() != 0) {
                // When entry 0 is a pregnancy, only the about-to-start text is shown.
                if (PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0).isPregnancy()) {
                    String aboutText = activity.getString(R.string.about_start);
                    preDateText.setText(aboutText);
                } else {
                    PeriodCompat lastPeriod = PeriodSettings.getInstance().getAllPeriods((Context) activity).get(0);
                    long matchTime = DateHelper.shiftDays(lastPeriod.getStart(), lastPeriod.getCycle());
                    long todayMillis = DateHelper.getTodayStartMillis();
                    if (matchTime == todayMillis) {
                        String aboutText = activity.getString(R.string.about_start);
                        preDateText.setText(aboutText);
                    } else {
                        if (matchTime <= todayMillis) {
                            int lateDays = DateHelper.daysBetween(matchTime, todayMillis);
                            String daysLateText = LocalizedTimeText.getDaysLateText(activity, lateDays);
                            preDateText.setText(daysLateText);
                        } else {
                            String predictionStr = DateHelper.formatShortDate(activity, matchTime, activity.locale);
                            preDateText.setText(predictionStr);
                        }
                    }
                }
                return view;
            } else {
                // With no entries, null leaves the card empty.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordError(activity, e);
            return null;
        }
    }

    public HomeFunnyAd getPopup() {
        return popup;
    }

    public long getSelectedMillis() {
        return selectedMillis;
    }

    public View getExtraView() {
        return extraView;
    }

    /**
     * Rebinds only the first type-4 position. If no such position exists, the new view is stored
     * but nothing is redrawn.
     */
    public void setExtraView(View extraView) {
        this.extraView = extraView;
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 4) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Header views assigned in createTopView and null until the first header is built;
     * refreshBabyInfo and the pager listeners dereference them.
     */
    private ImageView todayIcon;
    private LinearLayout babyLayout;
    private ImageView tipIcon;
    private TextView dateText;
    private HomeStatusView statusView;

    // loads the cells two months around the selected date on a worker thread
    private synchronized void loadCells(boolean refreshOnly) {
        // The window runs from the first day of the month two months before the selection's month
        // to the first day of the month two months after it. A selection in May gives March 1 to
        // July 1.
        long startDate = DateHelper.startOfMonth(selectedMillis);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startDate);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.MONTH, -2);
        long startMillis = start.getTimeInMillis();

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startDate);
        end.add(Calendar.MONTH, 2);
        long endMillis = end.getTimeInMillis();

        // The window is computed before this check, but a call made during a pending load is
        // dropped entirely, including its refreshOnly request.
        if (loading) {
            return;
        }
        // synchronized makes this check and set atomic among callers; the flag is cleared by
        // messageHandler or by the failure branch below.
        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is swapped for an empty map on the worker thread before filling,
                    // so the field does not point at a fully filled map until the fill finishes.
                    cellMap = new HashMap<>();
                    fillCells(startMillis, endMillis);
                    Message msg = Message.obtain();
                    msg.what = 100;
                    // Autoboxed to Boolean, which messageHandler checks with instanceof.
                    msg.obj = refreshOnly;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure no message is sent, so the pagers keep their old cells, but the
                    // flag is cleared so later loads can run.
                    loading = false;
                }
            }
        }).start();
    }

    /**
     * Expects the builder to return one cell per consecutive day starting at from. The calendar
     * starts one day early and is advanced before each put, so cell i is keyed by the date from +
     * i days.
     */
    private void fillCells(long from, long to) {
        CalendarCellBuilder3 viewCellBuilder = new CalendarCellBuilder3();
        ArrayList<Cell> viewCells = viewCellBuilder.getCells(activity, from, to);
        HashMap<Integer, Integer> viewDayMap = viewCellBuilder.dayNumbers;

        Calendar viewCalendar = Calendar.getInstance();
        viewCalendar.setTimeInMillis(from);
        viewCalendar.set(Calendar.HOUR_OF_DAY, 0);
        viewCalendar.set(Calendar.MINUTE, 0);
        viewCalendar.set(Calendar.SECOND, 0);
        viewCalendar.set(Calendar.MILLISECOND, 0);
        viewCalendar.add(Calendar.DATE, -1);

        HashMap<String, Cell> fillCellMap = new HashMap<>();
        for (int i = 0; i < viewCells.size(); i++) {
            Cell addCell = viewCells.get(i);
            // When the builder's dayNumbers has an entry for the cell's getCervicalPosition value,
            // that value is copied into setCervicalTexture.
            if (viewDayMap.containsKey(addCell.getCervicalPosition())) {
                addCell.setCervicalTexture(viewDayMap.get(addCell.getCervicalPosition()));
            }
            viewCalendar.add(Calendar.DATE, 1);
            String isoDate = DateHelper.formatIsoDate(viewCalendar.getTimeInMillis());
            fillCellMap.put(isoDate, addCell);
        }
        // Merged into the current cellMap, which loadCells has just replaced with an empty map.
        cellMap.putAll(fillCellMap);
    }

    /**
     * Holds the shared card shell; the content container is looked up once per holder.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout container;

        CardViewHolder(View view) {
            super(view);
            // null if the inflated layout has no view with this id, in which case binds leave the
            // card as it is.
            container = view.findViewById(R.id.parent);
        }

        public LinearLayout getContainer() {
            return container;
        }
    }
}
