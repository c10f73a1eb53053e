/*
 * Tests the task flow, from the home screen's task map to a task card. The card's items open the
 * lesson player, a test paper or a project. Each project test goes on to upload, reply with a
 * camera photo, or list replies. setUp logs in afresh each time after removing the old account and
 * clearing the static refresh flags. The helpers chain together: taskFromHome finds a task row by
 * its visible text and taps it, openCard starts the card it opens, and startItem taps one of the
 * card's items. Before each tap, forgetStarted drains earlier intents, so nextStarted returns the
 * tap's own intent. Server side effects are checked in the server log: a line count is taken
 * before the action, and tail reads only what came after.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4ProjectDetailActivity;
import com.bridalia.app.v4.activities.V4ProjectReplyActivity;
import com.bridalia.app.v4.activities.V4TestActivity;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4Test;
import com.bridalia.app.v4.entity.V4Video;
import com.bridalia.app.v4.http.response.V4ResProjectDetail;
import com.bridalia.app.v4.thread.LoadHtmlThread;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Work through a task, take a task test, project practice (the known account's careers 11 and 12). */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void setUp() {
        reset();
        // The old account is removed before login() so the tests run as the freshly logged-in
        // account.
        AccountUtil.removeAccount();
        // a fresh process: no refresh left pending by an earlier test's screens
        V4DrawerIndexActivity.needRefreshTaskInfo = false;
        V4CourseActivity.needRefreshTaskInfo = false;
        login();
    }

    /** The player's late replies (its lesson comments) reach its views in this test, not in the next one's set-up. */
    @After
    public void tearDown() {
        settle();
    }

    /** Forgets screens started earlier (the login's next screen, the camera), so the next one read is the tap's. */
    static void forgetStarted() {
        // Each getNextStartedActivity call takes one intent off the application's queue, so the
        // empty loop empties it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void taskCardOpensLessonTestAndProject() {
        // Task "搭建第一个网页" on career 11's task map.
        V4CourseActivity card = openCard(11, "搭建第一个网页");
        String shown = texts(card);
        assertTrue(shown, shown.contains("HTML 文档结构") && shown.contains("时长:5:12"));
        assertTrue(shown, shown.contains("得分：66分") && shown.contains("项目成绩：A"));
        // "4/" and "4" must appear on consecutive lines of the card's text.
        assertTrue(shown, shown.contains("4/\n4"));

        // startItem drains earlier intents on every call, so the lesson, test and project intents
        // are each read from the same card on their own.
        Intent lesson = startItem(card, "HTML 文档结构");
        assertEquals(CoursePlayingActivityVtm.class.getName(), lesson.getComponent().getClassName());
        V4Video video = (V4Video) lesson.getSerializableExtra("VIDEO_OBJECT");
        assertEquals(1001, video.getLesson_id());
        assertTrue(video.getVideo_url(), video.getVideo_url().endsWith("/media/1001.mp4"));
        // The lesson intent carries both the video and the task item, 1111, as serialized extras.
        assertEquals(1111, ((V4Task) lesson.getSerializableExtra("TASK_OBJECT")).getItem_id());

        Intent test = startItem(card, "HTML 基础测验");
        assertEquals(V4TestActivity.class.getName(), test.getComponent().getClassName());
        // The test paper travels as a JSON string under TEST_JSON and is read with Gson, while the
        // project's extras below are JSON strings read with fastjson.
        V4Test paper = new Gson().fromJson(test.getStringExtra("TEST_JSON"), V4Test.class);
        assertEquals("HTML 基础测验", paper.getItem_name());
        assertEquals(3, paper.getPaper_detail().size());
        assertEquals(1113, ((V4Task) test.getSerializableExtra("TASK_OBJECT")).getItem_id());

        Intent project = startItem(card, "个人简历网页");
        assertEquals(V4ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
        V4ResProjectDetail detail = JSON.parseObject(project.getStringExtra("PROJECT_OBJECT"), V4ResProjectDetail.class);
        assertEquals("个人简历网页", detail.getData().getProject_info().getProject_name());
        assertEquals(1114, JSON.parseObject(project.getStringExtra("TASK_OBJECT"), V4Task.class).getItem_id());
        // The task extra carries the class id 1101 as well as the item id 1114.
        assertEquals(1101, JSON.parseObject(project.getStringExtra("TASK_OBJECT"), V4Task.class).getClass_id());
    }

    @Test
    public void takeTestSubmitAndSeeResult() {
        V4CourseActivity card = openCard(12, "Java 入门");
        V4TestActivity test = start(V4TestActivity.class, startItem(card, "Java 基础测验"));
        assertTrue(texts(test), texts(test).contains("第1题/3题"));
        View submit = test.findViewById(R.id.titletxt_right_act);
        // choose waits for the pager to move on after each answer; submit is enabled only once all
        // three questions are answered.
        choose(test, "B:4");
        choose(test, "C:def");
        assertFalse(submit.isEnabled());
        choose(test, "B:不可变");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Two right out of three is 66.6%, shown as 66, so the rate is cut, not rounded.
        Dialog result = waitDialog("正确率:66%");
        assertTrue(dialogTexts(result), dialogTexts(result).contains("答对 2 题，答错 1 题"));

        // "查看" reloads the paper from the server: now graded, read-only, with the counts and no submit
        result.findViewById(R.id.dialog_btn_cancel).performClick();
        // The reloaded paper shows the same counts as the dialog: 2 right, 1 wrong.
        TextView right = test.findViewById(R.id.v4_tv_right);
        runUntil("graded paper", () -> "2".equals(right.getText().toString()));
        assertEquals("1", ((TextView) test.findViewById(R.id.v4_tv_wrong)).getText().toString());
        assertEquals(View.INVISIBLE, submit.getVisibility());
    }

    @Test
    public void projectPcUploadAndReplyWithImage() throws Exception {
        V4CourseActivity card = openCard(11, "搭建第一个网页");
        V4ProjectDetailActivity project = start(V4ProjectDetailActivity.class, startItem(card, "个人简历网页"));
        String shown = texts(project);
        assertTrue(shown, shown.contains("个人简历网页") && shown.contains("李明") && shown.contains("非常出色！"));

        // upload from the PC: the server is told which project this account will upload
        int logLines = serverLogLines().length;
        click(project, R.id.fab_project_pc);
        // The dialog appears at once; the upload request is then awaited in the server log.
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("已同步到电脑端"));
        runUntil("snap upload", () -> tail(logLines).contains("/v4/snap_project_upload/ -> 200"));

        // reply with text and a photo from the camera
        click(project, R.id.ll_reply);
        Intent replyIntent = nextStarted(project);
        // TYPE "1" is the same type sent with the replies posted in the next test.
        assertEquals("1", replyIntent.getStringExtra("TYPE"));
        V4ProjectReplyActivity reply = start(V4ProjectReplyActivity.class, replyIntent);
        type(reply, R.id.et_content, "简历页面改好了");
        // The camera permission is granted first so the tap goes on to start the camera for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(reply, R.id.iv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A PNG is written at the EXTRA_OUTPUT path, as a camera would, and the result comes back
        // with null data, so the screen must read the file from the path it gave.
        writePhoto(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(reply).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TextView content = reply.findViewById(R.id.et_content);
        // The uploaded image's address is inserted into the reply text before it is sent.
        runUntil("image uploaded", () -> content.getText().toString().contains("/uploads/images/"));
        click(reply, R.id.titletxt_right_act);
        runUntil("reply sent", reply::isFinishing);
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

        // the project, opened again, lists the reply and shows its picture in the strip
        Intent again = startItem(card, "个人简历网页");
        View pics = start(V4ProjectDetailActivity.class, again).findViewById(R.id.rv_pic_list);
        assertTrue(pics.isShown() && pics.getHeight() > 0 && ((ViewGroup) pics).getChildCount() > 0);
        V4ResProjectDetail detail = JSON.parseObject(again.getStringExtra("PROJECT_OBJECT"), V4ResProjectDetail.class);
        String last = detail.getData().getReply_list().get(detail.getData().getReply_list().size() - 1).getContent();
        assertTrue(last, last.contains("简历页面改好了") && last.contains("<img src="));
        // The image address is cut out between the 5-character src=" and the closing "/>, and must
        // also appear in the project's image list.
        String image = last.substring(last.indexOf("src=\"") + 5, last.indexOf("\"/>"));
        assertTrue(detail.getData().getProject_info().getImg_list().contains(image));
        // After the reply the project's status is "2".
        assertEquals("2", detail.getData().getProject_info().getProject_status());
    }

    /** A text reply above a reply with a picture (its HTML loads on a thread): each row shows its own reply. */
    @Test
    public void projectRepliesKeepTheirRows() throws Exception {
        // A new account is registered so that the project's replies are only the two posted below.
        V4AccountUtil.logout(RuntimeEnvironment.getApplication());
        register(newPhone(), "secret123");
        // Task 111 is fetched first, then both replies go to item 1114, the project item of the
        // card.
        post("http://www.edu-app.example/v4/fetchTask/", "stagetask_id=111");
        String reply = "http://www.school.example/v4/replyProjectService/";
        post(reply, "type=1&stagetask_id=111&item_id=1114&comment=" + URLEncoder.encode("<p>先交文字版</p>", "UTF-8"));
        post(reply, "type=1&stagetask_id=111&item_id=1114&comment=" + URLEncoder.encode(
                "<p><img src=\"http://www.learnhub.example/uploads/work/page.png\"/></p><p>再交截图</p>", "UTF-8"));
        V4ProjectDetailActivity project = start(V4ProjectDetailActivity.class, startItem(openCard(11, "搭建第一个网页"), "个人简历网页"));
        // Waits until no LoadHtmlThread is alive, then idles the main looper so the results those
        // threads posted reach the rows.
        runUntil("the replies' pictures", () -> texts(project).contains("再交截图")
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof LoadHtmlThread));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(project), texts(project).contains("先交文字版"));
        // the list is as tall as its rows: the reply with the picture is not cut off after its text
        ListView replies = project.findViewById(R.id.lv_msg);
        // The picture reply is the list's last child; its bottom must lie within the list's
        // height.
        View pictureRow = replies.getChildAt(replies.getChildCount() - 1);
        assertTrue(texts(pictureRow), texts(pictureRow).contains("再交截图"));
        assertTrue(pictureRow.getBottom() + " > " + replies.getHeight(), pictureRow.getBottom() <= replies.getHeight());
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the home screen on a career and taps the task's row of the task map, as a user would. */
    static Intent taskFromHome(long careerId, String taskName) {
        // Only the career id is set; the home screen gets it as CAREER_OBJ.
        V41Career career = new V41Career();
        career.setCareer_id(careerId);
        V4DrawerIndexActivity home = start(V4DrawerIndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V4DrawerIndexActivity.class).putExtra("CAREER_OBJ", career));
        View[] row = new View[1];
        // The one-element array lets the lambda hand the found view back out.
        runUntil("task row " + taskName, () -> (row[0] = find(home.getWindow().getDecorView(), taskName)) != null);
        View v = row[0];
        // Climbs to the list row holding the text; the text must sit inside a ListView, or the
        // climb fails at the top of the tree.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        forgetStarted();
        // The tap goes to the first view in the row with a click listener, found depth first.
        clickable(v).performClick();
        Intent next = nextStarted(home);
        assertEquals(V4CourseActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static V4CourseActivity openCard(long careerId, String taskName) {
        V4CourseActivity card = start(V4CourseActivity.class, taskFromHome(careerId, taskName));
        ViewGroup cards = card.findViewById(R.id.v4_layout_recom_content);
        runUntil("task items", () -> cards.getChildCount() > 2);
        return card;
    }

    /** The start label of the task card's item ("已完成" once done). */
    static String itemState(V4CourseActivity card, String itemName) {
        // Empty when no view shows the name; otherwise the climb stops at the card container's
        // direct child, whose v4_tv_start label is returned.
        View item = find(card.findViewById(R.id.v4_layout_recom_content), itemName);
        if (item == null) {
            return "";
        }
        while (!(item.getParent() == card.findViewById(R.id.v4_layout_recom_content))) {
            item = (View) item.getParent();
        }
        return ((TextView) item.findViewById(R.id.v4_tv_start)).getText().toString();
    }

    /** Taps the start button of the task card's item and returns the screen it opens. */
    static Intent startItem(V4CourseActivity card, String itemName) {
        ViewGroup cards = card.findViewById(R.id.v4_layout_recom_content);
        // Direct children are compared by exact v4_tv_task_name text; the first match is tapped,
        // and no match fails with the card's whole text.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.v4_tv_task_name);
            if (name != null && itemName.equals(name.getText().toString())) {
                forgetStarted();
                cards.getChildAt(i).findViewById(R.id.v4_btn_start).performClick();
                return nextStarted(card);
            }
        }
        throw new AssertionError("no item " + itemName + " in\n" + texts(card));
    }

    private static void choose(V4TestActivity test, String option) {
        ViewPager pager = test.findViewById(R.id.v4_vp_common);
        // The page is noted before the tap; the wait ends when the pager moves past it, or at once
        // on the last page, which has nowhere to move.
        int page = pager.getCurrentItem();
        View[] found = new View[1];
        runUntil("option " + option, () -> (found[0] = find(pager, option)) != null);
        found[0].performClick();
        runUntil("next question", () -> pager.getCurrentItem() > page || page == pager.getAdapter().getCount() - 1);
    }

    private static Dialog waitDialog(String text) {
        Dialog[] d = new Dialog[1];
        // A later dialog can replace an earlier one, so the latest dialog is checked each time
        // until it shows the text.
        runUntil("dialog " + text, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && dialogTexts(d[0]).contains(text));
        return d[0];
    }

    private static String dialogTexts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Each TextView's text is followed by a line break, in depth-first order.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View find(View v, String text) {
        // Matches the whole text exactly, depth first, and returns the first hit or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View clickable(View v) {
        // The view itself wins over its children; otherwise the first descendant with a listener,
        // depth first, or null.
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickable(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void writePhoto(Uri target) throws Exception {
        // The parent folders are made first; the picture is a blank 32×32 bitmap saved as PNG.
        File file = new File(target.getPath());
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String[] serverLogLines() {
        return serverLog().split("\n");
    }

    static String tail(int from) {
        String[] lines = serverLogLines();
        // from is clamped to the log's size: with 8 lines, 10 gives an empty tail and -1 the whole
        // log.
        return String.join("\n", java.util.Arrays.copyOfRange(lines, Math.max(0, Math.min(from, lines.length)), lines.length));
    }
}
