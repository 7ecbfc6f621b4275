/*
 * Shows a full-screen overlay with particle effects while an ad loads, and tears it down if
 * nothing appears in time. show inflates the layout into a container, starts the particles, posts
 * a timeout message after config.getDelay() milliseconds, then loadAd picks the card or
 * interstitial loader from the configured ad format. showNativeAd places a supplied view in the
 * card slot, cancels the timeout, slides the card in and reveals the close button. A timeout
 * notifies the listener and calls destroy, which cancels pending messages, releases loaded ads,
 * removes the view and clears the listener.
 */
package app.drawables;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.ParticlesView;
import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.effects.spawner.PetalSpawner;
import app.effects.spawner.SparkSpawner;
import app.loading.LayoutUtils;
import app.loading.LoadingFrameCache;
import app.loading.ParticleAnimator;
import app.request.loader.AdLoader;
import ads.loader.InterstitialLoader;
import app.request.adapter.BaseInterstitialAdapter;
import app.ads.AdUtils;
import app.feedback.util.ScreenUtils;
import ads.mediation.core.analytics.AdAnalytics;
import lanbevo.getpregnant.getbaby.flo.R;

import com.google.ads.ADRequestList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FunnyAdManager {

    /**
     * onAdTimeout fires before teardown when the delay expires; onClose fires when the close
     * button is tapped.
     */
    public interface FunnyAdListener {
        void onAdTimeout();
        void onClose();
    }

    /**
     * Supplies the two loading paths, the timeout delay in milliseconds and the particle
     * animators; returning null animators selects the built-in spark and petal set.
     */
    public interface AdConfig {
        void loadCard(AdLoadListener listener);
        void loadNative(AdLoadListener listener);
        int getDelay();
        List<ParticleAnimator> getAnimators();
    }

    public interface AdLoadListener {
        void onAdLoaded(ADRequestList requestList);
    }

    private AdConfig config;
    private FunnyAdListener listener;

    /**
     * Both loaders are assigned only inside load callbacks, and the null checks in the load
     * methods use them to skip a load once an ad exists.
     */
    AdLoader cardAd;
    InterstitialLoader nativeAd;

    /**
     * Message code 1 is the timeout; pause, showNativeAd and destroy each remove it.
     */
    private final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    /**
     * Passed to both loader constructors and never changed in this class, so it stays false.
     */
    private boolean forceReload = false;

    ParticlesView particles;
    SparkSpawner particleSource;
    View adView;
    /**
     * Set on each show call and read by setupCloseButton to push the close button below the status
     * bar.
     */
    boolean statusBarOffset = false;
    Activity activity;
    /**
     * hideAds hides this container only while the weak reference still resolves.
     */
    private WeakReference<ViewGroup> containerRef;

    /**
     * Static and holding only a weak reference, so a pending timeout does not keep the manager
     * alive; if it has been collected, the message is dropped. The no-argument Handler constructor
     * binds to the creating thread's Looper.
     */
    private static class TimeoutHandler extends Handler {
        WeakReference<FunnyAdManager> owner;

        public TimeoutHandler(FunnyAdManager o) {
            owner = new WeakReference<>(o);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FunnyAdManager o = owner.get();
            if (null == o) {
                return;
            }

            if (msg.what == 1) {
                o.onTimeout();
            }
        }
    }

    /**
     * The listener is told first because destroy sets it to null.
     */
    private void onTimeout() {
        if(listener != null){
            listener.onAdTimeout();
        }
        destroy(activity);
    }
    
    public FunnyAdManager(Activity activity, AdConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Builds two animators, sparks and petals, that share one frame cache, one anti-aliased paint
     * and a screen-sized area. The spark spawner is also kept in particleSource.
     */
    private List<ParticleAnimator> createAnimators() {
        List<ParticleAnimator> list = new ArrayList<>();
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect area = new Rect(0, 0, ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));

        LoadingFrameCache loadingFrameCache = new LoadingFrameCache(activity);
        particleSource = new SparkSpawner(activity, loadingFrameCache);
        ParticleAnimator animator = new ParticleAnimator(particleSource, area, mPaint);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        list.add(animator);

        PetalSpawner petalSpawner = new PetalSpawner(activity, loadingFrameCache);
        animator = new ParticleAnimator(petalSpawner, area, mPaint);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        list.add(animator);

        return list;
    }

    private void setupCloseButton() {
        if(adView == null) {
            return;
        }
        final View close = adView.findViewById(R.id.close_button);

        if (statusBarOffset) {
            // A zero identifier means the system dimension was not found, so the height stays 0
            // and the margin is unchanged.
            int status = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

            int statusBarHeight = 0;
            if (status > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(status);
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) close.getLayoutParams();
            layoutParams.topMargin += statusBarHeight;

            close.setLayoutParams(layoutParams);
        }

        if (null == close) {
            return;
        }

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClose();
                }
            }
        });

        close.setVisibility(View.VISIBLE);

        // The close button pops in over 200 ms, scaling from 0.1 through 0.75 to full size while
        // fading from transparent.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(close, "scaleX", 0.1f, 0.75f, 1f),
                ObjectAnimator.ofFloat(close, "scaleY", 0.1f, 0.75f, 1f),
                ObjectAnimator.ofFloat(close, "alpha", 0f, 1f, 1f)
        );
        set.setDuration(200);
        set.start();
    }

    public void setListener(FunnyAdListener l) {
        listener = l;
    }

    /**
     * Cancels the timeout so it cannot fire while paused, then shows the interstitial if one has
     * loaded and ignores the result; the timeout is not posted again here.
     */
    public void pause(Activity activity) {
        if(null != timeoutHandler){
            timeoutHandler.removeMessages(1);
        }
        if(null != nativeAd){
            nativeAd.show(activity, new BaseInterstitialAdapter.ShowCallback() {
                @Override
                public void onResult(boolean success) {

                }
            });
        }
    }

    /**
     * show must run before showNativeAd, which reads adView. A second call while the view is still
     * attached does nothing.
     */
    public void show(FrameLayout container, boolean isStatusBarOffset) {

        if (adView != null && adView.getParent() != null) {
            /**
             * Ignore if already attached
             * to a container
             */
            return;
        }
        statusBarOffset = isStatusBarOffset;

        // Inflated with no root, so layout params come only from the addView call below.
        adView = LayoutInflater.from(activity).inflate(R.layout.funny_ad, null, false);

        container.addView(adView, LayoutUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, -1.0F));

        particles = adView.findViewById(R.id.effects_view);

        // Custom animators from the config win; the defaults are built only when the config
        // returns null.
        if (config.getAnimators() == null) {
            particles.setAnimators(createAnimators());
        } else {
            particles.setAnimators(config.getAnimators());
        }

        particles.start();

        // Posted before loading starts, so the delay covers the whole load.
        timeoutHandler.sendEmptyMessageDelayed(1, config.getDelay());

        loadAd(activity);
    }

    /**
     * Only a non-null activity starts a load; nativeAd stays null until the config's callback
     * runs, so the loader exists only after that.
     */
    private void loadNativeAd(final Activity a) {
        if (null == nativeAd) {
            if(null != a) {
                config.loadNative(new AdLoadListener() {
                    @Override
                    public void onAdLoaded(ADRequestList requestList) {

                        nativeAd = new InterstitialLoader(a, requestList, forceReload);
                    }
                });
            }
        }
    }

    /**
     * Uses the activity field passed to the constructor, not the loadAd argument, and logs the
     * attempt to ad analytics before loading.
     */
    private void loadCardAd() {
        if (null == cardAd) {
            if (null != activity) {
                AdAnalytics.getInstance().log(activity, "FunnyAds loadCardAd");
                config.loadCard(new AdLoadListener() {
                    @Override
                    public void onAdLoaded(ADRequestList requestList) {

                        cardAd = new AdLoader(activity, requestList, forceReload);
                    }
                });
            }
        }
    }

    /**
     * Returns true once the view is placed and animations have started; it returns false when the
     * card layout is missing or any step throws.
     */
    public boolean showNativeAd(View nativeAdView) {

        CardView nativeAdLayout = adView.findViewById(R.id.native_ad_layout);
        if (nativeAdLayout == null) {
            return false;
        }
        try {
            // Cancelled first so a shown ad cannot be torn down by the pending timeout.
            timeoutHandler.removeMessages(1);
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(nativeAdView);

            if (!nativeAdLayout.isShown()) {
                nativeAdLayout.setVisibility(View.VISIBLE);
            }

            ImageView cover = adView.findViewById(R.id.ad_cover_imageview);
            if (cover != null) {
                // The cover jumps to 1.2 times its size around its centre in 50 ms and holds
                // there; animateCover later eases it back to 1 over 2500 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(50);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                cover.startAnimation(scaleAnimation);
            }

            AnimatorSet set = new AnimatorSet();

            View view = (View) nativeAdLayout.getParent();

            // Slide the card in from above the top of the window
            int[] location = new int[2];
            nativeAdLayout.getLocationInWindow(location);
            // Moves the card's parent up by its own height plus the card's top in the window. For
            // example, a height of 400 and a window y of 120 give -520, so the card starts fully
            // above the window and slides down to 0.
            int offset = -(view.getMeasuredHeight() + location[1]);

            set.play(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)).with(ObjectAnimator.ofFloat(view, "translationY", offset, 0f));
            set.setDuration(300);
            set.setInterpolator(new FastOutSlowInInterpolator());
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The slow shrink of the cover starts only after the slide-in ends.
                    animateCover();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            });

            set.start();

            setupCloseButton();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Format 0 loads the card ad and any other value loads the interstitial. Synchronized so
     * concurrent calls do not interleave the choice and the null checks.
     */
    public synchronized void loadAd(final Activity activity) {

        int format = AdUtils.getAdFormat(activity);

        if (format == 0) {
            loadCardAd();
        } else {
            loadNativeAd(activity);
        }
    }

    /**
     * Loaders are destroyed or released but the fields keep their references, so later load calls
     * see non-null loaders and do not load again.
     */
    private void hideAds(final Activity a) {
        if (containerRef != null) {
            ViewGroup container = containerRef.get();
            if (container != null)
                container.setVisibility(View.GONE);
        }
        if (cardAd != null) {
            cardAd.destroy(a);
        }
        if (nativeAd != null) {
            nativeAd.release(a);
        }
    }

    /**
     * Tears down the ad: hides the loaded ads, removes the view,
     * clears the listener and releases the particle effects.
     */
    public void destroy(Activity a) {

        timeoutHandler.removeMessages(1);

        hideAds(a);

        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }

            particles.stop();

            adView = null;
        }

        listener = null;

        if (particles != null) {
            particles.stop();
            particles = null;
        }
    }

    /**
     * Runs at the end of the slide-in and returns early if destroy has already cleared the view.
     */
    private void animateCover() {
        if(adView == null) {
            return;
        }
        ImageView cover = adView.findViewById(R.id.ad_cover_imageview);
        if (cover == null) {
            return;
        }
        // Mirrors the 50 ms zoom in showNativeAd by scaling from 1.2 back to 1 around the centre,
        // and keeps the final state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        cover.startAnimation(scaleAnimation);
    }

}
