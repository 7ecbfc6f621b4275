/*
 * Animates one petal launched upward from the bottom edge that slows under a growing fall term,
 * drifts left and sinks back. create randomizes the start column, launch angle and speed; update
 * calls move, which shifts integer coordinates and, once the petal leaves the bounds, respawns it
 * at its start height with a new bitmap and angle, then rebuilds the draw matrix.
 */
package app.effects.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.loading.BitmapCache;
import app.backup.UnitConverter;
import app.loading.RandomUtils;

/**
 * Represents a rising petal on the screen.
 */
public class PetalSprite extends Sprite {

    private Bitmap bitmap;
    private Matrix matrix;
    private float angle;
    private float fallTime = 0.0f;
    private int rotation = 0;
    private final RandomUtils random;
    private final Point position2;
    private BitmapCache pool;
    private Rect bounds;
    private float speed;
    private int startY;

    PetalSprite(
            RandomUtils random,
            BitmapCache pool,
            Point pos2,
            float angle,
            float speed,
            Rect bounds,
            Context context) {
        this.random = random;
        this.position2 = pos2;
        this.angle = angle;
        this.speed = speed;
        this.startY = pos2.y;
        this.pool = pool;
        this.bounds = bounds;
        loadBitmap();
    }

    public static PetalSprite create(BitmapCache pool, Rect surface, Context context) {

        final RandomUtils random = new RandomUtils();

        // The column keeps to the middle 60% of the width: for width 1000 and a draw of 500, x is
        // 300 + 200 = 500; y starts at the bottom edge.
        Point startPos = new Point(
                (int) (random.randomInt(surface.width()) * 0.6 + surface.width() *
                        0.2), surface.height());

        // If randomFloat(25) spans 0 to 25, the angle lies within 0.05 radians of pi/2, so its
        // sine stays close to 1.
        final float angle =
                ((random.randomFloat(25) / 25) * 0.1f) + ((float) Math.PI /
                        2) - .05f;
        final float speed = UnitConverter.dpToPx(context,
                random.randomFloatInRange(2f, 4f)) / 2;

        return new PetalSprite(random, pool, startPos, angle, speed, surface,
                context);
    }

    private void loadBitmap() {
        int counter = (int) random.randomFloatInRange(0, pool.getCount());
        matrix = new Matrix();
        bitmap = pool.getBitmap(counter);
    }

    private void move() {
        // The upward push speed times sin(angle) is offset by 1.5 times fallTime squared; with
        // speed 3 the rise stops near fallTime 1.41, about 71 frames at 0.02 each, then the petal
        // falls until it passes the bottom edge and respawns.
        double yAngle = (speed * Math.sin(angle) - fallTime * 1.5 * fallTime) * 1.5;
        angle += (random.randomFloatInRange(-25, 25) / 10000f);

        // Coordinates are integers, so each frame's fractional movement is dropped; x always moves
        // left by 0.6 times speed.
        position2.set(
                (int) (position2.x - (speed * 0.6)),
                (int) (position2.y - yAngle)
        );

        fallTime += 0.02f;

        if (!inBounds(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }

    private void respawn(int width) {
        position2.x = (int) (random.randomInt(width) * 0.6 + width * 0.2);
        position2.y = startY;
        fallTime = 0;
        loadBitmap();
        angle = (((random.randomFloat(25) / 25) * 0.1f) + ((float) Math.PI / 2) - .05f);
    }

    private boolean inBounds(int w, int h){
        int x = position2.x;
        int y = position2.y;
        return x >= -1 && x <= w && y >= -1 && y < h;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            loadBitmap();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    protected void update(float dt) {
        move();
        matrix.reset();
        rotation--;
        // rotation only decreases and the rotation has no pivot, so the petal turns about its
        // bitmap's top-left corner.
        matrix.postRotate(rotation);
        matrix.postTranslate(position2.x, position2.y);
    }
}
