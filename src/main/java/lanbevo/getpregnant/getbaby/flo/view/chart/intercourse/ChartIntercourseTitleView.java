/*
 * Draws the fixed vertical axis beside the intercourse chart: four level labels, right-aligned
 * against a vertical line with tick marks. setData reads the value range, label width and per-day
 * values. The vertical geometry in onDraw repeats the cover view's arithmetic, so the ticks line
 * up with that view's points. setSelectedDay converts a scroll offset into a day index and colors
 * the label matching that day's value.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.intercourse;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.backup.TypefaceCache;
import app.backup.UnitConverter;

import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class ChartIntercourseTitleView extends View {

  private BaseActivity activity;
  private Paint p = new Paint();
  private LinkedHashMap<Integer, Float> data;
  /**
   * yStep is one fifth of the value range, the spacing between ticks.
   */
  private float maxLevel, minLevel, yStep;
  private int measuredHeight;
  private float topMargin;
  private float paddingY;
  private int columnWidth;
  private float density;
  private float mySpm;
  /**
   * Label index to highlight, equal to the day's value minus one; -1 means none.
   */
  private float selectLevel = -1;
  private int selectColor;
  private int normalColor;
  private Typeface font;

  public ChartIntercourseTitleView(BaseActivity activity, ChartIntercourseData item) {
    super(activity);
    this.activity = activity;
    setData(item);
    this.topMargin = density * 16;
    this.paddingY = 24 * density;
    font = TypefaceCache.getInstance().getRegularTypeface();

    selectColor = this.activity.getResources().getColor(R.color.intercourse_chart_data);
    normalColor = Color.parseColor("#D44A4A4A");
  }

  /**
   * Maps a pixel offset to a 1-based day the same way the cover view derives its centered day. If
   * that day has no value, the previous highlight stays.
   */
  public void setSelectedDay(int day) {
    int c = day / columnWidth + 1;
    if (data.containsKey(c)) {

      selectLevel = data.get(c) - 1;
    }
    try {
      invalidate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {

    p.setAntiAlias(true);
    p.setStyle(Paint.Style.FILL);
    p.setPathEffect(null);
    p.setTypeface(font);

    p.setTextSize(UnitConverter.spToPx(10, activity));
    Paint.FontMetrics fm = p.getFontMetrics();
    float fd = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);
    float START_Y = topMargin;
    float END_Y = measuredHeight - fd - paddingY;
    float delY = 1.0f * (END_Y - START_Y) / 5;
    float startY = START_Y + delY * 0 + fd / 2;
    float endY = START_Y + (delY * 5 + fd / 2);
    // Same scale as the cover view, so a tick at startY + k * yStep * mySpm matches value maxLevel
    // - k * yStep.
    mySpm = (endY - startY) / (maxLevel - minLevel);
    // Example: maxLevel 5, minLevel 0 gives yStep 1, so the ticks dcY1 to dcY4 sit at values 4, 3,
    // 2 and 1.
    float dcY1 = startY + yStep * 1 * mySpm;
    float dcY2 = startY + yStep * 2 * mySpm;
    float dcY3 = startY + yStep * 3 * mySpm;
    float dcY4 = startY + yStep * 4 * mySpm;

    p.setTextSize(UnitConverter.spToPx(10, activity));
    p.setTypeface(font);

    // With that range a value of 4 gives selectLevel 3 and highlights the top label at dcY1; each
    // lower label matches one less.
    if (selectLevel == 3) {
      p.setColor(selectColor);
    } else {
      p.setColor(normalColor);
    }
    drawLabel(canvas, activity.getString(R.string.high), dcY1 + fd / 2);

    if (selectLevel == 2) {
      p.setColor(selectColor);
    } else {
      p.setColor(normalColor);
    }
    drawLabel(canvas, activity.getString(R.string.medium), dcY2 + fd / 2);

    if (selectLevel == 1) {
      p.setColor(selectColor);
    } else {
      p.setColor(normalColor);
    }
    drawLabel(canvas, activity.getString(R.string.low), dcY3 + fd / 2);

    if (selectLevel == 0) {
      p.setColor(selectColor);
    } else {
      p.setColor(normalColor);
    }
    // For these languages the lowest label is drawn as two lines straddling its tick; other
    // languages use one resource string below it.
    String language = activity.locale.getLanguage().toLowerCase();
    if (language.equals("ar")) {
      drawLabel(canvas, "جدًا", dcY4 - fd / 2);
      drawLabel(canvas, "منخفضة", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("de")) {
      drawLabel(canvas, "Sehr", dcY4 - fd / 2);
      drawLabel(canvas, "gering", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("in")) {
      drawLabel(canvas, "Sangat", dcY4 - fd / 2);
      drawLabel(canvas, "rendah", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("it")) {
      drawLabel(canvas, "Molto", dcY4 - fd / 2);
      drawLabel(canvas, "basse", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("pl")) {
      drawLabel(canvas, "Bardzo", dcY4 - fd / 2);
      drawLabel(canvas, "niska", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("pt")) {
      drawLabel(canvas, "Muito", dcY4 - fd / 2);
      drawLabel(canvas, "baixa", dcY4 + fd / 2 + 2 * density);
    } else if (language.equals("ru")) {
      drawLabel(canvas, "Очень", dcY4 - fd / 2);
      drawLabel(canvas, "низкая", dcY4 + fd / 2 + 2 * density);
    } else
      drawLabel(canvas, activity.getString(R.string.very_low), dcY4 + fd / 2);


    p.setColor(normalColor);
    p.setStrokeWidth(1 * density);
    // The vertical axis runs 1dp inside the right edge; each tick extends 5dp left from that edge.
    canvas.drawLine(viewWidth - 1 * density, endY, viewWidth - 1 * density, startY, p);
    canvas.drawLine(viewWidth - 5 * density, dcY4, viewWidth, dcY4, p);
    canvas.drawLine(viewWidth - 5 * density, dcY3, viewWidth, dcY3, p);
    canvas.drawLine(viewWidth - 5 * density, dcY2, viewWidth, dcY2, p);
    canvas.drawLine(viewWidth - 5 * density, dcY1, viewWidth, dcY1, p);

  }

  private int viewWidth;

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(viewWidth, measuredHeight);
  }

  /**
   * Sets the initial highlight from the current day's value, if present. viewWidth comes from the
   * data's label width.
   */
  public void setData(ChartIntercourseData item) {
    this.data = item.getValues();
    this.maxLevel = item.getRowSpacing();
    this.minLevel = item.getColumnSpacing();
    density = item.getDensity();
    yStep = (maxLevel - minLevel) / 5f;
    viewWidth = item.getLabelWidth();
    this.columnWidth = item.getVisibleColumns();
    if (data.containsKey(item.getCurrentIndex()))
      selectLevel = data.get(item.getCurrentIndex()) - 1;
  }

  /**
   * Right-aligns text so it ends 9.5dp before the view's right edge, clear of the ticks.
   */
  private void drawLabel(Canvas canvas, String t, float Y) {
    float w = p.measureText(t);
    float X = viewWidth - w - 9.5f * density;
    canvas.drawText(t, X, Y, p);
  }

}
