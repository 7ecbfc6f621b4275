// Stand-in for the myTarget ad SDK (com.my.target): the view that shows a native ad's image or video.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
    }
}
