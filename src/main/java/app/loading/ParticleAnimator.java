/*
 * Runs a 0-to-1 float animation over 1024 ms and, on each draw call, hands the current progress to
 * every particle spawned once inside the given bounds.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.effects.spawner.Spawner;
import app.effects.sprite.Sprite;

/**
 * Draw a particle animation in the canvas.
 *
 */
public class ParticleAnimator extends ValueAnimator {

    private Paint paint;

    private Sprite[] particles;

    /**
     * Creates a new particle animator lasting 1024 ms.
     */
    public ParticleAnimator(Spawner spawner, Rect size, Paint paint) {
        setFloatValues(0F, 1F);
        setDuration(1024L);
        this.paint = paint;
        // Spawned only here, so every frame redraws the same particle array.
        particles = spawner.spawn(size);
    }

    public void draw(Canvas canvas) {
        if (!isStarted()) return;

        for (Sprite particle : particles) {
            // The cast holds because setFloatValues makes the animated value a Float.
            particle.drawFrame(canvas, paint, (Float) getAnimatedValue());
        }
    }
}
