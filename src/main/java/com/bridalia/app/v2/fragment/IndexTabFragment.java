/*
 * Runs a three-tab bottom bar that highlights the chosen tab and asks mListener.changeMainFragment
 * to swap the main content fragment. Static fields let other code reach the live tab bar
 * (instance, set at the end of onCreateView and cleared in onDestroy) and the fragment currently
 * shown (currFragment). The first and third tabs create their fragments once and reuse them, while
 * the second only records its number. Push counts kept in SharedPreferences drive a message badge
 * and are forwarded to the "me" fragment.
 */
package com.bridalia.app.v2.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;

@SuppressLint("HandlerLeak")
public class IndexTabFragment extends BaseFragment{
	/**
	 * Passed to changeMainFragment: the first tab uses DIRECTION_RIGHT and the third
	 * DIRECTION_LEFT.
	 */
	public static int DIRECTION_LEFT = 1;
	public static int DIRECTION_RIGHT = 2;
	
	private TextView isNewTips;
	
	/**
	 * 1-based number of the last tab clicked, separate from the 0-based index used for
	 * highlighting.
	 */
	private int lastIndex = 1;
	
	private IndexMeFragmentNice meFragment;
	public static IndexFragment indexFragment;
	
	// 非选中状态和选中状态的颜色定义
	private int colorBlue,colorGray;

	private View[] tabs;
	private ImageView[] imgs;
	private TextView[] names;
 
	// tab的图标
	private static final int[] TAB_ON_ICONS = { 
		R.drawable.ic_tab_course_on, R.drawable.ic_tab_circle_on,R.drawable.ic_tab_me_on
	};
	
	private ImageView tabCourse,tabCircle,tabMe;

	public static IndexTabFragment instance;
	
	public static Fragment currFragment = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("BaseFragment", "IndexTabFragment onCreateView() called");
		root = inflater.inflate(R.layout.fragment_index_tab, null);
		
		colorBlue=mContext.getResources().getColor(R.color.v2_maizi_blue);
		colorGray=mContext.getResources().getColor(R.color.C9);
		
		// currFragment starts as whatever the static indexFragment holds at this point and is then
		// updated on each tab switch.
		currFragment = indexFragment;
		
		super.init();
 
		// 默认选择第一个tab
		tabSelection(0);
 
		instance = this;
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//最新动态
		setTips();
 
	}

	public void setTips() {
		int msgCount = (Integer) SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_MSG_COUNT", 0);
		int dynCount = (Integer) SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_DYN_COUNT", 0);
		LogUtil.d("Push/Debug", "tab setTips,msgCount:"+msgCount);
		LogUtil.d("Push/Debug", "tab setTips,dynCount:"+dynCount);

		refreshIsNewTips(msgCount, dynCount);
	}
	
	/**
	 * A badge failure is caught on its own, so the "me" fragment still receives the count.
	 * INVISIBLE keeps the badge's layout space when the count is zero or less.
	 */
	public void refreshIsNewTips(int msgCount,int dynCount){
		try {
			if(msgCount>0){
				isNewTips.setVisibility(View.VISIBLE);
				isNewTips.setText(String.valueOf(msgCount));
			}else{
				isNewTips.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
		try {
			// 刷新“我”个人首页新消息提醒
			if (meFragment != null) {
				meFragment.refreshIsNewTips(msgCount);
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 根据当前tab的下标来改变tab状态
	 * 
	 * @param position
	 */
	protected void tabSelection(int position) {
		// 标记所有图标为未选取
		tabCourse.setImageResource(R.drawable.ic_tab_course);
		// All three icons are reset to their off image first, so only the one set below looks
		// selected. position must be 0 to 2 to index imgs and TAB_ON_ICONS.
		tabCircle.setImageResource(R.drawable.ic_tab_circle);
		tabMe.setImageResource(R.drawable.ic_tab_me);

		// 选中的文字为蓝色，其余为灰色
		for (int i = 0; i < names.length; i++) {
			if (position == i) {
				names[i].setTextColor(colorBlue);
			} else {
				names[i].setTextColor(colorGray);
			}
		}
		// 显示选择图标
		imgs[position].setImageResource(TAB_ON_ICONS[position]);

		// For example, with KEY_PUSH_DYN_COUNT at 3 and the "me" fragment already created,
		// autoRefreshDyn(3) runs on every tab selection.
		int dynCount = (Integer) SharedPreferencesUtil.getParam(mContext, "KEY_PUSH_DYN_COUNT", 0);
		// 有新动态时刷新“我”的数据
		if (meFragment != null&&dynCount>0) {
			meFragment.autoRefreshDyn(dynCount);
		}
	}
 
	
	/**
	 * index is the 0-based position given by the creation loop and only drives highlighting. The
	 * view id decides which fragment is shown.
	 */
	private class MyTabTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public MyTabTitleClickListener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_tab_1:{
				lastIndex = 1;
				if(indexFragment==null){
					indexFragment = new IndexFragment();
				}
				// The switch receives the old currFragment, which is updated afterwards so the
				// next switch knows what to replace.
				mListener.changeMainFragment(currFragment, indexFragment,DIRECTION_RIGHT);
				currFragment = indexFragment;
				break;
			}
			case R.id.index_tab_2:
				lastIndex = 2;
				break;
			case R.id.index_tab_3:
				lastIndex = 3;
				if(meFragment==null){
					meFragment = new IndexMeFragmentNice(); 
				}
				mListener.changeMainFragment(currFragment, meFragment,DIRECTION_LEFT);
				currFragment = meFragment;
				break;
			default:
				break;
			}

			int position = index;

			tabSelection(position);
		}

	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference so other code does not reach a destroyed fragment.
		instance = null;
	}


	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initComponent() {
		isNewTips = (TextView) root.findViewById(R.id.tab_have_new_msg_tips);
		isNewTips.setVisibility(View.INVISIBLE);
		
		// Arrays are sized from TAB_ON_ICONS (three entries), and each index must match the
		// on-icon at the same position.
		imgs = new ImageView[TAB_ON_ICONS.length];
		names = new TextView[TAB_ON_ICONS.length];
		tabs = new View[TAB_ON_ICONS.length];
		tabCourse = (ImageView) root.findViewById(R.id.index_tab_img_1);
		tabCircle = (ImageView) root.findViewById(R.id.index_tab_img_2);
		tabMe = (ImageView) root.findViewById(R.id.index_tab_img_3);
		
		tabCourse.setContentDescription(String.valueOf(1));
		tabCircle.setContentDescription(String.valueOf(2));
		tabMe.setContentDescription(String.valueOf(0));
		imgs[0] = tabCourse;
		imgs[1] = tabCircle;
		imgs[2] = tabMe;
		
		tabs[0] = root.findViewById(R.id.index_tab_1);
		tabs[1] = root.findViewById(R.id.index_tab_2);
		tabs[2] = root.findViewById(R.id.index_tab_3);
		
		names[0] = (TextView)root.findViewById(R.id.index_tab_name_1);
		names[1] = (TextView)root.findViewById(R.id.index_tab_name_2);
		names[2] = (TextView)root.findViewById(R.id.index_tab_name_3);
		
		// c gives the listeners the indexes 0, 1 and 2 in the order of tabs.
		int c = 0;
		// 设置监听事件
		for (View v : tabs) {
			v.setOnClickListener(new MyTabTitleClickListener(c));
			c++;
		}
	}
	
	public void changeToDynamic()
	{
	}

	@Override
	protected void initTitlebar() {
		
	}


}
