/*
 * Draws the scrolling foreground of the intercourse chart: a fixed vertical marker, a popup bubble
 * for whichever day column sits under it, and a day-of-month badge at its foot. setData copies the
 * day-indexed maps and geometry out of ChartIntercourseData, and the constructor sizes the view
 * from them. setLeftDis supplies the scroll offset and triggers onDraw. onDraw turns that offset
 * into a 1-based day index, reports it through DayListener.onNoteShown with the text and icon tag
 * from buildDayInfo, and places the bubble against the same vertical scale used for values. A
 * short tap reports the tapped date through onDateSelected.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.intercourse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.backup.BitmapCache;
import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;

public class ChartIntercourseCoverView extends View {

  private BaseActivity activity;
  private Paint p = new Paint();
  private ChartIntercourseData data;
  private LinkedHashMap<Integer, Note> notes;
  private LinkedHashMap<Integer, Float> values;
  private float maxLevel, minLevel;
  private long startDate, endDate;
  private int viewWidth;
  /**
   * Gap in pixels between the bottom of the plot and the day-of-month badge.
   */
  private float DY;
  private int columnWidth;
  private int columnHeight;
  private int measuredHeight;
  /**
   * maxDay is the number of day columns; todayIndex is the 1-based column whose bubble says
   * "today" instead of a date.
   */
  private int maxDay, todayIndex;
  /**
   * Horizontal scroll offset in pixels; onDraw derives the day under the marker line from it.
   */
  private int leftDistance;
  private float topMargin;
  private float paddingY;
  private int GRAY;
  private float density;
  private LinkedHashMap<Integer, Integer> events;
  private Bitmap point;
  /**
   * Pixels per level unit, recomputed on every draw because it depends on the measured height.
   */
  private float mY;
  private Typeface font, boldFont;
  /**
   * Bounds of the bubble last drawn; set to null when the centered day has no value or the marker
   * lies outside that day's column.
   */
  private RectF rectF;
  private int WEIGHT_COLOR;
  private int COLOR;
  private int END_COLOR;
  private DayListener listener;

  public interface DayListener {

    void onNoteShown(Note note, String dateText, int tag);

    void onDateSelected(long date);
  }

  public ChartIntercourseCoverView(BaseActivity activity, ChartIntercourseData data, DayListener dayListener) {
    super(activity);

    this.activity = activity;

    setData(data);

    this.listener = dayListener;

    // Relies on setData having run first. Example: columnWidth 40, maxDay 30, columnHeight 7 gives
    // 40 * 38 = 1520 px, leaving room to scroll the last day under the marker.
    viewWidth = columnWidth * (maxDay + columnHeight + 1);

    this.topMargin = density * 16;
    this.paddingY = 24 * density;
    DY = 11 * density;

    font = TypefaceCache.getInstance().getRegularTypeface();
    boldFont = TypefaceCache.getInstance().getMediumTypeface();
    COLOR = Color.parseColor("#0D898DFF");
    END_COLOR = Color.parseColor("#D44A4A4A");
    WEIGHT_COLOR = activity.getResources().getColor(R.color.weight_chart_data);
    GRAY = activity.getResources().getColor(R.color.intercourse_chart_data);
    point = BitmapCache.getBitmap(this.activity, R.drawable.ic_intercourse_chart_point);
  }

  @Override
  public void onDraw(Canvas canvas) {

    p.setAntiAlias(true);
    p.setStyle(Paint.Style.FILL);
    p.setPathEffect(null);


    // (columnHeight + 1) / 2 is integer division: columnHeight 7 gives 4, so cpx = 3.5;
    // columnHeight 6 gives 3, so cpx = 2.5.
    float cpx = -0.5f + (columnHeight + 1) / 2; // offset of the centered column, in columns
    float s;

    p.setTypeface(font);
    p.setTextSize(UnitConverter.spToPx(10, activity));
    Paint.FontMetrics fm = p.getFontMetrics();
    // Three quarters of the 10sp line height, used to inset the plot so axis text fits; the title
    // view uses the same formula so both views share one vertical scale.
    float fd = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);
    float START_Y = topMargin;
    float END_Y = measuredHeight - fd - paddingY;
    // The plot band is split into five equal steps; startY and endY span all five, both shifted
    // down by fd / 2.
    float delY = 1.0f * (END_Y - START_Y) / 5;
    float startY = START_Y + delY * 0 + fd / 2;
    float endY = START_Y + delY * 5 + fd / 2;
    // maxLevel maps to startY and minLevel to endY, so higher values sit nearer the top.
    mY = (endY - startY) / (maxLevel - minLevel);

    p.setTypeface(boldFont);
    p.setTextSize(UnitConverter.spToPx(12, activity));
    p.setColor(END_COLOR);
    // fm still holds the 10sp metrics captured above, so s is computed from them, not from the
    // 12sp size just set.
    s = (float) (Math.ceil(fm.descent - fm.ascent) / 4 * 3);
    String t = activity.getString(R.string.pregnancy_chance);
    canvas.drawText(t, leftDistance + 4 * density, startY + s + 4 * density, p);
    // x of the fixed marker line: the centered column's offset plus the scroll, so it stays at the
    // same place on screen while the content scrolls.
    float maxX = leftDistance + (-0.5f + (columnHeight + 1) / 2) * columnWidth;

    p.setColor(COLOR);
    p.setStrokeWidth(2 * density);
    canvas.drawLine(maxX, startY, maxX, endY, p);

    // Day under the marker, 1-based and capped at maxDay. Example: leftDistance 200, columnWidth
    // 40 gives i = 6.
    int i = leftDistance / columnWidth + 1;
    if (i > maxDay)
      i = maxDay;

    // Center x of column i. With i = 6, columnWidth 40, cpx 3.5: date = 220 + 140 = 360, spanning
    // 340 to 380; maxX = 200 + 140 = 340, on the left edge, so the bubble is drawn.
    float date = (i - 0.5f) * columnWidth + cpx * columnWidth;
    float left = date - columnWidth / 2;
    float right = date + columnWidth / 2;

    Calendar smcal = Calendar.getInstance();
    // Days without a note get an empty Note dated from startDate, so the listener always receives
    // one.
    Note entity = notes.get(i);
    if (entity == null) {
      entity = new Note();
      entity.setDate(DateHelper.shiftDays(startDate, i - 1));
    }

    // Called on every redraw, so each scroll frame reports the current centered day.
    if (listener != null) {
      ArrayList<Object> arrs = buildDayInfo(activity, data, i);
      listener.onNoteShown(entity, (String) arrs.get(0), (Integer) arrs.get(1));
    }
    if (values.containsKey(i) && maxX >= left && maxX <= right) {
      float mUnits = values.get(i);
      // Negative values draw no point and no bubble, and rectF is left as it was.
      if (mUnits >= 0) {
        float my = startY + (maxLevel - mUnits) * mY;

        p.setColor(0xFF000000);
        canvas.drawBitmap(point, date - point.getWidth() / 2, my - point.getHeight() / 2, p);
        smcal.setTimeInMillis(startDate);
        smcal.set(Calendar.HOUR_OF_DAY, 0);
        smcal.set(Calendar.MINUTE, 0);
        smcal.set(Calendar.SECOND, 0);
        smcal.set(Calendar.MILLISECOND, 0);
        smcal.add(Calendar.DAY_OF_YEAR, i - 1);
        t = DateHelper.getRelativeDateLabel(activity, smcal.getTimeInMillis(), activity.locale);
        if (i == (todayIndex)) {
          t = getResources().getString(R.string.today);
        }
        String ovulation_day = getOvulationLabel(i);
        // Never empty, because the count is always appended, so the bubble always has at least two
        // text lines.
        String sex_num = getCountLabel(entity);


        p.setTypeface(font);
        p.setTextSize(UnitConverter.spToPx(12, activity));
        p.setColor(0xFFFFFFFF);
        s = (float) (Math.ceil(fm.descent - fm.ascent) / 4 * 3);
        float t1w = p.measureText(t);
        float t2w = p.measureText(ovulation_day);
        float t3w = p.measureText(sex_num);
        float w = Math.max(Math.max(t1w, t2w), t3w);
        float ph = 8 * density;
        float pa = 6 * density;
        // Bubble width fits the widest line plus ph on each side; height grows by one line and one
        // gap pa for each non-empty extra line.
        float PW = w + 2 * ph;
        float PH = 2 * ph + s;
        if (!"".equals(ovulation_day))
          PH = PH + s + pa;
        if (!"".equals(sex_num))
          PH = PH + s + pa;
        float AH = 5 * density;
        float AW = 12 * density;
        float radius = 5 * density;
        float left2 = maxX - PW / 2;
        rectF = new RectF(left2, my - point.getWidth() / 2 - PH - AH - 4 * density, left2 + PW, my - point.getWidth() / 2 - AH - 4 * density);
        // Prefer placing the bubble above the point; if its top would reach the view's top edge,
        // place it below instead.
        if (rectF.top > 0) {
          rectF = new RectF(left2, my - point.getWidth() / 2 - PH - AH - 4 * density, left2 + PW, my - point.getWidth() / 2 - AH - 4 * density);
          p.setColor(GRAY);
          canvas.drawRoundRect(rectF, radius, radius, p);

          // Downward triangle joining the bubble's bottom edge to the point, overlapping the
          // bubble by 2dp to hide the seam.
          Path path = new Path();
          float a1 = maxX - AW / 2;
          float a2 = maxX + AW / 2;
          float a3 = maxX;
          float a4 = my - point.getWidth() / 2 - AH - 4 * density;
          float a5 = a4 + AH;
          float a6 = a4;
          path.moveTo(a1, a4 - 2 * density);
          path.lineTo(a2, a6 - 2 * density);
          path.lineTo(a3, a5);
          path.lineTo(a1, a4 - 2 * density);
          p.setColor(GRAY);
          canvas.drawPath(path, p);


        } else {
          rectF = new RectF(left2, my + point.getWidth() / 2 + AH + 4 * density, left2 + PW, my + point.getWidth() / 2 + PH + AH + 4 * density);
          p.setColor(GRAY);
          canvas.drawRoundRect(rectF, radius, radius, p);

          // Upward triangle for the bubble placed below the point, pointing at the point.
          Path path = new Path();
          float a1 = maxX - AW / 2;
          float a2 = maxX + AW / 2;
          float a3 = maxX;
          float a4 = my + point.getWidth() / 2 + AH + 4 * density;
          float a5 = a4 - AH;
          float a6 = a4 + 2 * density;
          path.moveTo(a1, a6);
          path.lineTo(a2, a6);
          path.lineTo(a3, a5);
          path.lineTo(a1, a6);
          p.setColor(GRAY);
          canvas.drawPath(path, p);
        }

        p.setTypeface(font);
        p.setTextSize(UnitConverter.spToPx(12, activity));
        p.setColor(0xFFFFFFFF);
        canvas.drawText(t, left2 + PW / 2 - w / 2, rectF.top + ph + s, p);
        // Counts the lines drawn so far, so the count line moves up when there is no ovulation
        // line.
        int ind = 1;
        if (!"".equals(ovulation_day)) {
          canvas.drawText(ovulation_day, left2 + PW / 2 - w / 2, rectF.top + ph + s + pa + s, p);
          ind++;
        }
        if (!"".equals(sex_num)) {
          canvas.drawText(sex_num, left2 + PW / 2 - w / 2, rectF.top + ph + s + ind * (s + pa), p);
        }
      }
    } else {
      rectF = null;
    }
    // The badge at the foot of the marker line shows the centered day's day of month.
    p.setTypeface(Typeface.DEFAULT_BOLD);
    p.setTextSize(UnitConverter.spToPx(12, activity));
    fm = p.getFontMetrics();
    fd = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);

    p.setColor(WEIGHT_COLOR);

    canvas.drawCircle(maxX, endY + fd / 2 + DY, fd, p);
    p.setColor(0xFFFFFFFF);
    smcal.setTimeInMillis(startDate);
    smcal.add(Calendar.DAY_OF_YEAR, i - 1);
    String day = LocalizedTimeText.formatNumber(activity.locale, smcal.get(Calendar.DAY_OF_MONTH));
    canvas.drawText(day, maxX - p.measureText(day) / 2, endY + fd * 0.9f + DY, p);

  }

  /**
   * Returns the ovulation_day string only for days whose marker is 3; otherwise an empty string,
   * which hides that bubble line.
   */
  private String getOvulationLabel(int i) {
    if (events.containsKey(i)) {
      if (events.get(i) == 3)
        return activity.getString(R.string.ovulation_day);
    }
    return "";
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(viewWidth, measuredHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A tap counts only when ACTION_UP follows ACTION_DOWN within 300 ms; ACTION_MOVE does not
    // cancel it.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        CLICK_ON = true;
        CLICK_TIME = System.currentTimeMillis();
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        if ((System.currentTimeMillis() - CLICK_TIME) < 300 && CLICK_ON) {
          if (listener != null) {
            float x = event.getX();


            float pos = -0.5f + (columnHeight + 1) / 2; // offset of the centered column, in columns
            // Flooring picks the column and keeps taps left of the first column below day 1.
            // Example: x 360, pos 3.5, columnWidth 40: floor((360 - 140) / 40) = 5, so day 6.
            int day = (int) Math.floor((x - pos * columnWidth) / columnWidth) + 1;

            long dateMillis = DateHelper.shiftDays(startDate, day - 1);
            // Taps outside the chart's date range are ignored.
            if (dateMillis >= startDate && dateMillis <= endDate) {
              listener.onDateSelected(dateMillis);
            }
          }
        }
        CLICK_ON = false;
        break;
    }
    // Consuming every event keeps the DOWN and UP of a gesture coming to this view.
    return true;
  }

  private boolean CLICK_ON = false;
  private long CLICK_TIME = 0;


  /**
   * Copies references to the data's maps. maxLevel comes from getRowSpacing and minLevel from
   * getColumnSpacing. viewWidth is computed only in the constructor, so later calls leave the
   * width unchanged.
   */
  public void setData(ChartIntercourseData data) {
    this.data = data;
    notes = data.getNotes();
    values = data.getValues();
    events = data.getTypeMarkers();
    maxDay = data.getMonthCount();
    startDate = data.getStartMillis();
    endDate = data.getEndMillis();
    maxLevel = data.getRowSpacing();
    minLevel = data.getColumnSpacing();
    columnHeight = data.getColumnWidth();
    columnWidth = data.getVisibleColumns();
    todayIndex = data.getCurrentIndex();
    density = data.getDensity();
  }

  /**
   * Stores the scroll offset and redraws, which also fires onNoteShown for the new centered day.
   */
  public void setLeftDis(int leftDis) {
    this.leftDistance = leftDis;
    try {
      invalidate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a count such as "2 " followed by the localized times word for the number of intercourse
   * items.
   */
  private String getCountLabel(Note entity) {
    StringBuffer sb = new StringBuffer();
    int sexNum = entity.getIntercourseItems().size();
    sb.append(sexNum).append(" ").append(LocalizedTimeText.getTimesText(activity, sexNum));
    return sb.toString();
  }

  /**
   * Returns a two-element list: the day's status text (possibly empty) and a drawable id tag,
   * which is 0 unless the pregnancy branch sets it.
   */
  public static ArrayList<Object> buildDayInfo(Context context, ChartIntercourseData data, int i) {
    ArrayList<Object> arrs = new ArrayList<>();
    String t = "";
    int tag = 0;


    // A type marker takes precedence; the cycle-day text is used only when the day has no marker.
    if (data.getTypeMarkers().containsKey(i)) {
      if (data.getTypeMarkers().get(i) == 9
          || data.getTypeMarkers().get(i) == 8) {
        int day = -1;

        if (data.getSecondaryMarkers().containsKey(i))
          day = data.getSecondaryMarkers().get(i);

        if (day >= 0) {

          // Splits a day count into weeks and days, e.g. 17 gives 2 weeks 3 days; a missing
          // secondary value leaves day at -1 and the text empty.
          int w = day / 7;
          int d = day % 7;

          t = LocalizedTimeText.getCountWithWeekUnit(context, w) + " " + LocalizedTimeText.getCountWithDayUnit(context, d);
          tag = R.drawable.ic_chart_pregnancy;
        }
      } else if (data.getTypeMarkers().get(i) == 1
          || data.getTypeMarkers().get(i) == 0) {

        // Markers 0 and 1 show the cell map's number for the day, and show nothing if the cell map
        // has no entry for it.
        if (data.getCellMap().containsKey(i)) {
          t = context.getString(R.string.period_day, String.valueOf(data.getCellMap().get(i)));
        }
      } else if (data.getTypeMarkers().get(i) == 3) {
        t = context.getString(R.string.ovulation_day);
      } else if (data.getTypeMarkers().get(i) == 2) {
        t = context.getString(R.string.fertile_active);
      }
    } else {
      // Unmarked days show the cycle-day label with the cell map's number, when there is one.
      if (data.getCellMap().containsKey(i))
        t = context.getString(R.string.widget_cycle_day) + " " + String.valueOf(data.getCellMap().get(i));
    }
    arrs.add(t);
    arrs.add(tag);
    return arrs;
  }

}
