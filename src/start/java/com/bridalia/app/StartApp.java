/*
 * Walks through the app's screens in the order they open on a device. Starting from the launcher
 * intent, each step builds the activity the current intent names, lets it run until it starts
 * another, prints and saves it, and moves on with the intent it started. Only the previous
 * screen's controller is kept: it is paused before the next screen is created and stopped after,
 * in the order a device uses. The walk ends when a screen starts nothing or after MAX_SCREENS
 * steps.
 */
package com.bridalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app (README, "Start"): Robolectric stands in for the device. It creates the
 * Application, starts the launcher activity with the launcher intent and then each activity the app itself starts,
 * running each through its lifecycle with the main looper and background replies running; for every screen it prints
 * the activity's name and its visible texts and saves the screen as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Caps the walk so screens that keep starting each other cannot loop forever.
     */
    private static final int MAX_SCREENS = 12;

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        // Created up front, and a folder that already exists is kept as it is.
        dir.mkdirs();
        ActivityController<? extends Activity> previous = null;
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            // Only explicit intents reach this point, because nextStarted drops intents without a
            // component, so getComponent is never null here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (previous != null) {
                previous.pause();
            }
            // setup takes the new activity through create, start, postCreate, resume and visible,
            // so it is laid out before it is shown.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (previous != null) {
                // the screen that started this one goes to the background, or away if it finished itself
                previous.stop();
                // A screen that called finish, such as one that only forwards to the next, is
                // destroyed instead of kept in the background.
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            previous = controller;
            Activity activity = controller.get();
            intent = run(activity);
            show(n, activity, dir);
            // A second check after show catches a start recorded after run's last look. If there
            // is none, the loop ends.
            if (intent == null) {
                intent = nextStarted(activity);
            }
        }
    }

    /** Lets the main looper and the background work run until the activity starts another or 6 s have passed. */
    private static Intent run(Activity activity) throws InterruptedException {
        // 60 steps of 100 ms of looper time make the 6 s limit. The real sleep between steps lets
        // background threads finish and post their replies.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = nextStarted(activity);
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Intent nextStarted(Activity activity) {
        // Starts made through the activity and through the application context are recorded
        // separately, so both are checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Intents with no component, such as implicit ones, cannot be turned into an activity
        // class and are ignored.
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void show(int n, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[screen " + n + "] " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts) {
            System.out.println("    " + text);
        }
        // A screen that was never laid out has zero size and cannot be drawn into a bitmap, so it
        // is only printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Named with a two-digit step number, e.g. step 3 showing V4LoginActivity gives
            // 03-V4LoginActivity.png.
            try (FileOutputStream out = new FileOutputStream(new File(dir,
                    String.format("%02d-%s.png", n, activity.getClass().getSimpleName())))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden group drops all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
