package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.activities.FriendProfileDetailActivity;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.bridalia.app.v4.activities.V4ClassDynMsgActivity;
import com.bridalia.app.v4.activities.V4CourseStoreActivity;
import com.bridalia.app.v4.activities.V4DownloadActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4FeedbackActivity;
import com.bridalia.app.v4.activities.V4FeedbackDetailActivity;
import com.bridalia.app.v4.activities.V4MessageActivity;
import com.bridalia.app.v4.activities.V4MyCareerActivity;
import com.bridalia.app.v4.activities.V4MyCollectionActivity;
import com.bridalia.app.v4.activities.V4MyFriendsActivity;
import com.bridalia.app.v4.activities.V4MyMeetingActivity;
import com.bridalia.app.v4.activities.V4PlayHistoryActivity;
import com.bridalia.app.v4.activities.V4RemindMsgActivity;
import com.bridalia.app.v4.activities.V4SystemMessageActivity;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The drawer menu, messages, feedback, my friends. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    /** Opens the screen the given activity started, checking its class. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    private static V4MessageActivity messages(V4DrawerIndexActivity home) {
        click(home, R.id.titlebtn_left_act);
        click(home, R.id.v4_menu_wdxx);
        return open(home, V4MessageActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        V4DrawerIndexActivity home = home();
        click(home, R.id.titlebtn_left_act);
        Object[][] items = {
                {R.id.v4_menu_wdxx, V4MessageActivity.class, "系统消息"},
                {R.id.v4_menu_kck, V4CourseStoreActivity.class, "推荐课程"},
                {R.id.v4_menu_lxxz, V4DownloadActivity.class, "离线下载"},
                {R.id.v4_menu_bfjl, V4PlayHistoryActivity.class, "播放记录"},
                {R.id.v4_menu_wdsc, V4MyCollectionActivity.class, "收藏"},
                {R.id.v4_menu_wdbh, V4MyMeetingActivity.class, "我的班会"},
                {R.id.v4_menu_wdkc, V4MyCareerActivity.class, "我的专业"},
                {R.id.v4_menu_setting, V4SettingActivity.class, "个人设置"},
                {R.id.v4_layout_avatar, V4SettingActivity.class, "个人设置"},
        };
        for (Object[] item : items) {
            click(home, (Integer) item[0]);
            @SuppressWarnings("unchecked")
            Activity screen = open(home, (Class<Activity>) item[1]);
            assertTrue(item[1] + " shows " + item[2], texts(screen).contains((String) item[2]));
        }
    }

    /** The drawer's friends screen shows friends, follows and fans with their counts; a tap opens a profile. */
    @Test
    public void myFriendsShowsEachListAndOpensAProfile() {
        V4DrawerIndexActivity home = home();
        click(home, R.id.titlebtn_left_act);
        click(home, R.id.v4_menu_wdhy);
        V4MyFriendsActivity friends = open(home, V4MyFriendsActivity.class);
        runUntil("the three lists", () -> texts(friends).contains("好友(1)") && texts(friends).contains("关注(2)")
                && texts(friends).contains("粉丝(2)"));
        ViewPager pager = friends.findViewById(R.id.vp_friends_detail);
        assertEquals("同桌小林 ", names(list(pager, "没有好友")));

        click(friends, R.id.friends_tab_title_2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("阿杰 同桌小林 ", names(list(pager, "没有关注")));
        click(friends, R.id.friends_tab_title_3);
        assertEquals(2, pager.getCurrentItem());
        ListView fans = list(pager, "没有粉丝");
        assertEquals("晓雯 同桌小林 ", names(fans));

        clickItem(fans, 0);
        FriendProfileActivity profile = open(friends, FriendProfileActivity.class);
        runUntil("the profile", () -> "晓雯".contentEquals(((TextView) profile.findViewById(R.id.me_name)).getText()));
        assertTrue(texts(profile), texts(profile).contains("关注 1"));

        // a friend's courses tab lists the career they study, and a tap opens its detail
        click(friends, R.id.friends_tab_title_1);
        clickItem(list(pager, "没有好友"), 0);
        FriendProfileActivity friend = open(friends, FriendProfileActivity.class);
        click(friend, R.id.my_course_tab_title);
        ListView careers = ((PullToRefreshListView) friend.findViewById(R.id.my_course_list)).getRefreshableView();
        runUntil("the friend's career", () -> careers.getChildCount() > 2); // after the list's two spacer rows
        clickItem(careers, 2);
        CareerDetailActivity career = open(friend, CareerDetailActivity.class);
        assertFalse(career.isFinishing());
        assertTrue(texts(career), texts(career).contains("Web前端工程师"));
    }

    /** Following a fan from their profile makes them a friend, and the friends screen reloads when shown again. */
    @Test
    public void followingAFanMakesAFriendUntilUnfollowed() {
        login();
        ActivityController<V4MyFriendsActivity> ctl = Robolectric.buildActivity(V4MyFriendsActivity.class).setup();
        V4MyFriendsActivity friends = ctl.get();
        runUntil("the lists", () -> texts(friends).contains("粉丝(2)"));
        FriendProfileDetailActivity detail = start(FriendProfileDetailActivity.class,
                new Intent(friends, FriendProfileDetailActivity.class).putExtra("TARGET_ID", 10004L));
        TextView follow = detail.findViewById(R.id.titletxt_right_act);
        runUntil("the fan's profile", () -> texts(detail).contains("晓雯") && "关注".contentEquals(follow.getText()));

        follow.performClick();
        runUntil("followed", () -> "取消关注".contentEquals(follow.getText()));
        ctl.pause().resume();
        runUntil("a new friend", () -> texts(friends).contains("好友(2)"));
        follow.performClick();
        runUntil("unfollowed", () -> "关注".contentEquals(follow.getText()));
        ctl.pause().resume();
        runUntil("one friend again", () -> texts(friends).contains("好友(1)"));

        // unfollowing the only friend empties the friends list, rows included
        FriendProfileDetailActivity friend = start(FriendProfileDetailActivity.class,
                new Intent(friends, FriendProfileDetailActivity.class).putExtra("TARGET_ID", 10002L));
        TextView unfollow = friend.findViewById(R.id.titletxt_right_act);
        runUntil("the friend's profile", () -> "取消关注".contentEquals(unfollow.getText()));
        unfollow.performClick();
        runUntil("unfollowed the friend", () -> "关注".contentEquals(unfollow.getText()));
        ctl.pause().resume();
        runUntil("no friend", () -> texts(friends).contains("好友(0)"));
        assertEquals("", names(list(friends.findViewById(R.id.vp_friends_detail), "没有好友")));
        unfollow.performClick();
        runUntil("followed again", () -> "取消关注".contentEquals(unfollow.getText()));
    }

    /** The list of the friends page (in the pager) whose empty hint is the given one. */
    private static ListView list(ViewPager pager, String emptyHint) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (emptyHint.contentEquals(((TextView) page.findViewById(R.id.empty_page_txt)).getText())) {
                return ((PullToRefreshListView) page.findViewById(R.id.lv_friends_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no page " + emptyHint);
    }

    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_name)).getText()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void messageListsShowEachKindFromServer() {
        V4MessageActivity hub = messages(home());

        click(hub, R.id.tv_study);
        V4RemindMsgActivity remind = open(hub, V4RemindMsgActivity.class);
        // other tests' bookings and questions add newer reminders above the seeded one: look through all rows
        ListView reminders = ((PullToRefreshListView)
                remind.findViewById(R.id.v4_lv_common)).getRefreshableView();
        runUntil("study reminders", () -> reminders.getAdapter() != null && row(reminders, "还有 1 天到期") != null);
        assertNull(row(reminders, "同桌小林"));

        click(hub, R.id.tv_class);
        V4ClassDynMsgActivity dyn = open(hub, V4ClassDynMsgActivity.class);
        runUntil("class news", () -> texts(dyn).contains("开始了任务“搭建第一个网页”"));
        assertTrue(texts(dyn).contains("同桌小林"));
        assertFalse(texts(dyn).contains("还有 1 天到期"));

        click(hub, R.id.tv_system_msg);
        V4SystemMessageActivity system = open(hub, V4SystemMessageActivity.class);
        runUntil("system messages", () -> texts(system).contains("欢迎来到示例学院，祝你学习愉快！"));
        assertTrue(texts(system).contains("系统将于周日凌晨维护一小时"));
    }

    @Test
    public void badgesShowPushedCountsAndClearWhenTheListIsOpened() {
        XGPushBuilder.getInstance().destroyXGPush(); // a fresh process: home registers for push
        V4DrawerIndexActivity home = home();
        TextView all = home.findViewById(R.id.v4_tv_msg_count);
        runUntil("push registration", () -> XGPushManager.pushTextMessage(home, "学习提醒", "任务快到期了", "{\"type\":1}"));
        assertTrue(XGPushManager.pushTextMessage(home, "班级动态", "同桌开始了新任务", "{\"type\":2}"));
        runUntil("home badge", () -> all.getVisibility() == View.VISIBLE && "2".contentEquals(all.getText()));

        V4MessageActivity hub = messages(home);
        TextView study = hub.findViewById(R.id.v4_tv_msg_count1);
        TextView classes = hub.findViewById(R.id.v4_tv_msg_count2);
        assertEquals("1", study.getText().toString());
        assertEquals("1", classes.getText().toString());
        assertEquals(View.VISIBLE, study.getVisibility());

        click(hub, R.id.tv_study);
        open(hub, V4RemindMsgActivity.class);
        runUntil("study badge cleared", () -> study.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, classes.getVisibility());
    }

    @Test
    public void feedbackRefusesBlankTextAndSendsItsKind() {
        V4MessageActivity hub = messages(home());
        click(hub, R.id.tv_mail);
        V4FeedbackActivity kinds = open(hub, V4FeedbackActivity.class);
        click(kinds, R.id.v4_btn_fb_zan);
        V4FeedbackDetailActivity detail = open(kinds, V4FeedbackDetailActivity.class);
        assertTrue(texts(detail).contains("32个赞"));

        int sent = serverLog().length();
        type(detail, R.id.v4_et_feedback, "   ");
        click(detail, R.id.v4_btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        String text = "课程很好 " + System.nanoTime();
        type(detail, R.id.v4_et_feedback, text);
        click(detail, R.id.v4_btn_submit);
        runUntil("feedback sent", detail::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        String log = serverLog().substring(sent);
        assertEquals("one request", log.indexOf("/v4/submitFeedback/"), log.lastIndexOf("/v4/submitFeedback/"));
        assertTrue(log, log.matches("(?s).*feedback \\(2\\) from \\d+: " + text + "\n.*"));
    }
}
