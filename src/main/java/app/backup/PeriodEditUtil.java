/*
 * Keeps an editable per-day view of stored periods and writes it back to storage. buildDayMap
 * expands each stored PeriodCompat into a HashMap keyed by yyyymmdd day numbers, where each
 * NotificationSettings marks a period start (alarm flag), an end (sync flag), a plain day, or
 * hidden filler (visible false); a day with both flags is a one-day period. updateDay sends a
 * tapped day to editExistingDay when it already has an entry and to applyDayEdit when it does not,
 * and both can fall back on saveNote to open a new period before numberDays renumbers the day
 * modes. toggleDay adds or removes a plain entry without that logic. savePeriods reads the start
 * and end flags back into PeriodCompat records, deletes stored periods that no longer match, adds
 * new ones, and reloads PeriodSettings and PeriodCache.
 */
package app.backup;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.alarm.PeriodCache;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class PeriodEditUtil {

    /**
     * Tag sent with both diagnostic events logged through EventTracker.logSelectContent when a
     * neighbour search comes up empty.
     */
    private static String TAG = "PeriodEditUtil";

    /**
     * Keys come from DateHelper.dayToYmdNumber and keep calendar order when compared as longs, so
     * later methods find the first and last days with plain min and max. Each stored period adds
     * its own days. Pregnancy periods also add hidden days up to the end of their cycle and seven
     * inactive days before their start. After that, the days past the first listed period's cycle
     * up to a week after today get inactive padding, and so do record days further back than those
     * seven.
     */
    public static HashMap<Long, NotificationSettings> buildDayMap(Context context) {

        HashMap<Long, NotificationSettings> dayMap = new HashMap<Long, NotificationSettings>();
        // getAllPeriods is called on every pass and again inside the loop, and the index walks
        // that list, so its size and order must stay the same while the map is built.
        for (int i = 0; i < PeriodSettings.getInstance().getAllPeriods(context).size(); i++) {

            PeriodCompat currentPeriod = PeriodSettings.getInstance().getAllPeriods(context).get(i);
            // Pregnancy periods get the dirty flag. savePeriods turns that flag back into the
            // pregnancy flag, and applyDayEdit uses it to refuse to stretch or merge such a
            // period.
            boolean prediction = currentPeriod.isPregnancy();
            // The stored length may be negative. Its absolute value is the number of days, and the
            // sign turns into the pending flag on the last day, matching how savePeriods negates
            // the length for a pending end.
            int period = currentPeriod.getPeriodOrZero(true);

            if (prediction) {

                // Walks the whole cycle rather than only the period, so days past the period
                // length still get entries, hidden with visible false.
                for (int l = 0; l < currentPeriod.getCycle(); l++) {

                    NotificationSettings dayData = new NotificationSettings();
                    dayData.setDirty(true);
                    int periodCounter = Math.abs(period);

                    // Days inside the period get start, end or plain flags. With length 4, day 0
                    // is the start, day 3 the end, and days 1 and 2 carry neither flag.
                    if (l < periodCounter) {

                        // Day 0 is the start; for a period of length 1 it is also the end, so
                        // savePeriods reads it back as a one-day period.
                        if (l == 0) {

                            dayData.setAlarmEnabled(true);
                            if (period == 1) {

                                dayData.setSyncEnabled(true);

                            } else {
                                dayData.setSyncEnabled(false);
                            }

                        } else {

                            if (l == Math.abs(period) - 1) {

                                dayData.setAlarmEnabled(false);
                                dayData.setSyncEnabled(true);
                                dayData.setPending(period < 0);

                            } else {

                                dayData.setAlarmEnabled(false);
                                dayData.setSyncEnabled(false);
                            }
                        }

                    } else {
                        dayData.setVisible(false);
                    }

                    // Each day is offset from the period start with DateHelper.shiftDays and
                    // stored under its day number, so a later period covering the same day
                    // replaces this entry.
                    dayMap.put(DateHelper.dayToYmdNumber(DateHelper.shiftDays(currentPeriod.getStart(), l)), dayData);
                }

                // The seven days before a pregnancy start are marked inactive. An entry already
                // there from another period keeps its flags and only loses the active flag;
                // otherwise a new hidden entry is made.
                for (int j = 1; j < 8; j++) {

                    final long date = DateHelper.dayToYmdNumber(DateHelper.shiftDays(currentPeriod.getStart(), -j));
                    NotificationSettings dayData = new NotificationSettings();

                    if (dayMap.containsKey(date)) {
                        dayData = dayMap.get(date);
                    } else {
                        dayData.setVisible(false);
                    }

                    dayData.setActive(false);

                    dayMap.put(date, dayData);
                }

            } else {

                // Ordinary periods only get entries for their own days, with no dirty flag and no
                // trailing hidden days.
                for (int k = 0; k < Math.abs(period); k++) {

                    NotificationSettings dayData = new NotificationSettings();
                    if (k == 0) {

                        dayData.setAlarmEnabled(true);

                        if (period == 1) {

                            dayData.setSyncEnabled(true);

                        } else {
                            dayData.setSyncEnabled(false);
                        }

                    } else if (k == Math.abs(period) - 1) {

                        dayData.setAlarmEnabled(false);
                        dayData.setSyncEnabled(true);
                        dayData.setPending(period < 0);

                    } else {

                        dayData.setAlarmEnabled(false);
                        dayData.setSyncEnabled(false);
                    }

                    final long date = DateHelper.dayToYmdNumber(DateHelper.shiftDays(currentPeriod.getStart(), k));
                    dayMap.put(date, dayData);
                }
            }


        }

        // This padding reads index 0 of the period list, so that list must be non-empty whenever
        // settings report period data.
        if (SettingsUtils.hasPeriodData(context)) {

            long start = PeriodSettings.getInstance().getAllPeriods(context).get(0).getStart();
            long nextStart = PeriodSettings.getInstance().getAllPeriods(context).get(0).getCycleEnd();
            long today = DateHelper.getTodayStartMillis();
            PeriodSettings.getInstance().getClass();
            // Taking daysBetween as the day count from its first argument to its second, this is
            // the number of days from the first listed period's cycle end to a week after today. A
            // cycle end three days ago gives 10 inactive days; an end already beyond that point
            // gives zero or less, and the loop adds nothing.
            int daysBetween = DateHelper.daysBetween(nextStart, DateHelper.shiftDays(today, 7));

            for (int l = 1; l <=daysBetween; l++) {

                NotificationSettings dayData = new NotificationSettings();
                final long date = DateHelper.dayToYmdNumber(DateHelper.shiftDays(nextStart, l));

                if (dayMap.containsKey(date)) {
                    dayData = dayMap.get(date);
                } else {
                    dayData.setVisible(false);
                }

                dayData.setActive(false);
                dayMap.put(date, dayData);
            }

            // Pads the days from the first record date back past the seven already covered. With
            // the record date ten days before start, daysBetween2 is 10 and the loop writes
            // start-8 through start-10.
            long z = SettingsUtils.getFirstRecordDate(context);
            if (z < start) {

                int daysBetween2 = DateHelper.daysBetween(z, start);

                if (daysBetween2 > 7) {

                    for (int m = 1; m <= daysBetween2 - 7; m++) {

                        NotificationSettings dayData = new NotificationSettings();
                        final long dateKey = DateHelper.dayToYmdNumber(DateHelper.shiftDays(start, -7 - m));

                        if (dayMap.containsKey(dateKey)) {
                            dayData = dayMap.get(dateKey);
                        } else {
                            dayData.setVisible(false);
                        }

                        dayData.setActive(false);
                        dayMap.put(dateKey, dayData);
                    }
                }
            }
        }

        // Modes are assigned only after every entry exists, because numberDays counts entries from
        // each start.
        numberDays(dayMap);

        return dayMap;
    }

    /**
     * Handles a tap on a day that has no entry yet. The tapped day joins a neighbouring period,
     * merges two periods, or starts a new one through saveNote. The choice depends on its distance
     * to those periods, on averagePeriod, and on whether the neighbour carries the dirty flag.
     */
    private static void applyDayEdit(Context context, HashMap<Long, NotificationSettings> dayMap, long time, int averagePeriod) {

        // time is a day number used for keys and comparisons; timestamp is its millisecond form,
        // needed for DateHelper.shiftDays.
        long timestamp = DateHelper.yyyymmddToMillis(time);

        // Zero means unset in both scans. earliestStart ends as the smallest key with a start
        // flag, and latest as the largest key of any kind, hidden filler included.
        long earliestStart = 0;
        long latest = 0;

        Set<Long> keySet = dayMap.keySet();
        for (long d : keySet) {

            if (dayMap.get(d).isAlarmEnabled()) {
                if (earliestStart == 0) {
                    earliestStart = d;
                }
                else {
                    earliestStart = Math.min(earliestStart, d);
                }
            }

            if (latest == 0) {
                latest = d;
            } else {
                latest = Math.max(latest, d);
            }
        }

        // With no start flag in the map, or with an empty map, the final else opens a new period
        // at the tapped day.
        if (earliestStart != 0 && latest != 0) {

            // Tapped day lies after every entry, so it either stretches the last period forward or
            // begins a new one.
            if (time > latest) {

                long latestDayConvert = DateHelper.yyyymmddToMillis(latest);

                int currentDayInLoop = 0;
                boolean setEvent = false;
                boolean replaceEvent = true;
                long startDayConvert;

                // walk back from the latest day to the start of the last period
                do {

                    startDayConvert = DateHelper.shiftDays(latestDayConvert, -currentDayInLoop);
                    long dayBefFormatted = DateHelper.dayToYmdNumber(startDayConvert);

                    // The walk back from latest stops at the first start flag, or once the day is
                    // no longer after earliestStart. setEvent records whether that start came from
                    // a pregnancy period.
                    if (dayMap.containsKey(dayBefFormatted) && dayMap.get(dayBefFormatted).isAlarmEnabled()) {

                        setEvent = dayMap.get(dayBefFormatted).isDirty();
                        replaceEvent = false;
                    }

                    if (replaceEvent && earliestStart < dayBefFormatted) {
                        replaceEvent = true;
                    } else {
                        replaceEvent = false;
                    }

                    currentDayInLoop++;
                } while (replaceEvent);

                // Both counts subtract one, so they are the days strictly between. For example,
                // latest on day D and a tap on D+2 give daysAfterLatest 1.
                int daysAfterStart = DateHelper.daysBetween(startDayConvert, timestamp) - 1;
                int daysAfterLatest = DateHelper.daysBetween(latestDayConvert, timestamp) - 1;

                // && binds tighter than ||, so this reads (far from latest and far from the last
                // start) or dirty. With averagePeriod 5 the limit is max(6, 6) = 6. A tap four
                // days after latest, with the last start eleven days back, gives 3 > 2 and 10 > 6,
                // so a new period begins. A dirty start always forces a new period.
                if (daysAfterLatest > 2 && daysAfterStart > Math.max(averagePeriod + 1, 6) || setEvent) {

                    saveNote(context, dayMap, time);

                } else {

                    // Otherwise the last period is stretched. Its old last day drops the end flag,
                    // the tapped day becomes a visible, non-pending end, and the gap days get
                    // hidden entries so numberDays still counts them.
                    NotificationSettings dayData = dayMap.get(latest);
                    dayData.setSyncEnabled(false);
                    dayMap.put(latest, dayData);

                    NotificationSettings latestdayData = new NotificationSettings();
                    latestdayData.setAlarmEnabled(false);
                    latestdayData.setSyncEnabled(true);
                    latestdayData.setPending(false);
                    latestdayData.setVisible(true);
                    dayMap.put(time, latestdayData);

                    for (int l = 0; l < daysAfterLatest; l++) {

                        final long currList = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, -(l + 1)));

                        NotificationSettings dayData2 = new NotificationSettings();
                        dayData2.setAlarmEnabled(false);
                        dayData2.setSyncEnabled(false);
                        dayData2.setVisible(false);
                        dayMap.put(currList, dayData2);
                    }
                }

            } else if (time < earliestStart) {

                // Tapped day lies before the first start. This mirrors the case above: the start
                // is either moved earlier or a separate period is opened.
                long earliestDayConvert = DateHelper.yyyymmddToMillis(earliestStart);

                boolean setEvent = false;
                if (dayMap.containsKey(Long.valueOf(earliestStart)) && dayMap.get(Long.valueOf(earliestStart)).isDirty()) {
                    setEvent = true;
                }

                // Only the gap to the earliest start is tested, against both 2 and the
                // average-based limit. A dirty earliest start always leads to saveNote.
                int earliestStart_diff = DateHelper.daysBetween(timestamp, earliestDayConvert) - 1;
                if (earliestStart_diff > 2 && earliestStart_diff > Math.max(averagePeriod + 1, 6) || setEvent) {

                    saveNote(context, dayMap, time);

                } else {

                    // The old start loses its start flag but keeps any end flag, so an old one-day
                    // period becomes the end of a longer period that begins on the tapped day.
                    NotificationSettings dayData = dayMap.get(earliestStart);
                    dayData.setAlarmEnabled(false);
                    dayMap.put(earliestStart, dayData);

                    NotificationSettings newDayData = new NotificationSettings();
                    newDayData.setAlarmEnabled(true);
                    newDayData.setSyncEnabled(false);
                    newDayData.setVisible(true);
                    dayMap.put(time, newDayData);

                    // The earliestStart_diff days between the tapped day and the old start are
                    // filled with hidden entries.
                    for (int l = 0; l < earliestStart_diff; l++) {

                        final long currAlarms = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, l + 1));

                        NotificationSettings newDayData2 = new NotificationSettings();
                        newDayData2.setAlarmEnabled(false);
                        newDayData2.setSyncEnabled(false);
                        newDayData2.setVisible(false);
                        dayMap.put(currAlarms, newDayData2);
                    }
                }

            } else {

                // Tapped day lies between the first start and the last entry. The code finds the
                // neighbouring periods on both sides and decides whether to extend one, merge
                // both, or start a new period.
                long previousStartCandidate = 0;
                long secondEarliest = 0;

                int follwingEndCandidate = 0;
                int previousStartCandidate_diff = 0;
                int secondEarliest_diff = 0;

                boolean replaceEvent = true;
                boolean replaceEvent2 = true;
                boolean setEvent = false;

                // search backwards for the previous period's start and end
                do {

                    follwingEndCandidate++;

                    long day = DateHelper.shiftDays(timestamp, -follwingEndCandidate);
                    long firstEventInList = DateHelper.dayToYmdNumber(day);

                    // Backward search from the day before the tap. The first start flag found sets
                    // previousStartCandidate and its distance. The first end flag found sets
                    // secondEarliest, its distance, and setEvent from its dirty flag. Each search
                    // also gives up once it reaches earliestStart.
                    if (replaceEvent && dayMap.containsKey(firstEventInList) && dayMap.get(firstEventInList).isAlarmEnabled()) {

                        previousStartCandidate = firstEventInList;
                        previousStartCandidate_diff = follwingEndCandidate;
                        replaceEvent = false;
                    }
                    if (replaceEvent2 && dayMap.containsKey(firstEventInList) && dayMap.get(firstEventInList).isSyncEnabled()) {

                        setEvent = dayMap.get(firstEventInList).isDirty();
                        secondEarliest = firstEventInList;
                        secondEarliest_diff = follwingEndCandidate;
                        replaceEvent2 = false;
                    }
                    if (replaceEvent && earliestStart < firstEventInList) {
                        replaceEvent = true;
                    } else {
                        replaceEvent = false;
                    }
                    if (replaceEvent2 && earliestStart < firstEventInList) {
                        replaceEvent2 = true;
                    } else {
                        replaceEvent2 = false;
                    }
                } while (replaceEvent || replaceEvent2);

                int nextEndCandidate = 0;
                long nextStartCandidate = 0;

                int nextEndCandidate_diff = 0;
                int nextStartCandidate_diff = 0;

                boolean setEvent2 = false;
                boolean replaceEvent7 = true;
                boolean replaceEvent6 = true;

                // search forwards for the next period's start and end
                do {

                    nextEndCandidate++;

                    long day1 = DateHelper.shiftDays(timestamp, nextEndCandidate);
                    long firstEventVisible = DateHelper.dayToYmdNumber(day1);

                    // Forward search from the day after the tap. The first visible entry becomes
                    // nextStartCandidate, with setEvent2 taken from its dirty flag, and the first
                    // end flag gives nextEndCandidate_diff. Both searches give up once they reach
                    // latest.
                    if (replaceEvent6 && dayMap.containsKey(firstEventVisible) && dayMap.get(firstEventVisible).isVisible()) {

                        setEvent2 = dayMap.get(firstEventVisible).isDirty();
                        nextStartCandidate = firstEventVisible;
                        nextStartCandidate_diff = nextEndCandidate;
                        replaceEvent6 = false;
                    }
                    if (replaceEvent7 && dayMap.containsKey(firstEventVisible) && dayMap.get(firstEventVisible).isSyncEnabled()) {

                        nextEndCandidate_diff = nextEndCandidate;
                        replaceEvent7 = false;
                    }
                    if (replaceEvent6 && latest > firstEventVisible) {
                        replaceEvent6 = true;
                    } else {
                        replaceEvent6 = false;
                    }
                    if (replaceEvent7 && latest > firstEventVisible) {
                        replaceEvent7 = true;
                    } else {
                        replaceEvent7 = false;
                    }
                } while (replaceEvent6 || replaceEvent7);

                // All three candidates must be keys of the map. Otherwise the map is left
                // unchanged and only the values are logged.
                if (dayMap.containsKey(previousStartCandidate) && dayMap.containsKey(secondEarliest) && dayMap.containsKey(nextStartCandidate)) {

                    boolean replaceEvent8 = false;
                    // replaceEvent8 is true when the tap may join the previous period. That needs
                    // two things: either the gap to its end is at most 2 days or the distance to
                    // its start is within max(averagePeriod + 1, 6); and its end is not dirty.
                    if (!(secondEarliest_diff - 1 > 2 && previousStartCandidate_diff - 1 > Math.max(averagePeriod + 1, 6) || setEvent)) {
                        replaceEvent8 = true;
                    }

                    boolean replaceEvent9 = false;
                    // replaceEvent9 is the same test for the next period, but both limits use only
                    // the gap to its first visible day.
                    if (!(nextStartCandidate_diff - 1 > 2 && nextStartCandidate_diff - 1 > Math.max(averagePeriod + 1, 6) || setEvent2)) {
                        replaceEvent9 = true;
                    }

                    // -1: extend previous period, 1: extend next period, 2: merge both, 0: start a new period
                    int e;

                    // When both sides qualify, the nearer one wins. A tap two days after the
                    // previous end and one day before the next start gives secondEarliest_diff 2 >
                    // nextStartCandidate_diff 1, so e = 1 and the next period is pulled back. A
                    // tie is settled by comparing the distance to the previous start with the
                    // distance to the next end.
                    if (replaceEvent8 && replaceEvent9) {
                        if (secondEarliest_diff > nextStartCandidate_diff || secondEarliest_diff >= nextStartCandidate_diff && previousStartCandidate_diff > nextEndCandidate_diff) {
                            e = 1;
                        } else {
                            e = -1;
                        }
                    } else if (replaceEvent8) {
                        e = -1;
                    } else if (replaceEvent9) {
                        e = 1;
                    } else {
                        e = 0;
                    }

                    boolean k3 = false;
                    if (e == 1) {
                        // Turns extend-next into a merge under two conditions. First, the span
                        // from the previous start to the next end, previousStartCandidate_diff +
                        // nextEndCandidate_diff + 1 days, must fit in the predicted cycle length;
                        // for example 3 + 4 + 1 = 8 days. Second, the previous side must pass the
                        // distance part of its test.
                        if (nextEndCandidate_diff + previousStartCandidate_diff + 1 <= PeriodCalculator.predictCycleLength(context, new PeriodCompat()) && (secondEarliest_diff - 1 <= 2 || previousStartCandidate_diff - 1 <= Math.max(averagePeriod + 1, 6))) {
                            k3 = true;
                        }
                    }

                    if (e == -1) {
                        // The same span check turns extend-previous into a merge when the next
                        // side is within 2 days, or when the previous-start and next-start
                        // distances together stay within the average-based limit.
                        if (nextEndCandidate_diff + previousStartCandidate_diff + 1 <= PeriodCalculator.predictCycleLength(context, new PeriodCompat()) && (nextStartCandidate_diff - 1 <= 2 || previousStartCandidate_diff + nextStartCandidate_diff - 1 <= Math.max(averagePeriod + 1, 6))) {
                            e = 2;
                        }
                    }
                    else if (k3) {
                        e = 2;
                    }
                    // Extend previous: its old end loses the end flag, the tapped day becomes the
                    // new visible end, and the secondEarliest_diff - 1 days between get hidden
                    // entries.
                    if (e == -1) {
                        NotificationSettings secondEarliestRemove = dayMap.get(secondEarliest);
                        secondEarliestRemove.setSyncEnabled(false);
                        dayMap.put(secondEarliest, secondEarliestRemove);

                        NotificationSettings dayData = new NotificationSettings();
                        dayData.setAlarmEnabled(false);
                        dayData.setSyncEnabled(true);
                        dayData.setPending(false);
                        dayData.setVisible(true);
                        dayMap.put(time, dayData);

                        for (int l = 0; l < secondEarliest_diff - 1; l++) {

                            final long dayKey = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, -(l + 1)));

                            NotificationSettings dayData2 = new NotificationSettings();
                            dayData2.setAlarmEnabled(false);
                            dayData2.setSyncEnabled(false);
                            dayData2.setVisible(false);
                            dayMap.put(dayKey, dayData2);
                        }
                    }
                    else if (e == 1) {
                        // Extend next: its first visible day loses any start flag, the tapped day
                        // becomes the start, and the days up to that visible day get hidden
                        // entries.
                        NotificationSettings check2 = dayMap.get(nextStartCandidate);
                        check2.setAlarmEnabled(false);
                        dayMap.put(nextStartCandidate, check2);

                        NotificationSettings secondEarliestData = new NotificationSettings();
                        secondEarliestData.setAlarmEnabled(true);
                        secondEarliestData.setSyncEnabled(false);
                        secondEarliestData.setVisible(true);
                        dayMap.put(time, secondEarliestData);

                        for (int l = 0; l < nextStartCandidate_diff - 1; l++) {

                            final long dayKey = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, l + 1));

                            NotificationSettings dayData2 = new NotificationSettings();
                            dayData2.setAlarmEnabled(false);
                            dayData2.setSyncEnabled(false);
                            dayData2.setVisible(false);
                            dayMap.put(dayKey, dayData2);
                        }

                    }
                    else
                    {
                        // e is 0 here only when neither neighbour accepted the tap, so a new
                        // period opens at the tapped day.
                        if (e != 2) {
                            saveNote(context, dayMap, time);

                        } else {
                            // Merge: the next period's start and the previous period's end are
                            // both cleared, and the tapped day becomes a plain visible day. The
                            // previous start and the next end now bound one period, and both gaps
                            // get hidden entries.
                            NotificationSettings nextStartData = dayMap.get(nextStartCandidate);
                            nextStartData.setAlarmEnabled(false);
                            dayMap.put(nextStartCandidate, nextStartData);

                            NotificationSettings dayData3 = dayMap.get(secondEarliest);
                            dayData3.setSyncEnabled(false);
                            dayMap.put(secondEarliest, dayData3);

                            NotificationSettings dayData4 = new NotificationSettings();
                            dayData4.setAlarmEnabled(false);
                            dayData4.setSyncEnabled(false);
                            dayData4.setVisible(true);
                            dayMap.put(time, dayData4);

                            for (int t = 0; t < secondEarliest_diff - 1; t++) {

                                final long previousDayKey = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, -(t + 1)));

                                NotificationSettings dayData5 = new NotificationSettings();
                                dayData5.setAlarmEnabled(false);
                                dayData5.setSyncEnabled(false);
                                dayData5.setVisible(false);
                                dayMap.put(previousDayKey, dayData5);
                            }

                            for (int t = 0; t < nextStartCandidate_diff - 1; t++) {

                                final long followingDayKey = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, t + 1));

                                NotificationSettings dayData6 = new NotificationSettings();
                                dayData6.setAlarmEnabled(false);
                                dayData6.setSyncEnabled(false);
                                dayData6.setVisible(false);
                                dayMap.put(followingDayKey, dayData6);
                            }
                        }
                    }

                } else {
                    // The candidate, tapped and boundary day numbers are joined into one
                    // diagnostic string.
                    String buildCheck = "check-error-" + previousStartCandidate + "-" + time + "-" + nextStartCandidate + "-" + earliestStart + "-" + latest;
                    EventTracker.logSelectContent(context, TAG, buildCheck);
                }
            }
        } else {
            // No start flag anywhere, or an empty map: the tapped day opens a new period.
            saveNote(context, dayMap, time);
        }
    }

    /**
     * Rebuilds period records from the day map and brings storage in line with them. Keys are
     * sorted so each start is read before its end. A start flag sets the start and the pregnancy
     * flag (taken from dirty), the next end flag sets the length, and a day with both flags is a
     * one-day period.
     */
    public static void savePeriods(Context context, HashMap<Long, NotificationSettings> dayDictionary) {

        ArrayList<PeriodCompat> savedPeriods = new ArrayList<>();
        // A separate ArrayList, so the removals below do not touch the list that getAllPeriods
        // returned.
        savedPeriods.addAll(PeriodSettings.getInstance().getAllPeriods(context));

        ArrayList<PeriodCompat> predictedPeriods = new ArrayList<>();
        Object[] days = dayDictionary.keySet().toArray();
        Arrays.sort(days);

        PeriodCompat predictedPeriod = new PeriodCompat();
        long latestPeriodStart = 0;

        for (int i = 0; i < days.length; i++) {
            long date_withoutTime = (long)days[i];
            long dayInMillis = DateHelper.yyyymmddToMillis(date_withoutTime);
            NotificationSettings notificationSettings = dayDictionary.get(date_withoutTime);

            // A day that is both start and end becomes a period of length 1. Its cycle runs to the
            // next key in sorted order, whatever that entry is, or takes the predicted cycle
            // length when this is the last key.
            if (notificationSettings.isAlarmEnabled() && notificationSettings.isSyncEnabled()) {

                predictedPeriod = new PeriodCompat();
                predictedPeriod.setPregnancy(notificationSettings.isDirty());
                predictedPeriod.setUid(SettingsUtils.getUid(context));
                predictedPeriod.setStart(dayInMillis);

                predictedPeriod.setPeriod(1);
                if (i == days.length - 1) {
                    predictedPeriod.setCycle(PeriodCalculator.predictCycleLength(context, new PeriodCompat()));
                } else {

                    long nextPeriodStart = DateHelper.yyyymmddToMillis((long)days[i+1]);
                    predictedPeriod.setCycle(DateHelper.daysBetween(dayInMillis, nextPeriodStart));
                }
                predictedPeriods.add(predictedPeriod);

            } else {
                if (notificationSettings.isAlarmEnabled()) {

                    predictedPeriod = new PeriodCompat();
                    predictedPeriod.setPregnancy(notificationSettings.isDirty());
                    predictedPeriod.setUid(SettingsUtils.getUid(context));
                    predictedPeriod.setStart(dayInMillis);
                    // latestPeriodStart keeps the start in milliseconds for the length computed at
                    // the matching end.
                    latestPeriodStart = dayInMillis;

                } else {
                    if (notificationSettings.isSyncEnabled()) {

                        // The length counts both ends: a start on day D and an end on D+4 give 5,
                        // stored as -5 when the end is pending.
                        int daysBetween = (DateHelper.daysBetween(latestPeriodStart, dayInMillis)+1) * (notificationSettings.isPending() ? -1 : 1);

                        predictedPeriod.setPeriod(daysBetween);
                        if (i == days.length - 1) {
                            predictedPeriod.setCycle(PeriodCalculator.predictCycleLength(context, new PeriodCompat()));

                        } else {
                            long start = (long)days[i+1];
                            // The cycle runs from this period's start to the next key after its
                            // end.
                            predictedPeriod.setCycle(DateHelper.daysBetween(predictedPeriod.getStart(), DateHelper.yyyymmddToMillis(start)));
                        }
                        predictedPeriods.add(predictedPeriod);
                    }
                }
            }
        }

        // A stored period survives only when some rebuilt period has the same start and the same
        // signed length; every other stored period is deleted.
        ArrayList<PeriodCompat> removedPeriods = new ArrayList<>();

        for (int j = 0; j < savedPeriods.size(); j++) {

           PeriodCompat savedPeriod = savedPeriods.get(j);

            boolean containsSaved = false;
            for (int k2 = 0; k2 < predictedPeriods.size(); k2++) {

                PeriodCompat predictedPeriod2 = predictedPeriods.get(k2);

                if (predictedPeriod2.getStart() == savedPeriod.getStart() && predictedPeriod2.getPeriod() == savedPeriod.getPeriod()) {

                    containsSaved = true;
                    break;
                }
            }

            if (!containsSaved) {
                removedPeriods.add(savedPeriod);
            }
        }

        for (int k3 = 0; k3 < removedPeriods.size(); k3++) {

            final PeriodCompat removedPeriod = removedPeriods.get(k3);
            PeriodCalculator.deletePeriod(context, removedPeriod);
            savedPeriods.remove(removedPeriod);
        }

        // A rebuilt period is added only when no remaining stored period shares its start, so a
        // period matched by start and length stays as stored and is not written again.
        for (int i3 = 0; i3 < predictedPeriods.size(); i3++) {

            final PeriodCompat predictedPeriod3 = predictedPeriods.get(i3);
            boolean update = false;

            for (int j3 = 0; j3 < savedPeriods.size(); j3++) {
                if (savedPeriods.get(j3).getStart() == predictedPeriod3.getStart()) {
                    update = true;
                    break;
                }
            }
            if (!update) {
                PeriodCalculator.addPeriod(context, predictedPeriod3, false, false);
            }
        }

        // Reload and cache refresh run last, so PeriodSettings and PeriodCache are rebuilt after
        // all deletions and additions.
        PeriodSettings.getInstance().reloadPeriods(context);
        PeriodCache.getInstance().refreshCache(context, true);
    }

    /**
     * Applies a tap on day time only when z is true; with z false nothing changes and the callback
     * is not called. averagePeriod is read once and passed to whichever edit path runs. Modes are
     * renumbered before success is reported.
     */
    public static void updateDay(Context context, HashMap<Long, NotificationSettings> dayDictionary, long time, boolean z, EditCallback callback) {
        if (z) {
            int averagePeriod = PeriodCalculator.getAveragePeriodLength(context);

            if (dayDictionary.containsKey(time)) {
                editExistingDay(context, dayDictionary, time, averagePeriod);
            }
            else {
                applyDayEdit(context, dayDictionary, time, averagePeriod);
            }

            numberDays(dayDictionary);
            callback.onResult(true);
        }
    }

    /**
     * Writes each shown day's position in its period into mode. Keys are sorted ascending. The
     * counter restarts at 1 on every start flag and rises by one for every key, hidden filler
     * included. With a start on D, a hidden entry on D+1 and a visible end on D+2, the end gets
     * mode 3. Only visible entries, or active entries without the dirty flag, receive a mode.
     */
    private static void numberDays(HashMap<Long, NotificationSettings> dayDictionary) {

        ArrayList<Long> dayList = new ArrayList<>();

        Set<Long> days = dayDictionary.keySet();
        for (long l : days) {
            dayList.add(l);
        }

        Collections.sort(dayList, new Comparator<Long>() {
            @Override
            public int compare(Long l1, Long l2) {
                return l1 > l2 ? 1 : -1;
            }
        });

        int counter = 1;
        for (int i = 0; i < dayList.size(); i++) {

            NotificationSettings dayData = dayDictionary.get(dayList.get(i));

            if (dayData.isAlarmEnabled()) {
                counter = 1;
            }

            if (dayData.isVisible() || (!dayData.isDirty() && dayData.isActive())) {
                dayData.setMode(counter);
            }

            counter++;
        }
    }

    /**
     * Handles a tap on a day that already has an entry. A hidden entry is simply shown again. A
     * visible one is taken out of its period: the start or end moves to the nearest visible
     * neighbour, or the period is split when the tapped day is an inner day far enough from both
     * sides.
     */
    private static void editExistingDay(Context context, HashMap<Long, NotificationSettings> dayDictionary, long time, int averagePeriod) {
        long timestamp = DateHelper.yyyymmddToMillis(time);
        NotificationSettings dayEntry = dayDictionary.get(time);

        if (dayEntry.isVisible()) {

            // A one-day period, with start and end on the same day, disappears entirely.
            if (dayEntry.isAlarmEnabled() && dayEntry.isSyncEnabled()) {
                dayDictionary.remove(time);

            } else {

                if (dayEntry.isAlarmEnabled()) {
                    dayDictionary.remove(time);

                    // lastKey is the largest remaining key and bounds the forward walk below.
                    long lastKey = 0;
                    Iterator<Long> it = dayDictionary.keySet().iterator();
                    while (it.hasNext()) {
                        long key = it.next();
                        if (lastKey <= key) {
                            lastKey = key;
                        }
                    }

                    int intValue = 0;
                    boolean temp = true;
                    // Walks forward from the removed start. Hidden entries on the way are deleted,
                    // and the first visible day becomes the new start. The walk also ends once it
                    // reaches lastKey. If that visible day is the period's end, it now carries
                    // both flags and forms a one-day period.
                    do {
                        intValue = intValue + 1;
                        long daysPER = DateHelper.shiftDays(timestamp, intValue);
                        long valueOf = DateHelper.dayToYmdNumber(daysPER);

                        if (dayDictionary.containsKey(valueOf)) {
                            NotificationSettings dayEntry7 = dayDictionary.get(valueOf);

                            if (!dayEntry7.isVisible()) {
                                dayDictionary.remove(valueOf);

                            } else {
                                dayEntry7.setAlarmEnabled(true);
                                dayDictionary.put(valueOf, dayEntry7);
                                temp = false;
                            }
                        }
                        if (!temp || lastKey <= valueOf) {
                            temp = false;

                        } else {
                            temp = true;
                        }
                    } while (temp);

                } else {

                    if (dayEntry.isSyncEnabled()) {

                        dayDictionary.remove(time);

                        // key2 is the smallest remaining key and bounds the backward walk.
                        long key2 = 0;
                        Iterator it = dayDictionary.keySet().iterator();
                        long tonextpos3 = 0;

                        while (it.hasNext()) {
                            tonextpos3 = ((Long) it.next()).longValue();
                            if (key2 >= tonextpos3 || key2 == 0) {
                                key2 = tonextpos3;
                            }
                        }

                        int intValue = 0;
                        boolean temp = true;
                        long dayPlusIntValue;
                        // Walks back from the removed end. Hidden entries are deleted, and the
                        // first visible day becomes the new, non-pending end. The walk stops there
                        // or once it reaches key2.
                        do {
                            intValue = intValue + 1;
                            dayPlusIntValue = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, -intValue));

                            if (dayDictionary.containsKey(dayPlusIntValue)) {
                                NotificationSettings dayEntry9 = dayDictionary.get(dayPlusIntValue);

                                if (dayEntry9.isVisible()) {
                                    dayEntry9.setSyncEnabled(true);
                                    dayEntry9.setPending(false);
                                    dayDictionary.put(dayPlusIntValue, dayEntry9);
                                    temp = false;

                                } else {
                                    dayDictionary.remove(dayPlusIntValue);
                                }
                            }
                        }
                        while (temp && key2 < dayPlusIntValue);

                    } else {

                        // Inner day: secondEarliest ends up holding the smallest key and earliest
                        // the largest; they bound the two searches below.
                        long secondEarliest = 0;
                        long earliest = 0;

                        for (long time2 : dayDictionary.keySet()) {

                            if (secondEarliest >= time2 || secondEarliest == 0) {
                                secondEarliest = time2;
                            }

                            if (earliest > time2) {
                                continue;
                            } else {
                                earliest = time2;
                            }
                        }

                        int offset = 0;
                        int secondEarliest_iterator = 0;
                        int earliest_iterator = 0;

                        boolean secondEarliest_check = true;
                        boolean earliest_check = true;
                        // Backward search: secondEarliest_iterator is the distance to the nearest
                        // earlier start flag and earliest_iterator the distance to the nearest
                        // earlier visible day. Both stop at the smallest key and stay 0 when
                        // nothing is found.
                        do {

                            offset++;
                            long time2 = DateHelper.shiftDays(timestamp, -offset);
                            long time2FormattedToStartOfDay = DateHelper.dayToYmdNumber(time2);

                            if (secondEarliest_check && dayDictionary.containsKey(time2FormattedToStartOfDay) && dayDictionary.get(time2FormattedToStartOfDay).isAlarmEnabled()) {
                                secondEarliest_iterator = offset;
                                secondEarliest_check = false;
                            }

                            if (earliest_check && dayDictionary.containsKey(time2FormattedToStartOfDay) && dayDictionary.get(time2FormattedToStartOfDay).isVisible()) {
                                earliest_iterator = offset;
                                earliest_check = false;
                            }

                            if (secondEarliest_check && secondEarliest < time2FormattedToStartOfDay) {
                                secondEarliest_check = true;
                            } else {
                                secondEarliest_check = false;
                            }

                            if (earliest_check && secondEarliest < time2FormattedToStartOfDay) {
                                earliest_check = true;

                            } else {
                                earliest_check = false;
                            }
                        } while (secondEarliest_check || earliest_check);

                        int latest_iterator = 0;
                        boolean latest_check = true;
                        // Forward search: latest_iterator is the distance to the next visible day,
                        // or how far the walk got when it passed the largest key.
                        do {

                            latest_iterator++;
                            long daysPL = DateHelper.shiftDays(timestamp, latest_iterator);
                            long dayPLPlus = DateHelper.dayToYmdNumber(daysPL);

                            if (dayDictionary.containsKey(dayPLPlus) && dayDictionary.get(dayPLPlus).isVisible()) {
                                latest_check = false;
                            }

                            if (latest_check && earliest > dayPLPlus) {
                                latest_check = true;
                            } else {
                                latest_check = false;
                            }
                        } while (latest_check);

                        // A zero distance only produces a log entry; the code below still runs
                        // with that value.
                        if (secondEarliest_iterator == 0 || earliest_iterator == 0 || latest_iterator == 0) {
                            String errorMsg = "discheck-error-" + secondEarliest_iterator + "-" + earliest_iterator + "-" + time + "-" + latest_iterator + "-" + secondEarliest + "-" + earliest;
                            EventTracker.logSelectContent(context, TAG, errorMsg);
                        }

                        // Splits when two limits are both exceeded. The days between the visible
                        // neighbours, tapped day included, earliest_iterator + latest_iterator -
                        // 1, must exceed 2. The run from the previous start to the next visible
                        // day must exceed max(averagePeriod + 1, 6). With averagePeriod 5, a start
                        // 4 days back, a visible day 1 back and one 3 ahead give 3 > 2 but 6,
                        // which is not above 6, so the day is only hidden.
                        if (earliest_iterator + latest_iterator - 1 > 2 && secondEarliest_iterator + latest_iterator - 1 > Math.max(averagePeriod + 1, 6)) {

                            // split the period around the removed day
                            for (int i3 = 1; i3 <= earliest_iterator; i3++) {

                                // Days back to the previous visible day are removed, and that day
                                // itself becomes a non-pending end, created if it has no entry.
                                long time4 = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, -i3));
                                NotificationSettings dayEntry10 = dayDictionary.get(time4);

                                if (dayEntry10 == null) {
                                    dayEntry10 = new NotificationSettings();
                                }

                                if (i3 == earliest_iterator) {
                                    dayEntry10.setSyncEnabled(true);
                                    dayEntry10.setPending(false);
                                    dayDictionary.put(time4, dayEntry10);

                                } else {
                                    dayDictionary.remove(Long.valueOf(time4));
                                }
                            }

                            for (int i4 = 1; i4 <= latest_iterator; i4++) {

                                // Days forward are removed the same way, and the next visible day
                                // becomes the start of the second part.
                                long dayPLPlus = DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, i4));
                                NotificationSettings dayEntry11 = dayDictionary.get(dayPLPlus);

                                if (dayEntry11 == null) {
                                    dayEntry11 = new NotificationSettings();
                                }

                                if (i4 == latest_iterator) {
                                    dayEntry11.setAlarmEnabled(true);
                                    dayDictionary.put(dayPLPlus, dayEntry11);

                                } else {
                                    dayDictionary.remove(Long.valueOf(dayPLPlus));
                                }
                            }
                            dayDictionary.remove(time);

                        } else {

                            // Too close to split: the tapped day stays in the period but is
                            // hidden.
                            dayEntry.setVisible(false);
                            dayDictionary.put(time, dayEntry);
                        }
                    }
                }
            }

        } else {

            // Hidden entry: showing it again is the whole edit.
            dayEntry.setVisible(true);
            dayDictionary.put(time, dayEntry);
        }
    }

    /**
     * Opens a new period at the tapped day and lays out its days. The start entry is written
     * first, then the following days until the length is reached or an existing entry is about to
     * be met.
     */
    private static void saveNote(Context context, HashMap<Long, NotificationSettings> dayDictionary, long time) {
        long timestamp = DateHelper.yyyymmddToMillis(time);

        int averagePeriod = PeriodCalculator.getAveragePeriodLength(context);

        long today = DateHelper.getTodayStartMillis();
        PeriodSettings.getInstance().getClass();
        // Length is the smallest of 14, the average period length, and the days from the tapped
        // day through a week after today. A tap yesterday with an average of 5 gives min(14, 5, 9)
        // = 5.
        int min = Math.min(14, Math.min(averagePeriod, DateHelper.daysBetween(timestamp, DateHelper.shiftDays(today, 7)) + 1));

        NotificationSettings dayEntry = new NotificationSettings();
        // An existing entry is reused and keeps its other flags; otherwise a new entry is used.
        // Either way the day becomes a visible start with mode 1, and also a pending end when the
        // length is 1.
        if (!dayDictionary.containsKey(time)) {
            dayEntry.setMode(1);
            dayEntry.setAlarmEnabled(true);

            if (min == 1) {
                dayEntry.setSyncEnabled(true);
                dayEntry.setPending(true);
            }
            dayEntry.setVisible(true);
        }
        else {

            dayEntry = dayDictionary.get(time);
            dayEntry.setMode(1);
            dayEntry.setAlarmEnabled(true);

            if (min == 1) {
                dayEntry.setSyncEnabled(true);
                dayEntry.setPending(true);
            }
            dayEntry.setVisible(true);
        }

        // When the following day already has an entry, the new period cannot grow into it, so the
        // tapped day is closed as a one-day period.
        if (!dayDictionary.containsKey(DateHelper.dayToYmdNumber(DateHelper.shiftDays(timestamp, 1)))) {

            dayDictionary.put(time, dayEntry);
            int counter = 1;

            // Each pass writes the day counter days after the start, with mode counter + 1. The
            // day at min becomes a pending end, and the walk ends early with an end when the day
            // after the one being written already has an entry. For min 5 and free days, days +1
            // to +3 get modes 2 to 4 and day +4 is the end with mode 5. With min 1 or less nothing
            // is written.
            while (true) {
                if (counter >= min) {
                    break;
                }

                long nextDay = DateHelper.shiftDays(timestamp, counter);
                counter++;
                long daysFT = DateHelper.shiftDays(timestamp, counter);
                long dayToYmdNum = DateHelper.dayToYmdNumber(nextDay);
                long daysLT = DateHelper.dayToYmdNumber(daysFT);

                NotificationSettings dayEntry2 = new NotificationSettings();
                dayEntry2.setMode(counter);
                dayEntry2.setVisible(true);

                if (counter == min) {
                    dayEntry2.setSyncEnabled(true);
                    dayEntry2.setPending(true);
                    dayDictionary.put(dayToYmdNum, dayEntry2);
                    break;
                }
                if (dayDictionary.containsKey(daysLT)) {
                    dayEntry2.setSyncEnabled(true);
                    dayEntry2.setPending(true);
                    dayDictionary.put(dayToYmdNum, dayEntry2);
                    break;
                }
                dayDictionary.put(dayToYmdNum, dayEntry2);
            }

        } else {
            dayEntry.setSyncEnabled(true);
            dayDictionary.put(time, dayEntry);
        }
    }

    /**
     * Toggles a plain entry for day time only when z is true, then reports success; with z false
     * nothing happens. Adding a day first removes one active entry, the first one met in HashMap
     * order. That order is unspecified, so when several entries are active, which one goes is not
     * fixed.
     */
    public static void toggleDay(HashMap<Long, NotificationSettings> dayDictionary, long time, boolean z, EditCallback callback) {

        if (z) {
            if (!dayDictionary.containsKey(time)) {

                for (long l : dayDictionary.keySet()) {

                    NotificationSettings notificationSettings = dayDictionary.get(l);
                    if (notificationSettings.isActive()) {
                        // The break right after the removal stops the loop from iterating further
                        // over the changed key set.
                        dayDictionary.remove(l);
                        break;
                    }
                }

                // No flags are set here, so the new entry keeps whatever state
                // NotificationSettings starts with.
                NotificationSettings notificationSettings2 = new NotificationSettings();
                dayDictionary.put(time, notificationSettings2);
            }
            else {
                dayDictionary.remove(time);
            }
            callback.onResult(true);
        }
    }

    /**
     * Callback run by updateDay and toggleDay after an applied edit; both always pass true.
     */
    public interface EditCallback {

        void onResult(boolean z);
    }
}
