/*
 * Builds, for the temperature chart, per-day lookup tables keyed by a 1-based day index counted
 * from `startMillis`, along with the vertical temperature range and the pixel widths used for
 * drawing. The constructor does all the work. It fixes a window from the first day of the month
 * ten months back to the last day of the next month, reads cells for it from
 * `CalendarCellBuilder`, and sorts each day into type codes, temperatures, notes and marked days.
 * It then derives the chart's top and bottom temperatures and the page width. The getters return
 * the internal collections themselves, so callers share and can change them.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.temp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import app.period.config.PeriodSettings;
import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

/**
 * For temperature chart only
 * <p>
 * This class stores chart data and provide convenience methods for drawing the chart
 */
public class ChartData {

    private long startMillis;
    private long endMillis;
    private ArrayList<Integer> markedDays;
    private ArrayList<Integer> noteDays;
    /**
     * Day to type code: 0–3 before `periodStart`, 4–7 from `periodStart` on, 8 or 9 for last-day
     * cells.
     */
    private LinkedHashMap<Integer, Integer> cellTypes;
    private LinkedHashMap<Integer, Integer> cellValues;
    private LinkedHashMap<Integer, Float> temperatures;
    private LinkedHashMap<Integer, Note> notes;
    /**
     * These starting values are always overwritten by the constructor.
     */
    private float minTemp = 51;
    private float maxTemp = 65;
    /**
     * `Long.MAX_VALUE` means no period was found, so every `date >= periodStart` test fails and
     * only the lower codes are used.
     */
    private long periodStart = Long.MAX_VALUE;
    private int rowCount;
    private int pageWidth;
    private int contentWidth;
    private float baseTemp;
    private float density;
    private int pageCount;
    /**
     * Today's 1-based day in the window, -2 if today falls before it, -1 if after.
     */
    private int currentPage;
    private HashMap<Integer, Integer> pageStates;

    public ChartData(Context context, long todayDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayDate);
        calendar.add(Calendar.MONTH, -10);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startMillis = calendar.getTimeInMillis();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(todayDate);
        calendar2.add(Calendar.MONTH, 2);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        calendar2.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling back one day from the first of the month gives the last day of the previous
        // month, crossing year ends as needed.
        calendar2.add(Calendar.DAY_OF_YEAR, -1); //last day of next month
        endMillis = calendar2.getTimeInMillis();

        // Inclusive count, so a window whose first and last day coincide would hold one page.
        pageCount = DateHelper.daysBetween(startMillis, endMillis) + 1;
        int temperatureUnit = SettingsUtils.getTempUnit(context);

        // Uses the real current day, not the `todayDate` argument.
        long firstDay = DateHelper.getTodayStartMillis();

        if (firstDay >= startMillis && firstDay <= endMillis) {
            currentPage = DateHelper.daysBetween(startMillis, firstDay) + 1;
        } else {
            if (firstDay < startMillis) {
                currentPage = -2;
            } else {
                currentPage = -1;
            }
        }

        CalendarCellBuilder builder = new CalendarCellBuilder();
        ArrayList<Cell> cellList = builder.getCells(context, startMillis, endMillis);

        if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0) {
            // Only the first period in the list is used; the boundary is its start shifted by its
            // cycle length in days.
            PeriodCompat p = (PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(0);
            periodStart = DateHelper.shiftDays(p.getStart(), p.getCycle());
        }

        // Kept as the builder's own map, not a copy.
        pageStates = builder.ovulationDayByCell;

        //LinkedHashMap keeps order of insertion
        cellTypes = new LinkedHashMap<>();

        cellValues = new LinkedHashMap<>();

        temperatures = new LinkedHashMap<>();
        notes = new LinkedHashMap<>();
        noteDays = new ArrayList<>();
        markedDays = new ArrayList<>();

        // cell type codes per day inside the chart range
        for (int i = 0; i < cellList.size(); i++) {
            Cell cell = cellList.get(i);
            long date = cell.getNote().getDate();
            // The cell-type puts below are range-checked, but temperatures, notes, intimate days
            // and ovulation-test days are recorded for every returned cell, so their keys may fall
            // outside 1..pageCount.
            int day = DateHelper.daysBetween(this.startMillis, date) + 1;
            // Later puts overwrite earlier ones, so pregnant beats bleeding, and bleeding beats
            // the last-day, future and blocked codes for the same day.
            if (cell.isLastDay()) {
                if (date <= this.endMillis && date >= this.startMillis) {
                    if (cell.isBlocked()) {
                        this.cellTypes.put(day, 8);
                    } else {
                        this.cellTypes.put(day, 9);
                    }
                    // Cell values are stored only for last-day cells.
                    cellValues.put(day, cell.getCervicalTexture());
                }

            } else if (cell.isFuture() || cell.isBlocked()) {
                if (date <= this.endMillis && date >= this.startMillis) {
                    if (date >= periodStart) {
                        if (!cell.isBlocked()) {
                            this.cellTypes.put(day, 5);
                        } else {
                            this.cellTypes.put(day, 4);
                        }
                    } else {
                        if (!cell.isBlocked()) {
                            this.cellTypes.put(day, 1);
                        } else {
                            this.cellTypes.put(day, 0);
                        }
                    }
                }
            }
            if (cell.isBleeding() && date <= this.endMillis && date >= this.startMillis) {
                if (date >= periodStart) {
                    this.cellTypes.put(day, 6);
                } else {
                    this.cellTypes.put(day, 2);
                }
            }
            if (cell.isPregnant() && date <= this.endMillis && date >= this.startMillis) {
                if (date >= periodStart) {
                    this.cellTypes.put(day, 7);
                } else {
                    this.cellTypes.put(day, 3);
                }
            }
            Note note = cell.getNote();
            // A zero temperature counts as not recorded; others are converted to the user's unit
            // and format before storing.
            if (note.getTemperature() != 0) {
                temperatures.put(day, (float) UnitConverter.formatTemperature(note.getTemperature(), SettingsUtils.getTempUnit(context), SettingsUtils.getTempPrecision(context)));
            }
            if (note.isIntimate()) {
                noteDays.add(day);
            }
            if (note.getOvulationTest() != 0) {
                markedDays.add(day);
            }

            notes.put(day, note);
        }

        // Seeding both extremes with the baseline keeps it inside the chart range even when every
        // reading is above or below it.
        baseTemp = temperatureUnit == 0 ? 36.7f : 98f;
        float maxTemp = baseTemp;
        float minTemp = baseTemp;
        for (int day : temperatures.keySet()) {
            float temperature = temperatures.get(day);
            if (maxTemp < temperature) {
                maxTemp = temperature;
            }
            if (minTemp > temperature || minTemp == 0) {
                minTemp = temperature;
            }
        }

        // Half the spread, at least 0.3 for unit 0 and 1 otherwise, pads each side by twice that.
        float _dif = (maxTemp - minTemp) / 2;
        float dif;
        if (temperatureUnit == 0) {
            dif = Math.max(_dif, 0.3f);
        } else {
            dif = Math.max(_dif, 1f);
        }

        if (maxTemp == 0) {
            this.maxTemp = temperatureUnit == 0 ? 40.2f : 104f;
            this.minTemp = temperatureUnit == 0 ? 36 : 97;
        } else {
            this.maxTemp = maxTemp + 2 * dif;
            this.minTemp = minTemp - 2 * dif;
            // The span is forced to exactly seven one-decimal steps, with the step rounded up. For
            // example, readings of 36.5 and 37.1 give dif 0.3, a padded range of 35.9 to 37.7, a
            // gap of ceil(1.8 / 7) = 0.3, and a final top of 35.9 + 2.1 = 38.0.
            float gap = new BigDecimal((this.maxTemp - this.minTemp) / 7f).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
            this.minTemp = new BigDecimal(this.minTemp).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            this.maxTemp = this.minTemp + gap * 7;
        }

        // Number of day columns across the screen; it sets the page width below.
        rowCount = 35;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        density = metrics.density;
        Paint paint = new Paint();
        paint.setTypeface(TypefaceCache.getInstance().getRegularTypeface());
        paint.setTextSize(UnitConverter.spToPx(10f, context));
        // Label column width: the text "88.88" at 10sp plus 16.5 dp of padding. The rest of the
        // screen is split into 35 columns, so a 1080 px screen with a 100 px label column gives
        // 980 / 35 = 28 px per day.
        double dis = paint.measureText("88.88") + 7 * density + 9.5 * density;
        contentWidth = (int) dis;
        pageWidth = (metrics.widthPixels - contentWidth) / rowCount;
    }

    public LinkedHashMap<Integer, Float> getTemperatures() {
        return temperatures;
    }

    public float getDensity() {
        return density;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public ArrayList<Integer> getMarkedNoteDays() {
        return noteDays;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public float getChartTop() {
        return maxTemp;
    }

    public HashMap<Integer, Integer> getPageStates() {
        return pageStates;
    }

    public float getChartBottom() {
        return minTemp;
    }

    public LinkedHashMap<Integer, Note> getNotes() {
        return notes;
    }

    public ArrayList<Integer> getMarkedDays() {
        return markedDays;
    }

    public LinkedHashMap<Integer, Integer> getCellTypes() {
        return cellTypes;
    }

    public LinkedHashMap<Integer, Integer> getCellValues() {
        return cellValues;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public float getBaseTemp() {
        return baseTemp;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }
}
