/*
 * Feeds a fixed list of Fragments to a ViewPager and supplies matching tab titles. The number of
 * fragments sets the page count. Titles are matched to pages by index, and a page beyond the end
 * of the titles list gets a null title.
 */
package com.bridalia.app.v4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment页面的ViewPager适配器,titles作为TabLayout的标签文字(与fragments一一对应)
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * 以Fragment本身作为id,列表换了Fragment时不会复用同位置的旧Fragment
     */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds the tag it uses to find an existing fragment from this id,
        // so a different Fragment instance at the same position gets a fresh tag.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The bounds check allows a titles list shorter than fragments without an
        // IndexOutOfBoundsException.
        return position < titles.size() ? titles.get(position) : null;
    }
}
