/*
 * Callbacks a banner ad reports: click, failure with message, display.
 */
package net.galdelio.ad.api.listener;

public interface BannerAdListener {

    void onBannerAdClick();

    void onBannerAdFailed (String errMsg);

    void onBannerAdPresent ();
}
