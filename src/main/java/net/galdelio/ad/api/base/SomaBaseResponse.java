/*
 * Shared base for ad responses. It holds the landing-page URL and the click and impression tracker
 * URL lists that subclasses fill. It can open the landing page, and it sends each tracker URL as a
 * fire-and-forget request on its own thread, ignoring the outcome.
 */
package net.galdelio.ad.api.base;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.galdelio.ad.api.utils.SomaHttpFunction;
import net.galdelio.ad.api.utils.SomaIntentHelper;

public class SomaBaseResponse {
    public String jumpUrl;
    public List<String> mImpressionTrackerUrls = new ArrayList<>();
    public List<String> mClickTrackerUrls = new ArrayList<>();

    public String getJumpUrl() {
        return jumpUrl;
    }

    public List<String> getmClickTrackerUrls() {
        return mClickTrackerUrls;
    }

    public List<String> getmImpressionTrackerUrls() {
        return mImpressionTrackerUrls;
    }

    public void jumpToLandingPage(final Context context) {
        // Does nothing when there is no URL or no context.
        if (!TextUtils.isEmpty(jumpUrl) && context != null) {
            SomaIntentHelper.openUrl(context, jumpUrl);
        }
    }

    public void reportClickTrackers() {
        if (getmClickTrackerUrls() == null || getmClickTrackerUrls().isEmpty()) return;
        for (final String url : getmClickTrackerUrls()) {
            // Empty entries are skipped. Each remaining URL gets its own new thread, so N trackers
            // start N threads with no ordering between their requests.
            if (TextUtils.isEmpty(url)) continue;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The returned response code is discarded.
                    SomaHttpFunction.getRespCodeFromUrl(url);
                }
            }).start();
        }
    }

    public void reportImpressTrackers() {
        if (getmImpressionTrackerUrls() == null || getmImpressionTrackerUrls().isEmpty()) return;
        for (final String url : getmImpressionTrackerUrls()) {
            if (TextUtils.isEmpty(url)) continue;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SomaHttpFunction.getRespCodeFromUrl(url);
                }
            }).start();
        }
    }
}
