/*
 * Checks the list operation screen: a Pinned section of scheduled numbers above an Entries section
 * of every number, and the text colour each number takes from its label. labels seeds the store so
 * the first number has feedback and the last is scheduled, which makes it the only pinned row.
 */
package in.lanrezo.helpii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OperationTest extends AppTest {

    static void labels(String... labels) {
        List<Map<String, String>> n = Backend.numbers.get("7_Leads");
        for (int i = 0; i < labels.length; i++) {
            // Labels go to the first numbers in order; any number past them keeps label 0.
            n.get(i).put("label", labels[i]);
        }
        n.get(0).put("feedback", "Interested");
        // The last number is scheduled, so it is the only row in the pinned list.
        n.get(n.size() - 1).putAll(Map.of("schedule", "1", "feedback", "Call later"));
    }

    @Test
    public void listOperationShowsPinnedEntriesThenAllEntries() throws Exception {
        Backend.addList("7", "7_Leads", "111,222", "a,b");
        labels("green", "red");
        pref("admincoins", "1");
        String shown = screen(launch("List operation", "Leads"));
        // 222 is scheduled, so it heads the Pinned section.
        assertTrue(shown, shown.contains("Pinned\n222\nLast Update : "));
        assertTrue(shown, shown.contains("Feedback : Call later\nEntries\n111\nLast Update : "));
        assertTrue(shown, shown.contains("Feedback : Interested\n222\n"));
    }

    static int colour(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter and reads the text colour of one of its fields.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void numbersAreColouredByTheirLabelInEntryAndPinnedRows() throws Exception {
        Backend.addList("7", "7_Leads", "111,222,333,444", "a,b,c,d");
        labels("green", "Red", "0", "purple");
        ListOperation op = (ListOperation) open(ListOperation.class, "listname", "7_Leads");
        assertEquals(Color.parseColor("#00BDAA"), colour(op.listoperate, 0, R.id.listnumber));
        // Red with a capital matches no label colour, so the number takes the same colour as the
        // date beside it.
        assertEquals(colour(op.listoperate, 1, R.id.listdate), colour(op.listoperate, 1, R.id.listnumber));
        assertEquals(Color.parseColor("#292946"), colour(op.listoperate, 2, R.id.listnumber));
        // 444 is last and so scheduled; in the pinned list it is row 0 and still gets its purple
        // label colour.
        assertEquals(Color.parseColor("#800080"), colour(op.listpin, 0, R.id.listnumber));
    }
}
