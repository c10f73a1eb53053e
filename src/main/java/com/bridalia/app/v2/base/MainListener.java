/*
 * Callbacks a host activity provides to its fragments: paging, tabs, fragment swaps, activity
 * changes, tips and toasts, exit and version lookup. BaseFragment casts its activity to this type
 * on attach, so every such host must implement all of it.
 */
package com.bridalia.app.v2.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridalia.app.v2.views.MyInfiniteViewPager;

public interface MainListener {
	void changePage(int position);
	void changeTab(int tab);
	void changeMainFragment(Fragment fragment,Fragment secFragment,int resId);
	void changeActivity(Class<?> activity);
	int getScreenWidth();
	void showTopTip(boolean isError,String tip, boolean isManual);
	void exitApp();
	void showToast(String tip);
	void showToastSingle(String tip);
	FragmentManager getParentSupportFragmentManager();
	void setAdViewPager(MyInfiniteViewPager adPager);
	String getVersionName();
}
