package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static com.bridalia.app.jobs.TaskJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.CommentItem;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.ForgetPasswordActivity;
import com.bridalia.app.v2.activities.LoginActivity;
import com.bridalia.app.v2.activities.RegisterActivity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4StudyProgress;
import com.bridalia.app.v4.utils.StudyProgressUtil;

import org.junit.After;
import io.vov.vitamio.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Play a course or task lesson, lesson comments, old login / register / forgot password, collect a lesson. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Before
    public void setUp() {
        reset();
        AccountUtil.removeAccount();
        V4DrawerIndexActivity.needRefreshTaskInfo = false;
        V4CourseActivity.needRefreshTaskInfo = false;
        // Robolectric decodes no media: the stand-in player reads each lesson video's length (seed durations) from here
        long[][] lengths = {{1001, 312}, {1002, 405}, {1004, 356}, {1006, 298}, {1011, 350}, {1012, 410}};
        for (long[] l : lengths) {
            ShadowMediaMetadataRetriever.addMetadata("http://www.learnhub.example/media/" + l[0] + ".mp4",
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(l[1] * 1000));
        }
    }

    /** The player's late replies (its lesson comments) reach its views in this test, not in the next one's set-up. */
    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void courseVideoPlaysAtChosenSpeedThenNextLesson() {
        login();
        CoursePlayingActivityVtm player = playCourse(101, "HTML5 入门");
        String shown = texts(player);
        assertTrue(shown, shown.contains("HTML 文档结构") && shown.contains("05:12") && shown.contains("李明"));
        // Home and back in the middle of the lesson
        VideoView video = player.findViewById(R.id.buffer);
        drag(player, 200_000);
        runUntil("seeked", () -> video.getCurrentPosition() >= 200_000
                && player.findViewById(R.id.tips_group).getVisibility() == View.GONE);
        playing.pause().stop();
        playing.restart().resume();

        // the plain share dialog offers the share targets alone
        click(player, R.id.control_share);
        Dialog share = dialogWith(R.id.share_to_qq);
        assertFalse(share.findViewById(R.id.tv_i_wanna_share).isShown());
        share.findViewById(R.id.share_to_qq).performClick();
        runUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // full screen turns the player landscape; it takes the rotation itself and shows speed and next
        click(player, R.id.video_player_size_small);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        playing.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertSame(player, playing.get());
        click(player, R.id.video_player_speed);
        assertEquals("2.0倍速", text(player, R.id.video_player_speed_1));
        click(player, R.id.video_player_speed_1);
        assertEquals("2.0倍速", text(player, R.id.video_player_speed));

        assertTrue(player.findViewById(R.id.video_player_next_small).isShown());
        click(player, R.id.video_player_next_small);
        runUntil("next lesson", () -> "常用标签与语义化".equals(text(player, R.id.v4_tv_name)));
        assertEquals("常用标签与语义化", text(player, R.id.curr_playing_lesson_title));
        waitPlaying(player);
        assertTrue(video.getCurrentPosition() < 5_000); // from its start

        // Wi-Fi drops, mobile data is left: with the settings switch never touched (off) the player stops and says so
        ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Intent drop = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                        NetworkInfo.State.DISCONNECTED));
        // Android hands a receiver the activity that registered it (Robolectric's broadcast gives the base context)
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(drop.getAction())) {
                w.getBroadcastReceiver().onReceive(player, drop);
            }
        }
        runUntil("mobile play refused", () -> texts(player).contains("已禁止使用移动网络播放"));
        // a lesson that was not downloaded can still be chosen then
        click(player, R.id.video_player_next_small);
        runUntil("next lesson without Wi-Fi", () -> !"常用标签与语义化".equals(text(player, R.id.v4_tv_name)));
    }

    @Test
    public void taskLessonWatchedPast95PercentCountsAsDone() {
        login();
        ActivityController<V4CourseActivity> task = Robolectric.buildActivity(V4CourseActivity.class,
                taskFromHome(12, "Java 入门")).setup();
        V4CourseActivity card = task.get();
        ViewGroup items = card.findViewById(R.id.v4_layout_recom_content);
        runUntil("task items", () -> items.getChildCount() > 2);
        assertNotEquals("已完成", itemState(card, "Java 语法入门"));
        ActivityController<CoursePlayingActivityVtm> playing = Robolectric.buildActivity(CoursePlayingActivityVtm.class,
                startItem(card, "Java 语法入门")).setup();
        CoursePlayingActivityVtm player = playing.get();
        task.pause().stop();
        waitPlaying(player);
        int lines = serverLogLines().length;
        drag(player, 340_000); // 97 % of 350 s
        // the player marks the task card for a reload once the server has taken the progress
        runUntil("progress sent", () -> tail(lines).contains("/v4/updateLesson/ -> 200") && V4CourseActivity.needRefreshTaskInfo);
        // it plays to the end; Home and back then plays the lesson again
        runUntil("lesson ended", () -> player.getString(R.string.vlc_course_complete).equals(text(player, R.id.tips_title)));
        playing.pause().stop();
        playing.restart().resume();
        waitPlaying(player);
        // back on the task card, it reloads and shows the lesson done
        task.restart().resume();
        runUntil("lesson done", () -> "已完成".equals(itemState(card, "Java 语法入门")));
    }

    @Test
    public void progressLeftUnsentIsSentWhenAScreenResumes() {
        login();
        // what the player keeps when /v4/updateLesson/ fails
        V4StudyProgress unsent = new V4StudyProgress();
        unsent.setUseritem_id("1012");
        unsent.setUpdate(false);
        StudyProgressUtil.addStudyProgress(RuntimeEnvironment.getApplication(), unsent);
        V4CourseActivity card = openCard(12, "Java 入门");
        runUntil("queue sent", () -> StudyProgressUtil.getStudyProgress(card).isEmpty());
        assertEquals("已完成", itemState(openCard(12, "Java 入门"), "面向对象"));
    }

    @Test
    public void commentWithEmojiThenReplyToIt() {
        login();
        CoursePlayingActivityVtm player = playCourse(102, "CSS3 布局实战");
        TextView count = player.findViewById(R.id.v4_tv_comment_count);
        runUntil("comments", () -> count.getText().length() > 0);
        int before = Integer.parseInt(count.getText().toString());

        type(player, R.id.edit_comment_content, "好");
        click(player, R.id.img_comment_send);
        assertEquals("请至少输入3个字哦", ShadowToast.getTextOfLatestToast());

        type(player, R.id.edit_comment_content, "盒模型讲得很清楚\uD83D\uDE0A");
        click(player, R.id.img_comment_send);
        runUntil("comment listed", () -> count.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        View mine = find(player.findViewById(R.id.v4_lv_comment), "盒模型讲得很清楚\uD83D\uDE0A");
        assertNotNull(texts(player), mine);
        // the emoji went to the server as its text code and is drawn back from it
        ListView list = ((PullToRefreshListView) player.findViewById(R.id.v4_lv_comment)).getRefreshableView();
        assertEquals("盒模型讲得很清楚\\ue056", ((CommentItem) list.getItemAtPosition(0)).getDesc());

        while (!(mine.getParent() instanceof ListView)) {
            mine = (View) mine.getParent();
        }
        mine.performClick();
        assertEquals("回复小禾:", ((TextView) player.findViewById(R.id.edit_comment_content)).getHint().toString());
        type(player, R.id.edit_comment_content, "补充：Padding 不含边框");
        click(player, R.id.img_comment_send);
        runUntil("reply listed", () -> count.getText().toString().equals(String.valueOf(before + 2)));
        // shown as typed, capitals kept
        assertNotNull(find(player.findViewById(R.id.v4_lv_comment), "小禾：回复小禾:补充：Padding 不含边框"));

        // a full first page (15 comments): scrolling to its end asks for more, and there are none
        for (int i = list.getAdapter().getCount(); i < 15; i++) {
            String c = count.getText().toString();
            type(player, R.id.edit_comment_content, "第" + i + "条评论");
            click(player, R.id.img_comment_send);
            runUntil("comment " + i, () -> !c.equals(count.getText().toString()));
        }
        runUntil("15 comments", () -> list.getAdapter().getCount() == 15);
        int lines = serverLogLines().length;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, list.getHeight() - 5, 0));
        for (int y = 1; y <= 10; y++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 30, MotionEvent.ACTION_MOVE, 50, list.getHeight() - 5 - y * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, list.getHeight() - 5 - 1000, 0));
        runUntil("next page", () -> tail(lines).contains("/v4/getLessonComments/"));
        settle();
        assertEquals(15, list.getAdapter().getCount()); // no "暂无评论" row under them
    }

    @Test
    public void collectAndUncollectWithTheHeart() {
        login();
        CoursePlayingActivityVtm player = playCourse(103, "JavaScript 基础");
        assertEquals("0", heart(player));
        click(player, R.id.control_collection);
        runUntil("collected", () -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", heart(playCourse(103, "JavaScript 基础")));

        CoursePlayingActivityVtm again = playCourse(103, "JavaScript 基础");
        click(again, R.id.control_collection);
        runUntil("uncollected", () -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", heart(playCourse(103, "JavaScript 基础")));
    }

    @Test
    public void loggedOutReplyOpensOldLoginThenCommentingIsOn() {
        CoursePlayingActivityVtm player = playCourse(101, "HTML5 入门");
        TextView input = player.findViewById(R.id.edit_comment_content);
        assertFalse(input.isEnabled());
        ListView comments = ((PullToRefreshListView) player.findViewById(R.id.v4_lv_comment))
                .getRefreshableView();
        View[] row = new View[1];
        runUntil("comments", () -> {
            for (int i = 0; i < comments.getChildCount(); i++) {
                if (comments.getChildAt(i).hasOnClickListeners()) {
                    row[0] = comments.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        forgetStarted();
        row[0].performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, toLogin.intent);
        type(login, R.id.edit_login_account, ACCOUNT);
        type(login, R.id.edit_login_password, "wrong-pass");
        click(login, R.id.btn_login);
        runUntil("refused", () -> texts(login).contains("账号或密码错误"));
        assertNull(AccountUtil.getLoginedAccount(login));

        type(login, R.id.edit_login_password, PASSWORD);
        click(login, R.id.btn_login);
        runUntil("logged in", login::isFinishing);
        assertEquals(ACCOUNT, AccountUtil.getLoginedAccount(login).getPhone());
        assertEquals(ACCOUNT, SharedPreferencesUtil.getParam(login, "ACCOUNT_USERNAME_CACHE", ""));
        shadowOf(player).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        assertTrue(input.isEnabled());
    }

    @Test
    public void oldRegisterByPhoneThenResetPassword() {
        String phone = "13700137001";
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("RESULT_CODE_FOR_LOGIN", 3));
        forgetStarted();
        click(login, R.id.titletxt_right_act);
        RegisterActivity register = start(RegisterActivity.class, nextStarted(login));
        type(register, R.id.edit_register_phone, ACCOUNT);
        click(register, R.id.btn_reg_by_phone);
        runUntil("taken number refused", () -> texts(register).contains("该手机号已注册"));
        type(register, R.id.edit_register_phone, phone);
        click(register, R.id.btn_reg_by_phone);
        runUntil("code step", () -> register.findViewById(R.id.layout_register_by_phone_step2).getVisibility() == View.VISIBLE);
        type(register, R.id.edit_register_code, smsCode(phone));
        click(register, R.id.btn_reg_by_phone);
        runUntil("password step", () -> register.findViewById(R.id.layout_register_by_phone_step3).getVisibility() == View.VISIBLE);
        type(register, R.id.edit_register_password, "newpass2016");
        type(register, R.id.edit_register_password_too, "newpass2016");
        click(register, R.id.btn_reg_by_phone);
        runUntil("registered", register::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(3, shadowOf(login).getResultCode()); // the player's reply-to-comment code, as by e-mail
        assertEquals(phone, AccountUtil.getLoginedAccount(register).getPhone());

        LoginActivity again = start(LoginActivity.class);
        forgetStarted();
        click(again, R.id.btn_login_forget_password);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(again));
        type(forget, R.id.edit_password_account, phone);
        click(forget, R.id.btn_password_next_tip1);
        runUntil("code step", () -> forget.findViewById(R.id.layout_password_tip2).getVisibility() == View.VISIBLE);
        String code = smsCode(phone);
        type(forget, R.id.edit_password_code, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.edit_password_newpwd, "reset2016pw");
        type(forget, R.id.edit_password_newpwd_too, "reset2016pw");
        click(forget, R.id.btn_password_next_tip2);
        runUntil("wrong code", () -> texts(forget).contains("验证码错误"));
        type(forget, R.id.edit_password_code, code);
        type(forget, R.id.edit_password_newpwd, "reset2016pw");
        type(forget, R.id.edit_password_newpwd_too, "reset2016pw");
        click(forget, R.id.btn_password_next_tip2);
        runUntil("reset", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码成功找回") != null);

        AccountUtil.logout(again);
        type(again, R.id.edit_login_account, phone);
        type(again, R.id.edit_login_password, "reset2016pw");
        click(again, R.id.btn_login);
        runUntil("login with the new password", again::isFinishing);
        assertEquals(phone, AccountUtil.getLoginedAccount(again).getPhone());
    }

    @Test
    public void oldRegisterByEmailLogsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("RESULT_CODE_FOR_LOGIN", 3));
        forgetStarted();
        click(login, R.id.titletxt_right_act);
        RegisterActivity register = start(RegisterActivity.class, nextStarted(login));
        type(register, R.id.edit_register_email, "reader@learnhub.example");
        type(register, R.id.edit_register_password_email_1, "mailpass2016");
        type(register, R.id.edit_register_password_email_2, "mailpass2016");
        click(register, R.id.btn_register_login_email);
        runUntil("registered", register::isFinishing);
        assertEquals("reader@learnhub.example", AccountUtil.getLoginedAccount(register).getEmail());
        // the login screen it came from hands the player its result and closes
        assertTrue(login.isFinishing());
        assertEquals(3, shadowOf(login).getResultCode());
    }

    // ---------------------------------------------------------------------------------------------

    /** The last player playCourse started, for the system's part (configuration changes). */
    private static ActivityController<CoursePlayingActivityVtm> playing;

    /** The player as the course store opens it (V4CourseStoreActivity: COURSE_OBJ), once its lesson plays. */
    private static CoursePlayingActivityVtm playCourse(long id, String name) {
        V4Course course = new V4Course();
        course.setCourse_id(id);
        course.setCourse_name(name);
        playing = Robolectric.buildActivity(CoursePlayingActivityVtm.class,
                new Intent(RuntimeEnvironment.getApplication(), CoursePlayingActivityVtm.class).putExtra("COURSE_OBJ", course)).setup();
        waitPlaying(playing.get());
        return playing.get();
    }

    private static void waitPlaying(CoursePlayingActivityVtm player) {
        // the length is shown once the video is opened, the buffering tip goes once it plays
        runUntil("playing", () -> !text(player, R.id.video_player_length_small).equals("00:00")
                && player.findViewById(R.id.tips_group).getVisibility() == View.GONE);
    }

    /** The user drags the seek bar's thumb to the given position. */
    private static void drag(CoursePlayingActivityVtm player, int position) {
        SeekBar bar = player.findViewById(R.id.video_player_seekbar_small);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(position);
        listener.onProgressChanged(bar, position, true);
        listener.onStopTrackingTouch(bar);
    }

    private static String heart(CoursePlayingActivityVtm player) {
        return String.valueOf(player.findViewById(R.id.control_collection_img).getContentDescription());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
