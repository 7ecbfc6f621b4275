/*
 * Initializes the shared ad SDK once for all four adapters and reports the outcome through
 * SdkInitCallback. Static flags track an initialization in flight and a completed one. A call made
 * during an initialization is refused with false, and a call made after success answers true
 * without initializing again. The GDPR setting taken from the stored consent status is applied on
 * every call before that check.
 */
package adapter.smaato;

import android.content.Context;
import android.os.Build;

import com.google.ads.consent.ConsentStatus;

import net.galdelio.ad.api.Soma;
import net.galdelio.ad.api.listener.InitResultListener;

import app.ads.AdUtils;

public class SmaatoSdkInitializer {

    /**
     * Fully qualified names of the four adapter classes.
     */
    public static final String bannerAdapterName = SmaatoBannerAdapter.class.getName();
    public static final String interstitialAdapterName = SmaatoInterstitialAdapter.class.getName();
    public static final String nativeBannerAdapterName = SmaatoNativeBannerAdapter.class.getName();
    public static final String nativeCardAdapterName = SmaatoNativeCardAdapter.class.getName();


    private static boolean sdkInitializing = false;
    private static boolean sdkInitialized = false;

    public static void initialize(Context context, String appId, final SdkInitCallback callback) {
        // Below API level 21 the SDK is not initialized and every caller is told false.
        if (Build.VERSION.SDK_INT < 21) {
            if (callback != null) {
                callback.onInitResult(false);
            }

            return;
        }

        // Concurrent callers are not queued; they get false at once.
        if (sdkInitializing) {
            if (callback != null) {
                callback.onInitResult(false);
            }

            return;
        }

        sdkInitializing = true;

        // Consent statuses other than these two leave the GDPR setting unchanged.
        if (AdUtils.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED) {
            Soma.enableGDPR(true);
        } else if (AdUtils.getConsentStatus(context) == ConsentStatus.PERSONALIZED) {
            Soma.enableGDPR(false);
        }

        if (sdkInitialized) {
            sdkInitializing = false;

            if (callback != null) {
                callback.onInitResult(true);
            }

            return;
        }

        try {


            Soma.initSomaSdk(context, appId, new InitResultListener() {
                @Override
                public void onInitFailed(String s) {
                    sdkInitializing = false;

                    if (callback != null) {
                        callback.onInitResult(false);
                    }
                }

                @Override
                public void onInitSuccess() {
                    sdkInitializing = false;

                    sdkInitialized = true;
                    if (callback != null) {
                        callback.onInitResult(true);
                    }
                }
            });
        } catch (Throwable throwable) {
            // A throwing init call clears the in-flight flag so a later call can try again.
            throwable.printStackTrace();

            sdkInitializing = false;

            if (callback != null) {
                callback.onInitResult(false);
            }
        }
    }
}
