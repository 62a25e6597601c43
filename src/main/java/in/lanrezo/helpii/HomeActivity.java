/*
 * Routes each button of the home screen to another screen. Every handler ignores the tapped View,
 * starts its target and then calls finish(), so the home screen leaves the back stack. The screens
 * it opens return by starting a new HomeActivity. Four handlers open ListActivity and differ only
 * in the "page" extra. Two open WlistActivity and differ only in the "template" extra.
 */
package in.lanrezo.helpii;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each screen of the app.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /**
     * The "page" value is the only thing that tells ListActivity which of its four modes to run.
     */
    public void gocallwithfeedback(View view){
        Intent in = new Intent(HomeActivity.this,ListActivity.class);
        in.putExtra("page", "callwithfeedback");
        startActivity(in);
        // With home finished, back on the next screen has nothing under it here, so those screens
        // start HomeActivity themselves.
        finish();
    }

    public void gocallwithoutfeedback(View view){
        Intent in = new Intent(HomeActivity.this,ListActivity.class);
        in.putExtra("page", "callwithoutfeedback");
        startActivity(in);
        finish();
    }

    public void gowhatsappmessaging(View view){
        Intent in = new Intent(HomeActivity.this,ListActivity.class);
        in.putExtra("page", "whatsappmessaging");
        startActivity(in);
        finish();
    }

    public void golistoperation(View view){
        Intent in = new Intent(HomeActivity.this,ListActivity.class);
        in.putExtra("page", "listoperation");
        startActivity(in);
        finish();
    }

    public void gocallhistory(View view){
        Intent in = new Intent(HomeActivity.this,CallHistory.class);
        startActivity(in);
        finish();
    }

    public void goscheduled(View view){
        Intent in = new Intent(HomeActivity.this,ScheduledcallsActivity.class);
        startActivity(in);
        finish();
    }

    public void golabels(View view){
        Intent in = new Intent(HomeActivity.this,LabeleditActivity.class);
        startActivity(in);
        finish();
    }

    public void gosmstemplate(View view){
        Intent in = new Intent(HomeActivity.this,WlistActivity.class);
        // WlistActivity uses this value twice: to ask for that kind of template and to choose
        // which editor its add button opens.
        in.putExtra("template", "sms");
        startActivity(in);
        finish();
    }

    public void gofeedbacktemplate(View view){
        Intent in = new Intent(HomeActivity.this,WlistActivity.class);
        in.putExtra("template", "feedback");
        startActivity(in);
        finish();
    }

    public void gosupport(View view){
        Intent in = new Intent(HomeActivity.this,SupportActivity.class);
        startActivity(in);
        finish();
    }

    public void gocreateuser(View view){
        Intent in = new Intent(HomeActivity.this,CreateUserActivity.class);
        startActivity(in);
        finish();
    }
}
