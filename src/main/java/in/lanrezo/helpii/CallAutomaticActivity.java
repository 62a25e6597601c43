/*
 * Dials a comma-separated list of phone numbers one at a time and, after each call, shows a
 * feedback dialog whose answers are posted to a server as one call record. A repeating timer calls
 * phonecall1 on the UI thread, and phonecall1 acts as a state machine over shared fields:
 * callIndex picks the number, flag is raised by the phone-state listener while a call rings or is
 * off hook, eventflag marks a dialled call still waiting for its record, and dflag marks an open
 * dialog. Backgroundenter's success handler clears eventflag and dflag, so the next tick dials the
 * next number; a failure clears only dflag, so the dialog is rebuilt for the same number. The
 * listener stamps static start and end times, and their difference sets how many coins each record
 * deducts from a local count.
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Timer;
import java.util.TimerTask;

public class CallAutomaticActivity extends AppCompatActivity {

    /**
     * Raw comma-separated number list from the "listnumber" extra; onCreate splits it into
     * calllistarray, which holds the dialling order.
     */
    String clist;
    /**
     * Parsed into callIndex, so a list can resume part way through; it must be a decimal integer
     * or parseInt throws in onCreate.
     */
    String callsdone;
    String[] array;
    /**
     * notesarray is read from preferences and indexed by the same callIndex as calllistarray, so
     * the toast in phonecall1 needs at least as many notes as numbers up to the current position.
     */
    ArrayList<String> calllistarray, notesarray = new ArrayList<String>();
    /**
     * userid comes from preferences and clistname from the intent; both go into every server
     * request.
     */
    String userid, adminid, clistname;
    /**
     * remark belongs to the dialog shown for calls before the last, remark1 to the dialog for the
     * last call; each submit handler reads only its own field.
     */
    EditText remark, remark1;
    TextView tv1, tv2, tvdone, tvtotal, tvpending, tvongoing, tvnext, tvcoins;
    /**
     * flag is written only by EndCallListner: true while ringing or off hook, false once idle.
     * dflag is true from when the feedback dialog is shown until a server reply arrives.
     */
    Boolean flag, dflag, statusflag;
    /**
     * One Dialog instance is reused for every record; each build calls setContentView again, which
     * replaces the views, so the view fields below always point at the latest build.
     */
    Dialog myDialog1;
    /**
     * Ticks every 9 seconds after a 3 second delay; it is cancelled in the terminal branch of
     * phonecall1 and again in onDestroy.
     */
    Timer timer;
    EndCallListner callListener;
    Button b1, b2, b3;
    /**
     * schedule is "1" or "0" from the schedule checkbox; whatsappstatus turns "1" when the
     * messaging button is pressed for the current record and goes back to "0" on each new dialog
     * and each server reply. feed, msg and whatsappmsg are the delimited option strings that fill
     * the three spinners.
     */
    String schedule,whatsappstatus,feed,msg,whatsappmsg;
    /**
     * Position of the next number to dial. After a dial it points one past the dialled number, so
     * the record being collected is always for calllistarray.get(callIndex - 1); it equals the
     * list size after the last dial and size + 1 once the last record is stored.
     */
    int callIndex;
    CheckBox cb1,cb2,cbr, cbg, cbo, cbb, cby, cbc, cbp, cbgy, cbpe, cbw;
   //  cb1 ->  Schedule Checkbox ; cb2 -> Schedule Checkbox(for last call)
    Spinner sfeedback,sfeedback1;
    Spinner smsg,smsg1;
    Spinner swhatsapp,swhatsapp1;
    Spinner spinfeedback;
    /**
     * endCount lets the listener skip its first idle report; state is 1 while the activity is
     * resumed and 0 while paused, and phonecall1 does nothing at 0; intcoins is the coin count
     * shown on screen.
     */
    int endCount,state,intcoins;
    /**
     * True from the moment a call is started until its record is stored, which switches phonecall1
     * from dialling to collecting feedback.
     */
    Boolean eventflag;
    /**
     * Set by the listener at off hook and read by every submit and close handler; end_time minus
     * start_time gives the call length in milliseconds.
     */
    static long start_time;
    static long end_time;
    TextView tcurrentno;


    /**
     * Loads options and coins from the "APP" preferences and the list from the intent, fills the
     * counters, registers the call listener, starts the tick timer and sends one notification
     * request. The "listnumber" and "callsdone" extras must be present, since both are
     * dereferenced without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_automatic);

        tvcoins=findViewById(R.id.tvcoins);
        myDialog1 = new Dialog(this);

        // Every preference read here defaults to "0" when the key is missing, so a fresh install
        // still gets one spinner option "0" and a coin count of 0.
        SharedPreferences pref1 = getSharedPreferences("APP", MODE_PRIVATE);
        userid = pref1.getString("userid", "0");

        SharedPreferences pref = getSharedPreferences("APP", MODE_PRIVATE);
        // The feedback and WhatsApp strings are later split on commas and the message string on
        // semicolons, so each must be stored with its own delimiter.
        feed = pref.getString("feedback", "0");
        msg = pref.getString("message", "0");
        whatsappmsg = pref.getString("whatsapp", "0");

        tv1=findViewById(R.id.tvstatus1);
        tv2=findViewById(R.id.tvstatus2);
        tvdone=findViewById(R.id.tvdonenum);
        tvtotal=findViewById(R.id.tvtotalnum);
        tvpending=findViewById(R.id.tvpendingnum);
        tvongoing=findViewById(R.id.tongoing);
        tvnext=findViewById(R.id.tnext);
        b1=findViewById(R.id.b1);
        b2=findViewById(R.id.b2);
        b3=findViewById(R.id.b3);


        SharedPreferences pref2 = getSharedPreferences("APP", MODE_PRIVATE);
        String value = pref2.getString("notesstring", "0");
         // Splitting on commas means a stored "a,b,c" gives three notes, one per number in list
         // order; the default "0" gives a single note.
         notesarray = new ArrayList<String>(Arrays.asList(value.split(",")));

        SharedPreferences pref3 = getSharedPreferences("APP", 0);
        String value1 = pref3.getString("admincoins", "0");
        // A non-numeric "admincoins" value makes parseInt throw here and the activity fails to
        // start.
        intcoins=Integer.parseInt(value1);
        tvcoins.setText("Coins : "+value1);

        Intent i=getIntent();
        clist=i.getStringExtra("listnumber");
        clistname=i.getStringExtra("listname");
        callsdone=i.getStringExtra("callsdone");  //actually its index
        callIndex=Integer.parseInt(callsdone);


       // A string with no commas still yields a one-element list, so calllistarray is never empty
       // and get(0) below has an entry to read.
       calllistarray = new ArrayList<String>(Arrays.asList(clist.split(",")));

        tvtotal.setText(""+calllistarray.size());
        // Worked example: five numbers resumed with callsdone "2" show total 5, pending 3 and done
        // 2.
        tvpending.setText(""+(calllistarray.size()-callIndex));
        tvdone.setText(""+callIndex);

         eventflag=false;
         dflag=false;
         endCount=0;

         // These labels always show entries 0 and 1 whatever callIndex is; the first tick that
         // dials overwrites them with the entries at callIndex.
         if(calllistarray.size()==1){
             tvongoing.setText("Ongoing : "+calllistarray.get(0));
             tvnext.setText("Next Call : None");
         }
         else {
             tvongoing.setText("Ongoing : "+calllistarray.get(0));
             tvnext.setText("Next : "+calllistarray.get(1));
         }
        // Lets ticks act straight away; onResume sets the same value when the activity comes to
        // the front.
        state=1;
        callListener = new EndCallListner();
        TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered here and unregistered in onDestroy.
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

          // TimerTask runs on the timer's own thread, so each tick hops to the UI thread before
          // phonecall1 touches views or the shared flags.
          timer = new Timer();
          timer.scheduleAtFixedRate(new TimerTask() {
           @Override
           public void run() {
               runOnUiThread(new Runnable() {

                   @Override
                   public void run() {
                       phonecall1();

                   }
               });
           }

       }, 3000, 9000);

        // Sent once each time the activity is created; its reply is ignored.
        new Backgroundoffnotify().execute(clistname, userid);

    }   // End of OnCreate Method

    /**
     * Starting the dialer pauses this activity, so ticks do nothing during the call and the
     * feedback dialog appears only after the user returns to this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        state=0;
    }

    /**
     * Re-enables the tick work that onPause switched off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        state=1;
    }


    /**
     * Called on every tick. While callIndex is below the list size it either dials the next number
     * or shows the feedback dialog for the last one dialled; at the list size it shows the dialog
     * for the final call; beyond it, it reports completion and stops the timer.
     */
    public void phonecall1() {
        if (state == 1) {
            if (callIndex<calllistarray.size()) {
                // Nothing happens while a call is ringing or off hook. flag must already hold a
                // value, since unboxing a null Boolean throws; the idle report that follows
                // listener registration sets it to false.
                if (!flag) {
                    // eventflag false means the previous number already has its record, so this
                    // tick dials the next one.
                    if (!eventflag) {
                        tv1.setText("Making Call in Few Seconds");
                        tvongoing.setText("Ongoing : "+calllistarray.get(callIndex));

                        // When the current number is the last entry there is nothing after it to
                        // preview.
                        if (callIndex==calllistarray.size()-1){
                            tvnext.setText("Next : None");
                        }
                        else {
                            tvnext.setText("Next : "+calllistarray.get(callIndex + 1));
                        }

                        //Showing notes of the current user
                        Toast.makeText(getApplicationContext(),"Calling User with Info : "+notesarray.get(callIndex), Toast.LENGTH_LONG).show();

                        // The one-second wait and the dial run on a separate thread so the UI
                        // thread is not blocked while sleeping.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + calllistarray.get(callIndex)));
                                // Without CALL_PHONE it asks for the permission with request code
                                // 101 and returns before dialling or advancing; eventflag stays
                                // false, so a later tick tries the same number again.
                                if (ActivityCompat.checkSelfPermission(CallAutomaticActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(CallAutomaticActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                                    return;
                                }
                                 startActivity(intent);
                                // Setting eventflag and advancing callIndex only after
                                // startActivity means the next timer tick opens the feedback
                                // dialog for calllistarray.get(callIndex - 1), the number just
                                // dialled. Both change on the UI thread, where the ticks read them.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        eventflag=true;
                                        callIndex++;
                                        tvpending.setText(""+(calllistarray.size()-callIndex));
                                        tvdone.setText(""+callIndex);
                                    }
                                });
                            }
                        };
                        t.start();
                    } else {
                        // Reached once a dialled call has ended (flag false) but has no record
                        // yet.
                        tv1.setText("Submitting Data in Few Seconds");


                        // Ticks keep coming every 9 seconds while the dialog is open; dflag makes
                        // sure the dialog is built and shown only once per record.
                        if(!dflag) {
                            myDialog1.setContentView(R.layout.submitdatapopup);
                            final Button bsubmit1 = myDialog1.findViewById(R.id.bsubmit);
                            Button bwhatsapp = myDialog1.findViewById(R.id.whatsapp);
                            sfeedback=myDialog1.findViewById(R.id.spinfeedbacksubmit); //feedback Spinner
                            smsg = myDialog1.findViewById(R.id.spinsms); //Message Spinner
                            swhatsapp=myDialog1.findViewById(R.id.spinwhatsapp); //Whatsapp Spinner
                            remark = myDialog1.findViewById(R.id.edremark);


                            // Display current Number
                            tcurrentno = myDialog1.findViewById(R.id.tnumber);
                            cb1 = myDialog1.findViewById(R.id.cbschedule);

                            ImageView closeview = myDialog1.findViewById(R.id.closecallfeedback);


                            // labels
                            cbr = myDialog1.findViewById(R.id.cblabel1);
                            cbg = myDialog1.findViewById(R.id.cblabel2);
                            cbo = myDialog1.findViewById(R.id.cblabel3);
                            cbb = myDialog1.findViewById(R.id.cblabel4);
                            cby = myDialog1.findViewById(R.id.cblabel5);
                            cbc = myDialog1.findViewById(R.id.cblabel6);
                            cbp = myDialog1.findViewById(R.id.cblabel7);
                            cbgy = myDialog1.findViewById(R.id.cblabel8);
                            cbpe = myDialog1.findViewById(R.id.cblabel9);
                            cbw = myDialog1.findViewById(R.id.cblabel10);

                            // callIndex was advanced after dialling, so callIndex - 1 is the
                            // number that was just called.
                            tcurrentno.setText("Called "+calllistarray.get(callIndex-1)  + " Just Now");
                            // Each new dialog starts the messaging flag afresh so an earlier
                            // record's click does not carry over.
                            whatsappstatus="0";

                            // Feedback Spinner

                            ArrayList<String> l = new ArrayList<String>(Arrays.asList(feed.split(",")));
                            // The split list is copied into an array for ArrayAdapter; because
                            // options are split on commas, an option that itself holds a comma
                            // shows up as two entries.
                            String[] f = new String[l.size()];
                            for(int i=0;i<l.size();i++){
                                f[i]=l.get(i);
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, f);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sfeedback.setAdapter(arrayAdapter);


                            //Message Spinner
                            ArrayList<String> l1 = new ArrayList<String>(Arrays.asList(msg.split(";")));
                            // Message options are split on semicolons, unlike the feedback and
                            // WhatsApp options, which use commas.
                            String[] f1 = new String[l1.size()];
                            for(int i=0;i<l1.size();i++){
                                f1[i]=l1.get(i);
                            }
                            ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, f1);
                            arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            smsg.setAdapter(arrayAdapter1);

                            //Whatsapp Messages
                            ArrayList<String> l2 = new ArrayList<String>(Arrays.asList(whatsappmsg.split(",")));
                            String[] f2 = new String[l2.size()];
                            for(int i=0;i<l2.size();i++){
                                f2[i]=l2.get(i);
                            }
                            ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, f2);
                            arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            swhatsapp.setAdapter(arrayAdapter2);



                            // Submit Button
                            bsubmit1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Reads the remark and the selected feedback and message;
                                    // getSelectedItem needs the adapter to have at least one item,
                                    // which a split string always gives.
                                    String remarkstring = remark.getText().toString();
                                    String feedbackspinner=sfeedback.getSelectedItem().toString();
                                    String smsspinner=smsg.getSelectedItem().toString();
                                    // Colour defaults to red; the checks below take the first
                                    // ticked label in a fixed order, so ticking both green and
                                    // blue sends green.
                                    String color="red";

                                    // Worked example: off hook at 10,000 ms and idle at 160,000 ms
                                    // gives diffTime 150,000, which falls in the middle band and
                                    // deducts 2 coins.
                                    long diffTime = end_time - start_time;

                                      //Coin deduction
                                    if(diffTime<=120000){ //2mins
                                        // The deduction changes only intcoins and its label;
                                        // nothing shown here writes the new count back to
                                        // preferences.
                                        intcoins--;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }
                                    else if(diffTime>120000 && diffTime<=300000){//5mins
                                        intcoins=intcoins-2;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }
                                    else {// >5min
                                        intcoins=intcoins-3;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }

                                    // cb1 belongs to the dialog built in this branch; the
                                    // last-call dialog uses cb2 instead.
                                    if(cb1.isChecked()){
                                        schedule = "1";
                                    }
                                    else {
                                        schedule = "0";
                                    }

                                    // Color Checking
                                    if (cbr.isChecked()) {
                                        color = "red";
                                    } else if (cbg.isChecked()) {
                                        color = "green";
                                    } else if (cbo.isChecked()) {
                                        color = "orange";
                                    } else if (cbb.isChecked()) {
                                        color = "blue";
                                    } else if (cby.isChecked()) {
                                        color = "yellow";
                                    } else if (cbc.isChecked()) {
                                        color = "cyan";
                                    } else if (cbp.isChecked()) {
                                        color = "pink";
                                    } else if (cbgy.isChecked()) {
                                        color = "grey";
                                    } else if (cbpe.isChecked()) {
                                        color = "purple";
                                    } else if (cbw.isChecked()) {
                                        color = "white";
                                    }


                                    // An empty remark is sent as "none". The eleven arguments must
                                    // stay in the order Backgroundenter reads by index; call
                                    // status is always "1".
                                    if (!remarkstring.isEmpty()) {
                                        new Backgroundenter().execute(calllistarray.get(callIndex-1), clistname, userid,"1",remarkstring,feedbackspinner,smsspinner,schedule,whatsappstatus,""+ diffTime,color);
                                    } else {
                                        new Backgroundenter().execute(calllistarray.get(callIndex-1), clistname, userid,"1","none",feedbackspinner,smsspinner,schedule,whatsappstatus,""+ diffTime,color);
                                    }
                                }
                            });

                            // Whatsapp Button
                            bwhatsapp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fixed prefix goes in front of the stored number, so a
                                    // stored 12345 becomes +9112345 in the link's phone parameter.
                                    String countrycode="+91";
                                    String callnumber=calllistarray.get(callIndex-1);
                                    String message=swhatsapp.getSelectedItem().toString();

                                    String number = countrycode+callnumber;

                                    // Marked before the chat opens so the flag goes out with this
                                    // number's record when it is submitted.
                                    whatsappstatus="1";
                                    // The selected spinner text is URL-encoded into the link's
                                    // text parameter.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, Uri.encode(message)))));
                                }
                            });

                            // Popup Cross button
                            closeview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Closing still produces a record: it uses the same coin
                                    // deduction and colour choice as submit, but fills remark,
                                    // feedback and message with "skipped" and forces schedule to
                                    // "0".
                                    long diffTime = end_time - start_time;
                                    String color = "red";
                                    //Coins Deduction
                                    if(diffTime<=120000){ //2mins
                                        intcoins--;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }
                                    else if(diffTime>120000 && diffTime<=300000){//5mins
                                        intcoins=intcoins-2;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }
                                    else {// >5min
                                        intcoins=intcoins-3;
                                        tvcoins.setText("Coins : "+intcoins);
                                    }
                                    if (cbr.isChecked()) {
                                        color = "red";
                                    } else if (cbg.isChecked()) {
                                        color = "green";
                                    } else if (cbo.isChecked()) {
                                        color = "orange";
                                    } else if (cbb.isChecked()) {
                                        color = "blue";
                                    } else if (cby.isChecked()) {
                                        color = "yellow";
                                    } else if (cbc.isChecked()) {
                                        color = "cyan";
                                    } else if (cbp.isChecked()) {
                                        color = "pink";
                                    } else if (cbgy.isChecked()) {
                                        color = "grey";
                                    } else if (cbpe.isChecked()) {
                                        color = "purple";
                                    } else if (cbw.isChecked()) {
                                        color = "white";
                                    }

                                    String spinnerskipped="skipped";
                                    schedule="0";

                                    // The dialog stays open until Backgroundenter's success
                                    // handler dismisses it, so a failed post leaves the dialog up.
                                    new Backgroundenter().execute(calllistarray.get(callIndex-1), clistname, userid,"1",spinnerskipped,spinnerskipped,spinnerskipped,schedule, whatsappstatus,""+ diffTime,color);

                                }
                            });

                            // With cancel and outside-touch disabled, the buttons that post a
                            // record are the only way to close the dialog.
                            myDialog1.setCancelable(false);
                            myDialog1.setCanceledOnTouchOutside(false);
                            myDialog1.show();

                            // Stays true until a server reply clears it, which holds off any
                            // rebuild on later ticks.
                            dflag=true;
                        }
                    }
                }
            }
            else if(callIndex == calllistarray.size()) {
                // Reached after the last dial moved callIndex to the list size. Unlike the branch
                // above, this one does not check flag or eventflag; only dflag keeps it from
                // rebuilding the dialog.
                tvongoing.setText("Ongoing : "+calllistarray.get(callIndex-1));
                tvnext.setText("Next : None");

                if (!dflag) {
                    // Builds the same layout as the earlier dialog but stores its views in the
                    // second set of fields (sfeedback1, smsg1, swhatsapp1, remark1, cb2), which
                    // the handlers below read.
                    myDialog1.setContentView(R.layout.submitdatapopup);
                    final Button bsubmit1 = myDialog1.findViewById(R.id.bsubmit);
                    Button bwhatsapp = myDialog1.findViewById(R.id.whatsapp);
                    sfeedback1=myDialog1.findViewById(R.id.spinfeedbacksubmit); //feedback Spinner
                    smsg1 = myDialog1.findViewById(R.id.spinsms); //Message Spinner
                    swhatsapp1=myDialog1.findViewById(R.id.spinwhatsapp); //Whatsapp Spinner
                    remark1 = myDialog1.findViewById(R.id.edremark);

                    // Display current Number
                    tcurrentno = myDialog1.findViewById(R.id.tnumber);
                     // cb2 is this dialog's schedule checkbox; its state sets schedule on submit.
                     cb2 = myDialog1.findViewById(R.id.cbschedule);

                    // labels
                    cbr = myDialog1.findViewById(R.id.cblabel1);
                    cbg = myDialog1.findViewById(R.id.cblabel2);
                    cbo = myDialog1.findViewById(R.id.cblabel3);
                    cbb = myDialog1.findViewById(R.id.cblabel4);
                    cby = myDialog1.findViewById(R.id.cblabel5);
                    cbc = myDialog1.findViewById(R.id.cblabel6);
                    cbp = myDialog1.findViewById(R.id.cblabel7);
                    cbgy = myDialog1.findViewById(R.id.cblabel8);
                    cbpe = myDialog1.findViewById(R.id.cblabel9);
                    cbw = myDialog1.findViewById(R.id.cblabel10);

                    tcurrentno.setText("Called "+calllistarray.get(callIndex-1)  + " Just Now");
                    whatsappstatus="0";

                    // Feedback Spinner

                    ArrayList<String> l = new ArrayList<String>(Arrays.asList(feed.split(",")));
                    String[] f = new String[l.size()];
                    for(int i=0;i<l.size();i++){
                        f[i]=l.get(i);
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, f);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sfeedback1.setAdapter(arrayAdapter);


                    //Message Spinner
                    ArrayList<String> l1 = new ArrayList<String>(Arrays.asList(msg.split(";")));
                    String[] f1 = new String[l1.size()];
                    for(int i=0;i<l1.size();i++){
                        f1[i]=l1.get(i);
                    }
                    ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, f1);
                    arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    smsg1.setAdapter(arrayAdapter1);

                    //Whatsapp Messages
                    ArrayList<String> l2 = new ArrayList<String>(Arrays.asList(whatsappmsg.split(",")));
                    String[] f2 = new String[l2.size()];
                    for(int i=0;i<l2.size();i++){
                        f2[i]=l2.get(i);
                    }
                    ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, f2);
                    arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    swhatsapp1.setAdapter(arrayAdapter2);




                    // Submit Button
                    bsubmit1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String remarkstring = remark1.getText().toString();
                            String feedbackspinner=sfeedback1.getSelectedItem().toString();
                            String smsspinner=smsg1.getSelectedItem().toString();
                            String color="red";
                            // The completion text is set as soon as submit is tapped, before the
                            // server has replied.
                            tv1.setText("All " + calllistarray.size() + " calls successfully made !");

                            // Same bands as the other handlers: 2 minutes or less costs 1 coin, up
                            // to 5 minutes costs 2, and longer costs 3.
                            long diffTime = end_time - start_time;

                            //Coins Deduction
                            if(diffTime<=120000){ //2mins
                                intcoins--;
                                tvcoins.setText("Coins : "+intcoins);
                            }
                            else if(diffTime>120000 && diffTime<=300000){//5mins
                                intcoins=intcoins-2;
                                tvcoins.setText("Coins : "+intcoins);
                            }
                            else {// >5min
                                intcoins=intcoins-3;
                                tvcoins.setText("Coins : "+intcoins);
                            }


                            //color checking
                            if (cbr.isChecked()) {
                                color = "red";
                            } else if (cbg.isChecked()) {
                                color = "green";
                            } else if (cbo.isChecked()) {
                                color = "orange";
                            } else if (cbb.isChecked()) {
                                color = "blue";
                            } else if (cby.isChecked()) {
                                color = "yellow";
                            } else if (cbc.isChecked()) {
                                color = "cyan";
                            } else if (cbp.isChecked()) {
                                color = "pink";
                            } else if (cbgy.isChecked()) {
                                color = "grey";
                            } else if (cbpe.isChecked()) {
                                color = "purple";
                            } else if (cbw.isChecked()) {
                                color = "white";
                            }


                            if(cb2.isChecked()){
                                schedule = "1";
                            }
                            else {
                                schedule = "0";
                            }

                            if (!remarkstring.isEmpty()) {
                                new Backgroundenter().execute(calllistarray.get(callIndex-1), clistname, userid,"1",remarkstring,feedbackspinner,smsspinner,schedule,whatsappstatus,""+ diffTime,color);

                                // Both branches swap the buttons as soon as the request is queued,
                                // whatever the server replies.
                                b3.setVisibility(View.GONE);
                                 b2.setVisibility(View.VISIBLE);
                                b1.setVisibility(View.VISIBLE);


                            } else {
                                new Backgroundenter().execute(calllistarray.get(callIndex-1), clistname, userid,"1","none",feedbackspinner,smsspinner,schedule,whatsappstatus,""+ diffTime,color);
                                b3.setVisibility(View.GONE);
                                b2.setVisibility(View.VISIBLE);
                                b1.setVisibility(View.VISIBLE);
                            }


                        }
                    });

                    // Whatsapp Button
                    bwhatsapp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String countrycode="+91";
                            // Reads this dialog's WhatsApp spinner; the number is the final entry,
                            // at callIndex - 1.
                            String message=swhatsapp1.getSelectedItem().toString();

                            String callnumber=calllistarray.get(callIndex-1);
                            String number = countrycode+callnumber;

                            whatsappstatus="1";

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", number, Uri.encode(message)))));
                        }
                    });



                    // Same lock-in as the earlier dialog: only a successful post dismisses it.
                    myDialog1.setCancelable(false);
                    myDialog1.setCanceledOnTouchOutside(false);
                    myDialog1.show();
                    // Stops later ticks in this branch from rebuilding the dialog until the post
                    // finishes.
                    dflag=true;
                }
            }
            else {
                // This is the terminal state, reached only after the last call's record has landed
                // and callIndex moved past the list size; cancelling the timer stops any further ticks.
                tv1.setText("All " + calllistarray.size()  + " calls successfully made !");
                timer.cancel();
            }

        }
    }

    /**
     * After the default back handling, it always opens HomeActivity and finishes this one, so
     * leaving by back does not simply return to whatever screen was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(CallAutomaticActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Covers leaving before the terminal branch has run; calling cancel on a Timer that is already
     * cancelled has no effect, so reaching both places does no harm.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Takes a View so it can be bound as a click handler; it leaves the same way as the back key.
     */
    public void backcall(View view) {
        onBackPressed();
    }

    /**
     * Finishing here destroys the activity, and onDestroy then stops the timer and the listener.
     */
    public void history(View view) {
        Intent intent = new Intent(CallAutomaticActivity.this, CallHistory.class);
        startActivity(intent);
        finish();
    }

    // /////////////////////          Backgrounds   ///////////////////////////////

    public class Backgroundenter extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread. It takes eleven positional strings (number, list name, user id,
         * call status, remark, feedback, message, schedule, messaging click, duration, colour),
         * sends them as a form body and returns the first line of the reply, or a fixed error
         * string on any exception.
         */
        @Override
        protected String doInBackground(String... params) {

            String number = params[0];
            String listname = params[1];
            String userid = params[2];
            String calledstatus = params[3];
            String remark = params[4];
            String feedback = params[5];
            String message = params[6];
            String schedule = params[7];
            String whatsappclick = params[8];
            String call_duration = params[9];
            String color=params[10];




            // Each name and value is URL-encoded as UTF-8 and pairs are joined with &, so a remark
            // of "no answer" goes out as remark=no+answer.
            try {
                String data = URLEncoder.encode("number","UTF-8") + "=" + URLEncoder.encode(number, "UTF-8");
                data += "&" + URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("callstatus", "UTF-8") + "=" + URLEncoder.encode(calledstatus, "UTF-8");
                data += "&" + URLEncoder.encode("remark", "UTF-8") + "=" + URLEncoder.encode(remark, "UTF-8");
                data += "&" + URLEncoder.encode("feedback", "UTF-8") + "=" + URLEncoder.encode(feedback, "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
                data += "&" + URLEncoder.encode("schedule", "UTF-8") + "=" + URLEncoder.encode(schedule, "UTF-8");
                data += "&" + URLEncoder.encode("whatsappstatus", "UTF-8") + "=" + URLEncoder.encode(whatsappclick, "UTF-8");
                data += "&" + URLEncoder.encode("call_duration", "UTF-8") + "=" + URLEncoder.encode(call_duration, "UTF-8");
                data += "&" + URLEncoder.encode("color", "UTF-8") + "=" + URLEncoder.encode(color, "UTF-8");

                String link = "https://callapp.example/sqlfiles/callrecord.php";
                URL url = new URL(link);
                // setDoOutput(true) makes the connection send a request body, which for an HTTP
                // URL turns the request into a POST.
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Opening the input stream waits for the server's reply; only its first line is
                // kept, and an empty reply gives "".
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                reader.close();


                // Read the first line of the server response
                if (line != null) {
                    sb.append(line);

                }
                return sb.toString();
            } catch (Exception e) {
                // Every failure, whether encoding, network or I/O, becomes this one string, and
                // onPostExecute tells success from failure by comparing against it exactly.
                return "Exception: Try Again!";
            }

        }

        /**
         * Runs on the UI thread before the request starts, so the toast appears at once.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), "Submitting Data...",
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs on the UI thread. Any reply other than the fixed error string counts as success,
         * even an empty line.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing eventflag and dflag lets the next tick dial the next number. Worked example
            // with 5 numbers: the last dial leaves callIndex at 5, this success moves it to 6, and
            // the following tick stops the timer.
            if (!result.contentEquals("Exception: Try Again!")) {
                Toast.makeText(getApplicationContext(),  "Call Data Submitted Succesfully", Toast.LENGTH_SHORT).show();
                eventflag=false;
                dflag=false;
                whatsappstatus="0";
                myDialog1.dismiss();
                // Once the last call is recorded, moving callIndex past the list size makes the
                // next tick fall to the final else branch, which cancels the timer.
                if (callIndex == calllistarray.size()) {
                    callIndex++;
                }
            } else {
                // On failure eventflag stays true and the dialog stays open; clearing dflag lets
                // the next tick rebuild the dialog for the same number, replacing the entries
                // typed so far.
                Toast.makeText(getApplicationContext(), "" + result, Toast.LENGTH_LONG).show();
                dflag=false;
                whatsappstatus="0";
            }
        }
    }

         /**
          * Turns call-state changes into flag and the two timestamps. Its state parameter hides
          * the activity's state field, so nothing here changes whether ticks run.
          */
         private class EndCallListner extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                flag = true;
            }

            // Each off-hook report restarts the timing, so start_time always holds the latest one.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                flag = true;
                start_time=System.currentTimeMillis();
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                flag = false;
                // Runs on the thread that delivers listener callbacks, which for a listener
                // created on the UI thread is the main thread, so this view update is allowed.
                tv1.setText("Processing");

                // the first idle report comes when the listener is registered
                if(endCount==0){
                    endCount=1;
                }
                else {
                    // After the first idle report, every later idle stamps end_time, so end_time
                    // minus start_time covers the span from the latest off hook to the latest
                    // idle.
                    end_time=System.currentTimeMillis();
                }


            }
        }
    }

    /**
     * Posts the list name and user id to a second endpoint with the same form encoding and
     * first-line reading as Backgroundenter; it runs once from onCreate.
     */
    public class Backgroundoffnotify extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String listname = params[0];
            String userid = params[1];

            try {
                String data = URLEncoder.encode("listname", "UTF-8") + "=" + URLEncoder.encode(listname, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");

                String link = "https://callapp.example/sqlfiles/notificationoff.php";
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


                // Read the first line of the server response
                if (line != null) {
                    sb.append(line);

                }
                return sb.toString();
            } catch (Exception e) {
                return "Exception: Try Again!";
            }

        }

        /**
         * The reply, including the fixed error string, is not used, so a failed request gives the
         * user no sign.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
