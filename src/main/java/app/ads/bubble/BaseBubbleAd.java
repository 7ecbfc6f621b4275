/*
 * Manages a floating bubble ad inside a given FrameLayout, with subclasses supplying the ad
 * request lists. showBubble stores the activity as the shared context, then builds a
 * FunnyAdManager whose config pulls the native request from createAd(true), the card request from
 * createCardAd, particle animators from getBubbleAnimators, and a delay of 30000. Timeout or close
 * destroys the manager, sets the field to null and makes hideView visible again. closeBubble
 * performs the same teardown on demand, and the null field is how later callbacks can tell that
 * the bubble is gone.
 */
package app.ads.bubble;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.ADRequestList;

import app.drawables.FunnyAdManager;
import app.effects.spawner.LeafSpawner;
import app.effects.spawner.PetalSpawner;
import app.effects.spawner.SparkSpawner;
import app.loading.BitmapCache;
import app.loading.LoadingFrameCache;
import app.loading.ParticleAnimator;
import app.period.config.PeriodSettings;

import java.util.ArrayList;
import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;

public abstract class BaseBubbleAd {
    /**
     * Built once by getBubbleAnimators and reused for this object's lifetime; an empty list is
     * treated as not built yet.
     */
    private List<ParticleAnimator> animators;
    protected Context context;
    /**
     * Null before showBubble and again after timeout, close or closeBubble; subclass callbacks
     * check it so that late ad events are ignored.
     */
    protected FunnyAdManager bubbleAd;

    abstract public ADRequestList createCardAd();

    abstract public ADRequestList createAd(boolean signForInterstitial);

    /**
     * Reads the context field, so it must run only after showBubble has set it, which holds
     * because FunnyAdManager asks for animators through the config created there.
     */
    private List<ParticleAnimator> getBubbleAnimators() {
        if (animators != null && !animators.isEmpty()) {
            return animators;
        }
        animators = new ArrayList<>();
        Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Particles move within the full display, measured in pixels from the current display
        // metrics.
        Rect container = new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        // A cycleLength of 0 gives two layered animators, sparks and petals sharing one
        // LoadingFrameCache; any other value gives a single leaf animator drawn from bubble
        // drawables.
        if (PeriodSettings.getInstance().cycleLength == 0) {
            LoadingFrameCache frameCache = new LoadingFrameCache(context);
            SparkSpawner sparkSpawner = new SparkSpawner(context, frameCache);
            ParticleAnimator animator = new ParticleAnimator(sparkSpawner, container, particlePaint);
            // Each animator repeats without end and restarts from the beginning, so it keeps
            // running until the manager is destroyed.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(animator);

            PetalSpawner petalSpawner = new PetalSpawner(context, frameCache);
            animator = new ParticleAnimator(petalSpawner, container, particlePaint);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(animator);
        } else {
            BitmapCache frameCache = new BitmapCache(context,
                    new int[]{
                            R.drawable.bubble_1,
                            R.drawable.bubble_2,
                            R.drawable.bubble_3,
                            R.drawable.bubble_1,
                    });
            LeafSpawner leafSpawner = new LeafSpawner(context,frameCache);
            ParticleAnimator animator = new ParticleAnimator(leafSpawner, container, particlePaint);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animators.add(animator);
        }
        return animators;
    }

    public void showBubble(final Activity activity, FrameLayout handler, final View hideView) {
        // Set before the manager is built because createAd, createCardAd and getBubbleAnimators
        // all read context.
        this.context = activity;
        bubbleAd = new FunnyAdManager(activity, new FunnyAdManager.AdConfig() {
            @Override
            public void loadNative(FunnyAdManager.AdLoadListener adSink) {
                adSink.onAdLoaded(createAd(true));
            }

            @Override
            public void loadCard(FunnyAdManager.AdLoadListener adSink) {
                adSink.onAdLoaded(createCardAd());
            }

            @Override
            public List<ParticleAnimator> getAnimators() {
                return getBubbleAnimators();
            }

            @Override
            public int getDelay() {
                return 30 * 1000;
            }
        });

        bubbleAd.setListener(new FunnyAdManager.FunnyAdListener() {
            @Override
            public void onAdTimeout() {
                if (bubbleAd != null) {
                    bubbleAd.destroy(activity);
                    bubbleAd = null;
                }

                if (hideView != null) {
                    hideView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClose() {
                if (bubbleAd != null) {
                    bubbleAd.destroy(activity);
                    bubbleAd = null;
                }

                if (hideView != null) {
                    hideView.setVisibility(View.VISIBLE);
                }
            }
        });

        bubbleAd.show(handler, false);
    }

    /**
     * Returns true only when a live bubble was destroyed; false means there was nothing to close.
     */
    public boolean closeBubble(final Activity activity) {
        if (bubbleAd != null) {
            bubbleAd.destroy(activity);
            bubbleAd = null;
            return true;
        }
        return false;
    }
}
