/*
 * Works out, once, everything the intercourse chart draws for a range from the first day of the
 * month ten months before today through the last day of the month after today's month. Every
 * per-day map is keyed by a one-based day index counted from startMillis, so key 1 is the range's
 * first day. The constructor gets the range's cells from CalendarCellBuilder and turns each into a
 * marker code, a signed bar value and its note. It then measures the level labels to size the
 * label column and works out how many 35-pixel columns fit on screen. Only getters follow, so
 * nothing changes after construction.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.intercourse;

import android.graphics.Paint;
import android.util.DisplayMetrics;

import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;
import app.period.config.PeriodSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class ChartIntercourseData {

    private long startMillis;
    private long endMillis;
    /**
     * Day index mapped to a bar height from 1 to 4, positive when that day's note is intimate and
     * negative otherwise.
     */
    private LinkedHashMap<Integer, Float> values;
    private float rowSpacing = 65f;
    private float columnSpacing = 51f;
    /**
     * Holds the count of days in the range, end day included, not a count of months.
     */
    private int monthCount;
    private HashMap<Integer, Integer> cellMap;
    private LinkedHashMap<Integer, Note> notes;

    private LinkedHashMap<Integer, Integer> typeMarkers;
    private LinkedHashMap<Integer, Integer> secondaryMarkers;
    /**
     * Today's one-based index when today lies in the range, -2 when it is before the start, -1
     * when it is after the end.
     */
    private int currentIndex;

    private int columnWidth;
    private int visibleColumns;
    private int labelWidth;
    private float density;
    /**
     * Long.MAX_VALUE means no recorded period, so every day takes the "before" branch of the
     * marker codes.
     */
    private long periodStart = Long.MAX_VALUE;

    public ChartIntercourseData(BaseActivity activity, long today) {

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(today);

        // Today on the 15th becomes the 15th ten months back, then the 1st of that month at
        // midnight.
        startCalendar.add(Calendar.MONTH, -10);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);

        startMillis = startCalendar.getTimeInMillis();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(today);

        // Two months ahead, moved to the 1st, then one day back gives the last day of the month
        // after today's month.
        endCalendar.add(Calendar.MONTH, 2);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar.set(Calendar.DAY_OF_MONTH, 1);

        endCalendar.add(Calendar.DAY_OF_YEAR, -1);

        endMillis = endCalendar.getTimeInMillis();

        // The range covers twelve whole months, so this comes to 365 or 366.
        monthCount = DateHelper.daysBetween(startMillis, endMillis) + 1;

        long todayMillis = DateHelper.getTodayStartMillis();
        // Uses the device's real today rather than the today parameter, so the index is only right
        // when the two match.
        if (todayMillis >= startMillis && todayMillis <= endMillis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(todayMillis);
            currentIndex = (DateHelper.daysBetween(startMillis, todayMillis) + 1);
        } else if (todayMillis < startMillis) {
            currentIndex = -2;
        } else {
            currentIndex = -1;
        }


        CalendarCellBuilder builder = new CalendarCellBuilder();

        ArrayList<Cell> cells = builder.getCells(activity, startMillis, endMillis);

        // Takes the period at list index 0 and moves its start forward by its cycle length, giving the
        // boundary between the two marker code sets below.
        if (PeriodSettings.getInstance().getAllPeriods(activity).size() > 0) {
            PeriodCompat p = PeriodSettings.getInstance().getAllPeriods(activity).get(0);
            periodStart = DateHelper.shiftDays(p.getStart(), p.getCycle());
        }
        // Read after getCells has run on the same builder.
        cellMap = builder.fertileDayByCell;

        typeMarkers = new LinkedHashMap<Integer, Integer>();
        secondaryMarkers = new LinkedHashMap<Integer, Integer>();
        values = new LinkedHashMap<>();

        notes = new LinkedHashMap<Integer, Note>();

        // Later puts overwrite earlier ones for the same day, so ovulation and then pregnancy win
        // over the future/blocked codes.
        for (int i = 0; i < cells.size(); i++) {
            Cell c = cells.get(i);
            long day = c.getNote().getDate();
            int dayCount = DateHelper.daysBetween(startMillis, day) + 1;
            // Last-day cells get 8 when blocked and 9 otherwise, and are the only ones given a
            // secondary marker (the cervical texture).
            if (c.isLastDay()) {

                if (day <= endMillis && day >= startMillis) {
                    if (c.isBlocked()) {
                        typeMarkers.put(dayCount, 8);
                    } else {
                        typeMarkers.put(dayCount, 9);
                    }

                    secondaryMarkers.put(dayCount, c.getCervicalTexture());
                }
            } else if (c.isFuture() || c.isBlocked()) {

                if (day <= endMillis && day >= startMillis) {
                    // On or after periodStart a non-blocked day gets 5 and a blocked day 4; before
                    // it they get 1 and 0.
                    if (day >= periodStart) {
                        if (!c.isBlocked()) {
                            typeMarkers.put(dayCount, 5);
                        } else {
                            typeMarkers.put(dayCount, 4);
                        }
                    } else {
                        if (!c.isBlocked()) {
                            typeMarkers.put(dayCount, 1);
                        } else {
                            typeMarkers.put(dayCount, 0);
                        }
                    }
                }
            }

            // Fertile days give 6 on or after periodStart and 2 before it; ovulation below gives 7
            // and 3 the same way.
            if (c.isBleeding()) {
                if (day <= endMillis && day >= startMillis) {
                    if (day >= periodStart) {
                        typeMarkers.put(dayCount, 6);
                    } else {
                        typeMarkers.put(dayCount, 2);
                    }
                }
            }

            if (c.isPregnant()) {
                if (day <= endMillis && day >= startMillis) {
                    if (day >= periodStart) {
                        typeMarkers.put(dayCount, 7);
                    } else {
                        typeMarkers.put(dayCount, 3);
                    }
                }
            }

            Note n = c.getNote();

            // Display day 1, 2 and 3 give magnitudes 2, 3 and 4; any other value gives 1.
            switch (c.getDisplayDay()) {
                case 1:
                    values.put(dayCount, n.isIntimate() ? 2f : -2f);
                    break;
                case 2:
                    values.put(dayCount, n.isIntimate() ? 3f : -3f);
                    break;
                case 3:
                    values.put(dayCount, n.isIntimate() ? 4f : -4f);
                    break;
                default:
                    values.put(dayCount, n.isIntimate() ? 1f : -1f);
                    break;

            }

            // Values and notes are stored for every cell with no range check, unlike the markers
            // above.
            notes.put(dayCount, n);
        }

        // Replaces the field defaults of 65 and 51; every column is 35 pixels wide.
        rowSpacing = 5f;
        columnSpacing = 0f;
        columnWidth = 35;

        Paint paint = new Paint();

        DisplayMetrics dp = activity.getResources().getDisplayMetrics();

        density = dp.density;
        paint.setTypeface(TypefaceCache.getInstance().getRegularTypeface());
        paint.setTextSize(UnitConverter.spToPx(10f, activity));
        String high = activity.getString(R.string.high);
        String medium = activity.getString(R.string.medium);
        String low = activity.getString(R.string.low);
        String very_low = activity.getString(R.string.very_low);

        String lang = activity.locale.getLanguage().toLowerCase();

        // per-language replacements for the "very low" label when measuring the label column
        if (lang.equals("ar")) {
            very_low = "منخفضة";
        } else if (lang.equals("de")) {
            very_low = "gering";
        } else if (lang.equals("in")) {
            very_low = "Sangat";
        } else if (lang.equals("it")) {
            very_low = "Molto";
        } else if (lang.equals("pl")) {
            very_low = "Bardzo";
        } else if (lang.equals("pt")) {
            very_low = "Muito";
        } else if (lang.equals("ru")) {
            very_low = "низкая";
        }

        // The label column must fit the widest of the four level labels at 10 sp.
        float textWidth = Math.max(Math.max(Math.max(paint.measureText(high), paint.measureText(medium)),
            paint.measureText(low)),
            paint.measureText(very_low));
        // With density 2 and a widest label of 60 px this is 14 + 60 + 19 = 93 px.
        labelWidth = (int) ((double) (7.0f * density + textWidth) + density * 9.5);

        // Integer division drops any partial column: 1080 px wide with a 93 px label column gives
        // 987 / 35 = 28.
        visibleColumns = (dp.widthPixels - labelWidth) / columnWidth;

    }

    public LinkedHashMap<Integer, Float> getValues() {
        return values;
    }

    public float getDensity() {
        return density;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getVisibleColumns() {
        return visibleColumns;
    }

    public float getRowSpacing() {
        return rowSpacing;
    }

    public HashMap<Integer, Integer> getCellMap() {
        return cellMap;
    }

    public float getColumnSpacing() {
        return columnSpacing;
    }

    public LinkedHashMap<Integer, Note> getNotes() {
        return notes;
    }

    public LinkedHashMap<Integer, Integer> getTypeMarkers() {
        return typeMarkers;
    }

    public LinkedHashMap<Integer, Integer> getSecondaryMarkers() {
        return secondaryMarkers;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    /**
     * Negative values signal that today is outside the range, so check for them before using this
     * as a day index.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The upper bound the controller clamps page numbers to.
     */
    public int getMonthCount() {
        return monthCount;
    }

}
