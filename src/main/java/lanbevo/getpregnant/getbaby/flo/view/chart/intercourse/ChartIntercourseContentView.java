/*
 * Draws the wide, scrollable body of a day-by-day chart. It has a grid of horizontal lines, a
 * coloured marker strip along the bottom grid line for each day in the type-marker map, and a row
 * of day-of-month labels with a highlighted cursor on the selected day. It also shows month names
 * at each first-of-month and a smoothed curve with dots through every positive value. setData
 * copies all inputs from ChartIntercourseData and must run before the width is computed. Every x
 * position is padding plus a day index times dayWidth, and every y position is measured between
 * the top (lineY130) and bottom (lineY125) grid lines.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.intercourse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import app.backup.BitmapCache;
import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class ChartIntercourseContentView extends View {
    private int contentWidth;
    private int viewHeight;

    private float maxValue;
    private float minValue;
    private float valueStep;

    private Paint paint = new Paint();

    private float topPadding;
    private float bottomPadding;
    private float markerOffset;

    private int dayCount;
    private int dayWidth;
    private int firstDayOffset;
    private float density;
    private int selectedDay;

    private long startDate;

    private Typeface labelTypeface;
    private Typeface dayTypeface;

    private LinkedHashMap<Integer, Float> temperatures;
    private LinkedHashMap<Integer, Integer> intercourseTypes;

    private int gridColorFaint;
    private int gridColorMedium;
    private int gridColorLight;

    private int intercourseDataColor;

    private int weightPeriodColor;
    private int weightFertileColor;

    private int pinkColor;
    private int yellowColor;
    private int pColor;


    private BaseActivity activity;
    private Bitmap ovulationIcon;


    public ChartIntercourseContentView(BaseActivity activity, ChartIntercourseData data) {
        super(activity);
        this.activity = activity;

        this.setData(data);
        // Width covers every day plus the leading offset and one extra column. For example,
        // dayWidth 40, dayCount 30 and firstDayOffset 2 give 40*33 = 1320 px.
        this.contentWidth = this.dayWidth * (this.dayCount + this.firstDayOffset + 1);

        // density comes from setData, so these paddings are correct only because setData has
        // already run.
        topPadding = 16 * density;
        bottomPadding = 24 * density;
        markerOffset = 11 * density;

        labelTypeface = TypefaceCache.getInstance().getRegularTypeface();
        dayTypeface = TypefaceCache.getInstance().getMediumTypeface();

        gridColorFaint = Color.parseColor("#339B9B9B");
        gridColorMedium = Color.parseColor("#269B9B9B");
        gridColorLight = Color.parseColor("#0F9B9B9B");

        intercourseDataColor = activity.getResources().getColor(R.color.intercourse_chart_data);

        weightPeriodColor = activity.getResources().getColor(R.color.weight_chart_period);
        weightFertileColor = activity.getResources().getColor(R.color.weight_chart_fertile);

        pinkColor = Color.parseColor("#FFFCADAD");
        yellowColor = Color.parseColor("#FFFADD9B");
        pColor = activity.getResources().getColor(R.color.color_p);

        ovulationIcon = BitmapCache.getBitmap(this.activity, R.drawable.ic_chart_ovulation);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setShader(null);

        // Integer division: firstDayOffset 2 gives startDay 1 and padding 0.5*dayWidth. Day i then
        // spans padding+(i-1)*dayWidth to padding+i*dayWidth, with its centre at
        // padding+(i-0.5)*dayWidth.
        int startDay = ((firstDayOffset + 1) / 2);
        float leftmost = 0.5F;
        float padding = (startDay - leftmost) * dayWidth;

        paint.setTypeface(labelTypeface);
        paint.setTextSize(UnitConverter.spToPx(10, activity));

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // textHeight is three quarters of the rounded-up font line height. It sizes the label row
        // and the cursor tag below.
        float textHeight = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 3.0 / 4.0);

        float lineY100 = viewHeight - textHeight - bottomPadding;
        float lineY80 = topPadding;

        // The space between the top padding and the label row is split into five equal bands.
        float lineSpacing = (lineY100 - lineY80) * 1.0f / 5;

        float textLine = textHeight / 2;
        float textBasedOffset = lineY80 + textLine;

        // The bottom grid line lies five band heights below the top one. Both are shifted down by
        // half a text height.
        float lineY130 = textBasedOffset + lineSpacing * 0;
        float lineY125 = textBasedOffset + lineSpacing * 5;
        // pixelStep converts value units to pixels, so maxValue maps to lineY130 and minValue maps
        // to lineY125.
        float pixelStep = (lineY125 - lineY130) / (maxValue - minValue);

        // valueStep is one fifth of the value range, so these four inner lines fall exactly on
        // band boundaries 1 through 4.
        float lineY120 = lineY130 + valueStep * 1 * pixelStep;
        float lineY110 = lineY130 + valueStep * 2 * pixelStep;
        float lineY100minor = lineY130 + valueStep * 3 * pixelStep;
        float lineY90 = lineY130 + valueStep * 4 * pixelStep;

        paint.setColor(gridColorMedium);
        paint.setStrokeWidth(density);
        canvas.drawLine(0, lineY130, contentWidth, lineY130, paint);

        paint.setColor(gridColorLight);
        canvas.drawLine(0, lineY120, contentWidth, lineY120, paint);
        canvas.drawLine(0, lineY110, contentWidth, lineY110, paint);
        canvas.drawLine(0, lineY100minor, contentWidth, lineY100minor, paint);
        canvas.drawLine(0, lineY90, contentWidth, lineY90, paint);

        paint.setColor(gridColorMedium);
        canvas.drawLine(0, lineY125, contentWidth, lineY125, paint);

        // Draws dayCount+1 vertical dividers, so every day column is closed on both sides.
        for (int col = 0; col <= dayCount; col++) {
            float x = padding + dayWidth * col;
            canvas.drawLine(x, lineY125, x, lineY130, paint);
        }

        // Thick stroke for the marker strip. Each day's segment runs from its left edge to its
        // right edge, with a dot at both ends.
        paint.setStrokeWidth(4 * density);
        List<Integer> massVibrations = new ArrayList<Integer>();


        for (int date : intercourseTypes.keySet()) {

            float startX = padding + (date - 1) * dayWidth;

            // Colour by type code: 8 and 9 use pColor, 4 and 5 use pink, 0 and 1 use the period
            // colour, 6 and 7 use yellow, and any other code uses the fertile colour. Days with
            // type 3 or 7 are also queued for the icon pass.
            if (intercourseTypes.get(date) == 1 || intercourseTypes.get(date) == 0 || intercourseTypes.get(date) == 9 || intercourseTypes.get(date) == 8 || intercourseTypes.get(date) == 4 || intercourseTypes.get(date) == 5) {
                if ( intercourseTypes.get(date) == 8 || intercourseTypes.get(date) == 9) {
                    paint.setColor(pColor);
                } else if(intercourseTypes.get(date) == 4 || intercourseTypes.get(date) == 5){
                    paint.setColor(pinkColor);
                }
                else {
                    paint.setColor(weightPeriodColor);
                }
                canvas.drawLine(startX, lineY125, startX + dayWidth, lineY125, paint);
                canvas.drawCircle(startX, lineY125, 2 * density, paint);
                canvas.drawCircle(startX + dayWidth, lineY125, 2 * density, paint);
            }
            else if (intercourseTypes.get(date) == 6 || intercourseTypes.get(date) == 7) {
                paint.setColor(yellowColor);
                canvas.drawLine(startX, lineY125, startX + dayWidth, lineY125, paint);
                canvas.drawCircle(startX, lineY125, 2 * density, paint);
                canvas.drawCircle(startX + dayWidth, lineY125, 2 * density, paint);
                if (intercourseTypes.get(date) == 3 || intercourseTypes.get(date) == 7) {
                    massVibrations.add(date);
                }
            } else {
                paint.setColor(weightFertileColor);
                canvas.drawLine(startX, lineY125, startX + dayWidth, lineY125, paint);
                canvas.drawCircle(startX, lineY125, 2 * density, paint);
                canvas.drawCircle(startX + dayWidth, lineY125, 2 * density, paint);
                if (intercourseTypes.get(date) == 3 || intercourseTypes.get(date) == 7) {
                    massVibrations.add(date);
                }
            }


        }

        // Runs after all strips, so the icons sit on top of them. A disc the size of the icon's
        // radius is filled under each icon at the day's centre on the bottom line.
        for (int i = 0; i < massVibrations.size(); i++) {
            int date = massVibrations.get(i);

            float pointX = padding + (date - 0.5F) * dayWidth;
            float pointY = lineY125;

            canvas.drawCircle(pointX, pointY, ovulationIcon.getWidth() / 2.0F, paint);
            canvas.drawBitmap(ovulationIcon, pointX - ovulationIcon.getWidth() / 2.0F, pointY - ovulationIcon.getHeight() / 2.0F, paint);
        }

        Date d = new Date();
        for (int i = 1; i <= dayCount; i++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startDate);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Each label's date is startDate at midnight plus i-1 days. Calendar.add carries the
            // change over month and year boundaries.
            c.add(Calendar.DAY_OF_YEAR, i - 1);

            d.setTime(c.getTimeInMillis());
            String time = LocalizedTimeText.formatNumber(activity.locale, c.get(Calendar.DAY_OF_MONTH));

            // The size is reset on every day because the month-name branch below switches it to 12
            // sp.
            paint.setTextSize(UnitConverter.spToPx(10, activity));

            float startX = padding + (i - 0.5F) * dayWidth;
            // The selected day gets a gradient column between the grid lines and a filled tag
            // below the bottom line. The tag is a rectangle with an upward point, rounded by the
            // corner effect, and the day number is drawn on it in white bold.
            if (selectedDay == i) {
                paint.setShader(null);

                LinearGradient cursor = new LinearGradient(padding + (i - 0.5F) * dayWidth, lineY130, padding + (i - 0.5F) * dayWidth, lineY125, Color.parseColor("#05464AB1"), Color.parseColor("#14464AB1"), Shader.TileMode.REPEAT);
                paint.setShader(cursor);
                canvas.drawRect(padding + (i - 1) * dayWidth, lineY130, padding + i * dayWidth, lineY125, paint);

                paint.setShader(null);
                paint.setColor(0xFF6358D6);

                paint.setTypeface(Typeface.DEFAULT_BOLD);

                Path cursorPath = new Path();
                cursorPath.moveTo(startX, lineY125 + markerOffset - textHeight * 0.6F);
                cursorPath.lineTo(startX - textHeight * 0.9F, lineY125 + markerOffset);
                cursorPath.lineTo(startX - textHeight * 0.9F, lineY125 + markerOffset + textHeight * 1.4F);
                cursorPath.lineTo(startX + textHeight * 0.9F, lineY125 + markerOffset + textHeight * 1.4F);
                cursorPath.lineTo(startX + textHeight * 0.9F, lineY125 + markerOffset);
                cursorPath.lineTo(startX, lineY125 + markerOffset - textHeight * 0.6F);

                CornerPathEffect cpe = new CornerPathEffect(1 * density);
                paint.setPathEffect(cpe);
                canvas.drawPath(cursorPath, paint);
                paint.setPathEffect(null);

                paint.setColor(Color.WHITE);
            } else {
                paint.setTypeface(dayTypeface);

                // With no matching selection, -1 draws every label dark and -2 draws every label
                // faint. Otherwise, days after the selection are faint; for example, with
                // selectedDay 10, day 12 is faint and day 9 is dark.
                if (selectedDay == -1) {
                    paint.setColor(0x88000000);
                } else if (selectedDay == -2) {
                    paint.setColor(0x2E000000);
                } else {
                    if (i > selectedDay) {
                        paint.setColor(0x2E000000);
                    } else {
                        paint.setColor(0x88000000);
                    }
                }
            }

            // Only odd-numbered days are labelled, to save space. The selected day is always
            // labelled, so day 4 shows a number only while it is selected.
            if (i % 2 != 0 || selectedDay == i) {
                canvas.drawText(time, startX - paint.measureText(time) / 2, lineY125 + textHeight + markerOffset, paint);
            }

            // A first-of-month column gets the month name above the top line at its left edge,
            // plus a faint divider. Typeface and colour are set again for the next day in either
            // branch above.
            if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                float offset = padding + (i - 1) * dayWidth;
                String month = DateHelper.formatMonthFullOrYear(activity, c.getTimeInMillis(), activity.locale);
                paint.setTextSize(UnitConverter.spToPx(12, activity));
                paint.setTypeface(dayTypeface);
                paint.setColor(0x88000000);
                canvas.drawText(month, offset, lineY130 - textLine, paint);
                paint.setColor(gridColorFaint);
                paint.setStrokeWidth(1 * density);
                canvas.drawLine(offset, lineY125, offset, lineY130, paint);
            }
        }

        List<Integer> validTemperatureDates = new ArrayList<Integer>();

        for (int date : temperatures.keySet()) {
            float temperature = temperatures.get(date);

            // Only strictly positive values are plotted. Zero or negative entries count as missing
            // and are skipped by both the curve and the dots.
            if (temperature > 0) {
                validTemperatureDates.add(date);
            }
        }

        if (validTemperatureDates.size() > 0) {
            List<List<Integer>> dates = new ArrayList<List<Integer>>();
            List<Integer> row = new ArrayList<Integer>();

            // Splits the points into runs of 30. Each new run starts with the last point of the
            // previous run, so the curves join. For example, 65 points give runs of indices 0–29,
            // 29–59 and 59–64. A single point gives a one-point run, which draws no visible curve.
            for (int i = 0; i < validTemperatureDates.size(); i++) {
                int dayOfWeek = i % 30;

                if (i == 0) {
                    row = new ArrayList<Integer>();
                    row.add(validTemperatureDates.get(i));
                } else if (dayOfWeek == 0) {
                    int lastOfRow = row.get(row.size() - 1);

                    dates.add(row);

                    row = new ArrayList<Integer>();
                    row.add(lastOfRow);
                    row.add(validTemperatureDates.get(i));
                } else {
                    row.add(validTemperatureDates.get(i));
                }

                if (i == validTemperatureDates.size() - 1) {
                    dates.add(row);
                }
            }

            for (int i = 0; i < dates.size(); i++) {
                row = dates.get(i);
                Path path = new Path();

                int date = row.get(0);
                float temperature = temperatures.get(date);
                float pointX = padding + (date - 0.5F) * dayWidth;
                // Converts a value to y. With maxValue 10 and pixelStep 20, a value of 7 sits 60
                // px below lineY130.
                float pointY = lineY130 + (maxValue - temperature) * pixelStep;

                for (int j = 0; j < row.size(); j++) {
                    path.setLastPoint(pointX, pointY);

                    int innerDate = row.get(j);
                    float innerTemperature = temperatures.get(innerDate);
                    float innerPointX = padding + (innerDate - 0.5F) * dayWidth;
                    float innerPointY = lineY130 + (maxValue - innerTemperature) * pixelStep;

                    // Both control points lie at the horizontal midpoint, at the start's y and
                    // then the end's y. The curve therefore leaves and enters each point
                    // horizontally and never goes above or below the two values it joins. On the
                    // first pass the start and end are the same point, so that segment has zero
                    // length.
                    float controlX1 = (innerPointX + pointX) / 2;
                    float controlY1 = pointY;
                    float controlX2 = controlX1;
                    float controlY2 = innerPointY;

                    // Draw the bezier curve.
                    path.cubicTo(controlX1, controlY1, controlX2, controlY2, innerPointX, innerPointY);

                    pointX = innerPointX;
                    pointY = innerPointY;
                }

                paint.setStrokeWidth(2 * density);
                paint.setColor(intercourseDataColor);
                // Stroke style applies only to the curve. Fill style is restored so the dots drawn
                // next are solid.
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            // Dots are drawn after all curves so they sit on top of the lines.
            for (int i = 0; i < validTemperatureDates.size(); i++) {
                int date = validTemperatureDates.get(i);
                float temperature = temperatures.get(date);
                float pointX = padding + (date - 0.5F) * dayWidth;
                float pointY = lineY130 + (maxValue - temperature) * pixelStep;

                paint.setColor(intercourseDataColor);
                canvas.drawCircle(pointX, pointY, 3 * density, paint);
            }
        }
    }

    @Override
    public void onMeasure(int i, int i2) {
        // The width spec is ignored; the view always reports contentWidth, so the parent has to
        // scroll it. The height comes from the height spec.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), i2);
        setMeasuredDimension(contentWidth, viewHeight);
    }

    /**
     * Fields take values from the data getters exactly as paired here. contentWidth is computed
     * only in the constructor, so a later call keeps the width from the first data set.
     */
    public void setData(ChartIntercourseData data) {
        this.temperatures = data.getValues();
        this.intercourseTypes = data.getTypeMarkers();
        this.startDate = data.getStartMillis();
        this.maxValue = data.getRowSpacing();
        this.minValue = data.getColumnSpacing();
        this.selectedDay = data.getCurrentIndex();
        this.dayWidth = data.getVisibleColumns();
        this.firstDayOffset = data.getColumnWidth();
        this.density = data.getDensity();

        // One grid band in value units. For example, maxValue 10 and minValue 0 give a valueStep
        // of 2.
        this.valueStep = (maxValue - minValue) / 5;
        this.dayCount = data.getMonthCount();
    }
}
