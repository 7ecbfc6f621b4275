/*
 * Draws the text itself, shading it with a horizontal two-colour linear gradient that runs from x
 * 0 to the measured width and tiles beyond it, and centres the text from its measured glyph
 * bounds.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {
    private int measuredWidth = 0;
    private Paint paint;
    private LinearGradient gradient;
    private Rect textBounds = new Rect();

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measuredWidth = getMeasuredWidth();
        paint = getPaint();
        String text = getText().toString();
        // The bounds are measured on every draw, so the centring follows the current text, and the
        // gradient is rebuilt to match the current width.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        gradient = new LinearGradient(0, 0, measuredWidth, 0, new int[]{0xFF6D72FF, 0xFFAC41F4}, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Integer maths centres the glyph box: width 300 and text width 101 give x = 150 - 50 =
        // 100, and the baseline is half the height plus half the bounds height.
        canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }
}
