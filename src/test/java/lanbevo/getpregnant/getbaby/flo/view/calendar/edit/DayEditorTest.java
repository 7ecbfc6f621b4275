package lanbevo.getpregnant.getbaby.flo.view.calendar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.DateHelper;
import app.calendar.adapter.MonthCalendarAdapter;
import app.calendar.month.Tabs;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.PeriodEditActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;

/** The period-days grid: a tapped day starts a period, and Save stores it. */
@RunWith(RobolectricTestRunner.class)
public class DayEditorTest {

    @Test
    public void aTappedDayBecomesANewPeriodWhenSaved() throws Exception {
        long target = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -20);
        List<PeriodCompat> periods = tapAndSave(target, 2);
        assertEquals(2, periods.size());
        assertEquals(target, periods.get(periods.size() - 1).getStart());
    }

    // 16 days late: the days after the predicted start up to a week ahead are open to a tap.
    @Test
    public void aLatePeriodIsMarkedAndTheNextFollowsFromIt() throws Exception {
        long today = DateHelper.getTodayStartMillis();
        List<PeriodCompat> periods = tapAndSave(today, 44);
        assertEquals(today, periods.get(0).getStart());
        assertEquals(2, periods.size());
    }

    /** Opens the period editor over periods begun daysAgo, taps the day target and saves. */
    private List<PeriodCompat> tapAndSave(long target, int... daysAgo) throws Exception {
        long today = DateHelper.getTodayStartMillis();
        Tabs.open(daysAgo);
        PeriodEditActivity edit = Robolectric.buildActivity(PeriodEditActivity.class,
                new Intent().putExtra("edit_time", today)).setup().get();
        Tabs.settle();   // the marked days load on a worker thread
        RecyclerView grid = edit.findViewById(R.id.calendar_layout);
        MonthCalendarAdapter adapter = (MonthCalendarAdapter) grid.getAdapter();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(target);
        RecyclerView.ViewHolder month = adapter.createViewHolder(grid, adapter.getItemViewType(0));
        adapter.bindViewHolder(month, adapter.monthIndexOf(target));
        ((ViewGroup) edit.findViewById(android.R.id.content)).addView(month.itemView);   // on screen, so the check animation runs
        List<View> days = Tabs.all(month.itemView, DayView.class);
        int column = CalendarUtils.getFirstDayColumn(edit, c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        days.get(c.get(Calendar.DAY_OF_MONTH) + column - 2).performClick();
        Tabs.settle();   // the check animation runs on a timer
        Tabs.settle();

        edit.findViewById(R.id.done_layout).performClick();
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(edit.isFinishing());
        return DataAccess.queryUserPeriods(edit, "", true);
    }
}
