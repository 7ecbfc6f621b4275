/*
 * Loads a native ad from the Soma ad SDK and renders it as a card with title, description, action
 * text, an icon and a cover image. load reads publisher_id, space_id and an optional layout_id
 * from the request extras, and SmaatoSdkInitializer sets up the SDK. requestNativeCard then
 * requests the ad, and renderNativeCard fills the card layout. Icon and cover load asynchronously,
 * and the success report is tied to the images: with a cover URL the cover load reports, otherwise
 * the icon load reports. The card view itself is handed to the caller, with the SDK impression
 * reported right after.
 */
package adapter.smaato;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.nativead.SomaNativeAdIns;
import net.galdelio.ad.api.nativead.SomaNativeResponse;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BaseNativeCardAdapter;
import ads.mediation.core.analytics.AdAnalytics;
import ads.mediation.core.image.ImageLoader;

import lanbevo.getpregnant.getbaby.flo.R;

public class SmaatoNativeCardAdapter extends BaseNativeCardAdapter {

    String adUnitId = "";
    String publisherId = "";
    String spaceId = "";
    AdRequestParams serverParams;
    SomaNativeAdIns nativeAd;
    int layoutId = R.layout.ad_native_card;
    /**
     * Kept as fields and set on each render, so the image callbacks write into the most recently
     * rendered card.
     */
    ImageView iconView;
    ImageView coverView;
    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback callback) {
        AdAnalytics.getInstance().log(activity,"SmaatoNativeCard:load");
        if(activity == null || adRequest == null || adRequest.getParams() == null ||callback == null){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoNativeCard:Please check MediationListener is right.");
            }

            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:Please check params is right."));
            return;
        }
        this.serverParams = adRequest.getParams();
        if(this.serverParams.getExtras() != null) {
            this.publisherId = this.serverParams.getExtras().getString("publisher_id", "");
            this.spaceId = this.serverParams.getExtras().getString("space_id", "");
            // Absent keys keep the default card layout; a replacement layout must supply the
            // title, description and action button ids, or rendering throws and the load fails.
            this.layoutId = this.serverParams.getExtras().getInt("layout_id", R.layout.ad_native_card);

        }
        if(TextUtils.isEmpty(this.publisherId) || TextUtils.isEmpty(this.spaceId)){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoNativeCard:Please check publisher_id and space_id are right.");
            }
            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:please check publisher_id and space_id"));
            return;
        }
        this.adUnitId = this.spaceId;

        // The initializer is shared with the other adapters, so it may answer false at once while
        // another initialization is in flight.
        SmaatoSdkInitializer.initialize(activity, publisherId, new SdkInitCallback() {
            @Override
            public void onInitResult(boolean success) {
                if (success) {
                    requestNativeCard(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onAdLoadFailed(activity,
                                new AdError("SmaatoNativeCard:Smaato has not been inited or is initing"));
                    }
                }
            }
        });
    }

    private void requestNativeCard(final Activity activity,final AdListener.AdEventCallback callback) {
        try {
            nativeAd = new SomaNativeAdIns(activity, spaceId, new NativeAdListener() {
                @Override
                public void onNativeAdFail(String s) {
                    if(callback != null){
                        callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:onAdFailedToLoad,"+s));
                    }
                    AdAnalytics.getInstance().log(activity,"SmaatoNativeCard:onAdFailedToLoad,"+s);
                }

                @Override
                public void onNativeAdLoaded(SomaNativeResponse somaNativeResponse) {
                    // A null response becomes a load failure instead of reaching rendering.
                    if(somaNativeResponse == null){
                        if(callback != null){
                            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:onAdFailedToLoad, adbean == null"));
                        }
                        AdAnalytics.getInstance().log(activity,"SmaatoNativeCard:onAdFailedToLoad, adbean == null");
                        return;
                    }
                    renderNativeCard(activity,somaNativeResponse, callback);
                }
            });

            // Outcomes arrive through the listener; construction or request errors are reported
            // here as a load failure.
            nativeAd.requestAd();
        } catch (Throwable throwable) {
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:load exception, please check log"));
            }
            AdAnalytics.getInstance().logThrowable(activity,throwable);
        }
    }

    private void renderNativeCard(final Activity activity,final SomaNativeResponse nativeAdBean,
                                final AdListener.AdEventCallback callback) {
        try {
            // Inflated without a parent; this view itself goes to the caller.
            final View rootAdView = LayoutInflater.from(activity).inflate(this.layoutId, null);

            TextView ad_title_textview = rootAdView.findViewById(R.id.ad_title_textview);
            TextView ad_describe_textview = rootAdView.findViewById(R.id.ad_describe_textview);
            Button ad_action_button = rootAdView.findViewById(R.id.ad_action_button);
            // Non-clickable so taps pass through to rootAdView, whose listener reports the click
            // to the SDK.
            ad_action_button.setClickable(false);
            // A layout may leave out either image view; each use below checks for null.
            iconView = rootAdView.findViewById(R.id.ad_icon_imageview);
            coverView = rootAdView.findViewById(R.id.ad_cover_imageview);

            ad_title_textview.setText(nativeAdBean.getTitle());
            ad_describe_textview.setText(nativeAdBean.getDesc());

            ad_action_button.setText(nativeAdBean.getClickActionText());
            rootAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeAd != null) {
                        nativeAd.reportClick();
                    }
                }
            });
            // Missing image info for either the icon or the cover counts as an empty URL.
            String iconUrl = nativeAdBean.getIconInfo() == null ? "" : nativeAdBean.getIconInfo().getUrl();
            String coverUrl = nativeAdBean.getImageInfo() == null ? "" : nativeAdBean.getImageInfo().getUrl();
            // With neither image the card is reported loaded at once, with the icon view hidden
            // and the cover view left as inflated.
            if (TextUtils.isEmpty(iconUrl) && TextUtils.isEmpty(coverUrl)) {
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                if(callback!= null){
                    callback.onAdLoaded(activity,rootAdView);
                    // The impression is reported only when a callback exists, right after the load
                    // report.
                    if (nativeAd != null) nativeAd.reportImpression();
                }
            } else {

                // The icon callbacks use this to decide whether they or the cover load report
                // success.
                final String capturedCoverUrl = coverUrl;
                // The icon load reports success only when there is no cover URL; either way, a
                // failed icon just hides the icon view.
                ImageLoader.loadImage(activity,
                        iconUrl, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                synchronized (lock) {
                                    if (iconView != null) {
                                        iconView.setImageBitmap(bitmap);
                                    }
                                    // Example: icon URL set and cover URL empty; this branch or
                                    // the failure branch below is then the only place success is
                                    // reported.
                                    if(TextUtils.isEmpty(capturedCoverUrl)) {
                                        if (callback != null) {
                                            callback.onAdLoaded(activity, rootAdView);
                                            if (nativeAd != null) nativeAd.reportImpression();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {
                                synchronized (lock) {
                                    if (iconView != null) {
                                        iconView.setVisibility(View.GONE);
                                    }
                                    if(TextUtils.isEmpty(capturedCoverUrl)) {
                                        if (callback != null) {
                                            callback.onAdLoaded(activity, rootAdView);
                                            if (nativeAd != null) nativeAd.reportImpression();
                                        }
                                    }
                                }
                            }
                        }, true);

                // This load is started even when coverUrl is empty; in that case its onFailed
                // reports nothing, leaving the success report to the icon callbacks.
                ImageLoader.loadImage(activity, coverUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        synchronized (lock) {
                            if(coverView != null){
                                coverView.setImageBitmap(bitmap);
                            }
                            // With a cover URL, a loaded cover reports success no matter how the
                            // icon load ends.
                            if(callback != null){
                                callback.onAdLoaded(activity, rootAdView);
                                if (nativeAd != null) nativeAd.reportImpression();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A failed cover still reports the card loaded when a cover URL existed,
                        // leaving the cover view as inflated.
                        if(callback != null && !TextUtils.isEmpty(capturedCoverUrl)){
                            callback.onAdLoaded(activity, rootAdView);
                            if (nativeAd != null) nativeAd.reportImpression();
                        }
                    }
                },false);
            }
        } catch (Throwable throwable) {
            // Errors while inflating or filling the card end as a load failure and are logged.
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoNativeCard:onAdFailedToLoad, exception"));
            }
            AdAnalytics.getInstance().logThrowable(activity,throwable);
        }
    }

    @Override
    public void destroy(Activity activity) {
        try {
            // Clearing the field makes the click and image callbacks skip their SDK reports.
            if (nativeAd != null) {
                nativeAd = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getAdapterInfo() {
        // Shows the space id after load has accepted it, otherwise the empty initial value.
        return "SmaatoNativeCard@"+formatId(adUnitId);
    }
}
