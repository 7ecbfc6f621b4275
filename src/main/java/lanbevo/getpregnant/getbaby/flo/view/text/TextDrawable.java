/*
 * A Drawable that paints one short text string in bold, at 12 dp, in a single given color,
 * centered within its bounds. setAlpha and setColorFilter pass straight through to the paint, and
 * the drawable always reports itself as translucent.
 */
package lanbevo.getpregnant.getbaby.flo.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class TextDrawable extends Drawable {

    private final Paint paint;

    private String text = "88";

    private final Rect textBounds = new Rect();

    private float density;

    public TextDrawable(Context context, String text, int textColor) {
        this.text = text;

        density = context.getResources().getDisplayMetrics().density;

        paint = new Paint();
        paint.setAlpha(255);
        paint.setColor(textColor);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Measures the text's pixel bounds on each draw. With center alignment, x is half of
     * bounds.right, and the baseline (bottom + text height) / 2 + 2 dp places the glyphs near
     * mid-height, shifted 2 dp down.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float height = textBounds.bottom - textBounds.top;

        Rect bounds = getBounds();
        canvas.drawText(text, bounds.right / 2, (bounds.bottom + height) / 2 + 2 * density, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
