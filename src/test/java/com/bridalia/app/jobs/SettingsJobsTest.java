/*
 * Robolectric tests that walk settings-related journeys end to end: switches, cache clearing,
 * logout, the guide, profile edits, avatar upload, phone binding, password change and update
 * checks. setUp clears the driver state before each test, which then logs in or registers, clicks
 * views, follows the intent each screen starts and polls with runUntil for asynchronous server
 * replies. Many tests check persistence twice: once in the locally stored account or preferences,
 * and again after logging out and back in so the server's copy is read. The private helpers wrap
 * repeated steps such as opening a settings option, reading a TextView's text and finding a shown
 * dialog by its message.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.AvatarClipActivity;
import com.bridalia.app.v2.activities.SplashActivity;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V41BindPhoneActivity;
import com.bridalia.app.v4.activities.V41ModifyPwdActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4MajorActivity;
import com.bridalia.app.v4.activities.V4ProfileEditActivity;
import com.bridalia.app.v4.activities.V4ProfileMineActivity;
import com.bridalia.app.v4.activities.V4ThirdLoginActivity;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** Guide from settings, settings and logout, profile, avatar, bind phone, password, update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * String.valueOf(Object) turns the CharSequence into a String and yields "null" instead of
     * throwing when the text is null.
     */
    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Counts matching lines over the whole log, so callers compare against a count taken before
     * the action to tell a new entry from older ones.
     */
    private static long serverLogCount(String needle) {
        return serverLog().lines().filter(l -> l.contains(needle)).count();
    }

    /** The settings screen's option opened with its own intent, started. */
    private static <T extends Activity> T open(V4SettingActivity set, int option, Class<T> cls) {
        // Clicks the option, asserts that the started intent targets cls and starts cls with that
        // same intent, so the screen receives the extras settings sent; a wrong target fails here
        // rather than later.
        click(set, option);
        Intent next = nextStarted(set);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    @Test
    public void switchesAreStoredAndClearCacheEmptiesTheCache() throws Exception {
        login();
        // A 4096-byte file in the cache directory gives clear-cache something to delete, checked
        // afterwards with cached.exists().
        File cached = new File(app().getCacheDir(), "img_cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        V4SettingActivity set = start(V4SettingActivity.class);
        assertTrue(texts(set).contains("拒绝推送消息") && texts(set).contains("移动网络播放和下载"));
        // The push switch writes DISABLE_PUSH_MSG at once, with no confirmation, and its label
        // changes.
        click(set, R.id.sb_push);
        assertEquals(true, SharedPreferencesUtil.getParam(set, "DISABLE_PUSH_MSG", false));
        assertTrue(texts(set).contains("拒绝接收推送消息"));

        assertFalse(((android.widget.Checkable) set.findViewById(R.id.sb_default)).isChecked()); // never touched: off, as the player reads it
        // Enabling mobile playback asks first; MOBILE_PLAY_ABLE_V4 is only checked after the
        // dialog's OK has been clicked.
        click(set, R.id.sb_default);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickIn(confirm, R.id.dialog_btn_ok);
        assertEquals(true, SharedPreferencesUtil.getParam(set, "MOBILE_PLAY_ABLE_V4", false));

        click(set, R.id.setting_clear_cache);
        assertFalse(cached.exists());
        assertTrue(texts(set).contains("缓存已清空"));
    }

    @Test
    public void logoutForgetsAccountAndTellsServer() {
        login();
        // The count taken before logout lets the wait below detect this logout's reply rather than
        // an earlier one.
        long logouts = serverLogCount("/v4/logout/ -> 200");
        V4SettingActivity set = start(V4SettingActivity.class);
        assertEquals("来张照骗", text(set, R.id.tv_avatar));
        click(set, R.id.btn_logout_setting);
        // Logout is confirmed in a bottom dialog; its OK finishes settings and clears both the
        // stored account and IS_LOGIN.
        clickIn(ShadowDialog.getLatestDialog(), R.id.dialog_bottom_btn_ok);
        assertTrue(set.isFinishing());
        assertNull(V4AccountUtil.getLoginedAccount(set));
        assertEquals(false, SharedPreferencesUtil.getParam(set, "IS_LOGIN", true));
        // the server ends the session; its reply reaches the closed screen without harm (it was read as an update)
        runUntil("logout reply", () -> serverLogCount("/v4/logout/ -> 200") > logouts);
        // Idling the main looper runs the reply's callbacks against the finished screen, so any
        // crash surfaces before a fresh settings screen is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("点击登录", text(start(V4SettingActivity.class), R.id.tv_avatar));
    }

    @Test
    public void guideFromSettingsOnlyShowsTheGuide() {
        V4SettingActivity set = start(V4SettingActivity.class);
        SplashActivity guide = open(set, R.id.setting_guide, SplashActivity.class);
        // JUMP_FROM_SETTING makes the guide's enter button only finish, as the absence of a next
        // started activity below confirms.
        assertTrue(guide.getIntent().getBooleanExtra("JUMP_FROM_SETTING", false));
        runUntil("guide", () -> guide.findViewById(R.id.guide_layout).getVisibility() == View.VISIBLE);
        ImageView picture = guide.findViewById(R.id.img_guide);
        // The wait demands a drawable with positive width, so an empty placeholder does not count
        // as the picture having loaded.
        runUntil("guide picture", () -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);
        ((ViewPager) guide.findViewById(R.id.splash_view_pager)).setCurrentItem(4);
        runUntil("last guide page", () -> guide.findViewById(R.id.guide_enter_btn) != null);
        click(guide, R.id.guide_enter_btn);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // The versioned key is read with default true, so this checks that it holds true after the
        // guide is dismissed.
        assertEquals(true, SharedPreferencesUtil.getParam(guide, "BridaLia_Android_4.2.0", true));
    }

    @Test
    public void editNicknameIsSavedOnServerAndInApp() {
        String phone = newPhone();
        register(phone, "secret123");
        V4SettingActivity set = start(V4SettingActivity.class);
        V4ProfileEditActivity edit = open(set, R.id.modify_nickname, V4ProfileEditActivity.class);
        // MODIFY_INDEX 0 selects the nickname page of the shared edit screen; the degree test
        // expects 3.
        assertEquals(0, edit.getIntent().getIntExtra("MODIFY_INDEX", -1));
        runUntil("nickname page", () -> edit.findViewById(R.id.v4_et_profile_1) != null);
        // A new account's default nickname is a fixed prefix plus the phone from its eighth
        // character on, e.g. the last four digits of an 11-character number.
        assertEquals("学员" + phone.substring(7), text(edit, R.id.v4_et_profile_1));
        type(edit, R.id.v4_et_profile_1, "小新同学");
        click(edit, R.id.v4_btn_profile_next_1);
        runUntil("saved", edit::isFinishing);
        assertEquals("小新同学", V4AccountUtil.getLoginedAccount(edit).getNick_name());

        V4AccountUtil.logout(edit);
        // Logging out and back in reloads the account from the server, so this checks that the
        // server stored the name, not just the local copy.
        assertEquals("小新同学", V4AccountUtil.getLoginedAccount(login(phone, "secret123")).getNick_name());
    }

    @Test
    public void editDegreeOffersTheServersChoices() {
        String phone = newPhone();
        register(phone, "secret123");
        V4ProfileMineActivity mine = start(V4ProfileMineActivity.class);
        click(mine, R.id.v4_layout_profile_info_edu);
        Intent intent = nextStarted(mine);
        assertEquals(3, intent.getIntExtra("MODIFY_INDEX", -1));
        V4ProfileEditActivity edit = start(V4ProfileEditActivity.class, intent);
        // The degree buttons are filled from the server's list, so the test waits until the third
        // button exists and carries the expected label.
        runUntil("degree choices", () -> edit.findViewById(R.id.v4_btn_profile_edu_2) != null
                && "大专".equals(text(edit, R.id.v4_btn_profile_edu_2)));
        click(edit, R.id.v4_btn_profile_edu_2);
        runUntil("saved", edit::isFinishing);

        V4AccountUtil.logout(edit);
        V4Account account = V4AccountUtil.getLoginedAccount(login(phone, "secret123"));
        // The stored account keeps the chosen degree both as its code and as its label.
        assertEquals("2", account.getDegree());
        assertEquals("大专", account.getDegreeTxt());
    }

    @Test
    public void avatarFromAlbumIsClippedUploadedAndShown() throws Exception {
        String phone = newPhone();
        register(phone, "secret123");
        String before = V4AccountUtil.getLoginedAccount(app()).getAvatar();
        V4SettingActivity set = start(V4SettingActivity.class);
        click(set, R.id.edit_avatar);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_gallery);
        // The gallery entry starts AvatarClipActivity for a result with TYPE_ALBUM; the pending
        // request is kept so its result can be delivered back to settings later.
        ShadowActivity.IntentForResult toClip = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(AvatarClipActivity.TYPE_ALBUM, toClip.intent.getIntExtra("type", -1));

        AvatarClipActivity clip = start(AvatarClipActivity.class, toClip.intent);
        ShadowActivity.IntentForResult pick = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app().getCacheDir(), "album.png");
        // A 640 by 480 PNG written to the cache directory is returned to the clip screen as the
        // picked image's file URI.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(clip).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The right title-bar action clips and uploads; the screen finishes with RESULT_OK once
        // the upload is accepted.
        click(clip, R.id.titletxt_right_act);
        runUntil("upload", clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String after = V4AccountUtil.getLoginedAccount(clip).getAvatar();
        assertNotEquals(before, after);

        // The clip screen's result is handed back to settings by hand, which triggers the success
        // toast and reloads the avatar view.
        shadowOf(set).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        assertEquals("头像保存成功", ShadowToast.getTextOfLatestToast());
        runUntil("the avatar in settings", () -> uploaded(set.findViewById(R.id.v4_img_avatar)));
        V4AccountUtil.logout(set);
        assertEquals(after, V4AccountUtil.getLoginedAccount(login(phone, "secret123")).getAvatar());
        // the home screen's title bar and its drawer show it too
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("careers", () -> texts(major).contains("Web前端工程师"));
        click(major, R.id.tv_free_study);
        V4DrawerIndexActivity home = openHome(nextStarted(major));
        // The title bar and the drawer each hold a view with the same id, so each is looked up
        // inside its own container.
        runUntil("the avatar on home and in the drawer", () -> uploaded(home.findViewById(R.id.common_titlebar).findViewById(R.id.v4_img_avatar))
                && uploaded(home.findViewById(R.id.id_left_menu).findViewById(R.id.v4_img_avatar)));
    }

    /** The avatar view shows the uploaded picture (clipped to 360 wide), not the default avatar nor an emptied bitmap. */
    private static boolean uploaded(View avatar) {
        // A width of 360 tells the clipped upload from the default avatar, and the null-bitmap
        // check rejects a drawable whose bitmap has been emptied.
        Drawable d = ((ImageView) avatar).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && d.getIntrinsicWidth() == 360;
    }

    @Test
    public void bindPhoneToQqAccountWithSmsCode() {
        // LOGIN_TYPE QQ makes the third-party screen sign in and finish; the account starts with
        // no bound mobile.
        V4ThirdLoginActivity qq = start(V4ThirdLoginActivity.class,
                new Intent(app(), V4ThirdLoginActivity.class).putExtra("LOGIN_TYPE", "QQ"));
        runUntil("QQ login", qq::isFinishing);
        assertFalse(V4AccountUtil.getLoginedAccount(qq).isBindMobile());
        V4SettingActivity set = start(V4SettingActivity.class);
        V41BindPhoneActivity bind = open(set, R.id.bind_mobile, V41BindPhoneActivity.class);
        String phone = newPhone();
        type(bind, R.id.edit_phone_input_phonenum, phone);
        click(bind, R.id.btn_phone);
        // One input field takes the phone and then the code; the title changing is the sign that
        // the code step has started.
        runUntil("code step", () -> "请输入验证码".equals(text(bind, R.id.tv_edit_title)));

        String code = smsCode(phone);
        // Picks a code certain to differ from the real one, 111111 when the real code is 000000
        // and 000000 otherwise, so the refusal path runs.
        type(bind, R.id.edit_phone_input_phonenum, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btn_phone);
        runUntil("refusal", () -> bind.findViewById(R.id.tv_waring).isShown());
        assertTrue(texts(bind).contains("绑定失败"));
        assertEquals("绑定手机失败!", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.edit_phone_input_phonenum, code);
        click(bind, R.id.btn_phone);
        runUntil("bound", bind::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, V4AccountUtil.getLoginedAccount(bind).getMobile());

        // the server keeps it: the QQ account now comes back with the phone
        V4AccountUtil.logout(bind);
        // Reusing the first intent signs in as the same QQ account, which the server now returns
        // with the bound phone.
        V4ThirdLoginActivity again = start(V4ThirdLoginActivity.class, qq.getIntent());
        runUntil("QQ login", again::isFinishing);
        assertEquals(phone, V4AccountUtil.getLoginedAccount(again).getMobile());
    }

    /** The password screen reached from settings, for a new account with the given password. */
    private static V41ModifyPwdActivity modifyPwdScreen(String phone, String password) {
        // Registering first leaves the new account logged in, which is the account settings then
        // works on.
        register(phone, password);
        return open(start(V4SettingActivity.class), R.id.modify_password, V41ModifyPwdActivity.class);
    }

    /**
     * Every step of the password screen reuses one input field and one button.
     */
    private static void step(V41ModifyPwdActivity mod, String input) {
        type(mod, R.id.edit_input, input);
        click(mod, R.id.btn_phone);
    }

    @Test
    public void changePasswordInThreeSteps() {
        String phone = newPhone();
        V41ModifyPwdActivity mod = modifyPwdScreen(phone, "oldpass12");
        step(mod, "oldpass12");
        // Only the old-password step waits on the server; the new and confirmation steps are
        // judged at once, so their titles are asserted without waiting.
        runUntil("new password step", () -> "请输入新密码".equals(text(mod, R.id.tv_edit_title)));
        step(mod, "newpass34");
        assertEquals("确认新密码", text(mod, R.id.tv_edit_title));
        step(mod, "newpass34");
        runUntil("changed", mod::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

        V4AccountUtil.logout(mod);
        assertEquals(phone, V4AccountUtil.getLoginedAccount(login(phone, "newpass34")).getMobile());
    }

    @Test
    public void changePasswordRefusesWrongOldShortAndUnequalPasswords() {
        V41ModifyPwdActivity mod = modifyPwdScreen(newPhone(), "oldpass12");
        step(mod, "not-my-password");
        runUntil("refusal", () -> mod.findViewById(R.id.tv_waring).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", text(mod, R.id.tv_waring));
        step(mod, "oldpass12");
        runUntil("new password step", () -> "请输入新密码".equals(text(mod, R.id.tv_edit_title)));
        // Seven characters break the at-least-eight rule, and the screen stays on the new-password
        // step.
        step(mod, "short12");
        assertEquals("密码不能小于8位", text(mod, R.id.tv_waring));
        step(mod, "newpass34");
        // An unequal confirmation is refused and the screen stays open.
        step(mod, "newpass35");
        assertEquals("两次输入的密码不一致", text(mod, R.id.tv_waring));
        assertFalse(mod.isFinishing());
    }

    private static void installedVersion(String versionName) {
        // Overwrites the version name in Robolectric's package info, so the update check compares
        // the server's version with this one.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = versionName;
    }

    /** The shown dialog whose message contains the text, or null. */
    private static Dialog dialogWith(String text) {
        // Walks every dialog shown so far and skips those that are closed or have no message
        // TextView.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View msg = d.findViewById(R.id.dialog_txt_msg);
            if (d.isShowing() && msg instanceof TextView && ((TextView) msg).getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void homeOffersNewerVersion() {
        installedVersion("4.1.0");
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("careers", () -> texts(major).contains("Web前端工程师"));
        click(major, R.id.tv_free_study);
        V4DrawerIndexActivity home = start(V4DrawerIndexActivity.class, nextStarted(major));
        // The dialog is first found by its version text and then checked by its release notes.
        runUntil("update dialog", () -> dialogWith("V4.2.0") != null);
        Dialog update = dialogWith("1.修复已知问题\n2.优化视频播放体验");
        assertNotNull(update);
        // NEW_VERSION_42 is stored as true by the time the dialog is shown.
        assertEquals(true, SharedPreferencesUtil.getParam(app(), "NEW_VERSION_42", false));
        // not a forced update: the user may decline and stays on the home screen
        assertEquals("残忍拒绝", String.valueOf(((TextView) update.findViewById(R.id.dialog_btn_cancel)).getText()));
        clickIn(update, R.id.dialog_btn_cancel);
        assertFalse(update.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void settingsUpdateDownloadsTheServersPackage() {
        installedVersion("4.1.0");
        V4SettingActivity set = start(V4SettingActivity.class);
        click(set, R.id.setting_check_version);
        runUntil("update dialog", () -> dialogWith("V4.2.0") != null);
        clickIn(dialogWith("V4.2.0"), R.id.dialog_btn_ok);
        // Confirming hands the download to the system DownloadManager, and the first queued
        // request is checked for the server's package URL and the app's download path.
        DownloadManager.Request request = shadowOf((DownloadManager) set.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals("http://www.learnhub.example/download/app-4.2.0.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/eduapp/apk/app-4.2.0.apk"));
    }

    @Test
    public void settingsCheckUpdateOnLatestVersionSaysSo() {
        V4SettingActivity set = start(V4SettingActivity.class);
        // With the default installed version, settings shows 4.2.0 and the check finds nothing
        // newer, so no update dialog appears.
        assertEquals("当前版本V4.2.0", text(set, R.id.setting_about_desc));
        click(set, R.id.setting_check_version);
        runUntil("check result", () -> texts(set).contains("当前已是最新版本"));
        // dialogWith returns null when no open dialog's message contains the text.
        assertNull(dialogWith("现在更新吗"));
    }
}
