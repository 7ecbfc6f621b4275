/*
 * Loads the tips store with a one-tip JSON payload, then checks that the Discover tab,
 * tabFragments[4], lists it and starts a detail activity on a tap. A second test checks that an
 * empty store yields a two-item list. The store is reached through TipsManager.getInstance(), so
 * each test first clears it with deleteAllData before the tab opens.
 */
package app.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelronix.tips.tip.TipsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The Discover tab lists the tips the server sent, and a tapped tip opens its page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @Test
    public void aListedTipOpensItsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TipsManager.getInstance().deleteAllData(context);
        TipsManager.getInstance().setLanguage(context, "en");
        // The payload holds one post, id 100, whose rendered title "Drink water" is the text later
        // searched for in the list.
        TipsManager.getInstance().setPostListFromJson(context, new JSONObject("{\"code\":200,\"apisetting\":{\"onceview\":1},\"postlist\":"
                + "[{\"id\":100,\"md5sign\":\"m0\",\"title\":{\"rendered\":\"Drink water\"},\"excerpt\":{\"rendered\":\"why\"},\"content\":\"<p>text</p>\"}]}"));
        TipsManager.getInstance().loadNextTips(context);
        TabActivity tab = Tabs.open(10);
        tab.findViewById(R.id.tab_dis).performClick();
        Tabs.settle();

        // Tabs.row binds every adapter item, so the tip is found even when its row is off-screen.
        // The check only requires the started class name to contain TipDetail.
        Tabs.row(tab.tabFragments[4].getView().findViewById(R.id.recycler_view), "Drink water").performClick();
        assertTrue(shadowOf(tab).getNextStartedActivity().getComponent().getClassName().contains("TipDetail"));
    }


    @Test
    public void withNoTipsTheListHoldsTheInsightsAndOneAdSlot() {
        TipsManager.getInstance().deleteAllData(RuntimeEnvironment.getApplication());
        TabActivity tab = Tabs.open(10);
        tab.findViewById(R.id.tab_dis).performClick();
        Tabs.settle();
        RecyclerView.Adapter list = ((RecyclerView) tab.tabFragments[4].getView().findViewById(R.id.recycler_view)).getAdapter();
        // With the store emptied, only the insights entry and a single ad slot remain, so the
        // adapter count is 2.
        assertEquals(2, list.getItemCount());
    }
}
