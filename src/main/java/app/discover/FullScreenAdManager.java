/*
 * Keeps one interstitial ad loader for the insight screens, held in a lazily created process-wide
 * singleton. load builds the loader, show passes it an activity to display in, and release
 * discards it. The single loader field is the shared state: load builds a new loader only while
 * the field is null. The failure and close listeners both call release, so a failed or finished ad
 * empties the field and the next load can start over. show returns false and never calls back when
 * no loader exists.
 */
package app.discover;

import android.app.Activity;
import android.content.Context;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import com.google.ads.ADRequestList;

import app.request.AdError;
import app.request.adapter.BaseInterstitialAdapter.ShowCallback;
import ads.listener.AdEventListener;
import ads.loader.InterstitialLoader;
import app.ads2.AdBuilder;

public class FullScreenAdManager {

    private static FullScreenAdManager instance;

    private InterstitialLoader fullScreenAd = null;


    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        return instance;
    }

    /**
     * Returns true once the loader has been asked to show, and the outcome arrives later through
     * callback; returns false at once when nothing was loaded. The third argument is true only
     * when debug mode is on and the settings flag syncEnabled is set, and 3000 is passed through
     * to the loader unchanged.
     */
    public boolean show(Activity activity, ShowCallback callback) {
        if (fullScreenAd != null) {
            fullScreenAd.show(activity, callback, AppPrefs.isDebugMode(activity) && PeriodSettings.getInstance().syncEnabled, 3000);
            return true;
        }
        else
            return false;
    }

    public boolean isLoaded() {
        if (fullScreenAd != null)
            return fullScreenAd.isAvailable();
        else
            return false;
    }

    public void load(final Activity activity) {
        // Skipped for users for whom isOneTimeDone or isNewUser is true, and whenever a loader
        // already exists, so repeated calls never stack up loaders.
        if (!AppPrefs.isOneTimeDone(activity) && !AppPrefs.isNewUser(activity) && !isLoaded() && fullScreenAd == null) {
            EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-init");
            ADRequestList adRequestList = new ADRequestList(new AdEventListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError error) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdLoadFailed");
                    // Clearing the field on failure lets a later load call build a fresh request
                    // instead of keeping a dead loader.
                    release(activity);
                }

                @Override
                public void onAdLoad(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdLoad");
                }

                @Override
                public void onAdClosed(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdClosed");
                    release(activity);
                }

                @Override
                public void onAdClick(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdClick");
                }
            });
            // The request list is filled by AdBuilder using the ad order from AdOrderDebug, and
            // the loader is created straight away from that list.
            adRequestList.addAll(AdBuilder.buildInsightAds(activity, AdOrderDebug.getDebugFullAdOrder(activity), true));
            fullScreenAd = new InterstitialLoader(activity, adRequestList);
        }
    }

    public void release(Activity activity) {
        if (fullScreenAd != null) {
            fullScreenAd.release(activity);
            fullScreenAd = null;
        }
    }
}
