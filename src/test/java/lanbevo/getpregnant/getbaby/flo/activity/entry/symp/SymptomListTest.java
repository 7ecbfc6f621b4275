/*
 * Drives the symptom list screen under Robolectric and checks what is stored after leaving it.
 * Each add or edit goes through the add screen. The list starts that screen, and the test builds
 * it from the started intent, fills it in and saves. The test then hands the add screen's result
 * back to the list with receiveResult, because Robolectric does not deliver results between
 * activities on its own. Stored symptoms are read through SymptomUtils before the screen opens and
 * after Screens.back.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry.symp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.backup.SymptomUtils;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.model.Symp;

/** The symptom list editor: add, rename and switch off symptoms; the list is saved on back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SymptomListTest {

    @Test
    public void addsRenamesAndDisablesSymptoms() {
        Context context = Screens.user();
        // Counts the stored symptoms first, so the later check is relative: one add must give
        // exactly one more.
        int before = SymptomUtils.getAllSymptoms(context).size();
        Activity list = Robolectric.buildActivity(SympEditActivity.class).setup().get();
        Screens.idle(500);

        // rl_add starts the add screen, and nameAndSave picks up that started intent.
        list.findViewById(R.id.rl_add).performClick();
        nameAndSave(list, "Backache");
        // Tapping row 0 opens the editor for an existing symptom, so this save renames it instead
        // of adding one.
        row(list, 0).performClick();
        nameAndSave(list, "Cramps!");
        // The switch inside row 1 turns that symptom off without opening the editor.
        row(list, 1).findViewById(R.id.item_swich).performClick();
        Screens.back(list);

        ArrayList<Symp> saved = SymptomUtils.getAllSymptoms(context);
        assertEquals(before + 1, saved.size());
        assertEquals("Cramps!", saved.get(0).getName());
        assertFalse(saved.get(1).isEnabled());
        // The new symptom sits at index before, after every symptom that already existed; with 10
        // stored it lands at index 10.
        assertEquals("Backache", saved.get(before).getName());
    }

    // An existing symptom keeps its name and gets another icon: save is on without editing the name.
    @Test
    public void savesANewIconForAnExistingSymptom() {
        Context context = Screens.user();
        Activity list = Robolectric.buildActivity(SympEditActivity.class).setup().get();
        Screens.idle(500);
        // Picks an icon sure to differ from the current one: 4 when the first symptom already has
        // 3, otherwise 3.
        int icon = SymptomUtils.getAllSymptoms(context).get(0).getIconIndex() == 3 ? 4 : 3;

        row(list, 0).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(SympAddActivity.class, started).setup().get();
        GridView grid = add.findViewById(R.id.gv_symp);
        // The grid child at the icon's position is passed as the clicked view, and the id equals
        // the position.
        grid.performItemClick(grid.getChildAt(icon), icon, icon);
        add.findViewById(R.id.rl_save).performClick();
        // Delivers the add screen's result code and data to the list by hand, as in nameAndSave.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Screens.idle(500);
        Screens.back(list);

        assertEquals(icon, SymptomUtils.getAllSymptoms(context).get(0).getIconIndex());
    }

    /**
     * Completes the screen the list has just started: it builds the screen from the next started
     * intent, types the name, saves, returns the result to the list and idles so the list can
     * update. getNextStartedActivity takes that intent off the queue, so call this once, right
     * after the click that starts the screen.
     */
    private static void nameAndSave(Activity list, String name) {
        Intent started = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(SympAddActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        add.findViewById(R.id.rl_save).performClick();
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Screens.idle(500);
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_symp);
        return ((ViewGroup) rv.getChildAt(position).findViewById(R.id.parent)).getChildAt(0);
    }
}
