/*
 * Loads a MyTarget native ad and turns it into a banner view for the mediation layer. load applies
 * consent, takes optional layout ids from the request extras, creates the NativeAd from the slot
 * name parsed as an integer and attaches a listener. When the SDK calls onLoad, createAdView fills
 * a layout with the ad's text and an SDK icon view, registers the clickable views and wraps the
 * result in a root layout. A null view becomes a load failure. nativeAd and the layout ids are
 * instance state shared by load, createAdView and destroy.
 */
package vk.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.IconAdView;

import java.util.ArrayList;
import java.util.List;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BannerAdapterBase;
import ads.mediation.core.analytics.AdAnalytics;
import app.ads.AdUtils;

import lanbevo.getpregnant.getbaby.flo.R;

public class VkNativeBannerAdapter extends BannerAdapterBase {
    AdRequestParams slotConfig;
    String slotId;
    NativeAd nativeAd;
    /**
     * Default layouts, replaced by the layout_id and root_layout_id extras when a request carries
     * extras; without extras they keep whatever the last request set. The chosen layouts must
     * contain the ids looked up in createAdView.
     */
    int layoutId = R.layout.ad_native_banner;
    int rootLayoutId = R.layout.ad_native_banner_root;

    /**
     * Returns null when no ad is held, when shouldBlockAd rejects the ad's title and description,
     * or when any inflation, lookup or SDK call throws; onLoad reports null as a load failure.
     */
    private synchronized View createAdView(Context context) {
        View adRootView = null;
        if(nativeAd != null) {
            try {
                NativePromoBanner nativePromoBanner = nativeAd.getBanner();
                // The block check runs on title and description joined with no separator, before
                // any view is inflated.
                if(AdUtils.shouldBlockAd(context, nativePromoBanner.getTitle() + nativePromoBanner.getDescription())){
                    return null;
                }

                View nativeView = LayoutInflater.from(context).inflate(layoutId, null);
                TextView titleView = nativeView.findViewById(R.id.ad_title_textview);
                TextView descripTextView = nativeView.findViewById(R.id.ad_describe_textview);
                Button actionButton = nativeView.findViewById(R.id.ad_action_button);
                ImageView iconView = nativeView.findViewById(R.id.ad_icon_imageview);

                // The layout's own image view is hidden and its container shown, because the icon
                // is drawn by the SDK's IconAdView added below.
                iconView.setVisibility(View.GONE);
                LinearLayout iconContainer = nativeView.findViewById(R.id.ad_icon_container);
                iconContainer.setVisibility(View.VISIBLE);

                titleView.setText(nativePromoBanner.getTitle());
                descripTextView.setText(nativePromoBanner.getDescription());
                actionButton.setText(nativePromoBanner.getCtaText());

                IconAdView iconAdView = NativeViewsFactory.getIconAdView(context);
                // The icon is a square sized from a dimension resource; for example 48dp on a 3.0
                // density screen gives 144 by 144 pixels.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.ad_native_banner_icon_size);
                iconContainer.addView(iconAdView, new LinearLayout.LayoutParams(iconSize, iconSize));

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(descripTextView);
                clickableViews.add(actionButton);
                clickableViews.add(iconAdView);
                // Registering the view and its four clickable children hands click handling to the
                // SDK, which reports taps through onClick.
                nativeAd.registerView(nativeView,clickableViews);

                // The filled view is nested in the root layout, and that root is what onLoad hands
                // to onAdLoaded.
                adRootView = LayoutInflater.from(context).inflate(rootLayoutId, null);
                LinearLayout linearLayout = adRootView.findViewById(R.id.ad_native_banner_root_linearLayout);
                linearLayout.addView(nativeView);
            }catch (Throwable throwable){
                AdAnalytics.getInstance().logThrowable(context,throwable);
                adRootView = null;
            }

        }

        return adRootView;
    }

    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback eventListener) {
        AdAnalytics.getInstance().log(activity,"VKNativeBanner:load");
        // A missing activity, request, params or listener skips loading; the else branch fails the
        // request or throws.
        if (activity != null && adRequest != null && adRequest.getParams() != null && eventListener != null) {
            ConsentConfigurator.applyUserConsent(activity);

            try {
                slotConfig = adRequest.getParams();

                //update layout id
                if(slotConfig.getExtras() != null){
                    // getInt falls back to the default layout when a key is absent from the
                    // extras.
                    layoutId = slotConfig.getExtras().getInt("layout_id",R.layout.ad_native_banner);
                    rootLayoutId = slotConfig.getExtras().getInt("root_layout_id",R.layout.ad_native_banner_root);
                }

                slotId = slotConfig.getName();
                // A non-numeric slot name throws NumberFormatException here and ends in the catch
                // as a load failure.
                nativeAd = new NativeAd(Integer.parseInt(slotConfig.getName()),activity.getApplicationContext());
                // The banner requests cache policy 1, while the card adapter uses 0.
                nativeAd.setCachePolicy(1);

                nativeAd.setListener(new NativeAd.NativeAdListener() {
                    @Override
                    public void onClick(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onClick");
                        if(eventListener != null){
                            eventListener.onAdClicked(activity);
                        }
                    }

                    @Override
                    public void onLoad(final NativePromoBanner nativePromoBanner, final NativeAd nativeAd) {

                        // The view is built inside the callback, so success is reported only once
                        // a displayable view exists.
                        View adView = createAdView(activity);

                        if(eventListener != null) {
                            if (adView != null) {
                                eventListener.onAdLoaded(activity, adView);
                                AdAnalytics.getInstance().log(activity,"VKNativeBanner:onLoad");
                            } else {
                                eventListener.onAdLoadFailed(activity,new AdError("VKNativeBanner:getAdView failed"));
                            }
                        }
                    }

                    @Override
                    public void onNoAd(String errorString, NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onError "+errorString);
                        if(eventListener != null){
                            eventListener.onAdLoadFailed(activity,new AdError("VKNativeBanner:onError "+errorString));
                        }
                    }

                    @Override
                    public void onShow(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onShow");
                        if(eventListener != null){
                            eventListener.onAdDisplayed(activity);
                        }
                    }

                    @Override
                    public void onVideoComplete(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onVideoComplete");
                    }

                    @Override
                    public void onVideoPause(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onVideoPause");
                    }

                    @Override
                    public void onVideoPlay(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeBanner:onVideoPlay");
                    }
                });

                nativeAd.load();
            }catch (Throwable tr){
                AdAnalytics.getInstance().logThrowable(activity,tr);
                // The error message carries the throwable's string form, which includes its class
                // name.
                eventListener.onAdLoadFailed(activity, new AdError("VKNativeBanner:load failed " + tr));
            }

        } else {
            if(eventListener == null) {
                // With no listener the failure cannot be reported, so it is thrown instead.
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            }
            eventListener.onAdLoadFailed(activity, new AdError("VKNativeBanner:Please check params is right."));
        }
    }

    @Override
    public synchronized void destroy(Activity activity) {

        try{
            if (nativeAd != null) {
                nativeAd.setListener(null);
                // Clearing the listener and dropping the reference makes any later createAdView
                // call return null.
                nativeAd = null;
            }
        }catch (Throwable tr){
            AdAnalytics.getInstance().logThrowable(activity,tr);
        }

    }

    @Override
    public String getAdapterInfo() {
        // slotId is null until a load reaches the slot name.
        return "VKNativeBanner@" + formatId(slotId);
    }

    /**
     * The lifecycle overrides do nothing for this adapter.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
