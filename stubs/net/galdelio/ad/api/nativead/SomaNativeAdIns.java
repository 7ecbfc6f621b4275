// Stand-in for a part of the Soma ad SDK that the tree lacks: a native ad request. No ad server can be reached, so each request answers "no fill".
package net.galdelio.ad.api.nativead;

import android.app.Activity;

import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.listener.NativeAdListener;
import net.galdelio.ad.api.listener.NetRequestListener;
import net.galdelio.ad.api.utils.SomaHttpFunction;

public class SomaNativeAdIns {
    private final Activity activity;
    private final String adSpace;

    public SomaNativeAdIns(Activity activity, String adSpace, NativeAdListener listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        SomaSdk.getSomaListenerWrapper().setNativeAdListener(listener);
    }

    public void requestAd() {
        SomaHttpFunction.request(activity, "adspace=" + adSpace + "&format=native" + SomaSdk.getCommonRequetParams(), new NetRequestListener() {
            @Override
            public void onError(String errMsg) {
                SomaSdk.getSomaListenerWrapper().onNativeAdFail(errMsg);
            }

            @Override
            public void onSuccess(String response) {
                SomaSdk.getSomaListenerWrapper().onNativeAdFail("native ads are not parsed");
            }
        });
    }

    /** Reports that the ad was seen; nothing was loaded, so nothing is reported. */
    public void reportImpression() {
    }

    /** Reports a click on the ad; nothing was loaded, so nothing is reported. */
    public void reportClick() {
    }
}
