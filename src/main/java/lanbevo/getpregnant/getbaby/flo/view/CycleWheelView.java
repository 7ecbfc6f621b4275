/*
 * Turns a list of text labels into a vertical wheel picker whose state is the fractional row
 * offset `position`, which touch handling, animation and drawing all read and write. A drag moves
 * `position` directly. On release, `scrollTo` animates it to a whole row, and only an animation
 * that ends without being cancelled calls `settle`, which fixes `selection` and tells the
 * listener. Setters store a value and redraw. `setSelection` cancels any running animation and
 * jumps straight to the row without notifying.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker of text labels: wheelSize rows are shown, the middle one is the
 * selection. Drag or fling to turn it, tap a row to bring it to the middle; with cycling on, the
 * last label is followed by the first. The listener hears each selection the person settles.
 */
public class CycleWheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    private List<String> labels = new ArrayList<>();
    private boolean cycleEnable;
    private int wheelSize = 5;
    private int gravity = Gravity.CENTER;
    private int labelSelectColor = Color.BLACK;
    private int labelUnselectColor = Color.GRAY;
    private int dividerColor = Color.TRANSPARENT;
    private int dividerHeight;
    private int selectedBackgroundColor = Color.TRANSPARENT;
    private int selectedBackgroundStroke;
    private OnWheelItemSelectedListener listener;

    /** Position, in items, of the row now in the middle (fractional while turning). */
    private float position;
    /**
     * Always an index inside labels, or 0 when labels is empty; only setLabels, setSelection and
     * settle change it.
     */
    private int selection;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    /**
     * Obtained on the first event of a gesture and recycled, then nulled, on up or cancel, so each
     * gesture gets a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    /**
     * At most one runs at a time: scrollTo, a touch down and setSelection each cancel the previous
     * one first.
     */
    private ValueAnimator animator;
    private float downY;
    private float lastY;
    /**
     * Becomes true once the finger has moved farther than touchSlop from downY; while it stays
     * false, a release counts as a tap on a row.
     */
    private boolean dragging;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLabels(List<String> labels) {
        // Copying the list keeps later edits to the caller's list from changing the wheel; the
        // wheel resets to the first label without notifying the listener.
        this.labels = new ArrayList<>(labels);
        selection = 0;
        position = 0;
        invalidate();
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setCycleEnable(boolean enable) {
        cycleEnable = enable;
        invalidate();
    }

    /** The number of rows shown: odd and at least 3. */
    public void setWheelSize(int size) throws CycleWheelViewException {
        if (size < 3 || size % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3");
        }
        wheelSize = size;
        requestLayout();
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        invalidate();
    }

    public void setLabelUnselectColor(int color) {
        labelUnselectColor = color;
        invalidate();
    }

    /** Lines above and below the middle row, height in dp. */
    public void setDivider(int color, int height) {
        dividerColor = color;
        dividerHeight = height;
        invalidate();
    }

    /** Outline around the middle row, stroke width in dp (0 draws none). */
    public void setSelectedBackground(int color, int stroke) {
        selectedBackgroundColor = color;
        selectedBackgroundStroke = stroke;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(int index) {
        if (animator != null) {
            animator.cancel();
        }
        // A selection set by code is not the person's choice: the listener does not hear it.
        selection = normalize(index);
        position = selection;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    public String getSelectLabel() {
        return labels.isEmpty() ? null : labels.get(selection);
    }

    private int normalize(int index) {
        int count = labels.size();
        if (count == 0) {
            return 0;
        }
        // Wraps any index into range, e.g. -1 with 5 labels: -1 % 5 = -1, plus 5 = 4, % 5 = 4.
        if (cycleEnable) {
            return ((index % count) + count) % count;
        }
        // Without cycling the index is clamped instead, e.g. 7 with 5 labels gives 4.
        return Math.max(0, Math.min(count - 1, index));
    }

    private void settle() {
        // Rounds to the nearest row and wraps or clamps it, e.g. position 6.4 with cycling and 5
        // labels gives 6, then 1; resetting position to that row keeps it from growing without
        // bound in cycle mode.
        selection = normalize(Math.round(position));
        position = selection;
        invalidate();
        if (listener != null && !labels.isEmpty()) {
            listener.onItemSelected(selection, labels.get(selection));
        }
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the height is 0, so the 40dp row height that onMeasure asks for is used
        // instead.
        return h > 0 ? (float) h / wheelSize : 40 * density;
    }

    private void scrollTo(float target) {
        if (!cycleEnable) {
            target = Math.max(0, Math.min(labels.size() - 1, target));
        }
        // Rounding after the clamp makes every scroll end exactly on a whole row.
        target = Math.round(target);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, target);
        // 120ms plus 40ms per row travelled, capped at 600ms, e.g. 3 rows take 240ms and 15 rows
        // would take 720ms, so they take 600ms.
        animator.setDuration((long) Math.min(600, 120 + 40 * Math.abs(target - position)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel as well, so this flag stops a
            // cancelled scroll from settling and notifying at a part-way position.
            private boolean canceled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!canceled) {
                    settle();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width spec carries no usable size, so 80dp is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (80 * density);
        }
        // Asks for wheelSize rows of 40dp plus padding, e.g. 5 rows at density 2 is 400px.
        int height = (int) (wheelSize * 40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || labels.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                downY = lastY = event.getY();
                dragging = false;
                // Keeps a scrolling parent from taking over the vertical drag as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down gives a positive dy and lowers position, which brings
                    // earlier labels toward the middle.
                    position -= (event.getY() - lastY) / itemHeight;
                    if (!cycleEnable) {
                        // Without cycling, the drag can overshoot the first or last row by half a
                        // row; scrollTo later clamps back to a real row.
                        position = Math.max(-0.5f, Math.min(labels.size() - 0.5f, position));
                    }
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // The velocity in px/s divided by the row height gives rows per second, and
                    // 0.25s of that is added as fling travel, e.g. -4000 px/s with 80px rows adds
                    // 12.5 rows.
                    scrollTo(position - velocity / itemHeight * 0.25f);
                } else {
                    float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // The row count is measured from the middle, e.g. a tap 85px below it with
                    // 80px rows gives round(1.06) = 1, so the next row scrolls to the middle.
                    int rows = Math.round((event.getY() - middle) / itemHeight);
                    scrollTo(Math.round(position) + rows);
                    // Reports the tap as a click so click listeners and accessibility services see
                    // it.
                    performClick();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps to the nearest row, so the wheel never rests
                // between rows.
                scrollTo(position);
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();

        if (selectedBackgroundStroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(selectedBackgroundStroke * density);
            paint.setColor(selectedBackgroundColor);
            float r = 4 * density;
            // The outline is inset by the corner radius on both sides and is exactly one row tall
            // around the middle.
            canvas.drawRoundRect(new RectF(left + r, middle - itemHeight / 2, right - r, middle + itemHeight / 2), r, r, paint);
        }
        if (dividerHeight > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);
            float h = dividerHeight * density;
            // The dividers sit just outside the middle row, one ending at its top edge and one
            // starting at its bottom edge.
            canvas.drawRect(left, middle - itemHeight / 2 - h, right, middle - itemHeight / 2, paint);
            canvas.drawRect(left, middle + itemHeight / 2, right, middle + itemHeight / 2 + h, paint);
        }

        int count = labels.size();
        if (count == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Drawing runs one row past the visible half above and two rows past it below, so rows
        // that are partly visible while turning are still painted, e.g. wheelSize 5 and position
        // 2.3 give base 2, half 3, and i from -1 to 6.
        int half = wheelSize / 2 + 1;
        int base = (int) Math.floor(position);
        for (int i = base - half; i <= base + half + 1; i++) {
            int index = i;
            if (cycleEnable) {
                // With cycling, rows before the first label or after the last wrap around to the
                // other end of the list.
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float offset = i - position;
            float y = middle + offset * itemHeight;
            // Rows lying entirely off the view are skipped.
            if (y < getPaddingTop() - itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // The distance is capped at one row, so the text shrinks from half a row high at the
            // middle to 0.4 of a row at one row away and beyond; the colour switches to the
            // selected colour within half a row of the middle.
            float distance = Math.min(1f, Math.abs(offset));
            paint.setColor(distance < 0.5f ? labelSelectColor : labelUnselectColor);
            paint.setTextSize(itemHeight * (0.5f - 0.1f * distance));
            String text = labels.get(index);
            float textWidth = paint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = left;
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = right - textWidth;
            } else {
                x = (left + right - textWidth) / 2;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Since ascent is negative and descent positive, shifting the baseline by half their
            // sum centres the glyphs vertically on y.
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
