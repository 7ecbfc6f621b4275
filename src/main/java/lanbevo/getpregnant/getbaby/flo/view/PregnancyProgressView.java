/*
 * Draws a rounded bar with a star marker for a position on a 42-step scale and animates the bar
 * toward new targets. A java.util.Timer thread nudges currentProgress by 0.1 per tick toward
 * targetProgress and posts invalidate back through handler. onDraw, on the UI thread, reads the
 * same fields, and onMeasure must run first so viewWidth and viewHeight are set. progressTask
 * doubles as the running flag: startTimer schedules only when it is null, and it is cleared on the
 * handler's thread once the target is reached.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import app.backup.BitmapCache;
import tips.util.DrawableUtils;

import java.util.Timer;
import java.util.TimerTask;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class PregnancyProgressView extends View {
	private Paint paint = new Paint();
	/**
	 * Created on the constructing thread, it binds to that thread's looper; timer ticks post
	 * invalidations through it because they run off the UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressTask progressTask;
	private boolean decreasing;
	/**
	 * Tick interval in milliseconds, recomputed by setTargetProgress.
	 */
	private int period = 4;
	private float targetProgress;
	private float currentProgress;
	private float density;
	private int viewWidth;
	private int viewHeight;
	private Bitmap starBitmap;
	private Timer timer;

	public PregnancyProgressView(BaseActivity context, float progress) {
		super(context);

		// The start value is clamped to 1..42 and drawn without animation.
		targetProgress = Math.min(progress, 42);
		targetProgress = Math.max(targetProgress, 1);
		currentProgress = targetProgress;
		density = context.getResources().getDisplayMetrics().density;
		starBitmap = BitmapCache.getBitmap(context, R.drawable.ic_baby_progress_star);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(null);

		// Width of one step; a 420-pixel view gives 10 pixels per step.
		float progressWidth = viewWidth / 42f;
		// Total vertical inset, 6 dp above and 6 dp below, not a bar height.
		float rectHeight = 12 * density;
		// Serves as both the horizontal inset and the end-cap radius. The bar height is viewHeight
		// minus 12 dp, so a radius of half that makes the caps exactly as tall as the bar; 40 px
		// high at density 2 gives 8.
		float leftTopX = (viewHeight - rectHeight) / 2;
		float leftTopY = 0 + 6 * density;
		float rightBottomY = viewHeight - 6 * density;

		paint.setColor(Color.parseColor("#F6F6F6"));
		canvas.drawRect(leftTopX, leftTopY, viewWidth - leftTopX, rightBottomY, paint);
		canvas.drawCircle(viewWidth - leftTopX, viewHeight / 2, leftTopX, paint);

		paint.setColor(Color.parseColor("#D1BFF6"));
		canvas.drawCircle(leftTopX, viewHeight / 2, leftTopX, paint);
		// Only an exact 42 fills the whole track; animation reaches it because ticks clamp to the
		// target.
		if (currentProgress == 42)
		{
			canvas.drawRect(leftTopX, leftTopY, viewWidth - leftTopX, rightBottomY, paint);
			canvas.drawCircle(viewWidth - leftTopX, viewHeight / 2, leftTopX, paint);
		}

		else
		{
			float progress = currentProgress;
			progress++;
			// The fill ends one step past the current value, less the cap radius: at progress 20,
			// with 10-pixel steps and radius 8, the right edge is 21*10-8 = 202.
			float progressRight = progress * progressWidth - leftTopX;
			// Below the left cap nothing more is drawn, leaving just the cap circle.
			if (progressRight > leftTopX)
			{
				canvas.drawRect(leftTopX, leftTopY, progressRight, rightBottomY, paint);
				canvas.drawCircle(progressRight, viewHeight / 2, leftTopX, paint);
			}
		}

		Bitmap bitmap = DrawableUtils.scaleBitmap(starBitmap, viewHeight, viewHeight);
		// Centres the star on the same step-ahead position, then clamps it inside the view so it
		// is never cut off at either end.
		int left = (int) ((currentProgress + 1) * progressWidth - bitmap.getWidth() / 2);
		left = Math.max(left, 0);
		left = Math.min(left, viewWidth - bitmap.getWidth());
		canvas.drawBitmap(bitmap, left, 0, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Unlike the constructor, this uses the target as given. A running task picks up the new
	 * target and direction through the shared fields instead of starting a second timer.
	 */
	public void setTargetProgress(float target) {
		if (targetProgress != target)
		{
			targetProgress = target;
			decreasing = targetProgress < currentProgress;
			// Larger jumps get shorter ticks: from 10 to 35 the gap of 25 gives 4-2 = 2 ms per 0.1
			// step, about 500 ms in all; gaps of 30 or more hit the 1 ms floor.
			period = 4 - Float.valueOf(Math.abs(targetProgress - currentProgress) / 10f)
					.intValue();
			period = Math.max(period, 1);
			startTimer();
		}
	}

	class ProgressTask extends TimerTask
	{
		@Override
		public void run() {
			if (decreasing)
			{
				currentProgress -= 0.1F;
				// Clamping makes currentProgress land exactly on the target, so the equality check
				// below can end the run.
				currentProgress = Math.max(currentProgress, targetProgress);
			}
			else
			{
				currentProgress += 0.1F;
				currentProgress = Math.min(currentProgress, targetProgress);
			}

			if (currentProgress == targetProgress) {
				// Cancels the timer from its own thread; the reset is posted so that progressTask
				// is cleared on the handler's thread, where startTimer is called.
				timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressTask = null;
                        // Covers a target set after this tick matched: that call found
                        // progressTask still set and did not schedule, so the animation restarts
                        // here.
                        if (currentProgress != targetProgress) {
                            startTimer();
                        }
                    }
                });
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		}
	}

	private void startTimer()
	{
		try
		{
			if (progressTask == null) {
				// A fresh Timer is made each run, since a cancelled Timer cannot schedule again.
				timer = new Timer();
				progressTask = new ProgressTask();
				timer.schedule(progressTask, 0, period);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
