/*
 * Loads a native tip-list ad and places its view into a container supplied by the tips screen.
 * preload starts an AdLoader whose onAdLoaded stores the view, and show stores the container. Both
 * paths call attachView, which only acts once both are present. Whichever arrives second, the
 * loaded view or the container, is the one that actually attaches the ad.
 */
package app.ads.tips;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.ADRequestList;

import app.ads2.AdBuilder;
import app.request.AdError;
import app.request.listener.AdListener;
import app.request.loader.AdLoader;

import app.backup.AdOrderDebug;
import app.backup.AppPrefs;
import app.backup.EventTracker;

import tips.ads.AdContent;
import tips.ads.AdProvider;

import lanbevo.getpregnant.getbaby.flo.R;

public class TipListAdAdapter extends AdProvider {

    private AdLoader adHolder = null;
    /**
     * Set by show and kept afterwards, so a view loaded later can still be attached into it.
     */
    private ViewGroup container;
    /**
     * Set when the ad loads and kept after removeListener, so a later show can attach it again.
     */
    private View view;

    public TipListAdAdapter() {
    }

    @Override
    public void show(Activity activity, tips.ads.AdListener listener) {
    }

    @Override
    public void preload(final Activity activity) {
        // Users flagged by isOneTimeDone get no request and no init event.
        if (AppPrefs.isOneTimeDone(activity)) return;
        EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1","TipListAdAdapter-initAD");

        ADRequestList adRequestList = new ADRequestList(new AdListener() {
            @Override
            public void onAdLoaded(Context context, View v) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1","TipListAdAdapter-onAdLoad");
                // Stored first so that a container supplied later by show can still receive it.
                view = v;
                attachView();
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1","TipListAdAdapter-onAdLoadFailed");
            }

            @Override
            public void onAdClick(Context context) {
                EventTracker.logSelectContent(activity, "\u5e7f\u544a\u7edf\u8ba1", "TipListAdAdapter-onAdClick");
            }
        });
        // The card layout and a 0 argument are passed with the debug-adjusted ad order.
        adRequestList.addAll(AdBuilder.buildAdRNListDefault(activity, R.layout.layout_ad_card_tip, 0, AdOrderDebug.getDebugAdOrder(activity)));
        adHolder = new AdLoader(activity, adRequestList);
    }

    @Override
    public boolean show(Activity activity, ViewGroup viewGroup, AdContent content) {
        this.container = viewGroup;
        // Returns false when no ad view has loaded yet; the load callback attaches it later into
        // this container.
        return attachView();
    }

    @Override
    public void removeListener(Activity activity) {
        if (adHolder != null) {
            adHolder.destroy(activity);
        }
        adHolder = null;
    }

    /**
     * Returns true only when the view was added. Missing pieces or any thrown Exception or Error
     * give false.
     */
    private boolean attachView() {
        try {
            if (container != null && view != null) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                // A view can have only one parent, so it is detached from a previous container by
                // clearing all of that container's children.
                ViewGroup viewParent = (ViewGroup) view.getParent();
                if (viewParent != null) {
                    viewParent.removeAllViews();
                }
                container.addView(view);
                return true;
            }
        } catch (Exception | Error e ) {
            e.printStackTrace();
        }
        return false;
    }
}
