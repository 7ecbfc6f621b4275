/*
 * Sets up process-wide state when the application starts: SDK and Firebase setup, the supported
 * language list and saved language, ad and feedback settings on a background thread, tip event
 * routing, and a few PeriodSettings flags drawn from remote config and random numbers. Lifecycle
 * callbacks keep a list of live activities and a count of started ones. When that count rises from
 * zero, the app is treated as returning to the foreground and may send the user to the PIN screen.
 * When it falls back to zero, session duration and article-reading stats are logged. Static fields
 * on ArticleDetailActivity and the PeriodSettings singleton are the state these callbacks share.
 */
package lanbevo.getpregnant.getbaby.flo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.insight.ui.detail.ArticleDetailActivity;

import app.article.action.ActionHandlerHolder;

import app.feedback.util.AdConfig;

import com.google.firebase.FirebaseApp;

import ads.analytics.FirebaseEventLogger;
import sdk.common.init.SdkInit;

import app.language.LanguagePreferences;
import app.language.LocaleManager;
import app.language.SupportedLanguages;

import app.tips.TipsManager;

import tips.util.EventCallback;
import tips.util.TipsEvents;

import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.EventTracker;
import app.backup.SettingsUtils;

import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

import app.database.DataAccess;

import app.discover.InsightAdController;

import app.ads.tips.TipListAdAdapter;
import app.ads.tips.TipsFullScreenAdapter;

import tips.ads.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.SplashActivity;
import lanbevo.getpregnant.getbaby.flo.activity.WelcomeActivity;
import lanbevo.getpregnant.getbaby.flo.activity.WelcomeChatActivity;
import lanbevo.getpregnant.getbaby.flo.activity.pin.BasePinActivity;
import lanbevo.getpregnant.getbaby.flo.activity.pin.PinActivity;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class App extends MultiDexApplication {

    /**
     * Live activities in creation order, newest last; each is added at most once on create and
     * removed on destroy, and the last element is read as the top activity when the app returns to
     * the foreground.
     */
    private ArrayList<Activity> activityStack;

    /**
     * Number of activities between onStart and onStop; a change from 0 to 1 marks a return to the
     * foreground and a change from 1 to 0 marks going to the background.
     */
    private int startedActivities = 0;

    /**
     * Wall-clock milliseconds at which the current foreground session began; read when the count
     * drops to zero to compute the logged duration.
     */
    private long startTime = 0L;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleManager.applySavedLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInit.init(this);

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            FirebaseApp.initializeApp(this);
        }

        // initLibraries runs before loadLocale and before the current locale is read for AdConfig
        // and TipsManager, so those reads happen after the language list and saved index are set.
        initLibraries();

        LocaleManager.loadLocale(this);

        // Nothing in onCreate waits for this thread to finish, so the AdConfig values below are
        // written some time after onCreate continues.
        new Thread() {
            @Override
            public void run() {
                ActionHandlerHolder.getInstance().setHandler(new InsightAdController(App.this));

                AdConfig.getInstance().setLanguage(App.this, SupportedLanguages.getCurrentLocale().getLanguage());
                AdConfig.getInstance().setFeedbackUrl(App.this, "http://feedback.example/feedback_email_fpc.php");
                AdConfig.getInstance().setFeedbackEmail(App.this, "support@mail.example");
                AdConfig.getInstance().setDebugMode(App.this, AppPrefs.isDebugMode(App.this));
                AdConfig.getInstance().setTestMode(App.this, false);
                AdConfig.getInstance().setFileProviderAuthority(App.this, App.this.getString(R.string.fileprovider));
                AdConfig.getInstance().setVersionName(App.this, String.valueOf(31));
                AdConfig.getInstance().setMaxRetries(App.this, 0);
                AdConfig.getInstance().setPlatformId(App.this, 1);
                AdConfig.getInstance().setTimeout(App.this, 8);
            }
        }.start();
        TipsManager.getInstance().setLocale(this, SupportedLanguages.getCurrentLocale());
        AdManager.getInstance().setAds(new TipListAdAdapter(), new TipsFullScreenAdapter());
        // Every tip event is forwarded to Firebase with its parallel key and value arrays
        // unchanged.
        TipsEvents.listener = new EventCallback() {
            @Override
            public void track(Context context, String event, String[] keys, Object[] values) {
                FirebaseEventLogger.logEventWithParams(context, event, keys, values);
            }
        };

        // Created before the callbacks are registered, so the first activity created is recorded.
        activityStack = new ArrayList<>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The contains check keeps each activity in the list once, so the single remove in
                // onActivityDestroyed clears it fully.
                if (activityStack != null && !activityStack.contains(activity))

                    activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityStack != null && activityStack.contains(activity))

                    activityStack.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // First start after no activity was visible, either at launch or on return from
                // background: the per-session reading stats are reset, and the app may be locked
                // behind the PIN screen.
                if (startedActivities == 0) {
                    startTime = System.currentTimeMillis();
                    ArticleDetailActivity.totalReadTime = 0;
                    if (ArticleDetailActivity.viewedArticles != null) {
                        ArticleDetailActivity.viewedArticles.clear();
                    }
                    PeriodSettings.getInstance().helpShown = true;
                    // showCalendarGrid is only set after this block, so the value read here comes
                    // from earlier starts; an activity other than SignInHubActivity must have
                    // started before for the PIN check to run.
                    if (activityStack.size() > 0 && PeriodSettings.getInstance().showCalendarGrid) {
                        Activity topActivity = activityStack.get(activityStack.size() - 1);
                        // No PIN screen is launched when the top activity is the splash screen or
                        // already a PIN screen, which avoids stacking a second PIN prompt.
                        if (!(topActivity instanceof SplashActivity) && !(topActivity instanceof BasePinActivity)) {
                            // 判断如果有密码进来显示输入密码弹框
                            User user = DataAccess.getUser(App.this, SettingsUtils.getUid(App.this));
                            // A missing user, a null password or an empty password all mean no PIN
                            // is set, so nothing is launched.
                            if (user != null && user.getPassword() != null && !user.getPassword().equals("")) {
                                // 已经设置过密码
                                PeriodSettings.getInstance().showOvulation = true;
                                Intent intent = new Intent(App.this, PinActivity.class);
                                // The fromBg extra marks this launch as coming from the
                                // foreground-return path rather than from a normal screen flow.
                                intent.putExtra("fromBg", true);
                                activity.startActivity(intent);
                            }
                        }
                    }

                }
                // Incremented after the zero test so that test sees the count as it was before
                // this start.
                startedActivities++;
                // A start of an activity whose simple class name is SignInHubActivity leaves the
                // flag as it is.
                if (!activity.getClass().getSimpleName().equals("SignInHubActivity")) {
                    PeriodSettings.getInstance().showCalendarGrid = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    // Integer division truncates to whole seconds, so 2,750 ms logs 2 and any
                    // session under one second gives 0 and is not logged.
                    long duration = (System.currentTimeMillis() - startTime) / 1000;//second
                    if (duration > 0) {
                        EventTracker.logSelectContent(App.this, "App_duration", String.valueOf(duration));
                    }
                    if (ArticleDetailActivity.totalReadTime > 0) {
                        EventTracker.logSelectContent(App.this, "insight_duration", String.valueOf(ArticleDetailActivity.totalReadTime));
                    }
                    if (ArticleDetailActivity.viewedArticles != null && ArticleDetailActivity.viewedArticles.size() > 0) {
                        EventTracker.logSelectContent(App.this, "insight_number", String.valueOf(ArticleDetailActivity.viewedArticles.size()));
                    }
                    PeriodSettings.getInstance().helpShown = false;

                    // && binds tighter than ||, so a WelcomeChatActivity is finished whenever it
                    // is the last one stopped, while a WelcomeActivity is finished only when
                    // hideMenses is false.
                    if (activity instanceof WelcomeActivity && !PeriodSettings.getInstance().hideMenses || activity instanceof WelcomeChatActivity) {
                        activity.finish();
                    }
                }


            }
        });

        // nextInt(100) yields 0 to 99, so a chance of 30 sets remindersOn for 30 of the 100
        // values; a chance of 0 never sets it, and 100 or more always does.
        if ((new Random()).nextInt(100) < RemoteConfig.getFunnyRateChance(this)) {
            PeriodSettings.getInstance().remindersOn = true;
        } else {
            PeriodSettings.getInstance().remindersOn = false;
        }

        PeriodSettings.getInstance().lastCycleDay = RemoteConfig.pickAppWallType(this);

        // nextInt(2) gives 0 or 1 with equal odds.
        PeriodSettings.getInstance().cycleLength = (new Random()).nextInt(2);
    }

    private void initLibraries() {
        // Registers the languages in a fixed order; the saved language indexes read below are
        // passed to LocaleManager.setLanguage.
        SupportedLanguages.setSupportedLanguages(
                SupportedLanguages.getEnglish(),
                SupportedLanguages.getFrench(),
                SupportedLanguages.getItalian(),
                SupportedLanguages.getGerman(),
                SupportedLanguages.getSpanish(),
                SupportedLanguages.getKorean(),
                SupportedLanguages.getJapanese(),
                SupportedLanguages.getTraditionalChinese(),
                SupportedLanguages.getSimplifiedChinese(),
                SupportedLanguages.getArabic(),
                SupportedLanguages.getRussian(),
                SupportedLanguages.getIndonesian(),
                SupportedLanguages.getTurkish(),
                SupportedLanguages.getPortuguese(),
                SupportedLanguages.getDutch(),
                SupportedLanguages.getPolish()
        );

        // A value of -1 takes the first-run path: the index is read from LanguagePreferences and
        // copied into SettingsUtils without calling setLanguage, while any other value is applied
        // through LocaleManager.
        int savedLanguageIndex =
                SettingsUtils.getSavedLanguageIndex(this);
        if (savedLanguageIndex == -1) {
            savedLanguageIndex = LanguagePreferences.loadLanguageIndex(this);
            SettingsUtils.setSavedLanguageIndex(this, savedLanguageIndex);
        } else {
            LocaleManager.setLanguage(this, savedLanguageIndex);
        }

        // Reached only when LanguagePreferences also returned -1. On a right-to-left layout whose
        // current language is not Arabic, index 0 is then written to LanguagePreferences, while
        // SettingsUtils keeps the -1 stored just above.
        if (savedLanguageIndex == -1 && AppUtils.isRtlLayout(this)) {
            if (!SupportedLanguages.getCurrentLocale().getLanguage().toLowerCase().equals("ar")) {
                LanguagePreferences.saveLanguageIndex(this, 0);
            }
        }

        SupportedLanguages.setDebugEnabled(true);
    }

}
