/*
 * Callbacks for an interstitial's lifecycle; extending Serializable makes every implementation
 * serializable too.
 */
package net.galdelio.ad.api.listener;

import java.io.Serializable;

public  interface InterstitialAdListener extends Serializable {

    void onInterstitialClicked();

    void onInterstitialDismissed();

    void onInterstitialFailed(String errMsg);

    void onInterstitialLoaded();

    void onInterstitialShown();
}
