/*
 * Adapts TipsAdManager's shared full-screen ad to the tips AdProvider interface. Readiness,
 * preloading and cleanup pass straight to the manager. show gives the listener exactly one result:
 * the callback's value when the manager accepted the show, otherwise false.
 */
package app.ads.tips;

import android.app.Activity;
import android.view.ViewGroup;

import app.request.adapter.BaseInterstitialAdapter.ShowCallback;

import app.backup.EventTracker;

import tips.ads.AdContent;
import tips.ads.AdListener;
import tips.ads.AdProvider;

public class TipsFullScreenAdapter extends AdProvider {

    public TipsFullScreenAdapter() {
    }

    @Override
    public boolean isReady() {
        return TipsAdManager.getInstance().isReady();
    }

    @Override
    public void preload(Activity activity) {
        TipsAdManager.getInstance().loadAd(activity);
    }

    @Override
    public void show(final Activity activity, final AdListener listener) {
        boolean ret = TipsAdManager.getInstance().showAd(activity, new ShowCallback() {
            @Override
            public void onResult(boolean b) {
                // The show event is logged only for a successful result, but the listener hears
                // either outcome.
                if (b) {
                    EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipsFullScreen-show");
                }
                listener.onResult(b);
            }
        });
        // With no loader, showAd never calls the callback, so false is reported here instead.
        if (!ret) {
            listener.onResult(false);
        }
    }

    @Override
    public void removeListener(Activity activity) {
        TipsAdManager.getInstance().closeAd(activity);
    }

    @Override
    public boolean show(Activity activity, ViewGroup viewGroup, AdContent content) {
        // This full-screen provider never embeds into a container, so the in-layout variant always
        // reports false.
        return false;
    }
}
