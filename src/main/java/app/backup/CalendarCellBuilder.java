/*
 * Builds the per-day cells of a month calendar from the recorded periods: bleeding days, predicted
 * future cycles, fertile window, ovulation, pregnancy days and the user's notes. getCells widens
 * the requested range to whole months and calls buildCells for the period-derived cells. It then
 * walks every day of the range, filling gaps with plain cells and overlaying pregnancy state,
 * notes, ovulation tests and prediction flags. buildCells also fills the two static cycle-day
 * maps. getCells copies them into the instance maps and clears them at its end, so they only hold
 * data for one getCells call at a time. getCell answers a single date without building a range.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class CalendarCellBuilder {
    /**
     * Static and shared by all instances: an ISO-style date key maps to its 1-based cycle day
     * number. The first value written for a key is kept, and the map is emptied at the end of
     * getCells.
     */
    private static HashMap<String, Integer> ovulationDays = new HashMap<>();
    private static HashMap<String, Integer> fertileDays = new HashMap<>();
    /**
     * Keyed by the 1-based position of a day counted from the month start used in getCells, with
     * the cycle day number copied from the static map as value. Cleared at the start of every
     * getCells call.
     */
    public HashMap<Integer, Integer> ovulationDayByCell = new HashMap<>();
    public HashMap<Integer, Integer> fertileDayByCell = new HashMap<>();

    /**
     * Returns cells keyed by formatted date in insertion order for the periods overlapping [from,
     * to]: bleeding days first, then the fertile window. Returns an empty map when no period is
     * recorded. Index 0 of getAllPeriods is taken as the latest recorded period.
     */
    private static LinkedHashMap<String, Cell> buildCells(Context context, long from, long to) {
        LinkedHashMap<String, Cell> cells = new LinkedHashMap<>();
        if (PeriodSettings.getInstance().getAllPeriods(context).size() == 0) {
            return cells;
        }
        ArrayList visiblePeriods = new ArrayList();
        ArrayList<PeriodCompat> periods = new ArrayList<>(PeriodSettings.getInstance().getAllPeriods(context));
        PeriodCompat latest = PeriodSettings.getInstance().getAllPeriods(context).get(0);
        // Counts whole cycles, not days, by integer division of the millisecond gap by the cycle
        // length in milliseconds. For example, a 28-day cycle with the range end 73 days after the
        // latest start gives 2. A zero cycle gives 0 instead of dividing by zero.
        long daysBetween = latest.getCycle() != 0 ? (to - latest.getStart()) / (((long) latest.getCycle()) * 86400000) : 0;
        // Prepend predicted cycles that start after the latest recorded one, up to the end of the range
        if (!latest.isPregnancy() && daysBetween > 0) {
            int averageCycleLength = -PeriodCalculator.getAveragePeriodLength(context);
            int i = 0;
            while (((long) i) < daysBetween) {
                PeriodCompat predicted = new PeriodCompat();
                // Each prediction chains from the current head of the list, which is the previous
                // prediction. With a 28-day cycle starting on Jan 1, two iterations add Jan 29 and
                // then Feb 26 at the front, keeping the list newest first.
                PeriodCompat first = periods.get(0);
                predicted.setStart(DateHelper.shiftDays(first.getStart(), first.getCycle()));
                predicted.setPeriod(averageCycleLength);
                predicted.setCycle(first.getCycle());
                periods.add(0, predicted);
                i++;
            }
        }
        int size = periods.size();
        for (int i = 0; i < size; i++) {
            long start = periods.get(i).getStart();
            // A period is visible when its last bleeding day reaches from and its start is not
            // after to. The length is used as an absolute value here and below.
            if (DateHelper.shiftDays(start, Math.abs(periods.get(i).getPeriodOrZero(true))) >= from && start <= to) {
                visiblePeriods.add(periods.get(i));
            }
        }
        for (int i = 0; i < visiblePeriods.size(); i++) {
            PeriodCompat period = (PeriodCompat) visiblePeriods.get(i);
            Cell cell = new Cell();
            cell.getNote().setDate(period.getStart());
            cell.getNote().setUid(SettingsUtils.getUid(context));
            cell.setPeriod(true);
            cell.setPeriodStart(true);
            if (Math.abs(period.getPeriodOrZero(true)) == 1) {
                cell.setPeriodEnd(true);
            }
            cell.setPregnancy(period.isPregnancy());
            boolean isPredicted = false;
            // Only the predictions prepended above can start after the latest recorded period.
            if (period.getStart() > latest.getStart()) {
                cell.setPredicted(true);
                isPredicted = true;
            }
            cells.put(DateHelper.formatIsoDate(period.getStart()), cell);
            int periodDays = Math.abs(period.getPeriodOrZero(true));
            if (period.isPregnancy()) {
                periodDays = Math.min(periodDays, period.getCycle());
            }
            // Adds periodDays - 1 following days, and the last of them carries the period end
            // flag. For example, 5 bleeding days from Mar 1 add Mar 2 to Mar 5, with Mar 5 as the
            // end. With a length of 1 nothing is added, because the start cell already has the end
            // flag.
            for (int day = 0; day < periodDays - 1; day++) {
                Cell dayCell = new Cell();
                dayCell.setPeriod(true);
                dayCell.setPredicted(isPredicted);
                dayCell.setPregnancy(period.isPregnancy());
                long date = DateHelper.shiftDays(period.getStart(), day + 1);
                if (day == periodDays - 2) {
                    dayCell.setPeriodEnd(true);
                    if (period.isPregnancy() && period.getCycle() <= periodDays) {
                        dayCell.setCycleEnd(true);
                    }
                }
                dayCell.getNote().setDate(date);
                dayCell.getNote().setUid(SettingsUtils.getUid(context));
                cells.put(DateHelper.formatIsoDate(date), dayCell);
            }
            long periodStart = period.getStart();
            long cycleEnd = DateHelper.shiftDays(periodStart, period.getCycle());
            // The range start moves back five more days for every visible period
            from -= 432000000;
            // Only cycles that overlap the widened range record cycle-day numbers. firstDay skips
            // the days before from, and lastDay stops at to. Day offset d becomes cycle day d + 1,
            // so the period start is cycle day 1.
            if (cycleEnd >= from && periodStart <= to) {
                int lastDay = period.getCycle();
                int firstDay = periodStart <= from ? DateHelper.daysBetween(periodStart, from) : 0;
                if (cycleEnd > to) {
                    lastDay = DateHelper.daysBetween(periodStart, to) + 1;
                }
                for (int day = firstDay; day < lastDay; day++) {
                    long date = DateHelper.shiftDays(period.getStart(), day);
                    if (date >= from && date <= to) {
                        String key = DateHelper.formatDateAfterDays(period.getStart(), day);
                        // Periods are visited newest first, so where cycles overlap, the newer
                        // cycle's numbering is the one kept.
                        if (!ovulationDays.containsKey(key)) {
                            ovulationDays.put(key, Integer.valueOf(day + 1));
                        }
                    }
                }
                for (int day = firstDay; day < lastDay; day++) {
                    long date = DateHelper.shiftDays(period.getStart(), day);
                    if (date >= from && date <= to) {
                        String key = DateHelper.formatDateAfterDays(period.getStart(), day);
                        if (!fertileDays.containsKey(key)) {
                            fertileDays.put(key, Integer.valueOf(day + 1));
                        }
                    }
                }
            }
            if (!period.isPregnancy()) {
                int lutealLength = SettingsUtils.getOvulationLength(context);
                int cycle = period.getCycle();
                int bleedingDays = Math.abs(period.getPeriodOrZero(true));
                // ovulationIndex counts days after the period start: a 28-day cycle with a 14-day
                // luteal phase gives day 14. The window is skipped for cycles under 21 days, or
                // when ovulation would fall inside the bleeding days.
                int ovulationIndex = cycle - lutealLength;
                if (cycle >= 21 && ovulationIndex >= bleedingDays) {
                    // Walks from three days after ovulation back to four days before it
                    for (int offset = 0; offset < 8; offset++) {
                        // With ovulationIndex 14 and 5 bleeding days, offsets 0 to 7 visit days 17
                        // down to 10. Only days after the period end and not past the cycle end
                        // are marked.
                        long date = DateHelper.shiftDays(period.getStart(), (ovulationIndex + 3) - offset);
                        if (date > period.getPeriodEnd() && date <= period.getCycleEnd()) {
                            Cell fertileCell;
                            // An existing bleeding or earlier cell gets the new flags added to it.
                            // A new cell takes its pregnancy and predicted state from the period.
                            if (cells.containsKey(DateHelper.formatIsoDate(date))) {
                                fertileCell = cells.get(DateHelper.formatIsoDate(date));
                            } else {
                                fertileCell = new Cell();
                                fertileCell.getNote().setDate(date);
                                fertileCell.getNote().setUid(SettingsUtils.getUid(context));
                                fertileCell.setPregnancy(period.isPregnancy());
                                if (period.getCycleEnd() == date) {
                                    fertileCell.setCycleEnd(true);
                                }
                                fertileCell.setPredicted(isPredicted);
                            }
                            // Offset 0, the latest visited day, ends the window. A luteal phase
                            // shorter than 4 days moves the end to a higher offset, closer to
                            // ovulation. With luteal 14, max(0, -10) is 0, so day 17 ends the
                            // window.
                            if (offset == Math.max(0, 4 - lutealLength)) {
                                fertileCell.setFertileEnd(true);
                                fertileCell.setFertile(true);
                            }
                            // Keeps the window start off the bleeding days. In the example, 14 - 5
                            // + 3 = 12, so the start is offset min(7, 12) = 7, which is day 10.
                            // With ovulationIndex 6 and 5 bleeding days it is 4, which is day 5,
                            // the first day after bleeding.
                            int lastFertileOffset = (ovulationIndex - bleedingDays) + 3;
                            if (offset == Math.min(7, lastFertileOffset)) {
                                fertileCell.setFertileStart(true);
                                fertileCell.setFertile(true);
                            }
                            // Offset 3 is ovulation, with chance 3. Offsets up to
                            // lastFertileOffset are fertile: lower offsets lie after ovulation and
                            // higher ones before it. Offset 2, the day after ovulation, also gets
                            // chance 3, and the others get 2. Cells beyond lastFertileOffset are
                            // not stored.
                            if (offset == 3) {
                                fertileCell.setOvulation(true);
                                fertileCell.setPregnancyChance(3);
                                cells.put(DateHelper.formatIsoDate(date), fertileCell);
                            } else if (offset <= lastFertileOffset) {
                                if (offset < 3) {
                                    fertileCell.setAfterOvulation(true);
                                } else {
                                    fertileCell.setBeforeOvulation(true);
                                }
                                fertileCell.setFertile(true);
                                if (offset == 2) {
                                    fertileCell.setPregnancyChance(3);
                                } else {
                                    fertileCell.setPregnancyChance(2);
                                }
                                cells.put(DateHelper.formatIsoDate(date), fertileCell);
                            }
                        }
                    }
                }
            }
        }
        return cells;
    }

    /**
     * Returns one cell per day, from the first day of from's month to the last day of to's month,
     * each with a 1-based dayIndex in date order. For example, from and to both in a 28-day
     * February give 28 cells.
     */
    public ArrayList<Cell> getCells(Context context, long from, long to) {
        long cycleEnd;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(from);
        // The Calendar fields are day of month (5), hour of day (11), minute (12), second (13) and
        // millisecond (14). Together they snap the start to midnight on the 1st.
        startCalendar.set(5, 1);
        startCalendar.set(11, 0);
        startCalendar.set(12, 0);
        startCalendar.set(13, 0);
        startCalendar.set(14, 0);
        long monthStart = startCalendar.getTimeInMillis();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(to);
        endCalendar.getTimeInMillis();
        // Sets the last day of to's month at midnight, so the final day is included in the day
        // count.
        endCalendar.set(5, endCalendar.getActualMaximum(5));
        endCalendar.set(11, 0);
        endCalendar.set(12, 0);
        endCalendar.set(13, 0);
        endCalendar.set(14, 0);
        long monthEnd = endCalendar.getTimeInMillis();
        HashMap cellsByDate = new HashMap();
        int size = PeriodSettings.getInstance().getAllPeriods(context).size();
        if (size > 0) {
            // Period cells are only built when the month end reaches the oldest period, at index
            // size - 1. The start is widened by 172800000 ms, which is two days. When that widened
            // start lies after the oldest period, the value from findNextPeriodStart is passed as
            // from instead.
            if (monthEnd >= PeriodSettings.getInstance().getAllPeriods(context).get(size - 1).getStart()) {
                if (monthStart - 172800000 <= PeriodSettings.getInstance().getAllPeriods(context).get(size - 1).getStart()) {
                    cellsByDate = buildCells(context, monthStart - 172800000, monthEnd);
                } else {
                    cellsByDate = buildCells(context, PeriodCalculator.findNextPeriodStart(context, monthStart - 172800000, monthEnd), monthEnd);
                }
            }
        }
        ArrayList<Cell> arrayList = new ArrayList<>();
        // Notes are loaded from two days before the month, so the previous-day lookup for the
        // first cell below can find its note.
        HashMap<String, Note> notes = PeriodCalculator.loadNotes(context, monthStart - 172800000, monthEnd);
        ovulationDayByCell.clear();
        fertileDayByCell.clear();
        if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0) {
            // The latest start plus its cycle; days after it are flagged as predicted below. With
            // no periods, every day is flagged as predicted.
            cycleEnd = DateHelper.shiftDays(PeriodSettings.getInstance().getAllPeriods(context).get(0).getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(0).getCycle());
        } else {
            cycleEnd = 0;
        }
        int dayCount = DateHelper.daysBetween(monthStart, monthEnd) + 1;
        boolean markNext = false;
        int i = 0;
        while (i < dayCount) {
            long date = DateHelper.shiftDays(monthStart, i);
            String key = DateHelper.formatIsoDate(date);
            Cell cell = cellsByDate.containsKey(key) ? (Cell) cellsByDate.get(key) : new Cell();
            if (!cellsByDate.containsKey(key)) {
                cell.getNote().setDate(date);
                cell.getNote().setUid(SettingsUtils.getUid(context));
                // Scans from the oldest period to the newest, so where cycles overlap, the newest
                // matching period sets the final pregnancy flag. pregnancyDays counts days since
                // the start, which is 0 on the start day.
                for (int index = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; index >= 0; index--) {
                    PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(context).get(index);
                    if (date >= period.getStart() && date < DateHelper.shiftDays(period.getStart(), period.getCycle())) {
                        cell.setPregnancy(period.isPregnancy());
                        if (period.isPregnancy()) {
                            cell.setPregnancyDays(Math.max(0, DateHelper.daysBetween(period.getStart(), date)));
                        }
                        if (period.getCycleEnd() == date) {
                            cell.setCycleEnd(true);
                        }
                    }
                }
            } else {
                // Applies the same pregnancy and cycle-end overlay to cells that came from
                // buildCells, keeping their period and fertile flags.
                for (int index = PeriodSettings.getInstance().getAllPeriods(context).size() - 1; index >= 0; index--) {
                    PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(context).get(index);
                    if (date >= period.getStart() && date < DateHelper.shiftDays(period.getStart(), period.getCycle())) {
                        cell.setPregnancy(period.isPregnancy());
                        if (period.isPregnancy()) {
                            cell.setPregnancyDays(Math.max(0, DateHelper.daysBetween(period.getStart(), date)));
                        }
                        if (period.getCycleEnd() == date) {
                            cell.setCycleEnd(true);
                        }
                    }
                }
            }
            // A stored note replaces the cell's generated note, including its date and user id.
            if (notes.containsKey(key)) {
                cell.setNote(notes.get(key));
            }
            // The day after a positive ovulation test is marked as well
            if (markNext) {
                cell.setPregnancyChance(3);
                markNext = false;
            }
            // For the first grid day, a positive test on the previous day, which lies outside the
            // grid, still raises this day's chance.
            if (i == 0) {
                Calendar previousDay = Calendar.getInstance();
                previousDay.setTimeInMillis(date);
                previousDay.set(11, 0);
                previousDay.set(12, 0);
                previousDay.set(13, 0);
                previousDay.set(14, 0);
                previousDay.add(5, -1);
                Note note = notes.get(DateHelper.formatIsoDate(previousDay.getTimeInMillis()));
                if (note != null && note.getOvulationTest() == 1) {
                    cell.setPregnancyChance(3);
                }
            }
            Note note2 = notes.get(key);
            // An ovulation test value of 1 sets chance 3 on this day, and markNext carries it to
            // the next day.
            if (note2 != null && note2.getOvulationTest() == 1) {
                cell.setPregnancyChance(3);
                markNext = true;
            }
            int dayNumber = i + 1;
            cell.setDayIndex(dayNumber);
            arrayList.add(cell);
            if (cycleEnd != 0) {
                if (cycleEnd < date) {
                    cell.setPredicted(true);
                }
            } else {
                cell.setPredicted(true);
            }
            // Looked up by formatted date and stored under the cell's 1-based position counted
            // from monthStart.
            if (ovulationDays.containsKey(key)) {
                this.ovulationDayByCell.put(Integer.valueOf(DateHelper.daysBetween(monthStart, cell.getNote().getDate()) + 1), ovulationDays.get(key));
            }
            if (fertileDays.containsKey(key)) {
                this.fertileDayByCell.put(Integer.valueOf(DateHelper.daysBetween(monthStart, cell.getNote().getDate()) + 1), fertileDays.get(key));
            }
            i = dayNumber;
        }
        // buildCells keeps the first value per key, so entries left here would shadow the next
        // call's numbers.
        ovulationDays.clear();
        fertileDays.clear();
        return arrayList;
    }

    /**
     * Builds one cell for date. Dates from the oldest start to the latest start plus its cycle get
     * period flags, later dates are only marked as predicted, and earlier dates get no flags.
     * Equality checks need date to match the stored starts and ends to the millisecond.
     */
    public static Cell getCell(Context context, long date) {
        Cell cell = new Cell();
        int size = PeriodSettings.getInstance().getAllPeriods(context).size();
        if (size > 0) {
            try {
                if (date >= PeriodSettings.getInstance().getAllPeriods(context).get(size - 1).getStart()) {
                    if (date <= DateHelper.shiftDays(PeriodSettings.getInstance().getAllPeriods(context).get(0).getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(0).getCycle())) {
                        // Newest period first; stops at the period the date falls into
                        for (int i = 0; i < size; i++) {
                            PeriodCompat period = PeriodSettings.getInstance().getAllPeriods(context).get(i);
                            // Pregnancy is overwritten for each period visited, so its final value
                            // comes from the period containing the date. A cycle-end match on any
                            // visited period stays set.
                            cell.setPregnancy(period.isPregnancy());
                            if (period.getCycleEnd() == date) {
                                cell.setCycleEnd(true);
                            }
                            long start = period.getStart();
                            if (date >= start) {
                                // On the start day a zero getPeriodOrZero(false) also marks the
                                // period end. Later days before periodEnd are bleeding days. The
                                // end day gets the end flag only when the length is not negative.
                                // dayIndex is 1-based from the start.
                                if (date == start) {
                                    cell.setPeriodStart(true);
                                    cell.setPeriod(true);
                                    if (period.getPeriodOrZero(false) == 0) {
                                        cell.setPeriodEnd(true);
                                    }
                                    cell.getNote().setDate(period.getStart());
                                    cell.setDayIndex(DateHelper.daysBetween(start, date) + 1);
                                } else if (date < period.getPeriodEnd()) {
                                    cell.setPeriod(true);
                                    cell.setDayIndex(DateHelper.daysBetween(start, date) + 1);
                                } else if (date == period.getPeriodEnd()) {
                                    if (period.getPeriodOrZero(false) >= 0) {
                                        cell.setPeriodEnd(true);
                                    }
                                    cell.setPeriod(true);
                                    cell.setDayIndex(DateHelper.daysBetween(start, date) + 1);
                                }
                                break;
                            }
                        }
                    } else {
                        cell.setPredicted(true);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // A stored note replaces the default one. Otherwise the note date is set unless the start
        // branch already set it to the same start, and the user id is always filled in.
        Note note = DataAccess.getNote(context, date);
        if (note != null) {
            cell.setNote(note);
        } else {
            if (!cell.isPeriodStart()) {
                cell.getNote().setDate(date);
            }
            cell.getNote().setUid(SettingsUtils.getUid(context));
        }
        return cell;
    }
}
