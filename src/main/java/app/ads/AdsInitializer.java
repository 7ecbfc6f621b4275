package app.ads;

/**
 * Names of the AdMob adapters the AdRequests ask the mediation library for: banner, native
 * banner, native card and interstitial. No AdMob adapter is part of the app, so the library
 * finds none under these names.
 */
public class AdsInitializer {
    public static final String firstClassName = "app.ads.admob.AdMobBannerAdapter";
    public static final String secondClassName = "app.ads.admob.AdMobNativeBannerAdapter";
    public static final String thirdClassName = "app.ads.admob.AdMobNativeCardAdapter";
    public static final String fourthClassName = "app.ads.admob.AdMobInterstitialAdapter";
}
