// Stand-in for the ad mediation library's listener of a full-screen (interstitial) ad.
package ads.listener;

import android.content.Context;

import app.request.AdError;

public interface AdEventListener {
    void onAdLoadFailed(Context context, AdError error);

    void onAdLoad(Context context);

    void onAdClosed(Context context);

    void onAdClick(Context context);
}
