package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalia.app.R;
import com.bridalia.app.v4.activities.OpenByWebActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;
import com.bridalia.app.v4.activities.V4EditQuestionActivity;
import com.bridalia.app.v4.activities.V4MajorActivity;
import com.bridalia.app.v4.activities.V4OneToOneActivity;
import com.bridalia.app.v4.activities.V4OneToOneReplyActivity;
import com.bridalia.app.v4.activities.V4RegisterActivity;
import com.bridalia.app.v4.photoselector.ui.PhotoSelectorActivity;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/** Tutoring list, post a question, one-to-one thread and reply. */
@RunWith(RobolectricTestRunner.class)
public class TutoringJobsTest {

    @Before
    public void setUp() {
        reset();
    }

    /** The tutoring tab's list, once filled from /v4/getOneVOneList/. */
    private static ListView tutoringList(V4DrawerIndexActivity home) {
        View page = homeTab(home, "辅导");
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.v4_lv_one_to_one)).getRefreshableView();
        runUntil("tutoring list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.v4_lv_one_to_one).getVisibility()); // not the enrol offer
        return list;
    }

    @Test
    public void tutoringTabListsThreadsAndOpensOne() {
        payFirstCareer();
        V4DrawerIndexActivity home = openHome(0);
        ListView list = tutoringList(home);
        View thread = row(list, "请问 div 和 span 有什么区别？");
        assertNotNull(thread);
        // the thread's source is shown with it (its last reply changes as other tests reply)
        assertNotNull(row(list, "HTML5 入门 常用标签与语义化 03:15"));
        thread.performClick();
        Intent next = nextStarted(home);
        assertEquals(V4OneToOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("coach_id"));
    }

    @Test
    public void tutoringTabWithoutPaymentOffersEnrolment() throws Exception {
        // a new learner who has not paid for the career: /v4/getOneVOneList/ answers status 0
        String phone = String.format("1370%07d", System.currentTimeMillis() % 10000000);
        V4RegisterActivity register = start(V4RegisterActivity.class);
        type(register, R.id.v4_et_account, phone);
        click(register, R.id.v4_tv_get_code);
        runUntil("SMS code", () -> smsCode(phone) != null);
        type(register, R.id.v4_et_code, smsCode(phone));
        type(register, R.id.v4_et_pwd, "secret2016");
        click(register, R.id.v4_btn_register);
        runUntil("registration", () -> V4AccountUtil.getLoginedAccount(register) != null);
        V4MajorActivity majors = start(V4MajorActivity.class);
        runUntil("careers", () -> texts(majors).contains("Web前端工程师"));
        click(majors, R.id.tv_free_study);
        V4DrawerIndexActivity home = openHome(nextStarted(majors));
        View page = homeTab(home, "辅导");
        View none = page.findViewById(R.id.v4_layout_none);
        View list = page.findViewById(R.id.v4_lv_one_to_one);
        runUntil("tutoring reply", () -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertFalse(page.findViewById(R.id.fab_edit_question).isShown()); // no question without paying
        page.findViewById(R.id.v4_btn_pay).performClick();
        Intent next = nextStarted(home);
        assertEquals(OpenByWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.learnhub.example/wap/careercourse/", next.getStringExtra(OpenByWebActivity.URL));
    }

    /** The last SMS code the server stand-in sent to the target, from its log. */
    private static String smsCode(String target) {
        try {
            String code = null;
            for (String line : Files.readAllLines(Paths.get("target/standin/server.log"))) {
                if (line.contains("code for " + target + " ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1).trim();
                }
            }
            return code;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Test
    public void postQuestionWithPhotoFromTutoringTab() throws Exception {
        payFirstCareer();
        V4DrawerIndexActivity home = openHome(0);
        View fab = homeTab(home, "辅导").findViewById(R.id.fab_edit_question);
        runUntil("ask button", fab::isShown);
        fab.performClick();
        Intent ask = nextStarted(home);
        assertEquals("10", ask.getStringExtra(V4EditQuestionActivity.SOURCE_TYPE));
        V4EditQuestionActivity edit = start(V4EditQuestionActivity.class, ask);
        String question = "flex 布局里 gap 属性怎么用？" + System.nanoTime();
        type(edit, R.id.et_content, question);

        // a photo from the camera is uploaded and goes into the question as an <img>
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(edit, R.id.iv_camera);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        EditText content = (EditText) edit.findViewById(R.id.et_content);
        runUntil("photo upload", () -> content.getText().toString().contains("<img src=\"http://www.study-site.example/uploads/images/"));

        click(edit, R.id.titletxt_right_act);
        runUntil("question sent", edit::isFinishing);
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
        // the new thread heads the tutoring list
        ListView list = tutoringList(openHome(0));
        assertNotNull(row(list, question));
    }

    @Test
    public void threadShowsRepliesAndTakesAReplyWithPhoto() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), V4OneToOneActivity.class).putExtra("coach_id", "1");
        login();
        ActivityController<V4OneToOneActivity> controller = Robolectric.buildActivity(V4OneToOneActivity.class, open).setup();
        V4OneToOneActivity thread = controller.get();
        ListView list = ((PullToRefreshListView) thread.findViewById(R.id.v4_lv_all_live)).getRefreshableView();
        runUntil("thread", () -> list.getAdapter().getCount() >= 2);
        assertNotNull(row(list, "李明"));

        click(thread, R.id.fl_reply);
        Intent replyIntent = nextStarted(thread);
        assertEquals("1", replyIntent.getStringExtra("service_id"));
        // the reply screen re-lays itself out on every layout pass (its keyboard-height listener); frames run
        // only as the clock advances, as on a device, so that starting it does not spin
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        V4OneToOneReplyActivity reply = start(V4OneToOneReplyActivity.class, replyIntent);
        String text = "谢谢老师，我明白了 " + System.nanoTime();
        type(reply, R.id.et_content, text);
        click(reply, R.id.iv_add_image);
        Intent pick = shadowOf(reply).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg")).getPath());
        shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoSelectorActivity.KEY_PHOTOS, photos));
        EditText content = (EditText) reply.findViewById(R.id.et_content);
        runUntil("photo upload", () -> content.getText().toString().contains("<img src=\"http://www.edu-site.example/uploads/images/"));

        click(reply, R.id.titletxt_right_act);
        runUntil("reply sent", reply::isFinishing);
        // back on the thread, it reloads and shows the reply
        controller.pause().resume();
        runUntil("reply in thread", () -> row(list, text) != null);
    }
}
