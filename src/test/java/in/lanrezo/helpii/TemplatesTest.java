/*
 * Drives the SMS and the feedback template screens through the same steps, indexed by k so that
 * fields[k] matches the screen opened. Adding a template means filling it in, then Preview, then
 * Submit, after which the list screen for that kind must show the new template and prefs must hold
 * its content. Other tests cover a failed submit, empty input and renaming a label.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import backend.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TemplatesTest extends AppTest {
    /** The heading and content fields of the SMS and the feedback add screens. */
    static final int[][] fields = {{R.id.edsmsheading, R.id.edsmscontent}, {R.id.edfeedbackheading, R.id.edfeedbackcontent}};

    @Test
    public void templatesListAndBothAddScreensPostThenListThem() throws Exception {
        // One SMS template already exists, so the new ones get ids 2 and 3.
        Backend.templates.add(new HashMap<>(Map.of("userid", "7", "template", "sms", "id", "1",
                "heading", "Welcome", "content", "Hello there")));
        // Each kind: home label, expected template extra, pref key that keeps the contents, and
        // the value expected there.
        String[][] kinds = {{"SMS templates", "sms", "message", "Hello there;Call us"},
                {"Feedback templates", "feedback", "feedback", "Call us"}};
        for (int k = 0; k < 2; k++) {
            String[] kind = kinds[k];
            Activity add = launch(kind[0], "Add template");
            ((EditText) add.findViewById(fields[k][0])).setText("Offer");
            ((EditText) add.findViewById(fields[k][1])).setText("Call us");
            StartApp.tap(add, "Preview");
            // Preview shows the content in a dialog along with the Submit button.
            assertTrue(screen(add).contains("-- dialog\nCall us\n[Submit]"));
            Activity list = StartApp.tap(add, "Submit");
            assertEquals("WlistActivity|" + kind[1], list.getClass().getSimpleName() + "|" + list.getIntent().getStringExtra("template"));
            // An id is the template count plus one when it is added, so right after the add it
            // equals the count: 2, then 3.
            assertTrue(screen(list).contains("Heading : Offer\nId : " + Backend.templates.size() + "\nDescription : Call us\n"));
            // SMS contents are kept joined by semicolons, old before new; only one feedback
            // template exists, so its pref holds just Call us.
            assertEquals(kind[3], prefs.getString(kind[2], ""));
        }
        // Index 2 is the feedback template, stored with the name and adminid fields sent in its
        // form.
        assertEquals("feedback|Asha|1", Backend.templates.get(2).get("template") + "|"
                + Backend.templates.get(2).get("name") + "|" + Backend.templates.get(2).get("adminid"));
    }

    @Test
    public void aFailedSubmitKeepsTheTemplateOnScreenOnBothAddScreens() throws Exception {
        String[] kinds = {"SMS templates", "Feedback templates"};
        for (int k = 0; k < 2; k++) {
            Activity add = launch(kinds[k], "Add template");
            ((EditText) add.findViewById(fields[k][0])).setText("Offer");
            ((EditText) add.findViewById(fields[k][1])).setText("Call us");
            StartApp.tap(add, "Preview");
            // Kept so the test can check that the preview is still open after the failure.
            Dialog preview = dialog();
            offline();
            // A failed submit leaves the app on the add screen instead of opening the list.
            assertSame(add, StartApp.tap(add, "Submit"));
            online();
            // The toast, the unchanged heading and the still-open preview together show that
            // nothing typed was lost.
            assertEquals("Exception: Try Again!|Offer|true", toast() + "|" + text(add, fields[k][0]) + "|" + preview.isShowing());
        }
        assertTrue(Backend.templates.isEmpty());
    }

    @Test
    public void anEmptyHeadingOrContentIsRefusedOnBothAddScreens() throws Exception {
        for (String kind : new String[]{"SMS templates", "Feedback templates"}) {
            Activity add = launch(kind, "Add template");
            StartApp.tap(add, "Preview");
            assertEquals("Heading or message content is empty", toast());
            // No dialog at all, or one that is not showing, both count as refused.
            assertTrue(dialog() == null || !dialog().isShowing());
        }
        assertTrue(Backend.templates.isEmpty());
    }

    @Test
    public void labelsAreNamedAndKept() throws Exception {
        Activity labels = launch("Labels");
        ((EditText) labels.findViewById(R.id.edlabelred)).setText("Hot lead");
        StartApp.tap(labels, "Save Red");
        assertEquals("Hot lead", prefs.getString("redlabel", ""));
        String shown = screen(launch("Labels"));
        // The renamed red label shows its name; labels never named show none.
        assertTrue(shown, shown.contains("Label Remark : Hot lead\n") && shown.contains("Label Remark : none\n"));
    }
}
