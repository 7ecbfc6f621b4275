/*
 * Draws the fixed temperature axis beside the scrolling chart: eight labels from maxTemp down to
 * minTemp with tick marks and a vertical axis line, a colored tag with an arrow at the base
 * temperature, and captions for the OPK and sex icon rows. setData supplies the range, base
 * temperature, density and width, and onMeasure takes the height from the parent. onDraw repeats
 * ChartTempCoverView's layout math so the ticks, tag and captions line up with that view's grid
 * and icon rows.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.temp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import app.backup.BitmapCache;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class ChartTempTitleView extends View {

    private Paint paint = new Paint();
    private float maxTemp;
    private float minTemp;
    private float selectedTemp;
    private float gridBottomPadding;
    private float gridTopPadding;
    /**
     * Degrees per grid row, computed in setData as the range over 7; e.g. 37.5 and 36.1 give 0.2.
     */
    private float tempStep;
    private int viewWidth;
    private int viewHeight;
    private float density;
    private Typeface numberTypeface, labelTypeface, boldTypeface;
    private int selectedColor;
    private int lineColor;
    private int labelColor;

    private BaseActivity activity;
    private int pointHeight;

    public ChartTempTitleView(BaseActivity activity, ChartData data) {
        super(activity);
        this.activity = activity;
        setData(data);
        this.gridTopPadding = 16f * density;
        gridBottomPadding = 24f * density;

        numberTypeface = TypefaceCache.getInstance().getRegularTypeface();
        labelTypeface = TypefaceCache.getInstance().getLightTypeface();
        boldTypeface = TypefaceCache.getInstance().getMediumTypeface();
        selectedColor = Color.parseColor("#880076FF");
        lineColor = Color.parseColor("#D44A4A4A");
        labelColor = Color.parseColor("#9A4A4A4A");
        pointHeight = BitmapCache.getBitmap(activity, R.drawable.ic_chart_point).getHeight();
    }

    /**
     * Right-aligns a one-decimal value 9.5 dp from the right edge at baseline y, using the paint's
     * current font and color.
     */
    private void drawTempLabel(Canvas canvas, float temp, float y) {
        String t = String.format(activity.locale, "%.1f", temp);
        canvas.drawText(t, viewWidth - paint.measureText(t) - 9.5f * density, y, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);

        paint.setTypeface(numberTypeface);
        paint.setTextSize(UnitConverter.spToPx(10f, activity));
        Paint.FontMetrics chartLabelNumberMetrics = paint.getFontMetrics();
        float chartLabelHeightHalf = (float) (Math.ceil(chartLabelNumberMetrics.descent - chartLabelNumberMetrics.ascent) * 3d / 4d);

        // Same reserved space below the grid as in ChartTempCoverView, so both views get equal
        // chart heights.
        float iconOffset = 33f * density + (pointHeight * 2) + 6f * density * 1;

        float chartHeight = viewHeight - iconOffset - chartLabelHeightHalf - gridBottomPadding - gridTopPadding;
        // pixel height of one of the seven grid rows
        float rowHeight = chartHeight / 7f;

        float chartTop = gridTopPadding + chartLabelHeightHalf / 2f + rowHeight * 0;
        float chartBottom = gridTopPadding + chartLabelHeightHalf / 2f + rowHeight * 7;

        // Pixels per degree; maxTemp must exceed minTemp.
        float tempToPx = (chartBottom - chartTop) / (maxTemp - minTemp);

        // tempStep * i * tempToPx equals i * rowHeight, so these are the six inner row lines from
        // top to bottom.
        float y1 = chartTop + tempStep * 1 * tempToPx;
        float y2 = chartTop + tempStep * 2 * tempToPx;
        float y3 = chartTop + tempStep * 3 * tempToPx;
        float y4 = chartTop + tempStep * 4 * tempToPx;
        float y5 = chartTop + tempStep * 5 * tempToPx;
        float y6 = chartTop + tempStep * 6 * tempToPx;

        paint.setTypeface(numberTypeface);
        paint.setTextSize(UnitConverter.spToPx(10f, activity));
        paint.setColor(lineColor);
        // Labels step down from maxTemp by tempStep, e.g. 37.5, 37.3 ... 36.3, then 36.1. Each
        // baseline sits half the label-height margin below its tick.
        drawTempLabel(canvas, maxTemp, chartTop + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 1, y1 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 2, y2 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 3, y3 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 4, y4 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 5, y5 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, maxTemp - tempStep * 6, y6 + chartLabelHeightHalf / 2f);
        drawTempLabel(canvas, minTemp, chartBottom + chartLabelHeightHalf / 2f);

        paint.setColor(lineColor);
        paint.setStrokeWidth(1f * density);
        // A vertical axis 1 dp in from the right edge, then 5 dp ticks reaching the right edge at
        // all eight grid lines.
        canvas.drawLine(viewWidth - 1f * density, chartBottom, viewWidth - 1f * density, chartTop, paint);
        canvas.drawLine(viewWidth - 5f * density, chartBottom, viewWidth, chartBottom, paint);
        canvas.drawLine(viewWidth - 5f * density, y6, viewWidth, y6, paint);
        canvas.drawLine(viewWidth - 5f * density, y5, viewWidth, y5, paint);
        canvas.drawLine(viewWidth - 5f * density, y4, viewWidth, y4, paint);
        canvas.drawLine(viewWidth - 5f * density, y3, viewWidth, y3, paint);
        canvas.drawLine(viewWidth - 5f * density, y2, viewWidth, y2, paint);
        canvas.drawLine(viewWidth - 5f * density, y1, viewWidth, y1, paint);
        canvas.drawLine(viewWidth - 5f * density, chartTop, viewWidth, chartTop, paint);

        // The tag needs a positive base temperature inside the chart range; zero or negative
        // values draw nothing.
        if (selectedTemp > 0 && selectedTemp >= minTemp && selectedTemp <= maxTemp) {
            paint.setColor(selectedColor);
            paint.setTextSize(UnitConverter.spToPx(10f, activity));

            paint.setTypeface(boldTypeface);
            Paint.FontMetrics tempLabelMetrics = paint.getFontMetrics();
            float textHeight = (float) ((Math.ceil(tempLabelMetrics.descent - tempLabelMetrics.ascent) / 4d) * 3d);

            // Same mapping as the cover view's point, so the tag lines up with it.
            float y = chartTop + (maxTemp - selectedTemp) * tempToPx;
            // A 13.5 dp bar from the left edge to 6 dp short of the right edge; the triangle fills
            // those last 6 dp with its tip at viewWidth on y.
            float stY = y - (13.5f * density / 2f);
            float endX = viewWidth - (6f * density);
            float endY = y + (13.5f * density / 2f);

            canvas.drawRect(0, stY, endX, endY, paint);

            Path path = new Path();

            path.moveTo(viewWidth - (6f * density), stY);
            path.lineTo(viewWidth, y);
            path.lineTo(viewWidth - (6f * density), endY);
            path.lineTo(viewWidth - (6f * density), stY);
            canvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            paint.setTypeface(boldTypeface);

            String t = String.format(activity.locale, "%.1f", selectedTemp);
            // The value is right-aligned 8 dp from the edge, with its baseline half of three
            // quarters of the line height below y.
            canvas.drawText(t, viewWidth - (8f * density) - paint.measureText(t), y + textHeight / 2f, paint);
        }

        paint.setColor(labelColor);
        paint.setTypeface(labelTypeface);
        paint.setTextSize(11 * density);
        Paint.FontMetrics labelMetrics = paint.getFontMetrics();
        float labelHeight = (float) ((Math.ceil(labelMetrics.descent - labelMetrics.ascent) / 4d) * 3d);

        // These match the cover view's icon rows: the test row at the bottom and the sex row one
        // slot above. The int cast gives the same slot height as the cover view's icHeight.
        float firstIconMaxDrawY = viewHeight - 15f * density - (int) (pointHeight + 6f * density) * 0;
        float secondIconMaxDrawY = viewHeight - 15f * density - (int) (pointHeight + 6f * density) * 1;

        String OPK = activity.getString(R.string.opk);
        canvas.drawText(OPK, viewWidth - paint.measureText(OPK) - 7f * density, firstIconMaxDrawY - labelHeight / 2f, paint);

        String sex = activity.getString(R.string.sex);
        canvas.drawText(sex, viewWidth - paint.measureText(sex) - 7f * density, secondIconMaxDrawY - labelHeight / 2f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width comes from getContentWidth in setData; height follows the parent's measure spec.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Recomputes tempStep from the new range; paddings and typefaces stay as set in the
     * constructor, and nothing is redrawn here.
     */
    public void setData(ChartData data) {
        maxTemp = data.getChartTop();
        minTemp = data.getChartBottom();
        selectedTemp = data.getBaseTemp();
        density = data.getDensity();
        viewWidth = data.getContentWidth();
        tempStep = (float) (maxTemp - minTemp) / 7;
    }

}
