package lanbevo.getpregnant.getbaby.flo.ads.kick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbevo.getpregnant.getbaby.flo.R;

/** The kick card ad: with no ad held the card screen stays empty and its close button leaves it. */
@RunWith(RobolectricTestRunner.class)
public class KickCardAdActivityTest {

    @Test
    public void withNoAdTheCardIsEmptyAndCloseLeaves() {
        assertFalse(KickAdManager.getInstance().hasAdView());
        KickCardAdActivity screen = Robolectric.buildActivity(KickCardAdActivity.class).setup().get();

        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll_ad)).getChildCount());
        screen.findViewById(R.id.rl_close).performClick();

        assertTrue(screen.isFinishing());
    }
}
