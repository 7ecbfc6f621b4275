/*
 * Draws one horizontal bar row for a PeriodCompat entry. A background bar reaches the current day,
 * a fillColor bar covers cycleDays with its count, and the day number sits past the bar end.
 * maxDays spans 70% of the width. When the day's position would pass the room kept for the day
 * label, a bar is drawn as a segment up to maxDays, a run of dashes, and a tail ending at that
 * limit. onMeasure must supply width and height before onDraw.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.backup.AppUtils;
import app.backup.LocalizedTimeText;
import app.backup.TypefaceCache;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class LogItemPeriodView extends View {

    private Paint paint = new Paint();
    private BaseActivity activity;
    private int cycleDays;
    private int dayIndex;
    private int maxDays;
    private boolean isPeriodDay;

    private float density;
    private int height;
    private int width;

    private int cycleDayColor;
    private int textColor;
    private int fillColor;
    private float padding;
    private float textHeight;
    private float cycleTextWidth;
    private float dayTextWidth;

    private float cornerRadius;


    public LogItemPeriodView(BaseActivity activity, PeriodCompat period, int currentCycleMaxDays) {
        super(activity);
        // The absolute value keeps the period bar length non-negative even when getPeriod is
        // negative.
        cycleDays = Math.abs(period.getPeriod());
        dayIndex = period.getCycle();
        maxDays = currentCycleMaxDays;
        isPeriodDay = period.isPregnancy();

        this.activity = activity;
        density = this.activity.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTypeface(TypefaceCache.getInstance().getMediumTypeface());

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Three quarters of the rounded-up ascent-to-descent height approximates the glyph height
        // for vertical centring: ascent -15 and descent 4 give 19 * 3 / 4 = 14.25.
        textHeight = (float) Math.ceil(fm.descent - fm.ascent) * 3 / 4;


        // The width of three digits reserves fixed room for the day label whatever the actual
        // number is.
        dayTextWidth = paint.measureText("888");
        cycleTextWidth = paint.measureText(String.valueOf(cycleDays));
        padding = 8 * density;

        cornerRadius = 3 * density;

        if (isPeriodDay) {
            fillColor = this.activity.getResources().getColor(R.color.color_p);
        } else {
            fillColor = this.activity.getResources().getColor(R.color.theme_pink);
        }
        cycleDayColor = this.activity.getResources().getColor(R.color.report_cycle_day);
        textColor = this.activity.getResources().getColor(R.color.report_text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);

        // per is pixels per day. Width 1000 and maxDays 35 give 20, so dayIndex 10 puts left at
        // 200.
        float per = width * 0.7f / maxDays;
        float left = dayIndex * per;
        float textBaseline = (height + textHeight) * 0.5f;
        // max is the farthest x a bar may reach, leaving the label width plus padding on both
        // sides.
        float max = width - dayTextWidth - 2 * padding;
        float dashWidth = 2 * density;
        int maxDash = 6;
        if (AppUtils.isSmallScreen(activity)) {
            maxDash = 4;
        }

        paint.setColor(cycleDayColor);
        if (!isPeriodDay) {
            //---------------绘制经期前的增长条---------------------
            if (left >= max) {
                // The overflow layout draws a solid bar to maxDays, then dashes at odd i. Each
                // dash is 2*dashWidth wide and sits i*2*dashWidth past it. With maxDash 6 that
                // gives six dashes (i = 1..11), and the tail starts after slot 13 and runs to max.
                RectF rect = new RectF(0, 0, maxDays * per, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);


                for (int i = 0; i <= maxDash * 2; i++) {
                    if (i % 2 == 1) {
                        canvas.drawRect(new RectF(i * 2 * dashWidth + maxDays * per, 0, (i + 1) * 2 * dashWidth + maxDays * per, height), paint);
                    }
                }


                rect = new RectF((maxDash * 2 + 1) * 2 * dashWidth + maxDays * per, 0, max, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            } else {
                RectF rect = new RectF(0, 0, left, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }


        //---------------绘制当前天统计---------------------
        paint.setColor(textColor);
        // The day number sits one padding past the bar end, capped at max so it stays inside the
        // reserved label room.
        canvas.drawText(LocalizedTimeText.formatNumber(activity.locale, dayIndex), Math.min(left, max) + padding, textBaseline, paint);


        paint.setColor(fillColor);
        //---------------绘制经期上方数字---------------------
        if (!isPeriodDay) {

            // This bar is drawn over the background bar, so the background shows only between
            // colorDays and left.
            float colorDays = cycleDays * per;

            RectF rect = new RectF(0, 0, colorDays, height);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            //---------------绘制天数---------------------

            if (left - colorDays > cycleTextWidth + 2 * padding) {
                paint.setColor(fillColor);
                canvas.drawText(LocalizedTimeText.formatNumber(activity.locale, cycleDays), colorDays + padding, textBaseline, paint);
            } else {
                paint.setColor(0xffffffff);
                canvas.drawText(LocalizedTimeText.formatNumber(activity.locale, cycleDays), Math.max(0, colorDays - padding - cycleTextWidth), textBaseline, paint);
            }

        } else {

            //---------------绘制进行时的增长条---------------------

            if (left >= max) {
                RectF rect = new RectF(0, 0, maxDays * per, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

                for (int i = 0; i <= maxDash * 2; i++) {
                    if (i % 2 == 1) {
                        canvas.drawRect(new RectF(i * 2 * dashWidth + maxDays * per, 0, (i + 1) * 2 * dashWidth + maxDays * per, height), paint);
                    }
                }


                rect = new RectF((maxDash * 2 + 1) * 2 * dashWidth + maxDays * per, 0, max, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            } else {
                RectF rect = new RectF(0, 0, left, height);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes follow the measure spec, falling back to the suggested minimums.
        int minH = getSuggestedMinimumHeight();
        height = getDefaultSize(minH, heightMeasureSpec);
        int minW = getSuggestedMinimumWidth();
        width = getDefaultSize(minW, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
