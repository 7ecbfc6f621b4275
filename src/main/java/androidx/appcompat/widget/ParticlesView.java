// The funny ad's particle layer (FunnyAdManager names it androidx.appcompat.widget.ParticlesView): draws and runs a set of ParticleAnimators.
package androidx.appcompat.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.loading.ParticleAnimator;

public class ParticlesView extends View {

    /**
     * Replaced as a whole by setAnimators and walked in list order by start, stop and onDraw.
     */
    private final List<ParticleAnimator> animators = new ArrayList<>();

    /**
     * One shared listener, so stop removes exactly what start added; every frame of any animator
     * asks for a redraw.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    public ParticlesView(Context context) {
        super(context);
    }

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimators(List<ParticleAnimator> list) {
        // Cancels and detaches the old animators before they are dropped, so they stop
        // invalidating this view; a null list leaves the view empty.
        stop();
        animators.clear();
        if (list != null) {
            animators.addAll(list);
        }
    }

    public void start() {
        for (ParticleAnimator animator : animators) {
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    public void stop() {
        for (ParticleAnimator animator : animators) {
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in list order, so later animators paint over earlier ones.
        for (ParticleAnimator animator : animators) {
            animator.draw(canvas);
        }
    }
}
