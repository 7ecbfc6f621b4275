// The rate dialog's star view (the rate module names it androidx.appcompat.widget.StarCheckView): a star that is checked or not, with a pop animation.
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class StarCheckView extends View {

    public interface OnAnimationEndListener {
        void onAnimationEnd(Animator animation);
    }

    /**
     * Reused on every draw; onDraw sets its style, colour and stroke each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Read by onDraw: true fills the star, false draws only its outline.
     */
    private boolean checked;
    /**
     * Stored for callers; drawing does not use it.
     */
    private int position;
    private OnAnimationEndListener onAnimationEnd;

    public StarCheckView(Context context) {
        super(context);
    }

    public StarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(boolean check) {
        setCheck(check, false);
    }

    /**
     * The state is set and a redraw requested before any pop, so the star already shows its new
     * fill while it grows. With animate true, both axes go 0.6 → 1.2 → 1 over 300 ms, and the end
     * is reported to the listener.
     */
    public void setCheck(boolean check, boolean animate) {
        checked = check;
        invalidate();
        if (!animate) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1.2f, 1f));
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read when the pop ends, so a listener set while the pop is running
                // is still called; with none set, nobody is told.
                if (onAnimationEnd != null) {
                    onAnimationEnd.onAnimationEnd(animation);
                }
            }
        });
        set.start();
    }

    public boolean isCheck() {
        return checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        onAnimationEnd = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer radius is 90% of half the shorter side, so the star fits a non-square view;
        // e.g. 100×80 gives 36, and the inner radius is 16.2.
        float outer = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float inner = outer * 0.45f;
        path.reset();
        // Ten points 36° apart, starting straight up at −90°: even i are the five tips on the
        // outer radius, odd i the notches on the inner one.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // The stroke grows with size but never goes under 2 px; it only shows on the unchecked
        // outline, since FILL ignores it.
        paint.setStrokeWidth(Math.max(2f, outer / 10f));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(0xFF, 0xB3, 0x00) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawPath(path, paint);
    }
}
