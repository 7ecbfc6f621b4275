// Stand-in for the ad mediation library's loader of an ad shown in a view: no ad service can be reached, so it loads no ad and reports "no fill".
package app.request.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.ADRequestList;

import app.request.AdError;

public class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADRequestList requestList;

    public AdLoader(final Activity activity, ADRequestList requestList) {
        this.requestList = requestList;
        // Told after the caller has kept this loader, as a real answer would come.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ADRequestList list = AdLoader.this.requestList;
                if (list != null && list.getViewListener() != null) {
                    list.getViewListener().onAdLoadFailed(activity, new AdError("no fill"));
                } else if (list != null && list.getEventListener() != null) {
                    list.getEventListener().onAdLoadFailed(activity, new AdError("no fill"));
                }
            }
        });
    }

    public AdLoader(Activity activity, ADRequestList requestList, boolean forceReload) {
        this(activity, requestList);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy(Activity activity) {
        requestList = null;
        handler.removeCallbacksAndMessages(null);
    }
}
