/*
 * Loads the signed-in user's scheduled calls once, at creation, and lists them. The userid comes
 * from the "APP" preferences and defaults to "0". It is posted in the background while a progress
 * dialog shows, and the parsed rows go into record, which the adapter draws from. A tap copies
 * every field of that row into extras for Callhistorydetail and finishes this screen, so coming
 * back creates it again and fetches again. Back, by button or by system key, starts HomeActivity.
 */
package in.lanrezo.helpii;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
 * Shows the user's calls that were saved with the schedule box ticked; a tap opens the detail
 * screen, whose back returns here.
 */
public class ScheduledcallsActivity extends AppCompatActivity {

    /**
     * Empty-state layout: hidden at first and shown when the fetch returns nothing usable.
     */
    LinearLayout ll;
    ListView listschedule;
    ArrayAdapter<FetchListSchedule> listAdapter;
    ArrayList<FetchListSchedule> record;
    String userid;
    /**
     * The address doInBackground posts to. It is a field, so only the userid is passed to
     * execute().
     */
    String address = "https://app-server.example/sqlfiles/fetchschedule.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduledcalls);

        ll = findViewById(R.id.llnoschedule);
        ll.setVisibility(View.GONE);
        record = new ArrayList<>();
        listschedule = findViewById(R.id.listViewschedule);
        // The anonymous adapter wraps record itself, so getView and the click listener can read
        // the same list by position.
        listAdapter = new ArrayAdapter<FetchListSchedule>(this, R.layout.list_item_hist, R.id.listnumber, record) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is never reused. Three views
                // are filled: the number, the date after "Dialed On : " and the list name.
                View itemView = getLayoutInflater().inflate(R.layout.list_item_hist, parent, false);
                ((TextView) itemView.findViewById(R.id.listnumber)).setText(record.get(position).getlistnumber());
                ((TextView) itemView.findViewById(R.id.listdatetime)).setText("Dialed On : " + record.get(position).getdatetime());
                ((TextView) itemView.findViewById(R.id.listname1)).setText(record.get(position).getlistname());
                return itemView;
            }
        };
        listschedule.setAdapter(listAdapter);

        // With nobody signed in the default "0" is still posted, and the reply then decides
        // whether the empty state shows.
        userid = getSharedPreferences("APP", MODE_PRIVATE).getString("userid", "0");
        // The activity is passed in so the task can build its ProgressDialog, which needs an
        // activity context to show a window.
        new Backgroundfetchschedule(ScheduledcallsActivity.this).execute(userid);

        listschedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes record directly, because the adapter shows record in order.
                FetchListSchedule row = record.get(position);
                Intent intent = new Intent(ScheduledcallsActivity.this, Callhistorydetail.class);
                intent.putExtra("hnumber", row.getlistnumber());
                intent.putExtra("hlistname", row.getlistname());
                intent.putExtra("hcallstatus", row.getcallstatus());
                intent.putExtra("hsmsstatus", row.getsmsstatus());
                intent.putExtra("hwhatsapstatus", row.getwhatsappstatus());
                intent.putExtra("hfeedback", row.getfeedback());
                intent.putExtra("hmessage", row.getmessage());
                intent.putExtra("hremark", row.getremark());
                intent.putExtra("hdatetime", row.getdatetime());
                intent.putExtra("userid", userid);
                // Marks this screen as the caller. Because finish() follows, returning from the
                // detail screen means a new ScheduledcallsActivity and a new fetch.
                intent.putExtra("activity", "schedule");
                startActivity(intent);
                finish();
            }
        });
    }

    public void backschedule(View view){
        startActivity(new Intent(ScheduledcallsActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; starting HomeActivity is what
        // brings the home screen back.
        super.onBackPressed();
        startActivity(new Intent(ScheduledcallsActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Posts the userid and parses the JSON array of scheduled calls into record.
     */
    public class Backgroundfetchschedule extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute on the main thread before the request starts, and closed in
         * onPostExecute.
         */
        ProgressDialog dialog;

        public Backgroundfetchschedule(ScheduledcallsActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading... Please Wait !");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // strings[0] is the userid, so user 7 sends userid=7.
                String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(strings[0], "UTF-8");
                URL url = new URL(address);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();

                JSONArray ja = new JSONArray(result);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject ro = ja.getJSONObject(i);
                    FetchListSchedule sch = new FetchListSchedule();
                    // Each JSON key maps to one setter: "number" becomes listnumber and
                    // "lastupdate" becomes datetime. Every key is required; a missing one throws,
                    // ends the loop and keeps the rows parsed so far.
                    sch.setlistnumber(ro.getString("number"));
                    sch.setdatetime(ro.getString("lastupdate"));
                    sch.setfeedback(ro.getString("feedback"));
                    sch.setremark(ro.getString("remark"));
                    sch.setmessage(ro.getString("message"));
                    sch.setcallstatus(ro.getString("callstatus"));
                    sch.setsmsstatus(ro.getString("smsstatus"));
                    sch.setwhatsappstatus(ro.getString("whatsappstatus"));
                    sch.setlistname(ro.getString("listname"));
                    record.add(sch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The check avoids dismissing a dialog that is already closed. A ProgressDialog can be
            // cancelled with back while the request runs.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listAdapter.notifyDataSetChanged();
            // Null after a failure, or a short reply such as "[]\n", shows the empty state. Any
            // real row makes the reply far longer than ten characters.
            if (s == null || s.length() < 10) {
                ll.setVisibility(View.VISIBLE);
            }
        }
    }
}
