/*
 * Runs the main screen: a bottom bar of five tabs (home, month calendar, report, mine, discover)
 * plus a year-calendar fragment that has no tab view of its own and lights the calendar tab while
 * shown. onCreate fills the parallel tab arrays through initTabs, selects home, may show a start
 * interstitial, then either opens sign-in, restores the saved tab, or posts MSG_MAIN. That message
 * shows at most one startup prompt and then queues MSG_AD. selectTab is where fragments are shown
 * or hidden and tab colours change. Back on the home tab uses a two-press exit, with exitPending
 * cleared by MSG_EXIT after two seconds and an exit interstitial possibly tried first.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pelronix.tips.tip.TipsManager;

import app.dialog.FeedbackDialog;
import app.dialog.RatingHelper;
import app.calendar.month.CalendarMonthFragment;
import app.calendar.month.DiscoverFragment;
import app.calendar.month.HomeFragment;
import app.calendar.month.MineFragment;
import app.calendar.month.ReportFragment;
import app.calendar.month.YearCalendarFragment;
import app.backup.AppPrefs;
import app.backup.NotificationGuide;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.FeedbackMailer;
import app.backup.SettingsUtils;
import app.backup.SymptomUtils;
import app.backup.ToastHelper;
import app.ads.fullscreen.ExitAdManager;
import app.ads.fullscreen.StartAdManager;
import app.database.DataAccess;
import app.feedback.util.InsightUtil;
import app.language.SupportedLanguages;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

import adsdk.AdHelper;
import app.request.adapter.BaseInterstitialAdapter;
import adparams.AdBuilder;

import java.lang.ref.WeakReference;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.pin.PinActivity;
import lanbevo.getpregnant.getbaby.flo.ads.kick.KickAdManager;
import lanbevo.getpregnant.getbaby.flo.ads.kick.KickCardAdActivity;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.dialog.activity.BackupDialogActivity;
import lanbevo.getpregnant.getbaby.flo.service.AutoBackupService;
import lanbevo.getpregnant.getbaby.flo.service.PendingServiceQueue;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

import org.json.JSONObject;

public class TabActivity extends BaseActivity {

    /**
     * Resets two PeriodSettings flags, queues AutoBackupService under id 4 when a backup is
     * pending or auto backup is on, then finishes, which also closes both ad managers.
     */
    private void exitApp() {
        PeriodSettings.getInstance().showNotes = true;
        PeriodSettings.getInstance().helpShown = false;
        if (SettingsUtils.isBackupPending(TabActivity.this) ||
                SettingsUtils.isAutoBackupEnabled(TabActivity.this)) {
            Intent serviceIntent = new Intent(TabActivity.this, AutoBackupService.class);
            PendingServiceQueue.getInstance().enqueue(TabActivity.this, 4, serviceIntent);
        }
        finish();
    }

    /**
     * View, icon, label and icon-id arrays have five slots because the year fragment has no tab
     * view; only the fragment array has a sixth slot. Must run before any selectTab call, since
     * selectTab dereferences these arrays and both tip images.
     */
    private void initTabs() {
        adContainer = findViewById(R.id.funny_ads);
        tabViews = new View[5];
        tabIcons = new ImageView[5];
        tabLabels = new TextView[5];
        tabFragments = new Fragment[6];
        inactiveIconIds = new int[5];
        activeIconIds = new int[5];

        // Each index 0 to 5 matches exactly one TAB_ constant, so every slot is filled once; index
        // 5 only creates the year fragment.
        for (int i = 0; i < 6; i++){
            switch (i){
                case TAB_HOME:
                    tabViews[i] =  findViewById(R.id.tab_home);
                    tabIcons[i] = findViewById(R.id.tab_home_image);
                    tabLabels[i] = findViewById(R.id.tab_home_text);
                    tabFragments[i] =  new HomeFragment();
                    inactiveIconIds[i] = R.drawable.vector_nav_home;
                    activeIconIds[i] = R.drawable.vector_nav_home_on;
                    bindTabClick(i);
                    break;
                case TAB_CALENDAR:
                    tabViews[i] =  findViewById(R.id.tab_calendar);
                    tabIcons[i] = findViewById(R.id.tab_calendar_image);
                    tabLabels[i] = findViewById(R.id.tab_calendar_text);
                    tabFragments[i] =  new CalendarMonthFragment();
                    inactiveIconIds[i] = R.drawable.vector_nav_calendar;
                    activeIconIds[i] = R.drawable.vector_nav_calendar_on;
                    bindTabClick(i);
                    break;
                case TAB_REPORT:
                    tabViews[i] =  findViewById(R.id.tab_report);
                    tabIcons[i] = findViewById(R.id.tab_report_image);
                    tabLabels[i] = findViewById(R.id.tab_report_text);
                    tabFragments[i] =  new ReportFragment();
                    inactiveIconIds[i] = R.drawable.vector_nav_report;
                    activeIconIds[i] = R.drawable.vector_nav_report_on;
                    bindTabClick(i);
                    break;
                case TAB_SETTING:
                    tabViews[i] =  findViewById(R.id.tab_setting);
                    tabIcons[i] = findViewById(R.id.tab_setting_image);
                    settingTipImage = findViewById(R.id.iv_tab_setting_image_tip);
                    tabLabels[i] = findViewById(R.id.tab_setting_text);
                    tabFragments[i] =  new MineFragment();
                    inactiveIconIds[i] = R.drawable.vector_nav_mine;
                    activeIconIds[i] = R.drawable.vector_nav_mine_on;
                    bindTabClick(i);
                    break;
                case TAB_DIS:
                    View tabDis =   findViewById(R.id.tab_dis);
                    // In the English check, isEnglishLanguage starts as the locale test and is
                    // then narrowed by content. The view, icon and fragment are bound even when
                    // the tab is GONE.
                    boolean isEnglishLanguage = RemoteConfig.isEnglishLocale(this,locale);
                    if (isEnglishLanguage){
                        // show the discover tab only when there are tips or articles
                        isEnglishLanguage = TipsManager.getInstance().getPostList().size() > 0
                                || InsightUtil.loadAllArticles(this,null, SupportedLanguages.getCurrentLocale()).size() > 0;
                    }
                    tabDis.setVisibility(isEnglishLanguage ? View.VISIBLE : View.GONE);
                    tabViews[i] = tabDis;
                    tabIcons[i] = findViewById(R.id.tab_dis_image);
                    disTipImage = findViewById(R.id.iv_tab_dis_image_tip);
                    tabLabels[i] = findViewById(R.id.tab_dis_text);
                    tabFragments[i] =  new DiscoverFragment();
                    inactiveIconIds[i] = R.drawable.vector_nav_dis;
                    activeIconIds[i] = R.drawable.vector_nav_dis_on;
                    bindTabClick(i);
                    break;
                // No view, icon or label is looked up here, so selectTab recolours the calendar
                // tab for this fragment.
                case TAB_CALENDAR_YEAR:

                    tabFragments[i] = new YearCalendarFragment();
                    break;
            }
        }

        // After recreation, the FragmentManager may already hold fragments tagged "tab_<index>"
        // (the tag selectTab adds them under). Swapping those in keeps selectTab showing the
        // existing instances instead of adding second copies.
        for (int i = 0; i < 6; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab_" + i);
            if (restored != null) {
                tabFragments[i] = restored;
            }
        }

    }
    private ImageView disTipImage;
    private ImageView settingTipImage;
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
    private static final String EXTRA_GO_SIGN_IN = "go_sign_in";
    private static final String EXTRA_TAB_INDEX = "tab_index";

    private static final int TAB_HOME = 0;
    private static final int TAB_CALENDAR = 1;
    private static final int TAB_REPORT = 2;
    private static final int TAB_SETTING = 3;
    private static final int TAB_DIS = 4;
    private static final int TAB_CALENDAR_YEAR = 5;

    private View[] tabViews;
    private ImageView[] tabIcons;
    private TextView[] tabLabels;

    /**
     * Starts at -1 so the first selectTab(TAB_HOME) differs and builds the transaction.
     */
    private int currentTab = -1;
    /**
     * True from the first back press on home until MSG_EXIT fires or selectTab runs; while true,
     * the next back press exits.
     */
    private boolean exitPending = false;

    public FrameLayout adContainer;


    /* Ad */
    private static final String KEY_VIDEO_TYPE = "reminder_video_type";

    /**
     * Indexed by the TAB_ constants; other methods cast slots to their concrete fragment classes
     * by these indices.
     */
    public Fragment[] tabFragments;
    /* Icon */
    private int[] inactiveIconIds;
    private int[] activeIconIds;


    /**
     * Switches to the mine tab. 500 ms later it asks that fragment to start sign-in, but only if
     * it is attached by then; otherwise nothing happens.
     */
    private void selectMineTabDelayed() {
        selectTab(TAB_SETTING);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MineFragment profileFragment = (MineFragment) tabFragments[TAB_SETTING];

                if (profileFragment != null &&
                        profileFragment.isAdded()) {
                    profileFragment.startSignIn(true, false);
                }
            }
        }, 500);
    }

    /**
     * Opens a two-second window: a back press before MSG_EXIT arrives calls exitApp.
     */
    private void showExitTip() {
        exitPending = true;
        ToastHelper.showToast(new WeakReference<Context>(this), getString(R.string.exist_tip));
        mainHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
    }

    /**
     * The relogin flag is cleared first, so the dialog appears once per flag set. Both AuthUI and
     * FirebaseAuth are signed out. The current period count becomes the baseline that
     * shouldShowBackup compares against.
     */
    private void showReloginDialog() {

        EventTracker.logSelectContent(this, screenName, "Relogin dialog-show");

        AppPrefs.setNeedRelogin(this, false);
        // clear old firebase account info
        AuthUI.getInstance().signOut(this);
        FirebaseAuth.getInstance().signOut();
        // setup backup data info
        AppPrefs.setFirebaseDataVersion(this, "");
        AppPrefs.setBackupTipBasePeriodCount(this, PeriodSettings.getInstance().getAllPeriods(this)
                .size());

        // Clear avatar and user name of the signed-out account
        ContentValues contentValues = new ContentValues();
        // Avatar and name are blanked in the local user row keyed by the current uid.
        contentValues.put("avatar", "");
        contentValues.put("username", "");
        DataAccess.updateUser(this, contentValues, SettingsUtils.getUid(this));

        AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(TabActivity.this);
        builder.setMessage(getString(R.string.cookie_expired_reload));
        builder.setPositiveButton(getString(R.string.re_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventTracker.logSelectContent(TabActivity.this, screenName, "Relogin dialog-click");
                // The positive button leads to the mine tab and its sign-in flow; cancel just
                // closes.
                selectMineTabDelayed();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }


    /**
     * Request codes for onActivityResult; the message codes below are for mainHandler.
     */
    private static final int REQUEST_KICK_CARD = 0;
    private static final int REQUEST_BACKUP_DIALOG = 11;
    private static final int REQUEST_REFRESH_TABS = 2;
    private static final int MSG_AD = 1;
    private static final int MSG_MAIN = 0;
    private static final int MSG_EXIT = 2;

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted from onCreate only on a fresh start without a sign-in request, so the
                // prompts below do not run on recreation.
                case MSG_MAIN:
                    if (AppPrefs.isDebugMode(TabActivity.this)) {
                        ToastHelper.showToast(new WeakReference<Context>(TabActivity.this),
                                "app generation： " + AppPrefs.getGeneration(TabActivity.this));
                    }

                    try {
                        // Queues the same backup service id that exitApp uses; any failure is
                        // printed and the rest of the chain still runs.
                        if (SettingsUtils.isAutoBackupEnabled(TabActivity.this)) {
                            Intent serviceIntent = new Intent(TabActivity.this, AutoBackupService.class);
                            PendingServiceQueue.getInstance().enqueue(TabActivity.this, 4, serviceIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Quoted "mine - privacy policy" label text handed to the policy check.
                    String assetsStr = " \" " + getString(R.string.tab_mine) +
                            " \"  -  \" " +
                            getString(R.string.ad_privacy_policy)
                            + " \" ";
                    boolean loadPolicy = AdHelper.checkPolicyShown(TabActivity.this, assetsStr, false);

                    // Shows at most one prompt per launch, by priority: policy dialog, relogin,
                    // backup dialog, then rating.
                    if (loadPolicy) {
                        // the policy dialog is shown, nothing else this time
                    } else if (AppPrefs.isNeedRelogin(TabActivity.this)) {
                        showReloginDialog();
                    } else if (shouldShowBackup()) {
                        showBackupDialog();
                    } else {
                        RatingHelper ratingHelper = new RatingHelper();
                        // The rating request is also forced when the lowDataMode flag is set.
                        if (ratingHelper.shouldPrompt(TabActivity.this) ||
                                PeriodSettings.getInstance().lowDataMode) {
                            ratingHelper.askForRating(TabActivity.this, new RatingHelper.RatingListener() {
                                @Override
                                public void onDone() {
                                    // After the rating flow, a feedback dialog opens; a submission
                                    // is sent by email and both outcomes are logged.
                                    FeedbackDialog.FeedbackListener feedbackListener = new FeedbackDialog.FeedbackListener() {
                                        @Override
                                        public void onDismissed() {
                                            EventTracker.logSelectContent(TabActivity.this, "Rate Feedback", "cancle");

                                        }

                                        @Override
                                        public void onFeedbackSubmit(String feedback) {
                                            FeedbackMailer.sendFeedbackEmail(TabActivity.this, null, feedback);
                                            EventTracker.logSelectContent(TabActivity.this, "Rate Feedback", "feedback");
                                        }
                                    };
                                    new FeedbackDialog(feedbackListener).showFeedbackDialog(TabActivity.this);
                                    EventTracker.logSelectContent(TabActivity.this, "Rate Feedback", "show");
                                }
                            });
                        }
                    }
                    // Queued whichever prompt branch was taken, so the ad request follows 100 ms
                    // later.
                    mainHandler.sendEmptyMessageDelayed(MSG_AD, 100);
                    break;
                case MSG_AD:
                    showAdDialog();
                    break;
                case MSG_EXIT:
                    exitPending = false;
                    break;
            }
        }
    };

    /**
     * Puts the tutorial video URL into an extra JSON under reminder_video_type. If building the
     * JSON throws, the request goes out without extraJson. The dialog is not cancelable.
     */
    private void showAdDialog() {

        AdHelper.AdRequest adRequest = new AdHelper.AdRequest();
        try {
            JSONObject paras = new JSONObject();
            paras.put(KEY_VIDEO_TYPE, NotificationGuide.getInstance().getTutorialVideoUrl(TabActivity.this));
            adRequest.extraJson = paras.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adRequest.params = AdBuilder.build(TabActivity.this);
        adRequest.url = "https://ad.vendor.example/getbaby";
        adRequest.cancelable = false;
        AdHelper.showRequest(TabActivity.this, adRequest);
    }

    /**
     * Refreshes the home list, month cells and discover list of whichever of those fragments are
     * attached; it pauses nothing.
     */
    private void pauseTabFragments() {
        HomeFragment homeFragment = (HomeFragment) tabFragments[TAB_HOME];
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.refreshHomeList();
        }

        CalendarMonthFragment calendarMonthFragment = (CalendarMonthFragment) tabFragments[TAB_CALENDAR];
        if (calendarMonthFragment != null &&
                calendarMonthFragment.isAdded()) {
            calendarMonthFragment.reloadCells();
        }

        DiscoverFragment discoverFragment = (DiscoverFragment) tabFragments[TAB_DIS];
        if (discoverFragment != null &&
                discoverFragment.isAdded()) {
            discoverFragment.refreshDiscoverList();
        }
    }

    /**
     * Both ad managers are closed after the activity is marked finishing, whether the exit came
     * from exitApp or elsewhere.
     */
    @Override
    public void finish() {
        super.finish();
        StartAdManager.getInstance().closeAd(this);
        ExitAdManager.getInstance().closeAd(this);
    }

    /**
     * Setting the tip count to 1 moves shouldShowBackup to its weekly branch on later launches.
     */
    public void showBackupDialog() {

        EventTracker.logSelectContent(this, screenName, "Backup dialog-show");

        AppPrefs.setBackupTipCount(this, 1);
        BackupDialogActivity.launch(TabActivity.this, REQUEST_BACKUP_DIALOG);
    }


    /**
     * Kick-card results mark the card shown and refresh the tabs. On RESULT_OK the ad activity
     * opens only if an ad view is loaded, and the missing-ad case is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_KICK_CARD:
                SettingsUtils.setKickCardShown(this, true);
                pauseTabFragments();

                if (resultCode == RESULT_OK) {
                    if (KickAdManager.getInstance().hasAdView()) {
                        KickCardAdActivity.start(this);
                    } else {
                        EventTracker.logSelectContent(TabActivity.this, "广告统计", "KickCardAds-noAD");
                    }
                }
                // currentTab is unchanged, so no transaction runs; this call only clears
                // exitPending and updates the tip badges.
                selectTab(currentTab);
                break;

            case REQUEST_REFRESH_TABS:
                pauseTabFragments();
                selectTab(currentTab);
                break;

            case REQUEST_BACKUP_DIALOG:
                if (resultCode == RESULT_OK) {
                    // After the backup dialog returns OK, the user is sent to the mine tab's
                    // sign-in.
                    selectMineTabDelayed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setScreenName() {
        this.screenName = "TabActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab);

        // Symptoms are set up before initTabs creates the tab fragments.
        SymptomUtils.setupSymptoms(this);
        // initial tab views
        initTabs();

        // Home is selected before any restore, so a saved tab index later switches away from it.
        selectTab(TAB_HOME);

        // initial year calendar cells
        YearCellCache.loadCells(this);

        if (locale.getLanguage().toLowerCase().equals("en")) {
            InsightUtil.syncArticles(this, RemoteConfig.getInsightConfig(this), "0000000000_pubic_data/insight/", "https://resource.vendor.example/insight/baby/");
        }


        // Try a start ad when the darkMode flag is set or when today's day number differs from the
        // last-shown day stored in prefs. This limits it to once a day otherwise.
        boolean tryStartAd = PeriodSettings.getInstance().darkMode || DateHelper.dayToYmdNumber(System.currentTimeMillis()) != AppPrefs.getKeyLastShowTime(this);
        if (tryStartAd) {
            // status is true when showAd reports nothing started or the fullscreenAds flag is set,
            // and the exit ad is then preloaded. If an ad shows, today is recorded; if the
            // callback reports none shown, the exit ad is loaded there.
            boolean status = !StartAdManager.getInstance().showAd(this, new BaseInterstitialAdapter.ShowCallback() {
                @Override
                public void onResult(boolean isShown) {
                    if (isShown) {
                        EventTracker.logSelectContent(TabActivity.this, "广告统计", "StartFullScreen-show");
                        AppPrefs.setKeyLastShowTime(TabActivity.this, DateHelper.dayToYmdNumber(System.currentTimeMillis()));
                    } else {
                        ExitAdManager.getInstance().loadAd(TabActivity.this);
                    }
                }
            }) || PeriodSettings.getInstance().fullscreenAds;
            if (status) {
                ExitAdManager.getInstance().loadAd(this);
            }
        }

        Intent intent = getIntent();
        int goSignIn = intent.getIntExtra(EXTRA_GO_SIGN_IN, 0);

        // Sign-in is opened only on a fresh start with the extra set to 1 and no Firebase user. A
        // recreated activity restores its saved tab instead. Any other launch starts the MSG_MAIN
        // chain after 100 ms.
        if (goSignIn == 1 && FirebaseAuth.getInstance().getCurrentUser() == null && savedInstanceState == null) {
            selectMineTabDelayed();
        } else if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt(EXTRA_TAB_INDEX, 0));
        } else {
            mainHandler.sendEmptyMessageDelayed(MSG_MAIN, 100);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                exitApp();
            } else {
                if (currentTab == TAB_HOME) {
                    Fragment[] fragmentArr = this.tabFragments;
                    // An open popup bubble on the home list is closed first, and that back press
                    // is consumed.
                    if (fragmentArr[0] instanceof HomeFragment && ((HomeFragment) fragmentArr[0]).adapter != null
                            && ((HomeFragment) fragmentArr[0]).adapter.getPopup() != null
                            && ((HomeFragment) tabFragments[0]).adapter.getPopup().closeBubble(this)) {
                        EventTracker.logSelectContent(this, "广告统计", "HomeFunny-cancle");
                        return true;
                    }
                    // When the fullscreenAds flag is off and an interstitial already showed today,
                    // only the exit tip appears. Otherwise an exit ad is tried, and the tip
                    // appears if showAd returns false or the callback reports nothing shown. When
                    // the ad shows, today is recorded and no tip is set, so exitPending stays
                    // false.
                    if (!PeriodSettings.getInstance().fullscreenAds && DateHelper.dayToYmdNumber(System.currentTimeMillis()) == AppPrefs.getKeyLastShowTime(this)) {
                        showExitTip();
                    } else if (!ExitAdManager.getInstance().showAd(this, new BaseInterstitialAdapter.ShowCallback() {
                        @Override
                        public void onResult(boolean isShow) {
                            if (isShow) {
                                EventTracker.logSelectContent(TabActivity.this, "广告统计", "ExitFullScreen-show");
                                AppPrefs.setKeyLastShowTime(TabActivity.this, DateHelper.dayToYmdNumber(System.currentTimeMillis()));
                                return;
                            }
                            showExitTip();
                        }
                    })) {
                        showExitTip();
                    }
                } else {
                    // Back on any other tab returns to home instead of exiting.
                    selectTab(TAB_HOME);
                }
            }

            // Every back press is consumed here; exits only happen through exitApp.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For notification launches, a total click event is logged plus one event for each known
        // type code. Other codes log only the total. When the showOvulation flag is set,
        // PinActivity is started with fromBg.
        boolean fromNotification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
        if (fromNotification) {
            int type = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, 0);
            EventTracker.logSelectContent(this, "通知", "点击-总计");
            if (type == 1) {
                EventTracker.logSelectContent(this, "通知", "点击-经期开始");
            } else if (type == 4) {
                EventTracker.logSelectContent(this, "通知", "点击-排卵日");
            } else if (type == 2) {
                EventTracker.logSelectContent(this, "通知", "点击-受孕期");
            } else if (type == 64) {
                EventTracker.logSelectContent(this, "通知", "点击-经期未输入");
            } else if (type == 65) {
                EventTracker.logSelectContent(this, "通知", "点击-叶酸");
            }

            if (PeriodSettings.getInstance().showOvulation) {
                Intent cardIntent = new Intent(this, PinActivity.class);
                cardIntent.putExtra("fromBg", true);
                startActivity(cardIntent);
            }
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under tab_index; onCreate reads it back when the state bundle is present.
        outState.putInt(EXTRA_TAB_INDEX, currentTab);

        super.onSaveInstanceState(outState);
    }

    /**
     * A click on the already selected tab does nothing. initTabs binds this only for indices 0 to
     * 4, so the year case is not reached from there.
     */
    private void bindTabClick(int tabIndex) {
        tabViews[tabIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != tabIndex) {
                    selectTab(tabIndex);
                    switch (tabIndex) {
                        case TAB_HOME:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab home");
                            break;
                        case TAB_CALENDAR:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab calendar month");
                            break;
                        case TAB_REPORT:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab report");
                            break;
                        case TAB_SETTING:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab mine");
                            break;
                        case TAB_DIS:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab dis");
                            break;
                        case TAB_CALENDAR_YEAR:
                            EventTracker.logSelectContent(TabActivity.this, screenName, "click-tab calendar year");
                            break;
                    }
                }
            }
        });
    }


    /**
     * The celsiusUnit flag forces true. With tip count 1, true needs a recorded last backup at
     * least 7 days before today's start. In that case the stored time moves to today, giving a
     * weekly cadence; for example, a backup 10 days ago gives a gap of 10 and true.
     */
    public boolean shouldShowBackup() {
        if (PeriodSettings.getInstance().celsiusUnit) {
            return true;
        }

        if (AppPrefs.getBackupTipCount(this) == 1) {
            long previousBackupTime = SettingsUtils.getLastBackupTime(this);
            boolean need = previousBackupTime != 0;
            if (need) {
                long today = DateHelper.getTodayStartMillis();
                long gap = DateHelper.daysBetween(previousBackupTime, today);
                need = gap >= 7;
                if (need) {
                    SettingsUtils.setLastBackupTime(this, DateHelper.getTodayStartMillis());
                }
            }

            return need;
        } else {
            // Otherwise true only when more periods exist than the stored baseline and no Firebase
            // user is signed in. Once the count exceeds the baseline, the tip count becomes -1,
            // even if a user is signed in.
            boolean need = PeriodSettings.getInstance().getAllPeriods(TabActivity.this)
                    .size() > AppPrefs.getBackupTipBasePeriodCount(TabActivity.this);
            if (need) {
                AppPrefs.setBackupTipCount(this, -1);
                FirebaseUser curUser = null;
                try {
                    curUser = FirebaseAuth.getInstance().getCurrentUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                need = curUser == null;
            }

            return need;
        }
    }

    /**
     * Packs the notification flag, type code and sign-in request as extras that onNewIntent and
     * onCreate read.
     */
    public static void launch(Context context, boolean fromNotification, int type, int goSignin) {
        Intent i = new Intent(context, TabActivity.class);
        i.putExtra(EXTRA_NOTIFICATION, fromNotification);
        i.putExtra(EXTRA_NOTIFICATION_TYPE, type);
        i.putExtra(EXTRA_GO_SIGN_IN, goSignin);
        context.startActivity(i);
    }

    /**
     * exitPending is always cleared. Only a change of index builds one transaction: the selected
     * fragment is shown or added under tag "tab_<index>", other attached fragments are hidden, and
     * icons and label colours are set. A thrown exception is printed, leaving currentTab already
     * updated.
     */
    public void selectTab(int tabIndex) {
        exitPending = false;
        if (currentTab != tabIndex) {
            currentTab = tabIndex;
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Index 1 is handled before index 5, so when the year fragment is selected, the
                // calendar tab is first set inactive and then overwritten as active.
                for (int i = 0; i <= TAB_CALENDAR_YEAR; i++) {
                    if (i == TAB_CALENDAR_YEAR) {
                        if (TAB_CALENDAR_YEAR == currentTab) {
                            if (tabFragments[TAB_CALENDAR_YEAR].isAdded()) {
                                transaction.show(tabFragments[TAB_CALENDAR_YEAR]);
                            } else {
                                transaction.add(R.id.container, tabFragments[TAB_CALENDAR_YEAR], "tab_" + TAB_CALENDAR_YEAR);
                            }
                            tabIcons[TAB_CALENDAR].setImageResource(activeIconIds[TAB_CALENDAR]);
                            tabLabels[TAB_CALENDAR].setTextColor(this.getResources().getColor(R.color.theme_pink));
                        } else if (tabFragments[TAB_CALENDAR_YEAR].isAdded()) {
                            transaction.hide(tabFragments[TAB_CALENDAR_YEAR]);
                        }
                    } else {
                        int textColor = this.getResources().getColor(i == currentTab ? R.color.theme_pink : R.color.black_34);

                        if (i == currentTab) {
                            if (tabFragments[i].isAdded()) {
                                transaction.show(tabFragments[i]);
                            } else {
                                transaction.add(R.id.container, tabFragments[i], "tab_" + i);
                            }
                            tabIcons[i].setImageResource(activeIconIds[i]);
                        } else {
                            if (tabFragments[i].isAdded()) {
                                transaction.hide(tabFragments[i]);
                            }
                            tabIcons[i].setImageResource(inactiveIconIds[i]);
                        }
                        tabLabels[i].setTextColor(textColor);
                    }
                }
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every call, even for the same tab. The discover badge is always hidden. The
        // settings badge is hidden when gender prediction is off or its new flag is set, together
        // with the folic flag; otherwise it shows with a scale animation.
        disTipImage.setVisibility(View.GONE);
        if ((!SettingsUtils.isGenderPredictionEnabled() || AppPrefs.isShowGenderSwitchNew(this)) && AppPrefs.isShowFolic(this)) {
            settingTipImage.clearAnimation();
            settingTipImage.setVisibility(View.GONE);
            return;
        }
        settingTipImage.setVisibility(View.VISIBLE);
        settingTipImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_scale));

    }


}
