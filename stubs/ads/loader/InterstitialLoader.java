// Stand-in for the ad mediation library's full-screen (interstitial) ad loader: no ad service can be reached, so it loads no ad, reports "no fill" and shows nothing.
package ads.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.ADRequestList;

import app.request.AdError;
import app.request.adapter.BaseInterstitialAdapter;

public class InterstitialLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADRequestList requestList;

    public InterstitialLoader(final Activity activity, ADRequestList requestList) {
        this.requestList = requestList;
        // Told after the caller has kept this loader, as a real answer would come.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ADRequestList list = InterstitialLoader.this.requestList;
                if (list != null && list.getEventListener() != null) {
                    list.getEventListener().onAdLoadFailed(activity, new AdError("no fill"));
                }
            }
        });
    }

    public InterstitialLoader(Activity activity, ADRequestList requestList, boolean forceReload) {
        this(activity, requestList);
    }

    /** Whether an ad is loaded; never, here. */
    public boolean isAvailable() {
        return false;
    }

    /** Shows the loaded ad; with none, the callback is told it was not shown. */
    public void show(Activity activity, BaseInterstitialAdapter.ShowCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /** As show(activity, callback); the debug flag and the wait before showing change nothing when no ad is loaded. */
    public void show(Activity activity, BaseInterstitialAdapter.ShowCallback callback, boolean debug, int waitMillis) {
        show(activity, callback);
    }

    public void release(Activity activity) {
        requestList = null;
        handler.removeCallbacksAndMessages(null);
    }
}
