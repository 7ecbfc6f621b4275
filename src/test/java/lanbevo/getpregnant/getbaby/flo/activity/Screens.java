package lanbevo.getpregnant.getbaby.flo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.Predicate;

import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayView;

/** What a person does on a screen: wait, tap, pick from a popup list, answer a dialog, go back. */
public final class Screens {
    private Screens() {
    }

    /** A returning user (uid 0) with an empty store. */
    public static Context user() {
        Context context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
        return context;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets worker and timer threads finish (about two seconds) while the screen runs. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    public static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    public static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the first view showing this text, through its nearest clickable parent. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(500);
    }

    public static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    public static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks row i of the popup list shown last (PopupList). */
    public static void pick(int i) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(R.id.list_layout)).getChildAt(i).performClick();
        idle(500);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = new int[]{android.R.id.button3, android.R.id.button2, android.R.id.button1}[which + 3];
        dialog.findViewById(id).performClick();
        idle(500);
    }

    /** Taps day 1 of this month on a month-calendar list (rows tagged with their month start). */
    public static void tapFirstDayOfMonth(Activity a, int listId) {
        View month = find(a.findViewById(listId), v -> Long.valueOf(monthStart()).equals(v.getTag()));
        find(month, v -> v instanceof DayView && v.hasOnClickListeners()).performClick();
        settle(); // the check mark grows on a timer thread
    }

    public static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateHelper.getTodayStartMillis());
        c.set(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    public static long firstOfMonth() {
        return DateHelper.dayToYmdNumber(monthStart());
    }
}
