/*
 * Base for the app's screens: it wraps the context in the app locale, colors the status bar,
 * records the current locale and sets analytics user properties, then logs a screen view on each
 * start. Subclasses fill screenName in setScreenName, which onCreate calls before onStart logs it.
 * After each resume, a busy flag stays set for a quarter second so callers can ignore taps during
 * that time.
 */
package lanbevo.getpregnant.getbaby.flo.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.language.LocaleManager;
import app.language.SupportedLanguages;

import app.period.config.PeriodSettings;

import app.backup.EventTracker;

import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True for 250 ms after blockBriefly; the handler clears it when message 0 arrives.
     */
    public boolean busy = false;
    protected String screenName = "";
    public Locale locale;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so busy is reset there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    busy = false;
                    break;
            }
        }
    };

    /**
     * Each call posts another delayed clear without removing earlier ones, so a message from an
     * earlier call can clear busy before this call's 250 ms are up.
     */
    public void blockBriefly() {
        busy = true;
        handler.sendEmptyMessageDelayed(0, 250);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is fixed before onCreate, so the locale wrap has to happen here for
        // resources to load in the chosen language.
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // API 23 and above get a white bar with dark icons, since light-bar icons exist only
            // from that level; API 21 to 22 use the black_15 color instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int origin_color = this.getResources().getColor(R.color.black_15);
                window.setStatusBarColor(origin_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        locale = SupportedLanguages.getCurrentLocale();

        PeriodSettings.getInstance().helpShown = true;

        // Runs before onStart, so screenName is already filled when onStart logs the screen view.
        setScreenName();

        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setUserProperty("language", locale.getLanguage().toLowerCase());
            firebaseAnalytics.setUserProperty("version_name", "1.030.31GP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void setScreenName();

    @Override
    public void onResume() {
        super.onResume();
        blockBriefly();
        PeriodSettings.shouldShowHelpTip(this);
    }

    @Override
    public void onStart() {
        EventTracker.logSelectContent(this, "screenview", screenName);
        super.onStart();
    }
}
