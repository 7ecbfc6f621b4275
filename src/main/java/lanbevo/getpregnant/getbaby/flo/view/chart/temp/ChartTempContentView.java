/*
 * Draws a day-by-day temperature chart onto a canvas: a grid of seven horizontal bands, a colored
 * strip per day along the baseline, day-of-month labels with month markers, a smoothed line
 * through the recorded values, and two rows of note icons beneath. The constructor pulls all data
 * from a ChartData through setData, then derives the total width from the column width and the day
 * count and loads colors and bitmaps. onMeasure fixes that width and takes the height from the
 * parent, and onDraw lays everything out from that height, so measuring must come before drawing.
 * A single Paint is reconfigured step by step through onDraw, and each step sets the attributes it
 * relies on.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.temp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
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

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;

public class ChartTempContentView extends View {
    /**
     * Number of day columns that get labels and date calculations; days are numbered from 1.
     */
    private int dayCount;
    private int columnWidth;
    /**
     * Extra columns added to the total width; onDraw also shifts every column right by roughly
     * half of this count.
     */
    private int dayOffset;
    private int viewWidth;
    private int viewHeight;
    private float density;
    /**
     * Together with minValue, the value range mapped onto the chart height, with maxValue at the
     * top line and minValue at the bottom line.
     */
    private float maxValue;
    private float minValue;
    /**
     * Drawn as a dashed horizontal line, but only when it is positive and inside the chart range.
     */
    private float currentValue;
    private float valueStep;
    private ArrayList<Integer> markDays;
    /**
     * Keyed by day number; the map's iteration order decides the order in which points are joined,
     * so days should be inserted in ascending order for a left-to-right line.
     */
    private LinkedHashMap<Integer, Float> values;
    private LinkedHashMap<Integer, Note> notes;
    private ArrayList<Integer> sexNoteDays;
    private LinkedHashMap<Integer, Integer> dayTypes;
    /**
     * A day number to highlight, or -1 or -2, which highlight nothing and only change the label
     * colors.
     */
    private int selectedDay;
    private long startMillis;
    private int pointIconHeight;
    private BaseActivity activity;
    /**
     * Shared by every drawing step in onDraw, which is why that method keeps resetting style,
     * shader, path effect, color and text size.
     */
    private Paint paint = new Paint();
    private float topMargin;
    private float bottomMargin;
    private float labelOffset;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private int monthLineColor;
    private int gridColor;
    private int faintGridColor;
    private int dataLineColor;
    private int periodColor;
    private int fertileColor;
    private int ovulationLineColor;
    private int pregnancyColor;
    private int negativePinkColor;
    private int yellowColor;
    private Bitmap ovulationIcon;
    private Bitmap noCondomIcon;
    private Bitmap condomIcon;
    private Bitmap masturbationIcon;
    private Bitmap positiveIcon;
    private Bitmap negativeIcon;

    public ChartTempContentView(BaseActivity chartActivity, ChartData chartData) {
        super(chartActivity);
        activity = chartActivity;
        setData(chartData);
        // setData must run first because this uses its columnWidth, dayCount and dayOffset; e.g.
        // 40 px columns, 30 days and offset 4 give 40 * 35 = 1400 px.
        viewWidth = columnWidth * (dayCount + dayOffset + 1);
        topMargin = 16 * density;
        bottomMargin = 24 * density;
        labelOffset = 11 * density;
        boldTypeface = TypefaceCache.getInstance().getRegularTypeface();
        regularTypeface = TypefaceCache.getInstance().getMediumTypeface();
        monthLineColor = Color.parseColor("#339B9B9B");
        gridColor = Color.parseColor("#269B9B9B");
        faintGridColor = Color.parseColor("#0F9B9B9B");
        dataLineColor = chartActivity.getResources().getColor(R.color.weight_chart_data);
        periodColor = chartActivity.getResources().getColor(R.color.weight_chart_period);
        fertileColor = chartActivity.getResources().getColor(R.color.weight_chart_fertile);
        ovulationLineColor = Color.parseColor("#880076FF");
        pregnancyColor = chartActivity.getResources().getColor(R.color.color_p);
        negativePinkColor = Color.parseColor("#FFFCADAD");
        yellowColor = Color.parseColor("#FFFADD9B");
        ovulationIcon = BitmapCache.getBitmap(activity, R.drawable.ic_chart_ovulation);
        noCondomIcon = BitmapCache.getBitmap(activity, R.drawable.ic_sex_no_condom);
        condomIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_sex_with_condom);
        masturbationIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_sex_masturbation);
        positiveIcon = BitmapCache.getBitmap(activity, R.drawable.ic_chart_positive);
        negativeIcon = BitmapCache.getBitmap(activity, R.drawable.npc_icon_chart_negative);
        // Only the height of this bitmap is kept; it sizes the two icon rows and the space onDraw
        // reserves for them.
        pointIconHeight = BitmapCache.getBitmap(activity, R.drawable.ic_chart_point).getHeight();
    }

    /**
     * Builds a size-by-size box centered on x and on y - offset / 2, with integer division; e.g. y
     * 500, offset 30, size 16 gives top 477 and bottom 493. The bitmap is scaled into that box.
     */
    private void drawIcon(Canvas c, Paint p, Bitmap b, int x, int y, int offset, int size) {
        Rect r = new Rect();
        r.left = x - size / 2;
        r.top = y - (offset + size) / 2;
        r.right = x + size / 2;
        r.bottom = y - (offset - size) / 2;
        // Icons are drawn partly transparent, and full opacity is restored afterwards so later
        // drawing with the shared paint is not faded.
        p.setAlpha(204);
        c.drawBitmap(b, null, r, p);
        p.setAlpha(255);
    }

    /**
     * Works top to bottom through fixed layers: grid, current-value line, day strips and ovulation
     * icons, date labels, value curve and dots, then the note icon rows. Later layers paint over
     * earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint paint2 = this.paint;
        // Clears state left on the shared paint by the previous frame, such as a STROKE style or a
        // gradient shader.
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setPathEffect(null);
        paint2.setShader(null);
        int columnWidth2 = this.columnWidth;
        // The dayOffset part is integer-divided before subtracting 0.5; e.g. dayOffset 4 and 40 px
        // columns give (2 - 0.5) * 40 = 60, so day 1 is centered at 60 + 0.5 * 40 = 80.
        float xOffset = (((this.dayOffset + 1) / 2) - 0.5f) * columnWidth2;
        paint2.setTypeface(this.boldTypeface);
        paint2.setTextSize(UnitConverter.spToPx(10.0f, activity));
        Paint.FontMetrics fontMetrics = paint2.getFontMetrics();
        // Label height is three quarters of the font's ascent-to-descent height, rounded up before
        // scaling.
        float labelHeight = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 3.0d / 4.0d);
        float density2 = this.density;
        // space reserved below the chart for the two rows of note icons
        float iconAreaHeight = (33.0f * density2) + (float) (this.pointIconHeight * 2) + (density2 * 6.0f * 1);
        // The height left after the icon rows, a label, and the top and bottom margins is split
        // into seven equal bands.
        float rowHeight = ((float) viewHeight - iconAreaHeight - labelHeight - this.bottomMargin - this.topMargin) / 7.0f;
        float halfLabelHeight = labelHeight / 2.0f;
        float top = (rowHeight * 0.0f) + halfLabelHeight + this.topMargin;
        float bottom = (rowHeight * 7.0f) + halfLabelHeight + this.topMargin;
        // Pixels per unit of value; e.g. range 36.1 to 37.5 over 280 px is 200 px per unit, so a
        // value of 36.8 sits 0.7 * 200 = 140 px below the top.
        float heightPerIndex = (bottom - top) / (this.maxValue - this.minValue);
        // Since valueStep is a seventh of the range, each step spans exactly one rowHeight, so
        // these six inner lines split the bands evenly.
        float gridLine1 = top + (this.valueStep * 1.0f * heightPerIndex);
        float gridLine2 = top + (this.valueStep * 2.0f * heightPerIndex);
        float gridLine3 = top + (this.valueStep * 3.0f * heightPerIndex);
        float gridLine4 = top + (this.valueStep * 4.0f * heightPerIndex);
        float gridLine5 = top + (5.0f * this.valueStep * heightPerIndex);
        float gridLine6 = top + (this.valueStep * 6.0f * heightPerIndex);
        paint2.setColor(this.gridColor);
        paint2.setStrokeWidth(this.density * 1.0f);
        canvas.drawLine(0.0f, top, (float) this.viewWidth, top, paint2);
        paint2.setColor(this.faintGridColor);
        canvas.drawLine(0.0f, gridLine1, (float) this.viewWidth, gridLine1, paint2);
        canvas.drawLine(0.0f, gridLine2, (float) this.viewWidth, gridLine2, paint2);
        canvas.drawLine(0.0f, gridLine3, (float) this.viewWidth, gridLine3, paint2);
        canvas.drawLine(0.0f, gridLine4, (float) this.viewWidth, gridLine4, paint2);
        canvas.drawLine(0.0f, gridLine5, (float) this.viewWidth, gridLine5, paint2);
        canvas.drawLine(0.0f, gridLine6, (float) this.viewWidth, gridLine6, paint2);
        paint2.setColor(this.gridColor);
        canvas.drawLine(0.0f, bottom, (float) this.viewWidth, bottom, paint2);
        // dayCount + 1 vertical lines mark the column edges, from the left edge of day 1 to the
        // right edge of the last day.
        for (int d = 0; d <= this.dayCount; d++) {
            float x = ((float) (columnWidth2 * d)) + xOffset;
            canvas.drawLine(x, bottom, x, top, paint2);
        }
        float currentValue2 = this.currentValue;
        if (currentValue2 > 0.0f && currentValue2 >= this.minValue && currentValue2 <= this.maxValue) {
            // dashed horizontal line at the current value
            float y = top + ((this.maxValue - currentValue2) * heightPerIndex);
            int dashSize = Math.max(1, (int) (this.density * 1.0f));
            paint2.setColor(this.ovulationLineColor);
            paint2.setStrokeWidth(this.density * 1.0f);
            int x2 = 0;
            // The do-while draws at least one dash; dashes and gaps are both density pixels long,
            // truncated to an int and at least one pixel.
            do {
                canvas.drawLine((float) x2, y, (float) (x2 + dashSize), y, paint2);
                x2 += dashSize * 2;
            } while (x2 <= this.viewWidth);
        }
        paint2.setStrokeWidth(this.density * 4.0f);
        ArrayList<Integer> ovulationDays = new ArrayList<>();
        for (Integer num : dayTypes.keySet()) {
            int day = num.intValue();
            // Left edge of the day's column; the strip below runs to the right edge with a dot at
            // each end.
            float x4 = xOffset + ((float) ((day - 1) * columnWidth2));
            // Type codes 0, 1, 4, 5, 8 and 9 take this branch: 8 and 9 are drawn in
            // pregnancyColor, 4 and 5 in the pink, and 0 and 1 in periodColor.
            if (dayTypes.get(Integer.valueOf(day)).intValue() == 1 || dayTypes.get(Integer.valueOf(day)).intValue() == 0 || dayTypes.get(Integer.valueOf(day)).intValue() == 9 || dayTypes.get(Integer.valueOf(day)).intValue() == 8 || dayTypes.get(Integer.valueOf(day)).intValue() == 5 || dayTypes.get(Integer.valueOf(day)).intValue() == 4) {
                if (dayTypes.get(Integer.valueOf(day)).intValue() == 8 || dayTypes.get(Integer.valueOf(day)).intValue() == 9) {
                    paint2.setColor(this.pregnancyColor);
                } else {
                    if (dayTypes.get(Integer.valueOf(day)).intValue() == 4 || dayTypes.get(Integer.valueOf(day)).intValue() == 5) {
                        paint2.setColor(this.negativePinkColor);
                    } else {
                        paint2.setColor(this.periodColor);
                    }
                }
                canvas.drawLine(x4, bottom, x4 + ((float) columnWidth2), bottom, paint2);
                canvas.drawCircle(x4, bottom, this.density * 2.0f, paint2);
                canvas.drawCircle(x4 + ((float) columnWidth2), bottom, this.density * 2.0f, paint2);
            } else {
                // Every other code takes this branch: 6 and 7 are drawn in yellow, and all the
                // rest in fertileColor.
                if (dayTypes.get(Integer.valueOf(day)).intValue() == 6 || dayTypes.get(Integer.valueOf(day)).intValue() == 7) {
                    paint2.setColor(this.yellowColor);
                } else {
                    paint2.setColor(this.fertileColor);
                }
                canvas.drawLine(x4, bottom, ((float) columnWidth2) + x4, bottom, paint2);
                canvas.drawCircle(x4, bottom, this.density * 2.0f, paint2);
                canvas.drawCircle(((float) columnWidth2) + x4, bottom, this.density * 2.0f, paint2);
                // Codes 3 and 7 also get an ovulation icon, which is drawn after every strip so no
                // strip covers it.
                if (dayTypes.get(Integer.valueOf(day)).intValue() == 3 || dayTypes.get(Integer.valueOf(day)).intValue() == 7) {
                    ovulationDays.add(Integer.valueOf(day));
                }
            }
        }
        for (int i = 0; i < ovulationDays.size(); i++) {
            float x5 = xOffset + ((((float) ovulationDays.get(i).intValue()) - 0.5f) * ((float) columnWidth2));
            // The backing circle uses whatever color the last strip left on the paint.
            canvas.drawCircle(x5, bottom, ((float) this.ovulationIcon.getWidth()) / 2.0f, paint2);
            canvas.drawBitmap(this.ovulationIcon, x5 - (((float) this.ovulationIcon.getWidth()) / 2.0f), bottom - (((float) this.ovulationIcon.getHeight()) / 2.0f), paint2);
        }
        Date date = new Date();
        for (int d2 = 1; d2 <= this.dayCount; d2++) {
            // A fresh calendar each pass, truncated to midnight of the start day through
            // hour-of-day, minute, second and millisecond, then moved forward d2 - 1 days; add
            // carries across month and year ends.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.startMillis);
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            calendar.add(6, d2 - 1);
            date.setTime(calendar.getTimeInMillis());
            // The label is the day of month, formatted for the activity's locale.
            String label = LocalizedTimeText.formatNumber(activity.locale, calendar.get(5));
            // Reset on every pass because a month label drawn on an earlier pass switches the size
            // to 12sp.
            paint2.setTextSize(UnitConverter.spToPx(10.0f, activity));
            float offsetX = xOffset + ((((float) d2) - 0.5f) * ((float) columnWidth2));
            if (this.selectedDay == d2) {
                paint2.setShader(null);
                // A faint vertical gradient fills the selected day's column between the top and
                // bottom lines.
                LinearGradient linearGradient = new LinearGradient(offsetX, top, offsetX, bottom, Color.parseColor("#05464AB1"), Color.parseColor("#14464AB1"), Shader.TileMode.REPEAT);
                paint2.setShader(linearGradient);
                canvas.drawRect(xOffset + ((float) ((d2 - 1) * columnWidth2)), top, xOffset + ((float) (columnWidth2 * d2)), bottom, paint2);
                paint2.setShader(null);
                paint2.setColor(-10266410);
                paint2.setTypeface(Typeface.DEFAULT_BOLD);
                // rounded marker with a pointed top behind the selected day's label
                Path pointer = new Path();
                // A pointed tip above the label, then a box 1.8 label-heights wide below it; the
                // corner effect rounds its corners, and it is drawn behind the label text.
                pointer.moveTo(offsetX, (bottom + this.labelOffset) - (labelHeight * 0.6f));
                pointer.lineTo(offsetX - (labelHeight * 0.9f), bottom + this.labelOffset);
                pointer.lineTo(offsetX - (labelHeight * 0.9f), (bottom + this.labelOffset) + (1.4f * labelHeight));
                pointer.lineTo(offsetX + (labelHeight * 0.9f), (bottom + this.labelOffset) + (1.4f * labelHeight));
                pointer.lineTo(offsetX + (labelHeight * 0.9f), bottom + this.labelOffset);
                pointer.lineTo(offsetX, (bottom + this.labelOffset) - (labelHeight * 0.6f));
                CornerPathEffect cornerPathEffect = new CornerPathEffect(this.density * 1.0f);
                paint2.setPathEffect(cornerPathEffect);
                canvas.drawPath(pointer, paint2);
                paint2.setPathEffect(null);
                // The selected day's label is then drawn in white over the marker.
                paint2.setColor(-1);
            } else {
                paint2.setTypeface(this.regularTypeface);
                // With no selection (-1), and for days up to the selected one, labels use the
                // darker color; with -2, and for days after the selection, they use the lighter
                // color.
                if (this.selectedDay == -1) {
                    paint2.setColor(-2013265920);
                } else if (this.selectedDay == -2) {
                    paint2.setColor(771751936);
                } else if (d2 > this.selectedDay) {
                    paint2.setColor(771751936);
                } else {
                    paint2.setColor(-2013265920);
                }
            }
            // Only odd-numbered days are labelled, plus the selected day, so labels do not crowd
            // each other.
            if (d2 % 2 != 0 || this.selectedDay == d2) {
                canvas.drawText(label, offsetX - (paint2.measureText(label) / 2.0f), bottom + labelHeight + this.labelOffset, paint2);
            }
            // On the first of a month, its name goes above the top line at the column's left edge,
            // with a vertical month line along that edge.
            if (calendar.get(5) == 1) {
                float x6 = xOffset + ((((float) d2) - 1.0f) * ((float) columnWidth2));
                String formatMonthFullOrYear = DateHelper.formatMonthFullOrYear(activity, calendar.getTimeInMillis(), activity.locale);
                paint2.setTextSize(UnitConverter.spToPx(12.0f, activity));
                paint2.setTypeface(this.regularTypeface);
                paint2.setColor(-2013265920);
                canvas.drawText(formatMonthFullOrYear, x6, top - halfLabelHeight, paint2);
                paint2.setColor(this.monthLineColor);
                paint2.setStrokeWidth(this.density * 1.0f);
                canvas.drawLine(x6, bottom, x6, top, paint2);
            }
        }
        // Day keys are copied so the curve and its dots can be walked by index.
        ArrayList<Integer> valueDays = new ArrayList<>();
        for (Integer num2 : this.values.keySet()) {
            valueDays.add(Integer.valueOf(num2.intValue()));
        }
        int sexIndex;
        if (valueDays.size() > 0) {
            // split into paths of up to 30 points; each new path starts at the previous path's last point
            ArrayList<ArrayList<Integer>> segments = new ArrayList<>();
            ArrayList<Integer> tempList = new ArrayList<>();
            for (int i2 = 0; i2 < valueDays.size(); i2++) {
                int k = i2 % 30;
                if (i2 == 0) {
                    tempList = new ArrayList<>();
                    tempList.add(valueDays.get(i2));
                } else if (k == 0) {
                    segments.add(tempList);
                    tempList = new ArrayList<>();
                    tempList.add(valueDays.get(i2 - 1));
                    tempList.add(valueDays.get(i2));
                } else {
                    tempList.add(valueDays.get(i2));
                }
                if (i2 == valueDays.size() - 1) {
                    segments.add(tempList);
                }
            }
            for (int i3 = 0; i3 < segments.size(); i3++) {
                ArrayList<Integer> segment = segments.get(i3);
                Path linePath = new Path();
                int firstDay = segment.get(0).intValue();
                float firstValue = this.values.get(firstDay).floatValue();
                float xCurrent = ((firstDay - 0.5f) * ((float) columnWidth2)) + xOffset;
                float yCurrent = top + ((this.maxValue - firstValue) * heightPerIndex);
                int j = 0;
                while (j < segment.size()) {
                    // The first pass starts and ends at the segment's first point, so it adds a
                    // zero-length curve before the real ones.
                    linePath.setLastPoint(xCurrent, yCurrent);
                    int nextDay = segment.get(j).intValue();
                    float nextValue = this.values.get(nextDay).floatValue();
                    float x7 = ((nextDay - 0.5f) * ((float) columnWidth2)) + xOffset;
                    float y2 = top + ((this.maxValue - nextValue) * heightPerIndex);
                    // Both control points share the midpoint x, with the start and end heights, so
                    // the curve is flat at every data point and bends between them.
                    float controlX = (xCurrent + x7) / 2.0f;
                    linePath.cubicTo(controlX, yCurrent, controlX, y2, x7, y2);
                    j++;
                    xCurrent = x7;
                    yCurrent = y2;
                }
                paint2.setStrokeWidth(this.density * 2.0f);
                paint2.setColor(this.dataLineColor);
                paint2.setStyle(Paint.Style.STROKE);
                canvas.drawPath(linePath, paint2);
                // Returns to FILL so the dots and icons drawn next are solid.
                paint2.setStyle(Paint.Style.FILL);
            }
            sexIndex = 0;
            // Dots go on after every segment is stroked so no line covers them.
            for (int i4 = 0; i4 < valueDays.size(); i4++) {
                int day2 = valueDays.get(i4).intValue();
                float val = this.values.get(Integer.valueOf(day2)).floatValue();
                float x8 = xOffset + ((((float) day2) - 0.5f) * ((float) columnWidth2));
                float y3 = top + ((this.maxValue - val) * heightPerIndex);
                paint2.setColor(this.dataLineColor);
                canvas.drawCircle(x8, y3, this.density * 3.0f, paint2);
            }
        } else {
            sexIndex = 0;
        }
        int iconSize = (int) (8.0f * this.density);
        // One icon-row step is a point-icon height plus 6dp; the ovulation-test row is drawn at
        // baseY2 and the sex-note row one step above it.
        int margin = (int) (((float) this.pointIconHeight) + (this.density * 6.0f));
        float baseY2 = ((float) viewHeight) - (this.density * 15.0f);
        paint2.setColor(-16777216);
        float y4 = baseY2 - ((float) (margin * 0));
        // Every day in markDays must have an entry in notes, otherwise note is null here; positive
        // tests use positiveIcon and anything else negativeIcon.
        for (int i5 = 0; i5 < this.markDays.size(); i5++) {
            Note note = this.notes.get(this.markDays.get(i5));
            float x9 = xOffset + ((((float) this.markDays.get(i5).intValue()) - 0.5f) * ((float) columnWidth2));
            if (note.getOvulationTest() == 1) {
                drawIcon(canvas, paint2, this.positiveIcon, (int) x9, (int) y4, margin, iconSize);
            } else {
                drawIcon(canvas, paint2, this.negativeIcon, (int) x9, (int) y4, margin, iconSize);
            }
        }
        float y5 = baseY2 - ((float) (margin * 1));
        // sexIndex is 0 on both paths above, so this walks the whole sexNoteDays list, and those
        // days also need entries in notes.
        for (; sexIndex < this.sexNoteDays.size(); sexIndex++) {
            Note note2 = this.notes.get(this.sexNoteDays.get(sexIndex));
            float x10 = xOffset + ((((float) this.sexNoteDays.get(sexIndex).intValue()) - 0.5f) * ((float) columnWidth2));
            // Only intimate notes get an icon: masturbation value 2 wins, then condom value 1, and
            // otherwise the no-condom icon.
            if (note2.isIntimate()) {
                if (note2.getMasturbation() == 2) {
                    drawIcon(canvas, paint2, this.masturbationIcon, (int) x10, (int) y5, margin, iconSize);
                } else if (note2.getCondom() == 1) {
                    drawIcon(canvas, paint2, this.condomIcon, (int) x10, (int) y5, margin, iconSize);
                } else {
                    drawIcon(canvas, paint2, this.noCondomIcon, (int) x10, (int) y5, margin, iconSize);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The width ignores widthSpec and always uses viewWidth; the height comes from the parent,
        // and onDraw depends on it.
        viewHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Only stores the chart data and derives valueStep; the width is computed in the constructor,
     * and nothing here requests a redraw.
     */
    public void setData(ChartData chartData) {
        notes = chartData.getNotes();
        values = chartData.getTemperatures();
        dayTypes = chartData.getCellTypes();
        startMillis = chartData.getStartMillis();
        maxValue = chartData.getChartTop();
        minValue = chartData.getChartBottom();
        currentValue = chartData.getBaseTemp();
        selectedDay = chartData.getCurrentPage();
        columnWidth = chartData.getPageWidth();
        dayOffset = chartData.getRowCount();
        density = chartData.getDensity();
        // One seventh of the value range, matching the seven bands drawn in onDraw.
        valueStep = (maxValue - minValue) / 7.0f;
        sexNoteDays = chartData.getMarkedNoteDays();
        markDays = chartData.getMarkedDays();
        dayCount = chartData.getPageCount();
    }
}
