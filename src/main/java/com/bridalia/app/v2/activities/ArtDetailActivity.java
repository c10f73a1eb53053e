/*
 * Shows one article in a pull-to-refresh WebView that loads a bundled HTML page, and links that
 * page to the native title bar for favorites, comments and sharing. Each time the page finishes
 * loading, loadData calls the page's JavaScript loading function with the account credentials and
 * the target id. The page calls back into the @JavascriptInterface methods to report its title and
 * favorite state, open profiles, ask for login or open the reply box. Those methods that touch
 * views repost their work through mHandler. Favorite and comment actions send GET requests to the
 * HTTP API and then update the icon or push the page data again. When the screen sends the user to
 * login, it sets isJumpToLogin so that onResume reloads once they return signed in.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeDetailWebActivity;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v3.entity.WeiboShareItem;
import com.bridalia.app.v3.utils.TencentUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconHandler;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

@SuppressLint("SetJavaScriptEnabled")
public class ArtDetailActivity extends BaseSwipeDetailWebActivity {

	private ImageView mCollection;
	private ImageView mShare;
	private RelativeLayout mMole;
	private EditText commentInput;
	private ImageView commentSend;
	private View commentMole;
	/**
	 * Id of the comment being replied to. The value -2 means the input box was closed, and 0 means
	 * a plain comment. Only values above zero are sent as replyId.
	 */
	private long replyCommentId;
	/**
	 * Nickname that submitReply puts in front of the content. It is null when the user is not
	 * replying to anyone.
	 */
	private String replayToUser;
	/**
	 * Image used for QQ and Qzone shares. It falls back to the default avatar URL when the extra
	 * is missing or empty.
	 */
	private String targetImg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before super.init(), because the init hooks below look up
		// views in it.
		setContentView(R.layout.activity_circle_detail_webview);
		// 初始化参数
		targetId = getIntent().getStringExtra("TARGET_ID");
		targetImg = getIntent().getStringExtra("TARGET_IMG");
		// The literal string "undefined" is treated the same as a missing extra.
		if (TextUtils.isEmpty(targetImg) || "undefined".equals(targetImg)) {
			targetImg = "http://www.learning-site.example/uploads/avatar/2015/08/default_avatar.png";
		}
		LogUtil.d("BaseActivity","目标ID:" + targetId);
		LogUtil.d("BaseActivity","目标图片:" + targetImg);
		// 基类初始化
		super.init();
		// 网络判断
		if (NetworkUtil.isConnected(this)) {
			//加载网页
			mPullWebView.doPullRefreshing(true, 200);
		} else {
			// When the screen starts offline, only the error layout is shown. Tapping it
			// (net_error_web in onClick) hides the layout and calls loadUrl.
			displayNetErrorLayout(true);
		}
	}

	/**
	 * No looper is passed, so the Handler is bound to the main thread that builds the activity. It
	 * only serves postDelayed, which moves bridge callbacks onto the UI thread, and handleMessage
	 * adds no behavior.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The account is read again on each resume, because login may have happened in
		// LoginActivity since the last check.
		account = AccountUtil.getLoginedAccount(this);
		// The page is reloaded only when this screen started a login and that login succeeded. The
		// flag is cleared in every case, so a later resume does not reload by accident.
		if (isJumpToLogin && account != null) {
			loadUrl();
		}
		isJumpToLogin = false;
	}
	
	/**
	 * Sets the flag that onResume checks after LoginActivity returns.
	 */
	private void startLogin() {
		showToast("请先登录");
		isJumpToLogin = true;
		startActivity(new Intent(this,LoginActivity.class));
	}
	
	/**
	 * Called by the page. Nothing happens when the id is the signed-in user's own id. For any
	 * other id, and for anonymous users, the profile opens after 100 ms on the main thread.
	 */
	@JavascriptInterface
	public void jumpFriendProfile(final long userId) {
		LogUtil.d("BaseActivity", "跳转好友个人中心,id:" + userId);
		if (account == null || account.getUser_id() != userId) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(ArtDetailActivity.this,FriendProfileActivity.class);
					intent.putExtra("TARGET_ID", userId);
					startActivity(intent);
				}
			}, 100);
		}
	}

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		mWebView = mPullWebView.getRefreshableView();
		// Returning true consumes every long press, so the WebView shows no selection or context
		// menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The decision is passed to openOutsideLink. A true result stops the WebView from
				// loading the URL itself.
				return openOutsideLink(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error layout is shown, and the view goes back one history entry when one
				// exists.
				displayNetErrorLayout(true);
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load: first start, pull-to-refresh, retry and reload
				// after login. So the page always gets its data again.
				loadData();
			}
		});
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Exposes this activity's annotated public methods to page scripts under the name
		// JavaScriptInterface.
		mWebView.addJavascriptInterface(this, "JavaScriptInterface");
	}

	/**
	 * 前往登录界面
	 */
	@JavascriptInterface
	public void jumpLogin() {
		// The bridge call returns at once. The login screen starts 100 ms later on the main
		// thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startLogin();
			}
		}, 100);
	}

	/**
	 * Default share title, used until the page calls putInfos. Both the QQ and Weibo shares read
	 * it.
	 */
	private String currTitle = "分享文章-示例学院";

	@JavascriptInterface
	public void putInfos(String title) {
		currTitle = title;
	}

	/**
	 * 对收藏按钮显示进行操作
	 * 
	 * @param state
	 */
	@JavascriptInterface
	public void putCollectionState(final int state) {
		// Called from the bridge thread. The icon change is posted to the main thread, because
		// views may only be changed there.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setCollectionState(state);
			}
		}, 100);
	}

	/**
	 * 对收藏按钮显示进行操作
	 * 
	 * @param state
	 */
	private void setCollectionState(final int state) {
		// Only state 1 counts as favorited. Any other value shows the unfavorited selector.
		if (state == 1) {
			mCollection.setImageResource(R.drawable.ic_favorite_add_on);
		} else {
			mCollection.setImageResource(R.drawable.ic_favorite_add_selector);
		}
		// The state is kept as the content description string. onClick compares it with "1" to
		// choose between delete and add, so the icon and the toggle always read the same value.
		mCollection.setContentDescription(String.valueOf(state));
	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		String uuid = "";
		long userId = 0;
		if (account != null) {
			uuid = account.getUUID();
			userId = account.getUser_id();
		}
		// Anonymous callers get empty quoted strings instead of credentials. For example, with
		// target "7" the call is loading('', '', 7, 1, 15). When signed in with uuid "abc" and id
		// 42, it is loading("abc", 42, 7, 1, 15). The values 1 and 15 are passed unchanged.
		if (userId == 0) {
			mWebView.loadUrl("javascript:loading('" + "" + "', '" + "" + "', "
					+ toJsLiteral(targetId) + ", 1, " + 15
					+ ");");
		} else {
			mWebView.loadUrl("javascript:loading(" + new Gson().toJson(uuid) + ", " + userId
					+ ", " + toJsLiteral(targetId) + ", 1, "
					+ 15 + ");");
		}
		// The pull header label shows when data was last pushed, not when the HTML last loaded.
		setLastUpdateTime();
	}

	/**
	 * Strings that are wholly numeric (checked with matches) go into the script as bare numbers,
	 * for example "123" or "-1.5". Anything else becomes a quoted, escaped JSON string, so quotes
	 * in the id cannot break the script. Null becomes null.
	 */
	private String toJsLiteral(String value) {
		if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return new Gson().toJson(value);
	}

	/**
	 * 刷新最近刷新时间
	 */
	private void setLastUpdateTime() {
		String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_mole:
			hideSoftInputFromWindow(commentInput);
			break;
		case R.id.img_comment_send:
			// Sending a comment needs an account. Without one the user is sent to login, and the
			// typed text stays in the box.
			if(account == null){
				startLogin();
			}else{
				submitReply();
			}
			break;
		// Retry: the error layout is hidden and the asset page is loaded again. loadUrl shows the
		// layout again if the device is still offline.
		case R.id.net_error_web:
			displayNetErrorLayout(false);
			loadUrl();
			break;
		case R.id.control_collection:
			// The network is checked before login. After that, the stored favorite state decides
			// whether to remove or add.
			if (NetworkUtil.isConnected(this)) {
				if(account == null){
					startLogin();
				}else{
					if("1".equals(mCollection.getContentDescription())){
						delCollection();
					}else{
						addCollection();
					}
				}
			} else {
				showToast(getString(R.string.msg_playing_net_error));
			}
			break;
		case R.id.control_share:
			showShareChooser();
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}

	/**
	 * 添加收藏
	 */
	private void addCollection() {
		// Adds the current target as a favorite with type "2". A cache expiry of 0 keeps repeated
		// GETs from being answered by a cached response.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",
				String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("userId",
				String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("targetId", targetId);
		params.addQueryStringParameter("type", "2");

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.learning-site.example/v3/addCollection/", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Once the activity is finishing, the response is dropped so that no toast
						// or icon update reaches a closing screen.
						if (isFinishing())
							return;

						LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
						ResponseBaseEntity re = null;
						try {
							re = new Gson().fromJson(responseInfo.result,ResponseBaseEntity.class);
						} catch (Exception e) {
							LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
						}
						// A response that will not parse or reports failure counts the same as a
						// network failure: the icon goes back to unfavorited.
						if (re != null && re.isSuccess()) {
							showToast("收藏成功");
							setCollectionState(1);
						} else {
							showToast("收藏失败");
							setCollectionState(0);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setCollectionState(0);
					}
				});
	}

	/**
	 * 删除收藏
	 */
	private void delCollection() {
		// Mirrors addCollection but sends targetIds as "0_" plus the id. For example, target 7 is
		// sent as "0_7".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion",String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("userId",String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("targetIds", "0_"+targetId);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.learning-site.example/v3/delCollection/", params,new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (isFinishing())
									return;

								LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
								ResponseBaseEntity re = null;
								try {
									re = new Gson().fromJson(responseInfo.result,ResponseBaseEntity.class);
								} catch (Exception e) {
									LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
								}
								// On success the icon becomes unfavorited. On any failure it stays
								// favorited, so the icon matches what the server kept.
								if (re != null && re.isSuccess()) {
									showToast("删除收藏成功");
									setCollectionState(0);
								} else {
									showToast("删除收藏失败");
									setCollectionState(1);
								}
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								setCollectionState(1);
							}
						});
	}
	
	/**
	 * 提交评论
	 */
	private void submitReply() {
		// isSubmiting is set in onStart and cleared when the request ends. Taps made while a
		// request is in flight are ignored.
		if(isSubmiting)return;
		String content = commentInput.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast("请输入评论内容");
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		// The text sent is what EmojiconHandler.emojiToString returns for the trimmed input, not
		// the raw text in the box.
		String target = EmojiconHandler.emojiToString(this, builder);
		content = target;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("targetId", targetId);
		// A reply puts the nickname in front of the text. For example, user "Ann" and text "hi"
		// give content "回复Ann:hi".
		if(replayToUser != null){
			params.addQueryStringParameter("content", "回复"+replayToUser+":"+content);
		}else{
			params.addQueryStringParameter("content", content);
		}
		// Only positive ids are sent. The -2 left after closing the box and the 0 set by
		// cleanReplyHint are both left out.
		if (replyCommentId > 0) {
			params.addQueryStringParameter("replyId",String.valueOf(replyCommentId));
		}
		params.addQueryStringParameter("type", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.learning-site.example/v3/submitReply/",params,new RequestCallBack<String>() {

							@Override
							public void onStart() {
								isSubmiting = true;
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (isFinishing()) return;
								try {
									LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
									ResponseBaseEntity re = gson.fromJson(responseInfo.result,ResponseBaseEntity.class);
									// On success the box is closed and the reply state reset
									// through id -2. Then the data is pushed to the page again so
									// the new comment can appear. A null or malformed response
									// throws and ends up in the same failure toast.
									if(re.isSuccess()){
										displayCommentInput(-2, null);// 关闭评论输入框
										loadData();
									}else{
										showToast("评论失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast("评论失败");
								}
								isSubmiting = false;
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtil.e("BaseActivity", error+"");
								LogUtil.e("BaseActivity", msg);
								isSubmiting = false;
								showToast("评论失败");
							}
						});
	}
	

	
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.common_titlebar);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleBtnLeft.setOnClickListener(this);
		// The favorite and share icons live in the title bar and are routed to this activity's
		// onClick.
		mCollection = (ImageView) titlebarView.findViewById(R.id.control_collection);
		mShare = (ImageView) titlebarView.findViewById(R.id.control_share);
		mCollection.setOnClickListener(this);
		mShare.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		netErrorLayout = findViewById(R.id.net_error_web);
		netErrorLayout.setOnClickListener(this);
		findViewById(R.id.my_mole).setOnClickListener(this);
		findViewById(R.id.img_comment_send).setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.edit_comment_content);//评论内容编辑框
		// mPullWebView must be assigned before initWebView, which takes the inner WebView from it.
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pull-down reloads the asset page. onPageFinished then sends the data again.
				loadUrl();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				
			}
		});
		initWebView();
		initSocial();//初始化表情
	}

	/**
	 * 加载网页
	 */
	private void loadUrl(){
		if(NetworkUtil.isConnected(this)){
			// The page is a bundled asset. All article data arrives later through the loading
			// call.
			mWebView.loadUrl("file:///android_asset/www/app/artD.html");
		}else{
			displayNetErrorLayout(true);
		}
	}
	
	private void initSocial() {
		mMole = (RelativeLayout) findViewById(R.id.my_mole);
		mMole.setOnClickListener(this);
		// commentInput is reassigned as an EmojiconEditText on the same view, and
		// EmojiconsFragment.input and backspace act on it.
		commentInput = (EmojiconEditText) findViewById(R.id.edit_comment_content);
		commentSend = (ImageView) findViewById(R.id.img_comment_send);
		commentSend.setOnClickListener(this);
		commentMole = findViewById(R.id.social_input_mole);//输入框透明遮罩
		commentMole.setOnClickListener(this);
		mFaceBtn = (ImageView) findViewById(R.id.img_emoji_icon);
		mFaceBtn.setOnClickListener(faceClick);
		addFaceToolView = findViewById(R.id.emojicons);//表情面板
		commentInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box hides the emoji panel. Returning false lets the EditText
				// still take focus and open the keyboard.
				isVisbilityFace = false;//文本输入框，如果表情按钮是显示，应该先将表情隐藏掉，再弹出键盘
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});
		setEmojiconFragment(false);
	}

	/**
	 * Toggles the emoji panel. When opening it, the soft keyboard is hidden so the two do not
	 * overlap.
	 */
	View.OnClickListener faceClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isVisbilityFace) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			} else {
				isVisbilityFace = true;
				addFaceToolView.setVisibility(View.VISIBLE);
				hideInputManager(ArtDetailActivity.this);
			}
		}
	}; 
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentInput, emojicon);
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(commentInput);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel. Only a second press leaves the screen.
		if(isVisbilityFace){
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * 回复或者关闭评论输入框
	 * 
	 * @param rid
	 *            回复的评论ID，-2关闭输入框
	 * @param nickname
	 *            昵称
	 */
	@JavascriptInterface
	public void replayChild(final long rid, final String nickname) {
		// Runs displayCommentInput on the main thread after 50 ms. Passing -2 closes the box.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				displayCommentInput(rid, nickname);
			}
		}, 50);
	}

	/**
	 * The id and nickname are stored before the login check. So a signed-out tap still records the
	 * reply target while it sends the user to login.
	 */
	private void displayCommentInput(long id, String nickName) {
		LogUtil.d("BaseActivity", "displayCommentInput,id:" + id+ ", userName:" + nickName);
		replyCommentId = id;
		replayToUser = nickName;
		if (id == -2) {// 关闭输入框,重置状态
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
			hideSoftInputFromWindow(commentInput);
			commentInput.setText("");
			commentInput.setHint(getString(R.string.hint_reply));
			// The nickname is cleared, but replyCommentId stays -2. submitReply ignores it because
			// it is not positive.
			replayToUser = null;
		} else {
			if (account == null) {
				startLogin();
			} else {
				commentInput.requestFocus();
				showSoftInputFromWindow(commentInput);
				if (!TextUtils.isEmpty(nickName)) {
					commentInput.setHint("回复" + nickName+":");
				} else {
					commentInput.setHint(getString(R.string.hint_reply));
				}
			}
		}
	}

	/**
	 * 关闭被回复的内容
	 */
	public void cleanReplyHint() {
		LogUtil.d("BaseActivity", "cleanReplyHint called");
		// A reply target is dropped only when the user is signed in, a positive target is set and
		// the box is empty. Any typed text keeps the reply in place.
		if (account != null && replyCommentId > 0) {
			if(TextUtils.isEmpty(commentInput.getText())){
				LogUtil.d("BaseActivity", "cleanReplyHint do clean");
				commentInput.setText("");
				commentInput.setHint(getString(R.string.hint_reply));
				replyCommentId = 0;
				replayToUser = null;
			}
		}
	}
	
	protected void onShareQq() {
		// Target 0 sends the article to QQ. onShareQzone passes 1 for Qzone, and doShareToQQ uses
		// the same flag to pick the API.
		doShareToQQ(TencentUtils.getArtShareQqBundle(targetImg, currTitle,targetId,0),0);
	}

	protected void onShareQzone() {
		doShareToQQ(TencentUtils.getArtShareQqBundle(targetImg, currTitle,targetId,1),1);
	}
	
	/**
	 * Posts to the Tencent main handler. It does nothing when TencentUtils.mTencent has not been
	 * created.
	 */
	private void doShareToQQ(final Bundle params,final int target) {
		// 切换到主线程执行分享
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (TencentUtils.mTencent != null) {
					if(target == 0){
						TencentUtils.mTencent.shareToQQ(ArtDetailActivity.this,params, qqShareListener);
					}else{
						TencentUtils.mTencent.shareToQzone(ArtDetailActivity.this,params,qqShareListener);
					}
				}
			}
		});
	}
	
	/**
	 * Shared by both QQ targets. Completion and error each show a toast, and cancelling is silent.
	 */
	IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
    		showToast("分享成功");
        }
        @Override
        public void onError(UiError e) {
    		showToast("分享失败");
        }
    };
	
	/**
	 * Sends a serialized WeiboShareItem to WbShareActivity as JSON. Any exception while building
	 * it only shows a failure toast.
	 */
	protected void onShareWeibo() {
		try {
			Intent intent = new Intent(this,WbShareActivity.class);
			WeiboShareItem item = new WeiboShareItem();
			item.setTitle("【分享文章-示例学院】");
			item.setDesc(currTitle);
			// The link is built from targetId alone, for example ".../group/article/7".
			item.setTargetUrl("http://www.learning-site.example/group/article/"+targetId);
			intent.putExtra("KEY_WEIBO_SHARE_JSON", new Gson().toJson(item));
			startActivity(intent);
			
		} catch (Exception e) {
			showToast("创建微博分享失败");
		}
	}
}
