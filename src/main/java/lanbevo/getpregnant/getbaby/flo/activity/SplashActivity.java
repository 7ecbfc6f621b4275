/*
 * Startup screen that prepares app-wide services and then routes the user on. onCreate sets
 * analytics properties and window styling by SDK level, and starts ads, caches, rescheduling and
 * version checks. It also reads and logs how the app was opened from a notification. Only then
 * does it inflate the layout and run a two-step intro animation. When the animation ends, message
 * 1 calls navigateNext, which sends a first launch to a welcome screen. Others go to PinActivity
 * when the stored user has a non-empty password (PIN), and to TabActivity otherwise. Key presses are
 * swallowed throughout.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.feedback.util.AdConfig;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.language.LocaleManager;
import app.language.SupportedLanguages;
import app.tips.TipsManager;

import app.alarm.PeriodCache;
import app.alarm.UpdateScheduler;
import app.backup.SymptomUtils;
import app.backup.VersionChecker;
import app.backup.EventTracker;
import app.feedback.util.ScreenUtils;
import app.backup.SettingsUtils;
import app.backup.AppPrefs;

import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.ads.fullscreen.StartAdManager;
import app.ads.fullscreen.ExitAdManager;
import app.database.DataAccess;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.pin.PinActivity;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class SplashActivity extends AppCompatActivity {
    private ImageView backgroundView;
    private boolean fromNotification;
    /**
     * True when the "uid" preference is absent (-1), which decides the welcome route in
     * navigateNext.
     */
    private boolean isFirstLaunch;
    /**
     * Reads fromNotification and notificationType when the message arrives; onCreate sets both
     * before the animation can send it.
     */
    private Handler navHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SplashActivity.this.navigateNext(fromNotification, notificationType);
                    return;
                default:
                    return;
            }
        }
    };
    private int notificationType;
    private ImageView starView;
    private ImageView titleView;

    private void loadImages() {
        try {
            // Any Exception or Error, including running out of memory, falls back to a plain
            // theme-colour background, and the failure is logged.
            this.backgroundView.setImageResource(R.drawable.bg_welcome);
            this.starView.setImageResource(R.drawable.ic_welcome_star);
            this.titleView.setImageResource(R.drawable.ic_app_name);
        } catch (Exception | Error e) {
            this.backgroundView.setImageResource(R.color.theme_pink);
            EventTracker.logSelectContent(this, "OOM", "SplashActivity");
        }
        // Posted so the animation runs after layout, once starView has a real position and height
        // rather than zeros.
        this.backgroundView.post(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.animateIntro();
            }
        });
    }

    private void animateIntro() {
        this.titleView.setAlpha(0.0f);
        // Example: star at y 300 and 80 tall starts at 220. The title fades in over 2000 ms, then
        // the star slides 80 down to 300 over 1000 ms, about three seconds before navigating.
        final float originalStarY = this.starView.getY();
        final int starHeight = this.starView.getHeight();
        this.starView.setY(originalStarY - ((float) starHeight));
        this.titleView.animate().alpha(1.0f).setDuration(2000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                SplashActivity.this.starView.animate().translationYBy((float) starHeight).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SplashActivity.this.navHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        }).start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else, so resources resolve through
        // LocaleManager's locale.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics failures are only printed and never stop startup.
        try {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
            fa.setUserProperty("language", SupportedLanguages.getCurrentLocale().getLanguage().toLowerCase());
            fa.setUserProperty("version_name", "1.030.31GP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Window styling differs by SDK level: 28 and up changes cutout mode and flags, 23 to 27
        // and 21 to 22 set different UI flags with a transparent status bar, and older versions
        // change nothing.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = 1;
                getWindow().addFlags(67108864);
                getWindow().setAttributes(attributes);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(9472);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(1280);
            window.setStatusBarColor(0);
        }
        // All startup work runs here on the main thread, before the layout is inflated.
        AdConfig.getInstance().loadAds(this);
        TipsManager.getInstance().openTips(this);
        TipsManager.getInstance().setFirstOpen(true);
        this.isFirstLaunch = SettingsUtils.getPreferences(this).getInt("uid", -1) == -1;
        StartAdManager.getInstance().loadAd(this);
        // The exit ad loads only when PeriodSettings enables full-screen ads.
        if (PeriodSettings.getInstance().fullscreenAds) {
            ExitAdManager.getInstance().loadAd(this);
        }
        PeriodCache.getInstance();
        PeriodCache.getInstance().refreshCache(this, false);
        UpdateScheduler.getInstance().rescheduleAll(this);
        new VersionChecker().checkAndRecordVersion(this);
        SymptomUtils.localizeSavedSymptoms(this);
        Intent intent = getIntent();
        // Defaults are false and 0, so a normal launch logs nothing and passes 0 on to
        // TabActivity.
        this.fromNotification = intent.getBooleanExtra("notification", false);
        this.notificationType = intent.getIntExtra("notification_type", 0);
        if (this.fromNotification) {
            // analytics event per notification type that opened the app
            EventTracker.logSelectContent(this, "通知", "点击-总计");
            // Types without a case log only the total event above.
            switch (this.notificationType) {
                case 1:
                    EventTracker.logSelectContent(this, "通知", "点击-经期开始");
                    break;
                case 2:
                    EventTracker.logSelectContent(this, "通知", "点击-受孕期");
                    break;
                case 4:
                    EventTracker.logSelectContent(this, "通知", "点击-排卵日");
                    break;
                case 64:
                    EventTracker.logSelectContent(this, "通知", "点击-经期未输入");
                    break;
                case 65:
                    EventTracker.logSelectContent(this, "通知", "点击-叶酸");
                    break;
                case 66:
                    EventTracker.logSelectContent(this, "通知", "点击-胎动");
                    break;
                default:
                    break;
            }
        }
        setContentView(R.layout.activity_splash);
        initViews();
        loadImages();
    }

    @Override
    public void onStart() {
        EventTracker.logSelectContent(this, "screenview", "SplashActivity");
        super.onStart();
    }

    private void initViews() {
        this.backgroundView = findViewById(R.id.iv_bg);
        this.starView = findViewById(R.id.iv_star);
        if (Build.VERSION.SDK_INT >= 21) {
            // Pushes the star below the status bar, which the window styling above lets content
            // draw under.
            this.starView.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        this.titleView = findViewById(R.id.iv_text);
    }

    private void navigateNext(boolean fromNotification, int notificationType) {
        User user;
        AppPrefs.setLastOpenTime(this);
        // A first launch skips the user lookup. RemoteConfig and the current locale choose between
        // the chat-style and plain welcome screens.
        if (this.isFirstLaunch) {
            AppPrefs.setIsNewUser(this, true);
            if (RemoteConfig.shouldUseWelcomeType(this, SupportedLanguages.getCurrentLocale())) {
                WelcomeChatActivity.launch(this);
            } else {
                WelcomeActivity.launch(this);
            }
            finish();
            overridePendingTransition(0, R.anim.activity_fade_out);
            return;
        }
        AppPrefs.setIsNewUser(this, false);
        // Tries queryUser first and falls back to getUser for the same uid. If both give null,
        // TabActivity opens without a PIN check.
        User user2 = DataAccess.queryUser(this, SettingsUtils.getUid(this), false);
        if (user2 == null) {
            user = DataAccess.getUser(this, SettingsUtils.getUid(this));
        } else {
            user = user2;
        }
        if (user != null) {
            // Only a non-empty password (the PIN) sends the user to PinActivity, which gets no
            // notification extras.
            String password = user.getPassword();
            if (password == null || password.equals("")) {
                TabActivity.launch(this, fromNotification, notificationType, 0);
            } else {
                startActivity(new Intent(this, PinActivity.class));
            }
        } else {
            TabActivity.launch(this, fromNotification, notificationType, 0);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, back included, so the splash cannot be left by keys before
        // navigation.
        return true;
    }
}
