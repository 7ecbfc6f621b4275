/*
 * Turns a parsed banner bean into display data: a pixel size for the image, derived from the ad's
 * dp size with a height cap and a width limit, plus the CTA URL as the jump target. Click and
 * impression tracker URLs are appended to the lists inherited from SomaBaseResponse.
 */
package net.galdelio.ad.api.bannerad;

import android.content.Context;

import java.util.List;

import net.galdelio.ad.api.base.SomaBaseResponse;
import net.galdelio.ad.api.constant.SomaConstant;
import net.galdelio.ad.api.model.ImageInfo;
import net.galdelio.ad.api.model.SomaBannerAdBean;
import net.galdelio.ad.api.utils.SomaUtils;

public class SomaBannerResponse extends SomaBaseResponse {

    private ImageInfo imageInfo;

    public SomaBannerResponse(SomaBannerAdBean rendInfo, Context context) {
        analysisImgData(rendInfo, context);
        analysisTrackersData(rendInfo);
    }

    private void analysisImgData(SomaBannerAdBean renderInfo, Context context) {
        // Assumes the bean and its image are non-null. A NullPointerException here propagates to
        // the caller, which catches it and reports "invalid".
        SomaBannerAdBean.ImageBean.ImgBean img = renderInfo.getImage().getImg();
        // With no img, imageInfo and jumpUrl stay null and the view loads nothing, but the
        // constructor still collects the trackers.
        if (img == null) return;
        int srcHeight = img.getH();
        int srcWidth = SomaUtils.dip2px(context, img.getW());
        // The height is capped in dp before conversion, while the width is converted first and
        // then capped in pixels. Example: an ad height of 100 becomes 72 dp, and 50 stays 50; a
        // converted width larger than the device width becomes the device width.
        int height = SomaUtils.dip2px(context, srcHeight > SomaConstant.MAX_HEIGHT_BANNER_IN_DP ? SomaConstant.MAX_HEIGHT_BANNER_IN_DP : srcHeight);
        int deviceW = SomaUtils.getDeviceWidth(context);
        int w = (srcWidth <= deviceW ? srcWidth : deviceW);

        imageInfo = new ImageInfo(img.getUrl(), w, height);
        jumpUrl = img.getCtaurl();
    }

    private void analysisTrackersData(SomaBannerAdBean renderInfo) {
        List<String> clktrackers = renderInfo.getImage().getClicktrackers();
        if (clktrackers != null) mClickTrackerUrls.addAll(clktrackers);

        List<String> impTrackers = renderInfo.getImage().getImpressiontrackers();
        if (impTrackers != null) mImpressionTrackerUrls.addAll(impTrackers);
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public String toString() {
        return String.format("imageInfo:%s, jumpUrl=%s", imageInfo.toString(), jumpUrl);
    }

}
