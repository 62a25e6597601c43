/*
 * Shows the user-creation layout; the activity defines no handlers or state of its own.
 */
package in.lanrezo.helpii;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CreateUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
    }
}
