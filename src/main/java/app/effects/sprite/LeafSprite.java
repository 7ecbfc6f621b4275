/*
 * Animates one leaf that starts near the left edge, steps right every frame while spinning, and
 * drifts vertically under a per-frame acceleration. create draws random values scaled with dpToPx,
 * and the constructor picks a cached bitmap; update moves the leaf and rebuilds the matrix that
 * draw paints through, and leaving the bounds triggers reset, which redraws every value.
 */
package app.effects.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import app.loading.BitmapCache;
import app.backup.UnitConverter;
import app.loading.RandomUtils;

/**
 * A single leaf sprite that moves and rotates across the surface.
 */
public class LeafSprite extends Sprite {

    private Context context;

    private float speedX;
    private float speedY;
    private Bitmap bitmap;
    private int angle;
    private Matrix matrix;
    private float velocityY;
    private float gravity;
    private Rect bounds;
    private RandomUtils random;
    private BitmapCache pool;

    LeafSprite(
            Context context,
            PointF pos,
            float speedX,
            float speedY,
            float velocityY,
            float gravity,
            Rect bounds,
            RandomUtils random,
            BitmapCache pool) {

        this.context = context;
        anchor = pos;
        position = new PointF(pos.x, pos.y);
        this.speedX = speedX;
        this.speedY = speedY;
        this.velocityY = velocityY;
        this.gravity = gravity;
        this.bounds = bounds;
        this.random = random;
        this.pool = pool;
        this.angle = random.randomInt(360);
        chooseBitmap();
    }

    public static LeafSprite create(
            Context context,
            BitmapCache pool,
            Rect bounds) {

        RandomUtils random = new RandomUtils();

        // The x value negates a draw between -20 and 5, so the leaf begins around the left edge,
        // possibly just off it; y lies between one third and 80% of the height.
        PointF anchor = new PointF(
                -random.randomFloatInRange(-20f, 5f),
                random.randomFloatInRange(bounds.height() / 3f,
                        bounds.height() * 0.8f));

        float speedX = UnitConverter.dpToPx(context, random.randomFloatInRange(2.5f, 8f));
        float speedY = UnitConverter.dpToPx(context, random.randomFloatInRange(1.25f, 2.25f));
        float velocityY = UnitConverter.dpToPx(context, random.randomFloatInRange(1f, 2f));
        // Negative gravity is added to velocityY on every update, so the vertical step shrinks:
        // speedY 2, velocityY 1.5 and gravity -0.2 give steps of 3.3, 3.1, 2.9 and onward until
        // the leaf rises.
        float gravity = -UnitConverter.dpToPx(context, random.randomFloatInRange(0.3f, 0.6f)) * 0.5f;

        return new LeafSprite(context, anchor, speedX, speedY, velocityY,
                gravity, bounds, random, pool);
    }

    /**
     * Reuses the anchor and position objects instead of allocating new ones; velocityY is negated
     * here, so early vertical steps are smaller than speedY.
     */
    private void reset() {
        this.anchor.x = -random.randomFloatInRange(-20f, 5f);
        this.anchor.y = random.randomFloatInRange(bounds.height() * 0.3f,
                bounds.height() * 0.8f);
        position.x = anchor.x;
        position.y = anchor.y;

        speedX = UnitConverter.dpToPx(context, random.randomFloatInRange(2.5f, 8f));
        speedY = UnitConverter.dpToPx(context, random.randomFloatInRange(1.25f, 2.25f));
        velocityY = -UnitConverter.dpToPx(context, random.randomFloatInRange(1f, 2f));
        gravity = -UnitConverter.dpToPx(context,
                random.randomFloatInRange(0.2f, 0.4f)) * 0.5f;
        this.angle = random.randomInt(360);

        // select random bitmap
        chooseBitmap();
    }

    private void chooseBitmap() {
        // Truncating a float drawn up to getCount gives a cache index; a new Matrix is allocated
        // each time, so update always has one to reset.
        int counter = (int) random.randomFloatInRange(0, pool.getCount());
        matrix = new Matrix();
        bitmap = pool.getBitmap(counter);
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            // no bitmap chosen yet, choose one again
            chooseBitmap();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private boolean inBounds(int w, int h) {
        float x = position.x;
        float y = position.y;
        return x >= -1 && x <= w && y >= -1 && y < h;
    }

    @Override
    protected void update(float dt) {
        // The check runs before moving, so a leaf that left the area is drawn once outside it and
        // replaced on the next update.
        if (!inBounds(bounds.width(), bounds.height())) {
            // off the screen, we reset
            reset();
        }

        this.position.x += speedX;
        // Truncation adds one or two degrees per frame if the draw spans 1 to 3; modulo keeps the
        // angle within 0 to 359.
        this.angle = (angle + (int) random.randomFloatInRange(1, 3)) % 360;

        this.velocityY += gravity;
        this.position.y += speedY + velocityY;

        // Rotation about the unscaled bitmap centre and the 1.5 scale come before the translate;
        // scaling after it would also multiply the position by 1.5.
        matrix.reset();
        matrix.postRotate(angle, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2));

        float scale = 1.5f;
        matrix.postScale(scale, scale);
        matrix.postTranslate(position.x, position.y);
    }
}
