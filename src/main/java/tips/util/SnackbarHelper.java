package tips.util;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import lanbevo.getpregnant.getbaby.flo.R;

/** Tells the user that the tips could not be loaded for want of a network. */
public class SnackbarHelper {

    public static void showNetworkFailed(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, R.string.tips_network_failed, Snackbar.LENGTH_LONG).show();
        }
    }
}
