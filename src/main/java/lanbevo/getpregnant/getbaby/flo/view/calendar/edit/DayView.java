/*
 * Draws one day cell of a month calendar. The cell shows the localized day number, an optional
 * numbered badge at the top right, and a ring or check icon near the bottom, with colors taken
 * from the day's state flags and the born and locked switches. onDraw paints the content first,
 * then the ring or icon, and on its first draw it can start a staggered fade-in. The expand,
 * collapse and fade animations run on java.util.Timer threads that only change progress or alpha
 * fields and post invalidate() through the Handler, so every frame is drawn by onDraw on the
 * Handler's thread. Listeners set through the two setters are called when an expand or collapse
 * finishes.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import app.backup.BitmapCache;
import tips.util.DrawableUtils;
import app.backup.LocalizedTimeText;
import app.backup.TypefaceCache;
import app.calendar.adapter.MonthCalendarAdapter;

import java.util.Timer;
import java.util.TimerTask;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;

public class DayView extends android.view.View {
    /**
     * Callback run on the Handler's thread once an expand or collapse animation has finished.
     */
    interface AnimationListener {
         void onAnimationEnd();
    }

    /**
     * When true, the constructor loads the born check icon, and the ring and badged day number use
     * the orange tone instead of pink.
     */
    private boolean born;
    /**
     * When true, the ring is drawn even on unmarked days, and a dimmed day is not drawn faded.
     */
    private boolean locked;
    private BaseActivity activity;
    private IntercourseChartData dayState;
    private MonthCalendarAdapter controller;
    private NotificationSettings dayData;

    private float density;
    private Paint paint;
    private Bitmap icon;

    /** The cell width. */
    private int cellWidth, cellHeight;

    private Typeface typeface;

    /**
     * Current fade level from 0 to 255. Most colors are drawn with the smaller of this value and
     * their own alpha, so a cell at 0 is invisible until its fade runs.
     */
    private int alpha;

    /**
     * Returns early unless the day is marked or locked. It then picks one of three looks. While
     * collapsing (progress strictly between 0 and 1) it draws a ring plus an icon shrinking by 1 -
     * progress. While expanding below 0.6, or whenever dayData reports visible, it draws only the
     * icon, with a bounce scale. Otherwise it draws only the ring. The ring has a 6.5 dp radius
     * and a 2 dp stroke, is centered horizontally, and sits half an icon height above the cell
     * bottom.
     */
    private void drawRingAndIcon(Canvas canvas) {
        if (!dayState.marked && !locked)
            return;

        int a = 0;
        int cr = 0;
        int cg = 0;
        int cb = 0;

        paint.setAlpha(alpha);

        float dx = density * 6.5f;
        float cx = cellWidth / 2;
        float cy = cellHeight - (icon.getHeight() / 2);

        if (collapseProgress < 1 && collapseProgress > 0) {
            paint.setStrokeWidth(density * 2);
            paint.setStyle(Style.STROKE);
            if (!dayState.enabled) {
                cr = 255;
                cg = 149;
                cb = 170;
                a = 46;

                // The ring's alpha is the smaller of the fade alpha and 46, so a disabled day's
                // ring stays faint even when fully faded in.
                paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
            }
            else {
                if (born) {
                    cr = 254;
                    cg = 188;
                    cb = 81;

                    a = 189;

                    paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
                }
                else {
                    cr = 255;
                    cg = 149;
                    cb = 170;
                    a = 189;

                    paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
                }
            }

            canvas.drawCircle(cx, cy, dx, paint);

            if (icon == null || icon.isRecycled())
                return;

            Matrix matrix = new Matrix();

            // At collapseProgress 0.3 the scale is 0.7: a 40 px icon is drawn 28 px wide, and sx =
            // cx - 14 keeps it centered on (cx, cy).
            float s = (1 - collapseProgress);
            matrix.postScale(s, s);
            float sx = cx - ((icon.getWidth() * s) / 2);
            float sy = cy - ((icon.getHeight() * s) / 2);
            matrix.postTranslate(sx, sy);
            canvas.drawBitmap(icon, matrix, paint);
        }
        else if (expandProgress > 0 && expandProgress < 0.6 || (dayData != null && dayData.isVisible())) {

            if (icon == null || icon.isRecycled())
                return;

            Matrix matrix = new Matrix();

            float h = expandProgress;

            // h rises with progress up to 0.25 and then falls as 0.5 - progress, so the scale 1 +
            // h grows to 1.25 and returns to 1 as the expand ends near 0.5. For example, progress
            // 0.4 gives h 0.1 and scale 1.1. With no expand running, progress is 0 and a visible
            // dayData icon is drawn at scale 1.
            if (h > 0.25f)
                h = (0.5f - h);

            float s = (1 + h);
            matrix.postScale(s, s);
            float sx = cx - ((icon.getWidth() * s) / 2);
            float sy = cy - ((icon.getHeight() * s) / 2);
            matrix.postTranslate(sx, sy);
            canvas.drawBitmap(icon, matrix, paint);
        }
        else {
            paint.setStrokeWidth(density * 2);
            paint.setStyle(Style.STROKE);
            if (!dayState.enabled) {
                cr = 255;
                cg = 149;
                cb = 170;
                a = 46;

                paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
            }
            else {
                if (born) {
                    cr = 254;
                    cg = 188;
                    cb = 81;
                    a = 189;

                    paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
                }
                else {
                    cr = 255;
                    cg = 149;
                    cb = 170;
                    a = 189;
                    
                    paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
                }
            }

            canvas.drawCircle(cx, cy, dx, paint);
        }
    }

    /**
     * Draws the localized day number centered horizontally, and then, when dayData's mode is above
     * zero, a pink badge holding that number near the top right. The number's color is first
     * picked from highlighted and enabled. It may then be overridden by emphasized (22 dp bold),
     * by dimmed (alpha 46 unless highlighted), or, for a positive mode on a born cell, by orange.
     */
    private void drawDayContent(Canvas canvas) {

        paint.setStrokeWidth(density * 1);
        paint.setStyle(Style.FILL);

        paint.setTypeface(typeface);
        int cr = 255;
        int cg = 255;
        int cb = 255;
        int a = 255;

        if (dayState.highlighted) {
            a = 127;

            cr = 252;
            cg = 188;
            cb = 81;

            paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
        }
        else if (!dayState.enabled) {
            cr = 0;
            cg = 0;
            cb = 0;
            a = 46;

            paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
        }
        else {
            cr = 0;
            cg = 0;
            cb = 0;
            a = 222;

            paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
        }

        paint.setTextSize(density * 18);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // h is three quarters of the rounded-up line height at 18 dp, measured before emphasized
        // days switch to 22 dp, so both sizes share the baseline h + 4.5 dp. Example: a line
        // height of 21.1 px rounds up to 22, giving h = 16.5.
        float h = (float) (((Math.ceil(fm.descent - fm.ascent) * 3) / 4));

        if (dayState.emphasized) {
            paint.setTextSize(density * 22);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else if (dayState.dimmed && !locked) {
            if (dayState.highlighted) {

                a = 127;

                cr = 252;
                cg = 188;
                cb = 81;

                paint.setColor(Color.argb(alpha <= a ? alpha : a, cr, cg, cb));
            }
            else if (!dayState.enabled) {
                cr = 0;
                cg = 0;
                cb = 0;
                a = 46;

                paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
            }
            else {
                cr = 0;
                cg = 0;
                cb = 0;
                a = 46;

                paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
            }
        }

        if (dayData != null && dayData.getMode() > 0) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            if (born) {
                cr = 254;
                cg = 188;
                cb = 81;

                a = 189;

                paint.setColor(Color.argb(alpha > a ? a : alpha, cr, cg, cb));
            }
        }

        String text = LocalizedTimeText.formatNumber(activity.locale, dayState.day);
        float width = paint.measureText(text);

        canvas.drawText(text, cx() - width / 2, (int)(h + 4.5 * density), paint);

        // Badge geometry: the radius dr is 6 dp, the center sits dr + 2 dp in from the right edge,
        // and it is half a radius above the day number's baseline.
        float dr = 6 * density;
        float ana = 90f, swa = 180f;

        if (born) {
            paint.setColor(Color.argb(alpha, 254, 188, 81));
        }

        float dcx = cellWidth - dr - 2 * density;
        float dcy = (int)(h + 4.5 * density) - dr / 2;

         if (dayData != null && dayData.getMode() > 0) {
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            paint.setTextSize(density * 10);
            fm = paint.getFontMetrics();
            // Here h is half the line height at 10 dp, used to lower the baseline so the digits
            // sit roughly centered on dcy.
            h = (float) ((Math.ceil(fm.descent - fm.ascent)) / 2);
            // Two or more digits get a pill shape. It is built from a left half-disc shifted 3 dp
            // left (starting at 90° and sweeping 180°), a right half-disc (starting at -90°), and
            // a 3 dp rectangle joining them, so it is 2 * dr + 3 dp wide. The text is centered on
            // dcx - 1.5 dp using the width of "88".
            if (dayData.getMode() > 9) {
                float wa = paint.measureText("88");
                // Disabled days draw the badge with a fixed alpha of 46 rather than the fade
                // alpha.
                if (!dayState.enabled) {
                    paint.setColor(Color.argb(46, 254, 36, 116));
                } else {
                    paint.setColor(Color.argb(alpha, 254, 36, 116));
                }

                canvas.drawArc(new RectF(dcx - dr - 3 * density, dcy - dr, dcx + dr - 3 * density, dcy + dr), ana, swa, true, paint);
                canvas.drawArc(new RectF(dcx - dr, dcy - dr, dcx + dr, dcy + dr), -ana, swa, true, paint);
                canvas.drawRect(dcx - 3 * density, dcy - dr, dcx, dcy + dr, paint);

                paint.setColor(Color.argb(alpha, 255, 255, 255));

                canvas.drawText(LocalizedTimeText.formatNumber(activity.locale, dayData.getMode()), dcx - 3 * density / 2 - wa / 2 - 0.5f, dcy + h / 2 + 0.5f, paint);
            }
            else {
                float wa = (float) paint.measureText("8");
                if (!dayState.enabled) {
                    paint.setColor(Color.argb(46, 254, 36, 116));
                } else {
                    paint.setColor(Color.argb(alpha, 254, 36, 116));
                }
                canvas.drawCircle(dcx, dcy, dr, paint);
                paint.setColor(Color.argb(alpha, 255, 255, 255));
                canvas.drawText(LocalizedTimeText.formatNumber(activity.locale, dayData.getMode()), dcx - wa / 2 - 0.5f, dcy + h / 2 + 0.5f, paint);
            }
        }
    }

    private AnimationListener checkOnListener;
    private AnimationListener checkOffListener;

    private Timer expandTimer = null;
    private Timer collapseTimer = null;
    private Timer fadeTimer = null;

    private ExpandTask expandTask;
    private CollapseTask collapseTask;
    private FadeInTask fadeTask;

    private long animStartTime;


    private float expandProgress = 0;
    private float collapseProgress = 0;

    private boolean fadeIn = false;

    private Handler handler = new Handler();

    /**
     * Uses a software layer for this view. The single paint is restyled on every draw step, so
     * each step sets the style, width and color it needs.
     */
    public DayView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
    }

    /**
     * Stores the cell's state and size. The icon is scaled to a square of 70% of the smaller cell
     * side; for example, a 100 x 80 cell gives 56 px. A fade-in cell starts at alpha 0.
     */
    public DayView(
            MonthCalendarAdapter controller, BaseActivity activity,
            int cellWidth, int cellHeight, IntercourseChartData dayState, NotificationSettings dayData,
         boolean isFadeIn, boolean isBorn, boolean isLocked) {
        this(activity);
        this.activity = activity;
        this.controller = controller;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.dayState = dayState;
        this.dayData = dayData;
        this.fadeIn = isFadeIn;
        this.born = isBorn;
        this.locked = isLocked;

        this.typeface = TypefaceCache.getInstance().getRegularTypeface();
        this.density = activity.getResources().getDisplayMetrics().density;
        int resId = R.drawable.ic_edit_period_on;
        if (born)
            resId = R.drawable.ic_check_born;

        Bitmap bm = BitmapCache.getBitmap(activity, resId);

        int s = Math.min((int) (cellWidth * 0.7), (int) (cellHeight * 0.7));

        icon = DrawableUtils.scaleBitmap(bm, s, s);

        alpha = isFadeIn ? 0 : 255;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Days numbered 0 or below draw nothing.
        if (dayState.day <= 0) {
            return;
        }

        paint.setAntiAlias(true);
        // Caps alpha, which the fade task raises from its timer thread.
        alpha = alpha > 255 ? 255 : alpha;

        drawDayContent(canvas);
        drawRingAndIcon(canvas);

        // The first draw of a fade-in cell starts its fade. startFadeIn clears fadeIn, so later
        // draws do not restart it.
        if (fadeIn) {
            startFadeIn();
        }
    }

    /**
     * Always measures to the fixed cell size and ignores the parent's measure specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(cellWidth, cellHeight);
    }

    public void setCheckOffAnimationListener(AnimationListener listener) {
        this.checkOffListener = listener;
    }

    public void setCheckOnAnimationListener(AnimationListener listener) {
        this.checkOnListener = listener;
    }

    /**
     * Returns if a fade is already running; otherwise it calls setClickable(false) on the
     * controller. The fade starts after (day - 1) * 20 ms, so cells fade in one after another: day
     * 1 at once, day 15 after 280 ms. It ticks every 1 ms and adds 2 to alpha each time, so a fade
     * takes about 128 ticks.
     */
    private void startFadeIn() {
        if (fadeTask != null)
            return;

        fadeTimer = new Timer();

        controller.setClickable(false);
        fadeIn = false;

        fadeTask = new FadeInTask();
        alpha = 0;
        int delay = (dayState.day - 1) * 20;
        fadeTimer.schedule(fadeTask, delay, 1);
    }

    /**
     * Ignored while an expand is running. It resets the progress and start time, then ticks every
     * 1 ms. animStartTime is shared with collapse, so starting either animation restarts the
     * other's 1000 ms limit. Exceptions are printed and swallowed.
     */
    public void startExpand() {
        try {
            if (expandTask != null)
                return;

            expandTimer = new Timer();

            expandProgress = 0;

            animStartTime = System.currentTimeMillis();
            expandTask = new ExpandTask();

            expandTimer.schedule(expandTask, 0, 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignored while a collapse is running. It restarts progress from 0 and shares animStartTime
     * with expand. collapseProgress is not reset when the collapse ends.
     */
    public void startCollapse() {
        try {
            if (collapseTask != null)
                return;

            collapseTimer = new Timer();

            collapseProgress = 0;

            animStartTime = System.currentTimeMillis();
            collapseTask = new CollapseTask();

            collapseTimer.schedule(collapseTask, 0, 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int cx() {
        return cellWidth / 2;
    }

    /**
     * Each tick adds 0.01 to collapseProgress and posts invalidate() to the Handler, because a
     * TimerTask runs off the UI thread. It stops once progress passes 0.99 (about 100 ticks) or
     * after 1000 ms. The listener call and the clearing of collapseTask are posted to the Handler,
     * after which startCollapse can run again. The final tick still posts one more invalidate().
     */
    class CollapseTask extends TimerTask {
        public CollapseTask() {

        }

        @Override
        public void run() {
            collapseProgress += 0.01f;
           
            if (collapseProgress > 0.99 || (System.currentTimeMillis() - animStartTime > 1000)) {
                collapseTimer.cancel();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkOffListener != null)
                            checkOffListener.onAnimationEnd();

                        collapseTask = null;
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

    /**
     * Adds 0.005 per tick and ends once progress passes 0.5 (about 100 ticks) or after 1000 ms.
     * The end runnable resets expandProgress to 0, so the bounce branch in drawRingAndIcon stops
     * unless dayData is visible. It then notifies the listener and clears expandTask.
     */
    class ExpandTask extends TimerTask {
        public ExpandTask() {
        }

        @Override
        public void run() {
            expandProgress += 0.005f;
            
            if (expandProgress > 0.5 || (System.currentTimeMillis() - animStartTime > 1000)) {
                expandTimer.cancel();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        expandProgress = 0;
                        if (checkOnListener != null)
                            checkOnListener.onAnimationEnd();

                        expandTask = null;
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

    /**
     * Adds 2 to alpha each tick. Once alpha passes 255, the task caps it, cancels the timer and
     * clears fadeTask directly on the timer thread.
     */
    class FadeInTask extends TimerTask {

        @Override
        public void run() {
            alpha += 2;
            if (alpha > 255) {
                alpha = 255;
                fadeTimer.cancel();

                fadeTask = null;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }
}
