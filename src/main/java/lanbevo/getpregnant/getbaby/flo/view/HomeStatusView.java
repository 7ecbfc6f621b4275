/*
 * Draws a thick line from a circle centre below the week calendar up to the middle of one of seven
 * equal columns, and slides that column when the selected index changes. setTargetIndex sets a
 * per-tick step and starts a Timer whose RedrawTask moves currentPosition toward targetPosition
 * under the view's monitor, then posts invalidate through handler. onMeasure sets the width and
 * height that onDraw uses as its geometry.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import app.backup.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class HomeStatusView extends View {

    private Paint paint = new Paint();
    private BaseActivity activity;

    private float density;
    private int height;
    private int width;

    private int lineColor;
    private float detailLineHeight;
    private float weekCalendarHeight;
    private int calendarHeightPx;

    private volatile float currentPosition;
    private float targetPosition;
    private float step;
    private boolean movingLeft;
    private Handler handler = new Handler();

    private Timer timer;
    private RedrawTask redrawTask;

    public HomeStatusView(BaseActivity activity, int startIndex) {
        super(activity);
        this.activity = activity;
        // When AppUtils.isRtlLayout is true, the index is mirrored across columns 0..6, so 0
        // becomes 6.
        targetPosition = AppUtils.isRtlLayout(this.activity) ? 6 - startIndex : startIndex;
        currentPosition = targetPosition;

        density = activity.getResources().getDisplayMetrics().density;
        weekCalendarHeight = this.activity.getResources().getDimension(R.dimen.week_calendar_height);

        lineColor = this.activity.getResources().getColor(R.color.white);

        detailLineHeight = this.activity.getResources().getDimension(R.dimen.size_home_top_detail_line_height);
        calendarHeightPx = (int) weekCalendarHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        //---------------draw center point---------------------
        paint.setColor(lineColor);

        float startX = width / 2;
        float startY = weekCalendarHeight + detailLineHeight + height;
        // Column width is width/7 rounded down plus one, so width 700 gives 101. The line ends at
        // the centre of column currentPosition, which is fractional while animating.
        int perWidth = width / 7 + 1;
        int left = (int) (currentPosition * perWidth);
        int right = perWidth + left;

        float endX = left + (right - left) / 2;
        float endY = (calendarHeightPx) / 2;

        paint.setStrokeWidth(6 * density);
        canvas.drawLine(startX, startY, endX, endY, paint);

        paint.setStrokeWidth(1 * density);
        canvas.drawCircle(startX, startY, height, paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the ceiling of the three dimensions plus one pixel. Width follows the measure
        // spec.
        height = Double.valueOf(Math.ceil(weekCalendarHeight + detailLineHeight
                + activity.getResources().getDimension(R.dimen.size_home_top_detail_height))).intValue() + 1;
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public synchronized void setTargetIndex(int index) {
        int targetIndex = AppUtils.isRtlLayout(activity) ? 6 - index : index;
        if (targetPosition != targetIndex) {
            targetPosition = targetIndex;
            movingLeft = targetPosition < currentPosition;
            // The step is 2% of the distance, so each move takes about 50 ticks whatever its
            // length. Moving from 1 to 4 gives a step of 0.06.
            step = Math.abs(targetPosition - currentPosition) * 0.02f;
            startAnimation();
        }
    }

    private void startAnimation() {
        try {
            // Only one task runs at a time. A task already running picks up the new target and
            // step, because setTargetIndex and RedrawTask lock the same monitor.
            if (redrawTask == null) {
                timer = new Timer();
                redrawTask = new RedrawTask();
                timer.schedule(redrawTask, 0, 1); // redraw per 1ms
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class RedrawTask extends TimerTask {

        @Override
        public void run() {

            synchronized (HomeStatusView.this) {
                if (movingLeft) {
                    currentPosition -= step;
                    // Clamping makes currentPosition land exactly on targetPosition, which the
                    // equality check below needs in order to stop.
                    currentPosition = Math.max(currentPosition, targetPosition);
                } else {
                    currentPosition += step;
                    currentPosition = Math.min(currentPosition, targetPosition);
                }
                if (currentPosition == targetPosition) {
                    // Clearing redrawTask lets the next startAnimation build a new Timer, since a
                    // cancelled Timer cannot schedule again.
                    timer.cancel();
                    redrawTask = null;
                }
            }
            // Invalidation is posted to handler so that it runs on the handler's thread rather
            // than the timer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }
}
