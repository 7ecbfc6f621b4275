// Stand-in for com.zjlib.likebutton.LikeButton (zjlib like button, not served): a heart image that is selected when liked.
package com.zjlib.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    public LikeButton(Context context) {
        super(context);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeState(boolean liked, boolean animate) {
        setSelected(liked);
        if (animate) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
