/*
 * Works through a comma-separated list of phone numbers from the starting intent: for each number
 * it opens a WhatsApp send link with a chosen template, then asks for a colour label and a
 * feedback item and posts them to a backend script. A fixed-rate Timer calls whatsapp() on the UI
 * thread, first after 3 s and then every 9 s. Each call moves one step through a small state
 * machine: stage 0 opens the send dialog, stage 1 waits while it is open, and stage 2 opens the
 * feedback dialog once. visibleState, set in onResume and onPause, holds the loop while WhatsApp
 * is in front. A coin count from preferences gates every tick and goes down as each feedback post
 * returns.
 */
package in.lanrezo.helpii;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class WhatsappAutomatic extends AppCompatActivity {
    Button bsubmit,wbsubmit;
    Spinner whatsapptemp, wfeedback;
    TextView tvdone, tvpending, tvtotal, tvstatus2, tvstatus1, tvnumber, wtnumber;
    /**
     * walist and fback are comma-separated option strings from preferences; they are split into
     * spinner items each time a dialog opens.
     */
    String userid, adminid, walist, fback, listname, number, whatsappdone;
    ArrayList<String> numberarray = new ArrayList<>();
    Dialog dialog;
    ImageView close, closefeedback;
    Timer timer1;
    TextView tvcoins;
    CheckBox cbr, cbg, cby, cbb, cbo, cbgy, cbw, cbc, cbp, cbpe;

    /**
     * currentIndex is the next number to handle; visibleState is 1 only while resumed; stage is 0,
     * 1 or 2 as described above; feedbackState is 1 while a feedback dialog is pending.
     */
    int currentIndex = 0, intcoins, visibleState = 0, stage = 0, feedbackState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_automatic);

        tvcoins = findViewById(R.id.tvcoins);
        tvstatus1 = findViewById(R.id.tvstatus1);
        tvstatus2 = findViewById(R.id.tvstatus2);
        tvdone = findViewById(R.id.tvdonenum);
        tvpending = findViewById(R.id.tvpendingnum);
        tvtotal = findViewById(R.id.tvtotalnum);

        dialog = new Dialog(this);

        Intent intent = getIntent();
        listname = intent.getStringExtra("listname");
        number = intent.getStringExtra("listnumber");
        whatsappdone = intent.getStringExtra("whatsappdone");
        // whatsappdone must be an integer string, because parseInt throws on null or non-numeric
        // text and onCreate would stop here.
        currentIndex = Integer.parseInt(whatsappdone);

        SharedPreferences prefs = getSharedPreferences("APP", MODE_PRIVATE);
        userid = prefs.getString("userid", "0");
        adminid = prefs.getString("adminid", "0");
        walist = prefs.getString("whatsapp", "0");
        fback = prefs.getString("feedback", "0");

        // For example "98,97,96" gives three entries; a trailing comma adds none, because split
        // drops trailing empty strings.
        numberarray = new ArrayList<>(Arrays.asList(number.split(",")));
        tvdone.setText(currentIndex+"");
        // The numbers left after the resume index.
        tvpending.setText((numberarray.size()-currentIndex)+"");
        tvtotal.setText(numberarray.size()+"");
        // The resume index must be below the list size, since get throws when they are equal.
        tvstatus2.setText(numberarray.get(currentIndex)+"");
          //**************Coins****************************************************
        String admincoins = getSharedPreferences("APP", MODE_PRIVATE).getString("admincoins", "0");
        // The stored coin count must parse as an int.
        intcoins = Integer.parseInt(admincoins);
        tvcoins.setText("Coins : "+admincoins);

        timer1 = new Timer();
        // Timer callbacks run on a background thread, so each tick posts its work to the UI
        // thread; with a delay of 3000 and a period of 9000, ticks fall at 3 s, 12 s, 21 s and so
        // on.
        timer1.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // At zero coins every tick only shows this toast, and the list does not
                        // advance.
                        if(intcoins >= 1) {
                            whatsapp();
                        }else{
                            Toast.makeText(getApplicationContext(),"You dont have sufficient coins... Please recharge now!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 3000, 9000);

        // Runs once per creation; the task has no onPostExecute, so its reply is never used.
        new Backgroundoffnotify().execute(listname, userid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While another app such as WhatsApp is in front, ticks find 0 here and do nothing until
        // the user returns.
        visibleState = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visibleState = 1;
    }

    public void whatsapp()
    {
        // stage 2 on the last number still asks for its feedback before the end state
        if(currentIndex < numberarray.size() || stage == 2) {
            if (visibleState == 1) {

                if (stage == 0) {
                    // The stage is set before the dialog is built, so ticks that arrive while the
                    // send dialog is open reach the else branch and do nothing.
                    stage = 1;
                    //*************Layout*****************************************************
                    dialog.setContentView(R.layout.submitwhatsapp);
                    whatsapptemp = dialog.findViewById(R.id.spinwhatsapp);
                    bsubmit = dialog.findViewById(R.id.bsubmitwhatsapp);
                    tvnumber = dialog.findViewById(R.id.tvnumber);
                    close = dialog.findViewById(R.id.closewhatsapp);

                    tvnumber.setText("Send Whatsapp to " + numberarray.get(currentIndex));

                    // The template options are rebuilt from walist for each number.
                    ArrayList<String> whatsappitemlist = new ArrayList<>(Arrays.asList(walist.split(",")));
                    String[] whatsappitemarray = new String[whatsappitemlist.size()];
                    for (int i = 0; i < whatsappitemlist.size(); i++) {
                        whatsappitemarray[i] = whatsappitemlist.get(i);
                    }

                    ArrayAdapter<String> whatsappitemAdapter = new ArrayAdapter<String>(WhatsappAutomatic.this, R.layout.spinner_item, whatsappitemarray);
                    whatsappitemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    whatsapptemp.setAdapter(whatsappitemAdapter);

                    // Closing skips the send, but it still advances the index and moves to stage
                    // 2, so the skipped number also gets a feedback dialog on the next tick.
                    close.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            tvstatus2.setText(numberarray.get(currentIndex)+"");
                            currentIndex++;
                            tvdone.setText(currentIndex+"");
                            tvpending.setText((numberarray.size()-currentIndex)+"");
                            tvtotal.setText(numberarray.size()+"");
                            visibleState = 1;
                            stage = 2;
                            feedbackState = 0;
                            dialog.dismiss();
                        }
                    });
                    //*********submitbutton********************************************************
                    bsubmit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            //*****whatsapp**********************************************************
                            String number = "+91" +numberarray.get(currentIndex);
                            String template = whatsapptemp.getSelectedItem().toString();
                            // The template text is encoded, so a "&" or "#" in it stays in the message.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, Uri.encode(template))));
                            startActivity(sendIntent);
                            tvstatus2.setText(numberarray.get(currentIndex)+"");
                            // The index moves on as soon as WhatsApp is launched, which is why the
                            // feedback step reads currentIndex - 1.
                            currentIndex++;
                            tvdone.setText(currentIndex+"");
                            tvpending.setText((numberarray.size()-currentIndex)+"");
                            tvtotal.setText(numberarray.size()+"");
                            stage = 2;
                            feedbackState = 0;
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // With cancel and outside taps disabled, only the buttons can close the
                    // dialog, and each button sets stage before dismissing it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }else{
                    if(stage == 2 && feedbackState == 0){
                        // feedbackState is set before the dialog is built, so later ticks do not
                        // rebuild it while it is open.
                        feedbackState = 1;
                        submitfeed();
                    }
                }
            }
        }else{
            // This is reached once the index is past the end and stage is no longer 2, that is,
            // after the last feedback; cancelling stops all further ticks.
            tvstatus1.setText("All Whatsapp Messaging Successfully Done");
            tvstatus2.setText("STATUS: DONE");
            timer1.cancel();
        }
    }
    /**
     * Reuses the shared dialog for feedback on the number just handled; both of its buttons post a
     * record with status "1" and reset stage to 0, so the next tick moves on to the next number or
     * to the end state.
     */
    public void submitfeed()
    {
        dialog.setContentView(R.layout.submitwhatsappfeed);
        wfeedback = dialog.findViewById(R.id.spinfeedback);
        wbsubmit = dialog.findViewById(R.id.bsubmit);
        wtnumber = dialog.findViewById(R.id.tvnumber);
        cbr = dialog.findViewById(R.id.cblabel1);
        cbg = dialog.findViewById(R.id.cblabel2);
        cbo = dialog.findViewById(R.id.cblabel3);
        cbb = dialog.findViewById(R.id.cblabel4);
        cby = dialog.findViewById(R.id.cblabel5);
        cbc = dialog.findViewById(R.id.cblabel6);
        cbp = dialog.findViewById(R.id.cblabel7);
        cbgy = dialog.findViewById(R.id.cblabel8);
        cbpe = dialog.findViewById(R.id.cblabel9);
        cbw = dialog.findViewById(R.id.cblabel10);
        closefeedback = dialog.findViewById(R.id.closefeedback);

        // currentIndex was already advanced past the number just messaged
        wtnumber.setText("Submit feedback for "+numberarray.get(currentIndex - 1));

        ArrayList<String> itemlist = new ArrayList<>(Arrays.asList(fback.split(",")));
        String[] itemarray = new String[itemlist.size()];

        for(int i = 0; i < itemlist.size(); i++) {
            itemarray[i] = itemlist.get(i);
        }

        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(WhatsappAutomatic.this, R.layout.spinner_item, itemarray);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wfeedback.setAdapter(itemAdapter);

        wbsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String label = "red";

                // The first checked box in this order wins, and no box checked leaves "red"; for
                // example, with green and blue both checked the label is "green".
                if (cbr.isChecked())
                    label = "red";
                else if (cbg.isChecked())
                    label = "green";
                else if (cbo.isChecked())
                    label = "orange";
                else if (cbb.isChecked())
                    label = "blue";
                else if (cby.isChecked())
                    label = "yellow";
                else if (cbc.isChecked())
                    label = "cyan";
                else if (cbp.isChecked())
                    label = "pink";
                else if (cbgy.isChecked())
                    label = "grey";
                else if (cbpe.isChecked())
                    label = "purple";
                else if (cbw.isChecked())
                    label = "white";

                String feedback = wfeedback.getSelectedItem().toString();

                // The argument order must match the params[0..6] reads in doInBackground.
                new Backgroundenterwhatsapp().execute(numberarray.get(currentIndex - 1), listname, userid, "1", label, feedback, adminid);
                feedbackState = 0;
                stage = 0;

                dialog.dismiss();
            }
        });

        closefeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String label = "red";
                // A skipped feedback is still recorded, with label "red" and feedback "skipped".
                String feedback = "skipped";

                new Backgroundenterwhatsapp().execute(numberarray.get(currentIndex - 1), listname, userid, "1", label, feedback, adminid);
                feedbackState = 0;
                stage = 0;

                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from calling whatsapp() once the activity is gone.
        timer1.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back and the close action both open HomeActivity and finish this screen.
        super.onBackPressed();
        Intent intent = new Intent(WhatsappAutomatic.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    public void closewhatsapp(View view)
    {
        Intent intent = new Intent(WhatsappAutomatic.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts one number's outcome as a form body and returns the first response line or the fixed
     * failure string.
     */
    public class Backgroundenterwhatsapp extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Toast.makeText(WhatsappAutomatic.this,"Submitting Data...", Toast.LENGTH_SHORT).show();
        }

        protected String doInBackground(String... params) {
            String number = params[0];
            String listname = params[1];
            String userid = params[2];
            String status = params[3];
            String label = params[4];
            String feedback = params[5];
            String adminid = params[6];
            try {
                String link="https://backend.example/sqlfiles/whatsapprecord.php";
                // Every key and value is URL-encoded as UTF-8 and joined with "&".
                String data = URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(number, "UTF-8");
                data += "&" + URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("whatsappstatus", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8");
                data += "&" + URLEncoder.encode("label", "UTF-8") + "=" + URLEncoder.encode(label, "UTF-8");
                data += "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(feedback, "UTF-8");
                data += "&" + URLEncoder.encode("adminid", "UTF-8") + "=" + URLEncoder.encode(adminid, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    sb.append(line);
                }

                return sb.toString();
            } catch (Exception e) {
                // Any failure in building or sending the request becomes this fixed string.
                return "Exception: Try Again!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply or the failure string is shown as it is.
            Toast.makeText(getApplicationContext(), ""+result, Toast.LENGTH_SHORT).show();
            // The local coin count drops by one each time a request returns, and the timer's coin
            // check reads this value on the next tick.
            intcoins--;
            tvcoins.setText("Coins : "+intcoins);
        }
    }

    /**
     * Posts the list name and user id once when the screen opens; the reply is read and then
     * dropped.
     */
    public class Backgroundoffnotify extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            try {
                String listname = params[0];
                String userid = params[1];

                String link = "https://backend.example/sqlfiles/notificationoff.php";
                String data = URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    sb.append(line);
                }
                return sb.toString();

            } catch (Exception e) {
                // A failure here gives the fixed string, which nothing reads.
                return "Exception: Try Again!";
            }
        }
    }
}
