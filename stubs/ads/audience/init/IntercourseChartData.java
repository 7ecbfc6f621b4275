// Stand-in for the Audience Network banner adapter of the ad mediation library: Audience Network is not rebuilt, so every load answers "no fill".
package ads.audience.init;

import android.app.Activity;

import app.request.AdError;
import app.request.AdRequest;
import app.request.adapter.AdListener;
import app.request.adapter.BannerAdapterBase;

public class IntercourseChartData extends BannerAdapterBase {

    @Override
    public void load(Activity activity, AdRequest adRequest, AdListener.AdEventCallback callback) {
        AudienceNetworkInit.ensureInitialized(activity);
        if (callback != null) {
            callback.onAdLoadFailed(activity, new AdError(getAdapterInfo() + ": no fill"));
        }
    }

    @Override
    public void destroy(Activity activity) {
    }

    @Override
    public String getAdapterInfo() {
        return "FBbanner";
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
