/*
 * Checks the two bottom-sheet activities by their clicks alone. open builds a sheet and idles a
 * second so it is ready before any tap. The backup sheet's result code is read through the shadow,
 * and the gender sheet's actions are checked through the next started intent.
 */
package lanbevo.getpregnant.getbaby.flo.dialog.activity;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.activity.setting.GenderTipActivity;

/** The backup prompt and the gender-prediction sheet. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest {

    private static Activity open(Class<? extends Activity> sheet) {
        Activity a = Robolectric.buildActivity(sheet).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void theBackupSheetAnswersOkOnlyForBackup() {
        Activity sheet = open(BackupDialogActivity.class);
        sheet.findViewById(R.id.rl_backup).performClick();
        // rl_backup answers RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

        sheet = open(BackupDialogActivity.class);
        // Tapping above the sheet closes it with RESULT_CANCELED.
        sheet.findViewById(R.id.ll_top).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
    }

    @Test
    public void theGenderSheetOpensTheTipsAndTheArticle() {
        Activity sheet = open(GenderDialogActivity.class);
        sheet.findViewById(R.id.rl_check).performClick();
        assertEquals(GenderTipActivity.class.getName(), Screens.next(sheet));

        sheet = open(GenderDialogActivity.class);
        sheet.findViewById(R.id.tv_view).performClick();
        Intent browse = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The article opens as an ACTION_VIEW intent, and only the host in its data is checked.
        assertTrue(browse.getDataString().contains("wikipedia.org"));
    }
}
