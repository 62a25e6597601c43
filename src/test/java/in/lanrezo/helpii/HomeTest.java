/*
 * Checks that each home button opens the expected screen with the expected intent extra, that
 * Support and Create user show their layouts, and that screens fed empty replies from a fresh
 * store show their empty-state views.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeOpensEveryScreen() throws Exception {
        // Each row: button label, expected activity class, extra key to read, and the value
        // expected for it, null where the screen gets no such extra.
        String[][] buttons = {{"Call with feedback", "ListActivity", "page", "callwithfeedback"},
                {"Call without feedback", "ListActivity", "page", "callwithoutfeedback"},
                {"WhatsApp messaging", "ListActivity", "page", "whatsappmessaging"},
                {"List operation", "ListActivity", "page", "listoperation"},
                {"Call history", "CallHistory", "page", null},
                {"Scheduled calls", "ScheduledcallsActivity", "page", null},
                {"Labels", "LabeleditActivity", "page", null},
                {"SMS templates", "WlistActivity", "template", "sms"},
                {"Feedback templates", "WlistActivity", "template", "feedback"},
                {"Support", "SupportActivity", "page", null},
                {"Create user", "CreateUserActivity", "page", null}};
        for (String[] b : buttons) {
            Activity a = launch(b[0]);
            // Class and extra are joined so a failure shows both at once.
            assertEquals(b[1] + "|" + b[3], a.getClass().getSimpleName() + "|" + a.getIntent().getStringExtra(b[2]));
        }
    }

    @Test
    public void supportGoesBackHomeAndCreateUserShowsItsLayout() throws Exception {
        Activity support = launch("Support");
        assertTrue(screen(support).contains("Support: contact your team admin"));
        assertEquals("HomeActivity", StartApp.tap(support, "Back").getClass().getSimpleName());
        // The dump opens with the activity's header line, so this also confirms which screen was
        // shown.
        assertTrue(screen(launch("Create user")).contains("== CreateUserActivity\nCreate user\n"));
    }

    @Test
    public void emptyRepliesShowTheEmptyStates() throws Exception {
        // The store starts empty, so each of these fetches replies with no rows and its screen
        // shows the empty view.
        Object[][] screens = {{"Call with feedback", R.id.llnolist}, {"Call history", R.id.llnohist},
                {"Scheduled calls", R.id.llnoschedule}, {"SMS templates", R.id.llnotemp}};
        for (Object[] s : screens) {
            assertEquals(View.VISIBLE, launch((String) s[0]).findViewById((Integer) s[1]).getVisibility());
        }
        // 7_None is not in the store, so the operate fetch returns no numbers.
        Activity op = open(ListOperation.class, "listname", "7_None");
        assertEquals(View.VISIBLE, op.findViewById(R.id.llnooperate).getVisibility());
    }
}
