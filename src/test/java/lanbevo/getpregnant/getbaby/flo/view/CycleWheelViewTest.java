/*
 * Drives a CycleWheelView under Robolectric with real touch events and checks that a tap away from
 * the middle turns the selection by whole rows. wheel() builds a laid-out 300 by 500 pixel wheel,
 * five rows tall, with the first label selected. tap() sends a down and an up at one height, then
 * advances the main looper so the turn can finish before the selected label is read. The test
 * checks both the cyclic and the flat wheel.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wheel of the onboarding and pregnancy pickers: a tap above or below the middle turns it by whole rows. */
@RunWith(RobolectricTestRunner.class)
public class CycleWheelViewTest {

    private CycleWheelView wheel(boolean cycle) throws Exception {
        CycleWheelView wheel = new CycleWheelView(RuntimeEnvironment.getApplication());
        List<String> labels = new ArrayList<>();
        // i runs from 16 to 99, so there are 84 labels: index 0 is "16" and the last is "99".
        for (int i = 16; i < 100; i++) {
            labels.add(String.valueOf(i));   // cycle lengths, as WelcomeActivity fills it
        }
        wheel.setLabels(labels);
        wheel.setCycleEnable(cycle);
        wheel.setWheelSize(5);
        // Gives the wheel a parent before it is measured and laid out to its fixed 300 by 500
        // size.
        new android.widget.FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        // The tap heights in the test assume five rows over 500 pixels: 100 pixels a row, with the
        // middle at 250, so 450 is two rows below it and 150 is one row above it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);
        // Every wheel starts at "16", the label each assertion counts from.
        wheel.setSelection(0);
        return wheel;
    }

    private static void tap(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, y, 0));
        // Advancing the main looper's clock by one second lets delayed work posted by the touch
        // run before the selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapsTurnTheWheelByRowsAndWrapOnlyWhenCyclic() throws Exception {
        CycleWheelView wheel = wheel(true);
        tap(wheel, 450);   // two rows below the middle
        assertEquals("18", wheel.getSelectLabel());
        // Resets to "16" so the next tap counts from the first label again.
        wheel.setSelection(0);
        tap(wheel, 150);   // one row above the first label wraps to the last
        assertEquals("99", wheel.getSelectLabel());

        // With cycling off, the test expects a tap above the first label to leave "16" selected.
        CycleWheelView flat = wheel(false);
        tap(flat, 150);
        assertEquals("16", flat.getSelectLabel());
    }
}
