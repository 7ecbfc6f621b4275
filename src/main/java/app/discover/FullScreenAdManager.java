package app.discover;

import android.app.Activity;
import android.content.Context;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import com.google.ads.ADRequestList;

public class FullScreenAdManager {

    private static FullScreenAdManager instance;

    private d.e.b.h.d.c_2 fullScreenAd = null;


    public static synchronized FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        return instance;
    }

    public boolean show(Activity activity, d.e.b.h.f.c_2.a_2 callback) {
        if (fullScreenAd != null) {
            fullScreenAd.a(activity, callback, AppPrefs.isDebugMode(activity) && PeriodSettings.getInstance().syncEnabled, 3000);
            return true;
        }
        else
            return false;
    }

    public boolean isLoaded() {
        if (fullScreenAd != null)
            return fullScreenAd.a();
        else
            return false;
    }

    public void load(final Activity activity) {
        if (!AppPrefs.isOneTimeDone(activity) && !AppPrefs.isNewUser(activity) && !isLoaded()) {
            EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-init");
            ADRequestList adRequestList = new ADRequestList(new d.e.b.h.e.b_2() {
                @Override
                public void a(Context context, d.e.b.h.b_2 error) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdLoadFailed");
                    release(activity);
                }

                @Override
                public void b(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdLoad");
                }

                @Override
                public void c(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdClosed");
                    release(activity);
                }

                @Override
                public void a(Context context) {
                    EventTracker.logSelectContent(activity, "广告统计", "InsightFullScreen-onAdClick");
                }
            });
            adRequestList.addAll(d.e.c.a_2.c(activity, AdOrderDebug.getDebugFullAdOrder(activity), true));
            fullScreenAd = new d.e.b.h.d.c_2(activity, adRequestList);
        }
    }

    public void release(Activity activity) {
        if (fullScreenAd != null) {
            fullScreenAd.a(activity);
            fullScreenAd = null;
        }
    }
}
