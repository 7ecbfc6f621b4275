/*
 * Derives average period and cycle lengths from the shared period list held by PeriodSettings. It
 * keeps that in-memory list and the database in step when periods are added, deleted or resized,
 * finds which period covers a given time, and loads and saves daily notes. The code treats the
 * list as ordered newest first: index 0 has the latest start, and each entry's cycle runs to the
 * start of the entry before it. Insert and delete paths write each changed neighbour through
 * DataAccess, change the shared list in place, and end by recomputing the head entry's cycle with
 * predictCycleLength, which reads that same history. The lookup methods put predicted periods at
 * the front when the requested time lies whole cycles past the head, then scan or binary search
 * the descending start times.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import app.alarm.PeriodCache;
import app.database.DataAccess;
import app.database.PeriodDbHelper;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

public class PeriodCalculator {
    /**
     * Average bleeding length in days, chosen by the cycle mode setting. Modes 0, 3 and 2 average
     * the latest 1, 3 or 6 recorded lengths, and mode 1 averages up to 5 that start after a
     * cutoff. Mode 4 returns the configured length without looking at history, and any other mode
     * yields 0. Each averaging path falls back to the configured length when it has nothing to
     * average.
     */
    public static int getAveragePeriodLength(Context context) {
        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getValidPeriods(context);
        int num;
        int index = 0;
        double sum = 0d;
        int calculationMode = SettingsUtils.getCycleMode(context);
        switch (calculationMode) {
            case 0:
            case 2:
            case 3:
                if (periods.size() <= 0) {
                    return SettingsUtils.getPeriodLength(context);
                } else {
                    // Window size: mode 0 uses 1 entry, mode 2 uses 6, and mode 3 keeps the
                    // default of 3.
                    num = 3;
                    if (calculationMode == 0) {
                        num = 1;
                    } else if (calculationMode == 2) {
                        num = 6;
                    }
                    int count = periods.size();
                    // When getPeriodOrZero(false) is negative on the newest entry, that entry is
                    // skipped and the window starts at index 1. Example: 8 periods with a negative
                    // newest entry give count 7 and index 1; mode 2 then trims count to 6 and
                    // averages indices 1 through 6.
                    if (periods.get(0).getPeriodOrZero(false) < 0) {
                        count--;
                        index = 1;
                    }
                    if (count <= 0) {
                        return SettingsUtils.getPeriodLength(context);
                    }
                    // Caps the window at what is available, so a short history averages fewer than
                    // num entries.
                    if (num <= count) {
                        count = num;
                    }
                    int realCount = 0;
                    // The loop visits exactly count entries starting at index, so it stays inside
                    // the list after the skip shifted the window.
                    for (int i = index; i < count + index; i++) {
                        // Lengths are summed as absolute values, so entries stored negated still
                        // add their magnitude.
                        sum += Math.abs(periods.get(i).getPeriodOrZero(true));
                        realCount += 1;
                    }
                    if (realCount <= 0) {
                        return SettingsUtils.getPeriodLength(context);
                    }
                    try {
                        // Rounds half up to whole days: lengths 5, 6 and 6 give 17 / 3 = 5.67,
                        // returned as 6, and an exact 5.5 becomes 6. The catch path rounds the
                        // same way in float arithmetic by adding 0.5 and truncating.
                        return new BigDecimal(sum / realCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } catch (ArithmeticException ex) {
                        ex.printStackTrace();
                        return (int) (((float) sum / (float) realCount) + 0.5f);
                    }
                }
            case 1:
                if (periods.size() <= 0) {
                    return SettingsUtils.getPeriodLength(context);
                } else {
                    // num becomes the first index eligible for averaging: 1 when the newest entry
                    // reports a negative length, otherwise 0.
                    if (periods.get(0).getPeriodOrZero(false) < 0) {
                        num = 1;
                    } else {
                        num = 0;
                    }
                    if (periods.size() - num <= 0) {
                        return SettingsUtils.getPeriodLength(context);
                    }
                    int max; //最多统计几个非0经期
                    // At most 5 entries after the skipped one are examined; with only 3 eligible
                    // entries, max is 3.
                    if (5 <= (periods.size() - num)) {
                        max = 5;
                    } else {
                        max = periods.size() - num;
                    }
                    // Only entries whose start is strictly after this cutoff are summed. realCount
                    // can therefore be lower than max, and when it reaches 0 the configured length
                    // is returned.
                    long startCutoffTimeMillis = SettingsUtils.getCutoffMillis(context);
                    int realCount = 0;
                    for (int i = num; i < max + num; i++) {
                        if (periods.get(i).getStart() > startCutoffTimeMillis) { //起始时间之后
                            sum += Math.abs(periods.get(i).getPeriodOrZero(true));
                            realCount++;
                        }
                    }
                    if (realCount <= 0) {
                        return SettingsUtils.getPeriodLength(context);
                    }
                    try {
                        return new BigDecimal(sum / realCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } catch (ArithmeticException ex) {
                        ex.printStackTrace();
                        return (int) ((float) sum / realCount + 0.5f);
                    }
                }
            case 4:
                // Mode 4 ignores recorded history entirely.
                return SettingsUtils.getPeriodLength(context);
            default:
                return 0;
        }
    }

    /**
     * Predicts the cycle length in days for the given period; a pregnancy gets a fixed 280.
     * Otherwise the average-type setting picks a strategy over past cycles in the valid list.
     * Index 0 is skipped and averaging starts at index 1, because index 0 is the entry whose cycle
     * callers in this class overwrite with this prediction. Mode 4 and an empty collection return
     * the configured cycle length, which defaults to 28, and unknown modes return 0.
     */
    public static int predictCycleLength(Context context, PeriodCompat period) {
        if (period.isPregnancy()) {
            return 280;
        }
        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getValidPeriods(context);
        int maxIndex = periods.size();
        int result = 0;
        int predictionMode = SettingsUtils.getAverageType(context); //获取预测模式
        if (predictionMode == 0 || predictionMode == 2 || predictionMode == 3) {
            // Window size: mode 0 takes 1 past cycle, mode 2 takes 6 and mode 3 takes 3. The
            // window is capped at maxIndex - 1 because index 0 is excluded.
            int num = predictionMode == 0 ? 1 : (predictionMode == 2 ? 6 : 3);
            if (num > maxIndex - 1) {
                num = maxIndex - 1;
            }
            // A single valid period has no past cycle to average. The result is then the larger of
            // the configured cycle and one more than the absolute length of the newest entry in
            // the full list, so the cycle outlasts that period. Example: a 5-day period with a
            // configured 28 gives 28, and a 30-day one gives 31.
            if (maxIndex == 1) {
                ArrayList<PeriodCompat> allPeriods = PeriodSettings.getInstance().getAllPeriods(context);
                result = Math.max(Math.abs(allPeriods.get(0).getPeriod()) + 1, SettingsUtils.getCycleLength(context, 28));
            } else if (maxIndex == 0) {
                result = SettingsUtils.getCycleLength(context, 28);
            } else {
                int realCount = 0;
                double sum = 0;
                // With grouping on, cycles are split into a standard band of 21 to 35 days, an
                // abnormal band of 15 to 90 days outside it, and everything else.
                boolean open = SettingsUtils.isAutoAverage(context);//是否开启了分组
                ArrayList<Integer> data = new ArrayList<>();
                if (open) {
                    ArrayList<Integer> standardData = new ArrayList<>();
                    ArrayList<Integer> abnormalData = new ArrayList<>();
                    ArrayList<Integer> otherData = new ArrayList<>();
                    for (int i = 1; i < num + 1; i++) {
                        int cycle = periods.get(i).getCycle();
                        if (cycle >= 21 && cycle <= 35) { //标准数据
                            standardData.add(cycle);
                        } else if (cycle >= 15 && cycle <= 90) { //异常数据
                            abnormalData.add(cycle);
                        } else { //超出范围的
                            otherData.add(cycle);
                        }
                    }
                    // Standard cycles alone are used when there are at least as many of them as
                    // abnormal ones; otherwise both bands are merged. Example: cycles 28, 30, 40,
                    // 45, 50 and 12 give 2 standard, 3 abnormal and 1 other value. The five banded
                    // values are averaged: 193 / 5 = 38.6, rounded to 39.
                    if (standardData.size() >= abnormalData.size()) {
                        data = standardData; //标准数据个数>=异常数据，取标准数据
                    } else {
                        data.addAll(standardData);
                        data.addAll(abnormalData); //合并数据，取标准+异常数据做计算
                    }
                    //标准数据和异常数据都为0时取超范围数据
                    if (standardData.size() == 0 && abnormalData.size() == 0) {
                        data = otherData;
                    }
                } else {
                    // Without grouping, every cycle in the window counts equally.
                    for (int i = 1; i < num + 1; i++) {
                        data.add(periods.get(i).getCycle());
                    }
                }
                for (int element : data) {
                    sum += element;
                    realCount += 1;
                }
                if (realCount > 0) {
                    try {
                        // Same half-up rounding as the period average, so cycles 28, 29 and 29
                        // average 28.67 and predict 29.
                        result = new BigDecimal(sum / realCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } catch (ArithmeticException ex) {
                        ex.printStackTrace();
                        result = (int) ((float) sum / realCount + 0.5f);
                    }
                } else {
                    // Falls back to the configured cycle when no value was collected.
                    return SettingsUtils.getCycleLength(context, 28);
                }
            }
        } else if (predictionMode == 1) {
            // Mode 1 examines at most the 5 cycles after index 0, and only those whose start is on
            // or after the cycle cutoff setting.
            int max;
            if (5 <= (maxIndex - 1)) {
                max = 5;
            } else {
                max = maxIndex - 1;
            }
            if (maxIndex == 1) {
                ArrayList<PeriodCompat> allPeriods = PeriodSettings.getInstance().getAllPeriods(context);
                result = Math.max(Math.abs(allPeriods.get(0).getPeriod()) + 1, SettingsUtils.getCycleLength(context, 28));
            } else if (maxIndex == 0) {
                result = SettingsUtils.getCycleLength(context, 28);
            } else {
                int realCount = 0;
                double sum = 0;
                boolean open = SettingsUtils.isAutoAverage(context);//是否开启了分组
                ArrayList<Integer> data = new ArrayList<>();
                // A cutoff of 0 admits every entry with a non-negative start and also turns off
                // the padding step further down.
                long startCutoffTimeMillis = SettingsUtils.getCycleCutoffMillis(context);
                if (open) {
                    ArrayList<Integer> standardData = new ArrayList<>();
                    ArrayList<Integer> abnormalData = new ArrayList<>();
                    ArrayList<Integer> otherData = new ArrayList<>();
                    // Counts the entries admitted by the cutoff, whatever their band, to decide
                    // below whether padding is needed.
                    int countAfterCutoff = 0;
                    for (int i = 1; i < max + 1; i++) {
                        int cycle = periods.get(i).getCycle();
                        if (periods.get(i).getStart() >= startCutoffTimeMillis) { //起始时间之后
                            if (cycle >= 21 && cycle <= 35) { //标准数据
                                standardData.add(cycle);
                            } else if (cycle >= 15 && cycle <= 90) { //异常数据
                                abnormalData.add(cycle);
                            } else { //超出范围的
                                otherData.add(cycle);
                            }
                            countAfterCutoff++;
                        }
                    }
                    // The configured cycle, defaulting to 28, is the padding value that pulls a
                    // short or odd history toward the user's setting.
                    int defaultValue = SettingsUtils.getCycleLength(context, 28);

                    //标准和异常均为0时只取标准、异常数据一次，标准数据优先
                    if (standardData.size() == 0 && abnormalData.size() == 0 && otherData.size() == 1) {
                        if (defaultValue >= 21 && defaultValue <= 35) {
                            standardData.add(defaultValue);
                        } else if (defaultValue >= 15 && defaultValue <= 90) {
                            abnormalData.add(defaultValue);
                        }
                    } else if (startCutoffTimeMillis != 0) { //指定日期
                        if (countAfterCutoff < 5) { //起始时间后最多取5次
                            if (defaultValue >= 21 && defaultValue <= 35) { //在标准范围内
                                standardData.add(defaultValue);
                            } else if (defaultValue >= 15 && defaultValue <= 90) { //在异常范围内
                                abnormalData.add(defaultValue);
                            } else { //超出任何范围的
                                otherData.add(defaultValue);
                            }
                        }
                    }
                    // Band choice follows the same rule as the other modes. Standard values alone
                    // are used if there are at least as many as abnormal ones, otherwise both
                    // bands are merged. The out-of-band list is used only when both bands are
                    // empty.
                    if (standardData.size() >= abnormalData.size()) {
                        data = standardData; //标准数据个数>=异常数据，取标准数据
                    } else {
                        data.addAll(standardData);
                        data.addAll(abnormalData); //合并数据，取标准+异常数据做计算
                    }
                    //标准数据和异常数据都为0时取超范围数据
                    if (standardData.size() == 0 && abnormalData.size() == 0) {
                        data = otherData;
                    }
                } else {
                    // Without grouping, mode 1 uses a single 15 to 90 day band and puts everything
                    // else in otherData.
                    ArrayList<Integer> standardData = new ArrayList<>();
                    ArrayList<Integer> otherData = new ArrayList<>();
                    int realCount1 = 0;
                    for (int i = 1; i < max + 1; i++) {
                        int cycle = periods.get(i).getCycle();
                        if (periods.get(i).getStart() >= startCutoffTimeMillis) { //起始时间之后
                            // An admitted entry is banded only when the cutoff precedes the newest
                            // period's start, but realCount1 counts it either way. If the cutoff
                            // is on or after that start, nothing is banded and only the padding
                            // below can supply data.
                            if (startCutoffTimeMillis < periods.get(0).getStart()) {
                                if (cycle >= 15 && cycle <= 90) { //标准数据
                                    standardData.add(cycle);
                                } else {
                                    otherData.add(cycle);
                                }
                            }
                            realCount1++;
                        }
                    }
                    int defaultValue = SettingsUtils.getCycleLength(context, 28);
                    // A lone out-of-band cycle is again outweighed by the configured value when
                    // that value lies within 15 to 90 days.
                    if (standardData.size() == 0 && otherData.size() == 1) {
                        if (defaultValue >= 15 && defaultValue <= 90) {
                            standardData.add(defaultValue);
                        }
                    } else if (startCutoffTimeMillis != 0) { //指定日期
                        // Pads once with the configured value when fewer than 5 entries passed the
                        // cutoff. A configured value outside 15 to 90 goes to otherData and only
                        // matters when the band list is empty.
                        if (realCount1 < 5) { //起始时间后最多取5次
                            if (defaultValue >= 15 && defaultValue <= 90) { //在标准范围内
                                standardData.add(defaultValue);
                            } else { //超出范围的
                                otherData.add(defaultValue);
                            }
                        }
                    }
                    data = standardData;
                    //标准数据为0时取超范围数据
                    if (data.size() == 0) {
                        data = otherData;
                    }
                }
                for (int element : data) {
                    sum += element;
                    realCount += 1;
                }
                if (realCount > 0) {
                    try {
                        result = new BigDecimal(sum / realCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } catch (ArithmeticException ex) {
                        ex.printStackTrace();
                        result = (int) ((float) sum / realCount + 0.5f);
                    }
                } else {
                    return SettingsUtils.getCycleLength(context, 28);
                }
            }
        } else if (predictionMode == 4) {
            // Mode 4 always uses the configured cycle, defaulting to 28.
            return SettingsUtils.getCycleLength(context, 28);
        }
        // Unknown modes reach here with result still 0.
        return result;
    }

    /**
     * Persists an edited period. PeriodCache is refreshed only when the database update reports
     * success, and the return value mirrors that update.
     */
    public static boolean saveRecord(Context context, PeriodCompat period) {
        if (DataAccess.updatePeriod(context, period)) {
            PeriodCache.getInstance().refreshCache(context, true);
            return true;
        } else {
            return false;
        }
    }

    //新增经期
    public static boolean addPeriod(Context context, PeriodCompat period, boolean useAverage, boolean setPredictionOnInsert) {
        // Inserts a new period into the database and the shared newest-first list, keeping
        // neighbouring cycles consistent. Four placements are handled: an empty list, older than
        // every entry, between two entries, and newer than the head. Any exception reloads the
        // list through loadPeriodsIfEmpty and reports failure.
        try {
            // Starts before midnight on 1 January 1983 in the device's default time zone are
            // rejected.
            Calendar calendarA = Calendar.getInstance();
            calendarA.set(1983, 0, 1, 0, 0, 0);
            calendarA.set(Calendar.MILLISECOND, 0);
            if (period.getStart() < calendarA.getTimeInMillis()) { //开始日期早于最小日期
                return false;
            } else {
                // A period that DataAccess already reports as stored is refused rather than added
                // a second time.
                if (DataAccess.hasPeriod(context, period)) {
                    return false;
                }
                period.setUid(SettingsUtils.getUid(context));
                // With useAverage the length is the negated average. When the average is 0,
                // Integer.MIN_VALUE is stored instead, since negating 0 would leave 0.
                if (useAverage) {
                    int averagePeriod = getAveragePeriodLength(context);
                    period.setPeriod(averagePeriod == 0 ? Integer.MIN_VALUE : -averagePeriod);
                }
                // First period ever: its cycle is the predicted one, and it joins the in-memory
                // list only after the database insert succeeds.
                if (PeriodSettings.getInstance().getAllPeriods(context).size() == 0) {
                    period.setCycle(predictCycleLength(context, period));
                    if (DataAccess.insertPeriod(context, period, setPredictionOnInsert)) {
                        PeriodSettings.getInstance().getAllPeriods(context).add(period);
                        return true;
                    } else {
                        return false;
                    }
                }
                //新增最后一名
                if (period.getStart() < (PeriodSettings.getInstance().getAllPeriods(context).get(PeriodSettings.getInstance().getAllPeriods(context).size() - 1)).getStart()) {
                    boolean insertSuccessful = true;
                    period.setCycle(DateHelper.daysBetween(period.getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(PeriodSettings.getInstance().getAllPeriods(context).size() - 1).getStart()));
                    if (DataAccess.insertPeriod(context, period, setPredictionOnInsert)) {
                        PeriodSettings.getInstance().getAllPeriods(context).add(period);
                    } else {
                        insertSuccessful = false;
                    }
                    // The head's cycle is recomputed after the insert because the history
                    // predictCycleLength averages may now include the new entry; a pregnancy head
                    // keeps its stored cycle.
                    if (!PeriodSettings.getInstance().getAllPeriods(context).get(0).isPregnancy()) {
                        PeriodSettings.getInstance().getAllPeriods(context).get(0).setCycle(predictCycleLength(context, PeriodSettings.getInstance().getAllPeriods(context).get(0)));
                        DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(0));
                    }
                    return insertSuccessful;
                }
                //从最后一名到第一名
                if (period.getStart() <= PeriodSettings.getInstance().getAllPeriods(context).get(0).getStart()) {
                    boolean insertSuccessful = true;
                    int computerIndex = 0;
                    int size = PeriodSettings.getInstance().getAllPeriods(context).size();
                    boolean hasFounded = false;
                    for (int i = 0; i < size - 1; i++) {
                        int j = i + 1;
                        if (period.getStart() < PeriodSettings.getInstance().getAllPeriods(context).get(i).getStart() && period.getStart() > PeriodSettings.getInstance().getAllPeriods(context).get(j).getStart()) {
                            computerIndex = j;
                            hasFounded = true;
                            break;
                        }
                    }
                    if (!hasFounded) {
                        insertSuccessful = false;
                    } else {
                        // The older neighbour now ends at the new start, so its cycle becomes the
                        // day count up to it.
                        if (!PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).isPregnancy()) {
                            PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).setCycle(DateHelper.daysBetween(PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getStart(), period.getStart()));
                            DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex));
                        } else {
                            // A pregnancy neighbour is shortened only when the new start falls
                            // inside its span, its start shifted by its cycle. Its period is then
                            // clamped to the new cycle with its sign kept. Example: a pregnancy
                            // with cycle 280 and a new start 100 days later gets cycle 100, and a
                            // stored period of -120 becomes -100.
                            if (period.getStart() < DateHelper.shiftDays(PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getCycle())) {
                                PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).setCycle(DateHelper.daysBetween(PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getStart(), period.getStart()));
                                if (PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getCycle() < Math.abs(PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getPeriodOrZero(true))) {
                                    int anInt2;
                                    if (PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getPeriodOrZero(true) > 0) {
                                        anInt2 = PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getCycle();
                                    } else {
                                        anInt2 = -PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).getCycle();
                                    }
                                    PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex).setPeriod(anInt2);
                                }
                                DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex));
                            }
                        }
                        // The new entry's cycle runs to the start of the next newer entry, which
                        // sits at computerIndex - 1. The list insert at computerIndex happens only
                        // after the database insert succeeds.
                        period.setCycle(DateHelper.daysBetween(period.getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(computerIndex - 1).getStart()));
                        if (DataAccess.insertPeriod(context, period, setPredictionOnInsert)) {
                            PeriodSettings.getInstance().getAllPeriods(context).add(computerIndex, period);
                        } else {
                            insertSuccessful = false;
                        }
                    }
                    // Recomputes the head's cycle after the neighbour edits, unless the head is a
                    // pregnancy.
                    if (!PeriodSettings.getInstance().getAllPeriods(context).get(0).isPregnancy()) {
                        PeriodSettings.getInstance().getAllPeriods(context).get(0).setCycle(predictCycleLength(context, PeriodSettings.getInstance().getAllPeriods(context).get(0)));
                        DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(0));
                    }
                    return insertSuccessful;
                }//新增第一名
                else {
                    // Newer than the head: the current head's cycle is closed at the new start,
                    // then the new period becomes index 0 with a predicted cycle.
                    PeriodCompat currentFirstPeriod = PeriodSettings.getInstance().getAllPeriods(context).get(0);
                    int computeCycle = DateHelper.daysBetween(currentFirstPeriod.getStart(), period.getStart());
                    if (!currentFirstPeriod.isPregnancy()) {
                        currentFirstPeriod.setCycle(computeCycle);
                        DataAccess.updatePeriod(context, currentFirstPeriod);
                    } else {
                        // Same pregnancy rule as for a middle neighbour: shorten only when the new
                        // start falls inside the current span, then clamp the period to the new
                        // cycle with its sign kept.
                        if (period.getStart() < DateHelper.shiftDays(currentFirstPeriod.getStart(), currentFirstPeriod.getCycle())) {
                            currentFirstPeriod.setCycle(computeCycle);
                            if (currentFirstPeriod.getCycle() < Math.abs(currentFirstPeriod.getPeriodOrZero(true))) {
                                int anInt2;
                                if (currentFirstPeriod.getPeriodOrZero(true) > 0) {
                                    anInt2 = currentFirstPeriod.getCycle();
                                } else {
                                    anInt2 = -currentFirstPeriod.getCycle();
                                }
                                currentFirstPeriod.setPeriod(anInt2);
                            }
                            DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(0));
                        }
                    }
                    // The new period goes into the list before its cycle is predicted and before
                    // the database insert. A failed insert removes it from the list again.
                    PeriodSettings.getInstance().getAllPeriods(context).add(0, period);
                    if (!period.isPregnancy()) {
                        period.setCycle(predictCycleLength(context, period));
                    }
                    if (DataAccess.insertPeriod(context, period, setPredictionOnInsert)) {
                        return true;
                    }
                    PeriodSettings.getInstance().getAllPeriods(context).remove(period);
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PeriodSettings.getInstance().loadPeriodsIfEmpty(context);
            return false;
        }
    }

    /**
     * Removes a period matched by start time from the database and the shared list. The newest and
     * oldest entries are removed directly. A middle entry first has its older neighbour's cycle
     * stretched to the newer neighbour's start, bridging the gap. The head's cycle is then
     * recomputed whenever entries remain.
     */
    public static boolean deletePeriod(Context context, PeriodCompat period) {
        try {
            if (PeriodSettings.getInstance().getAllPeriods(context).size() <= 0) {
                return false;
            } else {
                boolean deleteSuccessful = true;
                // Matching uses exact start millis, while the database delete is keyed by
                // getDbStart.
                if (period.getStart() == PeriodSettings.getInstance().getAllPeriods(context).get(0).getStart()) {
                    if (DataAccess.deletePeriod(context, period.getDbStart())) {
                        PeriodSettings.getInstance().getAllPeriods(context).remove(0);
                    } else {
                        deleteSuccessful = false;
                    }
                } else if (period.getStart() == PeriodSettings.getInstance().getAllPeriods(context).get(PeriodSettings.getInstance().getAllPeriods(context).size() - 1).getStart()) { //删除第一条之外的最后一条
                    if (DataAccess.deletePeriod(context, period.getDbStart())) {
                        if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0) {
                            PeriodSettings.getInstance().getAllPeriods(context).remove(PeriodSettings.getInstance().getAllPeriods(context).size() - 1);
                        } else {
                            deleteSuccessful = false;
                            PeriodSettings.getInstance().loadPeriodsIfEmpty(context);
                        }
                    } else {
                        deleteSuccessful = false;
                    }
                } else {
                    boolean hasFound = false;
                    // Scans only interior indices; the first and last were handled by the branches
                    // above.
                    for (int i = 1; i < PeriodSettings.getInstance().getAllPeriods(context).size() - 1; i++) {
                        if (period.getStart() == PeriodSettings.getInstance().getAllPeriods(context).get(i).getStart()) { //找到要删除的
                            // The older neighbour i + 1 is updated before the delete runs, and a
                            // pregnancy neighbour keeps its cycle.
                            if (!PeriodSettings.getInstance().getAllPeriods(context).get(i + 1).isPregnancy()) {
                                PeriodSettings.getInstance().getAllPeriods(context).get(i + 1).setCycle(DateHelper.daysBetween(PeriodSettings.getInstance().getAllPeriods(context).get(i + 1).getStart(), PeriodSettings.getInstance().getAllPeriods(context).get(i - 1).getStart()));
                                DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(i + 1));
                            }
                            if (DataAccess.deletePeriod(context, period.getDbStart())) {
                                PeriodSettings.getInstance().getAllPeriods(context).remove(i);
                            } else {
                                deleteSuccessful = false;
                            }
                            hasFound = true;
                            break;
                        }
                    }
                    if (!hasFound) {
                        deleteSuccessful = false;
                    }
                }
                // Removing an entry changes the history the prediction averages, so a
                // non-pregnancy head gets a fresh cycle.
                if (PeriodSettings.getInstance().getAllPeriods(context).size() > 0) {
                    if (!PeriodSettings.getInstance().getAllPeriods(context).get(0).isPregnancy()) {
                        PeriodSettings.getInstance().getAllPeriods(context).get(0).setCycle(predictCycleLength(context, PeriodSettings.getInstance().getAllPeriods(context).get(0)));
                        DataAccess.updatePeriod(context, PeriodSettings.getInstance().getAllPeriods(context).get(0));
                    }
                }
                return deleteSuccessful;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PeriodSettings.getInstance().loadPeriodsIfEmpty(context);
            return false;
        }
    }

    /**
     * Returns the start of the latest period, real or predicted, that began strictly before
     * giveDate, or 0 when none did. Predicted starts are first put at the front, one for each
     * whole head cycle between the head's start and designationDate.
     */
    public static long findNextPeriodStart(Context context, long giveDate, long designationDate) {
        // Works on a copy of the list so the predicted entries never reach the shared list.
        ArrayList<PeriodCompat> arrayList = new ArrayList<>();
        for (int i = 0; i < PeriodSettings.getInstance().getAllPeriods(context).size(); i++) {
            arrayList.add(PeriodSettings.getInstance().getAllPeriods(context).get(i));
        }
        PeriodCompat first = PeriodSettings.getInstance().getAllPeriods(context).get(0);
        long base;
        if (first.getCycle() != 0) {
            // Whole head cycles elapsed, by integer division of millis. Example: a designationDate
            // 90 days after the start of a 28-day head gives 3. Three predicted entries are then
            // put at the front, each shifted by the head's cycle from the one before it.
            base = ((designationDate - first.getStart()) / (first.getCycle() * 24L * 60L * 60L * 1000L));
        } else {
            base = 0;
        }
        if (!first.isPregnancy() && base > 0) { //补上到designationDate为止的预测周期
            int predictedLength = -getAveragePeriodLength(context);
            for (int i = 0; i < base; i++) {
                PeriodCompat predictedPeriod = new PeriodCompat();
                predictedPeriod.setStart(DateHelper.shiftDays(arrayList.get(0).getStart(), arrayList.get(0).getCycle()));
                predictedPeriod.setPeriod(predictedLength);
                predictedPeriod.setCycle(arrayList.get(0).getCycle());
                arrayList.add(0, predictedPeriod);
            }
        }
        long resultTime = 0L;
        // The scan runs newest first, so the first start before giveDate is the nearest one.
        for (int i = 0; i < arrayList.size(); i++) {
            if (giveDate > arrayList.get(i).getStart()) {
                resultTime = arrayList.get(i).getStart();
                break;
            }
        }
        return resultTime;
    }

    /**
     * Finds the period whose span contains time, predicting ahead when time lies one or more whole
     * head cycles past the head's start. Returns null only when the valid list is empty.
     */
    public static PeriodCompat findPeriodOn(Context context, long time) {
        ArrayList<PeriodCompat> list = PeriodSettings.getInstance().getValidPeriods(context);
        if (list.size() <= 0) {
            return null;
        }
        ArrayList<PeriodCompat> arrayList = PeriodSettings.getInstance().getAllPeriods(context);
        PeriodCompat first = arrayList.get(0);
        long base;
        if (first.getCycle() != 0) {
            // Counts whole head cycles in days rather than millis between the head's start and
            // time.
            base = DateHelper.daysBetween(first.getStart(), time) / first.getCycle();
        } else {
            base = 0;
        }
        if (base > 0) {
            int predictedLength = -getAveragePeriodLength(context);
            for (int i = 0; i < base; i++) {
                PeriodCompat predictedPeriod = new PeriodCompat();
                // Each prediction is built from the current front of the list, so predicted starts
                // chain forward one cycle at a time.
                PeriodCompat first1 = list.get(0);
                predictedPeriod.setStart(DateHelper.shiftDays(first1.getStart(), first1.getCycle()));
                predictedPeriod.setPeriod(predictedLength);
                predictedPeriod.setCycle(first1.getCycle());
                list.add(0, predictedPeriod);
            }
        }

        int maxIndex = list.size();
        PeriodCompat targetDateDidNotFindAPeriod = null;
        // Times at or before the oldest start map to the oldest entry.
        if (time <= list.get(maxIndex - 1).getStart()) { //time <= 最后一个经期开始时间
            targetDateDidNotFindAPeriod = list.get(list.size() - 1); //那么这个目标经期就是最后一个
        } else if (list.size() > 1) {
            if (time < list.get(0).getStart()) { //time < 第一个经期开始时间
                // Binary search over the descending starts. At mid the interval is from mid's
                // start up to mid - 1's start, and a time still earlier than mid - 1's start lies
                // at higher indices, so the search moves right. Example: starts 90, 60, 30 and 0
                // with time 45 give mid 2 and the interval 30 to 60, so entry 2 is returned.
                int left = 1;
                int right = list.size() - 1;
                while (right >= left) {
                    int mid = (right + left) / 2;
                    long startDate = list.get(mid - 1).getStart();
                    long endDate = list.get(mid).getStart();
                    if (time >= endDate && time < startDate) {
                        targetDateDidNotFindAPeriod = list.get(mid);
                        break;
                    }
                    if (time < startDate) {
                        left = mid + 1;
                    } else {
                        right = mid - 1;
                    }
                }
            } else { //找第一个经期
                // A time at or after the front start belongs to the front entry.
                targetDateDidNotFindAPeriod = list.get(0);
            }
        } else { //找第一个经期
            targetDateDidNotFindAPeriod = list.get(0);
        }
        return targetDateDidNotFindAPeriod;
    }

    /**
     * Like findPeriodOn, but it predicts one extra cycle and compares strictly against the oldest
     * start. It needs more than two entries before searching and returns the newer entry of the
     * pair that brackets time.
     */
    public static PeriodCompat findPeriodAt(Context context, long time) { //可能找到预测的经期
        ArrayList<PeriodCompat> newArrayList = PeriodSettings.getInstance().getValidPeriods(context);
        if (newArrayList.size() <= 0) {
            return null;
        }
        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getAllPeriods(context);
        PeriodCompat firstPeriod = periods.get(0);
        long bais = 0;
        if (firstPeriod.getCycle() != 0) {
            // The + 1 adds a prediction even inside the head's first cycle: a time 10 days after
            // the start of a 28-day head gives 0 + 1 = 1 predicted entry.
            bais = ((time - firstPeriod.getStart()) / (firstPeriod.getCycle() * 24L * 60L * 60L * 1000L)) + 1;
        }
        if (bais > 0) {
            int predictedLength = -getAveragePeriodLength(context);
            for (int i = 0; i < bais; i++) {
                PeriodCompat predictedPeriod = new PeriodCompat();
                predictedPeriod.setStart(DateHelper.shiftDays(newArrayList.get(0).getStart(), newArrayList.get(0).getCycle()));
                predictedPeriod.setPeriod(predictedLength);
                predictedPeriod.setCycle(newArrayList.get(0).getCycle());
                newArrayList.add(0, predictedPeriod);
            }
        }
        int maxIndex = newArrayList.size();
        PeriodCompat targetDateDidNotFindAPeriod = null;
        if (time < newArrayList.get(maxIndex - 1).getStart()) { //time < 最后一个经期开始时间
            targetDateDidNotFindAPeriod = newArrayList.get(newArrayList.size() - 1); //那么这个目标经期就是最后一个
        } else if (newArrayList.size() > 2) {
            if (time < newArrayList.get(0).getStart()) { //time < 第一个经期开始时间
                int left = 1;
                int right = newArrayList.size() - 1;
                while (right >= left) {
                    int mid = (right + left) / 2;
                    long startDate = newArrayList.get(mid - 1).getStart();
                    long endDate = newArrayList.get(mid).getStart();
                    if (time >= endDate && time < startDate) {
                        // Returns mid - 1, the entry starting just after time. Example: starts 90,
                        // 60, 30 and 0 with time 45 return the entry starting at 60.
                        targetDateDidNotFindAPeriod = newArrayList.get(mid - 1);
                        break;
                    }
                    if (time < startDate) {
                        left = mid + 1;
                    } else {
                        right = mid - 1;
                    }
                }
            } else { //找第一个经期
                targetDateDidNotFindAPeriod = newArrayList.get(0);
            }
        } else { //经期不多于两个时返回第一个经期
            targetDateDidNotFindAPeriod = newArrayList.get(0);
        }
        return targetDateDidNotFindAPeriod;
    }

    /**
     * @param time 传入的日期时间戳
     */
    public static PeriodCompat findPeriodForDate(Context context, long time, boolean isPredictNeeded) {
        // Returns the period covering time from a copy of the full list, optionally padded with
        // predicted periods. It returns null when the list is empty, when time precedes the oldest
        // start, or when time is past the found entry's getCycleEnd.
        ArrayList<PeriodCompat> newArrayList = new ArrayList<>();
        newArrayList.addAll(PeriodSettings.getInstance().getAllPeriods(context));
        if (newArrayList.size() <= 0) {
            return null;
        }
        if (isPredictNeeded) { //如果需要预测
            PeriodCompat firstPeriod = newArrayList.get(0);
            long bais = 0;
            if (firstPeriod.getCycle() != 0) {
                // There is no + 1 here, so predictions start only once time is at least one full
                // head cycle past the head's start.
                bais = (time - firstPeriod.getStart()) / (firstPeriod.getCycle() * 24L * 60L * 60L * 1000L);
            }
            if (bais > 0) {
                int predictedLength = -getAveragePeriodLength(context);
                for (int i = 0; i < bais; i++) {
                    PeriodCompat predictedPeriod = new PeriodCompat();
                    predictedPeriod.setStart(DateHelper.shiftDays(newArrayList.get(0).getStart(), newArrayList.get(0).getCycle()));
                    predictedPeriod.setPeriod(predictedLength);
                    predictedPeriod.setCycle(newArrayList.get(0).getCycle());
                    newArrayList.add(0, predictedPeriod); //在最前面插入预测经期
                }
            }
        }

        int maxIndex = newArrayList.size();
        PeriodCompat targetDateDidNotFindAPeriod = null;
        long earliestPeriodStart = newArrayList.get(maxIndex - 1).getStart();
        // A time exactly at the oldest start matches the oldest entry; earlier times leave the
        // result null.
        if (time == earliestPeriodStart) {
            targetDateDidNotFindAPeriod = newArrayList.get(newArrayList.size() - 1);
        } else if (time > earliestPeriodStart) { //time > 最后一个经期的开始时间
            if (newArrayList.size() <= 1) {
                targetDateDidNotFindAPeriod = newArrayList.get(0);
            } else {
                if (time >= newArrayList.get(0).getStart()) { //time >= 第一个经期开始时间
                    targetDateDidNotFindAPeriod = newArrayList.get(0);
                } else {
                    // Same search as findPeriodOn, returning the older entry of the pair whose
                    // interval, from mid's start up to mid - 1's start, contains time.
                    int left = 1;
                    int right = newArrayList.size() - 1;
                    while (right >= left) {
                        int mid = (right + left) / 2;
                        long endDate = newArrayList.get(mid).getStart();
                        long startDate = newArrayList.get(mid - 1).getStart();
                        if (time >= endDate && time < startDate) {
                            targetDateDidNotFindAPeriod = newArrayList.get(mid);
                            break;
                        }
                        if (time < startDate) {
                            left = mid + 1;
                        } else {
                            right = mid - 1;
                        }
                    }
                }
            }
        }
        //时间在找到的经期结束之后则视为没有经期
        if (targetDateDidNotFindAPeriod != null && time > targetDateDidNotFindAPeriod.getCycleEnd()) {
            return null;
        }
        return targetDateDidNotFindAPeriod;
    }

    /**
     * Loads one user's notes between two days, keyed by ISO date with at most one note per day. It
     * is synchronized and opens and closes its own helper, database and cursor on each call. An
     * exception is logged and the notes read so far are returned.
     */
    public static synchronized LinkedHashMap<String, Note> loadNotes(Context context, long y1, long y2) {
        LinkedHashMap<String, Note> notes = new LinkedHashMap<>();
        // Both bounds are converted with dayToYmdNumber before being placed in the BETWEEN clause,
        // which includes both ends.
        long date1 = DateHelper.dayToYmdNumber(y1);
        long date2 = DateHelper.dayToYmdNumber(y2);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        PeriodDbHelper dbHelper = null;
        try {
            dbHelper = new PeriodDbHelper(context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query("note", null, "uid=" + SettingsUtils.getUid(context) + " and date between " + date1 + " and " + date2,
                    null, null, null, "date asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Note note = new Note(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex("uid")),
                            cursor.getLong(cursor.getColumnIndex("date")),
                            cursor.getString(cursor.getColumnIndex("note")),
                            cursor.getInt(cursor.getColumnIndex("flow")),
                            cursor.getString(cursor.getColumnIndex("sex")),
                            cursor.getDouble(cursor.getColumnIndex("temperature")),
                            cursor.getString(cursor.getColumnIndex("symptoms")),
                            cursor.getString(cursor.getColumnIndex("test")),
                            cursor.getString(cursor.getColumnIndex("cervix")),
                            cursor.getString(cursor.getColumnIndex("temp1")));
                    // When several rows map to the same ISO day, the one whose date lies closest
                    // to that day's parsed start is kept. Rows come in ascending date order and
                    // the comparison is strict, so on a tie the earlier row stays.
                    String keyDate = DateHelper.formatIsoDate(note.getDate());
                    long todayMillis = DateHelper.parseIsoDate(keyDate);
                    if (notes.containsKey(keyDate)) {
                        if (Math.abs((note.getDate() - todayMillis)) < Math.abs((notes.get(keyDate).getDate() - todayMillis))) {
                            notes.put(keyDate, note);
                        }
                    } else {
                        notes.put(keyDate, note);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing runs in finally, in reverse order of opening, even after a failed query.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return notes;
    }

    /**
     * A note with createdAt -1 is new and is inserted. An existing note is updated, or deleted
     * when hasAnyData reports nothing to keep, and is then marked -1 so a later save inserts it
     * again. Returns false only when the database call fails.
     */
    public static boolean saveNote(BaseActivity activity, Note note) {
        if (note.getCreatedAt() != -1) {
            if (!note.hasAnyData(activity, activity.locale)) {
                boolean deleteSuccess = DataAccess.deleteNote(activity, note.getCreatedAt());
                if (!deleteSuccess) {
                    return false;
                }else{
                    note.setCreatedAt(-1);
                }
            } else {
                boolean updateSuccess = DataAccess.updateNote(activity, note);
                if (!updateSuccess) {
                    return false;
                }
            }
        } else {
            return DataAccess.insertNote(activity, note);
        }
        return true;
    }

    /**
     * Stores the day count from a period's start to targetDate as that period's length. Dates
     * before 1 January 1983, and an empty list, are rejected.
     */
    public static boolean recordCycleLength(Context context, long targetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1983, 0, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (targetDate < calendar.getTimeInMillis()) {
            return false;
        }
        int nPeriods = PeriodSettings.getInstance().getAllPeriods(context).size();
        if (nPeriods <= 0) {
            return false;
        } else {
            boolean rSuccessful = true; //result successful
            PeriodCompat lastPeriod = PeriodSettings.getInstance().getAllPeriods(context).get(0);
            // A targetDate before the newest start belongs to an older period. The loop finds i
            // where targetDate is at or after start i + 1 and before start i, then edits entry i +
            // 1. A date before the oldest start matches nothing and fails.
            if (targetDate < lastPeriod.getStart()) {
                // 找到目标日期所在的经期，period等于该经期开始到目标日期之间有多少天
                int targetPosition = -1;
                for (int i = 0; i < nPeriods - 1; i++) {
                    if (targetDate < PeriodSettings.getInstance().getAllPeriods(context).get(i).getStart() && targetDate >= PeriodSettings.getInstance().getAllPeriods(context).get(i + 1).getStart()) {
                        targetPosition = i + 1;
                        break;
                    }
                }
                if (targetPosition >= 0) {
                    PeriodCompat pc = PeriodSettings.getInstance().getAllPeriods(context).get(targetPosition);
                    // Both instants pass through formatIsoDate and parseIsoDate before counting,
                    // so the time of day does not change the result.
                    int missionShiftTo = DateHelper.daysBetween(DateHelper.parseIsoDate(DateHelper.formatIsoDate(PeriodSettings.getInstance().getAllPeriods(context).get(targetPosition).getStart())), DateHelper.parseIsoDate(DateHelper.formatIsoDate(targetDate)));
                    pc.setPeriod(missionShiftTo);
                    DataAccess.updatePeriod(context, pc);
                    // Lengths of 14 days or more are reported to EventTracker.
                    if (missionShiftTo >= 14) {
                        EventTracker.logSelectContent(context, "经期长度统计", String.valueOf(missionShiftTo));
                    }
                } else {
                    rSuccessful = false;
                }
            } else {
                // For the newest period the length is stored directly, and if the cycle no longer
                // exceeds it, the cycle is raised to length + 6. Example: length 30 with cycle 28
                // gives cycle 36, while length 20 with cycle 28 leaves it at 28.
                int defineSlot = DateHelper.daysBetween(DateHelper.parseIsoDate(DateHelper.formatIsoDate(lastPeriod.getStart())), DateHelper.parseIsoDate(DateHelper.formatIsoDate(targetDate)));
                lastPeriod.setPeriod(defineSlot);
                if (lastPeriod.getCycle() < defineSlot + 1) {
                    lastPeriod.setCycle(defineSlot + 1 + 5);
                }
                DataAccess.updatePeriod(context, lastPeriod);
            }
            return rSuccessful;
        }
    }
}
