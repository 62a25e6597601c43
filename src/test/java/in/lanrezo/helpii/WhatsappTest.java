/*
 * Drives the WhatsApp messaging screen one tick at a time after cancelling its timer: one
 * whatsapp() call opens the send dialog for a number, and the next opens the feedback dialog for
 * that same number. record reads the stored number back, and each feedback is checked through it
 * along with coins and history. One test instead runs the screen's lifecycle to its end and waits
 * to see that its timer stopped.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WhatsappTest extends AppTest {

    String record(int i) {
        Map<String, String> n = Backend.numbers.get("7_Leads").get(i);
        // Status, label and feedback are joined so one assertion checks all three.
        return n.get("whatsappstatus") + "|" + n.get("label") + "|" + n.get("feedback");
    }

    @Test
    public void messagingSendsThenRecordsFeedbackForEachNumberToTheEnd() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "New lead,Call back");
        pref("admincoins", "5");
        // The first template holds a space and an ampersand, so the test can check how the text is
        // encoded in the URL.
        pref("whatsapp", "Tea & snacks,Offer");
        pref("feedback", "Interested,Busy");
        WhatsappAutomatic wa = (WhatsappAutomatic) launch("WhatsApp messaging", "Leads");
        wa.timer1.cancel();

        wa.whatsapp();
        assertTrue(screen(wa).contains("Send Whatsapp to 111"));
        StartApp.tap(wa, "Send");
        // The first template is used by default, with each space as %20 and the ampersand as %26.
        assertEquals("https://api.whatsapp.com/send?phone=+91111&text=Tea%20%26%20snacks", started(wa).getDataString());
        wa.whatsapp();
        assertTrue(screen(wa).contains("Submit feedback for 111"));
        StartApp.tap(wa, "Green");
        wa.wfeedback.setSelection(1);
        // Green and the second feedback entry, Busy, are stored with status 1.
        StartApp.tap(wa, "Submit");
        assertEquals("1|green|Busy", record(0));
        // One message with feedback costs one coin, 5 down to 4.
        assertEquals("Coins : 4", text(wa, R.id.tvcoins));

        // skipping both dialogs of the last number still asks for and records it, red
        wa.whatsapp();
        // Closing the send dialog does not skip the number: the next tick still asks for its
        // feedback.
        wa.close.performClick();
        wa.whatsapp();
        assertTrue(screen(wa).contains("Submit feedback for 222"));
        // Closing the feedback dialog records red and skipped; settle lets that request finish
        // first.
        wa.closefeedback.performClick();
        StartApp.settle();
        assertEquals("1|red|skipped", record(1));
        // The newest history row is that record, with activity 3.
        assertEquals("3", Backend.history.get(0).get("activity"));

        wa.whatsapp();
        // With both numbers done, the tick shows completion instead of a dialog.
        assertEquals("All Whatsapp Messaging Successfully Done", text(wa, R.id.tvstatus1));
        assertTrue(screen(launch("WhatsApp messaging")).contains("Whatsapp : 2"));
    }

    @Test
    public void leavingTheScreenStopsItsTimer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsappAutomatic.class)
                .putExtra("listname", "7_Leads").putExtra("listnumber", "111").putExtra("whatsappdone", "0");
        ActivityController<WhatsappAutomatic> wa = Robolectric.buildActivity(WhatsappAutomatic.class, intent).setup();
        StartApp.tap(wa.get(), "Close");
        wa.pause().stop().destroy();
        ShadowToast.reset();
        // with no coins each tick would show a toast
        Thread.sleep(3500);
        StartApp.settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void labelIsTheFirstCheckedBoxOrRedWhenNone() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "New lead,Call back");
        pref("admincoins", "5");
        WhatsappAutomatic wa = (WhatsappAutomatic) launch("WhatsApp messaging", "Leads");
        wa.timer1.cancel();
        // Two numbers, each sent on one tick and given feedback on the next.
        for (int i = 0; i < 2; i++) {
            wa.whatsapp();
            StartApp.tap(wa, "Send");
            wa.whatsapp();
            if (i == 0) {
                // orange comes before yellow in the chain
                StartApp.tap(wa, "Yellow");
                StartApp.tap(wa, "Orange");
            }
            // The second number gets no box ticked and, with no feedback pref set, a feedback of
            // 0.
            StartApp.tap(wa, "Submit");
        }
        assertEquals("1|orange|0", record(0));
        assertEquals("1|red|0", record(1));
    }
}
