/*
 * A HorizontalScrollView that tells optional listeners about three things: each scroll change, a
 * drag pushing past either end, and scrolling settling after release. onTouchEvent keeps the last
 * x, where Integer.MAX_VALUE means there is no reference yet, and the edgeEnabled flag. An edge
 * report resets the reference and stops the stop check from starting on release. The stop check
 * polls scrollX on a background thread every 100 ms until two samples match.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.backup.DebugLog;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private boolean checkingStop;

    private float lastX;
    private long lastScrollX;
    private OnEdgeListener edgeListener;
    private OnScrollChangedListener scrollChangedListener;
    private OnScrollStopListener scrollStopListener;

    boolean edgeEnabled = true;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void computeScroll() {
        // Exceptions from the scroller step are caught and printed instead of leaving
        // computeScroll.
        try {
            super.computeScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) ev.getX();
            edgeEnabled = true;
        } else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            // After an edge report or a release, lastX is Integer.MAX_VALUE, so the first move
            // only sets a fresh reference instead of giving a huge delta.
            if (lastX == Integer.MAX_VALUE) {
                lastX = (int) ev.getX();
                edgeEnabled = true;
            } else {
                float deltaX = ev.getX() - lastX;

                // scrollValue is the largest scroll offset: a child 1200 wide in a view 400 wide
                // gives 800.
                int scrollValue = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
                lastX = (int) ev.getX();

                // At the left end a rightward drag reports onEdge(1), and at the right end a
                // leftward drag reports onEdge(0). A report also ends any polling loop, and the
                // touch is still passed to super.
                if (getScrollX() <= 0) {
                    if (deltaX > 0 && edgeListener != null) {
                        checkingStop = false;
                        edgeEnabled = false;
                        lastX = Integer.MAX_VALUE;
                        edgeListener.onEdge(1);
                    }
                } else if (getScrollX() >= scrollValue) {
                    if (deltaX < 0 && edgeListener != null) {
                        checkingStop = false;
                        edgeEnabled = false;
                        lastX = Integer.MAX_VALUE;
                        edgeListener.onEdge(0);
                    }
                }
            }

        } else if (MotionEvent.ACTION_UP == ev.getAction()) {
            // An edge report earlier in this gesture clears edgeEnabled, so release then skips the
            // stop check.
            if (edgeEnabled) {
                checkScrollStop();
            }
            lastX = Integer.MAX_VALUE;
        }
        return super.onTouchEvent(ev);
    }

    private void checkScrollStop() {

        // checkingStop both stops a second polling thread from starting and ends the loop, and an
        // edge report clears it to stop early.
        if (!checkingStop) {
            checkingStop = true;
            Thread thread = new Thread() {
                public void run() {

                    try {
                        while (checkingStop) {
                            long scrollX = getScrollX();
                            // lastScrollX lasts across checks, so a release where scrollX still
                            // equals the last sample fires onStop at once. onStop runs on this
                            // background thread.
                            if (lastScrollX == scrollX) {
                                checkingStop = false;
                                if (scrollStopListener != null) {
                                    scrollStopListener.onStop();
                                }
                            } else {
                                lastScrollX = scrollX;
                                Thread.sleep(100);
                            }
                            DebugLog.log("scrollX", scrollX + "");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

    }

    public void setOnEdgeListener(OnEdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setOnScrollStopListener(OnScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }

    public interface OnEdgeListener {
        void onEdge(int where);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged();
    }

    public interface OnScrollStopListener {
        void onStop();
    }
}
