/*
 * Public handle for one interstitial placement. It registers the listener on the shared wrapper
 * and passes loading and showing to a single SomaInterstitialRequest. openInterstitialPage only
 * shows an ad once requestAd has produced valid content; otherwise it reports failure. After
 * destroy, both calls do nothing because the request is null.
 */
package net.galdelio.ad.api.interstitial;

import android.content.Context;

import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.listener.InterstitialAdListener;

public class SomaInterstitialAdIns {

    private String adSpace;
    private Context context;
    private SomaInterstitialRequest interstitialRequest = new SomaInterstitialRequest();


    public SomaInterstitialAdIns(Context context, String adSpace, InterstitialAdListener interstitialAdListener) {
        this.context = context;
        this.adSpace = adSpace;
        SomaSdk.getSomaListenerWrapper().setInterstitialAdListener(interstitialAdListener);
    }

    public void destroy() {
        SomaSdk.getSomaListenerWrapper().setInterstitialAdListener(null);

        this.context = null;
        this.interstitialRequest = null;
    }

    public void openInterstitialPage() {
        if (interstitialRequest != null) interstitialRequest.openInterstitialPage(context);
    }

    public void requestAd() {
        if (interstitialRequest != null) interstitialRequest.requestInterstitialAd(context, adSpace);
    }

}
