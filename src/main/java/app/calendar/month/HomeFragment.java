/*
 * Builds the home tab: a list whose rows come from a list of view-type codes, a floating add
 * button that opens the note entry screen, and an optional ad view. refreshHomeList rebuilds the
 * adapter every time, keeps any ad view already loaded, then calls loadAd, which makes one
 * AdLoader for users who qualify. When the entry screen returns with request code 1, 2 or 3, the
 * home list is rebuilt and the other tabs in the activity's tabFragments array are told to
 * refresh. onResume and onPause resume and pause the loader, and onDestroy destroys it.
 */
package app.calendar.month;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.AdBuilder;
import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.ArticleStore;
import app.backup.EventTracker;
import app.calendar.pager.HomeAdapter;
import app.feedback.util.InsightUtil;
import app.language.SupportedLanguages;
import app.lp.insight.model.Article;
import app.request.AdError;
import app.request.listener.AdListener;
import app.request.loader.AdLoader;

import com.google.ads.ADRequestList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

public class HomeFragment extends Fragment {
    private TabActivity activity;
    private FloatingActionButton addButton;
    private RecyclerView articleList;
    public HomeAdapter adapter;
    private boolean englishMode;
    private AdLoader adLoader = null;
    /**
     * The last ad view the listener delivered. It is kept across adapter rebuilds, so a new
     * HomeAdapter can show it without another load.
     */
    private View adView = null;
    private String logTag = "HomeFragment";


    private void loadAd() {
        // An ad loader is built only when the one-time flag isn't done, the user isn't new, and no
        // loader exists yet. onDestroy sets the loader to null, so a later call can build a new one.
        if (!AppPrefs.isOneTimeDone(activity)) {
            if (!AppPrefs.isNewUser(activity)) {
                if (adLoader == null) {
                    EventTracker.logSelectContent(activity, "广告统计", logTag + "-init");
                    ADRequestList adRequestList = new ADRequestList(new AdListener() {
                        @Override
                        public void onAdLoaded(Context context, View view) {
                            EventTracker.logSelectContent(activity, "广告统计", (logTag + "-onAdLoad"));
                            adView = view;
                            // The ad can arrive before any adapter exists. It is then only stored,
                            // and refreshHomeList attaches it later.
                            if (adapter != null)
                                adapter.setExtraView(adView);
                        }

                        @Override
                        public void onAdLoadFailed(Context context, AdError adError) {
                            EventTracker.logSelectContent(activity, "广告统计", (logTag + "-onAdLoadFailed"));
                        }

                        @Override
                        public void onAdClick(Context context) {
                            EventTracker.logSelectContent(activity, "广告统计", (logTag + "-onAdClick"));
                        }
                    });
                    adRequestList.addAll(AdBuilder.buildAdRNListDefault(activity, R.layout.layout_ad_card_home, R.layout.layout_ad_root_home, AdOrderDebug.getDebugAdOrder(activity)));
                    adLoader = new AdLoader(activity, adRequestList);
                }
            }
        }
    }

    /**
     * Reloads the shared year cache before asking the tabs to refresh. Tabs are found by fixed
     * indexes 1, 2, 3 and 5, and each is refreshed only when it exists and isAdded() returns true.
     */
    private void refreshTabs() {
        YearCellCache.loadCells(activity);
        Fragment[] fragments = activity.tabFragments;
        CalendarMonthFragment monthFragment = (CalendarMonthFragment) fragments[1];
        if (monthFragment != null && monthFragment.isAdded()) {
            monthFragment.loadSymptoms();
            monthFragment.reloadCells();
        }
        fragments = activity.tabFragments;
        ReportFragment reportFragment = (ReportFragment) fragments[2];
        if (reportFragment != null && reportFragment.isAdded()) {
            reportFragment.updateSummary();
        }
        fragments = activity.tabFragments;
        MineFragment mineFragment = (MineFragment) fragments[3];
        if (mineFragment != null && mineFragment.isAdded()) {
            mineFragment.buildMenuItems();
        }
        fragments = activity.tabFragments;
        YearCalendarFragment yearFragment = (YearCalendarFragment) fragments[5];
        if (yearFragment != null && yearFragment.isAdded()) {
            yearFragment.showDate(-1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's popup, then destroys the loader. Setting adLoader to null also
        // stops refreshHomeList from attaching the old ad view.
        if (adapter != null && adapter.getPopup() != null) {
            adapter.getPopup().closeBubble(activity);
        }
        if (adLoader != null) {
            adLoader.destroy(activity);
        }
        adLoader = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TabActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) adLoader.pause();
    }

    @SuppressLint("RestrictedApi")
    public void refreshHomeList() {
        ArrayList<Article> articles = InsightUtil.loadAllArticles(activity, ArticleStore.getArticles(activity), SupportedLanguages.getCurrentLocale());
        // English mode needs both an English locale and at least one article. It hides the add
        // button and puts view type 6 right after type 0.
        englishMode = SupportedLanguages.getCurrentLocale().getLanguage().toLowerCase().equals("en") && articles.size() > 0;
        addButton.setVisibility(englishMode ? View.GONE : View.VISIBLE);
        // adapter item view types, in display order
        ArrayList<Integer> itemList = new ArrayList<>();
        itemList.add(0);
        if (englishMode) {
            itemList.add(6);
        }
        itemList.add(4);
        itemList.add(1);
        itemList.add(2);
        itemList.add(5);
        // Saves the old adapter's extra view before the adapter is replaced. It is attached to the
        // new adapter only while a loader exists.
        if (adapter != null) {
            adView = adapter.getExtraView();
        }
        adapter = new HomeAdapter(activity, this, itemList, articles, activity.adContainer);
        if (adView != null && adLoader != null) {
            adapter.setExtraView(adView);
        }
        articleList.setAdapter(adapter);
        loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_home, null);
        addButton = view.findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, logTag, "点击-AddNote");
                Intent intent = new Intent(activity, EntryActivity.class);
                // Passes the adapter's selected day as the "date" extra. Request code 2 sends the
                // result into the refresh branch below.
                intent.putExtra("date", adapter.getSelectedMillis());
                startActivityForResult(intent, 2);
            }
        });
        articleList = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        articleList.setLayoutManager(layoutManager);
        articleList.setItemAnimator(null);
        articleList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        refreshHomeList();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode isn't checked, so coming back by cancel also triggers the refresh. The backup
        // dialog check runs before the lists are rebuilt.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (activity.shouldShowBackup()) {
                activity.showBackupDialog();
            }
            refreshHomeList();
            refreshTabs();
        }
    }
}
