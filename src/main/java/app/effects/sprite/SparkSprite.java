/*
 * Animates one spark that falls steadily from a random start, wobbling its heading and drifting
 * right. create picks a start point anywhere in the bounds, an angle near pi/2 and a speed; update
 * calls move, which shifts the integer position while carrying fractional x, and respawns the
 * spark at the top edge once it leaves the bounds, then rebuilds a spinning draw matrix.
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
 * Handles the movement of individual spark particles.
 */
public class SparkSprite extends Sprite {

    private float drift;
    private float xRemainder;
    private Bitmap bitmap;
    private Matrix matrix;
    private int rotation = 0;
    private final RandomUtils random;
    private final Point position3;
    private float angle;
    private final float speed;
    private BitmapCache pool;
    private Rect bounds;

    SparkSprite(
            RandomUtils random,
            BitmapCache pool,
            Point pos3,
            float angle,
            float speed,
            Rect bounds,
            Context context) {

        this.random = random;
        this.position3 = pos3;
        this.angle = angle;
        this.speed = speed;
        this.pool = pool;
        this.bounds = bounds;
        loadBitmap();
    }

    public static SparkSprite create(
            BitmapCache pool,
            Rect surface,
            Context context) {

        final RandomUtils random = new RandomUtils();

        final Point startPos = new Point(
                random.randomInt(surface.width()),
                random.randomInt(surface.height())
        );

        // If randomFloat(25) spans 0 to 25, the angle stays within 0.05 radians of pi/2, so cos is
        // near zero and motion is mostly downward.
        final float angle = ((random.randomFloat(25) / 25) * 0.1f) + ((float) Math.PI / 2) - .05f;
        final float speed = UnitConverter.dpToPx(context,
                random.randomFloatInRange(2f, 4f))/2;

        return new SparkSprite(
                random,
                pool,
                startPos,
                angle,
                speed,
                surface,
                context
        );
    }

    private void loadBitmap() {
        int counter = (int) random.randomFloatInRange(0, pool.getCount());
        matrix = new Matrix();
        bitmap = pool.getBitmap(counter);
        // drift is picked with the bitmap and respawn keeps it, so each spark keeps a constant
        // rightward push of up to one pixel per frame.
        this.drift = random.randomFloatInRange(0f, 10f) / 10f;
    }

    private void respawn(int width) {
        this.position3.x = random.randomInt(width);
        // y is set to -1, the lowest value inBounds still accepts; only x and angle are redrawn,
        // so bitmap and drift carry over.
        this.position3.y = -1;
        angle = (((random.randomFloat(25) / 25) * 0.1f) + ((float) Math.PI / 2) - .05f);
    }

    private void move() {

        double xAngle = speed * Math.cos(angle);
        // Vertical speed is doubled relative to horizontal, and with sin near 1 the spark falls
        // about 2 times speed pixels per frame.
        double yAngle = speed * 2 * Math.sin(angle);

        angle += (random.randomFloatInRange(-25, 25) / 10000f);

        // xRemainder keeps the fraction truncation drops: from x 10 with 0.4 per frame, newX is
        // 10.4 then 10.8, leaving x at 10, then 11.2 gives x 11 with 0.2 carried.
        double newX = position3.x + xAngle + drift + xRemainder;
        position3.set(
                (int) newX,
                (int) (position3.y + yAngle)
        );
        xRemainder = (float) (newX - position3.x);

        if (!inBounds(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }


    private boolean inBounds(int w, int h) {
        int x = position3.x;
        int y = position3.y;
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
        // rotation grows by one each frame and the rotation has no pivot, so the spark spins about
        // its bitmap's top-left corner.
        rotation++;
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position3.x, position3.y);
    }
}
