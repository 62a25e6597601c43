/*
 * Shows a screen that only offers a way back. The back button handler and the system back key both
 * start a new HomeActivity, because the home screen finished itself when it opened this one.
 */
package in.lanrezo.helpii;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the support layout; back goes to HomeActivity.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }

    public void backsupport(View view){
        startActivity(new Intent(SupportActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this screen; the start below is what returns to
        // home.
        super.onBackPressed();
        startActivity(new Intent(SupportActivity.this, HomeActivity.class));
        finish();
    }
}
