/*
 * Drives the account screens end to end under Robolectric: the first-run guide, QQ and WeChat
 * sign-in, SMS-code registration and password recovery. Each test starts real activities through
 * the shared AppDriver helpers and feeds taps and text into them. It then checks the started
 * intents, toasts, stored preferences and the signed-in V4Account. Third-party logins run in two
 * steps: the login screen starts V4ThirdLoginActivity for a result, the test starts that activity
 * itself from the captured intent, and its result is then handed back to the login screen.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.SplashActivity;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4ConductorActivity;
import com.bridalia.app.v4.activities.V4FindPwdActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4MajorActivity;
import com.bridalia.app.v4.activities.V4RegisterActivity;
import com.bridalia.app.v4.activities.V4ThirdLoginActivity;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.utils.WXUtils;
import com.bridalia.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** First-run guide, third-party login, register, find password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void firstRunShowsGuideOnceThenEntersApp() {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.guide_layout).getVisibility());
        ViewPager pager = splash.findViewById(R.id.splash_view_pager);
        // The guide pager has exactly five pages, and the loop below visits each index so that
        // every page's view is created and its picture loaded.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) { // each guide page shows its picture (assets://guide/...), the last one too
            pager.setCurrentItem(i);
            // A page counts as ready only when every pager child's img_guide holds a
            // BitmapDrawable, so a placeholder or empty image keeps the wait going.
            runUntil("guide pictures", () -> {
                for (int c = 0; c < pager.getChildCount(); c++) {
                    if (!(((ImageView) pager.getChildAt(c).findViewById(R.id.img_guide)).getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            });
        }
        // The enter button is looked up only after the last page, and the wait ends once
        // findViewById returns it.
        runUntil("last guide page", () -> splash.findViewById(R.id.guide_enter_btn) != null);
        click(splash, R.id.guide_enter_btn);
        assertEquals(V4ConductorActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // getParam is read with a default of true, so false here proves the guide flag was written
        // under this key and is not merely absent.
        assertEquals(false, SharedPreferencesUtil.getParam(splash, "BridaLia_Android_4.2.0", true));

        // the next start of this version shows the splash, not the guide, and then goes on
        SplashActivity again = start(SplashActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(V4ConductorActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void qqLoginSignsInWithTheQqIdentity() {
        V4LoginActivity login = start(V4LoginActivity.class);
        click(login, R.id.v4_btn_login_qq);
        // The QQ button starts the third-party screen for a result with request code 411 and
        // LOGIN_TYPE "QQ". The test keeps this intent to start that screen and later to return the
        // result.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(411, forResult.requestCode);
        assertEquals("QQ", forResult.intent.getStringExtra("LOGIN_TYPE"));

        V4ThirdLoginActivity third = start(V4ThirdLoginActivity.class, forResult.intent);
        // The third-party screen finishes itself once the QQ login has gone through; only then are
        // its result code and the stored account checked.
        runUntil("QQ login", third::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
        V4Account account = V4AccountUtil.getLoginedAccount(login);
        assertTrue(account.getNick_name(), account.getNick_name().startsWith("QQ用户"));
        assertNotNull(account.getToken());

        // receiveResult delivers RESULT_OK to the login screen's onActivityResult, and that is
        // what routes on to V4ConductorActivity.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(V4ConductorActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wechatLoginWithoutWechatFailsVisibly() {
        V4LoginActivity login = start(V4LoginActivity.class);
        click(login, R.id.v4_btn_login_wx);
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        V4ThirdLoginActivity third = start(V4ThirdLoginActivity.class, forResult.intent);
        // Without WeChat installed, the third-party screen already finishes during start, so no
        // wait is needed.
        assertTrue(third.isFinishing());
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Whatever result code the finished screen set is passed back, and the login screen
        // answers it with its own failure toast.
        shadowOf(login).receiveResult(forResult.intent, shadowOf(third).getResultCode(), null);
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(V4AccountUtil.getLoginedAccount(login));
    }

    @Test
    public void wechatLoginSignsInWithTheWechatIdentityAndRoutesOn() {
        V4LoginActivity login = start(V4LoginActivity.class);
        // Marks the end of the server log so far, so that substring(from) below sees only the
        // requests this login made.
        int from = serverLog().length();
        V4ThirdLoginActivity third = wechatLogin(login);
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
        // (?s) lets . span lines, so the pattern needs the access_token exchange to succeed and a
        // later /v4/login/ call to answer 200, in that order.
        assertTrue(serverLog().substring(from).matches("(?s).*/sns/oauth2/access_token -> ok\n.*/v4/login/ -> 200 .*"));
        V4Account account = V4AccountUtil.getLoginedAccount(login);
        assertTrue(account.getNick_name(), account.getNick_name().startsWith("微信用户"));
        shadowOf(login).receiveResult(third.getIntent(), Activity.RESULT_OK, null);
        assertEquals(V4ConductorActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wechatLoginRefusedInWechatLogsNobodyIn() {
        // Set before the login screen starts; afterwards the login ends with RESULT_CANCELED, an
        // empty openid and no account.
        WXAPIFactory.setTestDenyNextAuth();
        V4LoginActivity login = start(V4LoginActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wechatLogin(login)).getResultCode());
        assertEquals("", WXUtils.getWxOpenid(login));
        assertNull(V4AccountUtil.getLoginedAccount(login));
    }

    /**
     * On a device with WeChat, taps the WeChat button: the third-party login screen goes behind WeChat, WeChat
     * answers the app's callback screen, then the login screen comes back and finishes.
     */
    private static V4ThirdLoginActivity wechatLogin(V4LoginActivity login) {
        // WeChat is installed before the tap, so the third-party screen takes its WeChat branch
        // instead of showing the install toast.
        installWeChat();
        click(login, R.id.v4_btn_login_wx);
        // The third-party screen is set up and then paused, standing for the moment WeChat covers
        // it; resuming it below is what lets it pick up WeChat's answer.
        ActivityController<V4ThirdLoginActivity> third = Robolectric.buildActivity(V4ThirdLoginActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().pause();
        // Peeks without consuming, so the intent for WXEntryActivity is still queued for
        // getNextStartedActivity on the next line.
        runUntil("WeChat's answer", () -> shadowOf(login).peekNextStartedActivity() != null && WXEntryActivity.class
                .getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        WXEntryActivity entry = start(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
        runUntil("WeChat's callback screen", entry::isFinishing);
        // Resuming only after WXEntryActivity has finished keeps the device's order: the callback
        // is handled before the login screen comes back.
        third.resume();
        runUntil("WeChat login", third.get()::isFinishing);
        return third.get();
    }

    @Test
    public void registerWithSmsCodeLogsInAndOpensMajors() {
        String phone = newPhone();
        V4RegisterActivity reg = register(phone, "secret123");
        // The code button's text turns into a resend countdown once a code has been requested,
        // which shows the SMS step ran.
        assertTrue(((TextView) reg.findViewById(R.id.v4_tv_get_code)).getText().toString().startsWith("重新发送("));
        assertEquals(V4MajorActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        // The default nick name is the prefix plus the phone number from index 7 on; for an
        // eleven-digit number such as 13800001234, that suffix is 1234.
        assertEquals("学员" + phone.substring(7), V4AccountUtil.getLoginedAccount(reg).getNick_name());
    }

    @Test
    public void registerRefusesWrongCodeAndTakenNumber() {
        V4RegisterActivity reg = start(V4RegisterActivity.class);
        String phone = newPhone();
        type(reg, R.id.v4_et_account, phone);
        click(reg, R.id.v4_tv_get_code);
        runUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code must differ from the real one: 000000 is used unless that is the code
        // sent, in which case 111111 is used.
        String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
        type(reg, R.id.v4_et_code, wrong);
        type(reg, R.id.v4_et_pwd, "secret123");
        click(reg, R.id.v4_btn_register);
        runUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(V4AccountUtil.getLoginedAccount(reg));

        V4RegisterActivity again = start(V4RegisterActivity.class);
        // ACCOUNT is an already registered number, so the refusal comes at the code request,
        // before any code is typed.
        type(again, R.id.v4_et_account, ACCOUNT);
        click(again, R.id.v4_tv_get_code);
        runUntil("refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findPasswordBySmsCodeSetsNewPassword() {
        String phone = newPhone();
        register(phone, "oldpass1");
        // Logs the new account out so that the login screen below starts with nobody signed in.
        V4AccountUtil.logout(RuntimeEnvironment.getApplication());

        V4LoginActivity login = start(V4LoginActivity.class);
        click(login, R.id.v4_btn_to_find_pwd);
        Intent next = nextStarted(login);
        V4FindPwdActivity find = start(V4FindPwdActivity.class, next);
        type(find, R.id.v4_et_account, phone);
        click(find, R.id.v4_tv_get_code);
        runUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.v4_et_code, smsCode(phone));
        type(find, R.id.v4_et_pwd, "newpass2");
        click(find, R.id.v4_btn_reset);
        // The find-password screen finishes itself after a successful reset, and the success toast
        // is checked only after that.
        runUntil("reset", find::isFinishing);
        assertEquals("密码找回成功,请登录!", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password and getting this phone back as the account's mobile
        // shows the reset took effect.
        assertEquals(phone, V4AccountUtil.getLoginedAccount(login(phone, "newpass2")).getMobile());

        // signing in again as another account, as after a refused session, makes that one the app's account
        V4LoginActivity other = start(V4LoginActivity.class);
        type(other, R.id.v4_et_account, ACCOUNT);
        type(other, R.id.v4_et_pwd, PASSWORD);
        click(other, R.id.v4_btn_login);
        // The wait is on the stored account, because the switch from the recovered account to
        // ACCOUNT happens only after the server replies.
        runUntil("signed in as " + ACCOUNT, () -> ACCOUNT.equals(V4AccountUtil.getLoginedAccount(other).getMobile()));
    }
}
