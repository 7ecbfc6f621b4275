package tips.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An ad place of the tips screens, set by the app (App.onCreate): the first one fills the ad
 * card of the list and the banner of a tip's page, the second one is the full-screen ad shown
 * when a tip's page is left.
 */
public abstract class AdProvider {

    /** Whether an ad is loaded and can be shown now. */
    public boolean isReady() {
        return false;
    }

    /** Starts loading an ad for a screen. */
    public abstract void preload(Activity activity);

    /** Shows the full-screen ad; the listener is told whether it was shown. */
    public abstract void show(Activity activity, AdListener listener);

    /** Puts the loaded ad into a container; false when there is none to show. */
    public abstract boolean show(Activity activity, ViewGroup container, AdContent content);

    /** Lets go of the ad of a screen that closes. */
    public abstract void removeListener(Activity activity);
}
