// Stand-in for the myTarget ad SDK (com.my.target): the view that shows a native ad's icon.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.ImageView;

public class IconAdView extends ImageView {
    public IconAdView(Context context) {
        super(context);
    }
}
