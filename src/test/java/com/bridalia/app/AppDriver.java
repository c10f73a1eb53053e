package com.bridalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way a user would, against the server stand-in (stubs/server). */
public final class AppDriver {

    /** The stand-in server's known account (stubs/server seed). */
    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "learn2016";

    private AppDriver() {
    }

    /** Each test starts as a fresh install: the app's static account cache from an earlier test is dropped. */
    public static void reset() {
        V4AccountUtil.removeAccount();
    }

    /** Runs the main looper (and lets background replies arrive) until done, or fails after 10 s. */
    public static void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the given one started, waiting for it; fails if none does. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil(activity.getClass().getSimpleName() + " to start a screen",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in through the app's own login screen and waits until the account is saved. */
    public static V4LoginActivity login() {
        V4LoginActivity login = start(V4LoginActivity.class);
        type(login, R.id.v4_et_account, ACCOUNT);
        type(login, R.id.v4_et_pwd, PASSWORD);
        click(login, R.id.v4_btn_login);
        runUntil("login", () -> V4AccountUtil.getLoginedAccount(login) != null);
        return login;
    }

    /** All texts shown on the activity's screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the row at the given position of a list or grid, as a user's tap does. */
    public static void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A request of the signed-in device straight to the server stand-in (to set up what a test needs); returns the reply. */
    public static String post(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
