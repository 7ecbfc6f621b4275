/*
 * Banner ad view that sends an image-ad request as soon as it is constructed. The JSON reply is
 * parsed with Gson into a SomaBannerResponse, which supplies the pixel size for the ImageView and
 * the image URL for an async download. The present callback and the impression trackers only fire
 * after the download succeeds. A click on the image fires the click callback, opens the landing
 * page and sends the click trackers. destroy unregisters the listener and drops the response,
 * after which clicks do nothing.
 */
package net.galdelio.ad.api.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;

import lanbevo.getpregnant.getbaby.flo.R;
import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.base.SomaBaseResponse;
import net.galdelio.ad.api.listener.BannerAdListener;
import net.galdelio.ad.api.listener.NetRequestListener;
import net.galdelio.ad.api.model.SomaBannerAdBean;
import net.galdelio.ad.api.utils.SomaDownloadImageTask;
import net.galdelio.ad.api.utils.SomaHttpFunction;
import net.galdelio.ad.api.utils.SomaLogger;

public class SomaBannerAdView extends FrameLayout {
    private ImageView imageview;
    private SomaBannerResponse bannerResponse;

    /**
     * Inflation constructor; it chains through the style constructor.
     */
    public SomaBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SomaBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null, null);
    }

    public SomaBannerAdView(Context context, String adSpace, BannerAdListener bannerAdListener) {
        super(context);
        // All banner callbacks below go through the SDK-wide listener wrapper rather than a field
        // of this view, so the listener is registered there first.
        SomaSdk.getSomaListenerWrapper().setBannerAdListener(bannerAdListener);
        imageview = (ImageView) View.inflate(context, R.layout.soma_layout_banner_ad, this).findViewById(R.id.imageview);
        imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SomaSdk.getSomaListenerWrapper().onBannerAdClick();
                reportClickTrackers();
            }
        });
        // The network request starts inside the constructor, so callbacks can arrive before the
        // caller adds this view to a layout.
        fetchBannerAdInfo(adSpace);
    }

    private void fetchBannerAdInfo(String adSpace) {
        SomaHttpFunction.request(getContext(), getRequestParams(adSpace),
                new NetRequestListener() {
                    @Override
                    public void onError(String msg) {
                        SomaSdk.getSomaListenerWrapper().onBannerAdFailed(msg);
                    }

                    @Override
                    public void onSuccess(String info) {
                        // Any failure while parsing or building the response is reported as
                        // "invalid". Example: an empty reply makes Gson return null, and the
                        // SomaBannerResponse constructor then throws while reading the image,
                        // which is caught here.
                        try {
                            SomaBannerAdBean renderInfo = new Gson().fromJson(info, SomaBannerAdBean.class);
                            bannerResponse = new SomaBannerResponse(renderInfo, imageview.getContext());
                        } catch (Exception e) {
                            SomaSdk.getSomaListenerWrapper().onBannerAdFailed("invalid");
                            return;
                        }
                        loadImageView();
                    }
                });
    }

    private String getRequestParams(String adSpace) {
        // Ad space plus fixed image-format and size parameters, followed by the SDK's common
        // request parameters.
        return "adspace=" + adSpace + "&format=img&dimension=xxlarge&googlednt=false"
                + SomaSdk.getCommonRequetParams();
    }

    private void loadImageView() {
        // Returns without any listener callback when the response has no image info or an empty
        // URL.
        if (bannerResponse == null || bannerResponse.getImageInfo() == null) return;
        String url = bannerResponse.getImageInfo().getUrl();
        SomaLogger.d("loadImageView: " + url);
        if (TextUtils.isEmpty(url)) return;
        // The size is already in pixels and clamped by SomaBannerResponse.
        imageview.getLayoutParams().width = bannerResponse.getImageInfo().getWidth();
        imageview.getLayoutParams().height = bannerResponse.getImageInfo().getHeight();
        SomaLogger.d("Run SomaDownloadImageTask");
        SomaDownloadImageTask mAsyncTask = new SomaDownloadImageTask(imageview, new NetRequestListener() {
            @Override
            public void onError(String msg) {
                SomaLogger.d("onLoadFailed: " + msg);
                SomaSdk.getSomaListenerWrapper().onBannerAdFailed(msg);
            }

            @Override
            public void onSuccess(String msg) {
                SomaLogger.d("onResourceReady: ");
                SomaSdk.getSomaListenerWrapper().onBannerAdPresent();
                // Impressions are reported only once the image has been loaded into the view.
                reportImpressTrackers();
            }
        });
        mAsyncTask.execute(url);
    }

    /**
     * Clicks after this call do nothing, because reportClickTrackers returns early on a null
     * response.
     */
    public void destroy() {
        SomaSdk.getSomaListenerWrapper().setBannerAdListener(null);
        this.bannerResponse = null;
    }

    public void reportClickTrackers() {
        if (bannerResponse == null) return;
        // The landing page opens before the click trackers are sent.
        bannerResponse.jumpToLandingPage(getContext());
        bannerResponse.reportClickTrackers();
    }

    public void reportImpressTrackers() {
        if (bannerResponse == null) return;
        bannerResponse.reportImpressTrackers();
    }

}
