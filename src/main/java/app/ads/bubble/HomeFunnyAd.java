/*
 * Supplies the home screen bubble's two ad request lists: a native card and an interstitial. Every
 * listener event is logged through EventTracker under a fixed category string with a HomeFunny
 * event name. A loaded card view is handed to the live bubble manager for display, and a loaded
 * interstitial pauses the bubble. Both checks on bubbleAd drop events that arrive after the bubble
 * has been torn down.
 */
package app.ads.bubble;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.ADRequestList;

import app.ads2.AdBuilder;
import app.request.AdError;
import app.request.listener.AdListener;
import ads.listener.AdEventListener;

import app.backup.AdOrderDebug;
import app.backup.EventTracker;
import app.period.config.RemoteConfig;

import lanbevo.getpregnant.getbaby.flo.R;

public class HomeFunnyAd extends BaseBubbleAd {

    /**
     * Kept only so the interstitial callback can pause the bubble; request building uses the
     * inherited context instead.
     */
    private Activity activity;

    public HomeFunnyAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ADRequestList createCardAd() {
        // Receives the loaded card as a view, which is then placed inside the bubble rather than
        // shown on its own.
        ADRequestList adRequestList = new ADRequestList(new AdListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-NativeCard-onAdLoadFailed");
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-NativeCard-onAdClick");
            }

            @Override
            public void onAdLoaded(Context context, View cardView) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-NativeCard-onAdLoad");
                // bubbleAd is null once the bubble has timed out or closed, so a card that loads
                // late is discarded instead of shown.
                if (bubbleAd != null) {
                    bubbleAd.showNativeAd(cardView);
                }
            }
        });
        // The inherited context is set only by showBubble, so this must not be called before
        // showBubble has run.
        adRequestList.addAll(AdBuilder.buildFunnyMainListDefault(context, R.layout.layout_ad_card_tip, AdOrderDebug.getDebugAdOrder(context)));
        return adRequestList;
    }

    @Override
    public ADRequestList createAd(boolean signForInterstitial) {
        ADRequestList adRequestList = new ADRequestList(new AdEventListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-Interstitial-onAdLoadFailed");
            }

            @Override
            public void onAdLoad(Context context) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-Interstitial-onAdLoad");
                // Pauses the bubble while the interstitial is up, but only when both the manager
                // and the stored activity are still present.
                if (bubbleAd != null && activity != null) {
                    bubbleAd.pause(activity);
                }
            }

            @Override
            public void onAdClosed(Context context) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-Interstitial-onAdClosed");
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(context, "\u5e7f\u544a\u7edf\u8ba1", "HomeFunny-Interstitial-onAdClick");
            }
        });
        // The child-ad flag from remote config is passed through to the builder along with the
        // debug-adjusted full-screen ad order.
        adRequestList.addAll(AdBuilder.buildInterstitialAds(context, AdOrderDebug.getDebugFullAdOrder(context), RemoteConfig.isChildAdEnabled(context)));
        return adRequestList;
    }
}
