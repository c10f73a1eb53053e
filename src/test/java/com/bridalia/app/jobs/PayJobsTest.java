/*
 * Robolectric tests for paying for career course "12" on V4PayActivity. They cover three cases:
 * Alipay answers set with PayTask.setTestResultStatus, WeChat Pay with the client installed, and
 * WeChat Pay without it. After paying or failing, each test asks My careers whether it still
 * offers payment. The Alipay status and V4DrawerIndexActivity.needRefreshTaskInfo are static, so
 * setUp and tearDown reset them and no test sees another's. offersPayment picks a career slot in
 * shared preferences before opening My careers and reads whether its report button shows.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4MyCareerActivity;
import com.bridalia.app.v4.activities.V4PayActivity;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay for a career course. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void setUp() {
        reset();
        // The tests assert this flag stays false unless a payment completes, so it must start
        // false.
        V4DrawerIndexActivity.needRefreshTaskInfo = false;
    }

    @After
    public void tearDown() {
        // Resetting to null means a test that sets no status gets the default answer. The first
        // test expects that default to be unpaid.
        PayTask.setTestResultStatus(null);
    }

    /** The pay screen for the Android career, with the intent its report button builds. */
    private static V4PayActivity openPay() {
        // The course id goes in as the String "12", not a number.
        V4PayActivity pay = start(V4PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V4PayActivity.class).putExtra(V4PayActivity.COURSE_ID, "12"));
        // The "个知识点" text appears only once the course's payment info has loaded.
        runUntil("payment info", () -> texts(pay).contains("个知识点"));
        return pay;
    }

    /** Whether My careers offers to pay (its report button) for the account's career at this place: the server's word. */
    private static boolean offersPayment(int place) {
        // The key is the account id followed by "_CURR_CAREER_CHOOSE", and its value is the slot
        // index. The first test reads slot 1, and the tests with a fresh account read slot 0.
        SharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(),
                V4AccountUtil.getAccountId(RuntimeEnvironment.getApplication()) + "_CURR_CAREER_CHOOSE", place);
        V4MyCareerActivity mine = start(V4MyCareerActivity.class);
        // "继续学习" on the free-study button shows that My careers has loaded its careers.
        runUntil("my careers", () -> "继续学习".contentEquals(((TextView) mine.findViewById(R.id.tv_free_study)).getText()));
        // isShown is true only if the button and all its ancestors are visible.
        return mine.findViewById(R.id.tv_report).isShown();
    }

    private static String shown(V4PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** The order is made and handed to Alipay, whose stand-in answers unpaid: the app says so, the server too. */
    @Test
    public void alipayUnpaidAnswerIsNotTakenAsPaid() {
        login();
        V4PayActivity pay = openPay();
        assertEquals("Android工程师", shown(pay, R.id.tv_report_course));
        assertEquals("小禾", shown(pay, R.id.tv_user_nickname));
        assertEquals(ACCOUNT, shown(pay, R.id.tv_report_account));
        // With no kind chosen, the screen shows the price 4980.
        assertEquals("4980", shown(pay, R.id.tv_report_value));
        click(pay, R.id.v4_btn_pay);
        runUntil("pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The report-done dialog is the one with a dialog_txt_title view. No shown dialog may have
        // it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull("no report-done dialog", d.findViewById(R.id.dialog_txt_title));
        }
        assertFalse(pay.isFinishing());
        assertFalse(V4DrawerIndexActivity.needRefreshTaskInfo);
        // The logged-in account's career at slot 1 must still offer payment after the failed pay.
        assertTrue(offersPayment(1));
    }

    /**
     * Pay rules: "8000" is pending, not paid; only "9000" shows the report-done dialog, whose OK refreshes home and
     * closes, and Alipay's notice makes the new learner's enrolment paid on the server.
     */
    @Test
    public void onlyAlipaySuccessReportsDone() {
        // A newly registered phone gives an account with no paid enrolment, so the final check
        // starts from unpaid.
        register(newPhone(), "secret2016");
        V4PayActivity pay = openPay();
        // With "8000", the screen shows the pending toast and sets no refresh flag.
        PayTask.setTestResultStatus("8000");
        click(pay, R.id.v4_btn_pay);
        runUntil("pending", () -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(V4DrawerIndexActivity.needRefreshTaskInfo);

        // The same screen pays again, this time with "9000".
        PayTask.setTestResultStatus("9000");
        click(pay, R.id.v4_btn_pay);
        runUntil("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("报到成功", ((TextView) done.findViewById(R.id.dialog_txt_title)).getText().toString());
        // Tapping OK on the report-done dialog sets the home refresh flag and finishes the pay
        // screen.
        done.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(V4DrawerIndexActivity.needRefreshTaskInfo);
        assertTrue(pay.isFinishing());
        // The new learner's career sits at slot 0, and payment is no longer offered there.
        assertFalse(offersPayment(0));
    }

    /**
     * Paying through WeChat Pay on a device with WeChat: the WeChat stand-in answers unpaid, the pay screen says so when
     * it comes back; after the test's own call the user pays, the server hears of the order and the screen reports done.
     */
    @Test
    public void wechatPayReportsDoneOnlyWhenPaid() {
        register(newPhone(), "secret2016");
        // Registration starts screens of its own. Draining them means nextStarted in payInWeChat
        // sees the WeChat callback intent and nothing older.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { // the majors after sign-up
        }
        installWeChat();
        // The controller is kept so payInWeChat can pause and resume the pay screen around WeChat.
        ActivityController<V4PayActivity> ctl = Robolectric.buildActivity(V4PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V4PayActivity.class).putExtra(V4PayActivity.COURSE_ID, "12")).setup();
        V4PayActivity pay = ctl.get();
        runUntil("payment info", () -> texts(pay).contains("个知识点"));
        // radio_button_4 selects WeChat Pay.
        click(pay, R.id.radio_button_4);

        payInWeChat(ctl);
        // The first pay attempt through WeChat answers unpaid.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull("no report-done dialog", d.findViewById(R.id.dialog_txt_title));
        }

        // The next WeChat order is paid, so the second attempt must end in the report-done dialog.
        WXAPIFactory.setTestPayNextOrder();
        payInWeChat(ctl);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("报到成功", ((TextView) done.findViewById(R.id.dialog_txt_title)).getText().toString());
        done.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(pay.isFinishing());
        assertFalse(offersPayment(0));
    }

    /** Taps pay: WeChat comes to the front, answers on the app's pay callback screen, then the pay screen returns. */
    private static void payInWeChat(ActivityController<V4PayActivity> ctl) {
        // The pay button must start WXPayEntryActivity. Its intent is the answer WeChat delivers.
        click(ctl.get(), R.id.v4_btn_pay);
        Intent answer = nextStarted(ctl.get());
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Pausing the pay screen mimics WeChat coming to the front. The callback screen must
        // handle the answer and finish at once, and resuming the pay screen lets it react to the
        // outcome.
        ctl.pause();
        assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
        ctl.resume();
    }

    /** Pay rules: the "保障就业" kind shows its price; WeChat Pay without the WeChat client closes the screen. */
    @Test
    public void wechatPayWithoutClientClosesScreen() {
        login();
        V4PayActivity pay = openPay();
        // radio_button_2 is the "保障就业" kind, priced at 6980.
        click(pay, R.id.radio_button_2);
        assertEquals("6980", shown(pay, R.id.tv_report_value));
        click(pay, R.id.radio_button_4);
        click(pay, R.id.v4_btn_pay);
        runUntil("wechat answer", () -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // With WeChat Pay chosen and no WeChat client installed, the pay screen toasts and
        // finishes.
        assertTrue(pay.isFinishing());
    }
}
