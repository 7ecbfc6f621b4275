package app.ads.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The home "funny" bubble: with no ad card to show it gives up after its wait and leaves the home screen clear. */
@RunWith(RobolectricTestRunner.class)
public class HomeFunnyAdTest {

    @Test
    public void bubbleWithNoAdGoesAwayAfterItsWait() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        HomeFunnyAd bubble = new HomeFunnyAd(activity);

        bubble.showBubble(activity, container, null);
        assertEquals(1, container.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(0, container.getChildCount());
        assertFalse(bubble.closeBubble(activity));
    }
}
