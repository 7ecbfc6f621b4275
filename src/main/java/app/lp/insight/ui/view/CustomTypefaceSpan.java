/*
 * Applies a given Typeface to spanned text in both the measuring and drawing passes, so width and
 * rendering agree. Any bold or italic the text already had but the new typeface lacks is faked on
 * the paint.
 */
package app.lp.insight.ui.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * CustomTypefaceSpan Class - 自定义字体跨度样式
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    /**
     * 构造函数，设置自定义字体
     *
     * @param typeface 需要应用的字体
     */
    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * 应用字体到绘制状态
     *
     * @param textPaint 文本画笔
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint);
    }

    /**
     * 应用字体到测量状态
     *
     * @param paint 文本画笔
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    /**
     * 实际应用字体到画笔中
     *
     * @param paint 文本画笔
     */
    private void applyTypeface(Paint paint) {
        // 获取当前字体样式
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = (oldTypeface != null) ? oldTypeface.getStyle() : Typeface.NORMAL;
        // The result keeps only the style bits of the current paint that the new typeface does not
        // provide. For example, current BOLD_ITALIC with a new ITALIC typeface leaves BOLD, which
        // is then faked.
        int newStyle = oldStyle & ~this.typeface.getStyle();

        // 设置粗体或斜体
        if ((newStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((newStyle & Typeface.ITALIC) != 0) {
            // A skew of -0.25 slants the glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        // 应用自定义字体
        paint.setTypeface(this.typeface);
    }
}
