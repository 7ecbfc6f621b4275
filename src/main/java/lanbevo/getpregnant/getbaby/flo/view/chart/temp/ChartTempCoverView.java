/*
 * Draws the interactive layer over a horizontally scrolling temperature chart. A center line stays
 * fixed while the content scrolls, and the day under that line gets the temperature point, a
 * bubble with the date and value, a day-of-month badge below the grid and, once highlighting is
 * on, test and sex icons in two rows beneath. setData loads the chart model into fields, and
 * setLeftDis supplies the scroll offset that each onDraw turns into the centered day, which it
 * reports through CoverListener.onDayBound. onDraw stores the bubble bounds and day that
 * onTouchEvent later hit-tests, so taps act on what was drawn last. The grid math matches
 * ChartTempTitleView's so the two views' rows line up.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.temp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.backup.BitmapCache;
import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;
import app.backup.WeekInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;

public class ChartTempCoverView extends View {

    private Paint paint = new Paint();
    private LinkedHashMap<Integer, Note> notes;
    private LinkedHashMap<Integer, Float> temperatures;
    private ArrayList<Integer> sexDays;
    private ArrayList<Integer> testDays;
    private BaseActivity activity;
    private ChartData data;

    /**
     * Day whose bubble was drawn last, or -1 when none; onTouchEvent converts it back to a date
     * for onBubbleTap.
     */
    private int highlightDay = -1;
    /**
     * Horizontal scroll offset in pixels; integer division by dayWidth gives the zero-based index
     * of the day under the center line.
     */
    private int leftDis;

    /**
     * Turned on by a tap below the grid; nothing in this class turns it off again. While on, the
     * translucent column and the icon rows are drawn.
     */
    private boolean showHighlight = false;

    private long startMillis;
    private long endMillis;
    private float maxTemp;
    private float minTemp;
    private float gridBottomPadding;
    private float gridTopPadding;
    private float circleOffset;
    private float density;
    private int dayWidth;
    /**
     * (extraDays + 1) / 2 uses integer division to give the number of columns left of the center
     * line, e.g. 6 gives 3.
     */
    private int extraDays;
    private int viewWidth;
    private int viewHeight;
    private float selectedTemp;
    private float gridBottom;
    /**
     * Number of days in the chart; it clamps the centered day and sizes the view width.
     */
    private int currentDay;
    /**
     * 1-based day index whose bubble shows the "today" string instead of a date.
     */
    private int todayIndex;
    private Typeface numberTypeface, labelTypeface;
    private int lineColor;
    private int accentColor;
    private Bitmap chartPointIcon;
    private int chartPointHeight;
    private Bitmap noCondomIcon, condomIcon, masturbationIcon, positiveTestIcon, negativeTestIcon;
    private CoverListener listener;

    public ChartTempCoverView(BaseActivity activity, ChartData data, CoverListener listener) {
        super(activity);

        this.activity = activity;
        // setData must run first because the lines below read dayWidth, currentDay, extraDays and
        // density from it.
        setData(data);
        this.listener = listener;
        // Content width, e.g. dayWidth 40, currentDay 30, extraDays 6 gives 40 * 37 = 1480 px; it
        // is set only here, so a later setData call does not resize the view.
        viewWidth = dayWidth * (currentDay + extraDays + 1);
        gridTopPadding = 16f * density;
        gridBottomPadding = 24f * density;
        circleOffset = 11f * density;

        numberTypeface = TypefaceCache.getInstance().getRegularTypeface();
        labelTypeface = TypefaceCache.getInstance().getMediumTypeface();
        lineColor = Color.parseColor("#0D898DFF");
        accentColor = activity.getResources().getColor(R.color.weight_chart_data);

        chartPointIcon = BitmapCache.getBitmap(activity, R.drawable.ic_chart_point);
        chartPointHeight = chartPointIcon.getHeight();
        noCondomIcon = BitmapCache.getBitmap(activity, R.drawable.ic_sex_no_condom);
        condomIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_sex_with_condom);
        masturbationIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_sex_masturbation);
        positiveTestIcon = BitmapCache.getBitmap(activity, R.drawable.ic_chart_positive);
        negativeTestIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_chart_negative);
    }

    /**
     * Scales bm into a width-by-width square centered on centerX whose vertical center is at topY
     * - height / 2, so height acts as the slot height for stacked rows. Example: width 10, height
     * 30, topY 100 gives top 80 and bottom 90. Integer division truncates odd sizes.
     */
    private void drawIconCentered(Canvas canvas, Paint paint, Bitmap bm, int centerX, int topY, int height, int width) {
        Rect rect = new Rect();
        rect.left = centerX - width / 2;
        rect.top = topY - (width + height) / 2;
        rect.right = centerX + width / 2;
        rect.bottom = topY - (height - width) / 2;
        canvas.drawBitmap(bm, null, rect, paint);
    }

    /**
     * Bounds of the last drawn bubble, or null when none; onTouchEvent tests taps against it.
     */
    private RectF bubbleRect;
    private boolean pressed = false;
    private long pressStartMillis = 0;
    private boolean bubbleShown = false;

    @Override
    public void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);

        // Shift that puts the center of day d at startOffset + (d - 0.5) * dayWidth; with
        // extraDays 6 and dayWidth 40 it is 40 * (3 - 0.5) = 100.
        float startOffset = dayWidth * ((extraDays + 1) / 2 - 0.5f);

        paint.setTypeface(numberTypeface);
        paint.setTextSize(UnitConverter.spToPx(10f, activity));
        Paint.FontMetrics chartLabelNumberMetrics = paint.getFontMetrics();
        // Three quarters of the 10sp label line height, rounded up, reserved around the grid so
        // the edge labels in the title view fit.
        float chartLabelHeightHalf = (float) (Math.ceil(
                chartLabelNumberMetrics.descent - chartLabelNumberMetrics.ascent) * 3d / 4d);

        // Space kept below the grid for the date badge and the two icon rows, sized from the point
        // icon height.
        float iconOffset = 33f * density + (chartPointHeight * 2) + 6f * density * 1;

        float chartHeight = viewHeight - iconOffset - chartLabelHeightHalf - gridBottomPadding - gridTopPadding;
        // The grid is split into seven rows, the same as the title view's eight labels and ticks.
        float tempStep = chartHeight / 7f;

        float chartTop = gridTopPadding + chartLabelHeightHalf / 2f + tempStep * 0;
        gridBottom = gridTopPadding + chartLabelHeightHalf / 2f + tempStep * 7;

        // Pixels per degree; maxTemp must exceed minTemp. Example: 280 px over 37.5 to 36.1 gives
        // 200 px per degree, so 36.8 lands 140 px below chartTop.
        float dTemp = (gridBottom - chartTop) / (maxTemp - minTemp);

        // The view spans the whole content and scrolls with it, so adding leftDis keeps this line
        // at the same place on screen.
        float centerLineX = leftDis + dayWidth * ((extraDays + 1) / 2 - 0.5f);

        paint.setColor(lineColor);
        paint.setStrokeWidth(2f * density);
        canvas.drawLine(centerLineX, chartTop, centerLineX, gridBottom, paint);

        if (showHighlight) {
            paint.setColor(0x4DFFFFFF);
            canvas.drawRect(
                    centerLineX - dayWidth / 2f,
                    gridBottom + chartLabelHeightHalf,
                    centerLineX + dayWidth / 2f,
                    viewHeight,
                    paint
            );
        }

        if (selectedTemp >= minTemp && selectedTemp <= maxTemp) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
            paint.setTextSize(10f * density);

            paint.setTypeface(numberTypeface);
            chartLabelNumberMetrics = paint.getFontMetrics();

        }

        Calendar c = Calendar.getInstance();
        // 1-based centered day, e.g. leftDis 130 and dayWidth 40 give 4; when scrolled past the
        // last day it is clamped to currentDay.
        int day = leftDis / dayWidth + 1;
        if (day > currentDay) {
            day = currentDay;
        }
        float startDrawX = startOffset + (day - 0.5f) * dayWidth;
        float dayHlStartX = startDrawX - dayWidth / 2;
        float dayHlStopX = startDrawX + dayWidth / 2;
        // Days without a note get an empty Note dated startMillis plus day - 1 days, so the
        // listener always receives a dated note.
        Note note = notes.get(day);
        if (note == null) {
            note = new Note();
            note.setDate(DateHelper.shiftDays(startMillis, day - 1));
        }

        if (listener != null) {

            // getDayLabel returns the text at index 0 and the drawable id at index 1, which these
            // casts rely on.
            ArrayList<Object> labelData = getDayLabel(activity, data, day);

            listener.onDayBound(note, (String) labelData.get(0), (int) labelData.get(1));

        }

        // Because day comes from leftDis, the x check fails only when the clamp above moved day
        // off the centered column; then the bubble is cleared. With leftDis 130, centerLineX 230
        // lies in day 4's span of 220 to 260.
        if (temperatures.containsKey(day) && centerLineX >= dayHlStartX && centerLineX <= dayHlStopX) {
            float temperature = temperatures.get(day);
            float pointY = chartTop + (maxTemp - temperature) * dTemp;
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(chartPointIcon, startDrawX - chartPointIcon.getWidth() / 2, pointY - chartPointIcon.getHeight() / 2, paint);

            // Midnight of the start date plus day - 1 days gives the date shown in the bubble.
            c.setTimeInMillis(startMillis);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, day - 1);
            String dayPref = DateHelper.formatMonthDayShort(activity, c.getTimeInMillis(), activity.locale);
            if (day == todayIndex) {
                dayPref = getResources().getString(R.string.today);
            }

            int temperatureType = SettingsUtils.getTempPrecision(activity);
            int measureUint = SettingsUtils.getTempUnit(activity);

            String temp;
            // Type 1 formats one decimal and any other value two; unit 0 selects the C string and
            // any other the F string.
            if (temperatureType == 1) {
                temp = String.format(activity.locale, "%.1f", temperature);
            } else {
                temp = String.format(activity.locale, "%.2f", temperature);
            }
            String measureUintStr;
            if (measureUint == 0) {
                measureUintStr = activity.getString(R.string.C).toLowerCase();
            } else {
                measureUintStr = activity.getString(R.string.F).toLowerCase();
            }

            paint.setTypeface(labelTypeface);
            paint.setTextSize(UnitConverter.spToPx(12f, activity));
            paint.setColor(Color.WHITE);
            // This height comes from the metrics read before the text size changed to 12sp, so it
            // reflects the 10-size number font.
            float dayPrefHeight = (float) ((Math.ceil(chartLabelNumberMetrics.descent - chartLabelNumberMetrics.ascent) / 4d) * 3d);
            float dayPrefWidth = paint.measureText(dayPref);

            paint.setTypeface(numberTypeface);
            paint.setTextSize(UnitConverter.spToPx(17f, activity));
            paint.setColor(Color.WHITE);
            chartLabelNumberMetrics = paint.getFontMetrics();
            float tempHeight = (float) ((Math.ceil(chartLabelNumberMetrics.descent - chartLabelNumberMetrics.ascent) / 4d) * 3d);
            float tempWidth = paint.measureText(temp);

            paint.setTypeface(numberTypeface);
            paint.setTextSize(UnitConverter.spToPx(12f, activity));
            paint.setColor(Color.WHITE);
            float unitWidth = paint.measureText(measureUintStr);

            // The 4.5 dp gap between the number and its unit is repeated where the unit is drawn.
            float unitAndTempWidth = unitWidth + tempWidth + 4.5f * density;

            // The bubble is as wide as the wider of its two lines: the date, or the number plus
            // unit.
            float textWidth = dayPrefWidth;
            if (unitAndTempWidth > textWidth) {
                textWidth = unitAndTempWidth;
            }

            float hPadding = 8f * density;
            float vPadding = 8f * density;
            float tempInfoHeight = 2 * density;
            float withoutArrowWidth = textWidth + 2 * hPadding;
            float withoutArrowHeight = dayPrefHeight + tempHeight + tempInfoHeight + 2 * vPadding;
            float arrowHeight = 5 * density;
            float cornerRadius = 5f * density;
            float arrowWidth = 12 * density;
            float marginBottom = 4f * density;

            // The bubble is centered on the center line. Its bottom sits the arrow, a 4 dp margin
            // and half the icon width above pointY.
            float stX = centerLineX - withoutArrowWidth / 2;
            float stY = pointY - chartPointIcon.getWidth() / 2 - (withoutArrowHeight + arrowHeight + marginBottom);
            float endX = stX + withoutArrowWidth;
            float endY = stY + withoutArrowHeight;

            // Kept so onTouchEvent can tell a tap on the bubble from a tap on the chart.
            bubbleRect = new RectF(stX, stY, endX, endY);

            paint.setColor(accentColor);
            canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, paint);

            Path path = new Path();
            float arrowStX = (stX + endX) / 2f - arrowWidth / 2;
            float arrowEndX = (stX + endX) / 2f + arrowWidth / 2;
            // The arrow starts 2 dp above the bubble's bottom edge so the triangle overlaps the
            // fill with no gap; its tip is arrowHeight below the bubble.
            path.moveTo(arrowStX, endY - 2 * density);
            path.lineTo(arrowEndX, endY - 2 * density);
            path.lineTo(centerLineX, endY + arrowHeight);
            path.lineTo(arrowStX, endY - 2 * density);
            paint.setColor(accentColor);
            canvas.drawPath(path, paint);

            paint.setTypeface(labelTypeface);
            paint.setTextSize(UnitConverter.spToPx(12f, activity));
            paint.setColor(Color.WHITE);
            // Both text lines start at the left edge of the text block; the unit is drawn after
            // the number at the same baseline.
            canvas.drawText(
                    dayPref,
                    (stX + endX) / 2f - (textWidth / 2f),
                    stY + vPadding + dayPrefHeight,
                    paint
            );

            paint.setTypeface(numberTypeface);
            paint.setTextSize(UnitConverter.spToPx(17f, activity));
            paint.setColor(Color.WHITE);
            canvas.drawText(
                    temp,
                    (stX + endX) / 2f - (textWidth / 2f),
                    stY + vPadding + dayPrefHeight + tempInfoHeight + tempHeight,
                    paint
            );

            paint.setTypeface(numberTypeface);
            paint.setTextSize(UnitConverter.spToPx(12f, activity));
            paint.setColor(Color.WHITE);
            canvas.drawText(
                    measureUintStr,
                    (stX + endX) / 2f - (textWidth / 2f) + tempWidth + 4.5f * density,
                    stY + vPadding + dayPrefHeight + tempInfoHeight + tempHeight,
                    paint
            );

            bubbleShown = true;
            highlightDay = day;
        } else {
            // Clearing the rect and day keeps a later tap from hitting a bubble that is no longer
            // drawn.
            bubbleShown = false;
            bubbleRect = null;
            highlightDay = -1;
        }

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(UnitConverter.spToPx(12f, activity));
        Paint.FontMetrics highlightMetrics = paint.getFontMetrics();
        // Badge radius is three quarters of the bold 12sp line height, rounded up; the circle sits
        // circleOffset below the grid.
        float heightHalf = (float) (Math.ceil(highlightMetrics.descent - highlightMetrics.ascent) * 3d / 4d);
        paint.setColor(accentColor);
        canvas.drawCircle(centerLineX, gridBottom + heightHalf / 2f + circleOffset, heightHalf, paint);
        paint.setColor(Color.WHITE);
        // Only the day of month is read, so the time of day left from startMillis does not matter
        // here.
        c.setTimeInMillis(startMillis);
        c.add(Calendar.DAY_OF_YEAR, day - 1);
        String number = LocalizedTimeText.formatNumber(activity.locale, c.get(Calendar.DAY_OF_MONTH));
        float textX = centerLineX - paint.measureText(number) / 2f;
        float textY = (float) (gridBottom + heightHalf * 0.9f + circleOffset);
        canvas.drawText(number, textX, textY, paint);

        if (showHighlight) {

            // Icons are 10 dp squares. The test row is centered half a slot above testAndSexY and
            // the sex row one slot above that, the same positions as the title view's captions.
            int icWidth = (int) (10f * density);
            int icHeight = (int) (chartPointHeight + 6f * density);
            float testAndSexY = viewHeight - 15f * density;

            paint.setColor(Color.BLACK);

            // Only the centered day is drawn, and break stops at its first entry; notes must hold
            // a Note for every listed day.
            for (int i = 0; i < testDays.size(); i++) {
                if (day != testDays.get(i)) continue;

                Note n = notes.get(testDays.get(i));
                float centerX = startOffset + dayWidth * (testDays.get(i) - 0.5f);
                // Result 1 selects the positive icon; any other value selects the negative one.
                if (n.getOvulationTest() == 1) {
                    drawIconCentered(canvas, paint, positiveTestIcon, (int) centerX, (int) (testAndSexY - icHeight * 0), icHeight, icWidth);
                } else {
                    drawIconCentered(canvas, paint, negativeTestIcon, (int) centerX, (int) (testAndSexY - icHeight * 0), icHeight, icWidth);
                }
                break;
            }

            for (int i = 0; i < sexDays.size(); i++) {
                if (day == sexDays.get(i)) {
                    Note n = notes.get(sexDays.get(i));
                    float centerX = startOffset + dayWidth * (sexDays.get(i) - 0.5f);
                    if (n.isIntimate()) {
                        // Sex type 2 selects the masturbation icon before the condom state is
                        // checked; condom state 1 selects the condom icon, and any other the
                        // no-condom icon. Nothing is drawn when isIntimate is false.
                        if (n.getMasturbation() == 2) {
                            drawIconCentered(canvas, paint, masturbationIcon, (int) centerX, (int) (testAndSexY - icHeight * 1), icHeight, icWidth);
                        } else if (n.getCondom() == 1) {
                            drawIconCentered(canvas, paint, condomIcon, (int) centerX, (int) (testAndSexY - icHeight * 1), icHeight, icWidth);
                        } else {
                            drawIconCentered(canvas, paint, noCondomIcon, (int) centerX, (int) (testAndSexY - icHeight * 1), icHeight, icWidth);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the content width fixed in the constructor; only the height follows the
        // parent's measure spec.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event is consumed by the return true below, so after ACTION_DOWN the matching
        // ACTION_UP also reaches this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                pressStartMillis = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:

                // A tap is an up event within 300 ms of the last down event.
                if (
                        (System.currentTimeMillis() - pressStartMillis) < 300 && (System.currentTimeMillis() - pressStartMillis) < 300
                                && pressed
                        ) {

                    // A tap inside the bubble reports the bubble's day and does not select a day.
                    if (bubbleShown && bubbleRect != null && highlightDay != -1 && bubbleRect.contains(event.getX(), event.getY())) {
                        if (listener != null) {
                            long selectedDayMills = DateHelper.shiftDays(startMillis, highlightDay - 1);

                            listener.onBubbleTap(selectedDayMills);
                        }

                    } else {

                        if (listener != null) {

                            // Inverse of startOffset. Example: x 240, offset 2.5 and dayWidth 40
                            // give floor(140 / 40) + 1 = 4; flooring keeps taps left of the first
                            // column below day 1.
                            float offset = (extraDays + 1) / 2 - 0.5f;
                            int day = (int) Math.floor((event.getX() - offset * dayWidth) / dayWidth) + 1;

                            long selectedDayMills = DateHelper.shiftDays(startMillis, day - 1);

                            // Only dates between startMillis and endMillis are reported.
                            if (selectedDayMills >= startMillis && selectedDayMills <= endMillis) {
                                listener.onDaySelected(selectedDayMills);

                                // Taps below the grid turn the highlight on. The view redraws only
                                // the first time, but onHighlight fires on every such tap.
                                if (event.getY() > gridBottom) {
                                    if (!showHighlight) {
                                        showHighlight = true;
                                        invalidate();
                                    }
                                    listener.onHighlight();
                                }
                            }

                        }

                    }

                }

                // Resetting pressed means an up event with no down event before it is not treated
                // as a tap.
                pressed = false;
                break;
        }

        return true;
    }

    /**
     * Reloads every model field except viewWidth and does not redraw; the caller decides when to
     * invalidate.
     */
    public void setData(ChartData data) {

        this.data = data;
        notes = data.getNotes();
        temperatures = data.getTemperatures();
        currentDay = data.getPageCount();
        startMillis = data.getStartMillis();
        endMillis = data.getEndMillis();
        maxTemp = data.getChartTop();
        minTemp = data.getChartBottom();
        dayWidth = data.getPageWidth();
        extraDays = data.getRowCount();
        selectedTemp = data.getBaseTemp();
        todayIndex = data.getCurrentPage();
        density = data.getDensity();
        sexDays = data.getMarkedNoteDays();
        testDays = data.getMarkedDays();
    }

    public void setLeftDis(int leftDis) {
        // An unchanged offset returns early and skips the redraw.
        if (this.leftDis == leftDis) return;

        this.leftDis = leftDis;

        try {
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDayBound fires on every onDraw, even when the centered day has not changed.
     */
    public interface CoverListener {
        void onDaySelected(long day);

        void onBubbleTap(long day);

        void onDayBound(Note note, String dayInfo, int drawable);

        void onHighlight();
    }

    /**
     * Builds the caption for a day as [text, drawable id]. Cell types are checked first and page
     * states are the fallback; with no match the result is an empty string and 0.
     */
    public static ArrayList<Object> getDayLabel(BaseActivity act, ChartData data, int day) {
        ArrayList<Object> d = new ArrayList<>();

        int iconRes = 0;
        String text = "";

        if (data.getCellTypes().containsKey(day)) {

            // Types 9 and 8 take a weekday text from the cell values, plus the pregnancy icon,
            // only when that value is zero or more.
            if (data.getCellTypes().get(day) == 9 || data.getCellTypes().get(day) == 8) {

                int weekDay = -1;
                if (data.getCellValues().containsKey(day)) {
                    weekDay = data.getCellValues().get(day);
                }

                if (weekDay >= 0) {
                    text = WeekInfo.getWeekDayText(act, weekDay);
                    iconRes = R.drawable.ic_chart_pregnancy;
                }

            } else if (data.getCellTypes().get(day) == 1 || data.getCellTypes().get(day) == 0) {
                if (data.getPageStates().containsKey(day)) {
                    // Types 1 and 0 put the page-state number, formatted for the locale, into the
                    // period_day string.
                    text = act.getString(R.string.period_day, LocalizedTimeText.formatNumber(act.locale, data.getPageStates().get(day)));
                }
            } else if (data.getCellTypes().get(day) == 3) {
                text = act.getString(R.string.ovulation_day);
            } else if (data.getCellTypes().get(day) == 2) {
                text = act.getString(R.string.fertile_active);
            }
        } else  if (data.getPageStates().containsKey(day)) {
            // This fallback joins the cycle-day string and the raw number with a space, without
            // locale formatting.
            text = act.getString(R.string.widget_cycle_day) + " " + data.getPageStates().get(day);
        }

        d.add(text);
        d.add(iconRes);

        return d;
    }

}
