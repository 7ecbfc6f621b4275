/*
 * Keeps one shared full-screen ad for the tips flow. loadAd builds an InterstitialLoader only when
 * none exists and the user passes the one-time and new-user gates. Load failure and ad close both
 * release and null the loader, which allows the next loadAd to request again. isReady reports
 * whether the loader holds an available ad, and showAd hands display to it with a callback.
 */
package app.ads.tips;

import android.app.Activity;
import android.content.Context;

import com.google.ads.ADRequestList;

import app.ads2.AdBuilder;
import app.request.AdError;
import app.request.adapter.BaseInterstitialAdapter.ShowCallback;
import ads.listener.AdEventListener;
import ads.loader.InterstitialLoader;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;

public class TipsAdManager {
    private InterstitialLoader adHolder = null;

    private static TipsAdManager instance;

    public static synchronized TipsAdManager getInstance() {
        if (instance == null) {
            instance = new TipsAdManager();
        }
        return instance;
    }

    public boolean showAd(final Activity activity, ShowCallback showCallback) {
        if (adHolder != null) {
            // True means the loader received the show call, with the debug flag on only when debug
            // mode and syncEnabled are both set; whether an ad appeared arrives through
            // showCallback.
            adHolder.show(activity, showCallback, AppPrefs.isDebugMode(activity) && PeriodSettings.getInstance().syncEnabled,3000);
            return true;
        }
        return false;
    }

    public boolean isReady() {
        // Requires both a loader and an ad it reports as available, so a request still in flight
        // reads as not ready.
        return adHolder != null && adHolder.isAvailable();
    }

    /**
     * 加载 提示全屏广告
     */
    public void loadAd(final Activity activity) {
        if (AppPrefs.isOneTimeDone(activity)) return;
        if (AppPrefs.isNewUser(activity)) return;

        // A loader that is loading or loaded is kept as is, with no expiry, until failure or close
        // clears it.
        if (adHolder != null) return;
        closeAd(activity);

        EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-init");
        ADRequestList adRequestList = new ADRequestList(new AdEventListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-onAdLoadFailed");
                // Releasing on failure clears the way for the next loadAd to try again.
                closeAd(activity);
            }

            @Override
            public void onAdLoad(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-onAdLoad");
            }

            @Override
            public void onAdClosed(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-onAdClosed");
                // Once shown and closed, the loader is dropped so the next loadAd fetches a new
                // ad.
                closeAd(activity);
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-onAdClick");
            }
        });
        boolean childEnabled = RemoteConfig.isChildAdEnabled(activity);
        adRequestList.addAll(AdBuilder.buildTipsAds(activity, AdOrderDebug.getDebugFullAdOrder(activity), childEnabled));

        adHolder = new InterstitialLoader(activity, adRequestList);
    }

    public void closeAd(Activity activity) {
        if (adHolder != null) {
            adHolder.release(activity);
            adHolder = null;
        }
    }
}
