/*
 * Preloads and shows a full-screen ad for app exit through one shared instance. loadAd passes
 * several gates before it builds a request list and hands it to an InterstitialLoader held in
 * adHolder: a one-time flag, new users, a once-a-day limit and a cache expiry. showAd hands
 * display to that loader, while load failure or ad close releases it and nulls the field. The next
 * loadAd then starts fresh.
 */
package app.ads.fullscreen;

import android.app.Activity;
import android.content.Context;

import com.google.ads.ADRequestList;

import app.request.AdError;
import app.request.adapter.BaseInterstitialAdapter.ShowCallback;
import app.ads2.AdBuilder;
import ads.listener.AdEventListener;
import ads.loader.InterstitialLoader;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

public class ExitAdManager {
    /**
     * Null until a load starts and again after failure, close or closeAd; a non-null value means
     * an ad is loading or loaded.
     */
    private InterstitialLoader adHolder = null;

    private static ExitAdManager instance;

    /**
     * Created lazily on first use, and every later caller shares the same loader state.
     */
    public static synchronized ExitAdManager getInstance() {
        if (instance == null) {
            instance = new ExitAdManager();
        }
        return instance;
    }

    /**
     * 加载 退出广告
     */
    public void loadAd(final Activity activity) {
        // Skips loading entirely for users flagged by isOneTimeDone or isNewUser.
        if (AppPrefs.isOneTimeDone(activity)) return;
        if (AppPrefs.isNewUser(activity)) return;

        //開關未開啟時 每日只進行一次
        if(!PeriodSettings.getInstance().fullscreenAds) {
            long curDayNumber = DateHelper.dayToYmdNumber(System.currentTimeMillis());
            long lastShowDay = AppPrefs.getKeyLastShowTime(activity);
            if (curDayNumber == lastShowDay) return;
        }

        long now = System.currentTimeMillis();
        // The expiry check runs only when a loader already exists. For example, with lastTime
        // 10000 and expire 5000, calls up to now 15000 return early and a call at 15001 reloads. A
        // lastTime of 0 always reloads.
        if (adHolder != null) {
            long expire = RemoteConfig.getFullAdsCacheTime(activity);
            long lastTime = AppPrefs.getKeyLastLoadTime(activity);
            // 缓存未过期则不重新加载
            if (lastTime != 0 && now <= lastTime + expire) return;
            // The stale loader is released before it is replaced so it does not stay alive
            // alongside the new one.
            adHolder.release(activity);
        }
        // Written through the same AppPrefs accessor as StartAdManager, so a load here also resets
        // the expiry window that StartAdManager checks.
        AppPrefs.setKeyLastLoadTime(activity, now);

        EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "ExitFullScreen-init");
        ADRequestList adRequestList = new ADRequestList(new AdEventListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "ExitFullScreen-onAdLoadFailed");
                // Clearing the holder on failure means the next loadAd skips the expiry check and
                // requests again.
                closeAd(activity);
            }

            @Override
            public void onAdLoad(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "ExitFullScreen-onAdLoad");
            }

            @Override
            public void onAdClosed(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "ExitFullScreen-onAdClosed");
                closeAd(activity);
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "ExitFullScreen-onAdClick");
            }
        });
        boolean childEnabled = RemoteConfig.isChildAdEnabled(activity);
        adRequestList.addAll(AdBuilder.buildInterstitialAds(activity, AdOrderDebug.getDebugFullAdOrder(activity), childEnabled));

        adHolder = new InterstitialLoader(activity, adRequestList);
    }

    public boolean showAd(final Activity activity, ShowCallback showCallback) {
        if (adHolder != null) {
            // The debug flag is true only when debug mode and syncEnabled are both on. Returning
            // true means the call reached the loader, not that an ad appeared; the outcome comes
            // through showCallback.
            adHolder.show(activity, showCallback, AppPrefs.isDebugMode(activity) && PeriodSettings.getInstance().syncEnabled, 3000);
            return true;
        }
        return false;
    }

    public void closeAd(Activity activity) {
        if (adHolder != null) {
            adHolder.release(activity);
            adHolder = null;
        }
    }
}
