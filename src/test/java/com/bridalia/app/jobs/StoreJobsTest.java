/*
 * Checks the course store, search, career path, collection and play-history screens by tapping
 * views and reading back what each screen shows and which intent it starts. The helpers at the end
 * turn views into plain data: cardNames reads a store section's card titles, collected reads
 * course ids from a collection list, and course asserts a player intent and unwraps its
 * COURSE_OBJ. courseFromStore and careerFromStore get their intents by tapping real store cards.
 * That way the detail and player screens receive exactly the extras the store builds.
 */
package com.bridalia.app.jobs;

import static com.bridalia.app.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.entity.VocationStageItem;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.activities.V4CourseSearchActivity;
import com.bridalia.app.v4.activities.V4CourseStoreActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4MoreCourseActivity;
import com.bridalia.app.v4.activities.V4MyCollectionActivity;
import com.bridalia.app.v4.activities.V4PlayHistoryActivity;
import com.bridalia.app.v4.db.V4DBEntity;
import com.bridalia.app.v4.db.V4DBManger;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Collection;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.entity.V4HisHotSearch;
import com.bridalia.app.v4.entity.V4SearchResultItem;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Course store, search, career path, my collection, play history. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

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
    public void courseStoreShowsSectionsAndOpensCoursesCareersAndMore() {
        V4CourseStoreActivity store = start(V4CourseStoreActivity.class);
        LinearLayout recommended = store.findViewById(R.id.v4_layout_course_1);
        LinearLayout careers = store.findViewById(R.id.v4_layout_course_3);
        // Only the recommended section is awaited; the careers section is read right after it and
        // must already be filled by then.
        runUntil("course store", () -> recommended.getChildCount() > 0);
        assertEquals(Arrays.asList("HTML5 入门", "CSS3 布局实战", "Android UI 开发"), cardNames(recommended));
        assertEquals(Arrays.asList("Web前端工程师", "Android工程师", "iOS工程师"), cardNames(careers));

        // Card 1 of the recommended section is "CSS3 布局实战", and the player intent it starts must
        // carry course id 102.
        recommended.getChildAt(1).findViewById(R.id.cardview).performClick();
        assertEquals(102, course(nextStarted(store)).getCourse_id());
        // Career card 1 is "Android工程师"; its intent carries a serialized V4Career with id 12 under
        // CAREER_OBJ.
        careers.getChildAt(1).findViewById(R.id.cardview).performClick();
        Intent career = nextStarted(store);
        assertEquals(CareerDetailActivity.class.getName(), career.getComponent().getClassName());
        assertEquals(12, ((V4Career) career.getSerializableExtra("CAREER_OBJ")).getCareer_id());

        // "more" of the new courses lists every course, newest first
        click(store, R.id.more_new);
        // The store's own intent is passed to the "more" screen, so it gets whatever extras the
        // store put in.
        V4MoreCourseActivity more = start(V4MoreCourseActivity.class, nextStarted(store));
        ListView list = listOf(more, R.id.v4_pullv_common);
        // At least six rows are awaited; row 0 must be the newest course, "Swift 入门", id 106.
        runUntil("more courses", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 6);
        assertTrue(texts(more).contains("更多最新课程"));
        V4SearchResultItem newest = (V4SearchResultItem) list.getItemAtPosition(0);
        assertEquals("Swift 入门", newest.getCourse().getCourse_name());
        clickItem(list, 0);
        assertEquals(106, course(nextStarted(more)).getCourse_id());
    }

    @Test
    public void searchFindsCareersAndCoursesAndRemembersTheKeyword() {
        V4CourseSearchActivity search = start(V4CourseSearchActivity.class);
        ListView top = search.findViewById(R.id.v4_lv_common);
        runUntil("hot words", () -> top.getAdapter() != null && top.getAdapter().getCount() == 5);
        assertEquals("HTML5", ((V4HisHotSearch) top.getItemAtPosition(0)).getName());

        type(search, R.id.v4_et_search, "android");
        // The right title button starts the search with the typed keyword.
        click(search, R.id.titlebtn_right_act);
        ListView results = listOf(search, R.id.v4_pullv_common);
        runUntil("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Careers come before courses in the results: row 0 is the career, row 1 the course.
        V4SearchResultItem career = (V4SearchResultItem) results.getItemAtPosition(0);
        V4SearchResultItem course = (V4SearchResultItem) results.getItemAtPosition(1);
        assertEquals("Android工程师", career.getCareer().getCareer_name());
        assertEquals("Android UI 开发", course.getCourse().getCourse_name());
        // The hot-word list is hidden while results are shown.
        assertEquals(View.GONE, top.getVisibility());
        // The history is kept in shared preferences as a JSON array string; one search for
        // "android" gives ["android"].
        assertEquals("[\"android\"]", SharedPreferencesUtil.getParam(search, "V4_KEY_SEARCH_HISTORY", ""));
        clickItem(results, 0);
        Intent detail = nextStarted(search);
        assertEquals(CareerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, ((V4Career) detail.getSerializableExtra("CAREER_OBJ")).getCareer_id());

        // next time the keyword heads the list, before the hot words, and a tap searches it again
        V4CourseSearchActivity again = start(V4CourseSearchActivity.class);
        ListView history = again.findViewById(R.id.v4_lv_common);
        // Six rows: the saved keyword plus the five hot words counted above.
        runUntil("history and hot words", () -> history.getAdapter() != null && history.getAdapter().getCount() == 6);
        assertEquals("android", ((V4HisHotSearch) history.getItemAtPosition(0)).getName());
        // Tapping the history row fills the search box with the keyword and runs the search again.
        clickItem(history, 0);
        ListView again2 = listOf(again, R.id.v4_pullv_common);
        runUntil("search again", () -> again2.getAdapter() != null && again2.getAdapter().getCount() > 0);
        assertEquals("android", ((TextView) again.findViewById(R.id.v4_et_search)).getText().toString());
    }

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingMatches() {
        V4CourseSearchActivity search = start(V4CourseSearchActivity.class);
        click(search, R.id.titlebtn_right_act);
        // With an empty box the search only toasts; the history keeps the default handed to
        // getParam, so no keyword is stored.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtil.getParam(search, "V4_KEY_SEARCH_HISTORY", ""));

        // A keyword with no match shows the empty hint and hides the hot-word list.
        type(search, R.id.v4_et_search, "区块链");
        click(search, R.id.titlebtn_right_act);
        TextView empty = search.findViewById(R.id.v4_tv_empty);
        runUntil("empty hint", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.v4_lv_common).getVisibility());
        assertTrue(texts(search).contains("没有找到相关课程"));
    }

    @Test
    public void careerPathListsStagesAndOpensACourse() {
        // Career card 0 in the store is "Web前端工程师".
        CareerDetailActivity detail = start(CareerDetailActivity.class, careerFromStore(0));
        ListView list = listOf(detail, R.id.lv_vocation_stage);
        runUntil("career path", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Web前端工程师", ((TextView) detail.findViewById(R.id.titletxt_center_act)).getText().toString());
        assertTrue(texts(detail).contains("从 HTML、CSS 到 JavaScript"));
        // The stage list mixes title rows and lesson rows: row 0 is the stage's title, row 1 its
        // first lesson.
        VocationStageItem stage = (VocationStageItem) list.getItemAtPosition(0);
        VocationStageItem first = (VocationStageItem) list.getItemAtPosition(1);
        assertTrue(stage.isTitle());
        assertEquals("HTML 与 CSS", stage.getStageName());
        assertEquals("HTML5 入门", first.getLessonName());

        // Tapping the lesson row opens the player with course 101.
        clickItem(list, 1);
        V4Course course = course(nextStarted(detail));
        assertEquals(101, course.getCourse_id());
        assertEquals("HTML5 入门", course.getCourse_name());
    }

    @Test
    public void careerCourseStillBeingUpdatedOnlyShowsAToast() {
        // Career card 2 is "iOS工程师"; its row 1 is a lesson flagged as still updating.
        CareerDetailActivity detail = start(CareerDetailActivity.class, careerFromStore(2));
        ListView list = listOf(detail, R.id.lv_vocation_stage);
        // More than one row is needed because row 1 is read.
        runUntil("career path", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertTrue(((VocationStageItem) list.getItemAtPosition(1)).isUpdating());
        clickItem(list, 1);
        assertEquals("该课程还在更新中哦，请耐心等待吧", ShadowToast.getTextOfLatestToast());
        // Null means the tap on the updating lesson started no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void myCollectionListsOpensAndDeletesCourses() throws Exception {
        // The collection needs a logged-in account; without one the screen goes to login, as the
        // next test shows.
        login();
        // Collects lesson 1011 for this account; the list is then expected to hold course 105.
        post("http://www.courses.example/v4/collectLesson/", "lesson_id=1011");
        V4MyCollectionActivity mine = start(V4MyCollectionActivity.class);
        ListView list = listOf(mine, R.id.v4_lv_common);
        runUntil("collection", () -> collected(list).contains(105L));
        // The row is looked up by id because other collected courses share the list.
        int row = collected(list).indexOf(105L);
        clickItem(list, row);
        V4Course course = course(nextStarted(mine));
        assertEquals(105, course.getCourse_id());
        assertEquals("Java 编程基础", course.getCourse_name());

        assertFalse(texts(mine).contains("全选"));
        // The right title button switches the list into edit mode, which shows "全选".
        click(mine, R.id.titlebtn_right_act);
        assertTrue(texts(mine).contains("全选"));
        // In edit mode a tap selects the row instead of opening it, and the delete label counts
        // the selection: one row gives "删除（1）".
        clickItem(list, row);
        assertEquals("删除（1）", ((TextView) mine.findViewById(R.id.v4_tv_del)).getText().toString());
        click(mine, R.id.v4_tv_del);
        // The delete asks for confirmation in a dialog; its OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        runUntil("delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the row is already gone from the open list.
        assertFalse(collected(list).contains(105L));

        // read back from the server: the course is gone, the others stay
        V4MyCollectionActivity again = start(V4MyCollectionActivity.class);
        ListView list2 = listOf(again, R.id.v4_lv_common);
        // Waiting for a non-empty list works because the other collected courses stay after the
        // delete.
        runUntil("collection again", () -> !collected(list2).isEmpty());
        assertFalse(collected(list2).contains(105L));
    }

    @Test
    public void myCollectionWithoutAccountAsksToLogIn() {
        V4MyCollectionActivity mine = start(V4MyCollectionActivity.class);
        Intent next = nextStarted(mine);
        assertEquals(V4LoginActivity.class.getName(), next.getComponent().getClassName());
        // The collection screen closes itself after sending the user to login.
        assertTrue(mine.isFinishing());
    }

    @Test
    public void playHistoryShowsTheLastPlayedCourseAndReopensIt() {
        // Card 2 of the recommended section is "Android UI 开发", course 104.
        Intent play = courseFromStore(R.id.v4_layout_course_1, 2);
        // The player is built through an ActivityController so that it can be taken through pause,
        // stop and destroy once its lesson list ("布局与控件") has loaded.
        ActivityController<CoursePlayingActivityVtm> player = Robolectric.buildActivity(CoursePlayingActivityVtm.class, play).setup();
        runUntil("lesson list", () -> texts(player.get()).contains("布局与控件"));
        player.pause().stop().destroy();

        // The history is read right after start, with no wait, from what the player left behind.
        V4PlayHistoryActivity history = start(V4PlayHistoryActivity.class);
        View first = history.findViewById(R.id.v4_layout_item_1);
        assertEquals("Android UI 开发", ((TextView) first.findViewById(R.id.v4_tv_name_1)).getText().toString());
        // The label "看到01章节" and the intent's videoIndex of 1 both come from the recorded play.
        assertEquals("看到01章节", ((TextView) first.findViewById(R.id.v4_tv_lesson_1)).getText().toString());
        first.performClick();
        V4Course course = course(nextStarted(history));
        assertEquals(104, course.getCourse_id());
        assertEquals(1, course.getVideoIndex());
    }

    @Test
    public void emptyPlayHistoryRecommendsCourses() throws Exception {
        // a fresh install: no history row
        x.getDb(V4DBManger.getDaoConfig()).delete(V4DBEntity.class, WhereBuilder.b("key", "=", "K_PLAY_HISTORY"));
        // With the K_PLAY_HISTORY row removed from the local database, the history view is hidden
        // and recommendations are shown instead.
        V4PlayHistoryActivity history = start(V4PlayHistoryActivity.class);
        LinearLayout recommended = history.findViewById(R.id.v4_layout_course_1);
        runUntil("recommendations", () -> recommended.getChildCount() > 0);
        assertEquals(View.GONE, history.findViewById(R.id.v4_sv_history).getVisibility());
        assertTrue(recommended.isShown());
        String name = cardNames(recommended).get(0);
        // History cards are tapped through v4_layout_course_item, not the store's cardview, and
        // the history screen finishes after opening the course.
        recommended.getChildAt(0).findViewById(R.id.v4_layout_course_item).performClick();
        assertEquals(name, course(nextStarted(history)).getCourse_name());
        assertTrue(history.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    private static List<String> cardNames(LinearLayout section) {
        // Every child of the section must hold a v4_tv_name view; names are returned in child
        // order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            names.add(((TextView) section.getChildAt(i).findViewById(R.id.v4_tv_name)).getText().toString());
        }
        return names;
    }

    private static ListView listOf(Activity activity, int pullListId) {
        // The screens wrap their lists in pull-to-refresh views; getRefreshableView gives the
        // inner ListView whose adapter and items the tests read.
        return ((PullToRefreshListView) activity.findViewById(pullListId)).getRefreshableView();
    }

    private static V4Course course(Intent player) {
        // The target is checked before the cast, so a wrong screen fails on its class name rather
        // than on a missing extra.
        assertEquals(CoursePlayingActivityVtm.class.getName(), player.getComponent().getClassName());
        return (V4Course) player.getSerializableExtra("COURSE_OBJ");
    }

    /** The intent the course store builds for the card at the index of a section. */
    private static Intent courseFromStore(int sectionId, int index) {
        // Each call starts a fresh store and waits until the section holds more than index cards
        // before tapping one.
        V4CourseStoreActivity store = start(V4CourseStoreActivity.class);
        LinearLayout section = store.findViewById(sectionId);
        runUntil("course store", () -> section.getChildCount() > index);
        section.getChildAt(index).findViewById(R.id.cardview).performClick();
        return nextStarted(store);
    }

    private static Intent careerFromStore(int index) {
        // Careers are the store's third section, so the intent opens CareerDetailActivity.
        return courseFromStore(R.id.v4_layout_course_3, index);
    }

    private static List<Long> collected(ListView list) {
        List<Long> ids = new ArrayList<>();
        // A null adapter, before the list has loaded, gives an empty list, and rows that aren't
        // V4Collection are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof V4Collection) {
                ids.add(((V4Collection) list.getItemAtPosition(i)).getCourse_id());
            }
        }
        return ids;
    }
}
