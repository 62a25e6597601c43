/*
 * Collects a feedback heading and message, shows the message in a preview dialog, and on
 * confirmation posts both to a server on a background task. The admin id, user id and user name
 * come from the "APP" shared preferences in onCreate, and each defaults to "0" when absent.
 * preview stores the text in fields that the submit button's listener reads later. The task's
 * result decides what happens next. A fixed error string keeps the dialog open. Any other reply
 * clears the form and returns to WlistActivity. Every exit, whether back, the back view or
 * success, opens WlistActivity with extra "template"="feedback" and then finishes.
 */
package in.lanrezo.helpii;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FeedbacktemplateActivity extends AppCompatActivity {

    /**
     * Form inputs, bound once in onCreate and cleared only after a successful submit.
     */
    EditText edhead, edcontent;
    /**
     * Snapshot of the form taken by preview. The submit listener sends these values, not the live
     * text.
     */
    String head, content;
    String adminid, userid, name;
    /**
     * Created once in onCreate and reused. Each preview call replaces its layout with
     * setContentView and rebinds the views below.
     */
    Dialog dialog;
    Button bsubmit;
    ImageView iclose;
    TextView tvcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbacktemplate);

        edhead = findViewById(R.id.edfeedbackheading);
        edcontent = findViewById(R.id.edfeedbackcontent);
        // Read once per creation, so changes to these preferences while the screen is open are not
        // seen.
        SharedPreferences sp = getSharedPreferences("APP", Context.MODE_PRIVATE);
        userid = sp.getString("userid", "0");
        adminid = sp.getString("adminid", "0");
        name = sp.getString("username", "0");
        dialog = new Dialog(this);
    }

    /**
     * Needs both fields non-empty. isEmpty is used without trimming, so text made only of spaces
     * still opens the preview.
     */
    public void preview(View view) {
        head = edhead.getText().toString();
        content = edcontent.getText().toString();

        if(!head.isEmpty() && !content.isEmpty()){
            dialog.setContentView(R.layout.submitpreviewsms);
            // The view with id tvnumber shows the message content here, not a number.
            tvcontent = dialog.findViewById(R.id.tvnumber);
            bsubmit = dialog.findViewById(R.id.bsubmitpreview);
            iclose = dialog.findViewById(R.id.closepreview);
            tvcontent.setText(content);

            iclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The argument order must match the index reads in doInBackground. Each tap
                    // starts a new task and a new request.
                    new Backgroundfeedbacktemp(FeedbacktemplateActivity.this).execute(adminid, userid, name, head, content);
                }
            });
            dialog.show();
        }else{
            Toast.makeText(getApplicationContext(),"Heading or message content is empty",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, non-static class, so onPostExecute can reach the activity's dialog, its fields and
     * finish().
     */
    public class Backgroundfeedbacktemp extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        /**
         * Runs on the UI thread before doInBackground. It shows the dialog built in the
         * constructor, which runs first.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Submitting Template... Please Wait !");
            progressDialog.show();
        }

        public Backgroundfeedbacktemp(FeedbacktemplateActivity context) {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String adminid = params[0];
            String userid = params[1];
            String name = params[2];
            String head = params[3];
            String content = params[4];

            String data = "";

            try {

                // Builds a form body where each key and value is UTF-8 URL-encoded and pairs are
                // joined by "&". For example, heading "Hi there" becomes heading=Hi+there.
                data  = URLEncoder.encode("adminid", "UTF-8") + "=" + URLEncoder.encode(adminid, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("heading", "UTF-8") + "=" + URLEncoder.encode(head, "UTF-8");
                data += "&" + URLEncoder.encode("content", "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8");

                URL url = new URL("https://app-backend.example/sqlfiles/addfeedbacktemplate.php");
                URLConnection conn = url.openConnection();
                // Enables writing a request body. For an HTTP connection with no method set, this
                // sends the request as POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // Reading the input stream completes the request. An error status throws here and
                // ends in the catch below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();

                // Only the first line of the reply is kept. An empty reply gives "", which
                // onPostExecute treats as success.
                String line = reader.readLine();

                if (line != null) {
                    sb.append(line);
                }

                return sb.toString();

            } catch (Exception e) {
                // Any failure, including encoding, network or server errors, collapses into this
                // exact string, which onPostExecute matches literally.
                return "Exception: Try Again!";
            }

        }

        /**
         * On the exception message the preview and the fields stay, so the user can submit again.
         */
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // The progress dialog is hidden on both outcomes before branching.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Only this exact string counts as failure. Any other text, including "", takes the
            // success path.
            if (res.contentEquals("Exception: Try Again!")) {
                Toast.makeText(FeedbacktemplateActivity.this, res, Toast.LENGTH_LONG).show();
                return;
            }
            dialog.dismiss();
            edhead.setText("");
            edcontent.setText("");
            // Success leaves the screen the same way as the back paths, with the extra that marks
            // the feedback template list.
            Intent i = new Intent(FeedbacktemplateActivity.this, WlistActivity.class);
            i.putExtra("template", "feedback");
            startActivity(i);
            finish();
            Toast.makeText(FeedbacktemplateActivity.this,"Template Added Successfully",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same navigation as after success, but without sending anything or clearing the form.
     */
    public void backfeedback(View view) {
        Intent i = new Intent(FeedbacktemplateActivity.this, WlistActivity.class);
        i.putExtra("template", "feedback");
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(FeedbacktemplateActivity.this, WlistActivity.class);
        i.putExtra("template", "feedback");
        startActivity(i);
        finish();
    }
}
