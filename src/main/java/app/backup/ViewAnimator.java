package app.backup;

import android.view.View;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

/**
 * The step transitions of the welcome and pregnancy screens. Forward steps slide the new panel in
 * from the right and the old one out to the left; backward steps the other way round. Each
 * animation clears the activity's busy flag when it ends, so the next tap or back press is taken
 * only once the panels have settled.
 */
public class ViewAnimator {
    private static final long DURATION = 300;

    public static void showForward(BaseActivity activity, View view) {
        slideIn(activity, view, screenWidth(activity));
    }

    public static void hideForward(BaseActivity activity, View view) {
        slideOut(activity, view, -screenWidth(activity));
    }

    public static void showBackward(BaseActivity activity, View view) {
        slideIn(activity, view, -screenWidth(activity));
    }

    public static void hideBackward(BaseActivity activity, View view) {
        slideOut(activity, view, screenWidth(activity));
    }

    // Fades a panel in while it rises into place.
    public static void animateIn(final BaseActivity activity, View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 40);
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).withEndAction(release(activity));
    }

    // Fades a panel out and hides it.
    public static void dismiss(final BaseActivity activity, final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                activity.busy = false;
            }
        });
    }

    private static void slideIn(BaseActivity activity, View view, float fromX) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationX(fromX);
        view.animate().translationX(0f).setDuration(DURATION).withEndAction(release(activity));
    }

    private static void slideOut(final BaseActivity activity, final View view, float toX) {
        view.animate().translationX(toX).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setTranslationX(0f);
                activity.busy = false;
            }
        });
    }

    private static Runnable release(final BaseActivity activity) {
        return new Runnable() {
            @Override
            public void run() {
                activity.busy = false;
            }
        };
    }

    private static float screenWidth(BaseActivity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
