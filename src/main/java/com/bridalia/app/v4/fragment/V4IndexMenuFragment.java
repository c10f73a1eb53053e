/*
 * Drives the left drawer menu: it shows the logged-in account's name, VIP badge and avatar, and
 * turns taps on menu rows into screen changes through the host's listener. The account is read
 * when the view is created and read again on every resume, so a login or logout made elsewhere
 * shows up when the drawer comes back. initComponent looks up the three header views and registers
 * this fragment as the click listener on the avatar area and each menu row, and onClick dispatches
 * on the clicked view's id.
 */
package com.bridalia.app.v4.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.V4SettingActivity;
import com.bridalia.app.v2.base.BaseFragment;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.activities.V4CourseStoreActivity;
import com.bridalia.app.v4.activities.V4DownloadActivity;
import com.bridalia.app.v4.activities.V4MessageActivity;
import com.bridalia.app.v4.activities.V4MyCareerActivity;
import com.bridalia.app.v4.activities.V4MyCollectionActivity;
import com.bridalia.app.v4.activities.V4MyFriendsActivity;
import com.bridalia.app.v4.activities.V4MyMeetingActivity;
import com.bridalia.app.v4.activities.V4PlayHistoryActivity;
import com.bridalia.app.v4.activities.V4ProfileEditActivity;
import com.bridalia.app.v4.activities.V4ProfileMineActivity;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class V4IndexMenuFragment extends BaseFragment {

	/**
	 * These header views are set in initComponent and used from onResume, so they must have been
	 * looked up before the first resume.
	 */
	private CircleImageView mAvatar;
	private TextView tvName;
	private ImageView mVip;
	private V4Account mAccount;

	public V4IndexMenuFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("Debug", "V4IndexMenuFragment onCreateView called");
		// Stored in the base class's root field, which initComponent reads to find its views.
		root = inflater.inflate(R.layout.drawer_menu_left, container, false);
		super.init();
		mAccount = V4AccountUtil.getLoginedAccount(mContext);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("Debug", "V4IndexMenuFragment onResume called");
		
		mAccount = V4AccountUtil.getLoginedAccount(mContext);

		// With no account, the avatar is reset to the default image here because setAccountInfo
		// loads an avatar only for a logged-in account; otherwise the previous user's picture
		// would stay.
		if(mAccount==null)
			mAvatar.setImageResource(R.drawable.dft_avatar_profile);

		setAccountInfo();
	}

	private void setAccountInfo(){
		if(mAccount!=null){
			tvName.setText(String.valueOf(mAccount.getNick_name()));

			// Account type 1 shows the VIP badge. Any other type hides it with INVISIBLE, which
			// keeps its space in the layout.
			if(mAccount.getType()==1)
				mVip.setVisibility(View.VISIBLE);
			else
				mVip.setVisibility(View.INVISIBLE);
				
			super.loadAvatar(mAccount.getAvatar(), mAvatar);
		}else{
			// Placeholder text asking the user to log in.
			tvName.setText("请登录");
			mVip.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the avatar area and the settings row open the settings screen.
			case R.id.v4_layout_avatar:
				mListener.changeActivity(V4SettingActivity.class);
				break;
			case R.id.v4_menu_xxjd:
				// This row has no screen yet and only shows a toast.
				mListener.showToast("学习进度,建设中...");
				break;
			case R.id.v4_menu_wdkc:
				mListener.changeActivity(V4MyCareerActivity.class);
				break;
			case R.id.v4_menu_wdbh:
				mListener.changeActivity(V4MyMeetingActivity.class);
				break;
			case R.id.v4_menu_wdxx:
				mListener.changeActivity(V4MessageActivity.class);
				break;
			case R.id.v4_menu_lxxz:
				mListener.changeActivity(V4DownloadActivity.class);
				break;
			case R.id.v4_menu_bfjl:
				mListener.changeActivity(V4PlayHistoryActivity.class);
				break;
			case R.id.v4_menu_wdhy:
				mListener.changeActivity(V4MyFriendsActivity.class);
				break;
			case R.id.v4_menu_wdsc:
				mListener.changeActivity(V4MyCollectionActivity.class);
				break;
			case R.id.v4_menu_kck:
				mListener.changeActivity(V4CourseStoreActivity.class);
				break;
			case R.id.v4_menu_setting:
				mListener.changeActivity(V4SettingActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * Needs a non-null mAccount. Fully complete and base-complete profiles both open the profile
	 * view; anything else opens the editor.
	 */
	private void jumpToProfile() {
		if (mAccount.isComplete()) {
			mListener.changeActivity(V4ProfileMineActivity.class);
		} else if (mAccount.isBaseComplete()) {
			mListener.changeActivity(V4ProfileMineActivity.class);
		} else {
			mListener.changeActivity(V4ProfileEditActivity.class);
		}
	}

	@Override
	protected void initComponent() {
		tvName = (TextView) root.findViewById(R.id.v4_tv_name);
		mAvatar = (CircleImageView) root.findViewById(R.id.v4_img_avatar);
		mVip = (ImageView) root.findViewById(R.id.v4_img_vip);

		// Each id registered here has a matching case in onClick; a row with no listener set here
		// never reaches it.
		root.findViewById(R.id.v4_layout_avatar).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_xxjd).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_wdkc).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_wdbh).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_wdxx).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_bfjl).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_lxxz).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_wdhy).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_wdsc).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_kck).setOnClickListener(this);
		root.findViewById(R.id.v4_menu_setting).setOnClickListener(this);
	}

	@Override
	protected void initTitlebar() {

	}
}
