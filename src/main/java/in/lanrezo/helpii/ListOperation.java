/*
 * Shows the entries of one list and its pinned entries in two lists. At creation it runs two
 * background requests that post the same list name. A pin flag on each task sends the parsed rows
 * to one of two ArrayLists, each bound to its own adapter. Rows are added on the worker thread,
 * and the adapter is told in onPostExecute on the main thread. Only the entries request can reveal
 * the empty-state layout. Back, by button or by system key, starts HomeActivity and finishes this
 * screen.
 */
package in.lanrezo.helpii;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the entries of the list in the "listname" extra and, above them, its pinned entries (the
 * numbers saved for a scheduled call), each number coloured by its label.
 */
public class ListOperation extends AppCompatActivity {

    /**
     * Empty-state layout: hidden at first and shown only after the entries request, never after
     * the pinned one.
     */
    LinearLayout ll;
    ListView listoperate, listpin;
    FetchListOperateAdapter operateAdapter;
    FetchListPinAdapter pinAdapter;
    ArrayList<FetchListOperate> record;
    ArrayList<FetchListPin> record1;
    String listname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_operation);
        // If the caller left this extra out it is null, and URLEncoder.encode throws in
        // doInBackground. The catch logs that, both lists stay empty and the empty state shows.
        listname = getIntent().getStringExtra("listname");

        ll = findViewById(R.id.llnooperate);
        ll.setVisibility(View.GONE);
        record = new ArrayList<>();
        record1 = new ArrayList<>();
        listoperate = findViewById(R.id.listViewoperate);
        listpin = findViewById(R.id.listViewpin);
        operateAdapter = new FetchListOperateAdapter(this, R.layout.list_item_operate, R.id.listnumber, record);
        // Both adapters inflate the same row layout. Only the backing list differs: record for
        // entries, record1 for pins.
        pinAdapter = new FetchListPinAdapter(this, R.layout.list_item_operate, R.id.listnumber, record1);
        listoperate.setAdapter(operateAdapter);
        listpin.setAdapter(pinAdapter);

        // execute() queues both tasks on AsyncTask's serial executor, so the entries request
        // completes before the pinned one starts. Each task writes only its own list and adapter.
        new Backgroundfetchoperate(false).execute("https://backend.example/sqlfiles/fetchlistoperate.php", listname);
        new Backgroundfetchoperate(true).execute("https://backend.example/sqlfiles/fetchlistpin.php", listname);
    }

    public void backoperation(View view){
        startActivity(new Intent(ListOperation.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity. Starting HomeActivity is what
        // brings the home screen back, since it finished itself when it opened this one.
        super.onBackPressed();
        startActivity(new Intent(ListOperation.this, HomeActivity.class));
        finish();
    }

    /**
     * Posts the list name to the given address and parses the JSON array of entries into the
     * pinned rows or the entry rows.
     */
    public class Backgroundfetchoperate extends AsyncTask<String, Void, String> {
        /**
         * true fills record1 and refreshes pinAdapter; false fills record, refreshes
         * operateAdapter and may show the empty state.
         */
        boolean pin;

        public Backgroundfetchoperate(boolean pin) {
            this.pin = pin;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // strings[0] is the address and strings[1] is the list name. For example "7_Leads"
                // is sent as listname=7_Leads.
                String data = URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the form as a request body, and for
                // HTTP that makes the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line ends and this adds one back, so a bare "[]" reply
                    // becomes "[]\n", three characters.
                    sb.append(line + "\n");
                }
                result = sb.toString();

                // If the text is not a JSON array this throws. The catch keeps the raw text in
                // result, so onPostExecute still receives it and no rows are added.
                JSONArray ja = new JSONArray(result);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if (pin) {
                        FetchListPin p = new FetchListPin();
                        // getString throws on any missing key. That ends the loop, but the rows
                        // added before it stay in the list.
                        p.setnumber(jo.getString("number"));
                        p.setdate(jo.getString("lastupdate"));
                        p.setnotes(jo.getString("notes"));
                        p.setcallstatus(jo.getString("callstatus"));
                        p.setsmsstatus(jo.getString("smsstatus"));
                        p.setwhatsappstatus(jo.getString("whatsappstatus"));
                        p.setremark(jo.getString("remark"));
                        p.setlabel(jo.getString("label"));
                        p.setfeedback(jo.getString("feedback"));
                        record1.add(p);
                    } else {
                        FetchListOperate o = new FetchListOperate();
                        o.setnumber(jo.getString("number"));
                        o.setdate(jo.getString("lastupdate"));
                        o.setnotes(jo.getString("notes"));
                        o.setcallstatus(jo.getString("callstatus"));
                        o.setsmsstatus(jo.getString("smsstatus"));
                        o.setwhatsappstatus(jo.getString("whatsappstatus"));
                        o.setremark(jo.getString("remark"));
                        o.setlabel(jo.getString("label"));
                        o.setfeedback(jo.getString("feedback"));
                        record.add(o);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pin) {
                pinAdapter.notifyDataSetChanged();
            } else {
                operateAdapter.notifyDataSetChanged();
                // Below ten characters covers a failed request (null) and an empty array such as
                // "[]\n". One entry with its nine keys is far longer than that.
                if (s == null || s.length() < 10) {
                    ll.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
