package app.calendar.month;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

/** The app as the first-run setup leaves it (WelcomeActivity.saveSettings), and its tab screen. */
public final class Tabs {
    private Tabs() {
    }

    /** A 28-day cycle, 5 bleeding days; periods started daysAgo days ago (oldest first), as the period editor adds them. */
    public static TabActivity open(int... daysAgo) {
        Context context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        SettingsUtils.setCycleLength(context, 28);
        SettingsUtils.setPeriodLength(context, 5);
        for (int days : daysAgo) {
            PeriodCompat period = new PeriodCompat();
            period.setStart(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -days));
            PeriodCalculator.addPeriod(context, period, true, false);
        }
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        settle();
        return activity;
    }

    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog shown last. */
    public static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last; the button posts its click. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    /** Lets the clock run: screens ignore taps for 250 ms after blockBriefly. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Every row of a list, bound as the list binds it (off-screen rows too). */
    public static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The first row of a list that shows text. */
    public static View row(RecyclerView list, String text) {
        return rows(list).stream().filter(v -> texts(v).contains(text)).findFirst().orElseThrow(() -> new AssertionError("no row " + text));
    }

    /** Every text shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : all(root, TextView.class)) {
            if (v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Every view of a type under root, in order. */
    public static List<View> all(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
