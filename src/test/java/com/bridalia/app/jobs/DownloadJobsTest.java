/*
 * Drives offline downloading under Robolectric. It covers starting downloads from the course
 * player and the stage-task screen, the offline library with its storage bar and two tabs, the
 * per-course download list with its mobile-data rule, edit and delete, and the low-storage
 * warning. Every download goes through DownloadService's DownloadManager, so each test finds its
 * files by owner id, DownloadType and save path and waits for FINISHED through awaitFinished.
 * Saved files are compared byte for byte with what the same media URL serves. Storage figures come
 * from ShadowStatFs stats registered on external storage before the library opens.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v4.activities.V4CourseActivity;
import com.bridalia.app.v4.activities.V4CourseStoreActivity;
import com.bridalia.app.v4.activities.V4DownloadActivity;
import com.bridalia.app.v4.activities.V4DownloadListActivity;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.entity.V4Video;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Download lessons for offline, offline library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Media base URL: a lesson's file is this prefix plus the lesson id and .mp4, so lesson 1005
     * gives MEDIA + "1005.mp4".
     */
    private static final String MEDIA = "http://www.learnhub.example/media/";

    @Before
    public void setUp() {
        reset();
    }

    /** The player's late replies (its lesson comments) reach its views in this test, not in the next one's set-up. */
    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void playerDownloadsTheChosenLessonToAFile() throws Exception {
        // Index 1 opens the second recommended course card of the store.
        CoursePlayingActivityVtm player = start(CoursePlayingActivityVtm.class, courseFromStore(1));
        runUntil("lesson list", () -> texts(player).contains("盒模型"));
        click(player, R.id.control_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lessons = dialog.findViewById(R.id.v4_lv_download);
        // Row 1 of the dialog's lesson list is chosen, which the assertions below tie to lesson
        // 1005 of course 102.
        clickItem(lessons, 1);
        dialog.findViewById(R.id.v4_btn_down).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());

        // Course downloads are saved in a folder named after the course, with the lesson label as
        // the file name.
        File file = video("CSS3 布局实战", "Flex 布局");
        DownloadInfo info = awaitFinished(102, DownloadType.COURSE, file);
        assertEquals(MEDIA + "1005.mp4", info.getUrl());
        assertArrayEquals(fetch(info.getUrl()), Files.readAllBytes(file.toPath()));
        // The download's extra is the course as JSON, so its owner can be read back with Gson.
        assertEquals(102, new Gson().fromJson(info.getExtra(), V4Course.class).getCourse_id());

        // the next time the lesson is marked as downloaded
        click(player, R.id.control_download);
        // The lesson list from the first opening is read again, and only the downloaded row 1 now
        // reports isDown.
        assertTrue(((V4Video) lessons.getItemAtPosition(1)).isDown());
        assertFalse(((V4Video) lessons.getItemAtPosition(0)).isDown());
    }

    @Test
    public void taskVideosDownloadIntoTheStageTaskFolder() throws Exception {
        login();
        V4CourseActivity course = start(V4CourseActivity.class, taskIntent());
        runUntil("task info", () -> texts(course).contains("HTML 文档结构"));
        click(course, R.id.titlebtn_right_down);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking all before starting takes both videos of the task in one go.
        dialog.findViewById(R.id.v4_tv_check_all).performClick();
        dialog.findViewById(R.id.v4_btn_down).performClick();

        // Task downloads go into a folder named after the stage task id, here 111, not after a
        // course name.
        File first = video("111", "HTML 文档结构");
        File second = video("111", "常用标签与语义化");
        DownloadInfo info = awaitFinished(111, DownloadType.QUESTBALL, first);
        awaitFinished(111, DownloadType.QUESTBALL, second);
        assertArrayEquals(fetch(MEDIA + "1001.mp4"), Files.readAllBytes(first.toPath()));
        assertArrayEquals(fetch(MEDIA + "1002.mp4"), Files.readAllBytes(second.toPath()));
        // Here the extra is the task info JSON, which carries the stage task id.
        assertTrue(info.getExtra().contains("\"stagetask_id\":111"));
        // Starting the downloads also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** After the task screen reloads its task, the reopened download dialog takes the video tapped in it. */
    @Test
    public void taskDownloadDialogTakesTheTappedVideoAfterAReload() throws Exception {
        login();
        // Built through a controller so the screen can be paused and resumed below, which a plain
        // start would not allow.
        ActivityController<V4CourseActivity> ctl = Robolectric.buildActivity(V4CourseActivity.class, taskIntent()).setup();
        V4CourseActivity course = ctl.get();
        runUntil("task info", () -> texts(course).contains("HTML 文档结构"));
        click(course, R.id.titlebtn_right_down);
        // The dialog is opened and closed once before the reload, so the one checked below is a
        // reopened dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.v4_img_close).performClick();
        int from = serverLog().length();
        // The static flag asks the screen to fetch its task again on resume, and the log mark
        // taken just before lets the wait see only that new getTaskInfo call.
        V4CourseActivity.needRefreshTaskInfo = true;
        ctl.pause().resume();
        runUntil("task info again", () -> serverLog().substring(from).contains("/v4/getTaskInfo/ -> 200"));

        click(course, R.id.titlebtn_right_down);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView videos = dialog.findViewById(R.id.v4_lv_download);
        // The row view is built from the adapter and passed with position 0, so the click reaches
        // the list's item listener as a tap on the first video would.
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        dialog.findViewById(R.id.v4_btn_down).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // the download is removed again: another test downloads this lesson afresh
        manager().removeDownload(awaitFinished(111, DownloadType.QUESTBALL, video("111", "HTML 文档结构")), true);
    }

    @Test
    public void offlineLibraryListsACourseDownloadAndPlaysIt() throws Exception {
        // ShadowStatFs uses 4096-byte blocks: 4194304 blocks make 16 GiB in all, and 2097152 free
        // blocks make 8 GiB, which is the text checked below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
        File file = video("JavaScript 基础", "变量与类型");
        download(course(103, "JavaScript 基础"), 103, "1006", file, DownloadType.COURSE);

        V4DownloadActivity library = start(V4DownloadActivity.class);
        TextView space = library.findViewById(R.id.tv_space_used);
        runUntil("storage bar", () -> space.getText().length() > 0);
        assertEquals("手机存储： 总空间 16G / 剩余 8G", space.getText().toString());
        // half used: the bar's own colour shows, nothing drawn over it
        ImageView bar = library.findViewById(R.id.iv_space_used);
        // With half the space used, no image is drawn over the bar, and its background colour is
        // v4_green.
        assertNull(bar.getDrawable());
        assertEquals(library.getResources().getColor(R.color.v4_green), ((ColorDrawable) bar.getBackground()).getColor());
        ((TabLayout) library.findViewById(R.id.download_tablayout)).getTabAt(1).select();
        GridView grid = page(library, 1).findViewById(R.id.v4_download_grid);
        // The cell is found by course id rather than by position, so other downloads in the grid
        // don't shift it.
        View cell = cell(grid, o -> ((V4Course) o).getCourse_id() == 103);
        assertEquals("已下载1个章节", ((TextView) cell.findViewById(R.id.v4_tv_complete_1)).getText().toString());
        cell.performClick();

        V4DownloadListActivity list = start(V4DownloadListActivity.class, nextStarted(library));
        View row = ((ListView) list.findViewById(R.id.lv_download)).getChildAt(0);
        assertEquals("变量与类型", ((TextView) row.findViewById(R.id.download_label)).getText().toString());
        assertEquals("已完成", ((TextView) row.findViewById(R.id.download_state)).getText().toString());
        tap(row.findViewById(R.id.v4_layout_content));
        Intent play = nextStarted(list);
        // The player gets the chosen download as DownloadInfo JSON plus the whole list as a
        // string; the save path must be the file downloaded above.
        DownloadInfo chosen = new Gson().fromJson(play.getStringExtra("download_info"), DownloadInfo.class);
        assertEquals(file.getAbsolutePath(), chosen.getFileSavePath());
        assertTrue(play.getStringExtra("download_list").contains("变量与类型"));

        CoursePlayingActivityVtm player = start(CoursePlayingActivityVtm.class, play);
        runUntil("offline lesson", () -> texts(player).contains("变量与类型"));
        // The offline player's title matches the course name stored in the download's extra.
        assertEquals("JavaScript 基础", ((TextView) player.findViewById(R.id.titletxt_center_act)).getText().toString());
    }

    @Test
    public void offlineLibraryOpensATaskDownloadFromTheQuestBallTab() throws Exception {
        login();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
        // The server's own task info reply serves as the download's extra, so the library can
        // group the download under stage task 112 and show its name.
        String taskInfo = post("http://www.learnhub.example/v4/getTaskInfo/", "class_id=1101&stagetask_id=112&ccourse_id=11");
        File file = video("112", "盒模型");
        download(taskInfo, 112, "1004", file, DownloadType.QUESTBALL);

        V4DownloadActivity library = start(V4DownloadActivity.class);
        GridView grid = page(library, 0).findViewById(R.id.v4_download_grid);
        runUntil("quest balls", () -> grid.getCount() > 0);
        // The quest-ball grid fills only after loading, hence the wait above; the cell is then
        // picked by stage task id.
        View cell = cell(grid, o -> ((V4ResTaskInfo) o).getData().getStagetask_id() == 112);
        assertEquals("HTML 与 CSS", ((TextView) cell.findViewById(R.id.v4_tv_name_1)).getText().toString());
        assertEquals("已下载1个视频", ((TextView) cell.findViewById(R.id.v4_tv_complete_1)).getText().toString());
        cell.performClick();

        V4DownloadListActivity list = start(V4DownloadListActivity.class, nextStarted(library));
        View row = ((ListView) list.findViewById(R.id.lv_download)).getChildAt(0);
        assertEquals("盒模型", ((TextView) row.findViewById(R.id.download_label)).getText().toString());
        tap(row.findViewById(R.id.v4_layout_content));
        // the player asks the server for the task lesson the download belongs to
        CoursePlayingActivityVtm player = start(CoursePlayingActivityVtm.class, nextStarted(list));
        runUntil("task lesson", () -> texts(player).contains("李明"));
        assertTrue(texts(player).contains("盒模型"));
    }

    @Test
    public void downloadListRefusesMobileDataThenResumesAndDeletes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected TYPE_MOBILE one, so the download list sees the
        // device as on mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
        V4Course javaCourse = new Gson().fromJson(course(105, "Java 编程基础"), V4Course.class);
        File file = video("Java 编程基础", "Java 语法入门");
        // Starts the download and stops it at once, leaving one paused entry for course 105;
        // get(0) is that single entry.
        manager().startDownload(course(105, "Java 编程基础"), MEDIA + "1011.mp4", "Java 语法入门", file.getPath(),
                DownloadType.COURSE, true, false, null);
        manager().stopDownload(manager().getCurrDownloadInfoList(105, DownloadType.COURSE).get(0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V4DownloadListActivity.class);
        intent.putExtra("COURSE_OBJ", javaCourse);
        V4DownloadListActivity list = start(V4DownloadListActivity.class, intent);
        View row = ((ListView) list.findViewById(R.id.lv_download)).getChildAt(0);
        TextView state = row.findViewById(R.id.download_state);
        View content = row.findViewById(R.id.v4_layout_content);
        // The row must show the paused state before the test taps it.
        runUntil("stopped", () -> "已暂停".equals(state.getText().toString()));
        // With no select-all text the list is not in edit mode, so a tap on the row means resume.
        assertFalse(texts(list).contains("全选"));
        tap(content);
        // On mobile data with the setting off, the tap only shows this toast and the download
        // stays paused.
        assertEquals(list.getString(R.string.msg_playing_gprs_close), ShadowToast.getTextOfLatestToast());
        assertEquals("已暂停", state.getText().toString());

        // with mobile data allowed in the settings the paused download goes on to the end
        V4SettingActivity set = start(V4SettingActivity.class);
        // Toggling sb_default opens a confirm dialog, and only its OK applies the mobile-data
        // setting.
        click(set, R.id.sb_default);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // The same row is tapped again; with the setting on, the download resumes and runs to the
        // finished state.
        tap(content);
        runUntil("finished", () -> "已完成".equals(state.getText().toString()));
        assertTrue(file.length() > 0);

        // edit, check the row, delete it with its file
        click(list, R.id.titletxt_right_act);
        tap(content);
        assertEquals("删除（1）", ((TextView) list.findViewById(R.id.v4_tv_del)).getText().toString());
        click(list, R.id.v4_tv_del);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((View) textView(confirm.getWindow().getDecorView(), "同时删除本地文件").getParent()).performClick();
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        // Confirming removes the entry and its file and closes the list, which has nothing left to
        // show.
        assertTrue(manager().getCurrDownloadInfoList(105, DownloadType.COURSE).isEmpty());
        assertFalse(file.exists());
        assertTrue(list.isFinishing());
    }

    @Test
    public void libraryWarnsWhenLessThan500MBAreFree() {
        // 100000 free blocks of 4096 bytes are 409,600,000 bytes, about 390 MB, which is under the
        // 500 MB limit, so the library warns as soon as it opens.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 100000, 100000);
        V4DownloadActivity library = start(V4DownloadActivity.class);
        runUntil("warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_msg);
        assertTrue(msg.getText().toString().startsWith("您的存储空间已不足 500 MB"));
    }

    // ---------------------------------------------------------------------------------------

    private static DownloadManager manager() {
        return DownloadService.getDownloadManager();
    }

    /**
     * Only id and name are set, and this JSON serves as a download's course extra.
     */
    private static String course(long id, String name) {
        V4Course c = new V4Course();
        c.setCourse_id(id);
        c.setCourse_name(name);
        return new Gson().toJson(c);
    }

    /** What a download dialog starts for one lesson of the owner (course or stage task), waiting until it has finished. */
    private static void download(String extra, long owner, String lesson, File file, DownloadType type) throws Exception {
        // The lesson label is the file name without .mp4, and the URL is MEDIA plus the lesson id.
        manager().startDownload(extra, MEDIA + lesson + ".mp4", file.getName().replace(".mp4", ""), file.getPath(),
                type, true, false, null);
        awaitFinished(owner, type, file);
    }

    private static View page(V4DownloadActivity library, int index) {
        ViewPager pager = library.findViewById(R.id.download_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The grid cell (as bound by the grid's adapter) of the first item the test accepts. */
    private static View cell(GridView grid, java.util.function.Predicate<Object> wanted) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (wanted.test(grid.getItemAtPosition(i))) {
                // getChildAt counts from the first visible item, hence the offset. An off-screen
                // item has no child view, so its cell is built from the adapter instead.
                View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                return cell != null ? cell : grid.getAdapter().getView(i, null, grid);
            }
        }
        // Reaching the end means no item matched, which fails the test.
        throw new AssertionError("no such cell");
    }

    /** A tap on a row bound with xUtils' @Event, which drops taps less than 0.3 s after the last one. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    private static TextView textView(View view, String text) {
        // contentEquals compares against any CharSequence, so non-String text in the view still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Searches the children depth first and returns the first match, or null when the tree has
        // none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File video(String folder, String label) {
        // Videos live in public external storage under bridalia/videos/<folder>/<label>.mp4, where
        // the folder is a course name for courses and the stage task id for tasks.
        return new File(Environment.getExternalStoragePublicDirectory("bridalia/videos/" + folder), label + ".mp4");
    }

    /** The download of the owner (course or stage task) saved to the file, once it has finished. */
    private static DownloadInfo awaitFinished(long owner, DownloadType type, File file) {
        // A one-slot array carries the match out of the lambda, which cannot assign a local
        // variable.
        DownloadInfo[] found = new DownloadInfo[1];
        runUntil("download of " + file.getName(), () -> {
            for (DownloadInfo info : manager().getCurrDownloadInfoList(owner, type)) {
                // Both the absolute save path and the FINISHED state must match, so a
                // still-running download of the same file is not taken.
                if (info.getFileSavePath().equals(file.getAbsolutePath()) && info.getState() == DownloadState.FINISHED) {
                    found[0] = info;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static byte[] fetch(String url) throws Exception {
        // The URL is read directly rather than through the app, so these bytes are the reference
        // for the saved file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Intent courseFromStore(int index) {
        V4CourseStoreActivity store = start(V4CourseStoreActivity.class);
        LinearLayout recommended = store.findViewById(R.id.v4_layout_course_1);
        // Waits until the recommended row holds more than index children, so getChildAt(index) is
        // not null.
        runUntil("course store", () -> recommended.getChildCount() > index);
        recommended.getChildAt(index).findViewById(R.id.cardview).performClick();
        return nextStarted(store);
    }

    /** What the task map builds when the user opens the first task of the Web career. */
    private static Intent taskIntent() {
        // Career 11 and class 1101 are the same ids the getTaskInfo post in the QuestBall test
        // sends.
        V4Career career = new V4Career();
        career.setCareer_id(11);
        career.setCareer_name("Web前端工程师");
        V4Task task = new V4Task();
        task.setStage_task_id(111);
        task.setClass_id(1101);
        task.setCareer(career);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V4CourseActivity.class);
        intent.putExtra("TASK_OBJECT", task);
        return intent;
    }
}
