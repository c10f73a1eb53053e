/*
 * Reuses IndexViewPagerAdapter unchanged for the guide pages, each page a ready-made View.
 */
package com.bridalia.app.v2.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页的ViewPager适配器（与首页相同，每一页是一个现成的View）
 */
public class SplashViewPagerAdapter extends IndexViewPagerAdapter {

    public SplashViewPagerAdapter(List<View> pages) {
        super(pages);
    }
}
