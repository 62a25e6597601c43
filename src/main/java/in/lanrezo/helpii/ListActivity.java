/*
 * Shows the user's call lists fetched from a backend and, when one is tapped, starts a calling,
 * WhatsApp or list-management screen, chosen by the "page" extra. onCreate reads the coin count
 * and user id from "APP" preferences, asks for CALL_PHONE if needed, and runs Backgroundfetchlist,
 * which posts the user id, parses a JSON array into FetchList records and refreshes the adapter. A
 * tap starts a chain: Backgroundfetchnotes saves the list's notes to preferences, then
 * Backgroundfetchnumber fetches the numbers and opens the screen for the page. Backgroundclear
 * resets a finished list on the server and restarts that chain. The tasks share listname, called
 * and whatsappcount, which the tap handler sets.
 */
package in.lanrezo.helpii;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {

    /**
     * The activity itself, used to build the adapter and to show toasts from the click listener.
     */
    Activity context;
    ListView list;
    FetchListAdapter listAdapter;
    /**
     * Backing list for the adapter. Backgroundfetchlist appends to it in doInBackground and only
     * notifies the adapter in onPostExecute.
     */
    ArrayList<FetchList> record;
    /**
     * result, is and line are working state for Backgroundfetchlist, kept at activity level and
     * reused across its three parse steps.
     */
    String result = null;
    InputStream is = null;
    String line = null;
    String userid;
    /**
     * Endpoint that Backgroundfetchlist posts the user id to.
     */
    String address = "https://backend.example/sqlfiles/fetchlist.php";
    /**
     * Copied from the tapped record and read later when the tasks finish, so a second tap before
     * then changes what those tasks use. page holds the mode passed in by the caller.
     */
    String listname, callcount,page, called,pending, whatsappcount,messagecount;
    /**
     * Panel for the empty case, hidden at start and shown only when the list fetch returns a very
     * short response.
     */
    LinearLayout ll1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The modes handled below are "callwithfeedback", "callwithoutfeedback",
        // "whatsappmessaging" and "listoperation".
        page = getIntent().getStringExtra("page");
        ll1 = findViewById(R.id.llnolist);
        ll1.setVisibility(View.GONE);
        context = this;
        record = new ArrayList<>();
        list = findViewById(R.id.listView);
        // Built over the same record list, so items added by the fetch task show up after
        // notifyDataSetChanged.
        listAdapter = new FetchListAdapter(context, R.layout.list_item, R.id.listname, record);
        list.setAdapter(listAdapter);
        // Coins are stored as a string and parsed once here, so a balance change while this screen
        // is open is not seen. The value is final so the click listener can capture it.
        final int intcoins = Integer.parseInt(this.getSharedPreferences("APP", MODE_PRIVATE).getString("admincoins","0"));
        userid = this.getSharedPreferences("APP", MODE_PRIVATE).getString("userid", "0");

        // Asks for CALL_PHONE only if it is not already granted, using request code 101. The list
        // fetch below starts without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},101);
        }

        // Passes the user id read from preferences; "0" is sent if none was stored.
        new ListActivity.Backgroundfetchlist(ListActivity.this).execute(userid);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // With fewer than one coin, every tap only shows the recharge toast.
                if (intcoins >= 1) {
                    listname = record.get(position).getlistname();
                    callcount = record.get(position).getnumbercount();
                    called = record.get(position).getcalled();
                    whatsappcount= record.get(position).getwhatsapp();
                    messagecount = record.get(position).getmessage();
                    // The counts arrive as strings from the JSON and are parsed here for the
                    // comparisons.
                    int intcallcount = Integer.parseInt(callcount);
                    int intcalled = Integer.parseInt(called);
                    int intwhatsapp = Integer.parseInt(whatsappcount);

                    if (page.contentEquals("callwithfeedback")) {
                        // For example, with 50 numbers and 20 called, 20 < 50 and the notes fetch
                        // starts. With 50 called, the clear dialog appears. With 0 numbers, 0 < 0
                        // is false and the "No Numbers" toast appears.
                        if (intcalled < intcallcount) {
                            new ListActivity.Backgroundfetchnotes().execute(listname);
                        } else {
                            if (intcallcount == 0) {
                                Toast.makeText(context, "No Numbers Available in the list", Toast.LENGTH_LONG).show();
                            } else {
                                // Choosing "Yes" runs Backgroundclear with the user id and list
                                // name. The dialog is cancelable, and "No" just dismisses it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this);
                                builder.setMessage("All Calls in this list have already been made. Do you want to clear data and retry again ?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                new Backgroundclear().execute(userid, listname);
                                            }
                                        });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }

                    // The four page checks are separate ifs rather than else-if, but the mode
                    // strings differ, so at most one branch runs. This mode has no option to clear
                    // a finished list.
                    if (page.contentEquals("callwithoutfeedback")) {
                        if (intcalled < intcallcount) {
                            new ListActivity.Backgroundfetchnotes().execute(listname);
                        } else {
                            if (intcallcount == 0) {
                                Toast.makeText(context, "No Numbers Available in the list", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "All Calls Completed, Select Any Other List", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (page.contentEquals("whatsappmessaging")) {
                        // WhatsApp progress is measured by the whatsapp count rather than the
                        // called count.
                        if (intwhatsapp < intcallcount) {
                            new ListActivity.Backgroundfetchnotes().execute(listname);
                        } else {
                            if(intcallcount == 0){
                                Toast.makeText(context, "No Numbers Available in the list", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "All Calls Completed, Select any other list", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // This mode opens ListOperation with just the list name. It skips the count
                    // checks but is still gated by the coin check.
                    if(page.contentEquals("listoperation")){
                        Intent i = new Intent(ListActivity.this,ListOperation.class);
                        i.putExtra("listname", listname);
                        startActivity(i);
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), "You do not have sufficient coins. Please recharge now.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * First network step. It shows a progress dialog while the user's lists are loaded into
     * record.
     */
    public class Backgroundfetchlist extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        public Backgroundfetchlist(ListActivity listActivity) {
            dialog = new ProgressDialog(listActivity);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String userid = strings[0];

                // Form-encoded body of the form "userid=<encoded id>".
                String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");

                URL url = new URL(address);
                URLConnection conn = url.openConnection();
                // Enabling output makes the URL connection send the body, which for HTTP turns the
                // request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();

                is = new BufferedInputStream(conn.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reads the whole response line by line, adding back the newline that readLine
                // strips.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();

                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Each object must have all seven keys, because getString throws on a missing one.
                // That ends the loop, and records added before it are kept.
                JSONArray ja = new JSONArray(result);

                JSONObject jo = null;
                FetchList pd = null;

                for (int i = 0; i < ja.length(); i++) {
                    jo = ja.getJSONObject(i);

                    pd = new FetchList();
                    pd.setcalled(jo.getString("numbers_called"));
                    pd.setdatetime(jo.getString("datetime"));
                    pd.setlistname(jo.getString("listname"));
                    pd.setmessage(jo.getString("messages"));
                    pd.setnumbercount(jo.getString("total_numbers"));
                    pd.setwhatsapp(jo.getString("whatsapp"));
                    pd.setnotification(jo.getString("notification"));

                    record.add(pd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The raw response text is returned so onPostExecute can judge from its length whether
            // any lists came back.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs on the UI thread, so the adapter now shows the records added in the background.
            listAdapter.notifyDataSetChanged();
            // A missing or very short response means there are no lists to show
            if(s == null || s.length()<10){
                // For example, an empty array "[]" plus its newline is 3 characters, which is
                // under 10, so the panel is shown.
                ll1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the work starts and dismissed in onPostExecute.
            super.onPreExecute();
            dialog.setMessage("Loading... Please Wait !");
            dialog.show();
        }
    }

    /**
     * Last step of the tap chain. It posts the list name, takes the first line of the reply as the
     * list's numbers, and opens the screen for the current page.
     */
    public class Backgroundfetchnumber extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String listname = strings[0];

            try {
                String data = URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");


                URL url = new URL("https://backend.example/sqlfiles/fetchnumber.php");
                URLConnection con = url.openConnection();
                con.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the reply is kept, and the reader is closed right after
                // it.
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    sb.append(line);
                }

                result = sb.toString();
                return result;

            }
            catch (Exception e) {
                // Any failure turns into this sentinel string, which onPostExecute checks for.
                return "Exception: Try Again!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Both the sentinel and the server's "No Number Available" reply show an error toast,
            // and no screen is opened.
            if(result.contentEquals("Exception: Try Again!") || result.contentEquals("No Number Available")) {
                Toast.makeText(getApplicationContext(), "Error : ", Toast.LENGTH_LONG).show();
            }
            else{
                if(page.contentEquals("callwithfeedback")) {
                    Intent intent = new Intent(ListActivity.this, CallAutomaticActivity.class);
                    intent.putExtra("listname",listname);
                    // The numbers line is passed on unchanged, together with the calls-done count,
                    // which is "0" after a clear.
                    intent.putExtra("listnumber", result);
                    intent.putExtra("callsdone",called);
                    startActivity(intent);
                }
                else if(page.contentEquals("callwithoutfeedback")){
                    Intent intent = new Intent(ListActivity.this, CallAutomaticWF.class);
                    intent.putExtra("listname",listname);
                    intent.putExtra("listnumber", result);
                    intent.putExtra("callsdone",called);
                    startActivity(intent);
                }
                else if(page.contentEquals("whatsappmessaging")){
                    Intent intent = new Intent(ListActivity.this, WhatsappAutomatic.class);
                    intent.putExtra("listname",listname);
                    intent.putExtra("listnumber", result);
                    // The WhatsApp screen gets the whatsapp count as its progress instead of the
                    // called count.
                    intent.putExtra("whatsappdone",whatsappcount);
                    startActivity(intent);
                }

                else{
                    // Reached only for a mode other than the three above. "listoperation" never
                    // gets here because it does not start the notes fetch.
                    Toast.makeText(getApplicationContext(),"Error : "+ page, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Loading...",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of the tap chain. It fetches the notes for a list, and only on success goes on to
     * fetch the list's numbers.
     */
    public class Backgroundfetchnotes extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String listname = strings[0];
                String data = URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");

                URL url = new URL("https://backend.example/sqlfiles/fetchnotes.php");
                URLConnection con = url.openConnection();
                con.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // As with the numbers fetch, only the first line of the reply is used.
                String line = reader.readLine();
                reader.close();
                if (line!=null) {
                    sb.append(line);
                }

                result = sb.toString();
                return result;

            } catch (Exception e) {
                return "Exception: Try Again!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A "No Notes Available" reply stops the chain here, so the numbers are never fetched.
            if (result.contentEquals("Exception: Try Again!")||result.contentEquals("No Notes Available")) {
                Toast.makeText(getApplicationContext(), "Error : "+ result, Toast.LENGTH_LONG).show();
            } else {
                // Keep the notes for the calling screens, then load the numbers of the list
                SharedPreferences.Editor editor = ListActivity.this.getSharedPreferences("APP", MODE_PRIVATE).edit();
                // Saved under "notesstring" in the shared "APP" preferences, where the screens
                // opened later can read it.
                editor.putString("notesstring", result);
                editor.commit();
                // Uses the activity's listname field rather than this task's argument. The two are
                // the same value when the chain was started by a tap.
                new Backgroundfetchnumber().execute(listname);
            }
        }
    }

    /**
     * Posts the user id and list name to reset a finished list on the server, then restarts the
     * notes and numbers chain.
     */
    public class Backgroundclear extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String userid = strings[0];
            final String listname = strings[1];
            try {
                String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                // The body becomes "userid=<id>&listname=<name>", with each part URL-encoded.
                data += "&" + URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");

                URL url = new URL("https://backend.example/sqlfiles/callclear.php");
                URLConnection con = url.openConnection();
                con.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
            catch (Exception e) {
                return "Exception: Try Again!";
            }
            // The server's first reply line is returned as is. Any reply other than the exception
            // sentinel is treated as success.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.contentEquals("Exception: Try Again!")){
                Toast.makeText(getApplicationContext(),""+result, Toast.LENGTH_SHORT).show();
            }
            else {
                // The task's own listname is a local variable inside doInBackground, so this uses
                // the activity field instead. The calls are cleared, so calling starts again at
                // the first number.
                called = "0";
                new Backgroundfetchnotes().execute(listname);
                // Shows the server's reply text to the user after the restart has been queued.
                Toast.makeText(getApplicationContext(),""+result, Toast.LENGTH_LONG).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A short "Loading..." toast is the only progress shown for the clear request.
            Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler that opens HomeActivity and finishes this screen, the same as closelist below.
     */
    public void backlist(View view){
        Intent i = new Intent(this,HomeActivity.class);
        startActivity(i);
        finish();
    }

    public void closelist(View view){
        startActivity(new Intent(this,HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Lets the default back handling run first, then opens HomeActivity, so back from here
        // always leads home.
        super.onBackPressed();
        startActivity(new Intent(this,HomeActivity.class));
        finish();

    }
}
