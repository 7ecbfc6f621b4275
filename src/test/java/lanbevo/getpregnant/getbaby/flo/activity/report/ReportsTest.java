/*
 * Checks the report screens against notes and periods inserted through the data layer, with dates
 * counted back from the start of today. note builds one day's record: an orgasm value above zero
 * also marks the day intimate, and the temperature is stored as given. Each test builds a chart
 * activity, lets it settle, then reads text views or the next started activity. The temperature
 * cases draw into a bitmap with native graphics, and the detail text is checked only after that
 * draw.
 */
package lanbevo.getpregnant.getbaby.flo.activity.report;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.backup.DateHelper;
import app.backup.LocalizedTimeText;
import app.backup.PeriodCalculator;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.activity.entry.NoteTempActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

/** The period history, the intercourse chart and the temperature chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ReportsTest {
    private Context context;
    private long today;

    @Before
    public void setUp() {
        context = Screens.user();
        today = DateHelper.getTodayStartMillis();
    }

    /**
     * daysAgo 0 means today. An orgasm of 0 leaves the note not intimate, so it counts only
     * through its temperature.
     */
    private void note(int daysAgo, int orgasm, double temperature) {
        Note note = new Note();
        note.setDate(DateHelper.shiftDays(today, -daysAgo));
        if (orgasm > 0) {
            note.setIntimate(true);
            note.setOrgasm(orgasm);
        }
        note.setTemperature(temperature);
        DataAccess.insertNote(context, note);
    }

    @Test
    public void theHistoryListsEachPeriodAndOpensTheEditor() {
        // Two periods, 40 and 11 days ago, added through PeriodCalculator.
        for (int daysAgo : new int[]{40, 11}) {
            PeriodCompat p = new PeriodCompat();
            p.setStart(DateHelper.shiftDays(today, -daysAgo));
            PeriodCalculator.addPeriod(context, p, true, false);
        }
        Activity chart = Robolectric.buildActivity(PeriodChartActivity.class).setup().get();
        // Written as 2 + 2: the two periods plus two further list items, so the count drops if
        // either period is lost.
        assertEquals(2 + 2, ((RecyclerView) chart.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        chart.findViewById(R.id.rl_edit).performClick();
        assertEquals(PeriodEditActivity.class.getName(), Screens.next(chart));
    }

    // The rate counts from the first record with an answer; the range picker limits the days.
    @Test
    public void theIntercourseChartShowsTheOrgasmRateOfTheRange() {
        // Two intimate days, 50 and 3 days ago, with orgasm values 2 and 1. The default range
        // shows 50%, so one of the two counts.
        note(50, 2, 0);
        note(3, 1, 0);
        Activity chart = Robolectric.buildActivity(SexChartActivity.class).setup().get();
        Screens.settle();
        assertEquals("50%", ((TextView) chart.findViewById(R.id.orgasm_value)).getText().toString());

        chart.findViewById(R.id.data_type_layout).performClick();
        // After picking range item 1, the rate reads 0%, so the 50-day-old note no longer counts
        // in that range.
        Screens.pick(1);
        Screens.settle();
        assertEquals("0%", ((TextView) chart.findViewById(R.id.orgasm_value)).getText().toString());
    }



    // 3 days from the first record to today, over 2 intercourse (and orgasm) days: 1.5, shown as 2
    @Test
    public void theIntercourseChartRoundsTheDaysPerIntercourse() {
        note(2, 2, 0);
        note(0, 2, 0);
        Activity chart = Robolectric.buildActivity(SexChartActivity.class).setup().get();
        Screens.settle();
        // The expected text comes from getCountWithDayUnit, so the check holds in any locale.
        assertEquals(LocalizedTimeText.getCountWithDayUnit(chart, 2), ((TextView) chart.findViewById(R.id.intercourse_count_value)).getText().toString());
        assertEquals(LocalizedTimeText.getCountWithDayUnit(chart, 2), ((TextView) chart.findViewById(R.id.orgasm_count_value)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTemperatureChartDetailShowsTheDaysTemperature() {
        note(0, 0, 36.5);
        Activity chart = Robolectric.buildActivity(TempChartActivity.class).setup().get();
        Screens.settle();
        View area = chart.findViewById(R.id.chart_layout);
        // The bitmap is sized to the laid-out chart area, and tv_detail is read only after this
        // draw.
        area.draw(new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888)));
        // A 36.5 note shows with two decimals and the Celsius unit.
        assertEquals("36.50 °C", ((TextView) chart.findViewById(R.id.tv_detail)).getText().toString());
    }

    // Density 0.75: the dashed line at the base temperature must still end. Drawn on a daemon
    // thread so that a drawing that never ends fails the case instead of hanging the run.
    @Test
    @Config(qualifiers = "+ldpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTemperatureChartDrawsOnALowDensityScreen() throws InterruptedException {
        note(0, 0, 36.5);
        Activity chart = Robolectric.buildActivity(TempChartActivity.class).setup().get();
        Screens.settle();
        // Draws only the chart view inside chart_content, onto a fixed 400 by 400 bitmap.
        View content = ((ViewGroup) chart.findViewById(R.id.chart_content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // A one-element array lets the lambda set the flag. join waits at most 30 seconds, and
        // after join returns for a finished thread the write is visible here.
        boolean[] drawn = {false};
        Thread draw = new Thread(() -> {
            content.draw(canvas);
            drawn[0] = true;
        });
        draw.setDaemon(true);
        draw.start();
        draw.join(30000);
        assertTrue("the chart never finished drawing", drawn[0]);
    }

    @Test
    public void theTemperatureChartAddsATemperature() {
        note(2, 0, 36.5);
        Activity chart = Robolectric.buildActivity(TempChartActivity.class).setup().get();
        Screens.settle();
        // Menu item id 2 opens the temperature entry screen.
        shadowOf(chart).clickMenuItem(2);
        assertEquals(NoteTempActivity.class.getName(), Screens.next(chart));
    }
}
