/*
 * Shows whether the live class for one career is open and lets the user enter it. onCreate reads
 * the logged-in account and a CAREER_ID extra, then getRTInfo sends a Volley GET whose response or
 * error is posted as a message to mHandler. The handler runs setCastInfo on the main thread, which
 * either stores the returned cast info and shows the enter button or shows the closed state.
 * Tapping the state icon repeats the request, and the enter button starts WebcastActivity with the
 * stored info serialized as JSON.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v2.entity.response.ResponseCastInfoEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

public class WebcastStateActivity extends BaseSwipeActivity {
	private static final String CURR_TITLE = "直播教室";
	/**
	 * Message codes passed from the Volley callbacks to mHandler.
	 */
	private static final int WHAT_GET_CAST_SUCCESS = 200;
	private static final int WHAT_GET_CAST_FAILED = 201;
	private AccountInfo account;
	private long careerId;
	/**
	 * Set only when a fetched cast has state 1 and never cleared, so a later closed result keeps
	 * the last open cast.
	 */
	private CastInfoEntity currCastInfoEntity;
	private Button intoWebcastBtn;
	private TextView mWebcastState;
	private ImageView stateIcon;
	private Resources res;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GET_CAST_SUCCESS:
				ResponseCastInfoEntity castRe = (ResponseCastInfoEntity) msg.obj;
				if (castRe != null && castRe.isSuccess()) {
					setCastInfo(castRe.getData());
				} else {
					// A null or unsuccessful body becomes a failure message, so the closed state
					// is drawn by the same path as a network error.
					this.sendEmptyMessage(WHAT_GET_CAST_FAILED);
				}
				break;
			case WHAT_GET_CAST_FAILED:
				setCastInfo(null);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webcast_state);
		res = this.getResources();
		// Without a logged-in account the activity finishes and returns before any request, since
		// getRTInfo and setCastInfo read it.
		account = AccountUtil.getLoginedAccount(this);
		if (account == null) {
			this.showToast("登录信息异常");
			this.finish();
			return;
		}
		// -1 is the default when the extra is missing.
		careerId = getIntent().getLongExtra("CAREER_ID", -1);
		if(careerId == -1){
			this.showToast("企业直通班信息获取失败");
			this.finish();
		}
		super.init();
		this.getRTInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Only intents flagged intoWebcast, as set in onClick below, get the slide-up transition.
		if(intent.getBooleanExtra("intoWebcast", false)){
			overridePendingTransition(R.anim.slide_bottom_in,R.anim.hold);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cast_state_icon_layout:
			getRTInfo();
			break;
		case R.id.btn_into_webcast:
			Intent castIntent = new Intent(this, WebcastActivity.class);
			if (currCastInfoEntity != null) {
				// Without a stored open cast, the intent carries no CAST_INFO_JSON extra.
				castIntent.putExtra("CAST_INFO_JSON", gson.toJson(currCastInfoEntity));
			}
			castIntent.putExtra("intoWebcast", true);
			startActivity(castIntent);
			break;
		case R.id.titlebtn_left_act:
			this.finish();
			break;
		}
	}

	/*
	 * 设置直播信息
	 */
	private void setCastInfo(CastInfoEntity castInfo) {
		// Only state 1 counts as open; null from a failure or any other state shows the closed
		// look. Example: a successful response with state 0 hides the enter button.
		if (castInfo != null && castInfo.getState() == 1) {
			currCastInfoEntity = castInfo;
			// The account's nickname replaces the one in the response before it is serialized for
			// WebcastActivity.
			currCastInfoEntity.setNickName(account.getNickname());
			mWebcastState.setText("开启");
			mWebcastState.setTextColor(res.getColor(R.color.v2_maizi_blue));
			stateIcon.setImageResource(R.drawable.cast_state_open);
			intoWebcastBtn.setVisibility(View.VISIBLE);
			intoWebcastBtn.setOnClickListener(this);
		} else {
			mWebcastState.setText("关闭");
			mWebcastState.setTextColor(res.getColor(R.color.v2_maizi_red));
			stateIcon.setImageResource(R.drawable.cast_state_close);
			// INVISIBLE keeps the button's space in the layout.
			intoWebcastBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 直播信息请求
	 */
	private void getRTInfo() {
		// Query values come from the account and careerId, and VolleyUtil joins them onto the URL.
		Map<String, Object> qparams = new HashMap<String, Object>();
		qparams.put("UUID", account.getUUID());
		qparams.put("userId", account.getUser_id());
		qparams.put("careerId", careerId);
		String url = VolleyUtil.getAbsolutUrl("https://api.webcast.example/v2/getRTInfo/", qparams);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Message msg = mHandler.obtainMessage();
					msg.what = WHAT_GET_CAST_SUCCESS;
					// Parsing happens inside the Volley callback; a JSON error falls into the
					// catch and becomes a failure message.
					msg.obj = gson.fromJson(response, ResponseCastInfoEntity.class);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("BaseActivity", "直播信息Json 解析失败,response:" + response);
					mHandler.sendEmptyMessage(WHAT_GET_CAST_FAILED);
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("BaseActivity", error.getMessage(), error);
				mHandler.sendEmptyMessage(WHAT_GET_CAST_FAILED);
			}
		});
		// mQueue is inherited; the request is sent asynchronously and this method returns at once.
		mQueue.add(stringRequest);
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_webcast_state);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		intoWebcastBtn = (Button) findViewById(R.id.btn_into_webcast);
		mWebcastState = (TextView) findViewById(R.id.tv_webcast_state);
		stateIcon = (ImageView) findViewById(R.id.cast_state_icon);
		// The icon layout doubles as a refresh control handled in onClick.
		findViewById(R.id.cast_state_icon_layout).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
