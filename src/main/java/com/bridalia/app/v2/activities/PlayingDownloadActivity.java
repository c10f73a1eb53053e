/*
 * Lets the user choose lessons of one course to download for offline play. onCreate parses the
 * course and its lesson list from the intent extras "COURSE_JSON" and "LESSON_LIST_JSON". initData
 * then marks lessons already in the download table, fills in the course name, chapter label and
 * stage id, and counts how many can still be downloaded. Row taps toggle one lesson, and the
 * title-bar text toggles select all or none; both update the download button's count and
 * visibility. The download button builds one DownloadInfoEntity per checked lesson that is not yet
 * downloaded, queues it with Downloader, inserts all of them in one transaction and finishes.
 * mHandler writes progress entities back and marks play history when a download completes.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.PlayingDownloadListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.DownloadDao;
import com.bridalia.app.v2.dao.MyCourseDao;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayingDownloadActivity extends BaseSwipeActivity implements AdapterView.OnItemClickListener {
    private static final String CURR_TITLE = "离线下载";
    /**
     * Message code handled by mHandler; msg.obj must carry a DownloadInfoEntity.
     */
    public static final int WHAT_NOTIFY_DOWN_LIST = 0;
    private GreenDAOManger daoManger;
    private ListView mListView;
    private Button downBtn;
    private ExcellentCourseItem courseItem;
    private PlayingDownloadListAdapter mAdapter;
    private List<LessonItem> mItems;
    private DownloadDao downloadDao;
    private MyCourseDao myCourseDao;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NOTIFY_DOWN_LIST:
                    try {
                        // Any failure here, including a wrong object type, is printed and the
                        // message is dropped.
                        DownloadInfoEntity item = (DownloadInfoEntity) msg.obj;

                        downloadDao.update(item);
                        // At 100 percent or more, every play-history row (COURSE_TYPE 5) for that
                        // course id has its isDownload counter incremented, so it counts completed
                        // lesson downloads rather than acting as a flag.
                        if (item.getPercent() >= 100) {
                            List<MyCourseItem> mciList = myCourseDao.queryRaw("where T.'COURSE_ID' = " + item.getCourseId() + " and T.'COURSE_TYPE' = 5");
                            for (MyCourseItem mci : mciList) {
                                mci.setIsDownload(mci.isDownload() + 1);
                                myCourseDao.update(mci);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_download);
        daoManger = new GreenDAOManger(this);
        downloadDao = daoManger.getDaoSession().getDownloadDao();
        myCourseDao = daoManger.getDaoSession().getMyCourseDao();

        super.init();
        try {
            //第一步，获取传递过来的JSON字符串数据
            courseItem = gson.fromJson(getIntent().getStringExtra("COURSE_JSON"), ExcellentCourseItem.class);
            String courseListJson = getIntent().getStringExtra("LESSON_LIST_JSON");
            Type type = new TypeToken<List<LessonItem>>() {}.getType();
            mItems = gson.fromJson(courseListJson, type);
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据加载失败");
        }

        // Downloader is initialised even when loading the data failed.
        Downloader.init(this, downloadDao);
    }

    private void initData() {
        //判断是否已经下载
        int downCount = 0;
        // One-based chapter counter, so the third lesson gets "第3章".
        int c = 1;
        for (LessonItem item : mItems) {
            // Looks up the download table by video id. Any existing entity, finished or not,
            // counts the lesson as downloaded, and it can no longer be checked.
            DownloadInfoEntity downItem = downloadDao.load(item.getVideo_id());
            if (downItem != null) {
                item.setDownload(true);
                downCount++;
            }
            item.setCourseName(courseItem.getCourse_name());
            item.setLessonRank("第" + c + "章");
            item.setStage_id(courseItem.getStage_id());
            c++;
        }
        // When every lesson is present, the select-all text is hidden. Otherwise downAbleCount
        // holds the remainder; for example, 8 lessons with 3 present gives 5.
        if (downCount >= mItems.size()) {
            titleTxtRight.setVisibility(View.INVISIBLE);
            showTopTip(false, "本课程视频你已全部下载", true, 150L);
        } else {
            titleTxtRight.setVisibility(View.VISIBLE);
            downAbleCount = mItems.size() - downCount;
        }

        mAdapter = new PlayingDownloadListAdapter(this, mItems);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_playing_down:                //开始下载

                if (NetworkUtil.isConnected(this)) {
                    List<DownloadInfoEntity> downItems = new ArrayList<DownloadInfoEntity>();
                    for (LessonItem lesson : getCheckedItems()) {
                        DownloadInfoEntity downItem = new DownloadInfoEntity();
                        downItem.setId(lesson.getVideo_id());
                        downItem.setDownState(2);
                        downItem.setUrl(lesson.getVideo_url());
                        downItem.setImgUrl(courseItem.getImg_url() == null ? "" : courseItem.getImg_url());
                        downItem.setCourseId(courseItem.getCourse_id());
                        downItem.setCourseName(lesson.getCourseName());
                        downItem.setStage_id(lesson.getStage_id());
                        try {
                            // The file name is the chapter label, a space, the video name and the
                            // type taken from the URL. If that lookup throws, the lesson is
                            // skipped: it is neither queued nor saved.
                            downItem.setName(lesson.getLessonRank() + " " + lesson.getVideo_name() + FileUtils.getFileType(lesson.getVideo_url()));
                        } catch (Exception e) {
                            continue;
                        }
                        // Tasks are queued before the insert; if insertInTx fails, the error is
                        // logged and the screen stays open with those tasks already queued.
                        Downloader.addDownloadTask(downItem);
                        downItems.add(downItem);
                    }

                    try {
                        downloadDao.insertInTx(downItems);
                        showToast("开始下载，请在[个人中心-我的下载]查看");
                        AccountUtil.setUpdated(true);
                        finish();
                    } catch (Exception e) {
                        LogUtil.e("BaseActivity", "保存下载数据失败", e);
                    }
                } else {
                    showToast(getString(R.string.txt_network_error));
                }

                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.titletxt_right_act:
                // The current label text decides the direction of the toggle, and the label is
                // flipped before the selection changes.
                if (getString(R.string.txt_select_all).equals(titleTxtRight.getText())) {
                    titleTxtRight.setText(R.string.txt_select_none);
                    selectAll();
                } else {
                    titleTxtRight.setText(R.string.txt_select_all);
                    selectNone();
                }
                break;
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_playing_download);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        titleTxtRight.setText(getString(R.string.txt_select_all));
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);
        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    /**
     * Checks and counts only lessons not yet downloaded, and the button shows that count.
     */
    private void selectAll() {
        int count = 0;
        for (LessonItem item : mItems) {
            if (!item.isDownload()) {
                item.setChecked(true);
                count++;
            }
        }
        mAdapter.notifyDataSetChanged();
        downBtn.setText("开始下载(" + count + ")");
        animationDownBtn(View.VISIBLE);
    }

    private void selectNone() {
        for (LessonItem item : mItems) {
            if (!item.isDownload())
                item.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();
        downBtn.setText("开始下载(" + 0 + ")");
        animationDownBtn(View.GONE);
    }

    /**
     * Acts only when the visibility actually changes; the fade-in plays only when the button
     * appears.
     */
    private void animationDownBtn(int visible) {
        if (downBtn.getVisibility() != visible) {
            downBtn.setVisibility(visible);
            if (visible == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                downBtn.startAnimation(anim);
            }
        }
    }

    private List<LessonItem> getCheckedItems() {
        List<LessonItem> checkedItems = new ArrayList<LessonItem>();
        for (LessonItem item : mItems) {
            if (item.isChecked() && !item.isDownload())
                checkedItems.add(item);
        }
        return checkedItems;
    }

    private int getCheckedItemsCount() {
        return getCheckedItems().size();
    }

    @Override
    protected void initComponent() {
        mListView = (ListView) findViewById(R.id.lv_playing_download);
        mListView.setOnItemClickListener(this);
        downBtn = (Button) findViewById(R.id.btn_playing_down);
        downBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set in initData. When the checked count reaches it, the title text switches to select-none;
     * for example, 5 downloadable and 5 checked.
     */
    private int downAbleCount = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LessonItem item = (LessonItem) mAdapter.getItem(position);
        // Taps on downloaded lessons are ignored, so they can never become checked.
        if (!item.isDownload()) {
            item.setChecked(!item.isChecked());
            mAdapter.notifyDataSetChanged();
            int checkedCount = getCheckedItemsCount();
            downBtn.setText("开始下载(" + checkedCount + ")");
            titleTxtRight.setText(checkedCount == downAbleCount ? R.string.txt_select_none : R.string.txt_select_all);
            animationDownBtn(checkedCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

}
