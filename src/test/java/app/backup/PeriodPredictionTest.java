/*
 * Builds period histories the way the editor screens save them, then checks the numbers derived
 * from them. These include next-period, ovulation and fertile countdowns, calendar cell flags, and
 * predicted cycle and bleeding lengths under each averaging setting. PeriodSettings is a singleton
 * with loaded periods, so it is reset before tests and whenever the stored data changes beneath
 * it.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.PeriodCache;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

@RunWith(RobolectricTestRunner.class)
public class PeriodPredictionTest {
    private Context context;
    private long today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        SettingsUtils.setUid(context, 0);
        today = DateHelper.getTodayStartMillis();
    }

    // As PeriodEditDialog.save does for a new period: insert with the average length, then record its real end.
    private void logPeriod(int daysAgo, int length) {
        PeriodCompat period = new PeriodCompat();
        period.setStart(DateHelper.shiftDays(today, -daysAgo));
        assertTrue(PeriodCalculator.addPeriod(context, period, true, false));
        // The end is the start shifted by the length, for example a start 40 days ago plus 5 days.
        PeriodCalculator.recordCycleLength(context, DateHelper.shiftDays(period.getStart(), length));
    }

    // A history of cycles (oldest first) with 5 bleeding days each, entered as the period editor saves them.
    private PeriodCompat logCycles(int... cycles) {
        // The first period lies 10 days plus the sum of all cycles back. For cycles 28, 29, 60, 27
        // and 30, periods fall 184, 156, 127, 67, 40 and 10 days ago.
        int daysAgo = 10 + java.util.Arrays.stream(cycles).sum();
        for (int cycle : cycles) {
            logPeriod(daysAgo, 5);
            daysAgo -= cycle;
        }
        logPeriod(daysAgo, 5);
        // Callers use the entry at index 0 as the latest period.
        return PeriodSettings.getInstance().getAllPeriods(context).get(0);
    }

    private Cell cellOn(ArrayList<Cell> cells, int daysFromToday) {
        long date = DateHelper.shiftDays(today, daysFromToday);
        // get() throws if no cell falls on that day, so the requested range must include it.
        return cells.stream().filter(c -> c.getNote().getDate() == date).findFirst().get();
    }

    @Test
    public void twoLoggedPeriodsGiveTheCountdownsToNextPeriodOvulationAndFertileWindow() throws Exception {
        logPeriod(40, 5);
        logPeriod(10, 5);

        PeriodCache.getInstance().refreshCache(context, false);

        assertEquals(2, DataAccess.queryUserPeriods(context, "", true).size());
        // Periods 40 and 10 days ago are 30 days apart.
        assertEquals(30, PeriodSettings.getInstance().getAllPeriods(context).get(0).getCycle());
        JSONObject cache = new JSONObject(PeriodCache.getInstance().loadCache(context));
        // The next period is 30 days after the one 10 days ago, which is 20 days from today.
        assertEquals(20, cache.getInt("next_period_days"));
        assertEquals(6, cache.getInt("next_ovulation_days"));   // 30-day cycle, 14-day luteal phase
        assertEquals(2, cache.getInt("next_fertile_days"));     // four days before ovulation
    }

    @Test
    public void calendarCellsShowFertileWindowOvulationAndPredictedPeriod() {
        logPeriod(40, 5);
        logPeriod(10, 5);

        ArrayList<Cell> cells = new CalendarCellBuilder().getCells(context, today, DateHelper.shiftDays(today, 24));

        // isBleeding() is the fertile flag, getDisplayDay() the pregnancy chance
        assertFalse(cellOn(cells, 1).isBleeding());
        // The expected fertile window runs from day 2 through day 9, with ovulation on day 6.
        assertTrue(cellOn(cells, 2).isBleeding());
        assertTrue(cellOn(cells, 6).isOvulation());
        assertEquals(3, cellOn(cells, 6).getDisplayDay());
        assertTrue(cellOn(cells, 9).isBleeding());
        assertFalse(cellOn(cells, 10).isBleeding());
        // Day 20 is the predicted next period, 30 days after the one logged 10 days ago.
        assertTrue(cellOn(cells, 20).isPeriod() && cellOn(cells, 20).isPredicted());
    }

    @Test
    public void storedPeriodsShowWhenTheCalendarIsTheFirstToAskForThem() {
        logPeriod(40, 5);
        logPeriod(10, 5);
        PeriodSettings.resetInstance();   // the app comes back on a screen: nothing has loaded the periods yet

        ArrayList<Cell> cells = new CalendarCellBuilder().getCells(context, DateHelper.shiftDays(today, -10), today);

        // This is the period logged 10 days ago, loaded only because the calendar asked for the
        // periods.
        assertTrue(cellOn(cells, -10).isPeriod());
    }

    @Test
    public void settingsFromTheWelcomeScreenShapeTheFirstPeriodAndItStaysForTheUser() {
        // WelcomeActivity.save: lengths first, the period, then the user row and uid 0.
        context.getSharedPreferences("Settings", 0).edit().clear().commit();
        SettingsUtils.setCycleLength(context, 32);
        SettingsUtils.setPeriodLength(context, 6);
        PeriodCompat period = new PeriodCompat();
        period.setStart(DateHelper.shiftDays(today, -3));
        PeriodCalculator.addPeriod(context, period, true, false);
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);

        PeriodSettings.getInstance().reloadPeriods(context);

        ArrayList<PeriodCompat> periods = PeriodSettings.getInstance().getAllPeriods(context);
        assertEquals(1, periods.size());
        assertEquals(32, periods.get(0).getCycle());
        assertEquals(-6, periods.get(0).getPeriod());
    }

    @Test
    public void pregnancyStopsPeriodPredictionAndCountsPregnancyDays() throws Exception {
        logPeriod(70, 5);
        logPeriod(40, 5);
        // PregnancyActivity: pregnant since week 3
        PeriodCompat pregnancy = new PeriodCompat();
        pregnancy.setStart(DateHelper.shiftDays(today, -14));
        pregnancy.setCycle(280);
        pregnancy.setPregnancy(true);
        assertTrue(PeriodCalculator.addPeriod(context, pregnancy, true, true));
        PeriodCalculator.saveRecord(context, pregnancy);

        JSONObject cache = new JSONObject(PeriodCache.getInstance().loadCache(context));
        // -1 is expected for both countdowns while a pregnancy is logged.
        assertEquals(-1, cache.getInt("next_period_days"));
        assertEquals(-1, cache.getInt("next_ovulation_days"));
        assertEquals(280, PeriodCalculator.predictCycleLength(context, PeriodSettings.getInstance().getAllPeriods(context).get(0)));
        Cell cell = cellOn(new CalendarCellBuilder().getCells(context, today, today), 0);
        assertTrue(cell.isPregnancy());
        assertEquals(14, cell.getCervicalTexture());   // days pregnant
        assertFalse(cell.isOvulation() || cell.isBleeding());
    }

    @Test
    public void irregularCyclesArePredictedByTheChosenAveragingMode() {
        // cycles oldest first: 28, 29, 60 (irregular), 27, 30
        PeriodCompat latest = logCycles(28, 29, 60, 27, 30);

        // Without the 60-day cycle, (28 + 29 + 27 + 30) / 4 = 28.5, which rounds to 29. With all
        // five, 174 / 5 = 34.8, which rounds to 35.
        assertEquals(29, PeriodCalculator.predictCycleLength(context, latest));   // smart, grouped: 60 left out
        SettingsUtils.setAutoAverage(context, 0);
        assertEquals(35, PeriodCalculator.predictCycleLength(context, latest));   // smart, all five
        SettingsUtils.setAutoAverage(context, 1);
        SettingsUtils.setAverageType(context, 0);
        assertEquals(30, PeriodCalculator.predictCycleLength(context, latest));   // last cycle
        SettingsUtils.setAverageType(context, 3);
        // Of the last three cycles, 60 is left out, and (30 + 27) / 2 = 28.5 gives 29.
        assertEquals(29, PeriodCalculator.predictCycleLength(context, latest));   // last three, grouped: 30, 27
        SettingsUtils.setAverageType(context, 4);
        SettingsUtils.setCycleLength(context, 33);
        assertEquals(33, PeriodCalculator.predictCycleLength(context, latest));   // fixed length from settings
    }

    @Test
    public void cyclesOutsideTheLimitsGiveWayToTheNormalOnes() {
        // 15-90 days count when nothing normal (21-35) outweighs them; beyond 90 only when nothing else is there
        PeriodCompat latest = logCycles(45, 50, 28);
        // (45 + 50 + 28) / 3 = 41.
        assertEquals(41, PeriodCalculator.predictCycleLength(context, latest));   // 45, 50 outnumber 28: all three
        PeriodSettings.resetInstance();
        // The singleton is reset and the database deleted, so the second history starts with no
        // periods.
        context.deleteDatabase("APP.db");
        latest = logCycles(120);
        assertEquals(28, PeriodCalculator.predictCycleLength(context, latest));   // a lone 120-day gap: the set cycle length
    }

    @Test
    public void bleedingLengthFollowsItsAveragingMode() {
        logPeriod(90, 3);
        logPeriod(60, 5);
        logPeriod(30, 7);

        // (3 + 5 + 7) / 3 = 5.
        assertEquals(5, PeriodCalculator.getAveragePeriodLength(context));   // smart: all three
        SettingsUtils.setCycleMode(context, 0);
        assertEquals(7, PeriodCalculator.getAveragePeriodLength(context));   // last one
        SettingsUtils.setCycleMode(context, 4);
        SettingsUtils.setPeriodLength(context, 6);
        assertEquals(6, PeriodCalculator.getAveragePeriodLength(context));   // fixed
    }
}
