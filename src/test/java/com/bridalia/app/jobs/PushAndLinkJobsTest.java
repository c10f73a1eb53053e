/*
 * Robolectric tests that drive the app through push registration, notification taps and deep
 * links, using the imported AppDriver helpers to start activities, follow the intent each screen
 * launches and poll until a condition holds. setUp removes any push registration and finishes any
 * open home screen, because both live in static state and would otherwise carry over from one test
 * to the next. Each test then follows one chain of screens: the home screen uploading its push
 * token, a browsable link routed through MessageDealActivity to its target screen, and the push
 * receiver choosing between the splash guide and the home screen.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.bridalia.app.DynPushReceiveActivity;
import com.bridalia.app.MessageDealActivity;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.SplashActivity;
import com.bridalia.app.v4.activities.V4ConductorActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4OneToOneActivity;
import com.bridalia.app.v4.activities.V4OrderInfoActivity;
import com.bridalia.app.v4.activities.V4ProjectDetailActivity;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.apache.commons.codec.binary.Base32;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Push registration, notification taps and deep links. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinkJobsTest {

    @Before
    public void setUp() {
        reset();
        // a fresh process: not registered with the push service, no home screen open
        XGPushBuilder.getInstance().destroyXGPush();
        // The home activity keeps a static instance; finishing it here gives
        // notificationTapStartsTheAppOrReopensHome a cold start with no home screen.
        if (V4DrawerIndexActivity.instance != null) {
            V4DrawerIndexActivity.instance.finish();
        }
    }

    @Test
    public void homeRegistersForPushAndSendsTheTokenToServer() {
        // Only the server log written after this point is searched, so a token line left by an
        // earlier test cannot satisfy the match.
        int from = serverLog().length();
        V4DrawerIndexActivity home = home();
        long uid = V4AccountUtil.getLoginedAccount(home).getUser_id();
        // The user id is part of the pattern, so the line must name this account; the group
        // captures everything up to the newline, even an empty token.
        Pattern line = Pattern.compile("push token of " + uid + ": (\\S*)\n");
        // The upload happens asynchronously, so the test polls until the line appears and then
        // matches again to extract the group.
        runUntil("token upload", () -> line.matcher(serverLog().substring(from)).find());
        Matcher m = line.matcher(serverLog().substring(from));
        assertTrue(m.find());
        String sent = m.group(1);
        // the token the app got from its push registration (and keeps) is the one the server now holds
        assertTrue(sent, ShadowLog.getLogsForTag("Push/Debug").stream()
                .anyMatch(l -> l.msg.equals("+++ register push sucess. token:" + sent)));
    }

    @Test
    public void deepLinksOpenTheLinkedScreen() {
        login();
        // Each row holds the plain query, the expected target class, the extra key the target must
        // receive, that key's value, and a text the opened screen shows once its data has loaded;
        // the key's case differs between targets.
        String[][] links = {
                {"type=1&coach_id=1&backlog_id=9", V4OneToOneActivity.class.getName(), "coach_id", "1",
                        "请问 div 和 span 有什么区别？"},
                {"type=2&coach_id=2", V4ProjectDetailActivity.class.getName(), "COACH_ID", "2", "我的简历页面完成了"},
                {"type=3&meeting_id=1", V4OrderInfoActivity.class.getName(), "MEETING_ID", "1",
                        "想请老师帮我看看简历页面的布局问题，浮动总是错位。"},
        };
        for (String[] link : links) {
            // The query is the Base32 encoding of the row's UTF-8 bytes, so the link carries no
            // readable parameters and MessageDealActivity has to decode it to route.
            Uri uri = Uri.parse("http://edu-app.example/app?"
                    + new Base32().encodeAsString(link[0].getBytes(StandardCharsets.UTF_8)));
            Intent view = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving through the package manager tests the manifest's intent filter, so a
            // browsable VIEW of this link must land on MessageDealActivity.
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertEquals(MessageDealActivity.class.getName(), handler.activityInfo.name);
            // Setting the class explicitly lets the driver start exactly the activity the filter
            // picked.
            view.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);

            MessageDealActivity deal = start(MessageDealActivity.class, view);
            // The routing activity only hands over: it has already finished itself by the time the
            // target's intent is read.
            assertTrue(deal.isFinishing());
            Intent next = nextStarted(deal);
            assertEquals(link[1], next.getComponent().getClassName());
            assertEquals(link[3], next.getStringExtra(link[2]));
            // The target is started from the forwarded intent, so it reads the same extras that
            // were checked above.
            Activity screen = start(activityClass(link[1]), next);
            runUntil(link[0] + " screen", () -> texts(screen).contains(link[4]));
        }
    }

    @Test
    public void notificationTapStartsTheAppOrReopensHome() {
        // With no home instance (cleared in setUp), the receiver starts the splash screen and
        // finishes itself.
        DynPushReceiveActivity cold = start(DynPushReceiveActivity.class);
        Intent splash = nextStarted(cold);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(cold.isFinishing());
        // first run: the guide; swipe to its last page and enter
        SplashActivity guide = start(SplashActivity.class, splash);
        ((ViewPager) guide.findViewById(R.id.splash_view_pager)).setCurrentItem(4);
        // Moving the pager to page index 4 is what creates the enter button, so the test waits for
        // it before clicking.
        runUntil("the last guide page", () -> guide.findViewById(R.id.guide_enter_btn) != null);
        click(guide, R.id.guide_enter_btn);
        Intent conductor = nextStarted(guide);
        assertEquals(V4ConductorActivity.class.getName(), conductor.getComponent().getClassName());

        // Warm case: once a home screen is open, a second tap finishes that home screen and starts
        // a new one instead of the splash.
        V4DrawerIndexActivity home = home();
        DynPushReceiveActivity warm = start(DynPushReceiveActivity.class);
        assertTrue(home.isFinishing());
        Intent again = nextStarted(warm);
        assertEquals(V4DrawerIndexActivity.class.getName(), again.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(String name) {
        try {
            return (Class<Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
