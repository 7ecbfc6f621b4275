/*
 * Reports a native ad load: failure message or the loaded SomaNativeResponse.
 */
package net.galdelio.ad.api.listener;

import net.galdelio.ad.api.nativead.SomaNativeResponse;

public interface NativeAdListener {

    void onNativeAdFail (String errMsg);

    void onNativeAdLoaded(SomaNativeResponse adBean);

}
