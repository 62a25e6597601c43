/*
 * The app's start (not a test): `mvn -q test -Dtest=StartApp` runs it under Robolectric. It starts
 * the backend stand-in of stubs/ on this machine with a few lists, signs in user 7 as a sign-in
 * would (userid, adminid, username in the "APP" preferences), launches the manifest's launcher
 * activity and prints what its screen shows. -Dtaps="Call history,Back" taps those buttons in
 * turn and prints each screen that follows. The helpers below drive screens for the tests too.
 */
package in.lanrezo.helpii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        begin();
        Backend.addList("7", "7_Leads", "9876543210,9123456780", "New lead,Wants a call back");
        Backend.addList("7", "7_Renewals", "9000000001", "Renewal due");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putString("userid", "7").putString("adminid", "1")
                .putString("username", "Asha").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        System.out.println(show(screen));
        for (String tap : System.getProperty("taps", "").split(",")) {
            // Splitting an empty "taps" property on "," gives one empty string, which is skipped
            // here.
            if (!tap.isEmpty()) {
                screen = tap(screen, tap);
                System.out.println(show(screen));
            }
        }
        Backend.stop();
    }

    /**
     * The number of AsyncTasks handed to the executor that have not yet returned; settle() waits
     * for zero.
     */
    static final AtomicInteger running = new AtomicInteger();

    /**
     * Starts the stand-in with an empty store, and counts the app's AsyncTasks, which still run in
     * turn on a background thread, so that settle() can wait for them.
     */
    static void begin() throws IOException {
        Backend.start();
        // Every AsyncTask execute() in the app passes through here. The count goes up before the
        // task is queued, so settle() can never see zero while a task is still waiting its turn.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            running.incrementAndGet();
            // The serial executor keeps the app's tasks one at a time and in the order they were
            // started.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Starts the activity an intent names, as the system would, and lets its requests finish. */
    static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so tasks started in
        // onCreate are already running when settle() begins.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return a;
    }

    /**
     * Taps the view with that text, in the open dialog if one shows, else on the screen (a list
     * row by its list); returns the screen that this starts, or the same screen.
     */
    static Activity tap(Activity a, String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its button wins over a screen view with the same
        // text.
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        v = v != null ? v : find(a.getWindow().getDecorView(), text);
        View row = v;
        // This climbs to the direct child of a ListView. A row has to be clicked through
        // performItemClick for the list's OnItemClickListener to fire.
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            v.performClick();
        }
        settle();
        // an intent for another app (a call, a WhatsApp link) stays for the caller to read
        Intent next = shadowOf(a).peekNextStartedActivity();
        // The intent is only peeked first, so one without a component, such as a call or a link,
        // stays queued for the caller. getNextStartedActivity() then takes it.
        return next == null || next.getComponent() == null ? a : open(shadowOf(a).getNextStartedActivity());
    }

    /** Runs the main looper until the app's requests to the stand-in have come back. */
    static void settle() throws InterruptedException {
        // An onPostExecute run by idle() can start further tasks, so waiting and idling repeat
        // until none are left.
        do {
            while (running.get() > 0) {
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    /**
     * This is a depth-first search on exact text. The first match in child order is returned, or
     * null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The screen's visible texts, buttons as [text], one a line, then an open dialog's and a toast. */
    static String show(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        show(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("-- dialog\n");
            show(d.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getLatestToast() != null) {
            sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
            // Resetting here means the next show() prints only toasts raised after this one.
            ShadowToast.reset();
        }
        return sb.toString();
    }

    static void show(View v, StringBuilder sb) {
        // A view that is not visible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            sb.append(v instanceof Button ? "[" + t + "]" : t).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                show(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
