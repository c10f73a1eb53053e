/*
 * Shows one activity's detail as a bundled HTML page inside a pull-to-refresh WebView and connects
 * that page to native features: comments and replies, favorites, sign-up, and QQ, Qzone and Weibo
 * sharing. loadUrl loads the page, onPageFinished calls loadData, and loadData runs the page's
 * loading script with the login uuid, user id and targetId. The page then calls back through the
 * @JavascriptInterface methods, which post their UI work to mHandler. Favorites, comments and
 * sign-up are sent as xUtils GET requests whose results update icons, toasts and the page. Actions
 * that need login call startLogin, and onResume reloads the page once login succeeds.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.PullRefreshUtil;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;
import com.bridalia.app.v3.entity.WeiboShareItem;
import com.bridalia.app.v3.utils.TencentUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconHandler;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 活动详情
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActDetailActivity extends BaseSwipeDetailWebActivity {

    // >>>>>>>>>>>>>> 社交聊天界面 Begin >>>>>>>>>>>>>>>>>>>>>>>>>
    /** 评论输入框 */
    private EditText commentInput;
    /** 视图-输入-整体视图 */
    private RelativeLayout mMole;
    /** 评论蒙版mole  */
    private View commentMole;
    /** 评论发送按钮 */
    private ImageView commentSend;
    /** 回复谁 */
    private String replayToUser;
    /** 回复的评论ID */
    private long replyCommentId;
    // >>>>>>>>>>>>>> 社交聊天界面 End >>>>>>>>>>>>>>>>>>>>>>>>>

    /** 分享 */
    private ImageView mShare;
    /** 收藏 */
    private ImageView mCollection;

    // ***********************  报名 Begin *******************************//
    private Dialog consultDialog;
    /**
     * Name field of the sign-up dialog; it stays null until initConsultDialog inflates the dialog,
     * so checkConsultInfo is only reachable through that dialog's OK button.
     */
    private ClearableEditText consultName;
    /**
     * Phone field of the same dialog, prefilled from the account and checked with
     * CheckUtil.isPhoneNumber before anything is submitted.
     */
    private ClearableEditText consultPhone;
    // ***********************  报名 End *******************************//

    /** 当前的活动标题 */
    private String currTitle = "分享活动-示例课堂";
    /** 当前的活动的logo */
    private String currImgUrl = "";

    /**
     * Created as a field initializer, so it is bound to the thread that constructs the activity,
     * the main thread. JavaScript bridge methods run off that thread and post their UI work here,
     * and submitSignUp reports its outcome with what 12 for success and 13 for failure.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sign-up accepted. checkConsultInfo has normally dismissed the dialog already, so
                // the isShowing check turns dismiss into a no-op. The page is then reloaded, so
                // loadData runs again once it finishes.
                case 12:
                    showToast("信息提交成功");
                    if(consultDialog != null && consultDialog.isShowing())
                    {
                        consultDialog.dismiss();
                    }
                    loadUrl();
                    break;
                case 13:
                    if(consultDialog != null && consultDialog.isShowing())
                    {
                        consultDialog.dismiss();
                    }
                    // Messages sent with sendEmptyMessage carry an empty bundle, so getString
                    // yields null and the default text below is used. Only a response that parsed
                    // but reported failure carries its own message.
                    String consultError = msg.getData().getString("errorMsg");
                    if(TextUtils.isEmpty(consultError))
                    {
                        consultError = "信息提交失败";
                    }
                    showTopTip(true, consultError, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail_webview);
        // The id arrives as a string extra. It is spliced unquoted into the loading script and
        // sent as a query value by every request in this class.
        targetId = getIntent().getStringExtra("TARGET_ID");
        LogUtil.d("BaseActivity", "目标ID:" + targetId);
        super.init();
        // When offline at start, the error layout is shown instead of refreshing. Tapping it
        // (net_error_web in onClick) hides it and calls loadUrl.
        if (NetworkUtil.isConnected(this)) {
            mPullWebView.doPullRefreshing(true, 200);
        } else {
            displayNetErrorLayout(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is re-read on every resume because login happens in another activity.
        account = AccountUtil.getLoginedAccount(this);
        // Reloads only when this resume returns from a login started by startLogin and that login
        // succeeded, so the page script receives the new credentials. The flag is cleared in
        // either case, so a cancelled login never causes a reload on a later resume.
        if(isJumpToLogin && account != null)
        {
            loadUrl();
        }
        isJumpToLogin = false;
    }

    /**
     * 跳转到登录页
     */
    private void startLogin() {
        showToast("请先登录");
        // Set before the login screen starts; onResume checks it when the user returns.
        isJumpToLogin = true;
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 好友详情页
     *
     * @param userId 用户ID
     */
    @JavascriptInterface
    public void jumpFriendProfile(final long userId) {
        LogUtil.d("BaseActivity", "跳转好友个人中心,id:" + userId);
        // Tapping one's own profile does nothing.
        if (!AccountUtil.isMyself(userId)) {
            // Bridge methods are called on a WebView background thread, so starting the activity
            // is posted to mHandler on the main thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 直接查看他人
                    Intent intent = new Intent(ActDetailActivity.this, FriendProfileActivity.class);
                    intent.putExtra("TARGET_ID", userId);
                    startActivity(intent);
                }
            }, 100);
        }
    }

    /**
     * 初始化webview
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView = mPullWebView.getRefreshableView();
        // Consuming every long click stops the WebView from starting text selection or showing its
        // context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Link handling is delegated to openOutsideLink, and its return value decides
                // whether the WebView loads the URL itself.
                return openOutsideLink(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the error layout and steps back, so the failed page is not left on screen.
                displayNetErrorLayout(true);
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish, including each reload from loadUrl, so the page
                // script is re-initialized with the current login data each time.
                loadData();
            }
        });
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes each @JavascriptInterface method of this activity to page script under the name
        // JavaScriptInterface. Methods without the annotation, such as cleanReplyHint, are not
        // reachable from the page.
        mWebView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    @JavascriptInterface
    public void putInfos(String title, String imgUrl) {
        // Called by the page. The title and image then replace the values used by the share
        // methods; until then currTitle keeps its default and currImgUrl stays empty.
        currTitle = title;
        currImgUrl = imgUrl;
    }

    /**
     * 显示全部报名者
     */
    @JavascriptInterface
    public void showAllSinger() {

        // Posted with a 100 ms delay onto the main thread, like the other bridge callbacks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActDetailActivity.this, AllSignListActivity.class);
                intent.putExtra("TARGET_ID", targetId);
                startActivity(intent);
            }
        }, 100);
    }

    /**
     * 当前用户手否收藏该资源
     * @param state 收藏状态, 1=已收藏, 0=未收藏
     */
    @JavascriptInterface
    public void putCollectionState(final int state) {
        // Hands the state to setCollectionState on the main thread, because that method changes
        // views.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCollectionState(state);
            }
        }, 100);
    }

    /**
     * 设置收藏状态和ImageView.ContentDescription字段
     * 该字段用来标记用户是否收藏，进行收藏和取消收藏操作
     * @param state 收藏状态, 1=已收藏, 其它=未收藏
     */
    private void setCollectionState(int state) {
        // Only 1 shows the filled icon; any other value shows the unmarked selector.
        if (state == 1) {
            mCollection.setImageResource(R.drawable.ic_favorite_add_on);
        } else {
            mCollection.setImageResource(R.drawable.ic_favorite_add_selector);
        }
        // The state is stored as text in the content description, and onClick reads it back: "1"
        // sends a tap to delCollection and anything else to addCollection. For example, state 0
        // stores "0", so the next tap adds a favorite.
        mCollection.setContentDescription(String.valueOf(state));
    }

    @JavascriptInterface
    public void showSingUp() {
        // Sign-up needs login. Without it the login screen opens, and onResume reloads the page
        // when the user returns.
        if (account == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLogin();
                }
            }, 100);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built on first use and then reused, so its name and phone
                    // prefill reflect the account as it was at that moment.
                    if (consultDialog == null) {
                        initConsultDialog();
                    }
                    consultDialog.show();
                }
            });
        }

    }

    /**
     * 网页加载完毕之后调用.
     */
    private void loadData() {
        // Guest defaults: an empty uuid and user id 0.
        String uuid = "";
        long userId = 0;
        // 如果未登录,uuid为空,userId为0
        if (account != null) {
            uuid = account.getUUID();
            userId = account.getUser_id();
        }
        // A logged-in account whose user id is 0 is also sent as a guest. With no login and
        // targetId "42", the call is loading('', '', 42, 1, 15).
        if(userId == 0)
        {
            mWebView.loadUrl("javascript:loading('', '', " + targetId + ", 1, 15);");
        }
        else
        {
            // 已登录时传入uuid和userId
            mWebView.loadUrl("javascript:loading('" + uuid + "', " + userId + ", " + targetId + ", 1, 15);");
        }
        // 刷新时间
        setLastUpdateTime();
    }

    /**
     * 设置数据刷新的时间
     */
    private void setLastUpdateTime() {
        // PullRefreshUtil formats the current time for the refresh header label.
        String text = PullRefreshUtil.formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下面是评论蒙版
            case R.id.my_mole:
                // 直接键盘收起
                hideSoftInputFromWindow(commentInput);
                break;
            case R.id.img_comment_send:
                // Sending a comment requires login, because submitReply reads the account without
                // a null check.
                if(account == null)
                {
                    startLogin();
                    break;
                }
                submitReply();
                break;
            // Retry from the error layout: hide it, then reload the page.
            case R.id.net_error_web:
                displayNetErrorLayout(false);
                loadUrl();
                break;
            case R.id.control_collection:
                // Network is checked before login, so an offline tap only shows the error toast.
                if (!NetworkUtil.isConnected(this)) {
                    showToast(getString(R.string.msg_playing_net_error));
                    return;
                }
                if(account == null)
                {
                    startLogin();
                }
                else
                {
                    // Reads the state stored by setCollectionState to choose between removing and
                    // adding a favorite.
                    if ("1".equals(mCollection.getContentDescription())) {
                        delCollection();
                    } else {
                        addCollection();
                    }
                }
                break;
            case R.id.control_share:
                showShareChooser();
                break;
            case R.id.titlebtn_left_act:
                finish();
                break;
            case R.id.dialog_bottom_btn_cancel:
                if (consultDialog != null) {
                    consultDialog.dismiss();
                }
                break;
            case R.id.dialog_bottom_btn_ok:
                // OK in the sign-up dialog validates the fields and, if they are valid, submits
                // them.
                checkConsultInfo();
            default:
                break;
        }
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        RequestParams params = new RequestParams();
        // The same base query parameters are sent with every request in this class: client
        // version, platform and the account credentials. Callers must make sure account is
        // non-null.
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("targetId", targetId);
        params.addQueryStringParameter("type", "3");
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps this GET from being answered out of the xUtils HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.learning.example/v3/addCollection/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Responses that arrive after the activity has begun finishing are ignored, so no
                // views are touched.
                if (isFinishing()) {
                    return;
                }
                LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                ResponseBaseEntity re = null;
                try {
                    re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                // A body that fails to parse leaves re null and counts as a failure, so the icon
                // is reset to not-favorited.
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
                // A network failure resets the icon without a toast.
                setCollectionState(0);
            }
        });
    }

    /**
     * 删除收藏
     */
    private void delCollection() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        // Deletion takes a targetIds value; for targetId "42" this sends "0_42".
        params.addQueryStringParameter("targetIds", "0_" + targetId);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.learning.example/v3/delCollection/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (isFinishing()) {
                    return;
                }
                LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                ResponseBaseEntity re = null;
                try {
                    re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                // On failure the icon returns to favorited, mirroring addCollection.
                if (re != null && re.isSuccess()) {
                    showToast("删除收藏成功");
                    setCollectionState(0);
                } else {
                    showToast("删除收藏失败");
                    setCollectionState(1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                setCollectionState(1);
            }
        });
    }

    /**
     * 提交回复.
     */
    private void submitReply() {
        // isSubmiting is set in onStart and cleared in both outcome callbacks, so a second tap
        // while a request is pending is ignored.
        if (isSubmiting) {
            return;
        }
        String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Converts emoji spans in the typed text to their string form before sending.
        String target = EmojiconHandler.emojiToString(this, builder);
        content = target;
        // 发起给人回复
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("targetId", targetId);
        // 如果回复人不为空,则是回复别人.
        if (replayToUser != null) {
            params.addQueryStringParameter("content", "回复" + replayToUser + ":" + content);
        } else {
            params.addQueryStringParameter("content", content);
        }
        // Only positive ids are sent. Both 0 and the -2 reset value from displayCommentInput mean
        // a top-level comment.
        if (replyCommentId > 0) {
            params.addQueryStringParameter("replyId", String.valueOf(replyCommentId));
        }
        params.addQueryStringParameter("type", "2");

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.GET, "https://api.learning.example/v3/submitReply/", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                isSubmiting = true;
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (isFinishing()) {
                    return;
                }
                LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                ResponseBaseEntity re = null;
                try {
                    // A parse error leaves re null, so it is reported as a failed comment and
                    // isSubmiting is still cleared below.
                    re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                } catch (Exception e) {
                    LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                }
                if (re != null && re.isSuccess()) {
                    showToast("评论成功");
                    // Resets the input and reply target, then re-runs the page's loading script to
                    // show the new comment without reloading the page.
                    displayCommentInput(-2, null);
                    loadData();
                } else {
                    showToast("评论失败");
                }
                isSubmiting = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.e("BaseActivity", "" + error);
                LogUtil.e("BaseActivity", msg);
                isSubmiting = false;
                showToast("评论失败");
            }
        });
    }

    /**
     * 初始化dialog
     */
    private void initConsultDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_act_sign, null);
        // Both dialog buttons route to this activity's onClick, which handles dialog_bottom_btn_ok
        // and dialog_bottom_btn_cancel.
        dialogView.findViewById(R.id.dialog_bottom_btn_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(this);
        consultName = (ClearableEditText) dialogView.findViewById(R.id.tv_career_consult_name);
        consultPhone = (ClearableEditText) dialogView.findViewById(R.id.tv_career_consult_phone);
        // Prefills name and phone from the account. Any exception there is printed, and the fields
        // stay as inflated.
        if (account != null) {
            try
            {
                consultName.setText(account.getNickname());
                consultPhone.setText(account.getPhone());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        consultDialog = DialogUtil.createBottomDialog(dialogView, this);
    }

    /**
     * 校验报名信息
     */
    private void checkConsultInfo() {

        // The fields are read as text. Validation stops at the first problem, shows a hint toast
        // and leaves the dialog open.
        String name = String.valueOf(consultName.getText());
        String phone = String.valueOf(consultPhone.getText());
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.txt_hint_real_name));
        } else if (!CheckUtil.isPhoneNumber(phone)) {
            showToast(getString(R.string.txt_hint_phone));
        } else {
            // When offline, the dialog stays open so the user can retry.
            if(!NetworkUtil.isConnected(this))
            {
                showToast(getString(R.string.msg_playing_net_error));
            }
            else
            {
                // The dialog closes as soon as the request is sent; the outcome arrives later
                // through mHandler messages 12 and 13.
                submitSignUp(name, phone);
                if (consultDialog != null) {
                    consultDialog.dismiss();
                }
            }
        }
    }

    /**
     * 报名提交
     * @param name 姓名
     * @param phone 手机号
     */
    private void submitSignUp(String name, String phone) {

        LogUtil.d("BaseActivity", "*****提交咨询[submitConsultInfo],姓名:" + name + ",手机:" + phone);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion", String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId", String.valueOf(account.getUser_id()));
        // This request sends the id as activityId, not targetId.
        params.addQueryStringParameter("activityId", targetId);

        params.addQueryStringParameter("realName", name);
        params.addQueryStringParameter("phoneNum", phone);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.learning.example/v3/signUpActivity/", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (isFinishing()) {
                            return;
                        }
                        ResponseBaseEntity re;
                        try {
                            re = new Gson().fromJson(responseInfo.result, ResponseBaseEntity.class);
                        } catch (Exception e) {
                            LogUtil.e("JSON/Error", "JSON Formate Error,JSON:" + responseInfo.result, e);
                            // An unparseable body sends a failure message with no text, so the
                            // handler shows its default.
                            mHandler.sendEmptyMessage(13);
                            return;
                        }
                        // 空响应时Gson返回null
                        if (re == null) {
                            mHandler.sendEmptyMessage(13);
                            return;
                        }
                        // Only a parsed response with isSuccess true counts as a completed
                        // sign-up.
                        if (re.isSuccess()) {
                            mHandler.sendEmptyMessage(12);
                        } else {
                            // A server-side rejection passes the server's message in the bundle
                            // under errorMsg, which handleMessage reads.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 13;
                            msg.getData().putString("errorMsg", re.getMessage());
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.e("BaseActivity", error.getMessage(), error);
                        // A transport failure uses the default failure text.
                        mHandler.sendEmptyMessage(13);
                    }
                });
    }

    @Override
    protected void initTitlebar() {
        // 覆盖父类
        titlebarView = findViewById(R.id.common_titlebar);
        // Replaces the base title bar setup. The back button and the favorite and share icons all
        // send their taps to onClick.
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleBtnLeft.setOnClickListener(this);
        mCollection = (ImageView) titlebarView.findViewById(R.id.control_collection);
        mShare = (ImageView) titlebarView.findViewById(R.id.control_share);
        mCollection.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    /**
     * 初始化其它组件.
     */
    @Override
    protected void initComponent() {
        netErrorLayout = findViewById(R.id.net_error_web);
        // Tapping the error layout retries through onClick.
        netErrorLayout.setOnClickListener(this);

        //底部输入
        findViewById(R.id.my_mole).setOnClickListener(this);
        findViewById(R.id.img_comment_send).setOnClickListener(this);


        commentInput = (EditText) findViewById(R.id.edit_comment_content);

        mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        // Pulling down reloads the whole page; pulling up does nothing.
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                loadUrl();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });

        // Must run after mPullWebView is found, because initWebView takes the WebView from it.
        initWebView();


        // initSocial looks up commentInput again as an EmojiconEditText, so the layout's
        // edit_comment_content must be that type.
        initSocial();
    }

    /**
     * 加载活动详情页面
     */
    private void loadUrl()
    {
        if(NetworkUtil.isConnected(this))
        {
            // Loads the bundled page from assets. Its data is requested afterwards by loadData,
            // called from onPageFinished.
            mWebView.loadUrl("file:///android_asset/www/app/actD.html");
        }
        else
        {
            displayNetErrorLayout(true);
        }
    }

    /**
     * 社交聊天组件支持
     */
    private void initSocial() {

        // my_mole gets the same listener as in initComponent; tapping it hides the keyboard.
        mMole = (RelativeLayout) findViewById(R.id.my_mole);
        mMole.setOnClickListener(this);
        commentInput = (EmojiconEditText) findViewById(R.id.edit_comment_content);
        commentSend = (ImageView) findViewById(R.id.img_comment_send);
        commentSend.setOnClickListener(this);
        commentMole = findViewById(R.id.social_input_mole);
        commentMole.setOnClickListener(this);

        mFaceBtn = (ImageView) findViewById(R.id.img_emoji_icon);
        mFaceBtn.setOnClickListener(faceClick);
        addFaceToolView = findViewById(R.id.emojicons);
        // 点击输入框也要收起表情
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input closes the emoji panel. Returning false lets the EditText
                // still take focus and open the keyboard.
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });
        setEmojiconFragment(false);
    }

    /**
     * 表情按钮点击,切换表情面板的显示
     */
    View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // isVisbilityFace is the shared panel flag: onBackPressed reads it, and the input's
            // touch listener and the -2 reset in displayCommentInput clear it.
            if (isVisbilityFace) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);

            } else {
                isVisbilityFace = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                // Opening the panel hides the soft keyboard so the two do not cover each other.
                hideInputManager(ActDetailActivity.this);
            }
        }
    };

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the comment input.
        EmojiconsFragment.input(commentInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentInput);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only the next press leaves the activity.
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // >>>>>>>>>>>>>>>>>>>>>>> Html5交互 Begin >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    /**
     * 回复指定评论
     */
    @JavascriptInterface
    public void replayChild(final long rid, final String nickname) {
        // rid and nickname come from the page, and the 50 ms post moves the work onto the main
        // thread.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                displayCommentInput(rid, nickname);
            }
        }, 50);
    }

    /**
     * 从调用web端调用此方法进行登录
     */
    @JavascriptInterface
    public void jumpLogin() {
        // Lets the page request login; startLogin sets the flag that makes onResume reload the
        // page after a successful login.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLogin();
            }
        }, 100);
    }

    /**
     * 显示评论输入框, id为-2时重置输入框
     *
     * @param id        回复ID
     * @param nickName 回复的用户名
     */
    private void displayCommentInput(long id, String nickName) {
        LogUtil.d("BaseActivity", "displayCommentInput,id:" + id + ", userName:" + nickName);

        // The reply target is stored before any check, so the id stays set even when login is
        // required. A positive id replies to that comment, and -2 resets the input.
        replyCommentId = id;
        replayToUser = nickName;
        // Reset after a comment is sent: hide the panel and keyboard, clear the text and hint, and
        // drop the reply nickname. replyCommentId stays -2, which submitReply treats as no reply.
        if(id == -2)
        {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
            hideSoftInputFromWindow(commentInput);
            commentInput.setText("");
            commentInput.setHint(getString(R.string.hint_reply));
            replayToUser = null;
        }else if (account == null ) {
            startLogin();
        } else {
            // For example, replayChild(88, "nick") focuses the input with the hint 回复nick:, and
            // the next submitReply sends replyId 88.
            commentInput.requestFocus();
            showSoftInputFromWindow(commentInput);
            if(!TextUtils.isEmpty(nickName))
            {
                commentInput.setHint("回复" + nickName + ":");
            }
            else
            {
                commentInput.setHint(getString(R.string.hint_reply));
            }
        }
    }

    /**
     * 如果正在回复他人且输入为空,清除回复对象和提示
     */
    public void cleanReplyHint()
    {
        LogUtil.d("BaseActivity", "cleanReplyHint called");
        // Clears the reply target only when the user is logged in, is replying to a positive id
        // and the input is empty, so typed text is never discarded.
        if(account != null && replyCommentId > 0 && TextUtils.isEmpty(commentInput.getText()))
        {
            LogUtil.d("BaseActivity", "cleanReplyHint do clean");
            commentInput.setText("");
            commentInput.setHint(getString(R.string.hint_reply));
            replyCommentId = 0;
            replayToUser = null;
        }
    }

    // >>>>>>>>>>>>>>>>>>>>>>> Html5交互 End >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    // >>>>>>>>>>>>>>>>>>>>>>>>>>   分享 Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    protected void onShareQq() {
        // The final argument 0 selects QQ and 1 selects Qzone, both for building the bundle and in
        // doShareToQQ.
        Bundle share2qqBundle = TencentUtils.getActShareQqBundle(currImgUrl, currTitle, targetId, 0);
        doShareToQQ(share2qqBundle, 0);
    }

    protected void onShareQzone() {
        Bundle share2qzoneBundle = TencentUtils.getActShareQqBundle(currImgUrl, currTitle, targetId, 1);
        doShareToQQ(share2qzoneBundle, 1);
    }

    private void doShareToQQ(final Bundle params, final int target) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != TencentUtils.mTencent) {
                    if(target == 0)
                    {
                        TencentUtils.mTencent.shareToQQ(ActDetailActivity.this, params, qqShareListener);
                    }
                    else
                    {
                        TencentUtils.mTencent.shareToQzone(ActDetailActivity.this, params, qqShareListener);
                    }
                }
            }
        });
    }

    /**
     * One result listener serves both share targets; a cancel is silent.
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

    protected void onShareWeibo() {
        try {
            // The share item goes to WbShareActivity as a JSON string extra. Its target link
            // carries targetId as the id query value, and any exception while building it only
            // shows a toast.
            Intent intent = new Intent(this, WbShareActivity.class);
            WeiboShareItem item = new WeiboShareItem();
            item.setTitle("【分享活动-示例课堂】");
            item.setDesc(currTitle);
            item.setTargetUrl("http://www.learning.example/group/activity/detail/?id=" + targetId);
            intent.putExtra("KEY_WEIBO_SHARE_JSON", new Gson().toJson(item));
            startActivity(intent);
        } catch (Exception e) {
            showToast("创建微博分享失败");
        }
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>   分享 End >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
}
