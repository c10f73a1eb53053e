package com.bridalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.cookie.DbCookieStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way a user would, against the server stand-in (stubs/server). */
public final class AppDriver {

    /** The stand-in server's known account (stubs/server seed). */
    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "learn2016";

    private AppDriver() {
    }

    /**
     * Each test starts as a fresh install: the app's static account cache and the session cookies (xUtils keeps them
     * in a JVM-wide store) from an earlier test are dropped.
     */
    public static void reset() {
        settle(); // the test before may have left requests answering (one could cache its account in V4AccountUtil)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        V4AccountUtil.removeAccount();
        org.xutils.http.cookie.DbCookieStore.INSTANCE.removeAll();
        com.bridalia.app.v4.activities.V4DrawerIndexActivity.instance = null;
        // a new process gets a new Volley queue and image loader: the old loader may wait forever for a batched
        // delivery that Robolectric dropped from the main looper at the end of the test before
        try {
            for (String name : new String[]{"mRequestQueue", "mImageLoader"}) {
                java.lang.reflect.Field f = com.bridalia.app.v2.volley.RequestManager.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.get(null) instanceof com.android.volley.RequestQueue) {
                    ((com.android.volley.RequestQueue) f.get(null)).stop();
                }
                f.set(null, null);
            }
            // and a new share singleton, whose WeChat handle belongs to the application it was first made with
            java.lang.reflect.Field share = com.bridalia.app.v4.builder.V4ShareBuilder.class.getDeclaredField("instance");
            share.setAccessible(true);
            share.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's requests still answering end and their replies reach their screens now, while this test's
     * application runs (Robolectric would run them in the next test's set-up, with no application).
     */
    public static void settle() {
        try {
            java.lang.reflect.Field http = org.xutils.http.HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
            http.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = ((org.xutils.common.task.PriorityExecutor) http.get(null)).getThreadPoolExecutor();
            long end = System.currentTimeMillis() + 5000;
            do {
                while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                shadowOf(Looper.getMainLooper()).idle();
            } while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Installs the WeChat client (its package) on the device: the WeChat stand-in then answers the app. */
    public static void installWeChat() {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Runs the main looper (and lets background replies arrive) until done, or fails after 30 s. */
    public static void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: "
                        + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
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

    /** Logs in, takes the first career on the major list ("免费学习") and opens the home screen with the drawer. */
    public static com.bridalia.app.v4.activities.V4DrawerIndexActivity home() {
        login();
        com.bridalia.app.v4.activities.V4MajorActivity major = start(com.bridalia.app.v4.activities.V4MajorActivity.class);
        runUntil("careers", () -> ((ViewGroup) major.findViewById(R.id.gallery_view)).getChildCount() > 0);
        click(major, R.id.tv_free_study);
        com.bridalia.app.v4.activities.V4DrawerIndexActivity home =
                start(com.bridalia.app.v4.activities.V4DrawerIndexActivity.class, nextStarted(major));
        runUntil("the task map", () -> texts(home).contains("LPS"));
        return home;
    }

    /** What the server stand-in has logged so far (target/standin/server.log). */
    public static String serverLog() {
        try {
            java.nio.file.Path log = java.nio.file.Paths.get(System.getProperty("standin.log", "target/standin/server.log"));
            return java.nio.file.Files.exists(log) ? new String(java.nio.file.Files.readAllBytes(log), "UTF-8") : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The last SMS code the server stand-in sent to the target (its log file), failing if none. */
    public static String smsCode(String target) {
        String mark = "SMS/mail code for " + target + " (";
        String code = null;
        for (String line : serverLog().split("\n")) {
            if (line.contains(mark)) {
                code = line.substring(line.lastIndexOf(": ") + 2).trim();
            }
        }
        if (code == null) {
            throw new AssertionError("no SMS code for " + target);
        }
        return code;
    }

    /** A mobile number that no account of this run has. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Registers the phone through the register screen (SMS code from the server log); the app is then logged in. */
    public static com.bridalia.app.v4.activities.V4RegisterActivity register(String phone, String password) {
        com.bridalia.app.v4.activities.V4RegisterActivity reg = start(com.bridalia.app.v4.activities.V4RegisterActivity.class);
        type(reg, R.id.v4_et_account, phone);
        click(reg, R.id.v4_tv_get_code);
        runUntil("SMS code", () -> String.valueOf(((TextView) reg.findViewById(R.id.v4_tv_get_code)).getText()).startsWith("重新发送"));
        type(reg, R.id.v4_et_code, smsCode(phone));
        type(reg, R.id.v4_et_pwd, password);
        click(reg, R.id.v4_btn_register);
        runUntil("register", () -> {
            com.bridalia.app.v4.entity.V4Account a = V4AccountUtil.getLoginedAccount(reg);
            return a != null && phone.equals(a.getMobile());
        });
        return reg;
    }

    /** Logs in as the given account through the login screen (nobody logged in before) and waits until it is saved. */
    public static V4LoginActivity login(String account, String password) {
        V4LoginActivity login = start(V4LoginActivity.class);
        type(login, R.id.v4_et_account, account);
        type(login, R.id.v4_et_pwd, password);
        click(login, R.id.v4_btn_login);
        runUntil("login as " + account, () -> V4AccountUtil.getLoginedAccount(login) != null);
        return login;
    }

    /** All texts shown in the view and its children, one per line. */
    /**
     * Logs in and opens the home screen of one of the account's careers (its place in My careers, which the app
     * remembers as the last chosen one), as "continue" on My careers does.
     */
    public static com.bridalia.app.v4.activities.V4DrawerIndexActivity openHome(int career) {
        V4LoginActivity login = login();
        com.bridalia.app.v2.utils.SharedPreferencesUtil.setParam(login, V4AccountUtil.getAccountId(login) + "_CURR_CAREER_CHOOSE", career);
        com.bridalia.app.v4.activities.V4MyCareerActivity mine = start(com.bridalia.app.v4.activities.V4MyCareerActivity.class);
        runUntil("my careers", () -> "继续学习".contentEquals(((TextView) mine.findViewById(R.id.tv_free_study)).getText()));
        click(mine, R.id.tv_free_study);
        return openHome(nextStarted(mine));
    }

    /**
     * Makes the known account a paid learner of its first career the way a learner pays, once per test that needs it:
     * the report button of My careers opens the pay screen, Alipay's stand-in is set to paid for this one payment and
     * notifies the server of it. If the server has that career paid already, My careers shows no report button and
     * nothing is paid. The app then starts afresh (reset).
     */
    public static void payFirstCareer() {
        login();
        com.bridalia.app.v4.activities.V4MyCareerActivity mine = start(com.bridalia.app.v4.activities.V4MyCareerActivity.class);
        runUntil("my careers", () -> "继续学习".contentEquals(((TextView) mine.findViewById(R.id.tv_free_study)).getText()));
        if (mine.findViewById(R.id.tv_report).isShown()) {
            click(mine, R.id.tv_report);
            com.bridalia.app.v4.activities.V4PayActivity pay = start(com.bridalia.app.v4.activities.V4PayActivity.class, nextStarted(mine));
            runUntil("payment info", () -> texts(pay).contains("个知识点"));
            com.alipay.sdk.app.PayTask.setTestResultStatus("9000");
            try {
                click(pay, R.id.v4_btn_pay);
                runUntil("payment", () -> "支付成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            } finally {
                com.alipay.sdk.app.PayTask.setTestResultStatus(null);
            }
        }
        reset();
    }

    /** Starts the home screen with the intent another screen built and waits for its tabs. */
    public static com.bridalia.app.v4.activities.V4DrawerIndexActivity openHome(Intent intent) {
        com.bridalia.app.v4.activities.V4DrawerIndexActivity home = start(com.bridalia.app.v4.activities.V4DrawerIndexActivity.class, intent);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager);
        runUntil("home tabs", () -> pager.getAdapter() != null);
        return home;
    }

    /** Taps the home tab with the given title and returns the view of its page. */
    public static View homeTab(com.bridalia.app.v4.activities.V4DrawerIndexActivity home, String title) {
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) home.findViewById(R.id.download_tablayout);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
                return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            }
        }
        throw new AssertionError("no home tab " + title);
    }

    /** The row of the list that shows the text, bound as the list shows it (performClick taps it), or null. */
    public static View row(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** All texts shown in the view (a dialog's window, a list row), one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Waits for a showing dialog that holds the given view (the latest one). */
    public static Dialog dialogWith(int viewId) {
        Dialog[] d = new Dialog[1];
        runUntil("a dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(viewId) != null);
        return d[0];
    }

    /** A finger tap (down, then up) at x, y in the view, for views that read touches rather than clicks. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the row at the given position of a list or grid, as a user's tap does. */
    public static void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A picture on the device's storage, as the camera or the gallery leaves one. */
    public static java.io.File picture(java.io.File file) {
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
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
