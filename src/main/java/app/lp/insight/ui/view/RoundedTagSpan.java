/*
 * Replaces a text run with a rounded rectangle behind the text. getSize stores the width, which is
 * the text width plus padding on both sides, and draw reads it. padding serves as both the corner
 * radius and the left text inset.
 */
package app.lp.insight.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedTagSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private int width;
    private float offsetFactor;
    private float heightFactor;
    private int padding;

    public RoundedTagSpan(int backgroundColor, int textColor, float offsetFactor, float heightFactor ,int padding) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;
        this.offsetFactor = offsetFactor;
        this.heightFactor = heightFactor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        float vertical =  y + paint.ascent();

        // The top edge is pushed down by twice offsetFactor times heightFactor. For example, 1 and
        // 3 lower it by 6px, while the bottom stays at the descent.
        RectF rectF = new RectF(
                x,
                vertical + 2 * offsetFactor * heightFactor,
                x + width,
                y + paint.descent()
        );
        canvas.drawRoundRect(rectF, padding, padding, paint);
        paint.setColor(textColor);
        // The text is drawn at the full paint size on the line's own baseline, inset by padding
        // from the left.
        canvas.drawText(text, start, end, x + padding, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The value is truncated to an int, so a text width of 30.7 with padding 4 gives 38.
        width = (int) (paint.measureText(text, start, end) + padding * 2);
        return width;
    }
}
