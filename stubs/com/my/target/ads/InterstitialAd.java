// Stand-in for the myTarget ad SDK (com.my.target): an interstitial that cannot reach the ad server, so each load answers "no fill".
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("no fill", this);
        }
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
