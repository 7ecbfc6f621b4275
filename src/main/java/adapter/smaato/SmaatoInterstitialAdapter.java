/*
 * Loads and shows a full-screen interstitial from the Soma ad SDK. load checks the request and
 * reads publisher_id and space_id from its extras, then SmaatoSdkInitializer sets up the SDK. On
 * success, requestInterstitial creates the SDK interstitial and requests an ad. The listener keeps
 * the adLoaded flag in step with the ad's life: cleared before each request, set when the ad loads
 * and cleared when it is dismissed. isReady and show depend on that flag, so show opens the page
 * only after a load event and before a dismissal.
 */
package adapter.smaato;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import net.galdelio.ad.api.interstitial.SomaInterstitialAdIns;
import net.galdelio.ad.api.listener.InterstitialAdListener;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BaseInterstitialAdapter;
import ads.mediation.core.analytics.AdAnalytics;

public class SmaatoInterstitialAdapter extends BaseInterstitialAdapter {
    String adUnitId = "";
    String publisherId = "";
    String spaceId = "";
    AdRequestParams serverParams;
    SomaInterstitialAdIns interstitialAd;
    /**
     * True only between onInterstitialLoaded and the next dismissal or new request; written from
     * SDK listener callbacks.
     */
    boolean adLoaded = false;

    @Override
    public boolean isReady() {
        try {
            // Both the instance and the loaded flag are required, since the instance exists from
            // the moment the request starts.
            if(interstitialAd != null && adLoaded){
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    @Override
    public void show(Activity activity, ShowCallback callback) {
        // The callback always receives a result: false when nothing was ready or opening the page
        // threw.
        boolean success = false;
        try {
            if(isReady()){
                interstitialAd.openInterstitialPage();
                success = true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if(callback != null){
            callback.onResult(success);
        }

    }

    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback callback) {
        AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:load");
        // Without a callback there is no way to report the failure, so it throws; other missing
        // inputs fail through the callback.
        if(activity == null || adRequest == null || adRequest.getParams() == null ||callback == null){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoInterstitial:Please check MediationListener is right.");
            }

            callback.onAdLoadFailed(activity,new AdError("SmaatoInterstitial:Please check params is right."));
            return;
        }
        this.serverParams = adRequest.getParams();
        if(this.serverParams.getExtras() != null) {
            this.publisherId = this.serverParams.getExtras().getString("publisher_id", "");
            this.spaceId = this.serverParams.getExtras().getString("space_id", "");
        }
        // An absent or empty id fails the load here instead of reaching the SDK.
        if(TextUtils.isEmpty(this.publisherId) || TextUtils.isEmpty(this.spaceId)){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoInterstitial:Please check publisher_id and space_id are right.");
            }
            callback.onAdLoadFailed(activity,new AdError("SmaatoInterstitial:please check publisher_id and space_id"));
            return;
        }
        this.adUnitId = this.spaceId;

        SmaatoSdkInitializer.initialize(activity, this.publisherId, new SdkInitCallback() {
            @Override
            public void onInitResult(boolean success) {
                if (success) {
                    requestInterstitial(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onAdLoadFailed(activity,
                                new AdError("SmaatoInterstitial:Smaato has not been inited or is initing"));
                    }
                }
            }
        });
    }

    private void requestInterstitial(final Activity activity, final AdListener.AdEventCallback callback) {
        try {
            // The application context is passed rather than the activity; the activity is still
            // captured for the callbacks and logging.
            interstitialAd = new SomaInterstitialAdIns(activity.getApplicationContext(), spaceId, new InterstitialAdListener() {
                @Override
                public void onInterstitialClicked() {
                     AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:onInterstitialClicked");
                     if(callback != null){
                         callback.onAdClicked(activity);
                     }
                }

                @Override
                public void onInterstitialDismissed() {
                    AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:onInterstitialDismissed");
                    // Clearing here makes isReady false after the ad is closed, so a later show
                    // reports false until a new load completes.
                    adLoaded = false;
                    if(callback != null){
                        callback.onAdClosed(activity);
                    }
                }

                @Override
                public void onInterstitialFailed(String s) {
                    AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:onFailedToLoadAd:"+s);
                    if(callback != null){
                        callback.onAdLoadFailed(activity,new AdError("SmaatoInterstitial:onFailedToLoadAd:"+s));
                    }
                }

                @Override
                public void onInterstitialLoaded() {
                    AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:onInterstitialLoaded");
                    adLoaded = true;
                    if(callback != null){
                        // Interstitials pass no view; display happens later through show.
                        callback.onAdLoaded(activity, (View) null);
                    }
                }

                @Override
                public void onInterstitialShown() {
                    AdAnalytics.getInstance().log(activity,"SmaatoInterstitial:onInterstitialShown");
                }
            });
            // Reset before requesting so a reused adapter does not report ready for the previous
            // ad while the new request is pending.
            adLoaded = false;
            interstitialAd.requestAd();
        } catch (Throwable throwable) {
            AdAnalytics.getInstance().logThrowable(activity,throwable);
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoInterstitial:load exception, please check log"));
            }
        }

    }

    @Override
    public void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // Only the reference is dropped; afterwards isReady returns false because the
                // instance is null.
                interstitialAd = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getAdapterInfo() {
        // Uses the space id once load has accepted the ids, otherwise the empty initial value.
        return "SmaatoInterstitial@"+formatId(adUnitId);
    }
}
