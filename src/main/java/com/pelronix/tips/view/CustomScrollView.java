/*
 * A ScrollView that reports every scroll offset change to one optional listener, passing the new
 * and old horizontal and vertical positions.
 */
package com.pelronix.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private OnScrollViewListener scrollListener;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The listener is called before the superclass handling; with none set, scrolling behaves
        // as in a plain ScrollView.
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        // Replaces any earlier listener; null turns reporting off.
        this.scrollListener = listener;
    }

    public interface OnScrollViewListener{
        void onScroll(CustomScrollView scrollView, int l, int t, int oldl, int oldt);
    }

}
