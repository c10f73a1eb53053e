package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridalia.app.AppDriver;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WbShareActivity;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.OpenByWebActivity;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4MajorActivity;
import com.bridalia.app.v4.activities.V4MyCareerActivity;
import com.bridalia.app.v4.activities.V4PayActivity;
import com.bridalia.app.v4.activities.V4RegisterActivity;
import com.bridalia.app.v4.activities.V4TaskMapActivity;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Choose a major, home task map, share to unlock, full task map, my majors, web page. */
@RunWith(RobolectricTestRunner.class)
public class MajorAndHomeJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    /** Majors by direction from the server; intro, report and the career card open their screens. */
    @Test
    public void chooseCareerOpensIntroPayAndHome() {
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("majors", () -> texts(major).contains("Web前端工程师"));
        chooseMobileDirection(major);
        assertTrue(texts(major).contains("继续学习")); // has a class there

        click(major, R.id.tv_major_intro);
        Intent intro = opened(major, OpenByWebActivity.class);
        assertEquals("http://www.learnhub.example/wap/career/12/", intro.getStringExtra(OpenByWebActivity.URL));
        click(major, R.id.tv_report);
        Intent pay = opened(major, V4PayActivity.class);
        assertEquals("12", pay.getStringExtra(V4PayActivity.COURSE_ID));

        tapCenter(major.findViewById(R.id.gallery_view));
        Intent home = opened(major, V4DrawerIndexActivity.class);
        assertEquals(12, ((V41Career) home.getSerializableExtra("CAREER_OBJ")).getCareer_id());
        assertEquals(1, SharedPreferencesUtil.getParam(major, "10001_CURR_MAJOR_DIRECT", 0));
        assertTrue(major.isFinishing());
    }

    /** Major rules: a paid career hides intro and report; a career not open for payment hides report; the list reopens on the last career. */
    @Test
    public void paidOrClosedCareerHidesReport() {
        payFirstCareer();
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("majors", () -> texts(major).contains("Web前端工程师"));
        assertTrue(texts(major).contains("继续学习"));
        assertFalse(major.findViewById(R.id.tv_major_intro).isShown());
        assertFalse(major.findViewById(R.id.tv_report).isShown());
        chooseMobileDirection(major);
        View gallery = major.findViewById(R.id.gallery_view);
        tap(gallery, gallery.getWidth() - 2, gallery.getHeight() / 2f); // the next card: iOS, not open for payment
        runUntil("iOS chosen", () -> texts(major).contains("免费学习"));
        assertTrue(major.findViewById(R.id.tv_major_intro).isShown());
        assertFalse(major.findViewById(R.id.tv_report).isShown());

        // the list opens again on the career taken last, and its buttons act on that career
        click(major, R.id.tv_free_study);
        assertEquals(13, ((V41Career) opened(major, V4DrawerIndexActivity.class).getSerializableExtra("CAREER_OBJ")).getCareer_id());
        V4MajorActivity again = start(V4MajorActivity.class);
        runUntil("majors again", () -> texts(again).contains("iOS工程师"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the fan and the gallery come to rest
        assertTrue(texts(again).contains("免费学习"));
        click(again, R.id.tv_free_study);
        assertEquals(13, ((V41Career) opened(again, V4DrawerIndexActivity.class).getSerializableExtra("CAREER_OBJ")).getCareer_id());
    }

    /** Home shows the career's task map; the title dropdown (my classes) switches career; a task opens its card. */
    @Test
    public void homeShowsTaskMapAndSwitchesCareer() {
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("majors", () -> texts(major).contains("Web前端工程师"));
        V4DrawerIndexActivity home = openHome(major);
        runUntil("task map", () -> texts(home).contains("搭建第一个网页"));
        assertTrue(texts(home).contains("HTML 与 CSS") && texts(home).contains("CSS 页面布局"));

        taskPic(home, "搭建第一个网页").performClick();
        Intent card = opened(home, V4CourseActivity.class);
        V4Task task = (V4Task) card.getSerializableExtra("TASK_OBJECT");
        assertEquals(111, task.getStage_task_id());
        assertEquals(1101, task.getClass_id());
        V4Task current = new Gson().fromJson((String) SharedPreferencesUtil.getParam(home, "10001_CURR_TASK", ""), V4Task.class);
        assertEquals(1101, current.getClass_id());

        // the title's dropdown (my classes): its first entry opens the major list, the others switch career
        View all = dropdown(home).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(all).contains("全部职业"));
        tapCenter(all);
        opened(home, V4MajorActivity.class);
        tapCenter(dropdown(home).findViewHolderForAdapterPosition(2).itemView);
        runUntil("Android map", () -> texts(home).contains("Java 入门"));
        assertTrue(texts(home).contains("Android工程师"));
        V41Career saved = new Gson().fromJson((String) SharedPreferencesUtil.getParam(home, "10001_CURR_CAREER", ""), V41Career.class);
        assertEquals(12, saved.getCareer_id());
    }

    /** A new student fetches the first task, finishes it, fetches the next and unlocks it by a QQ share. */
    @Test
    public void fetchTaskThenShareByQqUnlocksIt() throws Exception {
        V4DrawerIndexActivity home = newStudentOnAndroidHome();
        taskPic(home, "界面开发").performClick();
        assertEquals("请先完成前面的任务", ShadowToast.getTextOfLatestToast());

        taskPic(home, "Java 入门").performClick();
        Dialog fetched = dialogWith(R.id.dialog_btn_cancel);
        String shown = texts(fetched);
        assertTrue(shown, shown.contains("Java 入门") && shown.contains("建议4天内完成") && shown.contains("Java 语法入门"));
        fetched.findViewById(R.id.dialog_btn_cancel).performClick(); // "开始任务"
        Intent card = opened(home, V4CourseActivity.class);
        assertEquals(121, ((V4Task) card.getSerializableExtra("TASK_OBJECT")).getStage_task_id());
        runUntil("task started", () -> rowTexts(home, "Java 入门").contains("进行中"));

        finishJavaTask();
        V4DrawerIndexActivity.needRefreshTaskInfo = true;
        homeCtl.pause().resume();
        runUntil("next task fetchable", () -> rowTexts(home, "界面开发").contains("点击领取任务"));
        taskPic(home, "界面开发").performClick();
        dialogWith(R.id.dialog_btn_cancel).findViewById(R.id.dialog_btn_cancel).performClick();
        runUntil("share bar", () -> home.findViewById(R.id.layout_share).isShown());
        taskPic(home, "界面开发").performClick();
        Dialog share = dialogWith(R.id.tv_i_wanna_share);
        assertTrue(texts(share).contains("我要报名"));
        share.findViewById(R.id.tv_i_wanna_share).performClick();
        share.findViewById(R.id.share_to_qq).performClick();
        runUntil("unlocked", () -> "任务解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        runUntil("share bar gone", () -> !home.findViewById(R.id.layout_share).isShown());
        assertTrue(rowTexts(home, "界面开发").contains("进行中"));
    }

    /** By WeChat, on a device with WeChat: a share the user cancels leaves the task locked, a done share unlocks it. */
    @Test
    public void wechatShareUnlocksTask() throws Exception {
        V4DrawerIndexActivity home = homeWithNextTaskFetchable();
        taskPic(home, "界面开发").performClick();
        dialogWith(R.id.dialog_btn_cancel).findViewById(R.id.dialog_btn_cancel).performClick();
        runUntil("share bar", () -> home.findViewById(R.id.layout_share).isShown());
        installWeChat();

        WXAPIFactory.setTestCancelNextShare();
        shareByWeChat(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.layout_share).isShown());
        shareByWeChat(home);
        runUntil("unlocked", () -> "任务解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        runUntil("share bar gone", () -> !home.findViewById(R.id.layout_share).isShown());
    }

    /** A new student's Android home once the first task is done (fetching and finishing it are covered above). */
    private V4DrawerIndexActivity homeWithNextTaskFetchable() throws Exception {
        V4DrawerIndexActivity home = newStudentOnAndroidHome();
        post("http://www.edu-app.example/v4/fetchTask/", "stagetask_id=121");
        finishJavaTask();
        V4DrawerIndexActivity.needRefreshTaskInfo = true;
        homeCtl.pause().resume();
        runUntil("next task fetchable", () -> rowTexts(home, "界面开发").contains("点击领取任务"));
        return home;
    }

    /** Taps the locked task's picture and shares to a WeChat chat; WeChat answers on the app's callback screen. */
    private static void shareByWeChat(V4DrawerIndexActivity home) {
        while (shadowOf(home).getNextStartedActivity() != null) { // screens the fetch opened
        }
        taskPic(home, "界面开发").performClick();
        Dialog share = dialogWith(R.id.tv_i_wanna_share);
        share.findViewById(R.id.tv_i_wanna_share).performClick();
        share.findViewById(R.id.share_to_wx).performClick();
        Intent answer = nextStarted(home);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(start(WXEntryActivity.class, answer).isFinishing());
    }

    /** From the task card: a Weibo share unlocks the next task and opens the full map, which starts class. */
    @Test
    public void cardShareByWeiboOpensFullTaskMap() throws Exception {
        V4DrawerIndexActivity home = homeWithNextTaskFetchable();
        taskPic(home, "Java 入门").performClick();
        V4CourseActivity card = start(V4CourseActivity.class, nextStarted(home));
        V4DrawerIndexActivity.needRefreshTaskInfo = true; // as the card's test, submitted (V4TestActivity), leaves it

        Dialog share = dialogWith(R.id.tv_i_wanna_share);
        share.findViewById(R.id.tv_i_wanna_share).performClick();
        share.findViewById(R.id.share_to_weibo).performClick();
        Intent weibo = opened(card, WbShareActivity.class);
        start(WbShareActivity.class, weibo);
        Intent map = opened(card, V4TaskMapActivity.class);
        assertEquals(12, ((V4Career) map.getSerializableExtra("CAREER_OBJ")).getCareer_id());

        V4TaskMapActivity full = start(V4TaskMapActivity.class, map);
        runUntil("full map", () -> texts(full).contains("继续任务"));
        assertEquals("1/", ((TextView) full.findViewById(R.id.v4_tv_map_tab_2)).getText().toString()); // tasks done
        assertEquals("2", ((TextView) full.findViewById(R.id.v4_tv_map_tab_22)).getText().toString());
        assertTrue(texts(full).contains("完成任务"));
        // the stats sit over the list's top, which is padded by their height once they are laid out
        runUntil("list padded", () -> ((View) full.findViewById(R.id.v4_lv_task_map)).getPaddingTop() > 0);
        runUntil("the task rows", () -> texts(full.findViewById(R.id.v4_lv_task_map)).contains("界面开发"));
        assertFalse(full.findViewById(R.id.v4_btn_map_buy).isShown());
        fingerOn(full, R.id.v4_tv_name); // "继续任务"
        Intent back = opened(full, V4DrawerIndexActivity.class);
        assertTrue(full.isFinishing());
        V4DrawerIndexActivity next = AppDriver.openHome(back);
        runUntil("the new home's task map", () -> texts(next).contains("界面开发"));
    }

    /** A career the student has no class in offers the consult line, which opens the dialer. */
    @Test
    public void fullMapOfCareerWithoutClassDialsConsultLine() {
        login();
        V4Career ios = new Gson().fromJson("{\"career_id\":13,\"career_name\":\"iOS工程师\"}", V4Career.class);
        V4TaskMapActivity full = start(V4TaskMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V4TaskMapActivity.class).putExtra("CAREER_OBJ", ios));
        runUntil("full map", () -> texts(full).contains("免费开始任务"));
        assertTrue(texts(full).contains("未报名"));
        click(full, R.id.v4_btn_map_buy);
        Intent dial = nextStarted(full);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + full.getString(R.string.txt_consult_tel)), dial.getData());
    }

    /** My majors from the drawer menu lists the student's careers; a card opens home on it. */
    @Test
    public void myMajorsListsClassesAndOpensHome() {
        payFirstCareer();
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        click(major, R.id.v4_menu_wdkc);
        Intent mine = opened(major, V4MyCareerActivity.class);
        V4MyCareerActivity my = start(V4MyCareerActivity.class, mine);
        runUntil("my majors", () -> texts(my).contains("Web前端工程师"));
        assertTrue(texts(my).contains("继续学习"));
        assertFalse(my.findViewById(R.id.tv_report).isShown()); // paid
        assertTrue(((ViewGroup) my.findViewById(R.id.gallery_view)).getChildAt(0) instanceof CardView);
        tapCenter(my.findViewById(R.id.gallery_view));
        Intent home = opened(my, V4DrawerIndexActivity.class);
        assertEquals(11, ((V41Career) home.getSerializableExtra("CAREER_OBJ")).getCareer_id());
    }

    /** My majors for a new learner who took "免费学习" and has no class yet: My majors opens with no career to choose. */
    @Test
    public void myMajorsOfLearnerWithoutClassOpensEmpty() {
        register(newPhone(), "secret123");
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("careers", () -> "免费学习".contentEquals(((TextView) major.findViewById(R.id.tv_free_study)).getText()));
        click(major, R.id.tv_free_study);
        V4DrawerIndexActivity home = AppDriver.openHome(nextStarted(major));
        click(home, R.id.v4_menu_wdkc);
        V4MyCareerActivity my = start(V4MyCareerActivity.class, opened(home, V4MyCareerActivity.class));
        Dialog loading = ShadowDialog.getLatestDialog();
        runUntil("my majors", () -> !loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the gallery's scroll to the last choice ends
        assertEquals(0, ((ViewGroup) my.findViewById(R.id.gallery_view)).getChildCount());
        tapCenter(my.findViewById(R.id.gallery_view)); // nothing to open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(my.isFinishing());
        // no career chosen: its buttons stay hidden
        for (int id : new int[] {R.id.tv_major_intro, R.id.tv_free_study, R.id.tv_report}) {
            assertFalse(my.findViewById(id).isShown());
        }
    }

    /**
     * My majors without an account: the screen sends the user to log in and closes. With a session the server has
     * ended, it sends the user to log in and stays, its gallery empty, and takes a touch.
     */
    @Test
    public void myMajorsAsksForLoginWhenLoggedOut() throws Exception {
        V4MyCareerActivity my = start(V4MyCareerActivity.class);
        Intent next = opened(my, V4LoginActivity.class);
        assertTrue(next.getBooleanExtra("IS_AUTHORIZATION", false));
        assertTrue(my.isFinishing());

        login();
        post("http://www.learnhub.example/v4/logout/", "");
        V4MyCareerActivity expired = start(V4MyCareerActivity.class);
        runUntil("login screen", () -> { Intent i = shadowOf(expired).getNextStartedActivity();
            return i != null && i.getBooleanExtra("IS_AUTHORIZATION", false); });
        tapCenter(expired.findViewById(R.id.gallery_view));
        assertFalse(expired.isFinishing());
    }

    /** A career's intro opens in the web page screen, which loads that career's page. */
    @Test
    public void careerIntroPageShowsTheCareer() throws Exception {
        login();
        V4MajorActivity major = start(V4MajorActivity.class);
        runUntil("majors", () -> texts(major).contains("Web前端工程师"));
        chooseMobileDirection(major);
        click(major, R.id.tv_major_intro);
        OpenByWebActivity web = start(OpenByWebActivity.class, opened(major, OpenByWebActivity.class));
        String url = shadowOf((WebView) web.findViewById(R.id.out_webview)).getLastLoadedUrl();
        assertEquals("http://www.learnhub.example/wap/career/12/", url);
        try (InputStream in = new URL(url).openStream()) { // the page the web view gets, through the JVM's settings
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>Android工程师</title>") && page.contains("Java 基础到 Android 界面开发"));
        }
        assertEquals(0, web.findViewById(R.id.common_titlebar).getTop()); // the title bar heads the page
        fingerOn(web, R.id.titlebtn_left_act);
        runUntil("back", web::isFinishing);
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<V4DrawerIndexActivity> homeCtl;

    /** A new student (registered through the app) on the Android career's home, its task map shown. */
    private V4DrawerIndexActivity newStudentOnAndroidHome() {
        V4RegisterActivity reg = register(newPhone(), "secret88");
        V4MajorActivity major = start(V4MajorActivity.class, nextStarted(reg));
        runUntil("majors", () -> texts(major).contains("Web前端工程师"));
        chooseMobileDirection(major);
        V4DrawerIndexActivity home = openHome(major);
        runUntil("task map", () -> texts(home).contains("点击领取任务"));
        return home;
    }

    /** Taps the second direction card (移动开发) of the major list. */
    private static void chooseMobileDirection(V4MajorActivity major) {
        View fan = major.findViewById(R.id.fan_card_listview);
        tap(fan, fan.getWidth() * 0.7f, fan.getHeight() / 2f);
        runUntil("mobile careers", () -> texts(major).contains("Android工程师"));
    }

    /** Taps the career card in the middle and starts home with the intent the major list builds. */
    private V4DrawerIndexActivity openHome(V4MajorActivity major) {
        tapCenter(major.findViewById(R.id.gallery_view));
        homeCtl = Robolectric.buildActivity(V4DrawerIndexActivity.class, nextStarted(major)).setup();
        return homeCtl.get();
    }

    /** The lessons and the test of "Java 入门", done on their own screens (other jobs). */
    private void finishJavaTask() throws Exception {
        post("http://www.courses.example/v4/updateLesson/", "useritem_id=1011");
        post("http://www.courses.example/v4/updateLesson/", "useritem_id=1012");
        post("http://www.course-site.example/v4/submitExamAnswer/", "stagetask_id=121&item_id=1213&paper="
                + URLEncoder.encode("{\"301\":\"B\",\"302\":\"A\",\"303\":\"B\"}", "UTF-8"));
    }

    /** The picture (the tap target) of the task row with this name on the task map. */
    private static View taskPic(Activity activity, String taskName) {
        View row = find(activity.getWindow().getDecorView(), taskName);
        assertNotNull("no row " + taskName, row);
        return row.findViewById(R.id.v4_img_task_pic_layout);
    }

    private static String rowTexts(Activity activity, String taskName) {
        View row = find(activity.getWindow().getDecorView(), taskName);
        return row == null ? "" : texts(row);
    }

    /** The innermost view holding a task-name text with exactly this text, climbed to its list row. */
    private static View find(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.v4_tv_task_name && name.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), name);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The next screen started, checked to be of the given class. */
    private static Intent opened(Activity from, Class<? extends Activity> cls) {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the home title and returns the career dropdown once /v4/getMyClass/ has answered. */
    private static RecyclerView dropdown(V4DrawerIndexActivity home) {
        runUntil("my classes", () -> { click(home, R.id.titletxt_center_act);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing(); });
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rc_square_course_list);
        runUntil("dropdown", () -> list.findViewHolderForAdapterPosition(2) != null);
        return list;
    }

    /** A finger on the middle of the view, dispatched from the window as a touch is. */
    private static void fingerOn(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void tapCenter(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }
}
