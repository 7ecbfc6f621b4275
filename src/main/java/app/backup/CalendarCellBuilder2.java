/*
 * Turns the stored period list into one calendar cell per day, marking period days, predicted
 * periods, fertile and ovulation days, pregnancy days and saved notes. getCells widens the
 * requested span to whole months and asks buildCellMap for period and fertile-window cells keyed
 * by ISO date string. It then walks every day of the span, reusing a map cell or creating a blank
 * one, and layers on pregnancy, cycle-end, note and ovulation-test marks. Both methods read the
 * PeriodSettings singleton list many times and treat index 0 as the newest period and the last
 * index as the oldest.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class CalendarCellBuilder2 {

    /**
     * Returns cells only for days covered by a real or predicted period, or by its fertile window.
     * An empty period list gives an empty map. A later put for the same date replaces the earlier
     * cell but keeps that key's original position in the LinkedHashMap.
     */
    private static LinkedHashMap<String, Cell> buildCellMap(Context context, long rangeStart, long rangeEnd) {
        LinkedHashMap<String, Cell> linkedHashMap = new LinkedHashMap<>();
        if (PeriodSettings.getInstance().getAllPeriods(context).size() == 0) {
            return linkedHashMap;
        }
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList(PeriodSettings.getInstance().getAllPeriods(context));
        PeriodCompat periodCompat = (PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(0);
        // Counts whole cycles from the newest period's start to rangeEnd, with integer division.
        // Example: cycle 28 days and rangeEnd 60 days after that start gives 60 / 28 = 2 predicted
        // periods. A zero cycle skips the division and predicts none.
        long cycle = periodCompat.getCycle() != 0 ? (rangeEnd - periodCompat.getStart()) / (periodCompat.getCycle() * 86400000L) : 0;
        if (!periodCompat.isPregnancy() && cycle > 0) {
            // Predicted periods are put in front of the list, one per elapsed cycle.
            int averageCycleLength = -PeriodCalculator.getAveragePeriodLength(context);
            for (int added = 0; added < cycle; added++) {
                PeriodCompat periodCompat2 = new PeriodCompat();
                PeriodCompat periodCompat3 = (PeriodCompat) arrayList2.get(0);
                // Each prediction starts one cycle after the current head of the list, and it then
                // becomes the new head, so the predictions chain forward. Example: head on day 0
                // with cycle 28 gives day 28, then day 56.
                periodCompat2.setStart(DateHelper.shiftDays(periodCompat3.getStart(), periodCompat3.getCycle()));
                periodCompat2.setPeriod(averageCycleLength);
                periodCompat2.setCycle(periodCompat3.getCycle());
                arrayList2.add(0, periodCompat2);
            }
        }
        int size = arrayList2.size();
        for (int index = 0; index < size; index++) {
            long start = ((PeriodCompat) arrayList2.get(index)).getStart();
            // Keeps only periods that overlap the range: the period's last day must not be before
            // rangeStart, and its start must not be after rangeEnd.
            if (DateHelper.shiftDays(start, Math.abs(((PeriodCompat) arrayList2.get(index)).getPeriodOrZero(true))) >= rangeStart) {
                if (start <= rangeEnd) {
                    arrayList.add(arrayList2.get(index));
                }
            }
        }
        for (int periodIndex = 0; periodIndex < arrayList.size(); periodIndex++) {
            PeriodCompat periodCompat4 = (PeriodCompat) arrayList.get(periodIndex);
            Cell cell = new Cell();
            cell.getNote().setDate(periodCompat4.getStart());
            cell.getNote().setUid(SettingsUtils.getUid(context));
            cell.setFuture(true);
            cell.setBlocked(true);
            // setPast marks the last day of a period run. A one-day period gets it on its start
            // cell; for longer runs the loop below sets it on the final added day.
            if (Math.abs(periodCompat4.getPeriodOrZero(true)) == 1) {
                cell.setPast(true);
            }
            cell.setPregnancy(periodCompat4.isPregnancy());
            boolean afterFirst = false;
            // Compares against the stored head, not the extended list, so only the chained
            // predictions are later and count as predicted.
            if (periodCompat4.getStart() > periodCompat.getStart()) {
                cell.setPredicted(true);
                afterFirst = true;
            }
            linkedHashMap.put(DateHelper.formatIsoDate(periodCompat4.getStart()), cell);
            int abs = Math.abs(periodCompat4.getPeriodOrZero(true));
            if (periodCompat4.isPregnancy()) {
                // A pregnancy run is cut to its cycle length.
                abs = Math.min(abs, periodCompat4.getCycle());
            }
            int dayOffset = 0;
            // Adds the days after the start, up to the run's length. Example: length 5 makes
            // dayOffset 0 to 3, which covers start+1 to start+4, and dayOffset 3 (abs - 2) gets
            // the past mark.
            while (dayOffset < abs - 1) {
                Cell cell2 = new Cell();
                cell2.setFuture(true);
                cell2.setPredicted(afterFirst);
                cell2.setPregnancy(periodCompat4.isPregnancy());
                long shiftDays = DateHelper.shiftDays(periodCompat4.getStart(), dayOffset + 1);
                if (dayOffset == abs - 2) {
                    cell2.setPast(true);
                    // The cycle-end mark is set here only when the pregnancy run was cut to the
                    // full cycle.
                    if (periodCompat4.isPregnancy() && periodCompat4.getCycle() <= abs) {
                        cell2.setCycleEnd(true);
                    }
                }
                cell2.getNote().setDate(shiftDays);
                cell2.getNote().setUid(SettingsUtils.getUid(context));
                linkedHashMap.put(DateHelper.formatIsoDate(shiftDays), cell2);
                dayOffset++;
            }
            long start2 = periodCompat4.getStart();
            long shiftDays2 = DateHelper.shiftDays(start2, periodCompat4.getCycle());
            // This subtracts five days (5 × 86400000 ms), and it runs inside the per-period loop,
            // so each processed period moves rangeStart back by another five days.
            rangeStart -= 432000000L;
            if (shiftDays2 >= rangeStart && start2 <= rangeEnd) {
                int cycle2 = periodCompat4.getCycle();
                int daysBetween = start2 <= rangeStart ? DateHelper.daysBetween(start2, rangeStart) : 0;
                if (shiftDays2 >= rangeEnd) {
                    cycle2 = DateHelper.daysBetween(start2, rangeEnd);
                }
                for (int day = daysBetween; day < cycle2; day++) {
                    long shiftDays3 = DateHelper.shiftDays(periodCompat4.getStart(), day);
                    if (shiftDays3 >= rangeStart && shiftDays3 <= rangeEnd) {
                        DateHelper.formatDateAfterDays(periodCompat4.getStart(), day);
                    }
                }
            }
            if (!periodCompat4.isPregnancy()) {
                // Applies only to non-pregnancy periods with a cycle of at least 21 days whose
                // offset does not fall inside the period itself.
                int leadDays = SettingsUtils.getOvulationLength(context);
                int cycle3 = periodCompat4.getCycle();
                int abs2 = Math.abs(periodCompat4.getPeriodOrZero(true));
                int offset = cycle3 - leadDays;
                if (cycle3 >= 21) {
                    if (offset >= abs2) {
                        // Eight days around the computed offset are marked, the fourth one as the fertile day.
                        for (int step = 0; step < 8; step++) {
                            // Step 0 is offset+3 days after the start and step 7 is offset-4.
                            // Example: cycle 28, lead 14 and period 5 give offset 14, covering day
                            // 17 down to day 10.
                            long shiftDays4 = DateHelper.shiftDays(periodCompat4.getStart(), (offset + 3) - step);
                            // Keeps only dates after the period end and no later than the cycle
                            // end. Dates already in the map keep that cell, so period cells gain
                            // the fertile flags.
                            if (shiftDays4 > periodCompat4.getPeriodEnd() && shiftDays4 <= periodCompat4.getCycleEnd()) {
                                Cell cell3;
                                if (linkedHashMap.containsKey(DateHelper.formatIsoDate(shiftDays4))) {
                                    cell3 = linkedHashMap.get(DateHelper.formatIsoDate(shiftDays4));
                                } else {
                                    cell3 = new Cell();
                                    cell3.getNote().setDate(shiftDays4);
                                    cell3.getNote().setUid(SettingsUtils.getUid(context));
                                    cell3.setPregnancy(periodCompat4.isPregnancy());
                                    if (periodCompat4.getCycleEnd() == shiftDays4) {
                                        cell3.setCycleEnd(true);
                                    }
                                    cell3.setPredicted(afterFirst);
                                }
                                // With a lead of 4 or more this is step 0, the latest date in the
                                // window. With the example's lead of 14 that is day 17.
                                if (step == Math.max(0, 4 - leadDays)) {
                                    cell3.setSpotting(true);
                                    cell3.setFertile(true);
                                }
                                // A step above lastStep would date before day abs2 of the cycle.
                                // In the example, 14 - 5 + 3 = 12, so min(7, 12) = 7 puts the
                                // ovulation-day mark on day 10.
                                int lastStep = (offset - abs2) + 3;
                                if (step == Math.min(7, lastStep)) {
                                    cell3.setOvulationDay(true);
                                    cell3.setFertile(true);
                                }
                                if (step == 3) {
                                    cell3.setOvulation(true);
                                    cell3.setCycleDay(3);
                                    linkedHashMap.put(DateHelper.formatIsoDate(shiftDays4), cell3);
                                } else if (step <= lastStep) {
                                    if (step < 3) {
                                        cell3.setIntercourse(true);
                                    } else {
                                        cell3.setHasNote(true);
                                    }
                                    cell3.setFertile(true);
                                    if (step == 2) {
                                        cell3.setCycleDay(3);
                                    } else {
                                        cell3.setCycleDay(2);
                                    }
                                    linkedHashMap.put(DateHelper.formatIsoDate(shiftDays4), cell3);
                                }
                            }
                        }
                    }
                }
            }
        }
        return linkedHashMap;
    }

    /**
     * Fills every day from the first of startMillis's month to the last of endMillis's month,
     * inclusive.
     */
    public ArrayList<Cell> getCells(Context context, long startMillis, long endMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        // Calendar fields 5, 11, 12, 13 and 14 are DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and
        // MILLISECOND, so this moves to midnight on the first of the month.
        calendar.set(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        long timeInMillis = calendar.getTimeInMillis();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(endMillis);
        calendar2.getTimeInMillis();
        // Moves to midnight on the last day of the end month, whatever its length.
        calendar2.set(5, calendar2.getActualMaximum(5));
        calendar2.set(11, 0);
        calendar2.set(12, 0);
        calendar2.set(13, 0);
        calendar2.set(14, 0);
        long timeInMillis3 = calendar2.getTimeInMillis();
        HashMap linkedHashMap = new HashMap();
        int periodCount = PeriodSettings.getInstance().getAllPeriods(context).size();
        if (periodCount > 0) {
            ArrayList<PeriodCompat> allPeriods = PeriodSettings.getInstance().getAllPeriods(context);
            int size = periodCount - 1;
            // Period cells are built only when the span reaches the oldest stored period.
            // Otherwise the map stays empty and every day gets a blank cell.
            if (timeInMillis3 >= allPeriods.get(size).getStart()) {
                // Looks two days (172800000 ms) before the first shown day, so runs and fertile
                // windows that start just before the month still mark it.
                long rangeStart = timeInMillis - 172800000L;
                if (rangeStart <= ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(size)).getStart()) {
                    linkedHashMap = buildCellMap(context, rangeStart, timeInMillis3);
                } else {
                    // When the widened start lies after the oldest period,
                    // PeriodCalculator.findNextPeriodStart chooses the lower bound instead.
                    linkedHashMap = buildCellMap(context, PeriodCalculator.findNextPeriodStart(context, rangeStart, timeInMillis3), timeInMillis3);
                }
            }
        }
        ArrayList<Cell> arrayList = new ArrayList<>();
        // Notes are loaded over the same widened span, so the day before the first shown day can
        // be checked at dayIndex 0.
        HashMap<String, Note> loadNotes = PeriodCalculator.loadNotes(context, timeInMillis - 172800000L, timeInMillis3);
        // This is the end of the newest period's cycle, or 0 when there are no periods; it drives
        // the predicted flag below.
        long shiftDays = PeriodSettings.getInstance().getAllPeriods(context).size() > 0 ? DateHelper.shiftDays(((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(0)).getStart(), ((PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(0)).getCycle()) : 0L;
        // The range is inclusive: a 30-day month gives daysBetween 29, plus 1, which is 30 cells.
        int dayCount = DateHelper.daysBetween(timeInMillis, timeInMillis3) + 1;
        int dayNumber = 0;
        int markNext = 0;
        for (int dayIndex = 0; dayIndex < dayCount; dayIndex++) {
            long shiftDays2 = DateHelper.shiftDays(timeInMillis, dayIndex);
            String formatIsoDate = DateHelper.formatIsoDate(shiftDays2);
            Cell cell;
            if (linkedHashMap.containsKey(formatIsoDate)) {
                cell = (Cell) linkedHashMap.get(formatIsoDate);
                // Walks from the oldest period to the newest. Every period containing the day
                // writes its flags, so index 0 is written last and its pregnancy value wins.
                for (int periodIndex = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; periodIndex >= 0; periodIndex--) {
                    PeriodCompat periodCompat = (PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(periodIndex);
                    long start = periodCompat.getStart();
                    if (shiftDays2 >= start && shiftDays2 < DateHelper.shiftDays(periodCompat.getStart(), periodCompat.getCycle())) {
                        cell.setPregnancy(periodCompat.isPregnancy());
                        if (periodCompat.isPregnancy()) {
                            cell.setPregnancyDays(Math.max(0, DateHelper.daysBetween(periodCompat.getStart(), shiftDays2)));
                        }
                        if (periodCompat.getCycleEnd() == shiftDays2) {
                            cell.setCycleEnd(true);
                        }
                    }
                }
            } else {
                Cell cell2 = new Cell();
                cell2.getNote().setDate(shiftDays2);
                cell2.getNote().setUid(SettingsUtils.getUid(context));
                for (int periodIndex = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; periodIndex >= 0; periodIndex--) {
                    PeriodCompat periodCompat2 = (PeriodCompat) PeriodSettings.getInstance().getAllPeriods(context).get(periodIndex);
                    if (shiftDays2 >= periodCompat2.getStart() && shiftDays2 < DateHelper.shiftDays(periodCompat2.getStart(), periodCompat2.getCycle())) {
                        cell2.setPregnancy(periodCompat2.isPregnancy());
                        if (periodCompat2.isPregnancy()) {
                            cell2.setPregnancyDays(Math.max(0, DateHelper.daysBetween(periodCompat2.getStart(), shiftDays2)));
                        }
                        if (periodCompat2.getCycleEnd() == shiftDays2) {
                            cell2.setCycleEnd(true);
                        }
                    }
                }
                cell = cell2;
            }
            if (loadNotes.containsKey(formatIsoDate)) {
                cell.setNote(loadNotes.get(formatIsoDate));
            }
            // A positive ovulation test on the previous day sets cycle day 3 on this day too, and
            // the carry then clears.
            if (markNext != 0) {
                cell.setCycleDay(3);
                markNext = 0;
            }
            // The carry cannot reach in from before the span, so the first day looks up the
            // previous day's note directly.
            if (dayIndex == 0) {
                Calendar calendar3 = Calendar.getInstance();
                calendar3.setTimeInMillis(shiftDays2);
                calendar3.set(11, 0);
                calendar3.set(12, 0);
                calendar3.set(13, 0);
                calendar3.set(14, 0);
                calendar3.add(5, -1);
                Note note = loadNotes.get(DateHelper.formatIsoDate(calendar3.getTimeInMillis()));
                if (note != null && note.getOvulationTest() == 1) {
                    cell.setCycleDay(3);
                }
            }
            Note note2 = loadNotes.get(formatIsoDate);
            if (note2 != null && note2.getOvulationTest() == 1) {
                cell.setCycleDay(3);
                markNext = 1;
            }
            dayNumber++;
            // Receives a running 1-based day number: the first of the month gets 1.
            cell.setCervicalPosition(dayNumber);
            arrayList.add(cell);
            // Days after the newest cycle's end are predicted. When there are no periods, every
            // day is.
            if (shiftDays != 0) {
                if (shiftDays < shiftDays2) {
                    cell.setPredicted(true);
                }
            } else {
                cell.setPredicted(true);
            }
        }
        return arrayList;
    }
}
