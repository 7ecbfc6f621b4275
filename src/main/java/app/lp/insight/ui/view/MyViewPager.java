/*
 * A ViewPager variant that swaps in a fixed-duration scroller and adds a rubber-band effect on the
 * first and last pages. It also uses its own swipe rules to change pages. Dragging outward on an
 * edge page shifts the whole view's layout by a tenth of the drag. Lifting the finger snaps it
 * back. On finger-up, a fast fling or a drag past half the width moves one page. The touch
 * handlers catch IllegalArgumentException, log it and report the event as unhandled.
 */
package app.lp.insight.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {
    private VelocityTracker velocityTracker;
    private SnapDurationScroller scroller;
    /**
     * An empty rect means the view is not shifted. offsetLayout fills it on the first shift, and
     * animateToOriginal clears it.
     */
    private Rect originalBounds = new Rect(); // View 初始布局位置
    private boolean isAtOriginal = true;      // 判断当前是否在初始布局位置
    private float lastTouchX;
    private int snapDuration = 200;

    public MyViewPager(Context context) {
        super(context);
        initScroller();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void offsetLayout(float offsetX) {
        if (originalBounds.isEmpty()) {
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        isAtOriginal = false;
        // Only 10% of the drag is applied. For example, a 50px move shifts the view by 5px.
        layout(getLeft() + (int)(offsetX * 0.1f), getTop(),
                getRight() + (int)(offsetX * 0.1f), getBottom());
    }

    private void restoreLayoutIfMoved() {
        if (!originalBounds.isEmpty()) {
            animateToOriginal();
        }
    }

    private void animateToOriginal() {
        TranslateAnimation animation = new TranslateAnimation(
                getLeft(), originalBounds.left, 0, 0
        );
        animation.setDuration(snapDuration);
        startAnimation(animation);
        // The layout is restored at once, and the animation only affects how the view looks
        // meanwhile. Clearing the bounds lets the next overscroll record fresh ones.
        layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        originalBounds.setEmpty();
        isAtOriginal = true;
    }

    private void initScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            this.scroller = new SnapDurationScroller(getContext(), new DecelerateInterpolator());
            scroller.set(this, this.scroller);
            this.scroller.setDuration(snapDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Stopping a running scroll on touch-down lets the finger catch a page that is still
            // settling.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchX = (int) ev.getX();
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int currentItem = getCurrentItem();
            // Without an adapter the count is 0.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            boolean handled = false;

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = (int) event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only the first and last pages get the rubber band. Middle pages just mark
                    // the view as not shifted.
                    if (currentItem == 0 || currentItem == count - 1) {
                        float currentX = event.getX();
                        float deltaX = currentX - lastTouchX;
                        lastTouchX = currentX;
                        int offset = (int) (deltaX * 0.1f);

                        if (currentItem == 0) {
                            // A single move step must exceed 30px toward the outside edge to pull
                            // the view further. Smaller steps while shifted slide it by a tenth,
                            // without passing the original left edge.
                            if (deltaX > 30) {
                                offsetLayout(deltaX);
                            } else if (!isAtOriginal) {
                                // 回退时不越过初始左边界
                                if (getLeft() + offset >= originalBounds.left) {
                                    layout(getLeft() + offset, getTop(), getRight() + offset, getBottom());
                                }
                            }
                        } else if (deltaX < -30) {
                            offsetLayout(deltaX);
                        } else if (!isAtOriginal) {
                            // 回退时不越过初始右边界
                            if (getRight() + offset <= originalBounds.right) {
                                layout(getLeft() + offset, getTop(), getRight() + offset, getBottom());
                            }
                        }
                    } else {
                        isAtOriginal = true;
                    }

                    // While shifted, the move is consumed so the base pager does not also scroll.
                    if (!isAtOriginal) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    restoreLayoutIfMoved();
                    // A unit of 1000 gives velocity in pixels per second, so 600 means 600 px/s.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();

                    if (Math.abs(xVelocity) > 600) {
                        // 根据速度方向滑动
                        if (xVelocity > 0 && currentItem > 0) {
                            setCurrentItem(currentItem - 1, true); // 切换到上一页
                            handled = true;
                        } else if (xVelocity < 0 && currentItem < count - 1) {
                            setCurrentItem(currentItem + 1, true); // 切换到下一页
                            handled = true;
                        }
                    } else {
                        float totalDeltaX = event.getX() - lastTouchX;
                        if (Math.abs(totalDeltaX) > getWidth() * 0.5f) {
                            if (currentItem > 0 && totalDeltaX > 0) {
                                setCurrentItem(currentItem - 1, true); // 切换到上一页
                                handled = true;
                            } else if (currentItem < count - 1 && totalDeltaX < 0) {
                                setCurrentItem(currentItem + 1, true); // 切换到下一页
                                handled = true;
                            }
                        }
                    }

                    // The tracker is released at the end of each gesture and obtained again on the
                    // next event.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }

            // When a page was set here, the base handler is skipped for this event.
            return handled || super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds and re-injects a new scroller so the new duration takes effect.
     */
    public void setSnap_duration(int snap_duration) {
        this.snapDuration = snap_duration;
        initScroller();
    }

    /**
     * Ignores any duration the pager requests and uses the one set through setDuration. Until that
     * call the duration is 0, and initScroller sets it right after creating the scroller.
     */
    public static class SnapDurationScroller extends Scroller {
        private int duration;

        public SnapDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
