package app.insight.lib.util;

import android.view.View;

/**
 * Small view animations of the article reader.
 */

public class ViewEffects {

    /**
     * Shrinks the view a little and springs it back, as a tap feedback.
     */
    public static void animateClick(final View view) {
        view.animate().cancel();
        view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
        }).start();
    }
}
