/*
 * Lets a signed-in user edit their profile: nickname, QQ and province/city, with entry points to
 * the avatar, phone, email and password screens. Each onStart copies the stored account into the
 * views and into working fields (mNickName, mQQ, region names and ids). The text watchers and the
 * wheel dialog change those fields, and the save button is enabled while they differ from the
 * account. Saving goes through mHandler: a request message shows the loading dialog and sends a
 * Volley request. A success message copies the edits into the account and persists it as JSON in
 * shared preferences. Province and city lists come from a city.json asset parsed once in onCreate.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.ResponseRegister;
import com.bridalia.app.v2.entity.response.ResponseDivisionEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;
import com.bridalia.app.v2.volley.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 个人中心-我的资料
 * 
 */
@SuppressLint("InflateParams")
public class InfoCenterProfileActivity extends BaseSwipeActivity implements
		OnWheelChangedListener, OnWheelScrollListener {

	private static final String CURR_TITLE = "我的资料";
	/**
	 * These codes are handler message ids. INFO_TO_CLIPSQUARE is only used as an activity request
	 * code, so sharing the value 0x02 with MSG_UPDATE_REQUEST does not collide.
	 */
	private static final int MSG_UPDATE_RESULT = 0X01;
	private static final int MSG_UPDATE_REQUEST = 0X02;
	private static final int MSG_UPDATE_REQUEST_SUCCESS = 0X03;
	public static final int INFO_TO_CLIPSQUARE = 0X02;
	private static final int MSG_UPDATE_REQUEST_FAIL = 0X04;

	/**
	 * These values are passed to AvatarClipActivity as the "type" extra by jumpToClipSquare.
	 */
	public static final int TYPE_PICK_PHOTO = 0; // 拍照类型
	public static final int TYPE_PICK_ALBUM = 1; // 相册选照片类型

	// entity of account
	private AccountInfo account;
	private CircleImageView mAvatar;

	// 上拉出来的图像dialog
	private Dialog mAvatarDialog;
	// 上拉出来的回显dialog
	private Dialog mWheelDialog;

	// 等待更新的dialog
	private Dialog mUpdateDialog;

	private LayoutInflater inflater;

	private TextView btnAlterUserEmail;
	private TextView btnAlterUserPhone;
	private TextView btnAlterUserPassword;
	private ClearableEditText editUserName;
	private ClearableEditText editUserQQ;
	private TextView txtUserCity;
	private TextView txtUserPhone;
	private TextView txtUserEmail;

	// wheelView控件
	private WheelView wheelProvice;
	private WheelView wheelCity;
	// wheelView相关
	private boolean isWheelScrolling = false;
	/**
	 * When true, the next wheel build positions both wheels on the current names. updataCitysInfo
	 * sets it back to false, so later province changes start the city wheel at index 0.
	 */
	private boolean isCity = true;
	/**
	 * Stays true until getAccountInfo has filled the form, so the setText calls made while filling
	 * are ignored by ProfileTextWatcher.
	 */
	private boolean isInit = true;

	/**
	 * The entries in mProvinceDatas are in the same order as mProvinces and as the province wheel
	 * items. The map is keyed by province name and gives that province's city names in list order.
	 */
	private List<ResponseDivisionEntity.Province> mProvinces;
	private String[] mProvinceDatas;
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>(); // 存放省市的Map

	// 默认正在显示的省份，市区，以及之前显示的省份，市区
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	/**
	 * These snapshot the region names when the wheel dialog opens, so Cancel can undo the changes
	 * that scrolling writes into mCurrentProviceName.
	 */
	private String mTempProvice = "";
	private String mTempCity = "";

	/**
	 * These are looked up by getId from the chosen names. A city id of -1 blocks saving with the
	 * "choose a city" tip.
	 */
	private long mProvinceId;
	private long mCityId;
	private String mNickName;
	private String mQQ;
	/**
	 * Set when the activity is started with the extra flag "avatar". onStart then opens the avatar
	 * dialog once.
	 */
	private boolean isJumpForAvatar = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs after a successful save. It writes the updated account JSON under
			// ACCOUNT_INFO_V4 and disables Save, because the working fields now match the account.
			case MSG_UPDATE_RESULT:
				showTopTip(false, "修改成功", true);
				String accountJson = gson.toJson(account);
				SharedPreferencesUtil.setParam(InfoCenterProfileActivity.this,
						"IS_LOGIN", true);
				SharedPreferencesUtil.setParam(InfoCenterProfileActivity.this,
						"ACCOUNT_INFO_V4", accountJson);
				titleTxtRight.setEnabled(false);
				break;
			case MSG_UPDATE_REQUEST:
				mUpdateDialog.show();
				setAccountInfo();
				break;
			// The region is copied only when a city name exists and its id differs from the stored
			// one. A nickname change also sets the AccountUtil updated flag. The final step is
			// queued as a separate message.
			case MSG_UPDATE_REQUEST_SUCCESS:
				mUpdateDialog.dismiss();
				if (!TextUtils.isEmpty(mCurrentCityName)
						&& (account.getCity_id() != mCityId)) {
					account.setProvince(mCurrentProviceName);
					account.setProvince_id(mProvinceId);
					account.setCity(mCurrentCityName);
					account.setCity_id(mCityId);
				}
				if (!editUserName.getText().toString()
						.equals(account.getNickname())) {
					account.setNickname(editUserName.getText().toString());
					AccountUtil.setUpdated(true);
				}
				if (!editUserQQ.getText().toString()
						.equals(account.getQQ())) {
					account.setQQ(editUserQQ.getText().toString());
				}
				mHandler.sendEmptyMessage(MSG_UPDATE_RESULT);
				break;
			case MSG_UPDATE_REQUEST_FAIL:
				// The server's message travels in the message's data bundle under "errorMsg".
				// Without it, for example after a parse failure, the generic network error is
				// shown.
				if(!TextUtils.isEmpty(msg.getData().getString("errorMsg"))){
					showTopTip(true, msg.getData().getString("errorMsg"), true);
				}else {
					showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				}
				mUpdateDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center_profile);

		String flag = getIntent().getStringExtra("flag");
		if ("avatar".equals(flag)) {
			isJumpForAvatar = true;
		}
		super.init();
		initCityJsonData(); // 获取城市json数据
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The account is reloaded on every start, so edits made in the phone, email or password
		// screens show up. Any unsaved edits in this form are overwritten.
		getAccountInfo();
		
		if (isJumpForAvatar) {
			isJumpForAvatar = false;
			// The runnable fires after onResume has run, so onResume's dismissal does not close
			// this auto-opened dialog.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mAvatarDialog == null)
						initAvatarDialog();
					mAvatarDialog.show();
				}
			}, 200);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the avatar chooser when the user comes back, for example from AvatarClipActivity.
		if (mAvatarDialog != null && mAvatarDialog.isShowing()) {
			mAvatarDialog.dismiss();
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_info_center_profile);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleBtnLeft.setOnClickListener(this);

		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);

		titleTxtRight = (TextView) titlebarView
				.findViewById(R.id.titletxt_right_act);
		titleTxtRight.setText(getString(R.string.txt_save));
		titleTxtRight.setVisibility(View.VISIBLE);
		titleTxtRight.setOnClickListener(this);
		// Save stays disabled until an edit makes isUpdateInfo return true.
		titleTxtRight.setEnabled(false);

		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		inflater = getLayoutInflater();
		mAvatar = (CircleImageView) findViewById(R.id.img_profile_user_icon);
		editUserName = (ClearableEditText) findViewById(R.id.edit_profile_user_name);
		editUserQQ = (ClearableEditText) findViewById(R.id.edit_profile_user_qq);
		txtUserCity = (TextView) findViewById(R.id.txt_profile_user_city);
		txtUserPhone = (TextView) findViewById(R.id.txt_profile_user_phone);
		txtUserEmail = (TextView) findViewById(R.id.txt_profile_user_email);

		btnAlterUserPhone = (TextView) findViewById(R.id.btn_profile_alter_phone);
		btnAlterUserEmail = (TextView) findViewById(R.id.btn_profile_alter_email);
		btnAlterUserPassword = (TextView) findViewById(R.id.btn_profile_alter_password);

		editUserName
				.addTextChangedListener(new ProfileTextWatcher(
						ProfileTextWatcher.TYPE_NICKNAME));
		editUserQQ.addTextChangedListener(new ProfileTextWatcher(
				ProfileTextWatcher.TYPE_QQ));

		// 点击事件
		btnAlterUserPhone.setOnClickListener(this);
		btnAlterUserEmail.setOnClickListener(this);
		btnAlterUserPassword.setOnClickListener(this);
		findViewById(R.id.layout_user_avatar).setOnClickListener(this);
		findViewById(R.id.layout_province_city).setOnClickListener(this);

		// This single loading dialog is shown by MSG_UPDATE_REQUEST and dismissed by both the
		// success and fail messages.
		DialogParam param = new DialogParam(this, "请稍后..", true);
		mUpdateDialog = DialogUtil.createLoadingDialog(param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// change avatar
		case R.id.layout_user_avatar:
			if (mAvatarDialog == null)
				initAvatarDialog();
			mAvatarDialog.show();
			break;
		case R.id.layout_province_city:
			if (account == null) {
				showTopTip(true, "请先登录", true);
				break;
			}
			// Chooses where the wheels start. Names already in place are used as they are.
			// Otherwise, a stored province id other than -1 supplies the account's names.
			// Otherwise isCity is false and both wheels start at index 0.
			if (!TextUtils.isEmpty(mCurrentProviceName)
					&& !TextUtils.isEmpty(mCurrentCityName)) {
				isCity = true;
			} else if (account.getProvince_id() != -1) {
				isCity = true;
				mCurrentProviceName = account.getProvince();
				mCurrentCityName = account.getCity();
			} else {
				isCity = false;
			}
			mTempProvice = mCurrentProviceName;
			mTempCity = mCurrentCityName;
			// A new wheel view and dialog are built on every click, so the wheels always reflect
			// the current names.
			initWheelView();
			mWheelDialog.show();// 点击后显示
			break;
		case R.id.btn_profile_alter_phone:
			Intent bindPhone = new Intent();
			bindPhone.setClass(this, AddOrUpdatePhoneActivity.class);
			startActivity(bindPhone);
			break;
		case R.id.btn_profile_alter_email:
			Intent bindEmail = new Intent();
			bindEmail.setClass(this, AddOrUpdateEmailActivity.class);
			startActivity(bindEmail);
			break;
		case R.id.btn_profile_alter_password:
			Intent modifyPwd = new Intent();
			modifyPwd.setClass(this, ModifyPasswordActivity.class);
			startActivity(modifyPwd);
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.btn_profile_avatar_photo:
			jumpToClipSquare(TYPE_PICK_PHOTO);
			break;
		case R.id.btn_profile_avatar_select_from_album:
			jumpToClipSquare(TYPE_PICK_ALBUM);
			break;
		case R.id.btn_profile_avatar_cancel:
			mAvatarDialog.dismiss();
			break;
		case R.id.btn_profile_wheelview_cancal:
			// Restores the names that province scrolling overwrote while the dialog was open.
			mCurrentProviceName = mTempProvice;
			mCurrentCityName = mTempCity;
			mWheelDialog.dismiss();
			break;
		case R.id.btn_profile_wheelview_ok:
			// mCurrentProviceName already follows the province wheel through updataCitysInfo. Only
			// the city is read here, by its wheel index in that province's array. The ids are then
			// resolved from the names.
			int pCurrent = wheelCity.getCurrentItem();
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			txtUserCity.setText(mCurrentProviceName + mCurrentCityName);
			getId(mCurrentProviceName, mCurrentCityName);
			mWheelDialog.dismiss();
			titleTxtRight.setEnabled(isUpdateInfo());
			break;
		case R.id.titletxt_right_act:
			// The checks run in order: empty nickname, city id -1, no change, no network. Only
			// when all of them pass is the request message sent.
			hideSoftInputFromWindow(editUserName);
			if (TextUtils.isEmpty(mNickName)) {
				showTopTip(true, "昵称不能为空", true);
			} else if (mCityId == -1) {
				showTopTip(true, "请选择城市", true);
			} else if (!isUpdateInfo()) {
				showTopTip(true, "个人信息没有改变", true);
			} else if (NetworkUtil.isConnected(this)) {
				mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST);
			} else {
				showTopTip(true,
						getResources().getString(R.string.txt_network_error),
						true);
			}
			break;
		}
	}

	private boolean isUpdateInfo() {
		// Returns true if the nickname, QQ or city name differs from the account. The province is
		// not compared. Example: the account city is X and the wheel picked Y, with the nickname
		// and QQ unchanged, so the result is true.
		return !mNickName.equals(account.getNickname())
				|| !mQQ.equals(account.getQQ())
				|| !mCurrentCityName.equals(account.getCity());
	}

	private void getId(String provinceName, String cityname) {
		// This is a linear search. The matching province sets mProvinceId, and only that
		// province's cities are searched for mCityId. If a name matches nothing, the previous id
		// is kept. With duplicate names, the last match wins.
		for (int i = 0; i < mProvinces.size(); i++) {
			if (provinceName.equals(mProvinces.get(i).getProvince())) {
				mProvinceId = mProvinces.get(i).getId();
			} else {
				continue;
			}
			for (int j = 0; j < mProvinces.get(i).getCity_list().size(); j++) {
				if (cityname.equals(mProvinces.get(i).getCity_list().get(j)
						.getName())) {
					mCityId = mProvinces.get(i).getCity_list().get(j).getId();
				}
			}
		}
	}

	/**
	 * 自定义跳转
	 * 
	 */
	private void jumpToClipSquare(int type) {
		Intent intent = new Intent(this, AvatarClipActivity.class);
		intent.putExtra("type", type);
		// The request code INFO_TO_CLIPSQUARE identifies results coming back from
		// AvatarClipActivity.
		startActivityForResult(intent, INFO_TO_CLIPSQUARE);
	}

	/**
	 * 异步提交
	 */
	private void setAccountInfo() {
		// The parameters are turned into a query string by VolleyUtil.getAbsolutUrl. The trimmed
		// working values are sent, not the account's. This StringRequest constructor issues a GET.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UUID", account.getUUID());
		map.put("userId", account.getUser_id());
		map.put("city", mCityId);
		map.put("qq", mQQ);
		map.put("nickName", mNickName);

		String url = VolleyUtil.getAbsolutUrl("https://api.app.example/v2/updateUserInfo",
				map);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Any exception here, such as an unparsable or null response, posts a fail
						// message with no text, so the generic network error is shown.
						try {
							Gson gson = new Gson();
							ResponseRegister updateUserInfo = gson.fromJson(
									response, ResponseRegister.class);
							if (updateUserInfo.isSuccess()) {
								mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_SUCCESS);
							} else {
								// obtainMessage reuses a pooled Message. The server's message is
								// put in its data bundle for the fail branch to read.
								Message msg = mHandler.obtainMessage();
								msg.getData().putString("errorMsg", updateUserInfo.getMessage());
								msg.what = MSG_UPDATE_REQUEST_FAIL;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_FAIL);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_FAIL);
					}
				});
		mQueue.add(stringRequest);
	}

	private void getAccountInfo() {
		account = AccountUtil.getLoginedAccount(this);
		if (account == null) {
			showTopTip(true, "请先登录", true);
		} else {
			/** 个人头像ImageView、昵称|QQ号|个人地址|手机|邮箱|EditText */
			editUserName.setText(account.getNickname());
			// The city line shows the province and city joined with no separator.
			txtUserCity.setText(account.getProvince() + account.getCity());
			editUserQQ.setText(account.getQQ());
			txtUserPhone.setText(account.getPhone());
			txtUserEmail.setText(account.getEmail());
			mCurrentProviceName = account.getProvince();
			mProvinceId = account.getProvince_id();
			mCurrentCityName = account.getCity();
			mCityId = account.getCity_id();
			// The working values start equal to the account, so isUpdateInfo is false right after
			// loading.
			mQQ = account.getQQ();
			mNickName = account.getNickname();

			// 设置头像
			if (TextUtils.isEmpty(account.getAvatar())) {
				mAvatar.setBorderColor(getResources().getColor(
						R.color.transparent));
				mAvatar.setImageResource(R.drawable.dft_avatar_profile);
			} else {
				try {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							mAvatar, R.drawable.dft_avatar_profile,
							R.drawable.dft_avatar_profile);
					RequestManager.getImageLoader().get(
							VolleyUtil.encodeImageUrl(account.getAvatar()),
							listener);
					mAvatar.setBorderColor(getResources().getColor(
							R.color.v2_avatar_line));
				} catch (Exception e) {
					LogUtil.e("Volley", "用户头像加载失败!");
					mAvatar.setBorderColor(getResources().getColor(
							R.color.transparent));
					mAvatar.setImageResource(R.drawable.dft_avatar_profile);
					e.printStackTrace();
				}
			}

			// 修改按钮
			if (TextUtils.isEmpty(txtUserPhone.getText())) {
				btnAlterUserPhone.setText(getString(R.string.btn_profile_add));
			} else {
				btnAlterUserPhone
						.setText(getString(R.string.btn_profile_alter));
			}

			if (TextUtils.isEmpty(txtUserEmail.getText())) {
				btnAlterUserEmail.setText(getString(R.string.btn_profile_add));
			} else {
				btnAlterUserEmail
						.setText(getString(R.string.btn_profile_alter));
			}
		}
		// This runs even when no account is found, so later typing always reaches the watchers.
		isInit = false;
	}

	/**
	 * 初始化头像本地选择dialog,并初始化监听
	 * 
	 */
	private void initAvatarDialog() {
		// The avatar dialog is built lazily once and reused. Its three buttons are handled in
		// onClick.
		View view = inflater.inflate(R.layout.mz_profile_avatar_dialog, null);
		view.findViewById(R.id.btn_profile_avatar_photo).setOnClickListener(
				this);
		view.findViewById(R.id.btn_profile_avatar_select_from_album)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_profile_avatar_cancel).setOnClickListener(
				this);
		mAvatarDialog = DialogUtil.createBottomDialog(view, this);
		mAvatarDialog.setCanceledOnTouchOutside(false);
	}

	private void initWheelView() {
		View view = inflater.inflate(R.layout.mz_wheel_dialog, null);
		view.findViewById(R.id.btn_profile_wheelview_cancal)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_profile_wheelview_ok).setOnClickListener(
				this);

		wheelProvice = (WheelView) view.findViewById(R.id.wheel_profile_provice);
		wheelProvice.setDrawShadows(false);
		wheelProvice.setVisibleItems(3);
		wheelProvice.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		if (isCity) {
			// The match uses contains, and the first hit wins. For example, a stored name "X
			// Province" selects the entry "X". With no match, the wheel stays at its default item.
			for (int i = 0; i < mProvinceDatas.length; i++) {
				if (mCurrentProviceName.contains(mProvinceDatas[i])) {
					wheelProvice.setCurrentItem(i);
					break;
				}
			}
		} else {
			wheelProvice.setCurrentItem(0);
		}

		wheelCity = (WheelView) view.findViewById(R.id.wheel_profile_city);
		wheelCity.setVisibleItems(3);
		wheelCity.setDrawShadows(false);

		// The listeners are attached only after the initial setCurrentItem, so that positioning
		// does not trigger updataCitysInfo twice.
		wheelProvice.addChangingListener(this);
		wheelProvice.addScrollingListener(this);
		wheelCity.addChangingListener(this);
		updataCitysInfo();

		mWheelDialog = DialogUtil.createBottomDialog(view, this);
		mWheelDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Rebuilds the city wheel for the province wheel's current item, and makes that province the
	 * current province name.
	 */
	private void updataCitysInfo() {
		int pCurrent = wheelProvice.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province missing from the map gets a single empty city, so the adapter and the later
		// index lookup still have one item.
		if (cities == null) {
			cities = new String[] { "" };
		}
		wheelCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));

		if (isCity) {
			for (int i = 0; i < cities.length; i++) {
				// Because every string contains "", a placeholder or empty entry matches at index
				// 0.
				if (mCurrentCityName.contains(cities[i])) {
					wheelCity.setCurrentItem(i);
					break;
				}
			}
		} else {
			wheelCity.setCurrentItem(0);
		}

		// From now on, province changes reset the city wheel to its first item instead of
		// searching by name.
		isCity = false;
	}

	private void initCityJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// Reads the whole asset into memory before parsing.
			InputStream is = getAssets().open("city.json");
			// 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// ByteArrayOutputStream.toString() decodes with the platform default charset.
			sb.append(bos.toString());

			Gson gson = new Gson();
			ResponseDivisionEntity resDivision = gson.fromJson(sb.toString(),
					ResponseDivisionEntity.class);
			// Only a successful payload fills the arrays. Otherwise mProvinces and mProvinceDatas
			// stay null.
			if (resDivision.isSuccess()) {
				mProvinces = new ArrayList<ResponseDivisionEntity.Province>();
				mProvinces = resDivision.getData().getList();
				mProvinceDatas = new String[mProvinces.size()];
				for (int i = 0; i < mProvinces.size(); i++) {
					mProvinceDatas[i] = mProvinces.get(i).getProvince();
					String[] mCitiesDatas = new String[mProvinces.get(i)
							.getCity_list().size()];
					for (int j = 0; j < mProvinces.get(i).getCity_list()
							.size(); j++) {
						mCitiesDatas[j] = mProvinces.get(i).getCity_list()
								.get(j).getName();
					}
					// A duplicate province name replaces the earlier city array.
					mCitisDatasMap.put(mProvinces.get(i).getProvince(),
							mCitiesDatas);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		isWheelScrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		isWheelScrolling = false;
		if (wheel == wheelProvice) {
			updataCitysInfo();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (!isWheelScrolling) {
			if (wheel == wheelProvice) {
				updataCitysInfo();
			}
		}
	}

	/**
	 * One instance is attached per field. The type picks which working field is refreshed after
	 * each edit.
	 */
	private class ProfileTextWatcher implements TextWatcher {

		public static final int TYPE_NICKNAME = 0;
		public static final int TYPE_QQ = 1;

		private int type;

		public ProfileTextWatcher(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Ignores the text set by getAccountInfo while the form is being filled.
			if (isInit)
				return;

			switch (type) {
			case TYPE_NICKNAME:
				// The value is trimmed: "  Ann " becomes "Ann", which equals an account nickname
				// "Ann", so Save stays disabled.
				mNickName = editUserName.getText().toString().trim();
				break;
			case TYPE_QQ:
				mQQ = editUserQQ.getText().toString().trim();
				break;
			}
			// Save is re-enabled or disabled after every edit, depending on whether anything
			// differs from the stored account.
			titleTxtRight.setEnabled(isUpdateInfo());
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open dialog so its window does not outlive the activity.
		if (mAvatarDialog != null)
			mAvatarDialog.dismiss();
		if (mWheelDialog != null)
			mWheelDialog.dismiss();
		super.onDestroy();
	}
}
