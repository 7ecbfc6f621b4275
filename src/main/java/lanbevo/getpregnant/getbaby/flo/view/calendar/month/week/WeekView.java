/*
 * Draws a row of seven days starting at a given day and turns a tap into a date. onDraw looks up
 * each day's cell and hands the painting to drawDay, which the month calendar also uses so that
 * both views mark days alike. The selection can be set from outside or by a tap, and both only
 * redraw. Only a tap notifies the listener.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.month.week;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.backup.DateHelper;
import app.backup.LocalizedTimeText;

import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;

/**
 * One week of the home screen's date strip: seven day numbers from firstDay, right to left in
 * RTL layouts, coloured by the day's cell (period filled, predicted period outlined, fertile and
 * ovulation in purple, pregnancy in orange). The selected day is ringed and today is bold; a tap
 * reports the day to the listener.
 */
public class WeekView extends View {

    private static final int PERIOD_COLOR = Color.rgb(255, 111, 145);
    private static final int FERTILE_COLOR = Color.rgb(91, 78, 173);
    private static final int PREGNANCY_COLOR = Color.rgb(254, 188, 81);
    private static final int TEXT_COLOR = Color.argb(222, 0, 0, 0);
    private static final int OTHER_YEAR_COLOR = Color.argb(138, 0, 0, 0);

    private final BaseActivity activity;
    /**
     * Kept as a day start, so that the days shifted from it can be matched with == against
     * selectedDay and today.
     */
    private final long firstDay;
    private final boolean rtl;
    /**
     * Days of any other year are drawn in the fainter OTHER_YEAR_COLOR.
     */
    private final int currentYear;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HashMap<String, Cell> cellMap = new HashMap<>();
    private long selectedDay;
    private OnWeekClickListener listener;

    public WeekView(BaseActivity activity, long firstDay, boolean rtl, int currentYear) {
        super(activity);
        this.activity = activity;
        this.firstDay = DateHelper.truncateToDayMillis(firstDay);
        this.rtl = rtl;
        this.currentYear = currentYear;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public void setCellMap(HashMap<String, Cell> cellMap) {
        this.cellMap = cellMap != null ? cellMap : new HashMap<String, Cell>();
        invalidate();
    }

    /** The selected day (any time within it). */
    public void setSelectYearMonth(long time) {
        // Truncated like firstDay, so that any time within a day selects that day.
        selectedDay = DateHelper.truncateToDayMillis(time);
        invalidate();
    }

    public void setOnWeekClickListener(OnWeekClickListener listener) {
        this.listener = listener;
    }

    private int columnOf(int index) {
        // Mirrors the index in RTL layouts, so that index 0 is drawn in the rightmost column.
        return rtl ? 6 - index : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp. An exact height wins, and an at-most height caps it. The width is always
        // the spec's size.
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cy = getHeight() / 2f;
        // The same margin as the month calendar, so that circles stay 3dp inside the smaller side
        // of a cell.
        float radius = Math.min(cellWidth, getHeight()) / 2f - 3 * density;
        long today = DateHelper.getTodayStartMillis();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // i counts days from firstDay and is mapped to a screen column only for x.
            long day = DateHelper.shiftDays(firstDay, i);
            calendar.setTimeInMillis(day);
            float cx = cellWidth * (columnOf(i) + 0.5f);
            Cell cell = cellMap.get(DateHelper.formatIsoDate(day));
            int textColor = calendar.get(Calendar.YEAR) == currentYear ? TEXT_COLOR : OTHER_YEAR_COLOR;

            drawDay(canvas, paint, cell, cx, cy, radius, density, textColor, day == selectedDay, day == today,
                    LocalizedTimeText.formatNumber(activity.locale, calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }

    /**
     * Paints one day as the week strip and the month calendar show it: its cell's mark, the ring of
     * the selected day, and the day number (bold for today) in the cell's colour or textColor.
     */
    public static void drawDay(Canvas canvas, Paint paint, Cell cell, float cx, float cy, float radius, float density,
                               int textColor, boolean selected, boolean today, String text) {
        // The branches are exclusive in this order: pregnancy wins over period, period over
        // isPregnant, and isPregnant over isBleeding. For example, a day flagged as both pregnancy
        // and period only gets orange text.
        if (cell != null) {
            if (cell.isPregnancy()) {
                textColor = PREGNANCY_COLOR;
            } else if (cell.isPeriod()) {
                paint.setColor(PERIOD_COLOR);
                paint.setStrokeWidth(1.5f * density);
                // A predicted period is an outline with coloured text. An actual one is a filled
                // disc with white text.
                paint.setStyle(cell.isPredicted() ? Paint.Style.STROKE : Paint.Style.FILL);
                // This circle is 2dp inside radius, so the selection ring at full radius surrounds
                // it.
                canvas.drawCircle(cx, cy, radius - 2 * density, paint);
                textColor = cell.isPredicted() ? PERIOD_COLOR : Color.WHITE;
            } else if (cell.isPregnant()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f * density);
                paint.setColor(FERTILE_COLOR);
                canvas.drawCircle(cx, cy, radius - 2 * density, paint);
                textColor = FERTILE_COLOR;
            } else if (cell.isBleeding()) {
                textColor = FERTILE_COLOR;
            }
        }

        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.argb(138, 0, 0, 0));
            canvas.drawCircle(cx, cy, radius, paint);
        }

        // The Paint is shared across calls and may still be set to STROKE from a mark, so FILL is
        // restored before the text is drawn.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(16 * density);
        paint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The text is centred horizontally by half its width. For the vertical centre, ascent is
        // negative, so for example ascent -15 and descent 4 put the baseline at cy + 5.5.
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Clamped to the range 0 to 6, so that edge touches still hit a day.
            int column = Math.max(0, Math.min(6, (int) (event.getX() / (getWidth() / 7f))));
            int index = rtl ? 6 - column : column;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateHelper.shiftDays(firstDay, index));
            // Updated here before the listener runs, so the ring moves even when no listener is
            // set.
            selectedDay = DateHelper.truncateToDayMillis(calendar.getTimeInMillis());
            invalidate();
            performClick();
            if (listener != null) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
