/*
 * Draws a horizontal progress bar with fully rounded ends. onMeasure stores the view size, and
 * onDraw reads it. At progress 100 or more it fills the whole pill with the solid color. Below
 * that it draws a faded track, then a solid segment as wide as viewWidth times progress.
 */
package app.lp.insight.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import lanbevo.getpregnant.getbaby.flo.R;

public class ArticleProgressView extends View {
    private float progress;
    private int color;
    private int viewHeight;
    private int viewWidth;
    private Paint paint=new Paint();
    public ArticleProgressView(Context context) {
        super(context);
        // The color resource is read once, at construction.
        color=context.getResources().getColor(R.color.insight_article_progress_on);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(color);
        RectF f = new RectF(0, 0, viewWidth, viewHeight);
        if(progress>=100){
            canvas.drawRoundRect(f,viewHeight/2.0f,viewHeight/2.0f,paint);
        }else {
            // 255 * 0.4 gives alpha 102, so the track shows at about 40% opacity in the same color
            // as the fill.
            paint.setAlpha((int)(255*0.4));
            canvas.drawRoundRect(f, viewHeight / 2.0f, viewHeight / 2.0f, paint);
            paint.setAlpha(255);
            if (progress > 0) {
                // A rounded rect needs to be wider than it is tall for its half-height corner
                // radii to fit, so this branch only covers segments longer than the bar's height.
                if (viewWidth*progress>viewHeight) {
                    RectF s = new RectF(0, 0, viewWidth * progress, viewHeight);
                    canvas.drawRoundRect(s, viewHeight / 2.0f, viewHeight / 2.0f, paint);
                } else {
                    // Too short for a rounded bar: draw a circle clipped to the leading cap
                    Path path = new Path();
                    // For short segments the canvas is clipped to the circle at the left end. The
                    // circle drawn below is centred half a height left of the segment's end, so
                    // only the overlapping lens shows. For example, with height 20 and segment 10
                    // the circle is centred at x = 0 and the visible sliver is its right half
                    // inside the clip.
                    path.addArc(new RectF(0, 0, viewHeight, viewHeight), 0, 360);
                    canvas.clipPath(path);
                    canvas.drawCircle(viewWidth * progress - viewHeight / 2.0f, viewHeight / 2.0f, viewHeight / 2.0f, paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stored sizes feed onDraw, so a draw before the first measure uses 0 for both.
        viewHeight=getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        viewWidth=getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(viewWidth,viewHeight);
    }

    /**
     * No invalidate here, so a new color shows only on the next draw.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Repaints immediately, unlike setColor.
     */
    public void setTargetProgress(float progress){
        this.progress = progress;
        invalidate();
    }
}
