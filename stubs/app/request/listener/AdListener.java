// Stand-in for the ad mediation library's listener of an ad shown in a view (native card, banner).
package app.request.listener;

import android.content.Context;
import android.view.View;

import app.request.AdError;

public interface AdListener {
    void onAdLoaded(Context context, View view);

    void onAdLoadFailed(Context context, AdError error);

    void onAdClick(Context context);
}
