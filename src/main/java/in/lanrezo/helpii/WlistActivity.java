/*
 * Fetches, at creation, the signed-in user's templates of one kind, lists them, and then stores
 * all their contents under one "APP" preference key. That key is "message", joined with ";", for
 * "sms", and "feedback", joined with ",", for every other kind. The add button uses the same extra
 * to choose the editor screen. Back, by button or by system key, starts HomeActivity and finishes
 * this screen.
 */
package in.lanrezo.helpii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
 * Lists the user's templates of the kind in the "template" extra ("sms" or "feedback"), keeps
 * their contents in the "APP" preferences for the calling screens and opens the add screen.
 */
public class WlistActivity extends AppCompatActivity {

    /**
     * The activity itself, set in onCreate and passed to the adapter.
     */
    Activity context;
    ListView list;
    FetchListTempAdapter listAdapter;
    ArrayList<FetchTempList> record;
    LinearLayout ll;
    String template, userid;
    String address = "https://backend.example/sqlfiles/fetchtemplate.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlist);
        // Used three times: posted with the request, and compared with "sms" in addtemplate and
        // again in onPostExecute.
        template = getIntent().getStringExtra("template");
        ll = findViewById(R.id.llnotemp);
        ll.setVisibility(View.GONE);
        context = this;
        record = new ArrayList<>();
        list = findViewById(R.id.listViewtemp);
        // Rows inflate list_item_temp, and R.id.listhead is the adapter's default text view.
        listAdapter = new FetchListTempAdapter(context, R.layout.list_item_temp, R.id.listhead, record);
        list.setAdapter(listAdapter);
        userid = getSharedPreferences("APP", MODE_PRIVATE).getString("userid", "0");
        new Backgroundfetchtemp(WlistActivity.this).execute(userid, template);
    }

    public void addtemplate(View view){
        // contentEquals is exact and case-sensitive, so only "sms" opens SmstemplateActivity; any
        // other value opens FeedbacktemplateActivity.
        Intent in = new Intent(WlistActivity.this, template.contentEquals("sms") ? SmstemplateActivity.class : FeedbacktemplateActivity.class);
        startActivity(in);
        finish();
    }

    public void backwlist(View view){
        startActivity(new Intent(WlistActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(WlistActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Posts userid and template, and parses the JSON array of templates (id, heading, content).
     */
    public class Backgroundfetchtemp extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        public Backgroundfetchtemp(WlistActivity wlistActivity) {
            dialog = new ProgressDialog(wlistActivity);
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
                String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(strings[0], "UTF-8");
                // Two form fields joined by "&", for example userid=7&template=sms.
                data += "&" + URLEncoder.encode("template", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");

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
                    JSONObject jo = ja.getJSONObject(i);
                    FetchTempList temp = new FetchTempList();
                    temp.setheading(jo.getString("heading"));
                    temp.setid(jo.getString("id"));
                    // The JSON "content" is kept as description, and onPostExecute joins those
                    // descriptions into the preference.
                    temp.setdescription(jo.getString("content"));
                    record.add(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listAdapter.notifyDataSetChanged();
            // When the reply is null or shorter than ten characters, the preference is left as it
            // was, so contents saved earlier stay in place.
            if (s == null || s.length() < 10) {
                ll.setVisibility(View.VISIBLE);
            } else {
                // The calling screens split "feedback" on "," and "message" on ";"
                ArrayList<String> contents = new ArrayList<>();
                // The joined string follows record order, which is the server's array order. For
                // example, contents "Hi" and "Call me" give "Hi;Call me" for sms. A content that
                // itself contains the separator is read back as several items.
                for (FetchTempList temp : record) {
                    contents.add(temp.getdescription());
                }
                SharedPreferences.Editor editor = getSharedPreferences("APP", MODE_PRIVATE).edit();
                if (template.contentEquals("sms")) {
                    editor.putString("message", TextUtils.join(";", contents));
                } else {
                    editor.putString("feedback", TextUtils.join(",", contents));
                }
                // commit() writes synchronously, so the value is stored before any screen started
                // afterwards reads it.
                editor.commit();
            }
        }
    }
}
