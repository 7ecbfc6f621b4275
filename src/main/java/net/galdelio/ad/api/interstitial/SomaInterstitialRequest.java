/*
 * Loads an interstitial over HTTP and keeps the parsed SomaInterstitialResponse for a later show,
 * reporting loaded only when the content is non-empty. openInterstitialPage reports the ad as
 * shown and sends the impression trackers. It then sets the activity's static click callback and
 * starts the activity with the content and size extras. Each new request replaces the stored
 * response, and that response is the only state shared between loading and showing.
 */
package net.galdelio.ad.api.interstitial;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.activity.SomaInterstitialAdActivity;
import net.galdelio.ad.api.base.SomaBaseResponse;
import net.galdelio.ad.api.listener.NetRequestListener;
import net.galdelio.ad.api.model.SomaInterstitialAdBean;
import net.galdelio.ad.api.utils.SomaCallbackOne;
import net.galdelio.ad.api.utils.SomaHttpFunction;

public class SomaInterstitialRequest {

    private Context mContext;
    private SomaInterstitialResponse interstitialResponse;

    private String getRequestParams(String adSpace) {
        return "adspace=" + adSpace + "&format=display&dimension=full_320x480&googlednt=false"
                + SomaSdk.getCommonRequetParams();
    }

    public void openInterstitialPage(Context context) {

        // Showing fails with "invalid" if nothing has loaded, the content is empty or the context
        // is null.
        if (interstitialResponse == null || TextUtils.isEmpty(interstitialResponse.getContent()) || context == null) {
            SomaSdk.getSomaListenerWrapper().onInterstitialFailed("invalid");
            return;
        }

        SomaSdk.getSomaListenerWrapper().onInterstitialShown();
        // Impressions are counted at show time, before the activity has actually started.
        SomaInterstitialRequest.this.reportImpressTrackers();

        // Set before startActivity so it is already in place when the activity's touch handler
        // runs; it replaces any earlier callback.
        SomaInterstitialAdActivity.callback = new SomaCallbackOne() {
            @Override
            public void run(Object obj) {
                SomaSdk.getSomaListenerWrapper().onInterstitialClicked();
                SomaInterstitialRequest.this.reportClickTrackers();
            }
        };

        Intent intent = new Intent();
        intent.setClass(context, SomaInterstitialAdActivity.class);
        intent.putExtra(SomaInterstitialAdActivity.URL_DATA, this.interstitialResponse.getContent());
        intent.putExtra(SomaInterstitialAdActivity.URL_WIDTH, this.interstitialResponse.getWidth());
        intent.putExtra(SomaInterstitialAdActivity.URL_HEIGHT, this.interstitialResponse.getHeight());
        // Required by Android when starting an activity from a context that is not an Activity,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void reportClickTrackers() {
        if (interstitialResponse == null) return;
        interstitialResponse.reportClickTrackers();
    }

    public void reportImpressTrackers() {
        if (interstitialResponse == null) return;
        interstitialResponse.reportImpressTrackers();
    }

    public void requestInterstitialAd(Context context, final String adSpace) {

        this.mContext = context;
        SomaHttpFunction.request(context, getRequestParams(adSpace), new NetRequestListener() {
            @Override
            public void onError(String msg) {
                SomaSdk.getSomaListenerWrapper().onInterstitialFailed(msg);
            }

            @Override
            public void onSuccess(String info) {
                try {
                    SomaInterstitialAdBean renderInfo = new Gson().fromJson(info, SomaInterstitialAdBean.class);
                    // Gson returns null for an empty reply, which is handled here separately from
                    // parse exceptions.
                    if (renderInfo == null) {
                        SomaSdk.getSomaListenerWrapper().onInterstitialFailed("invalid");
                        return;
                    }

                    interstitialResponse = new SomaInterstitialResponse(renderInfo);
                } catch (Exception e) {
                    SomaSdk.getSomaListenerWrapper().onInterstitialFailed("invalid");
                    return;
                }

                // Example: a reply without rich media builds a response with null content and
                // fails here. Because the stored response has already been replaced, a later
                // openInterstitialPage fails too.
                if (TextUtils.isEmpty(interstitialResponse.getContent())) {
                    SomaSdk.getSomaListenerWrapper().onInterstitialFailed("invalid");
                    return;
                }

                SomaSdk.getSomaListenerWrapper().onInterstitialLoaded();
            }
        });
    }
}
