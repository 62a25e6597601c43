/*
 * Checks the call history list, its filter, the detail screen opened from history and from
 * scheduled calls, and the icon drawn for each activity code. row puts history rows straight into
 * Backend.history in the order given, while rows the app writes through the detail screen land at
 * index 0. Each test opens a screen by its button labels and then compares the screen's text, the
 * intent it started or the row views its adapter builds.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import backend.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HistoryTest extends AppTest {

    /**
     * Builds a history row with every field the list reads; Map.of gives a map that cannot be
     * changed, so it is copied into a HashMap before the status fields are set to 0, and the fixed
     * lastupdate keeps the dumped text predictable.
     */
    static void row(String listname, String number, String activity, String feedback) {
        Map<String, String> r = new HashMap<>(Map.of("userid", "7", "listname", listname, "number", number,
                "activity", activity, "feedback", feedback, "lastupdate", "2026-12-01 10:00:00"));
        for (String k : new String[]{"callstatus", "smsstatus", "whatsappstatus", "message", "remark"}) {
            r.put(k, "0");
        }
        // Appended, not put at the front, so the rows are fetched in the order the test adds them.
        Backend.history.add(r);
    }

    @Test
    public void historyShowsTheRowsFiltersThemAndOpensTheDetail() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "a,b");
        Backend.addList("7", "7_Renew", "333", "c");
        row("7_Leads", "111", "2", "Interested");
        row("7_Renew", "333", "3", "Busy");
        row("7_Leads", "222", "2", "Busy");
        pref("feedback", "Interested,Busy");
        CallHistory hist = (CallHistory) launch("Call history");
        // 111 then 333 in the dump follows the order of Backend.history, with the list name under
        // the date.
        assertTrue(screen(hist).contains("111\nDialed On : 2026-12-01 10:00:00\n7_Leads\n333\n"));
        // Opening history keeps the user's list names in prefs, joined by commas.
        assertEquals("7_Leads,7_Renew", prefs.getString("calllistname", ""));

        StartApp.tap(hist, "Filter");
        hist.cb1.setChecked(true);
        // The result shows that entry 1 of s1 picks 7_Leads: both 7_Leads numbers stay and 333
        // from 7_Renew goes.
        hist.s1.setSelection(1);
        StartApp.tap(hist, "Apply filter");
        String shown = screen(hist);
        assertTrue(shown.contains("111") && shown.contains("222") && !shown.contains("333"));

        StartApp.tap(hist, "Filter");
        hist.cb3.setChecked(true);
        // Entry 1 of s3 is Busy, the second feedback entry; 333 comes back, so the list choice
        // from the first pass is not applied here.
        hist.s3.setSelection(1);
        StartApp.tap(hist, "Apply filter");
        shown = screen(hist);
        assertTrue(!shown.contains("111") && shown.contains("222") && shown.contains("333"));

        // Tapping a row opens its detail, which shows that row's list, date and feedback.
        Activity detail = StartApp.tap(hist, "333");
        assertTrue(screen(detail).contains("333\n7_Renew\nDialed On 2026-12-01 10:00:00\nFeedback : Busy\n"));
    }

    @Test
    public void detailCallsAgainMessagesAgainAndGoesBack() throws Exception {
        Backend.addList("7", "7_Leads", "111", "a");
        row("7_Leads", "111", "2", "Interested");
        pref("whatsapp", "Hello,Offer");
        // launch ends with the row label, so this opens the detail for 111 from the history list.
        Callhistorydetail detail = (Callhistorydetail) launch("Call history", "111");

        StartApp.tap(detail, "Call again");
        assertEquals("tel:111", started(detail).getDataString());
        // Call again records the call as a call without feedback: the newest history row has
        // activity 4 and the number is marked called.
        assertEquals("4|1", Backend.history.get(0).get("activity") + "|" + Backend.numbers.get("7_Leads").get(0).get("callstatus"));

        StartApp.tap(detail, "WhatsApp again");
        detail.swhatsapp.setSelection(1);
        StartApp.tap(detail, "Send");
        // The number gets the +91 prefix, and the second template, chosen with setSelection(1),
        // becomes the text.
        assertEquals("https://api.whatsapp.com/send?phone=+91111&text=Offer", started(detail).getDataString());
        // A sent message is logged as activity 3 together with its text.
        assertEquals("3|Offer", Backend.history.get(0).get("activity") + "|" + Backend.history.get(0).get("message"));

        // Opened from history, Back returns to CallHistory.
        assertEquals("CallHistory", StartApp.tap(detail, "Back").getClass().getSimpleName());
    }

    @Test
    public void aDetailOpenedFromElsewhereCannotGoBack() throws Exception {
        // The activity extra decides where Back goes; other is not a screen the detail knows, so
        // Back shows an error and the screen stays open.
        Activity detail = open(Callhistorydetail.class, "hnumber", "111", "activity", "other");
        StartApp.tap(detail, "Back");
        assertEquals("OOPS: Something Went Wrong !", toast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void scheduledCallsListTheScheduledNumbersAndOpenTheirDetail() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "a,b");
        // Only the second number is scheduled, so it alone should be listed.
        Backend.numbers.get("7_Leads").get(1).putAll(Map.of("schedule", "1", "feedback", "Call later"));
        Activity scheduled = launch("Scheduled calls");
        String shown = screen(scheduled);
        assertTrue(shown, shown.contains("222\nDialed On : ") && shown.contains("7_Leads") && !shown.contains("111"));
        Callhistorydetail detail = (Callhistorydetail) StartApp.tap(scheduled, "222");
        assertTrue(screen(detail).contains("Feedback : Call later"));
        // Back returns to the screen that opened the detail, here the scheduled list.
        assertEquals("ScheduledcallsActivity", StartApp.tap(detail, "Back").getClass().getSimpleName());
    }

    @Test
    public void historyIconFollowsTheActivityCode() throws Exception {
        // Codes 1 to 4, one row each, numbered 101 to 104 and listed in that order.
        String[] codes = {"1", "2", "3", "4"};
        for (String code : codes) {
            row("7_Leads", "10" + code, code, "x");
        }
        CallHistory hist = (CallHistory) launch("Call history");
        // Indexed by row; slot 0 is only a placeholder, since code 1 expects no colour filter.
        int[] colours = {0, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent};
        for (int i = 0; i < codes.length; i++) {
            // The adapter builds each row's view directly, so no layout pass is needed.
            View row = hist.listhist.getAdapter().getView(i, null, hist.listhist);
            ImageView icon = row.findViewById(R.id.activityicon);
            ColorFilter expected = i == 0 ? null
                    : new PorterDuffColorFilter(ContextCompat.getColor(hist, colours[i]), PorterDuff.Mode.SRC_ATOP);
            assertEquals(expected, icon.getColorFilter());
            // Only code 3, a sent message, shows the ic_whatsapp drawable; every other code uses
            // the phone icon.
            assertEquals(i == 2 ? R.drawable.ic_whatsapp : R.drawable.ic_local_phone_black_24dp,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
