/*
 * Decides when to ask the user for a rating and shows the RateManager prompt. shouldPrompt is
 * gated by RemoteConfig and advances a use counter stored in AppPrefs, returning true on its fifth
 * and tenth counted call. askForRating shows the prompt, and when the user cancels or dismisses
 * it, the counter is set past the limit so shouldPrompt returns false from then on.
 */
package app.dialog;

import android.app.Activity;

import app.backup.AppPrefs;
import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.rate.RateManager;
import app.rate.callback.RateCallback;

public class RatingHelper {

    public interface RatingListener {
        void onDone();
    }

    /**
     * Pushes the use count past the prompt limit (11),
     * so the prompt is never shown again automatically.
     */
    private void markRated(Activity activity) {
        AppPrefs.setUseCount(activity, 11);
    }

    public void askForRating(Activity activity, RatingListener listener) {
        PeriodSettings.getInstance();
        final RateManager rateManager = new RateManager(activity, false, false);
        PeriodSettings.getInstance();
        rateManager.setCancelable(true);
        rateManager.show(activity, new RateCallback() {
            @Override
            public void onRateSubmitted() {
            }

            @Override
            public void onRateShown() {
            }

            @Override
            public void onFeedbackSent(String email, String package_name, String device_id) {
            }

            @Override
            public void onDismiss() {
                // Dismissing only caps the counter; the listener's onDone is called only on
                // cancel.
                markRated(activity);
            }

            @Override
            public void onCancel() {
                markRated(activity);
                listener.onDone();
            }

            @Override
            public void onError(Throwable err) {
            }
        });
    }

    public boolean shouldPrompt(Activity activity) {
        if (!RemoteConfig.shouldShowRateGuide(activity)) return false;
        int useCount = AppPrefs.getUseCount(activity);
        // Once the stored count exceeds 10, the count is left unchanged and false is returned.
        if (useCount > 10) return false; // prompt limit reached
        useCount++;
        AppPrefs.setUseCount(activity, useCount);
        // The count is saved before the check. For example, a stored 4 becomes 5 and returns true,
        // a stored 9 becomes 10 and returns true, and a stored 10 becomes 11 and returns false.
        return useCount == 5 || useCount == 10;
    }
}
