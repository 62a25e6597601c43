package in.lanrezo.helpii;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts the backend stand-in empty and signs user 7 in, as a sign-in would; screens
 * are opened from the launcher, or with the extras their callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    SharedPreferences prefs;
    String port;

    @Before
    public void signIn() throws Exception {
        StartApp.begin();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE);
        prefs.edit().putString("userid", "7").putString("adminid", "1").putString("username", "Asha").commit();
        // CALL_PHONE is granted up front so screens that dial do not stop at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** Requests to the stand-in fail as on a lost network, its store kept, until online(). */
    void offline() {
        // The real port is saved first so online() can restore it. online() must follow offline(),
        // because setting a property to null throws.
        port = System.getProperty("backend.port");
        System.setProperty("backend.port", "1");
    }

    void online() {
        System.setProperty("backend.port", port);
    }

    void pref(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** Opens HomeActivity, the launcher, and taps these texts in turn. */
    Activity launch(String... taps) throws Exception {
        Activity a = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        for (String text : taps) {
            a = StartApp.tap(a, text);
        }
        return a;
    }

    Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are given as key, value pairs. An odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return StartApp.open(intent);
    }

    /** The screen's texts and those of an open dialog. */
    String screen(Activity a) {
        // Resetting first leaves toasts out of the returned text.
        ShadowToast.reset();
        return StartApp.show(a);
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started(Activity a) {
        // This takes the intent off the queue, so each started intent is returned only once.
        return shadowOf(a).getNextStartedActivity();
    }
}
