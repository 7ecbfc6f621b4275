/*
 * Implements the banner, interstitial, native and init callback interfaces and forwards each event
 * to the matching client listener on the Android main thread. A caller registers listeners through
 * the setters, then hands this one object to whatever expects any of the four interfaces. When a
 * callback fires on any thread, the wrapper posts a Runnable to a main-looper Handler, and that
 * Runnable calls the registered listener. An event whose listener is unset when it fires is
 * dropped, not queued for later.
 */
package net.galdelio.ad.api.listener;

import android.os.Handler;
import android.os.Looper;

import net.galdelio.ad.api.nativead.SomaNativeResponse;

public class SomaListenerWrapper implements BannerAdListener, InterstitialAdListener, NativeAdListener, InitResultListener {
    /**
     * Bound to the main looper at construction, so posted Runnables run on the UI thread whatever
     * thread fired the callback; delivery is asynchronous even when the caller is already on the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each field may stay null; a null field turns the matching callbacks into no-ops.
     */
    private BannerAdListener bannerAdListener;
    private InterstitialAdListener interstitialAdListener;
    private NativeAdListener nativeAdListener;
    private InitResultListener initResultListener;

    @Override
    public void onBannerAdClick() {
        // The null check sees the listener at call time, while the Runnable reads the field again
        // when it runs on the main thread, so the listener in place at that moment is the one
        // invoked.
        if (mHandler != null && bannerAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    bannerAdListener.onBannerAdClick();
                }
            });
        }
    }

    @Override
    public void onBannerAdFailed(final String errMsg) {
        if (mHandler != null && bannerAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    bannerAdListener.onBannerAdFailed(errMsg);
                }
            });
        }
    }

    @Override
    public void onBannerAdPresent() {
        if (mHandler != null && bannerAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    bannerAdListener.onBannerAdPresent();
                }
            });
        }
    }

    @Override
    public void onInitFailed(final String errMsg) {
        if (mHandler != null && initResultListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initResultListener.onInitFailed(errMsg);
                }
            });
        }
    }

    @Override
    public void onInitSuccess() {
        if (mHandler != null && initResultListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initResultListener.onInitSuccess();
                }
            });
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (mHandler != null && interstitialAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdListener.onInterstitialClicked();
                }
            });
        }
    }

    @Override
    public void onInterstitialDismissed() {
        if (mHandler != null && interstitialAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdListener.onInterstitialDismissed();
                }
            });
        }
    }

    @Override
    public void onInterstitialFailed(final String errMsg) {
        if (mHandler != null && interstitialAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdListener.onInterstitialFailed(errMsg);
                }
            });
        }
    }

    @Override
    public void onInterstitialLoaded() {
        if (mHandler != null && interstitialAdListener != null) {
            // Runnables posted from one thread run in posting order, so a loaded event fired
            // before a shown event is delivered to the client first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdListener.onInterstitialLoaded();
                }
            });
        }
    }

    @Override
    public void onInterstitialShown() {
        if (mHandler != null && interstitialAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdListener.onInterstitialShown();
                }
            });
        }
    }

    @Override
    public void onNativeAdFail(final String errMsg) {
        if (mHandler != null && nativeAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeAdListener.onNativeAdFail(errMsg);
                }
            });
        }
    }

    @Override
    public void onNativeAdLoaded(final SomaNativeResponse adBean) {
        if (mHandler != null && nativeAdListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeAdListener.onNativeAdLoaded(adBean);
                }
            });
        }
    }

    /**
     * Passing null stops delivery of later banner events; the other three listener fields are
     * untouched.
     */
    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void setInitResultListener(InitResultListener initResultListener) {
        this.initResultListener = initResultListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }
}
