/*
 * Lets the user write an SMS template with a heading and a body, preview the body in a dialog, and
 * post it to a backend script together with the user's ids and name. The ids and name are read
 * once from the "APP" preferences in onCreate. preview copies both fields into head and content,
 * and the dialog's submit button hands those values to Backgroundsmssubmit. On success the task
 * clears the fields and returns to WlistActivity with the "template" extra set to "sms", which is
 * the same screen the close and back actions open.
 */
package in.lanrezo.helpii;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class SmstemplateActivity extends AppCompatActivity {
    /**
     * head and content hold the text captured at the last preview, and submit sends these captured
     * values rather than reading the EditTexts again.
     */
    String head, content, userid, adminid, name;
    Dialog dialog;
    Button bsubmit;
    ImageView iclose;
    TextView tvcontent;
    EditText edhead, edcontent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smstemplate);

        edhead = findViewById(R.id.edsmsheading);
        edcontent = findViewById(R.id.edsmscontent);

        // A missing preference falls back to "0", so the request still goes out with "0" in place
        // of an id or name that was never saved.
        userid = getSharedPreferences("APP", MODE_PRIVATE).getString("userid", "0");
        adminid = getSharedPreferences("APP", MODE_PRIVATE).getString("adminid", "0");
        name = getSharedPreferences("APP", MODE_PRIVATE).getString("username", "0");

        // One dialog is reused for every preview, and preview replaces its content view each time,
        // so the listeners are bound to fresh views on every call.
        dialog = new Dialog(this);
    }
    public void preview(View view) {
        head = edhead.getText().toString();
        content = edcontent.getText().toString();

        // Nothing is trimmed, so a heading or body made only of spaces passes this check.
        if(!head.isEmpty() && !content.isEmpty()){
            dialog.setContentView(R.layout.submitpreviewsms);
            // The preview layout's tvnumber view is the one that shows the message body.
            tvcontent = dialog.findViewById(R.id.tvnumber);
            bsubmit = dialog.findViewById(R.id.bsubmitpreview);
            iclose =  dialog.findViewById(R.id.closepreview);

            tvcontent.setText(content);

            iclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bsubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new task is made on each tap because an AsyncTask instance can run only
                    // once; the argument order must match the params[0..4] reads in
                    // doInBackground.
                    new Backgroundsmssubmit(SmstemplateActivity.this).execute(adminid, userid, name, head, content);
                }
            });

            dialog.show();
        }else{
            Toast.makeText(getApplicationContext(), "Heading or message content is empty", Toast.LENGTH_SHORT).show();
        }
    }
    public void backsms(View view) {
        Intent intent = new Intent(SmstemplateActivity.this, WlistActivity.class);
        intent.putExtra("template", "sms");
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(SmstemplateActivity.this, WlistActivity.class);
        intent.putExtra("template", "sms");
        startActivity(intent);
        finish();
    }
    public void closesms(View view) {
        Intent intent = new Intent(SmstemplateActivity.this, WlistActivity.class);
        intent.putExtra("template", "sms");
        startActivity(intent);
        finish();
    }

    /**
     * Shows a progress dialog, sends the template as a form POST off the UI thread, and returns
     * either the first response line or a fixed failure string.
     */
    public class Backgroundsmssubmit extends AsyncTask<String, Void, String>{
        ProgressDialog progressDialog;

        public Backgroundsmssubmit(SmstemplateActivity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Loading... Please Wait !");
            progressDialog.show();
        }

        protected String doInBackground(String... params) {
            try {
                String adminid = params[0];
                String userid = params[1];
                String name = params[2];
                String heading = params[3];
                String content = params[4];

                String link="https://backend.example/sqlfiles/addsmstemplate.php";
                // Each key and value is URL-encoded as UTF-8 and joined with "&"; for example a
                // heading of "Hi & bye" is sent as heading=Hi+%26+bye.
                String data = URLEncoder.encode("adminid", "UTF-8") + "=" + URLEncoder.encode(adminid, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
                data += "&" + URLEncoder.encode("heading", "UTF-8") + "=" + URLEncoder.encode(heading, "UTF-8");
                data += "&" + URLEncoder.encode("content", "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // Enabling output makes the HTTP connection send the body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();
                wr.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the response is kept, and an empty response gives "".
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                // Any failure, whether from encoding, the connection or a null parameter, becomes
                // this exact string, which onPostExecute compares against.
                return "Exception: Try Again!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // On a failed request the preview and the fields stay, so the user can submit again.
            if (result.contentEquals("Exception: Try Again!")) {
                Toast.makeText(SmstemplateActivity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            // Any other result, including an empty response, is taken as success.
            dialog.dismiss();
            edhead.setText("");
            edcontent.setText("");
            Intent intent = new Intent(SmstemplateActivity.this, WlistActivity.class);
            intent.putExtra("template", "sms");
            startActivity(intent);
            finish();
            Toast.makeText(SmstemplateActivity.this, "Template Added Successfully", Toast.LENGTH_LONG).show();
        }
    }
}
