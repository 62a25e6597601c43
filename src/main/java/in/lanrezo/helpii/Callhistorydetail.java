/*
 * Shows one call record passed in by intent extras and lets the user call that number again or
 * send it a preset WhatsApp message. onCreate copies the extras into fields and labels. callagain
 * and the dialog in whatsappagain reuse number, listname and userid to log each action to the
 * server through the two AsyncTask classes, whose replies are discarded. The activity extra
 * decides where back navigation returns: "history" or "schedule", while any other value only shows
 * a toast.
 */
package in.lanrezo.helpii;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class Callhistorydetail extends AppCompatActivity {

    Dialog myDialog;
    TextView tvnumber, tvdatetime, tvlistname, tvfeedback, tvmessage, tvremark, dtvnum;
    Spinner smsg, swhatsapp;
    /**
     * Filled once in onCreate from extras and preferences. activity must be "history" or
     * "schedule" for back navigation to leave this screen.
     */
    String number, datetime, feedback, message, remark, listname, userid, walist, msg,activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callhistorydetail);

        myDialog = new Dialog(this);

        tvnumber = findViewById(R.id.thnumber);
        tvdatetime = findViewById(R.id.thdatetime);
        tvfeedback = findViewById(R.id.thfeedback);
        tvmessage = findViewById(R.id.thmessage);
        tvremark = findViewById(R.id.thremark);
        tvlistname = findViewById(R.id.thlistname);

        SharedPreferences prefs = getSharedPreferences("APP", Context.MODE_PRIVATE);
        // walist holds comma-separated WhatsApp message choices; the default "0" gives a single
        // choice.
        walist = prefs.getString("whatsapp", "0");
        msg = prefs.getString("message", "0");

        Intent in = getIntent();
        // These keys match those set by CallHistory's item click; the status extras it also sends
        // are not read here.
        number = in.getStringExtra("hnumber");
        datetime = in.getStringExtra("hdatetime");
        feedback = in.getStringExtra("hfeedback");
        message = in.getStringExtra("hmessage");
        remark = in.getStringExtra("hremark");
        listname = in.getStringExtra("hlistname");
        userid = in.getStringExtra("userid");
        activity = in.getStringExtra("activity");

        tvnumber.setText(number);
        // The labels are prefixed here, so the extra values carry only the data.
        tvdatetime.setText("Dialed On "+datetime);
        tvfeedback.setText("Feedback : "+feedback);
        tvmessage.setText("Message : "+message);
        tvremark.setText("Remark : "+remark);
        tvlistname.setText(listname);
    }

    /**
     * Each branch starts the source screen again, because the caller finished itself before
     * opening this one.
     */
    public void backdetail(View view){
        if(activity.contentEquals("history")){
            Intent in = new Intent(Callhistorydetail.this,CallHistory.class);
            startActivity(in);
            finish();
        } else if(activity.contentEquals("schedule")){
           startActivity(new Intent(Callhistorydetail.this,ScheduledcallsActivity.class));
           finish();
        } else{
            Toast.makeText(this, "OOPS: Something Went Wrong !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a sent message to the server. It takes number, listname, userid, status and message
     * text, in that order, and posts them form-encoded.
     */
    public class Backgroundenterwhatsappnew extends AsyncTask<String,Void,String> {

        String fetchaddress = "https://app-server.example/sqlfiles/messagerecord.php";
        String alldata= "";

        @Override
        protected String doInBackground(String... strings) {

            // The array is read by position, so fewer than five arguments throws before the
            // request is built.
            String number = strings[0];
            String listname = strings[1];
            String userid = strings[2];
            String msgstatus = strings[3];
            String msg = strings[4];

            try {
                String data= URLEncoder.encode("number","UTF-8")+"="+URLEncoder.encode(number,"UTF-8")+"&"+
                        URLEncoder.encode("listname","UTF-8")+"="+URLEncoder.encode(listname,"UTF-8")+"&"+
                        URLEncoder.encode("userid","UTF-8")+"="+URLEncoder.encode(userid,"UTF-8")+"&"+
                        URLEncoder.encode("msgstatus","UTF-8")+"="+URLEncoder.encode(msgstatus,"UTF-8")+"&"+
                        URLEncoder.encode("msg","UTF-8")+"="+URLEncoder.encode(msg,"UTF-8");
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

                // Only the first line of the reply is kept, and a failure yields the fixed
                // exception text instead. With no onPostExecute, the result goes unused.
                if ((line= reader.readLine())  != null) {sb.append(line);}
                alldata = sb.toString();

            } catch (Exception e) {
                alldata = "Exception: Try Again!";
            }
            return alldata;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It posts number, listname, userid and
     * callstatus, in that order, to record a call.
     */
    public static class Backgroundentercallnew extends AsyncTask<String,Void,String> {

        String fetchaddress = "https://app-server.example/sqlfiles/callwfrecord.php";
        String alldata= "";

        @Override
        protected String doInBackground(String... strings) {

            String number = strings[0];
            String listname = strings[1];
            String userid = strings[2];
            String callstatus = strings[3];

            try {
                String data= URLEncoder.encode("number","UTF-8")+"="+URLEncoder.encode(number,"UTF-8")+"&"+
                        URLEncoder.encode("listname","UTF-8")+"="+URLEncoder.encode(listname,"UTF-8")+"&"+
                        URLEncoder.encode("userid","UTF-8")+"="+URLEncoder.encode(userid,"UTF-8")+"&"+
                        URLEncoder.encode("callstatus","UTF-8")+"="+URLEncoder.encode(callstatus,"UTF-8");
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

                if ((line= reader.readLine())  != null) {sb.append(line);}
                alldata = sb.toString();

            } catch (Exception e) {
                alldata = "Exception: Try Again!";
            }
            return alldata;
        }
    }


    public void callagain(View view){
        // Logs the call with status "1" before dialing, so the call is recorded even if the
        // permission check below stops it.
        new Backgroundentercallnew().execute(number, listname, userid, "1");
        Intent in = new Intent(Intent.ACTION_CALL);
        in.setData(Uri.parse("tel:"+number));
        // When the permission is missing, it is requested and no call is placed; the user has to
        // tap again after granting it.
        if (ActivityCompat.checkSelfPermission(Callhistorydetail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Callhistorydetail.this,
                    new String[]{Manifest.permission.CALL_PHONE}, 101);
        } else{
            startActivity(in);
        }
    }

    public void whatsappagain(View view){
        // The dialog is reused, so each call reloads its layout and rebinds its views.
        myDialog.setContentView(R.layout.submitwhatsapp);
        swhatsapp = myDialog.findViewById(R.id.spinwhatsapp);
        Button b = myDialog.findViewById(R.id.bsubmitwhatsapp);
        dtvnum = myDialog.findViewById(R.id.tvnumber);
        dtvnum.setText("Send Whatsapp to "+ number);

        // Splits the saved choices into spinner items; for "Hi,Bye" the spinner shows Hi and Bye.
        ArrayList<String> whatsappitemlist = new ArrayList<>(Arrays.asList(walist.split(",")));

        String [] whatsappitemarray = new String[whatsappitemlist.size()];

        for (int i = 0; i < whatsappitemlist.size(); i++){
            whatsappitemarray[i] = whatsappitemlist.get(i);
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(Callhistorydetail.this, R.layout.spinner_item, whatsappitemarray);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        swhatsapp.setAdapter(stringArrayAdapter);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixes +91 to the stored number; for 12345 the link's phone value is +9112345.
                String toNumber = "+91"+number;
                String message = swhatsapp.getSelectedItem().toString();
                // The message is URL-encoded, so characters such as & or # stay in it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", toNumber, Uri.encode(message))));
                // Opens the WhatsApp link first, then logs the chosen text with status "1".
                startActivity(intent);
                new Backgroundenterwhatsappnew().execute(number, listname, userid, "1", message);
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public void closecallhistdetail(View view){
        // Always returns to the history list, whatever the activity extra says.
        Intent in = new Intent(Callhistorydetail.this, CallHistory.class);
        startActivity(in);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super closes this screen first, and the matching screen is then started. For an unknown
        // source only the toast appears.
        super.onBackPressed();
        if(activity.contentEquals("history")){
            Intent in = new Intent(Callhistorydetail.this,CallHistory.class);
            startActivity(in);
            finish();
        } else if(activity.contentEquals("schedule")){
            startActivity(new Intent(Callhistorydetail.this,ScheduledcallsActivity.class));
            finish();
        } else{
            Toast.makeText(this, "OOPS: Something Went Wrong !", Toast.LENGTH_SHORT).show();
        }
    }
}
