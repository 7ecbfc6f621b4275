/*
 * Decides whether a colour string is dark by weighting its red, green and blue channels, scales
 * bitmaps, and clips a bitmap to rounded corners by drawing a rounded-rectangle mask and then the
 * bitmap through it.
 */
package app.feedback.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Colour and bitmap helpers of the article pages and cards.
 */

public class BitmapUtils {

    /**
     * Whether a page background such as "#1a2b3c" is dark (light icons and text go on it).
     */
    public static boolean isDarkColor(String color) {
        try {
            // Color.parseColor throws on text it cannot read, so a bad colour lands in the catch
            // and counts as light.
            int c = Color.parseColor(color);
            return isDarkColor(Color.red(c), Color.green(c), Color.blue(c));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDarkColor(int red, int green, int blue) {
        // Weighted brightness: "#1a2b3c" is 26, 43, 60, giving 7.774 + 25.241 + 6.84 = 39.855,
        // below 128, so dark.
        return red * 0.299 + green * 0.587 + blue * 0.114 < 128;
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // A missing bitmap or a non-positive size gives null rather than an exception.
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, so the
        // mask must be drawn first and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
