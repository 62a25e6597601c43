/*
 * Tests the list page that each home button leads to: the rows it shows and what tapping a row
 * starts. Seeded lists lead each tap down a different path: starting the page's job with the right
 * intent extras, refusing for missing coins, numbers, notes or network, or offering a reset for a
 * fully called list. Screens with a repeating timer are stopped right after opening, so no tick
 * runs while the test checks them.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListsTest extends AppTest {

    /**
     * Cancels the repeating timer of the two automatic screens; other activities are left as they
     * are.
     */
    static void stopTimers(Activity a) {
        if (a instanceof CallAutomaticActivity) {
            ((CallAutomaticActivity) a).timer.cancel();
        } else if (a instanceof WhatsappAutomatic) {
            ((WhatsappAutomatic) a).timer1.cancel();
        }
    }

    @Test
    public void eachPageStartsItsJobForTheTappedList() throws Exception {
        Backend.addList("7", "7_Leads", "111,222,333", "a,b,c");
        // One number called and two messaged give the counts 1 and 2 that the started screens
        // receive as callsdone and whatsappdone.
        Backend.numbers.get("7_Leads").get(0).put("callstatus", "1");
        Backend.numbers.get("7_Leads").get(0).put("whatsappstatus", "1");
        Backend.numbers.get("7_Leads").get(1).put("whatsappstatus", "1");
        // 3 coins let the tap through; with none it is refused, as aTapIsRefusedWithoutCoins
        // shows.
        pref("admincoins", "3");
        String[][] pages = {{"Call with feedback", "CallAutomaticActivity", "callsdone", "1"},
                {"Call without feedback", "CallAutomaticWF", "callsdone", "1"},
                {"WhatsApp messaging", "WhatsappAutomatic", "whatsappdone", "2"},
                {"List operation", "ListOperation", "listname", "7_Leads"}};
        for (String[] page : pages) {
            Activity a = launch(page[0], "Leads");
            stopTimers(a);
            assertEquals(page[1], a.getClass().getSimpleName());
            assertEquals(page[3], a.getIntent().getStringExtra(page[2]));
            // List operation gets only the list name; the other screens also get the numbers
            // joined by commas.
            if (!page[1].equals("ListOperation")) {
                assertEquals("7_Leads|111,222,333", a.getIntent().getStringExtra("listname") + "|"
                        + a.getIntent().getStringExtra("listnumber"));
            }
        }
        // Opening a list keeps its notes in prefs, joined by commas in number order.
        assertEquals("a,b,c", prefs.getString("notesstring", ""));
    }

    @Test
    public void rowsShowTheNameAfterTheFirstUnderscorePendingAndNewMarker() throws Exception {
        // The name has a second underscore, yet the row shows only Leads, the part between the
        // first and second underscore.
        Backend.addList("7", "7_Leads_A", "111,222,333", "a,b,c");
        Backend.numbers.get("7_Leads_A").get(0).put("callstatus", "1");
        // notification 0 hides the New marker, which the freshly added 7_Fresh still shows.
        Backend.lists.get("7_Leads_A").put("notification", "0");
        Backend.addList("7", "7_Fresh", "444", "d");
        // A list of user 8 must not appear on user 7's page.
        Backend.addList("8", "8_Other", "555", "e");
        String shown = screen(launch("Call with feedback"));
        assertTrue(shown, shown.startsWith("== ListActivity\n[Back]\n[Close]\nLeads\nCreated : "));
        // 3 numbers with 1 called leave 2 pending.
        assertTrue(shown, shown.contains("Numbers : 3\nCalled : 1\nPending : 2\nWhatsapp : 0\nFresh\nNew\n"));
        assertTrue(shown, !shown.contains("Other"));
    }

    @Test
    public void aTapIsRefusedWithoutCoins() throws Exception {
        // No admincoins pref is set here, so the tap is refused and nothing starts.
        Backend.addList("7", "7_Leads", "111", "a");
        Activity lists = launch("Call with feedback", "Leads");
        assertEquals("You do not have sufficient coins. Please recharge now.", toast());
        assertNull(started(lists));
    }

    @Test
    public void aFullyCalledListOffersAResetAndAnEmptyListHasNoNumbers() throws Exception {
        Backend.addList("7", "7_Done", "111,222", "a,b");
        // An empty number string gives a list with no numbers, and tapping it toasts that none are
        // available.
        Backend.addList("7", "7_Empty", "", "");
        for (Map<String, String> n : Backend.numbers.get("7_Done")) {
            n.put("callstatus", "1");
        }
        pref("admincoins", "3");
        Activity lists = launch("Call with feedback", "Empty");
        assertEquals("No Numbers Available in the list", toast());
        StartApp.tap(lists, "Done");
        AlertDialog reset = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Every number of 7_Done is called, so tapping it asks whether to reset instead of
        // starting calls.
        assertTrue(screen(lists).contains("All Calls in this list have already been made."));
        // Confirming clears callstatus on every number and starts the calling screen with 0 done.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals("0", Backend.numbers.get("7_Done").get(1).get("callstatus"));
        CallAutomaticActivity call = (CallAutomaticActivity) StartApp.open(started(lists));
        call.timer.cancel();
        assertEquals("0", call.callsdone);
    }

    @Test
    public void noNotesStopTheChain() throws Exception {
        // Empty notes for both numbers make the notes fetch report none, so the chain stops before
        // any screen starts.
        Backend.addList("7", "7_Leads", "111,222", "");
        pref("admincoins", "3");
        Activity lists = launch("Call with feedback", "Leads");
        assertEquals("Error : No Notes Available", toast());
        assertNull(started(lists));
    }

    @Test
    public void aLostNetworkGivesTryAgain() throws Exception {
        Backend.addList("7", "7_Leads", "111", "a");
        pref("admincoins", "3");
        Activity lists = launch("Call with feedback");
        // Stopping the backend only after the page has loaded makes the tap's own requests fail.
        Backend.stop();
        StartApp.tap(lists, "Leads");
        assertEquals("Error : Exception: Try Again!", toast());
        assertNull(started(lists));
    }
}
