/*
 * Loads a banner ad from the Soma ad SDK for the mediation layer. load validates the request,
 * reads publisher_id and space_id from the request extras, then asks SmaatoSdkInitializer to set
 * up the SDK with the publisher id. Only when that succeeds does createBannerView build the SDK
 * banner view for the space id. The view's listener forwards present, failure and click events to
 * the caller's AdEventCallback, logs each one to AdAnalytics, and hands the view itself over when
 * the ad loads. Fields carry the parsed ids and the view between these steps.
 */
package adapter.smaato;

import android.app.Activity;
import android.text.TextUtils;

import net.galdelio.ad.api.bannerad.SomaBannerAdView;
import net.galdelio.ad.api.listener.BannerAdListener;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BannerAdapterBase;
import ads.mediation.core.analytics.AdAnalytics;

public class SmaatoBannerAdapter extends BannerAdapterBase {
    /**
     * Set to the space id only after both ids pass the empty check; it stays empty otherwise and
     * is what getAdapterInfo reports.
     */
    String adUnitId = "";
    String publisherId = "";
    String spaceId = "";
    AdRequestParams serverParams;
    SomaBannerAdView bannerView;

    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback callback) {
        AdAnalytics.getInstance().log(activity,"SmaatoBanner:load");
        // A null callback cannot be told of the failure, so it throws; any other missing argument
        // is reported through the callback and load stops.
        if(activity == null || adRequest == null || adRequest.getParams() == null ||callback == null){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoBanner:Please check MediationListener is right.");
            }

            callback.onAdLoadFailed(activity,new AdError("SmaatoBanner:Please check params is right."));
            return;
        }
        this.serverParams = adRequest.getParams();
        // Without extras both ids keep their prior values (empty on a fresh adapter), so the check
        // below fails the load.
        if(this.serverParams.getExtras() != null) {
            this.publisherId = this.serverParams.getExtras().getString("publisher_id", "");
            this.spaceId = this.serverParams.getExtras().getString("space_id", "");

        }
        if(TextUtils.isEmpty(this.publisherId) || TextUtils.isEmpty(this.spaceId)){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoBanner:Please check publisher_id and space_id are right.");
            }
            callback.onAdLoadFailed(activity,new AdError("SmaatoBanner:please check publisher_id and space_id"));
            return;
        }
        this.adUnitId = this.spaceId;

        // Initialization is asynchronous and may also refuse, for example while another adapter is
        // still initializing, which arrives here as false.
        SmaatoSdkInitializer.initialize(activity, this.publisherId, new SdkInitCallback() {
            @Override
            public void onInitResult(boolean success) {
                if (success) {
                    createBannerView(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onAdLoadFailed(activity,
                                new AdError("SmaatoBanner:Smaato has not been inited or is initing"));
                    }
                }
            }
        });
    }

    private void createBannerView(final Activity activity, final AdListener.AdEventCallback callback) {
        try {
            bannerView = new SomaBannerAdView(activity, this.spaceId, new BannerAdListener() {
                @Override
                public void onBannerAdClick() {
                    if(callback != null){
                        callback.onAdClicked(activity);
                    }
                    AdAnalytics.getInstance().log(activity,"SmaatoBanner:onBannerAdClick");
                }

                @Override
                public void onBannerAdFailed(String s) {
                    if(callback != null){
                        callback.onAdLoadFailed(activity,new AdError("SmaatoBanner:onAdFailedToLoad,"+s));
                    }
                    AdAnalytics.getInstance().log(activity,"SmaatoBanner:onAdFailedToLoad,"+s);
                }

                @Override
                public void onBannerAdPresent() {
                    if(callback != null){
                        // Hands over the banner view stored by createBannerView; the field is read
                        // when this event fires.
                        callback.onAdLoaded(activity, bannerView);
                    }
                    AdAnalytics.getInstance().log(activity,"SmaatoBanner:onAdLoaded");
                }
            });
        } catch (Throwable throwable) {
            // Any failure while constructing the view is reported as a load failure and logged,
            // not rethrown.
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoBanner:load exception, please check log"));
            }
            AdAnalytics.getInstance().logThrowable(activity,throwable);
        }

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroy(Activity activity) {
        // Drops the reference only; no SDK teardown call is made here.
        try {
            if (bannerView != null) {
                bannerView = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getAdapterInfo() {
        return "SmaatoBanner@"+formatId(adUnitId);
    }
}
