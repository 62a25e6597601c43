/*
 * Lets the user view and edit a remark for each of ten colour labels, stored in the "APP" shared
 * preferences under keys such as "redlabel". onCreate binds a text view and an edit field for each
 * colour, reads each stored remark (falling back to "none" when it was never set) and shows it
 * after a "Label Remark : " prefix. Each submit method writes its colour's field text to the
 * matching key and refreshes only that colour's text view. Both back actions open HomeActivity and
 * finish this screen.
 */
package in.lanrezo.helpii;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LabeleditActivity extends AppCompatActivity {

    /**
     * Remarks read once in onCreate and used only to build the first display; the submit methods
     * never update these fields.
     */
    String red,orange,purple,blue,cyan,green,yellow,pink,grey,white;
    /**
     * Text views that show each colour's current remark, rewritten both at startup and after each
     * submit.
     */
    TextView tvred,tvorange,tvpurple,tvblue,tvcyan,tvgreen,tvyellow,tvpink,tvgrey,tvwhite;
    /**
     * Input fields whose text becomes the new remark when the matching submit method runs.
     */
    EditText edred,edorange,edpurple,edblue,edcyan,edgreen,edyellow,edpink,edgrey,edwhite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_labeledit);
        tvred = findViewById(R.id.textredremark);
        tvblue = findViewById(R.id.textblueremark);
        tvcyan = findViewById(R.id.textcyanremark);
        tvgreen = findViewById(R.id.textgreenremark);
        tvgrey = findViewById(R.id.textgreyremark);
        tvorange = findViewById(R.id.textorangeremark);
        tvpink = findViewById(R.id.textpinkremark);
        tvpurple = findViewById(R.id.textpurpleremark);
        tvwhite = findViewById(R.id.textwhiteremark);
        tvyellow = findViewById(R.id.textyellowremark);

        edblue= findViewById(R.id.edlabelblue);
        edcyan = findViewById(R.id.edlabelcyan);
        edgreen = findViewById(R.id.edlabelgreen);
        edgrey = findViewById(R.id.edlabelgrey);
        edorange = findViewById(R.id.edlabelorange);
        edpink = findViewById(R.id.edlabelpink);
        edpurple = findViewById(R.id.edlabelpurple);
        edwhite = findViewById(R.id.edlabelwhite);
        edyellow = findViewById(R.id.edlabelyellow);
        edred = findViewById(R.id.edlabelred);

        // Every read opens the same "APP" preferences file, and each key must match the key its
        // submit method writes. A colour that has never been submitted reads as "none".
        blue = this.getSharedPreferences("APP",MODE_PRIVATE).getString("bluelabel","none");
        cyan = this.getSharedPreferences("APP",MODE_PRIVATE).getString("cyanlabel","none");
        green = this.getSharedPreferences("APP",MODE_PRIVATE).getString("greenlabel","none");
        grey = this.getSharedPreferences("APP",MODE_PRIVATE).getString("greylabel","none");
        orange = this.getSharedPreferences("APP",MODE_PRIVATE).getString("orangelabel","none");
        pink = this.getSharedPreferences("APP",MODE_PRIVATE).getString("pinklabel","none");
        purple = this.getSharedPreferences("APP",MODE_PRIVATE).getString("purplelabel","none");
        white= this.getSharedPreferences("APP",MODE_PRIVATE).getString("whitelabel","none");
        yellow = this.getSharedPreferences("APP",MODE_PRIVATE).getString("yellowlabel","none");
        red = this.getSharedPreferences("APP",MODE_PRIVATE).getString("redlabel","none");

        // This prefix matches the one used by the submit methods, so a remark looks the same after
        // a restart as it did just after saving.
        tvred.setText("Label Remark : " + red);
        tvblue.setText("Label Remark : " + blue);
        tvcyan.setText("Label Remark : " + cyan);
        tvgreen.setText("Label Remark : " + green);
        tvgrey.setText("Label Remark : " + grey);
        tvorange.setText("Label Remark : " + orange);
        tvpink.setText("Label Remark : " + pink);
        tvpurple.setText("Label Remark : " + purple);
        tvwhite.setText("Label Remark : " + white);
        tvyellow.setText("Label Remark : " + yellow);

    }

    /**
     * Takes a View so it can act as a click handler. It starts HomeActivity and finishes this
     * screen so that screen is not left on the back stack.
     */
    public void backlabeledit(View view ){
            Intent i = new Intent(this,HomeActivity.class);
            startActivity(i);
            finish();
        }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
            Intent i = new Intent(this,HomeActivity.class);
            startActivity(i);
            finish();
        }


    /**
     * Saves whatever the red field holds, and an empty field replaces the stored remark with an
     * empty string. commit() writes before returning, so a later read of "redlabel" sees the new
     * value. The text view is set from the local string, not read back from preferences.
     */
    public void submitred(View view){
        String s = edred.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("redlabel",s);
        editor.commit();
        tvred.setText("Label Remark : "+ s);
    }
    /**
     * Same steps as submitred, using the white field, key and text view; the other submit methods
     * below follow the same pattern for their own colours.
     */
    public void submitwhite(View view){
        String s = edwhite.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("whitelabel",s);
        editor.commit();
        tvwhite.setText("Label Remark : "+ s);
    }
    public void submitgreen(View view){
        String s = edgreen.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("greenlabel",s);
        editor.commit();
        tvgreen.setText("Label Remark : "+ s);
    }
    public void submitorange(View view){
        String s = edorange.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("orangelabel",s);
        editor.commit();
        tvorange.setText("Label Remark : "+ s);
    }
    public void submitpurple(View view){
        String s = edpurple.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("purplelabel",s);
        editor.commit();
        tvpurple.setText("Label Remark : "+ s);
    }
    public void submitpink(View view){
        String s = edpink.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("pinklabel",s);
        editor.commit();
        tvpink.setText("Label Remark : "+ s);
    }
    public void submitgrey(View view){
        String s = edgrey.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("greylabel",s);
        editor.commit();
        tvgrey.setText("Label Remark : "+ s);
    }
    public void submitcyan(View view){
        String s = edcyan.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("cyanlabel",s);
        editor.commit();
        tvcyan.setText("Label Remark : "+ s);
    }
    public void submitblue(View view){
        String s = edblue.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("bluelabel",s);
        editor.commit();
        tvblue.setText("Label Remark : "+ s);
    }
    /**
     * The key "yellowlabel" is the one onCreate reads for the yellow remark.
     */
    public void submityellow(View view){
        String s = edyellow.getText().toString();
        SharedPreferences.Editor editor = this.getSharedPreferences("APP",MODE_PRIVATE).edit();
        editor.putString("yellowlabel",s);
        editor.commit();
        tvyellow.setText("Label Remark : "+ s);
    }


}
