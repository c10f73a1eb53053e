/*
 * Makes a ViewPager loop without end by reporting Integer.MAX_VALUE pages and mapping each page
 * number onto a small array of views, which lets one View serve several page numbers.
 */
package com.bridalia.app.v2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页焦点图的无限循环适配器：第position页显示views[position % views.length]
 */
public class MyInfinitePagerAdapter extends PagerAdapter {

    private View[] views;

    public MyInfinitePagerAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // 没有图片时不能循环
        return views.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 views, page 7 shows views[7 % 3], which is views[1].
        View view = views[position % views.length];
        // 图片少于3张时同一个View会被相邻两页使用，先从原来的位置移除
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The checks skip removal when the same View has already been re-added for a page that is
        // still near the screen, which happens when there are few views.
        View view = (View) object;
        // 只有当这个View没有被别的页重新使用时才移除
        if (views[position % views.length] == view && container.indexOfChild(view) != -1
                && !isShownByNeighbour(container, position)) {
            container.removeView(view);
        }
    }

    /**
     * 同一个View是否还被当前页附近的页使用
     */
    private boolean isShownByNeighbour(ViewGroup container, int position) {
        // Without a ViewPager there is no current page to compare, so no neighbour is assumed.
        if (!(container instanceof android.support.v4.view.ViewPager)) {
            return false;
        }
        // Checks the pages on either side of the current one. Example: with 2 views, current page
        // 5, destroying page 3: page 5 maps to 5 % 2 = 1, the same as 3 % 2, so the view stays.
        int current = ((android.support.v4.view.ViewPager) container).getCurrentItem();
        int n = views.length;
        for (int p = current - 1; p <= current + 1; p++) {
            // p >= 0 skips the page before page 0, which does not exist.
            if (p >= 0 && p != position && p % n == position % n) {
                return true;
            }
        }
        return false;
    }
}
