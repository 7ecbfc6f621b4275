/*
 * Holds one native ad loader and its rendered view in a lazily created singleton, so another
 * screen can show an ad that was prepared earlier. attachAdView moves the held view into a
 * container, hasAdView reports whether one is held, and releaseAd destroys the loader and drops
 * the singleton itself.
 */
package lanbevo.getpregnant.getbaby.flo.ads.kick;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.request.loader.AdLoader;

public class KickAdManager {
    private static KickAdManager instance;
    private AdLoader nativeAd;
    private View adView;

    public static synchronized KickAdManager getInstance() {
        if (instance == null) {
            instance = new KickAdManager();
        }
        return instance;
    }

    public boolean attachAdView(ViewGroup container) {
        try {
            if (adView != null) {
                container.removeAllViews();
                // A view can only have one parent, so it is detached from its previous container
                // first. That removes every child of the old parent, not just the ad.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(adView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void releaseAd(Activity activity) {
        if (nativeAd != null) {
            nativeAd.destroy(activity);
            nativeAd = null;
        }
        adView = null;
        // Dropping the instance means later getInstance calls return a new manager with no loader
        // or view.
        instance = null;
    }

    public boolean hasAdView() {
        return adView != null;
    }
}
