/*
 * Exercises the PIN screens against a user record written directly into the database. storePin
 * gives user 0 a password, pwd_type 1 and a recovery mail. type presses digit keys and then idles
 * so the screen can check a full entry. The settings list, the confirm screen and the set screen
 * are chained by hand. Each test builds an activity from the intent the previous one started and,
 * where needed, returns results with receiveResult.
 */
package lanbevo.getpregnant.getbaby.flo.activity.pin;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.MinePinActivity;

/** The PIN lock: unlock, set, change, clear, and forgot-PIN mail. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Key ids indexed by digit, so DIGITS[c - '0'] maps the characters '0' to '9' to their
     * buttons; any other character indexes out of range.
     */
    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};
    private Context context;

    @Before
    public void setUp() {
        context = Screens.user();
    }

    /**
     * Stores the PIN as if it had been set earlier. The mail stored with it is the one the
     * forgot-PIN dialog shows later.
     */
    private void storePin(String pin) {
        ContentValues values = new ContentValues();
        values.put("password", pin);
        values.put("pwd_type", 1);
        values.put("email", "ann@example.com");
        DataAccess.updateUser(context, values, 0);
    }

    private static void type(Activity a, String pin) {
        for (char c : pin.toCharArray()) {
            a.findViewById(DIGITS[c - '0']).performClick();
        }
        // Gives the screen time to act on the last digit, which the isFinishing and stored-value
        // checks that follow depend on.
        idle(300);
    }

    @Test
    public void theRightPinOpensTheTabs() {
        storePin("1234");
        Activity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The last two digits are swapped, so this wrong entry must leave the screen open.
        type(pin, "1243");
        assertTrue(!pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(TabActivity.class.getName(), Screens.next(pin));
    }

    @Test
    public void setsAPinWithARecoveryMail() {
        MinePinActivity mine = Robolectric.buildActivity(MinePinActivity.class).setup().get();
        // With no PIN stored, row 0 of the settings list starts the set screen that is built
        // below.
        clickRow(mine, 0);
        Intent started = shadowOf(mine).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(SetPinActivity.class, started).setup().get();
        type(set, "2580");
        type(set, "2581"); // no match: start over
        // After a mismatch the prompt shows the mismatch text, and both the entry and its
        // confirmation are typed again.
        assertEquals(set.getString(R.string.lockpassword_confirm_pins_dont_match), ((TextView) set.findViewById(R.id.enter_pin)).getText().toString());
        type(set, "2580");
        type(set, "2580");
        ((EditText) set.findViewById(R.id.email)).setText("bea@example.com");
        // Done is pressed only after two matching entries and a mail, then the user record is read
        // back directly.
        set.findViewById(R.id.btn_done).performClick();

        assertEquals("2580", DataAccess.getUser(context, 0).getPassword());
        assertEquals("bea@example.com", DataAccess.getUser(context, 0).getEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void aDigitDeletedRightAfterTheFourthIsNoWrongTry() {
        storePin("1234");
        Activity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // Digits are clicked without type, so no idle runs between the fourth digit and the
        // delete.
        for (char c : "1235".toCharArray()) {
            pin.findViewById(DIGITS[c - '0']).performClick();
        }
        pin.findViewById(R.id.num_del).performClick(); // before the PIN is checked
        idle(300);
        // The entry is back to 1, 2, 3, so a 4 completes the stored PIN and must unlock.
        type(pin, "4");
        assertTrue(pin.isFinishing());
        assertEquals(TabActivity.class.getName(), Screens.next(pin));
    }

    @Test
    public void aRecoveryMailWithStrayTextIsNotSaved() {
        // Built without an intent, the set screen still takes a PIN pair.
        Activity set = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        type(set, "2580");
        type(set, "2580");
        ((EditText) set.findViewById(R.id.email)).setText("bea@example.com, thanks");
        set.findViewById(R.id.btn_done).performClick();

        // The mail field holds text after the address, so the stored mail must not equal it and
        // the screen must stay open.
        assertNotEquals("bea@example.com, thanks", DataAccess.getUser(context, 0).getEmail());
        assertTrue(!set.isFinishing());
    }

    @Test
    public void changingThePinAsksForTheOldOneFirst() {
        storePin("1234");
        MinePinActivity mine = Robolectric.buildActivity(MinePinActivity.class).setup().get();
        // With a PIN stored, the list has two rows, and row 1 leads to the confirm screen.
        assertEquals(2, ((ListView) mine.findViewById(R.id.setting_list)).getAdapter().getCount());
        clickRow(mine, 1);
        Intent confirmIntent = shadowOf(mine).getNextStartedActivity();
        Activity confirm = Robolectric.buildActivity(ConfirmPinActivity.class, confirmIntent).setup().get();
        type(confirm, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirm result is returned by hand as RESULT_OK with no data, and the settings
        // screen must then open the set screen.
        shadowOf(mine).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertEquals(SetPinActivity.class.getName(), Screens.next(mine));
    }

    @Test
    public void clearingThePinNeedsTheRightPin() {
        storePin("1234");
        MinePinActivity mine = Robolectric.buildActivity(MinePinActivity.class).setup().get();
        // With a PIN stored, row 0 starts the confirm screen, which clears the PIN once the right
        // one is typed.
        clickRow(mine, 0);
        Activity confirm = Robolectric.buildActivity(ConfirmPinActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // A wrong PIN leaves the stored one unchanged; the right one empties it to an empty string
        // and closes the screen.
        type(confirm, "9999");
        assertEquals("1234", DataAccess.getUser(context, 0).getPassword());
        type(confirm, "1234");
        assertEquals("", DataAccess.getUser(context, 0).getPassword());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void threeWrongPinsOfferTheRecoveryMail() {
        storePin("1234");
        Activity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(pin, "0000");
        type(pin, "1111");
        // Two misses show no dialog; the third opens one that names the stored recovery mail.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        type(pin, "2222");
        assertTrue(dialogText().contains("ann@example.com"));

        servers.LocalServers.start(context.getFilesDir()); // the mail service's stand-in, on the host the pom's hosts file names
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        String sent = pin.getString(R.string.retrieve_password_success_tip, "ann@example.com");
        // The success text can take more than one settle to appear, so settle is retried up to
        // five times. The assert after the loop reports the last text seen.
        for (int i = 0; i < 5 && !dialogText().equals(sent); i++) {
            Screens.settle();
        }
        assertEquals(sent, dialogText());
    }

    /**
     * Reads the message of the newest dialog. getLatestDialog returns null when no dialog was
     * shown, which makes this throw, so call it only when a dialog is expected.
     */
    private static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return String.valueOf(message.getText());
    }

    /**
     * performItemClick with a null view calls the item click listener with the given position, and
     * the id is passed equal to it.
     */
    private static void clickRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.setting_list);
        list.performItemClick(null, position, position);
    }
}
