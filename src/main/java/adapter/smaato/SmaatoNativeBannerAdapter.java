/*
 * Loads a native ad from the Soma ad SDK and renders it as a banner-style view. load reads
 * publisher_id, space_id and the optional layout_id and root_layout_id from the request extras,
 * then SmaatoSdkInitializer sets up the SDK. On success, requestNativeAd requests an ad, and once
 * a response arrives renderNativeAd builds the views. The ad layout is filled with title,
 * description, action text and an optional icon, nested inside a root layout, and the root is
 * handed to the caller. Load success and the impression report wait until the icon has loaded or
 * failed, so the caller receives a view that is already complete.
 */
package adapter.smaato;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.nativead.SomaNativeAdIns;
import net.galdelio.ad.api.nativead.SomaNativeResponse;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BannerAdapterBase;
import ads.mediation.core.analytics.AdAnalytics;
import ads.mediation.core.image.ImageLoader;

import lanbevo.getpregnant.getbaby.flo.R;

public class SmaatoNativeBannerAdapter extends BannerAdapterBase {
    String adUnitId = "";
    String publisherId = "";
    String spaceId = "";
    AdRequestParams serverParams;
    SomaNativeAdIns nativeAd;
    /**
     * Defaults that load may replace with layout ids from the request extras. A replacement must
     * contain the title, description and action button ids used in renderNativeAd; a missing one
     * throws there and is reported as a load failure, while a missing icon view is tolerated.
     */
    int layoutId = R.layout.ad_native_banner;
    int rootLayoutId = R.layout.ad_native_banner_root;

    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback callback) {
        AdAnalytics.getInstance().log(activity,"SmaatoNativeBanner:load");
        if(activity == null || adRequest == null || adRequest.getParams() == null ||callback == null){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoNativeBanner:Please check MediationListener is right.");
            }

            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:Please check params is right."));
            return;
        }
        this.serverParams = adRequest.getParams();
        if(this.serverParams.getExtras() != null) {
            this.publisherId = this.serverParams.getExtras().getString("publisher_id", "");
            this.spaceId = this.serverParams.getExtras().getString("space_id", "");
            // getInt falls back to the default resource when the key is absent, so either layout
            // can be overridden on its own.
            this.layoutId = this.serverParams.getExtras().getInt("layout_id", R.layout.ad_native_banner);
            this.rootLayoutId = this.serverParams.getExtras().getInt("root_layout_id", R.layout.ad_native_banner_root);

        }
        if(TextUtils.isEmpty(this.publisherId) || TextUtils.isEmpty(this.spaceId)){
            if (callback == null) {
                throw new IllegalArgumentException("SmaatoNativeBanner:Please check publisher_id and space_id are right.");
            }
            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:please check publisher_id and space_id"));
            return;
        }
        this.adUnitId = this.spaceId;

        // Other adapters share the same initializer, so an initialization already in flight
        // elsewhere makes this call fail immediately.
        SmaatoSdkInitializer.initialize(activity, publisherId, new SdkInitCallback() {
            @Override
            public void onInitResult(boolean success) {
                if (success) {
                    requestNativeAd(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onAdLoadFailed(activity,
                                new AdError("SmaatoNativeBanner:Smaato has not been inited or is initing"));
                    }
                }
            }
        });
    }

    private void requestNativeAd(final Activity activity,final AdListener.AdEventCallback callback) {
        try {
            nativeAd = new SomaNativeAdIns(activity, spaceId, new NativeAdListener() {
                @Override
                public void onNativeAdFail(String s) {
                    if(callback != null){
                        callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:onAdFailedToLoad,"+s));
                    }
                    AdAnalytics.getInstance().log(activity,"SmaatoNativeBanner:onAdFailedToLoad,"+s);
                }

                @Override
                public void onNativeAdLoaded(SomaNativeResponse somaNativeResponse) {
                    // A null response is treated as a failed load rather than passed on to
                    // rendering.
                    if(somaNativeResponse == null){
                        if(callback != null){
                            callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:onAdFailedToLoad, adbean == null"));
                        }
                        AdAnalytics.getInstance().log(activity,"SmaatoNativeBanner:onAdFailedToLoad, adbean == null");
                        return;
                    }
                    renderNativeAd(activity,somaNativeResponse, callback);
                }
            });

            // Results arrive through the listener above; a throw from construction or the request
            // is reported as a load failure.
            nativeAd.requestAd();
        } catch (Throwable throwable) {
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:load exception, please check log"));
            }
            AdAnalytics.getInstance().logThrowable(activity,throwable);
        }
    }

    private void renderNativeAd(final Activity activity,final SomaNativeResponse nativeAdBean,
                                final AdListener.AdEventCallback callback) {
        try {
            // Inflated without a parent; it is attached to the root layout's LinearLayout below,
            // and the root view, not this one, goes to the caller.
            final View rootAdView = LayoutInflater.from(activity).inflate(this.layoutId, null);

            RelativeLayout native_layout = rootAdView.findViewById(R.id.native_layout);
            TextView ad_title_textview = rootAdView.findViewById(R.id.ad_title_textview);
            TextView ad_describe_textview = rootAdView.findViewById(R.id.ad_describe_textview);
            Button ad_action_button = rootAdView.findViewById(R.id.ad_action_button);
            // With the button not clickable, taps on it fall through to the parent's click
            // listener, so the whole ad uses one click path.
            ad_action_button.setClickable(false);
            ImageView ad_icon_imageview = rootAdView.findViewById(R.id.ad_icon_imageview);

            final View rootView = LayoutInflater.from(activity).inflate(this.rootLayoutId, null);
            LinearLayout ad_native_banner_root_linearLayout = rootView.findViewById(R.id.ad_native_banner_root_linearLayout);
            ad_native_banner_root_linearLayout.addView(rootAdView);

            ad_title_textview.setText(nativeAdBean.getTitle());
            ad_describe_textview.setText(nativeAdBean.getDesc());

            ad_action_button.setText(nativeAdBean.getClickActionText());
            // Clicks are forwarded to the SDK through the field, so after destroy clears it a
            // click is ignored.
            rootAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeAd != null) {
                        nativeAd.reportClick();
                    }
                }
            });
            // Missing icon info is treated like an empty URL.
            String iconUrl = nativeAdBean.getIconInfo() == null ? "" : nativeAdBean.getIconInfo().getUrl();
            // Without an icon the ad is complete now: hide the icon view and report load and
            // impression at once.
            if (TextUtils.isEmpty(iconUrl)) {
                if (ad_icon_imageview != null) {
                    ad_icon_imageview.setVisibility(View.GONE);
                }
                if(callback!= null){
                    callback.onAdLoaded(activity,rootView);
                    // The impression is reported only when a callback exists, right after the view
                    // is handed over.
                    if (nativeAd != null) nativeAd.reportImpression();
                }
            } else {
                // Asynchronous; both outcomes report the ad loaded, so a failed icon never fails
                // the whole ad and only hides the icon.
                ImageLoader.loadImage(activity,
                        iconUrl, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // Held on lock so this view update and load report do not run
                                // alongside other code holding the same lock.
                                synchronized (lock) {
                                    if (ad_icon_imageview != null) {
                                        ad_icon_imageview.setImageBitmap(bitmap);
                                    }
                                    if(callback!= null){
                                        callback.onAdLoaded(activity,rootView);
                                        if (nativeAd != null) nativeAd.reportImpression();
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {
                                synchronized (lock) {
                                    if (ad_icon_imageview != null) {
                                        ad_icon_imageview.setVisibility(View.GONE);
                                    }
                                    if(callback!= null){
                                        callback.onAdLoaded(activity,rootView);
                                        if (nativeAd != null) nativeAd.reportImpression();
                                    }
                                }
                            }
                        }, true);
            }
        } catch (Throwable throwable) {
            // Errors while inflating or filling the views end as a load failure and are logged.
            if(callback != null){
                callback.onAdLoadFailed(activity,new AdError("SmaatoNativeBanner:onAdFailedToLoad, exception"));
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
        // Clearing the field makes the click listener and image callbacks skip their SDK reports.
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

    @Override
    public String getAdapterInfo() {
        // Reports the space id once load has accepted it, otherwise the empty initial value.
        return "SmaatoNativeBanner@"+formatId(adUnitId);
    }
}
