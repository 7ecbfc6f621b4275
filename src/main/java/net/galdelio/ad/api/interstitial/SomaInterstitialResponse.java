/*
 * Pulls the HTML content, the width and height, and the tracker URLs out of a parsed interstitial
 * bean. Missing parts leave the defaults in place: null content, a size of 0 and empty tracker
 * lists.
 */
package net.galdelio.ad.api.interstitial;

import java.util.List;

import net.galdelio.ad.api.base.SomaBaseResponse;
import net.galdelio.ad.api.model.SomaInterstitialAdBean;

public class SomaInterstitialResponse extends SomaBaseResponse {
    private String content;
    private int width;
    private int height;

    public SomaInterstitialResponse(SomaInterstitialAdBean rendInfo) {

        // With no rich media, content stays null, so the requester reports "invalid" and showing
        // is refused.
        if (rendInfo.getRichMedia() == null) { //容错
            return;
        }

        analysisMediaData(rendInfo);
        analysisTrackersData(rendInfo);
    }

    private void analysisMediaData(SomaInterstitialAdBean renderInfo) {
        SomaInterstitialAdBean.RichMediaBean.MediadataBean bean = renderInfo.getRichMedia().getMediaData();
        // Missing media data leaves the content null while the trackers are still collected.
        if (bean != null) {
            content = bean.getContent();
            // A width or height of 0 makes the activity keep its layout size.
            width = bean.getW();
            height = bean.getH();
        }
    }

    private void analysisTrackersData(SomaInterstitialAdBean renderInfo) {
        List<String> impTrackers = renderInfo.getRichMedia().getImpressionTrackers();
        // Either list may be null, and each is checked before the copy.
        if (mImpressionTrackerUrls != null && impTrackers != null)
            mImpressionTrackerUrls.addAll(impTrackers);

        List<String> clktrackers = renderInfo.getRichMedia().getClickTrackers();
        if (mClickTrackerUrls != null && clktrackers != null) mClickTrackerUrls.addAll(clktrackers);
    }

    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
