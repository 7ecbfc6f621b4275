/*
 * Replaces a text run with a filled circle or oval badge that has the text centred inside. The
 * layout calls getSize first, which stores the badge width and half the line height. draw then
 * reads both values, so draw depends on getSize having run for the same text.
 */
package app.lp.insight.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class CircleBadgeSpan extends ReplacementSpan {
    private int backgroundColor;   // 圆形标签的背景颜色
    private int textColor;         // 文字颜色
    private int textSize;          // 文字大小
    private int width;
    private float halfLineHeight;

    // 构造方法
    public CircleBadgeSpan(int backgroundColor, int textColor, int textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        // 计算圆形标签的顶部位置
        float vertical =  y + paint.ascent();

        // 绘制圆形标签
        RectF circleRect = new RectF(
                x,
                vertical,
                x + width,
                y + paint.descent()
        );
        // The oval spans ascent to descent vertically and the stored width horizontally. Wider
        // text therefore stretches it into an oval rather than a circle.
        canvas.drawArc(circleRect, 0, 360, true, paint);  // 绘制圆形

        // 绘制文字
        paint.setColor(textColor);
        // The text is shrunk to 80% of the configured size. It is then measured at that size so
        // the horizontal centring matches what is drawn.
        paint.setTextSize(textSize * 0.8f);
        float textWidth = paint.measureText(text.toString(), start, end);
        float textX = x + width / 2f - textWidth / 2f;

        // The baseline is lifted by a tenth of the half line height to re-centre the smaller text
        // vertically. For example, a 40px line gives halfLineHeight 20 and a 2px lift.
        canvas.drawText(text, start, end, textX, y - halfLineHeight * (1 - 0.8f) / 2f, paint);  // 在圆形中心绘制文字
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text, start, end);
        // When the layout passes no metrics, the paint's own metrics at the configured size are
        // used.
        Paint.FontMetricsInt metrics = fm != null ? fm : paint.getFontMetricsInt();
        halfLineHeight = (float) (Math.ceil(metrics.descent - metrics.ascent) / 2);
        // The width is at least the line height plus one, so short text such as a single digit
        // still gets a round badge.
        width = Math.max(Float.valueOf(textWidth).intValue(), (int)(paint.descent() - paint.ascent() + 1));
        return width;
    }
}
