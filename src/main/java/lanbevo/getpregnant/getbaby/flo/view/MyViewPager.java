/*
 * Extends the support pager so that a page turn is chosen from either fling speed or drag
 * distance, and every animated scroll runs for a fixed time. The XML-inflation constructor uses
 * reflection to swap the pager's private scroller for FixedDurationScroller. onInterceptTouchEvent
 * and onTouchEvent share downX, the press position. The velocity tracker lives from the first
 * touch event until the gesture ends or is cancelled. setNoScroll turns off both touch paths and
 * leaves programmatic page changes alone.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {

    /**
     * When true, the pager neither intercepts nor handles touches, so swiping does nothing; only
     * the two touch methods read it.
     */
    private boolean noScroll = false;
    /**
     * Horizontal speed in pixels per second above which a release counts as a fling, matching the
     * 1000 ms unit passed to computeCurrentVelocity.
     */
    private float flingVelocity = 600;
    /**
     * Fraction of the view width a slow drag must cover to turn the page; on a 1080-pixel-wide
     * pager that is 108 pixels.
     */
    private float swipeRatio = 0.1f;
    private VelocityTracker velocityTracker;
    /**
     * X of the last ACTION_DOWN, set by both touch methods so a drag that starts on a child still
     * has its start point.
     */
    private int downX;
    private FixedDurationScroller scroller;
    private int scrollDuration = 250;
    
    /**
     * Leaves scroller null, so the pager keeps its own scroll timing and the abort in
     * onInterceptTouchEvent is skipped.
     */
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replace the pager's internal scroller to use a fixed scroll duration
        try {
            // Looks up the private field by name; if it is absent, the catch blocks log the error
            // and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedDurationScroller(getContext(),
                    new AccelerateInterpolator());
            mScroller.set(this, scroller);
            scroller.setDuration(scrollDuration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            
            // Stopping a running page animation on a new press lets the user grab the page
            // mid-scroll instead of waiting for it to settle.
            if(scroller != null && !scroller.isFinished())
                scroller.abortAnimation();
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(noScroll)
		{
			return false;
		}

		boolean isTouchHandled = false;
		int currentItem = getCurrentItem();
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();

		// Every event, including the final ACTION_UP, is added before the switch so the velocity
		// covers the whole gesture.
		velocityTracker.addMovement(ev);
		int action = ev.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_CANCEL:
				/* Release the velocity tracker resource. */
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;

			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000);
				// Holds the page count, not the last index; with no adapter or zero pages the
				// forward branches never fire.
				int maxPage = getAdapter() == null ? 0 : getAdapter().getCount();
				float xVelocity = velocityTracker.getXVelocity();
				if (Math.abs(xVelocity) > flingVelocity)
				{
					// Positive x velocity means the finger moved right, so the previous page is
					// shown; nothing changes at either end of the range.
					if (xVelocity > 0 && currentItem > 0)
					{
						setCurrentItem(currentItem - 1, true);
						isTouchHandled = true;
					}
					else if (xVelocity < 0 && currentItem < maxPage - 1)
					{
						setCurrentItem(currentItem + 1, true);
						isTouchHandled = true;
					}
				}
				else
				{
					// Example: down at 500 and up at 380 on a 1080-wide pager gives dX -120, which
					// is past 108, so the next page opens.
					int dX = (int) ev.getX() - downX;
					if (Math.abs(dX) > getWidth() * swipeRatio)
					{
						if (currentItem > 0 && dX > 0)
						{
							setCurrentItem(currentItem - 1, true);
							isTouchHandled = true;
						}
						else if (dX < 0 && currentItem < maxPage - 1)
						{
							setCurrentItem(currentItem + 1, true);
							isTouchHandled = true;
						}
					}
				}

				/* Release the velocity tracker resource. */
				if (velocityTracker != null)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}

        // Short-circuits: when this method changed the page, the pager's own handling of this
        // ACTION_UP is not run; otherwise the event falls through to it.
        return isTouchHandled || super.onTouchEvent(ev);
    }
    
    public void setNoScroll(boolean value) {
        this.noScroll = value;
    }

    public static class FixedDurationScroller extends Scroller {

        private int duration;

        public FixedDurationScroller(final Context context,
                final Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(final int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(final int x, final int y, final int dx,
                final int dy, final int duration) {
            // The caller's duration is ignored, so every scroll, including ones started by
            // setCurrentItem, takes the configured time.
            super.startScroll(x, y, dx, dy, this.duration);
        }

        @Override
        public void startScroll(final int x, final int y, final int dx,
                final int dy) {
            super.startScroll(x, y, dx, dy, this.duration);
        }
    }
}
