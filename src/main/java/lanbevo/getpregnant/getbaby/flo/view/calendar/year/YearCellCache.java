/*
 * Keeps one process-wide list of calendar cells for the year view, built on a background thread.
 * The list runs from the start of the last entry in getAllPeriods up to December 31 of next year.
 * getCells returns null while a load is running, so callers must treat null as not ready yet.
 * PeriodSettings.showNotes works as a request flag: loadCells returns at once unless it is set,
 * and a started load clears it. The static fields are written by the worker thread and are
 * volatile, so callers on other threads see the latest values.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.year;

import android.content.Context;

import app.period.config.PeriodSettings;
import app.backup.CalendarCellBuilder;

import java.util.ArrayList;
import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class YearCellCache {
    private static volatile ArrayList<Cell> cells;
    private static volatile boolean loading;

    public static ArrayList<Cell> getCells() {
        if (loading) {
            return null;
        } else {
            return cells;
        }
    }

    public static void loadCells(final Context context) {
        if (!PeriodSettings.getInstance().showNotes) {
            return;
        }

        if (loading) {
            return;
        }

        loading = true;
        PeriodSettings.getInstance().showNotes = false;
        // Clearing the old list means a caller never receives the previous data once a reload has
        // started.
        cells = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int periodCount = PeriodSettings.getInstance().getAllPeriods(context).size();

                if (periodCount == 0) {
                    // With no periods stored, the cache holds an empty list rather than null, so
                    // "no data" can be told apart from "still loading".
                    cells = new ArrayList<>();
                } else {
                    long firstDay = ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(periodCount - 1)).getStart();

                    Calendar calendar = Calendar.getInstance();
                    // Month 11 is December. Setting day 31 and then adding one year makes the end
                    // of the range December 31 of next year, with the current time of day kept.
                    calendar.set(Calendar.MONTH, 11);
                    calendar.set(Calendar.DAY_OF_MONTH, 31);

                    calendar.add(Calendar.YEAR, 1);

                    CalendarCellBuilder builder = new CalendarCellBuilder();
                    cells = builder.getCells(context, firstDay, calendar.getTimeInMillis());
                }

                // showNotes was cleared when this load started, so a request made while it ran
                // is kept for the next loadCells call.
                loading = false;
            }
        }).start();

    }
}
