/*
 * Drives the automatic calling screens, with feedback and without, one tick at a time. Each test
 * seeds Backend with a list, cancels the screen's timer and then calls phonecall1 itself, so each
 * tick happens exactly when the test wants. dial runs the tick that places a call and waits for
 * the count on screen to catch up. talk moves the phone's call state to off-hook and back to idle,
 * as a finished call would. Results are read back from Backend's numbers, history and lists, and
 * from the screen's text views and coin count.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import java.util.Map;

import org.junit.Test;

public class CallingTest extends AppTest {

    /** One timer tick that dials: waits for the dialling thread to count the number done. */
    void dial(CallAutomaticActivity call, int done) throws Exception {
        // Polls at most 200 times with 10 ms sleeps, about two seconds, settling queued UI work
        // between checks; a timeout shows up as the count mismatch in the assertion below.
        call.phonecall1();
        for (int i = 0; i < 200 && !text(call, R.id.tvdonenum).equals("" + done); i++) {
            Thread.sleep(10);
            StartApp.settle();
        }
        assertEquals("" + done, text(call, R.id.tvdonenum));
        // The last started intent must be a direct call, not a dialler that waits for the user.
        assertEquals(Intent.ACTION_CALL, started(call).getAction());
    }

    void talk(CallAutomaticActivity call) {
        TelephonyManager tm = (TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook then idle is an answered call followed by a hang-up; both are set in order so
        // the screen sees a call end.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void callingWithFeedbackRecordsEachCallToTheEnd() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "New lead,Call back");
        pref("admincoins", "10");
        pref("feedback", "Interested,Busy");
        CallAutomaticActivity call = (CallAutomaticActivity) launch("Call with feedback", "Leads");
        // With the timer cancelled nothing ticks on its own, so every phonecall1 below is exactly
        // one tick.
        call.timer.cancel();
        // addList starts a list at notification 1, so 0 here shows that opening the list cleared
        // its new marker.
        assertEquals("0", Backend.lists.get("7_Leads").get("notification"));

        dial(call, 1);
        talk(call);
        // The tick after a finished call opens the feedback dialog for that number instead of
        // dialling the next one.
        call.phonecall1();
        assertTrue(screen(call), screen(call).contains("Called 111 Just Now"));
        ((EditText) dialog().findViewById(R.id.edremark)).setText("Wants a demo");
        StartApp.tap(call, "Schedule");
        StartApp.tap(call, "Green");
        StartApp.tap(call, "Submit");
        Map<String, String> first = Backend.numbers.get("7_Leads").get(0);
        // Joined so one failure shows every field: callstatus 1, the typed remark, Interested as
        // the first feedback entry, the tapped green label and schedule 1 from Schedule.
        assertEquals("1|Wants a demo|Interested|green|1", first.get("callstatus") + "|" + first.get("remark") + "|"
                + first.get("feedback") + "|" + first.get("label") + "|" + first.get("schedule"));
        // One call with feedback takes the coins from 10 to 9.
        assertEquals("Coins : 9", text(call, R.id.tvcoins));

        dial(call, 2);
        talk(call);
        call.phonecall1();
        // Submitting with nothing chosen still records the number, with schedule left at 0 as
        // checked below.
        StartApp.tap(call, "Submit");
        // With both numbers done, this tick reports completion and swaps the buttons instead of
        // dialling.
        call.phonecall1();
        assertEquals("All 2 calls successfully made !", text(call, R.id.tvstatus1));
        assertEquals(View.VISIBLE, call.b1.getVisibility());
        assertEquals(View.GONE, call.b3.getVisibility());
        // History is newest first, so index 0 is the second call; activity 2 marks a call recorded
        // with feedback.
        assertEquals("2", Backend.history.get(0).get("activity"));
        assertEquals("0", Backend.numbers.get("7_Leads").get(1).get("schedule"));
        // Reopening the list page shows the called count fetched from the store.
        assertTrue(screen(launch("Call with feedback")).contains("Called : 2"));
    }

    @Test
    public void theLastCallsFeedbackIsAskedAgainWhenItsUploadFails() throws Exception {
        Backend.addList("7", "7_Leads", "111", "New lead");
        pref("admincoins", "10");
        CallAutomaticActivity call = (CallAutomaticActivity) launch("Call with feedback", "Leads");
        call.timer.cancel();
        dial(call, 1);
        call.phonecall1();
        // With the backend unreachable the submit fails, so the number is not yet recorded.
        offline();
        StartApp.tap(call, "Submit");
        assertEquals("Exception: Try Again!", toast());
        online();
        // Back online, the next tick asks again for the same number's feedback rather than moving
        // on or finishing.
        call.phonecall1();
        StartApp.tap(call, "Submit");
        // Only after the retried submit does a tick report that the single call is done.
        call.phonecall1();
        assertEquals("1", Backend.numbers.get("7_Leads").get(0).get("callstatus"));
        assertEquals("All 1 calls successfully made !", text(call, R.id.tvstatus1));
    }

    @Test
    public void callingWithoutFeedbackRecordsEachCallToTheEnd() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "New lead,Call back");
        pref("admincoins", "10");
        CallAutomaticWF call = (CallAutomaticWF) launch("Call without feedback", "Leads");
        call.timer.cancel();
        // Without feedback no dialog comes between calls, so dial follows talk directly with no
        // feedback tick.
        dial(call, 1);
        talk(call);
        dial(call, 2);
        talk(call);
        call.phonecall1();
        StartApp.settle();
        assertEquals("All 2 calls successfully made !", text(call, R.id.tvstatus1));
        // Both rows carry activity 4, the code for a call without feedback, and 222 comes first
        // because history is newest first.
        assertEquals("222|4|111|4", Backend.history.get(0).get("number") + "|" + Backend.history.get(0).get("activity")
                + "|" + Backend.history.get(1).get("number") + "|" + Backend.history.get(1).get("activity"));
        assertEquals("1", Backend.numbers.get("7_Leads").get(1).get("callstatus"));
    }

    @Test
    public void coinsGoDownByCallLengthBandAndClosingStillRecords() throws Exception {
        Backend.addList("7", "7_Leads", "111,222,333,444", "a,b,c,d");
        pref("admincoins", "10");
        CallAutomaticActivity call = (CallAutomaticActivity) launch("Call with feedback", "Leads");
        call.timer.cancel();
        // Lengths in milliseconds: exactly two minutes, exactly five, and one millisecond past
        // five, so both sides of a band edge are charged.
        long[] lengths = {120000, 300000, 300001};
        for (int i = 0; i < 3; i++) {
            dial(call, i + 1);
            call.phonecall1();
            // The times are set after the tick has opened the dialog, so the submit charges the
            // lengths given here rather than the clock's.
            CallAutomaticActivity.start_time = 1000;
            CallAutomaticActivity.end_time = 1000 + lengths[i];
            if (i == 1) {
                // The second call's dialog is closed instead of submitted; it must still be
                // recorded and charged.
                dialog().findViewById(R.id.closecallfeedback).performClick();
                StartApp.settle();
            } else {
                StartApp.tap(call, "Submit");
            }
        }
        // Three calls take 10 coins down to 4, six in all across the three lengths.
        assertEquals("Coins : 4", text(call, R.id.tvcoins));
        Map<String, String> closed = Backend.numbers.get("7_Leads").get(1);
        // A closed dialog records skipped for remark and feedback, and the red label.
        assertEquals("skipped|skipped|red", closed.get("remark") + "|" + closed.get("feedback") + "|" + closed.get("label"));
    }
}
