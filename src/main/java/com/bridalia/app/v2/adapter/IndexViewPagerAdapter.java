/*
 * Shows a fixed list of ready-made Views as pages: a page's View is added to the container when
 * the page is instantiated and removed when it is destroyed.
 */
package com.bridalia.app.v2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器，每一页是一个现成的View
 */
public class IndexViewPagerAdapter extends PagerAdapter {

    private List<View> mPages;

    public IndexViewPagerAdapter(List<View> pages) {
        this.mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the View itself, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A View can have only one parent, so the same View must not appear twice in the list.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
