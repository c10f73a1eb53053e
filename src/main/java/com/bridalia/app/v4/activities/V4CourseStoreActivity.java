/*
 * Shows the course store home page from a single request to the course store endpoint. On success
 * it rebuilds three containers with recommended courses, new courses and careers, each card
 * opening the matching detail screen. A refresh from the base class passes through
 * onRefreshCalled, which starts the animation and repeats the request 300 ms later; outcomes are
 * reported with refreshSuccess or refreshFailed. The title bar opens the search screen, and the
 * two "more" links open V4MoreCourseActivity with type 1 or 2.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CareerDetailActivity;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Career;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.http.response.V4ResCourseStore;
import com.bridalia.app.v4.utils.V4Tools;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程库
 */
public class V4CourseStoreActivity extends RefreshAbleBaseActivityV4
{
    /**
     * Containers filled by initData with recommended courses, new courses and careers, in that
     * order.
     */
    private LinearLayout courseLayout1;
    private LinearLayout courseLayout2;
    private LinearLayout courseLayout3;

    private TextView more_recommend;
    private TextView more_new;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_course_store);
        super.init();
        // The type value is never examined by this activity's handlers.
        requestData(0);
    }

    private void initData(V4ResCourseStore.CourseStoreData resourceData)
    {
        // Clearing first makes a refresh replace the cards rather than add a second set.
        courseLayout1.removeAllViews();
        courseLayout2.removeAllViews();
        courseLayout3.removeAllViews();
        for (V4Course course : resourceData.getRecommend())
        {
            // Each card is inflated without a parent and then added to its container.
            View child = LayoutInflater.from(this).inflate(R.layout.item_v4_course_store, null);
            // The listener is set on the card view and keeps the course it was built for.
            child.findViewById(R.id.cardview).setOnClickListener(new OnCouseClickListener(course));
            setValue(child, course.getCourse_name(), course.getStudent_count(), course.getImg_url(), false);
            courseLayout1.addView(child);
        }
        for (V4Course course : resourceData.getNew_course())
        {
            View child = LayoutInflater.from(this).inflate(R.layout.item_v4_course_store, null);
            child.findViewById(R.id.cardview).setOnClickListener(new OnCouseClickListener(course));
            setValue(child, course.getCourse_name(), course.getStudent_count(), course.getImg_url(), false);
            courseLayout2.addView(child);
        }
        for (V4Career career : resourceData.getCareer_list())
        {
            View child = LayoutInflater.from(this).inflate(R.layout.item_v4_course_store, null);
            child.findViewById(R.id.cardview).setOnClickListener(new OnCareerClickListener(career));
            // Only career cards pass true, which selects the centered image options.
            setValue(child, career.getCareer_name(), career.getStudent_count(), career.getImg_url(), true);
            courseLayout3.addView(child);
        }
    }

    private void setValue(View v, String name, int count, String imgUrl, boolean isCareerImg)
    {
        TextView tvName = (TextView) v.findViewById(R.id.v4_tv_name);
        TextView tvCount = (TextView) v.findViewById(R.id.v4_tv_count);
        ImageView img = (ImageView) v.findViewById(R.id.v4_img_course);
        tvName.setText(name);
        // The count is followed by a fixed suffix, so 120 shows as "120人已学习".
        tvCount.setText(count + "人已学习");
        if (isCareerImg)
        {
            // The URL goes through VolleyUtil.encodeImageUrl before the image is bound.
            x.image().bind(img, VolleyUtil.encodeImageUrl(imgUrl), V4Tools.imageCenterOptions);
        }
        else
        {
            x.image().bind(img, VolleyUtil.encodeImageUrl(imgUrl), V4Tools.imageOptions);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.titlelayout_search:
                Intent intent = new Intent(this, V4CourseSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.more_recommend:
                Intent intent1 = new Intent(this, V4MoreCourseActivity.class);
                // TYPE extra 1 asks for more recommended courses; 2 asks for more new ones.
                intent1.putExtra(V4MoreCourseActivity.TYPE,1);
                startActivity(intent1);
                break;
            case R.id.more_new:
                Intent intent2 = new Intent(this, V4MoreCourseActivity.class);
                intent2.putExtra(V4MoreCourseActivity.TYPE,2);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void requestData(int type)
    {
        // The loading dialog is shown for every request, refreshes included.
        showLoadingDialog(this, "加载中...");
        RequestParams params = new RequestParams("http://www.course-host.example/v4/courseStore/");
        super.requestData(params, type);
    }

    @Override
    protected void onRequestSuccess(int type, String result)
    {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        V4ResCourseStore reData = new Gson().fromJson(result, V4ResCourseStore.class);
        try
        {
            // An unsuccessful response and an exception thrown while building cards both end in
            // refreshFailed; cards added before an exception stay on screen.
            if (reData.isSuccess())
            {
                initData(reData.getData());
                refreshSuccess();
            }
            else
            {
                refreshFailed();
            }
        }
        catch (Exception e)
        {
            refreshFailed();
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex)
    {
        LogUtil.e("Debug", "**************课程库加载失败!!!");
        if (ex != null)
        {
            ex.printStackTrace();
        }
        // Network failures end the refresh the same way as a bad response.
        refreshFailed();
    }

    @Override
    protected void initTitlebar()
    {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
        titlebarView.findViewById(R.id.titlelayout_search).setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent()
    {
        courseLayout1 = (LinearLayout) findViewById(R.id.v4_layout_course_1);
        courseLayout2 = (LinearLayout) findViewById(R.id.v4_layout_course_2);
        courseLayout3 = (LinearLayout) findViewById(R.id.v4_layout_course_3);
        more_recommend = (TextView) findViewById(R.id.more_recommend);
        more_new = (TextView) findViewById(R.id.more_new);
        // The base refresh setup runs after the containers are found and before the "more"
        // listeners are attached.
        super.initRefresh();
        more_recommend.setOnClickListener(this);
        more_new.setOnClickListener(this);
    }

    @Override
    protected void onRefreshCalled()
    {
        startAnim();
        // The request is posted 300 ms after the animation starts, through the base class's
        // handler.
        refreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestData(0);
            }
        }, 300L);
    }

    /**
     * Each instance holds the course it was created with, so every card opens its own course.
     */
    private class OnCouseClickListener implements View.OnClickListener
    {
        private V4Course course;

        public OnCouseClickListener(V4Course course)
        {
            this.course = course;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(V4CourseStoreActivity.this, CoursePlayingActivityVtm.class);
            intent.putExtra("COURSE_OBJ", course);
            startActivity(intent);
        }
    }

    /**
     * Opens CareerDetailActivity with the career object stored at creation under the "CAREER_OBJ"
     * extra.
     */
    private class OnCareerClickListener implements View.OnClickListener
    {
        private V4Career career;

        public OnCareerClickListener(V4Career career)
        {
            this.career  = career;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(V4CourseStoreActivity.this, CareerDetailActivity.class);
            intent.putExtra("CAREER_OBJ", career);
            startActivity(intent);
        }
    }
}
