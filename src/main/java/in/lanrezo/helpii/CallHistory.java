/*
 * Lists the signed-in user's call history from a server, lets the user narrow it with a filter
 * dialog, and opens one entry in Callhistorydetail. onCreate reads userid and the feedback choices
 * from the APP preferences and starts Backgroundfetchhist. That task posts the user id, parses the
 * JSON reply into record and refreshes the shared adapter. A non-empty reply then starts
 * Backgroundfetchlistname, which saves the comma-separated list names that filter offers in its
 * first spinner, so those names come from an earlier successful load. Navigation methods start
 * another screen and finish this one, so this screen is not kept on the back stack.
 */
package in.lanrezo.helpii;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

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
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallHistory extends AppCompatActivity {

     /**
      * Empty-state view, shown only when a history load returns no usable data.
      */
     LinearLayout ll;
     FetchListHistAdapter listHistAdapter;
     /**
      * Rows shown by listhist. Backgroundfetchhist fills it, and the item click handler reads it
      * by position, so it must stay in step with the adapter.
      */
     ArrayList<FetchListHist> record;
     Activity context;
     Dialog myDialogsch;
     ListView listhist;
     CheckBox cb1,cb2,cb3;
     Spinner s1,s2,s3;
     /**
      * Default history endpoint, used when a task gets only the user id. The filter passes
      * address1 in its place.
      */
     String address = "https://app-server.example/sqlfiles/fetchlisthist.php";
     String address1 = "https://app-server.example/sqlfiles/fetchfilter.php";
     /**
      * Stream, last line read and whole reply of the current history request. These are kept as
      * fields and reused by each Backgroundfetchhist run.
      */
     InputStream is = null;
     String line = null;
     String result = null;
     /**
      * Fixed first entry of the list spinner, placed ahead of the saved list names.
      */
     String [] schedulename = {"All list template"};
     /**
      * Time ranges offered by the filter; the chosen label text itself is sent to the server.
      */
     String [] scheduletime = {"Last 1 hour", "Last 24 hours", "Last 1 week", "Last 1 month"};

    String listname, listnumber, callstatus,smsstatus,whatsappstatus,feedback,message,remark,datetime,userid, feed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);

        ll = findViewById(R.id.llnohist);
        // Hidden until a load finishes, so the empty message never shows while data is still
        // loading.
        ll.setVisibility(View.GONE);

        myDialogsch = new Dialog(this);

        // Asks for the call permission with request code 101 if it is missing. Loading the history
        // below goes ahead whether or not it is granted.
        if (ActivityCompat.checkSelfPermission(CallHistory.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(CallHistory.this,
                    new String[]{Manifest.permission.CALL_PHONE}, 101);
        }

        context = this;
        record = new ArrayList<>();
        listhist = findViewById(R.id.listViewhist);

        // The adapter is given record itself, so changing record and then calling
        // notifyDataSetChanged updates the list.
        listHistAdapter = new FetchListHistAdapter(context, R.layout.list_item_hist, R.id.listnumber, record);
        listhist.setAdapter(listHistAdapter);

        SharedPreferences prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        // Both values default to "0" when unset. feed holds the comma-separated feedback choices
        // for the filter's third spinner.
        userid = prefs.getString("userid", "0");
        feed = prefs.getString("feedback", "0");
        // With a single argument, the task posts only userid to the default address.
        new Backgroundfetchhist(CallHistory.this).execute(userid);

        listhist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies the tapped row's fields into extras. The "activity" value "history" tells
                // the detail screen to return here, and finish drops this screen, so the detail
                // screen recreates it on return.
                listnumber = record.get(position).getListnumber();
                listname = record.get(position).getListname();
                callstatus = record.get(position).getCallstatus();
                smsstatus = record.get(position).getSmsstatus();
                whatsappstatus = record.get(position).getWhatsappstatus();
                feedback = record.get(position).getFeedback();
                message = record.get(position).getMessage();
                remark = record.get(position).getRemark();
                datetime = record.get(position).getDatetime();

                Intent intent = new Intent(CallHistory.this, Callhistorydetail.class);
                intent.putExtra("hnumber", listnumber);
                intent.putExtra("hlistname", listname);
                intent.putExtra("hcallstatus", callstatus);
                intent.putExtra("hsmsstatus", smsstatus);
                intent.putExtra("hwhatsapstatus", whatsappstatus);
                intent.putExtra("hfeedback", feedback);
                intent.putExtra("hmessage", message);
                intent.putExtra("hremark", remark);
                intent.putExtra("hdatetime", datetime);
                intent.putExtra("userid", userid);
                intent.putExtra("activity","history");
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * Opens the filter dialog; its submit posts the checked choices to address1 and shows the
     * rows of the reply in place of the history.
     */
    public void filter(View view){
        // The dialog is reused, so each call reloads the layout and rebinds every view and
        // adapter.
        myDialogsch.setContentView(R.layout.filterpopup);
        cb1 = myDialogsch.findViewById(R.id.cbfilterlist);
        cb2 = myDialogsch.findViewById(R.id.cbfiltertime);
        cb3 = myDialogsch.findViewById(R.id.cbfilterfeedback);
        s1 = myDialogsch.findViewById(R.id.sfilterlist);
        s2 = myDialogsch.findViewById(R.id.sfiltertime);
        s3 = myDialogsch.findViewById(R.id.sfilterfeedback);
        Button bfilter = myDialogsch.findViewById(R.id.bfilter);

        ArrayList<String> names = new ArrayList<>(Arrays.asList(schedulename));
        // Appends the comma-separated list names saved by Backgroundfetchlistname after the fixed
        // first entry.
        names.addAll(Arrays.asList(getSharedPreferences("APP", MODE_PRIVATE).getString("calllistname", "").split(",")));
        s1.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        s2.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, scheduletime));
        s3.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, feed.split(",")));

        bfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the task arguments: user id, then address1 as the URL, then one
                // name/value pair per checked box. With the list and time boxes checked and the
                // first items chosen, the task gets {userid, address1, "listname", "All list
                // template", "time", "Last 1 hour"}. With no box checked, only userid and address1
                // are passed.
                ArrayList<String> args = new ArrayList<>(Arrays.asList(userid, address1));
                if (cb1.isChecked()) args.addAll(Arrays.asList("listname", s1.getSelectedItem().toString()));
                if (cb2.isChecked()) args.addAll(Arrays.asList("time", s2.getSelectedItem().toString()));
                if (cb3.isChecked()) args.addAll(Arrays.asList("feedback", s3.getSelectedItem().toString()));
                // Empties the list and hides the empty view before the filtered load, so rows from
                // the earlier load are not mixed with the new ones.
                record.clear();
                listHistAdapter.notifyDataSetChanged();
                ll.setVisibility(View.GONE);
                new Backgroundfetchhist(CallHistory.this).execute(args.toArray(new String[0]));
                myDialogsch.dismiss();
            }
        });
        myDialogsch.show();
    }

    public void gocalllist(View view){
        Intent in = new Intent(CallHistory.this,HomeActivity.class);
        startActivity(in);
        finish();
    }

    public void goscheduled(View view){
        Intent in = new Intent(CallHistory.this,ScheduledcallsActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Already on this screen, so nothing happens.
     */
    public void gocallhistory(View view){
    }

//  SUPPORT ACTIVITY FUNCTIONS
    public void gosupport(View view){
        Intent in = new Intent(CallHistory.this,SupportActivity.class);
        startActivity(in);
        finish();
    }

    public void backhistory(View view){
        Intent in = new Intent(CallHistory.this, HomeActivity.class);
        startActivity(in);
        finish();
    }

    public void closecallhist(View view){
        Intent in = new Intent(CallHistory.this, HomeActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Posts a user id, and optionally a URL and filter pairs, then reads the reply and parses it
     * into record. It shows a progress dialog while it works and updates the list on the UI thread
     * when done.
     */
    public class Backgroundfetchhist extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        public Backgroundfetchhist(CallHistory callHistory){
            dialog = new ProgressDialog(callHistory);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading... Please Wait !");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The first argument is sent form-encoded as userid; the filter adds its address and
            // its choices as name, value pairs.
            String id = strings[0];

            try {

                String data= URLEncoder.encode("userid","UTF-8")+"="+URLEncoder.encode(id,"UTF-8");
                // Starts at index 2 and steps by 2 to append each name/value pair; an odd trailing
                // element is ignored. URLEncoder turns spaces into +, so "Last 1 hour" is sent as
                // Last+1+hour.
                for (int i = 2; i + 1 < strings.length; i += 2) {
                    data += "&" + URLEncoder.encode(strings[i], "UTF-8") + "=" + URLEncoder.encode(strings[i + 1], "UTF-8");
                }

                // Index 1 holds the URL when it is given; otherwise the default history endpoint
                // is used.
                URL url = new URL(strings.length > 1 ? strings[1] : address);

                URLConnection conn = url.openConnection();

                // Output must be enabled before getOutputStream, which makes this a POST of the
                // form data.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);

                wr.flush();

                is = new BufferedInputStream(conn.getInputStream());

            } catch (Exception e) {

                e.printStackTrace();

            }

            //Getting response
            try

            {

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();

                // Reads the whole reply one line at a time, ending each line with a newline.
                while((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }

                is.close();

                result = sb.toString();

            }

            catch (Exception e) {
                e.printStackTrace();
            }

            //Parsing data
            try {

                // The reply is parsed as a JSON array of objects. A field missing from any object
                // throws and stops parsing, keeping the rows added before it.
                JSONArray ja = new JSONArray(result);

                JSONObject ro = null;

                for (int i = 0; i < ja.length(); i++) {

                    ro = ja.getJSONObject(i);

                    FetchListHist hist = new FetchListHist();

                    hist.setactivity(ro.getString("activity"));
                    hist.setcallstatus(ro.getString("callstatus"));
                    // The server's lastupdate field becomes the row's date and time.
                    hist.setdatetime(ro.getString("lastupdate"));
                    hist.setfeedback(ro.getString("feedback"));
                    hist.setlistname(ro.getString("listname"));
                    hist.setlistnumber(ro.getString("number"));
                    hist.setmessage(ro.getString("message"));
                    hist.setremark(ro.getString("remark"));
                    hist.setsmsstatus(ro.getString("smsstatus"));
                    hist.setwhatsappstatus(ro.getString("whatsappstatus"));

                    record.add(hist);

                }

            }catch (Exception e){

                e.printStackTrace();
            }
            // Returns the raw reply text rather than the parse outcome, so onPostExecute judges
            // emptiness by its length.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog.isShowing())
                dialog.dismiss();

            // Refreshes the list from record before deciding what else to show.
            listHistAdapter.notifyDataSetChanged();

            // A missing or very short response means there is no history to show
            if(s == null || s.length()<10){
                ll.setVisibility(View.VISIBLE);
            }else{
                // Loads the list names only after a non-empty history, which keeps the two
                // requests in sequence.
                new Backgroundfetchlistname().execute(userid);
            }
        }
    }

    /**
     * Fetches the user's list names and saves them under calllistname for the filter's first
     * spinner.
     */
    public class Backgroundfetchlistname extends AsyncTask<String,Void,String> {

        String fetchaddress = "https://app-server.example/sqlfiles/fetchlistname.php";
        String alldata= "";

        @Override
        protected String doInBackground(String... strings) {

            String id = strings[0];

            try {
                String data= URLEncoder.encode("userid","UTF-8")+"="+URLEncoder.encode(id,"UTF-8");
                URL url = new URL(fetchaddress);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Only the first line of the reply is kept, so all names must arrive on it,
                // comma-separated.
                if ((line= reader.readLine())  != null) {sb.append(line);}
                alldata = sb.toString();

            } catch (Exception e) {
                // onPostExecute checks for this marker text to detect a failed request.
                alldata = "Exception: Try Again!";
            }
            return alldata;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On a failure, or when the server reports no lists, a single fixed message is saved
            // instead. The spinner then shows one readable entry after the fixed first item.
            if(s.contentEquals("Exception: Try Again!")||s.contentEquals("No List Available")){
                SharedPreferences.Editor editor = getSharedPreferences("APP", MODE_PRIVATE).edit();
                editor.putString("calllistname", "No Call list template added to webmail");
                // commit writes synchronously, so the value is stored before the filter dialog
                // next reads it.
                editor.commit();
            } else{
                SharedPreferences.Editor editor = getSharedPreferences("APP", MODE_PRIVATE).edit();
                editor.putString("calllistname", s);
                editor.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the home screen is then started in its place.
        super.onBackPressed();
        Intent in = new Intent(CallHistory.this, HomeActivity.class);
        startActivity(in);
        finish();
    }
}
