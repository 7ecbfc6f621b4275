// Stand-in for the ad mediation library's adapter listener: how an ad network adapter tells the library what became of its ad.
package app.request.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.request.AdError;

public class AdListener {

    public interface AdEventCallback {
        void onAdLoaded(Activity activity, View view);

        void onAdLoadFailed(Context context, AdError error);

        void onAdClicked(Activity activity);

        void onAdClosed(Activity activity);

        void onAdDisplayed(Activity activity);
    }
}
