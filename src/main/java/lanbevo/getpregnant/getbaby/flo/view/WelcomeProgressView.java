/*
 * Draws a horizontal percentage bar, 0 to 100, over a faint tint of the same colour and animates
 * it toward new targets one percent per tick. A Timer thread updates currentProgress and posts
 * invalidate through handler, while onDraw reads width and height set by onMeasure. progressTask
 * marks a running animation, so startTimer ignores calls while one is active.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class WelcomeProgressView extends View {
	private Paint paint = new Paint();
	private Handler handler = new Handler();
	private WelcomeProgressTask progressTask;
	private boolean decreasing;
	private int period = 2;
	private int color;
	private float targetProgress;
	private float currentProgress;
	private int width;
	private int height;
	private Timer timer;

	public WelcomeProgressView(BaseActivity context, int color, float progress) {
		super(context);

		this.color = color;
		// The start value is clamped to 0..100 and shown without animation.
		targetProgress = Math.min(progress, 100);
		targetProgress = Math.max(targetProgress, 0);
		currentProgress = targetProgress;
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(null);

		paint.setColor(color);
		// Alpha 38 of 255, about 15 percent, is set after setColor so it replaces the colour's own
		// alpha for the track.
		paint.setAlpha(38);
		canvas.drawRect(0, 0, width, height, paint);

		paint.setAlpha(255);

		if (currentProgress == 100)
		{
			canvas.drawRect(0, 0, width, height, paint);
		}
		else
		{
			if (currentProgress > 0) {
				float progressWidth = width * currentProgress / 100;
				// Cap radius, half the height rounded up; the fill end is kept between r and width
				// - r so the round cap stays inside the view. Example: width 300, height 20 and 50
				// percent give an end at 150.
				int r = (height + 1) / 2;
				progressWidth = Math.max(progressWidth, r);
				progressWidth = Math.min(progressWidth, width - r);
				canvas.drawRect(0, 0, progressWidth, height, paint);
				canvas.drawCircle(progressWidth, height / 2, (height + 1) / 2, paint);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setTargetProgress(float target) {
		if (targetProgress != target)
		{
			targetProgress = target;
			decreasing = targetProgress < currentProgress;
			// Smaller jumps get longer ticks: a gap of 100 gives 2 ms, and a gap of 30 gives 2 + 7
			// = 9 ms per one-percent step, about 270 ms in all.
			period = 2 + Float.valueOf((100f - Math.abs(targetProgress - currentProgress)) / 10f).intValue();
			startTimer();
		}
	}

	class WelcomeProgressTask extends TimerTask
	{
		@Override
		public void run() {
			if (decreasing)
			{
				currentProgress--;
				// Clamped so the value lands exactly on the target, fractional targets included,
				// letting the check below stop the timer.
				currentProgress = Math.max(currentProgress, targetProgress);
			}
			else
			{
				currentProgress++;
				currentProgress = Math.min(currentProgress, targetProgress);
			}

			if (currentProgress == targetProgress) {
				timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressTask = null;
                        // Restarts if the target moved after this run finished, since that
                        // setTargetProgress call found a task still set.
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
				// A new Timer is made each time because a cancelled one cannot schedule again.
				timer = new Timer();
				progressTask = new WelcomeProgressTask();
				timer.schedule(progressTask, 0, period);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
