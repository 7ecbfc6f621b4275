// Stand-in for the ad mediation library's base of a full-screen (interstitial) adapter, and its show callback.
package app.request.adapter;

import android.app.Activity;

public abstract class BaseInterstitialAdapter extends BaseAdapter {

    public interface ShowCallback {
        void onResult(boolean shown);
    }

    public abstract boolean isReady();

    public abstract void show(Activity activity, ShowCallback callback);
}
