package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WebcastActivity;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v4.activities.LiveActivity;
import com.bridalia.app.v4.activities.OpenByWebActivity;
import com.bridalia.app.v4.activities.V4AllLiveActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4MyMeetingActivity;
import com.bridalia.app.v4.activities.V4OrderInfoActivity;
import com.bridalia.app.v4.activities.V4OrderLiveActivity;
import com.bridalia.app.v4.entity.V4Live;
import com.bridalia.app.v4.entity.V4Meeting;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Predicate;

/** Live / booking tab, book a one-to-one live session, booking detail, my class meetings. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    /** The live tab's list on the home screen, once filled from /v4/getClassMeetingList/. */
    private static ListView liveList(V4DrawerIndexActivity home, String tab) {
        View page = homeTab(home, tab);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.v4_lv_all_live)).getRefreshableView();
        runUntil("live list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.v4_lv_all_live).getVisibility()); // not the enrol offer
        return list;
    }

    /** Taps the first row whose item matches, as the list shows it; fails if there is none. */
    @SuppressWarnings("unchecked")
    private static <T> void tapRow(ListView list, Predicate<T> item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.test((T) list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps the view showing the text (or the clickable view holding it). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A booked time ("19:00 - 19:30") is drawn whole: its view holds all eight digit boxes of 20 dp. */
    private static void wholeTime(View time) {
        assertTrue(time.isShown() && time.getWidth() >= 8 * 20 * time.getResources().getDisplayMetrics().density);
    }

    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Books a session from the live tab's create row: the day at this place on the day wheel, at its first hour's
     * second time, with the question and a photo from the camera. Returns the session as the tab then lists it.
     */
    private static V4Live book(int day, String question) {
        payFirstCareer();
        V4DrawerIndexActivity home = openHome(0);
        tapRow(liveList(home, "约课"), (V4Live live) -> live.getId() == null);
        Intent create = nextStarted(home);
        assertEquals(V4OrderLiveActivity.class.getName(), create.getComponent().getClassName());
        V4OrderLiveActivity order = start(V4OrderLiveActivity.class, create);
        runUntil("free times", () -> "3".contentEquals(((TextView) order.findViewById(R.id.tv_count)).getText()));
        ((WheelView) order.findViewById(R.id.wv_day)).setCurrentItem(day);
        ((WheelView) order.findViewById(R.id.wv_min)).setCurrentItem(1);
        type(order, R.id.et_content, question);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, where the photo goes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(order, R.id.iv_camera);
        Intent camera = shadowOf(order).getNextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(order).receiveResult(camera, Activity.RESULT_OK, null);
        runUntil("photo upload", () -> texts(order).contains("<img src="));
        click(order, R.id.v4_btn_order);
        runUntil("booking", () -> dialogTexts().contains("预约成功"));
        String date = dialogTexts().replaceAll("(?s).*日期：(\\S+).*", "$1");
        String start = dialogTexts().replaceAll("(?s).*时间：(\\S+) - .*", "$1");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(order.isFinishing());

        ListView list = liveList(openHome(0), "约课");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            V4Live live = (V4Live) list.getAdapter().getItem(i);
            if (date.equals(live.getDatetime()) && start.equals(live.getStart_time())) {
                assertEquals(0, live.getStatus());
                return live;
            }
        }
        throw new AssertionError("booked session " + date + " " + start + " not listed");
    }

    @Test
    public void bookingTabListsSessionsAndOpensThem() {
        payFirstCareer();
        V4DrawerIndexActivity home = openHome(0);
        ListView list = liveList(home, "约课");
        assertNotNull(row(list, "李明"));
        assertNotNull(row(list, "已结束"));
        wholeTime(list.getChildAt(0).findViewById(R.id.time_view));
        tapRow(list, (V4Live live) -> "1".equals(live.getId()));
        Intent detail = nextStarted(home);
        assertEquals(V4OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(V4OrderInfoActivity.MEETING_ID));
        // the row after the coming sessions books a new one
        row(list, "+ 预约一对一直播").performClick();
        assertEquals(V4OrderLiveActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void classMeetingTabOpensLiveMeetingInWebcast() {
        // the second career (lps 3) lists its class's meetings instead of one-to-one sessions
        V4DrawerIndexActivity home = openHome(1);
        ListView list = liveList(home, "直播");
        assertNotNull(row(list, "第1次班会：学习方法分享"));
        wholeTime(list.getChildAt(0).findViewById(R.id.time_view));
        shadowOf(home).clearNextStartedActivities();
        tapRow(list, (V4Meeting m) -> m.getNick_name().equals("第1次班会：学习方法分享"));
        assertNull("an ended meeting opens nothing", shadowOf(home).getNextStartedActivity());
        tapRow(list, (V4Meeting m) -> m.getNick_name().equals("第2次班会：Java 答疑"));
        Intent cast = nextStarted(home);
        assertEquals(WebcastActivity.class.getName(), cast.getComponent().getClassName());
        CastInfoEntity info = (CastInfoEntity) cast.getSerializableExtra("CAST_OBJECT");
        assertEquals("webcast.example", info.getDomain());
        assertEquals("31415927", info.getRoom_num());
        assertEquals("201602", info.getJoin_pwd_client());
        // the room joins (Gensee stand-in); no teacher is broadcasting yet
        ActivityController<WebcastActivity> room = Robolectric.buildActivity(WebcastActivity.class, cast).setup();
        WebcastActivity webcast = room.get();
        runUntil("joined", () -> texts(webcast).contains("直播未开始"));
        // full screen: the room takes the rotation itself, the video gets the screen and the chat goes
        click(webcast, R.id.titlebtn_left_act);
        RuntimeEnvironment.setQualifiers("+land");
        room.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertSame(webcast, room.get());
        assertFalse(webcast.findViewById(R.id.layout_cast_im).isShown());
    }

    @Test
    public void bookSessionWithWheelPickers() {
        V4Live live = book(1, "想请老师帮我看一下 flex 布局的对齐问题");
        assertEquals("李明", live.getTeacher_name());

        // all sessions of the career (as home's live row opens it), which a pull-down reloads
        V4AllLiveActivity all = start(V4AllLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V4AllLiveActivity.class).putExtra("mCareerId", "11"));
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.v4_lv_all_live)).getRefreshableView();
        runUntil("all sessions", () -> row(rows, live.getStart_time()) != null);
        View pull = all.findViewById(R.id.v4_lv_all_live);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(texts(all).contains("正在刷新"));
        // the rows stay while it reloads, and the list view has been told of every change to them
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
        assertNotNull(row(rows, live.getStart_time()));
        runUntil("reloaded", () -> !texts(all).contains("正在刷新"));
        assertNotNull(row(rows, live.getStart_time()));
    }

    @Test
    public void bookingRefusesShortQuestion() {
        openHome(0);
        V4OrderLiveActivity order = start(V4OrderLiveActivity.class);
        runUntil("free times", () -> "3".contentEquals(((TextView) order.findViewById(R.id.tv_count)).getText()));
        type(order, R.id.et_content, "布局问题");
        click(order, R.id.v4_btn_order);
        assertEquals("问题长度必须大于15字", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogTexts().contains("预约成功"));
    }

    @Test
    public void bookingDetailJoinsAndCancels() {
        V4Live live = book(2, "想请老师讲讲 JavaScript 闭包的用法和坑");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), V4OrderInfoActivity.class)
                .putExtra(V4OrderInfoActivity.MEETING_ID, live.getId());
        V4OrderInfoActivity info = start(V4OrderInfoActivity.class, open);
        runUntil("detail", () -> texts(info).contains("等待中") && texts(info).contains("JavaScript 闭包"));
        CharSequence question = ((TextView) info.findViewById(R.id.tv_content)).getText();
        assertEquals(1, ((Spanned) question).getSpans(0, question.length(), ImageSpan.class).length); // the photo, once
        wholeTime(info.findViewById(R.id.time_view));

        // join: the live room with the session's room and token (Gensee stand-in)
        click(info, R.id.main_layout);
        Intent join = nextStarted(info);
        assertEquals(LiveActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(8, join.getStringExtra(LiveActivity.ROOM_NUMBER).length());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LiveActivity room = start(LiveActivity.class, join);
        runUntil("joined", () -> texts(room).contains("等待老师连接..."));

        // cancel for a personal reason
        click(info, R.id.tv_cancel);
        android.support.v7.app.AlertDialog reasons = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 1, 1);
        runUntil("cancelled", info::isFinishing);
        assertEquals("取消成功!", ShadowToast.getTextOfLatestToast());
        V4OrderInfoActivity again = start(V4OrderInfoActivity.class, open);
        runUntil("detail", () -> texts(again).contains("已取消"));
        assertEquals(View.GONE, again.findViewById(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void endedSessionIsRatedOnce() {
        login();
        // seed session 2 has ended without a rating
        Intent open = new Intent(RuntimeEnvironment.getApplication(), V4OrderInfoActivity.class)
                .putExtra(V4OrderInfoActivity.MEETING_ID, "2");
        V4OrderInfoActivity info = start(V4OrderInfoActivity.class, open);
        runUntil("detail", () -> texts(info).contains("已结束"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.et_evaluate).getVisibility());
        click(info, R.id.bt_evaluate);
        assertEquals("请打分!", ShadowToast.getTextOfLatestToast());
        ViewGroup stars = (ViewGroup) info.findViewById(R.id.ratingBar);
        stars.getChildAt(3).performClick();
        type(info, R.id.et_evaluate, "讲得很清楚");
        click(info, R.id.bt_evaluate);
        runUntil("rated", () -> info.findViewById(R.id.et_evaluate).getVisibility() == View.GONE);
        assertTrue(texts(info).contains("讲得很清楚"));
        // the rating is kept: the detail shows it read-only from now on
        V4OrderInfoActivity again = start(V4OrderInfoActivity.class, open);
        runUntil("detail", () -> texts(again).contains("讲得很清楚"));
        assertEquals(View.GONE, again.findViewById(R.id.bt_evaluate).getVisibility());
    }

    @Test
    public void myClassMeetingsOpenWebcastAndCareerInfo() {
        login();
        V4MyMeetingActivity mine = start(V4MyMeetingActivity.class);
        runUntil("meetings", () -> texts(mine).contains("集中解答 Java 基础中的问题"));
        String shown = texts(mine);
        assertTrue(shown.contains("认识同学和老师，了解学习安排"));
        assertTrue(shown.contains("已结束") && shown.contains("立即进入") && shown.contains("未开始"));
        tap(mine.getWindow().getDecorView(), "集中解答 Java 基础中的问题");
        Intent cast = nextStarted(mine);
        assertEquals(WebcastActivity.class.getName(), cast.getComponent().getClassName());
        CastInfoEntity info = (CastInfoEntity) cast.getSerializableExtra("CAST_OBJECT");
        assertEquals("webcast.learning.example", info.getDomain());
        assertEquals("31415927", info.getRoom_num());
        click(mine, R.id.check_info_button);
        Intent web = nextStarted(mine);
        assertEquals(OpenByWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.learnhub.example/wap/career/11/", web.getStringExtra(OpenByWebActivity.URL));
    }
}
