/*
 * Drives touch input on a view and reads the screen width, so code can act on a view without a
 * real finger.
 */
package tips.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {

    /** Sends a tap (down, then up) at a point of the view. */
    public static void simulateClick(View view, int x, int y) {
        // MotionEvent times use the uptime clock, so both events are stamped from it, with the up
        // event 50 ms after the down.
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Both events go back to the pool only after both dispatches have finished with them.
        down.recycle();
        up.recycle();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
