/*
 * Base for support-library fragments that run inside a host activity implementing MainListener. On
 * attach it keeps the host as both listener and context and resets the resources' configuration to
 * defaults. Subclasses supply initComponent and initTitlebar, which init() calls in that order. It
 * also offers helpers for loading an avatar, showing or hiding a network-error view and adding an
 * empty-page view, plus shared delay and message constants.
 */
package com.bridalia.app.v2.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected static final String TAG = "BaseFragment";
	protected static final long TIP_DELAY = 1500;
	protected static final long SAVE_DB_DELAY = 400;
	protected static final long INIT_DELAY = 350;
	/**
	 * Distinct codes 1 to 7, so a subclass handler can switch on a message's what field.
	 */
	protected static final int WHAT_NOTIFY = 1;
	protected static final int WHAT_REFRESH = 2;
	protected static final int WHAT_LOAD_MORE = 3;
	protected static final int WHAT_INIT = 4;
	protected static final int WHAT_LOAD_FAILED = 5;
	protected static final int WHAT_SAVE_TO_DB = 6;
	protected static final int WHAT_RELOAD = 7;
	protected Context mContext;
	protected MainListener mListener;
	protected ImageView titleBtnLeft;
	protected ImageView titleBtnRight;
	protected TextView titleTxtCenter;
	protected View root;
	protected View titlebarView;
	protected View loadingLayout;
	protected View netErrorLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement MainListener.
		mListener = (MainListener) activity;
		mContext = activity;
		setDefualtFont();
	}

	/**
	 * Components are set up first and the title bar second, always in this order.
	 */
	protected void init() {
		initComponent();
		initTitlebar();
	}
	
	/**
	 * getImageListener shows the default avatar while loading and on error. If building or sending
	 * the request throws, the border turns transparent and the default avatar is set directly.
	 */
	protected void loadAvatar(String avatarUrl,CircleImageView mAvatar){
    	try {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAvatar,
					R.drawable.dft_avatar_profile, R.drawable.dft_avatar_profile);
			RequestManager.getImageLoader().get(
					VolleyUtil.encodeImageUrl(avatarUrl),
					listener);
			mAvatar.setBorderColor(getResources().getColor(R.color.v2_avatar_line));
		} catch (Exception e) {
			LogUtil.e("Volley", "用户头像加载失败!");
			mAvatar.setBorderColor(getResources().getColor(R.color.transparent));
			mAvatar.setImageResource(R.drawable.dft_avatar_profile);
			e.printStackTrace();
		}
    }
	
	protected void displayNetErrorLayout(View errorView,boolean isError) {
		if (isError) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the overload above, this one does nothing when netErrorLayout was never assigned.
	 */
	protected void displayNetErrorLayout(boolean isError) {
		if(netErrorLayout==null){
			return;
		}
		if (isError) {
			netErrorLayout.setVisibility(View.VISIBLE);
		} else {
			netErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call inflates a new empty-page view and adds it to parent, so two calls leave two
	 * views.
	 */
	protected void displayEmptyLayout(ViewGroup parent,int imgId,String txt) {
		View v = View.inflate(mContext, R.layout.common_page_empty, null);
		ImageView img = (ImageView) v.findViewById(R.id.empty_page_img);
		TextView tv = (TextView) v.findViewById(R.id.empty_page_txt);
		img.setImageResource(imgId);
		tv.setText(txt);
		parent.addView(v);
	}

	/**
	 * A fresh Configuration set to defaults replaces the resources' current one, including its
	 * font scale, so the app ignores the system text size; any failure is printed and skipped.
	 */
	private void setDefualtFont() {
		try {
			Resources res = getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void initComponent();

	protected abstract void initTitlebar();

}
