/*
 * Loads a MyTarget native ad and renders it as a card view for the mediation layer. load applies
 * consent, optionally swaps the layout id from the request extras, creates the NativeAd from the
 * slot name parsed as an integer and attaches a listener. On onLoad, createCardView fills the
 * layout with the ad's text, an SDK icon view and an SDK media view, registers five clickable
 * views and returns the layout itself with no root wrapper. A null view becomes a load failure.
 * nativeAd and layoutId are instance state shared by load, createCardView and destroy.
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
import com.my.target.nativeads.views.MediaAdView;

import java.util.ArrayList;
import java.util.List;

import app.request.AdError;
import app.request.AdRequest;
import app.request.AdRequestParams;
import app.request.adapter.AdListener;
import app.request.adapter.BaseNativeCardAdapter;
import ads.mediation.core.analytics.AdAnalytics;
import app.ads.AdUtils;

import lanbevo.getpregnant.getbaby.flo.R;

public class VkNativeCardAdapter extends BaseNativeCardAdapter {
    AdRequestParams slotConfig;
    String slotId;
    NativeAd nativeAd;
    /**
     * Default card layout, replaced by the layout_id extra when a request carries extras and
     * otherwise kept from the last request; it must contain every id looked up in createCardView,
     * the cover ids included.
     */
    int layoutId = R.layout.ad_native_card;

    /**
     * Returns null when no ad is held, when shouldBlockAd rejects the title and description, or
     * when any step throws; onLoad reports null as a load failure.
     */
    private synchronized View createCardView(Context context) {
        View nativeView = null;
        if(nativeAd != null) {
            try {
                NativePromoBanner nativePromoBanner = nativeAd.getBanner();
                // Title and description are joined with no separator for the block check, which
                // runs before any inflation.
                if(AdUtils.shouldBlockAd(context, nativePromoBanner.getTitle() + nativePromoBanner.getDescription())){
                    return null;
                }

                nativeView = LayoutInflater.from(context).inflate(layoutId, null);
                TextView titleView = nativeView.findViewById(R.id.ad_title_textview);
                TextView descripTextView = nativeView.findViewById(R.id.ad_describe_textview);
                Button actionButton = nativeView.findViewById(R.id.ad_action_button);
                ImageView iconView = nativeView.findViewById(R.id.ad_icon_imageview);

                // The static icon and cover image views are hidden and their containers shown,
                // since the SDK's IconAdView and MediaAdView are added into those containers.
                iconView.setVisibility(View.GONE);
                LinearLayout iconContainer = nativeView.findViewById(R.id.ad_icon_container);
                iconContainer.setVisibility(View.VISIBLE);

                ImageView coverView = nativeView.findViewById(R.id.ad_cover_imageview);
                coverView.setVisibility(View.GONE);
                LinearLayout coverContainer = nativeView.findViewById(R.id.ad_cover_mediaview);
                coverContainer.setVisibility(View.VISIBLE);

                titleView.setText(nativePromoBanner.getTitle());
                descripTextView.setText(nativePromoBanner.getDescription());
                actionButton.setText(nativePromoBanner.getCtaText());

                IconAdView iconAdView = NativeViewsFactory.getIconAdView(context);
                // The icon reuses the banner icon size dimension as a square; a 48dp value at
                // density 2.0 gives 96 by 96 pixels.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.ad_native_banner_icon_size);
                iconContainer.addView(iconAdView, new LinearLayout.LayoutParams(iconSize, iconSize));

                MediaAdView mediaAdView = NativeViewsFactory.getMediaAdView(context);
                // The media view is added with the container's default layout parameters, unlike
                // the fixed-size icon.
                coverContainer.addView(mediaAdView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(descripTextView);
                clickableViews.add(actionButton);
                clickableViews.add(iconAdView);
                clickableViews.add(mediaAdView);

                // All five children, the media view included, are registered so the SDK handles
                // taps on them and reports them through onClick.
                nativeAd.registerView(nativeView,clickableViews);
            }catch (Throwable throwable){
                AdAnalytics.getInstance().logThrowable(context,throwable);
                nativeView = null;
            }

        }

        return nativeView;
    }

    @Override
    public void load(final Activity activity, AdRequest adRequest, final AdListener.AdEventCallback eventListener) {
        AdAnalytics.getInstance().log(activity,"VKNativeCard:load");
        // A missing activity, request, params or listener skips loading; the else branch fails the
        // request or throws.
        if (activity != null && adRequest != null && adRequest.getParams() != null && eventListener != null) {
            ConsentConfigurator.applyUserConsent(activity);

            try {
                slotConfig = adRequest.getParams();

                //update layout id
                if(slotConfig.getExtras() != null){
                    // Only the layout id is configurable here; a missing key falls back to the
                    // default card layout.
                    layoutId = slotConfig.getExtras().getInt("layout_id",R.layout.ad_native_card);
                }

                slotId = slotConfig.getName();
                // A non-numeric slot name throws NumberFormatException here and ends in the catch
                // as a load failure.
                nativeAd = new NativeAd(Integer.parseInt(slotConfig.getName()),activity.getApplicationContext());
                // The card requests cache policy 0, while the banner adapter uses 1.
                nativeAd.setCachePolicy(0);

                nativeAd.setListener(new NativeAd.NativeAdListener() {
                    @Override
                    public void onClick(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onClick");
                        if(eventListener != null){
                            eventListener.onAdClicked(activity);
                        }
                    }

                    @Override
                    public void onLoad(final NativePromoBanner nativePromoBanner, final NativeAd nativeAd) {

                        // The card is built inside the callback, so success is reported only when
                        // a displayable view exists.
                        View adView = createCardView(activity);

                        if(eventListener != null) {
                            if (adView != null) {
                                eventListener.onAdLoaded(activity, adView);
                                AdAnalytics.getInstance().log(activity,"VKNativeCard:onLoad");
                            } else {
                                eventListener.onAdLoadFailed(activity,new AdError("VKNativeCard:getAdView failed"));
                            }
                        }
                    }

                    @Override
                    public void onNoAd(String errorString, NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onError "+errorString);
                        if(eventListener != null){
                            eventListener.onAdLoadFailed(activity,new AdError("VKNativeCard:onError "+errorString));
                        }
                    }

                    @Override
                    public void onShow(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onShow");
                        if(eventListener != null){
                            eventListener.onAdDisplayed(activity);
                        }
                    }

                    @Override
                    public void onVideoComplete(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onVideoComplete");
                    }

                    @Override
                    public void onVideoPause(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onVideoPause");
                    }

                    @Override
                    public void onVideoPlay(final NativeAd nativeAd) {
                        AdAnalytics.getInstance().log(activity,"VKNativeCard:onVideoPlay");
                    }
                });

                nativeAd.load();
            }catch (Throwable tr){
                AdAnalytics.getInstance().logThrowable(activity,tr);
                // Only the throwable's message goes into the error, which reads "null" when the
                // throwable has none.
                eventListener.onAdLoadFailed(activity, new AdError("VKNativeCard:load failed " + tr.getMessage()));
            }

        } else {
            if(eventListener == null) {
                // With no listener the failure cannot be reported, so it is thrown instead.
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            }
            eventListener.onAdLoadFailed(activity, new AdError("VKNativeCard:Please check params is right."));
        }
    }

    @Override
    public synchronized void destroy(Activity activity) {

        try{
            if (nativeAd != null) {
                nativeAd.setListener(null);
                // The listener is cleared and the reference dropped, which makes createCardView
                // return null afterwards.
                nativeAd = null;
            }
        }catch (Throwable tr){
            AdAnalytics.getInstance().logThrowable(activity,tr);
        }

    }

    @Override
    public String getAdapterInfo() {
        // slotId is null until a load reaches the slot name.
        return "VKNativeCard@" + formatId(slotId);
    }
}
