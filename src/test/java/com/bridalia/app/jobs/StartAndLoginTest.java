/*
 * Drives the app's start-up and login screens and checks where each screen sends the user. The
 * first test follows the start chain one hop at a time: each screen's next started intent is
 * passed into start() for the next screen, so launcher, splash, conductor and login are checked in
 * that order. The other two tests use the login screen directly and read the saved account through
 * V4AccountUtil to tell whether the login took.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.bridalia.app.R;
import com.bridalia.app.TrafficPoliceActivity;
import com.bridalia.app.v2.activities.SplashActivityV4;
import com.bridalia.app.v4.activities.V4ConductorActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4MajorActivity;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch and route, log in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() {
        // The conductor's route depends on whether an account is saved, as the first two tests
        // show, so each test starts from reset().
        reset();
    }

    @Test
    public void launchRoutesToLoginWithoutAccount() {
        TrafficPoliceActivity launcher = start(TrafficPoliceActivity.class);
        Intent splash = nextStarted(launcher);
        assertEquals(SplashActivityV4.class.getName(), splash.getComponent().getClassName());
        // The intent the launcher built is handed on unchanged, so the splash gets the same extras
        // it would get in the app.
        Intent conductor = nextStarted(start(SplashActivityV4.class, splash));
        assertEquals(V4ConductorActivity.class.getName(), conductor.getComponent().getClassName());
        Intent next = nextStarted(start(V4ConductorActivity.class, conductor));
        assertEquals(V4LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginSavesAccountAndRoutesOn() {
        V4LoginActivity login = login();
        V4Account account = V4AccountUtil.getLoginedAccount(login);
        assertEquals(ACCOUNT, account.getMobile());
        assertNotNull(account.getToken());
        // logged in with no career chosen yet: the router opens the major list
        Intent next = nextStarted(start(V4ConductorActivity.class));
        assertEquals(V4MajorActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndSavesNothing() {
        V4LoginActivity login = start(V4LoginActivity.class);
        type(login, R.id.v4_et_account, ACCOUNT);
        type(login, R.id.v4_et_pwd, "wrong-password");
        click(login, R.id.v4_btn_login);
        // Either a toast or a dialog counts as the server's reply; without this wait the null
        // check below would run before the reply had arrived.
        runUntil("reply", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Null means the failed attempt stored no account.
        assertNull(V4AccountUtil.getLoginedAccount(login));
    }
}
