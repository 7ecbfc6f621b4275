/*
 * Animates and tracks a row of star views. start() runs an intro in which each star is checked in
 * turn, 160 ms apart, through Handler messages. When the last star's animation ends, the stars are
 * cleared and the last star wobbles. setRating() cancels pending steps, ends any wobble, checks
 * the stars up to the chosen index and notifies the listener. A rating of -1 means none has been
 * chosen yet.
 */
package app.rate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.StarCheckView;

import java.util.List;

public class StarController {
    private List<StarCheckView> stars;
    /**
     * The no-argument Handler binds to the Looper of the creating thread, so the controller must
     * be built on the main thread. A message with what 1 carries the next index in arg1, the last
     * index in arg2 and the wobble flag in obj.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                animateStars(msg.arg1, msg.arg2, (Boolean) msg.obj);
            }
        }
    };
    private int rating = -1;
    private boolean ratingSet = false;
    private ObjectAnimator animator;
    private RatingListener listener;

    public StarController(List<StarCheckView> stars) {
        this.stars = stars;
    }

    private void clearStars() {
        if (stars == null) {
            return;
        }
        for (StarCheckView star : stars) {
            if (star != null) {
                star.setCheck(false);
            }
        }
    }

    public void start() {
        // Once a rating exists, the intro never runs again.
        if (stars == null || rating >= 0) {
            return;
        }
        ratingSet = false;
        clearStars();
        animateStars(0, stars.size() - 1, true);
    }

    /**
     * Returns false without notifying when the same index is chosen again. With five stars,
     * setRating(2) checks stars 0 to 2 and unchecks 3 and 4.
     */
    public boolean setRating(int i) {
        if (rating == i) {
            return false;
        }
        rating = i;
        // This removes queued intro steps. Setting ratingSet also stops the wobble from starting
        // later, and end() jumps a running wobble to its final angle of 0.
        h.removeMessages(1);
        ratingSet = true;
        if (animator != null) {
            animator.end();
        }
        for (int j = 0; j < stars.size(); j++) {
            stars.get(j).setCheck(j <= i, false);
        }
        if (listener != null) {
            listener.onRated(getRating());
        }
        return true;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Each step checks one star and schedules the next. With five stars, stars 0 to 4 are checked
     * at 0, 160, 320, 480 and 640 ms. At 800 ms, index 5 exceeds max 4, so control goes to
     * animateLastStar. A null star or a bad index also ends the chain there.
     */
    private void animateStars(int st, int max, final boolean needAnimateLastStar) {
        if (max < st || stars == null || stars.size() <= st || st < 0) {
            animateLastStar(needAnimateLastStar);
            return;
        }
        final StarCheckView v = stars.get(st);
        if (v == null) {
            animateLastStar(needAnimateLastStar);
            return;
        }
        v.setPosition(st);
        v.setCheck(true, true);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = st + 1;
        msg.arg2 = max;
        msg.obj = needAnimateLastStar;
        h.sendMessageDelayed(msg, 160);
    }

    /**
     * The listener attached here first reports the current rating, which is still -1 during the
     * intro. The wobble follows only if it was requested and no rating has been set.
     */
    private void animateLastStar(final boolean needAnimateLastStar) {
        if (stars == null || stars.size() <= 0) {
            return;
        }
        final StarCheckView lastStar = stars.get(stars.size() - 1);
        if (lastStar == null) {
            return;
        }
        lastStar.setOnAnimationEnd(new StarCheckView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onRated(getRating());
                }
                if (!needAnimateLastStar || ratingSet) {
                    return;
                }
                clearStars();
                // The wobble rotates the last star through 20, -20, 20, -20 and 0 degrees over 2
                // s. The animator is cleared when it finishes, so setRating ends only one that is
                // still running.
                animator = ObjectAnimator.ofFloat(lastStar, "rotation", 20, -20, 20, -20, 0);
                animator.setDuration(2000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animator = null;
                    }
                });
                animator.start();
            }
        });
    }

    public interface RatingListener {
        void onRated(int rating);
    }
}
