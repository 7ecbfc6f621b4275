package app.effects.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Base class for individual sprites that participate in an effect. Subclasses
 * implement {@link #update(float)} to update their state and
 * {@link #draw(Canvas, Paint)} to draw themselves on a canvas.
 */
public abstract class Sprite {

    protected PointF position;

    protected PointF anchor;

    /**
     * Update and draw the sprite
     */
    public void drawFrame(Canvas canvas, Paint paint, float dt) {
        update(dt);
        draw(canvas, paint);
    }

    /**
     * Draw the sprite.
     *
     * @param canvas
     *          the canvas
     * @param paint
     *          the paint
     */
    protected abstract void draw(Canvas canvas, Paint paint);

    /**
     * Update the sprite.
     *
     * @param dt
     *          frame time
     */
    protected abstract void update(float dt);
}
