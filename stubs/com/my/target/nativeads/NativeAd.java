// Stand-in for the myTarget ad SDK (com.my.target): a native ad that cannot reach the ad server, so each load answers "no fill".
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }

    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
    }

    public void setCachePolicy(int cachePolicy) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("no fill", this);
        }
    }

    /** The loaded ad's texts; null while none is loaded. */
    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View adView, List<View> clickableViews) {
    }
}
