/*
 * Hosts a three-page ViewPager whose pages are plain inflated layouts, and attaches one child
 * fragment into each page's container the first time that page is shown. The fragment for page 0
 * is attached from a Runnable posted to the pager. Later pages are attached from onPageSelected,
 * which also reports the new index to mListener.changeTab. changePage lets callers move the pager,
 * and that move goes through the same listener. initViewPager dereferences viewPager, which only
 * initComponent assigns, so initComponent has to run first.
 */
package com.bridalia.app.v2.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridalia.app.v2.adapter.IndexViewPagerAdapter;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页Tab:主页，职场，名师
 * <p/>
 */
public class DrawerIndexFragment extends BaseFragment {

    /**
     * Kept from onCreateView so initViewPager can inflate the three page layouts with the same
     * inflater.
     */
    private LayoutInflater inflater;

    /**
     * 切换页卡
     */
    private ViewPager viewPager;

    private List<View> mPages;

    /**
     * Each child fragment stays null until its page is first shown; the null checks in initPage1
     * to initPage3 rely on this, so each page gets one instance.
     */
    private IndexFragment indexFragment;
    private IndexCareerFragment careerFragment;
    private IndexTeacherFragment teacherFragment;// 名师

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("BaseFragment", "IndexTabFragment onCreateView() called");
        this.inflater = inflater;
        root = inflater.inflate(R.layout.index_drawer, null);
        super.init();
        initViewPager();
        return root;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 切换页卡设置
     */
    private void initViewPager() {

        mPages = new ArrayList<View>();

        View page1 = inflater.inflate(R.layout.index1, null);

        View page2 = inflater.inflate(R.layout.index2, null);

        View page3 = inflater.inflate(R.layout.index3, null);

        mPages.add(page1);

        mPages.add(page2);

        mPages.add(page3);

        viewPager.setAdapter(new IndexViewPagerAdapter(mPages));

        viewPager.setCurrentItem(0);

        // The listener is registered only after setCurrentItem(0), so it never sees the first
        // selection; this posted call attaches page 0's fragment once the message queue reaches
        // it, after onCreateView has returned.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                initPage1();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currIndex) {
                // Every index reaches the listener, but only 0 to 2 map to a page fragment.
                mListener.changeTab(currIndex);
                if (currIndex == 0) {
                    initPage1();
                } else if (currIndex == 1) {
                    initPage2();
                } else if (currIndex == 2) {
                    initPage3();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

        });

    }

    /**
     * 设置第一页内容
     */
    private void initPage1() {
        if (indexFragment == null) {
            indexFragment = new IndexFragment();
            // commit() schedules the add rather than running it at once, but indexFragment is
            // assigned first, so a second call before the commit runs adds nothing.
            mListener.getParentSupportFragmentManager().beginTransaction()
                    .add(R.id.index_page1_fl, indexFragment).commit();
        }
    }

    /**
     * 设置第二页内容
     */
    private void initPage2() {
        if (careerFragment == null) {
            careerFragment = new IndexCareerFragment();
            mListener.getParentSupportFragmentManager().beginTransaction()
                    .add(R.id.index_page2_fl, careerFragment).commit();
        }
    }

    /**
     * 设置第三页内容
     */
    private void initPage3() {
        if (teacherFragment == null) {
            teacherFragment = new IndexTeacherFragment();
            mListener.getParentSupportFragmentManager().beginTransaction()
                    .add(R.id.index_page3_fl, teacherFragment).commit();
        }
    }

    @Override
    protected void initComponent() {
        viewPager = (ViewPager) root.findViewById(R.id.drawer_content_vp);
    }

    @Override
    protected void initTitlebar() {
        // 无标题栏，标题栏属于宿主Activity
    }

    /**
     * 改变页卡
     */
    public void changePage(int index) {
        // Setting a different index fires onPageSelected, which reports back through
        // mListener.changeTab; the equality check skips this when the page is already showing.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

}
