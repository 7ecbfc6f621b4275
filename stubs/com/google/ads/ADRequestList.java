// Stand-in for the ad mediation library's request list (one ad place: its AdRequests and the listener told of the result); no ad service is reached.
package com.google.ads;

import java.util.ArrayList;

import ads.listener.AdEventListener;
import app.request.AdRequest;
import app.request.listener.AdListener;

public class ADRequestList extends ArrayList<AdRequest> {
    private AdListener viewListener;
    private AdEventListener eventListener;

    /** A list for an ad shown in a view (native card, banner). */
    public ADRequestList(AdListener listener) {
        viewListener = listener;
    }

    /** A list for a full-screen ad. */
    public ADRequestList(AdEventListener listener) {
        eventListener = listener;
    }

    public AdListener getViewListener() {
        return viewListener;
    }

    public AdEventListener getEventListener() {
        return eventListener;
    }
}
