/*
 * Lets a logged-in user edit their profile: nickname, job, description, province and city, skill
 * tags, and avatar. onCreate parses the bundled province/city JSON and then fills the form from
 * the stored account, copying its values into the mNickName, mDesc, mJob, location and tag fields.
 * Text watchers, the wheel dialog and the tag dialog keep those fields in step with the screen and
 * enable the title bar's save button when something differs from the account. Saving validates the
 * fields, then sends MSG_UPDATE_REQUEST to mHandler, which shows a loading dialog and issues the
 * update request. Network callbacks answer with success or fail messages, and on success the
 * account is updated from the form and stored as JSON in shared preferences. Avatar changes are
 * handed to AvatarClipActivity, and the account is reloaded when that activity returns.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseDivisionEntity;
import com.bridalia.app.v2.entity.response.ResponseRegister;
import com.bridalia.app.v2.entity.response.ResponseScopeEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.ClearableEditText;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.ScopeItem;
import com.bridalia.app.v3.views.FlowLayout;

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
 * Both wheels in the location dialog register this activity as their change listener and the
 * province wheel also as its scroll listener, so onChanged, onScrollingStarted and
 * onScrollingFinished must tell the two wheels apart by reference.
 */
@SuppressLint("InflateParams")
public class InfoCenterProfileActivityV3 extends BaseSwipeActivity implements OnWheelChangedListener,
        OnWheelScrollListener {

    /**
     * Values put into the "type" extra for AvatarClipActivity: the camera button sends
     * TYPE_PICK_PHOTO and the album button sends TYPE_PICK_ALBUM.
     */
    public static final int TYPE_PICK_PHOTO = 0;
    public static final int TYPE_PICK_ALBUM = 1;

    /**
     * Request code for the avatar clip screen; onActivityResult compares against the literal 2,
     * which equals this value, so changing one needs the other changed too.
     */
    public static final int INFO_TO_CLIPSQUARE = 2;

    /**
     * Handler message codes: REQUEST starts a save, the network callbacks answer with
     * REQUEST_SUCCESS or REQUEST_FAIL, and REQUEST_SUCCESS then sends RESULT to persist the
     * account.
     */
    private static final int MSG_UPDATE_RESULT = 1;
    private static final int MSG_UPDATE_REQUEST = 2;
    private static final int MSG_UPDATE_REQUEST_SUCCESS = 3;
    private static final int MSG_UPDATE_REQUEST_FAIL = 4;

    /**
     * Loading dialog, built in initComponent; shown by MSG_UPDATE_REQUEST and dismissed by either
     * the success or the fail message, so every request path must end in one of them.
     */
    private Dialog mUpdateDialog;

    /**
     * Selects the transport in setAccountInfo: true uses the xUtils POST in postUserInfo, false
     * uses a Volley GET; it is assigned only here.
     */
    private boolean usePost = true;

    /**
     * Stored account from AccountUtil; it is the baseline isUpdateInfo compares against and the
     * object the success message rewrites and saves.
     */
    private AccountInfo account;

    /**
     * The avatar dialog is built once on first use, while the wheel dialog is rebuilt by
     * initWheelView on every tap of the location row.
     */
    private Dialog mAvatarDialog, mWheelDialog;

    private ClearableEditText editUserName, editUserDesc, editJob;
    private TextView txtUserCity;

    private WheelView wheelProvice, wheelCity;

    /**
     * True from scroll start to scroll finish, so onChanged skips the many intermediate positions
     * of a fling and the city list is rebuilt once when scrolling ends.
     */
    private boolean isWheelScrolling = false;

    private CircleImageView mAvatar;

    /**
     * Province names in asset order; an index here is the province wheel's position and the same
     * index into mProvinces.
     */
    private String[] mProvinceDatas;

    private LayoutInflater inflater;

    /**
     * When true, the wheels preselect the entries matching mCurrentProviceName and
     * mCurrentCityName; updataCitysInfo clears it after its first run, so later province changes
     * start the city wheel at its first item.
     */
    private boolean isCity = true;
    /**
     * Stays true until the first getAccountInfo finishes, so the text watchers ignore the setText
     * calls that fill the form from the account.
     */
    private boolean isInit = true;
    /**
     * Province name to its city names, in the same order as that province's city list in
     * mProvinces.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    /**
     * Location currently shown in the wheels; updataCitysInfo overwrites the province name
     * whenever the province wheel moves.
     */
    private String mCurrentProviceName = "", mCurrentCityName = "";
    /**
     * Snapshot taken before the wheel dialog opens, restored by its cancel button.
     */
    private String mTempProvice = "", mTempCity = "";
    /**
     * Trimmed field values kept by ProfileTextWatcher; these, not the edit texts, are what gets
     * validated and sent.
     */
    private String mNickName = "", mDesc = "", mJob = "";
    /**
     * Ids for the chosen location, copied from the account or resolved by getId; a city id of -1
     * blocks saving.
     */
    private long mProvinceId, mCityId;

    private Dialog scopeDialog;
    private FlowLayout scopeGroup;

    /**
     * srcList is the raw server list and scopeList the same list with duplicate names dropped;
     * scopeList feeds the tag picker.
     */
    private List<ScopeItem> scopeList, srcList;
    /**
     * myScopeList holds the committed tags shown on the page and sent on save; tempScopeList is
     * the picker's working copy, committed only by the Done button.
     */
    private List<String> myScopeList, tempScopeList;
    /**
     * Comma-joined tag string built in postUserInfo and written to the account by the success
     * message.
     */
    private String mScope;
    private LinearLayout myScopeLayout;

    /**
     * One shared wrap-content layout params object given to every tag chip in the picker.
     */
    private LinearLayout.LayoutParams scopeItemLp;

    /**
     * Parsed provinces with their ids; getId searches it to turn names into ids.
     */
    private List<ResponseDivisionEntity.Province> mProvinces;

    /**
     * Created during activity construction on the main thread, so it runs there; network callbacks
     * post to it so that views and the account change only on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RESULT:
                    // Marks the user logged in, stores the updated account as JSON and disables
                    // save until the next edit.
                    showTopTip(false, "修改成功", true);
                    String json = gson.toJson(account);
                    SharedPreferencesUtil
                            .setParam(InfoCenterProfileActivityV3.this, "IS_LOGIN", true);
                    SharedPreferencesUtil
                            .setParam(InfoCenterProfileActivityV3.this, "ACCOUNT_INFO_V4", json);
                    titleTxtRight.setEnabled(false);
                    break;
                case MSG_UPDATE_REQUEST:
                    // The loading dialog is shown before the request is dispatched.
                    mUpdateDialog.show();
                    setAccountInfo();
                    break;
                case MSG_UPDATE_REQUEST_SUCCESS:
                    mUpdateDialog.dismiss();

                    // The location is copied only when a city name is set and its id differs; for
                    // example, account city id 5 and mCityId 12 updates all four location fields,
                    // while equal ids leave them untouched.
                    if (!TextUtils.isEmpty(mCurrentCityName)
                            && account.getCity_id() != mCityId) {
                        account.setProvince(mCurrentProviceName);
                        account.setProvince_id(mProvinceId);
                        account.setCity(mCurrentCityName);
                        account.setCity_id(mCityId);
                    }

                    // Each text field is compared with the account and, only if different, written
                    // back with the updated flag raised; unchanged fields leave the flag alone.
                    if (!editUserName.getText().toString()
                            .equals(account.getNickname())) {
                        account.setNickname(editUserName.getText().toString());
                        AccountUtil.setUpdated(true);
                    }
                    if (!editUserDesc.getText().toString()
                            .equals(account.getDesc())) {
                        account.setDesc(editUserDesc.getText().toString());
                        AccountUtil.setUpdated(true);
                    }

                    if (!editJob.getText().toString().equals(account.getJob())) {
                        account.setJob(editJob.getText().toString());
                        AccountUtil.setUpdated(true);
                    }

                    // mScope is rebuilt in every postUserInfo call, so it holds the tags just
                    // sent, or an empty string when there were none.
                    account.setScope_tag(mScope);

                    // Persisting is done by a separate RESULT message, which runs after this
                    // handler call returns.
                    mHandler.sendEmptyMessage(MSG_UPDATE_RESULT);
                    break;
                case MSG_UPDATE_REQUEST_FAIL:
                    // The server message is shown when the fail message carries one; parse errors
                    // and transport failures send none, so the generic network error text is
                    // shown.
                    if (!TextUtils.isEmpty(msg.getData().getString("errorMsg"))) {
                        showTopTip(true, msg.getData().getString("errorMsg"),
                                true);
                    } else {
                        showTopTip(true, getResources().getString(
                                R.string.txt_network_error), true);
                    }
                    mUpdateDialog.dismiss();
                    break;
            }
        }
    };

    private static final String CURR_TITLE = "我的资料";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag lists are created before getAccountInfo runs, because it adds to myScopeList and
        // passes it to refreshMyScope.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center_profile_v3);

        scopeItemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        myScopeList = new ArrayList<String>(0);
        tempScopeList = new ArrayList<String>(0);

        super.init();

        // City data is parsed first, so the province arrays exist before the user can open the
        // wheel dialog.
        initCityJsonData();
        getAccountInfo();
    }

    /**
     * Rebuilds the tag row from arr; when arr's contents differ from myScopeList, myScopeList is
     * cleared and refilled with arr. When arr is myScopeList itself, as in getAccountInfo, equals
     * is true and the list is not cleared, which would otherwise empty the very list being
     * iterated. Example: arr [A, B] with myScopeList [A] clears it, then adds A and B.
     */
    private void refreshMyScope(List<String> arr) {
        myScopeLayout.removeAllViews();
        boolean isChanged = false;
        if (!arr.equals(myScopeList)) {
            myScopeList.clear();
            isChanged = true;
        }
        for (String s : arr) {
            View v = inflater.inflate(R.layout.item_scope_single, null);
            TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
            tv.setText(s);
            if (isChanged) {
                myScopeList.add(s);
            }
            myScopeLayout.addView(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the clip screen closes the avatar bottom sheet that launched it.
        if (mAvatarDialog != null && mAvatarDialog.isShowing()) {
            mAvatarDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_avatar:
                if (mAvatarDialog == null) {
                    initAvatarDialog();
                }
                mAvatarDialog.show();
                removeFocus();
                break;
            // Decides whether the wheels should preselect a location: names already chosen, or
            // names taken from the account when its province id is not -1; otherwise both wheels
            // start at their first entries.
            case R.id.layout_province_city:
                removeFocus();
                if (!TextUtils.isEmpty(mCurrentProviceName)
                        && !TextUtils.isEmpty(mCurrentCityName)) {
                    isCity = true;
                } else {
                    if (account.getProvince_id() != -1){
                        isCity = true;
                        mCurrentProviceName = account.getProvince();
                        mCurrentCityName = account.getCity();
                    } else {
                        isCity = false;
                    }

                }
                // Saved so cancel can undo the name changes made while scrolling the wheels.
                mTempProvice = mCurrentProviceName;
                mTempCity = mCurrentCityName;
                initWheelView();
                mWheelDialog.show();
                break;

            case R.id.check_scope_layout:
                showScopeDiolog();
                removeFocus();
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
            // Cancel drops the picker's edits; tempScopeList is rebuilt from myScopeList the next
            // time the picker opens.
            case R.id.scope_dialog_cancal:
                showToast("取消");
                scopeDialog.dismiss();
                break;
            // Done commits the picker selection and enables save directly, because isUpdateInfo
            // does not compare tags.
            case R.id.scope_dialog_done:
                refreshMyScope(tempScopeList);
                scopeDialog.dismiss();
                titleTxtRight.setEnabled(true);
                break;
            // Scrolling already rewrote mCurrentProviceName through updataCitysInfo, so cancel
            // puts back both snapshots.
            case R.id.btn_profile_wheelview_cancal:
                mCurrentProviceName = mTempProvice;
                mCurrentCityName = mTempCity;
                mWheelDialog.dismiss();
                break;
            // The province name was already set by updataCitysInfo; the city is taken from the
            // city wheel's index into that province's array, then getId resolves both ids from the
            // two names.
            case R.id.btn_profile_wheelview_ok:
                int pCurrent = wheelCity.getCurrentItem();
                mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
                txtUserCity.setText(mCurrentProviceName + mCurrentCityName);
                getId(mCurrentProviceName, mCurrentCityName);
                mWheelDialog.dismiss();

                // 设置修改信息按钮
                titleTxtRight.setEnabled(isUpdateInfo());
                break;
            case R.id.titletxt_right_act:
                // 保存修改的信息到服务器
                saveInfo();
                removeFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Moves focus onto the alter-icon view so no edit text keeps focus or the cursor; any
     * exception, for example when that view is absent, is ignored.
     */
    protected void removeFocus() {
        try {
            TextView textView1 = (TextView) findViewById(R.id.btn_profile_user_alter_icon);
            textView1.setFocusable(true);
            textView1.setFocusableInTouchMode(true);
            textView1.requestFocus();
            textView1.requestFocusFromTouch();
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in order: nickname, then city id, then description, then connectivity, and the
     * first failure shows its tip and stops; the job field is not required.
     */
    private void saveInfo() {
        hideSoftInputFromWindow(editUserName);

        if (TextUtils.isEmpty(mNickName)) {
            showTopTip(true, getString(R.string.hint_profile_user_name), true);
        } else if (mCityId == -1) {
            showTopTip(true, "请选择城市", true);

        } else if (TextUtils.isEmpty(mDesc)) {
            showTopTip(true, String.valueOf(editUserDesc.getHint()), true);
        } else {
            if (!NetworkUtil.isConnected(this)) {
                showTopTip(true, getString(R.string.txt_network_error), true);
            } else {
                mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST);
            }
        }
    }

    /**
     * Returns false only when description, nickname, job and city name all equal the account's
     * values. If a comparison throws, for example when mDesc is null because the account had no
     * description, it falls through and returns true.
     */
    private boolean isUpdateInfo() {
        try {
            if (mDesc.equals(account.getDesc())
                    && mNickName.equals(account.getNickname())
                    && mJob.equals(account.getJob())
                    && mCurrentCityName.equals(account.getCity())) {
                return false;
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 根据输入的省市名称找到对应的id
     */
    private void getId(String provinceName, String cityname) {
        // Ids keep their previous values when no name matches. When a province matches, only its
        // own cities are searched, by exact city name.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 个人资料更新头像返回
         */
        if (2 == requestCode) {
            getAccountInfo();
        }
    }

    private void jumpToClipSquare(int type) {
        Intent intent = new Intent(this, AvatarClipActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, INFO_TO_CLIPSQUARE);
    }

    /**
     * 提交用户资料,用post接口
     */
    private void postUserInfo() {
        // All fields are added as query-string parameters even though the request method is POST.
        LogUtil.d("BaseActivity", "***** postUserInfo called");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("androidVersion",
                String.valueOf(V3IndexActivity.vCode));
        params.addQueryStringParameter("client", "android");
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("userId",
                String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("province", mCurrentProviceName);
        params.addQueryStringParameter("city", mCurrentCityName);
        params.addQueryStringParameter("nickName", mNickName);
        params.addQueryStringParameter("desc", mDesc);
        params.addQueryStringParameter("job", mJob);

        // Tags are joined with a trailing comma, which is then cut: [A, B] gives "A,B," and then
        // "A,B". An empty list gives an empty string, and no scope parameter is sent.
        StringBuffer sb = new StringBuffer();
        for (String s : myScopeList) {
            sb.append(s + ",");
        }
        mScope = sb.toString();
        if (!TextUtils.isEmpty(mScope)) {
            mScope = mScope.substring(0, mScope.length() - 1);
            LogUtil.d("BaseActivity", "***** scope:" + mScope);
            params.addQueryStringParameter("scope", mScope);
        }
        final HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.learning-portal.example/v3/updateUserInfo/",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtil.d("BaseActivity", "***** 正在连接...");
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d("BaseActivity",
                                "***** onSuccess,responseInfo.result:"
                                        + responseInfo.result);
                        // Responses that arrive after the activity has begun finishing are
                        // dropped, so the handler is not asked to update closing views.
                        if (!isFinishing()) {
                            try {
                                ResponseRegister updateUserInfo = gson
                                        .fromJson(responseInfo.result,
                                                ResponseRegister.class);
                                // A reply the server marks unsuccessful carries its message to the
                                // fail case; a JSON parse exception sends a fail message without
                                // one.
                                if (updateUserInfo.isSuccess()) {
                                    mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_SUCCESS);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.getData().putString("errorMsg",
                                            updateUserInfo.getMessage());
                                    msg.what = MSG_UPDATE_REQUEST_FAIL;
                                    mHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                LogUtil.d("BaseActivity", "***** JSON解析失败");
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_FAIL);
                        LogUtil.d("BaseActivity", "***** onFailure, error:"
                                + error + ", msg:" + msg);
                    }
                });
    }

    /**
     * 提交用户资料,usePost为false时用get接口
     */
    private void setAccountInfo() {
        // The GET branch builds a URL through VolleyUtil.getAbsolutUrl from UUID, userId,
        // location, nickname, description and the joined tags, and reports through the same
        // handler messages as the POST branch.
        if (usePost) {
            postUserInfo();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("UUID", account.getUUID());
            map.put("userId", account.getUser_id());
            map.put("province", mCurrentProviceName);
            map.put("city", mCurrentCityName);
            map.put("nickName", mNickName);
            map.put("desc", mDesc);

            StringBuffer sb = new StringBuffer();
            for (String s : myScopeList) {
                sb.append(s + ",");
            }
            String scope = sb.toString();
            if (!TextUtils.isEmpty(scope)) {
                scope = scope.substring(0, scope.length() - 1);
                map.put("scope", scope);
            }

            String url = VolleyUtil.getAbsolutUrl("https://api.learning-portal.example/v3/updateUserInfo/",
                    map);
            LogUtil.d("BaseActivity", "url:" + url);
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                ResponseRegister updateUserInfo = gson
                                        .fromJson(response,
                                                ResponseRegister.class);
                                if (updateUserInfo.isSuccess()) {
                                    mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_SUCCESS);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.getData().putString("errorMsg",
                                            updateUserInfo.getMessage());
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
            // mQueue is not declared in this class, so it comes from the base activity.
            mQueue.add(stringRequest);
        }
    }

    private void getAccountInfo() {
        // With no logged-in account the screen shows a login toast and closes.
        account = AccountUtil.getLoginedAccount(this);
        if (account == null) {
            showToast("请先登录");
            finish();
        } else {
            // Null account fields become empty strings so the edit texts never receive null.
            editUserName.setText(account.getNickname() != null ? account.getNickname() : "");
            editJob.setText(account.getJob() != null ? account.getJob() : "");

            editUserDesc.setText(account.getDesc() != null ? account.getDesc() : "");

            // The location label is the province and city names joined with no separator.
            txtUserCity.setText(account.getProvince() + account.getCity());
            // Tags are split on commas, with empty pieces and repeats skipped through isChecked:
            // "A,,B,A" yields [A, B].
            if (!TextUtils.isEmpty(account.getScope_tag())) {
                String[] tags = account.getScope_tag().split(",");
                for (String s : tags) {
                    if (!TextUtils.isEmpty(s)) {
                        if (!isChecked(s)) {
                            myScopeList.add(s);
                        }
                    }
                }
            }
            // myScopeList is passed as its own source; refreshMyScope then only redraws the row.
            refreshMyScope(myScopeList);

            mCurrentProviceName = account.getProvince();

            mProvinceId = account.getProvince_id();
            mCurrentCityName = account.getCity();
            mCityId = account.getCity_id();
            mNickName = account.getNickname();
            mDesc = account.getDesc();
            // Only the job falls back to an empty string; the nickname and description fields copy
            // the account values as they are.
            mJob = account.getJob() != null ? account.getJob() : "";
            // Without an avatar URL a default image is shown with a transparent border. Otherwise
            // Volley's ImageLoader uses the default image as both placeholder and error image, and
            // a visible border is set.
            if (TextUtils.isEmpty(account.getAvatar())) {
                mAvatar.setBorderColor(getResources().getColor(
                        R.color.transparent));
                mAvatar.setImageResource(R.drawable.dft_avatar_profile);
            } else {
                try {
                    ImageLoader.ImageListener listener = ImageLoader
                            .getImageListener(mAvatar,
                                    R.drawable.dft_avatar_profile,
                                    R.drawable.dft_avatar_profile);
                    RequestManager
                            .getImageLoader()
                            .get(VolleyUtil.encodeImageUrl(account.getAvatar()),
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
        }

        // From here on the text watchers record user edits.
        isInit = false;
    }

    /**
     * All three buttons route to onClick; tapping outside does not close the sheet.
     */
    private void initAvatarDialog() {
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

    /**
     * A fresh view and dialog are built on each call, so wheel positions always start from the
     * current names rather than from an earlier dialog.
     */
    private void initWheelView() {
        View view = inflater.inflate(R.layout.mz_wheel_dialog, null);
        view.findViewById(R.id.btn_profile_wheelview_cancal).setOnClickListener(
                this);
        view.findViewById(R.id.btn_profile_wheelview_ok).setOnClickListener(
                this);

        wheelProvice = (WheelView) view.findViewById(R.id.wheel_profile_provice);
        wheelProvice.setDrawShadows(false);
        wheelProvice.setVisibleItems(3);
        wheelProvice.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mProvinceDatas));
        if (isCity) {

            for (int i = 0; i < mProvinceDatas.length; i++) {
                // The first province whose name is contained in the current name is selected, so a
                // stored name with extra characters still matches its shorter list entry.
                if (mCurrentProviceName.contains(mProvinceDatas[i])) {
                    wheelProvice.setCurrentItem(i);
                    break;
                }
            }

        } else {
            // With no known location the province wheel starts at its first entry.
            wheelProvice.setCurrentItem(0);
        }

        wheelCity = (WheelView) view.findViewById(R.id.wheel_profile_city);
        wheelCity.setVisibleItems(3);
        wheelCity.setDrawShadows(false);

        // Listeners are attached after the initial setCurrentItem, so preselection does not fire
        // onChanged.
        wheelProvice.addChangingListener(this);
        wheelProvice.addScrollingListener(this);
        wheelCity.addChangingListener(this);
        // Must run after wheelCity is assigned, since it fills that wheel for the selected
        // province.
        updataCitysInfo();

        mWheelDialog = DialogUtil.createBottomDialog(view, this);
        mWheelDialog.setCanceledOnTouchOutside(false);
    }



    /**
     * Takes the province name from the wheel position and loads that province's cities. An unknown
     * province gets a single empty entry, so the wheel and the OK button still have an index 0 to
     * read.
     */
    private void updataCitysInfo() {
        int pCurrent = wheelProvice.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[] { "" };
        }
        wheelCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        if (isCity) {
            for (int i = 0; i < cities.length; i++) {
                // Matches by containment, like the province wheel: the first city whose name
                // appears in mCurrentCityName is selected.
                if (mCurrentCityName.contains(cities[i])) {
                    wheelCity.setCurrentItem(i);
                    break;
                }
            }
        } else {
            wheelCity.setCurrentItem(0);
        }

        // Cleared so that later province changes reset the city wheel to its first item instead of
        // searching for the old city.
        isCity = false;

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
        // Save starts disabled and is enabled only by edits, a location pick or the tag picker's
        // Done.
        titleTxtRight.setEnabled(false);

        LogUtil.d("BaseActivity", "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        inflater = getLayoutInflater();

        mAvatar = (CircleImageView) findViewById(R.id.img_profile_user_icon);
        editUserName = (ClearableEditText) findViewById(R.id.edit_profile_user_name);
        editJob = (ClearableEditText) findViewById(R.id.edit_profile_job);

        editUserDesc = (ClearableEditText) findViewById(R.id.edit_profile_desc);
        txtUserCity = (TextView) findViewById(R.id.txt_profile_user_city);
        myScopeLayout = (LinearLayout) findViewById(R.id.profile_scope_layout);
        // Each watcher carries a type code, so one class can update the matching field for any of
        // the three edit texts.
        editUserName.addTextChangedListener(new ProfileTextWatcher(
                ProfileTextWatcher.TYPE_NICKNAME));
        editJob.addTextChangedListener(new ProfileTextWatcher(
                ProfileTextWatcher.TYPE_JOB));
        editUserDesc.addTextChangedListener(new ProfileTextWatcher(
                ProfileTextWatcher.TYPE_DESC));
        findViewById(R.id.layout_user_avatar).setOnClickListener(this);
        findViewById(R.id.layout_province_city).setOnClickListener(this);
        findViewById(R.id.check_scope_layout).setOnClickListener(this);

        // The loading dialog is created once here and reused for every save.
        DialogParam param = new DialogParam(this, "请稍后..", true);
        mUpdateDialog = DialogUtil.createLoadingDialog(param);
    }

    /**
     * 显示技能标签选择框
     */
    private void showScopeDiolog() {
        // A connection is required even when the tag list is already cached in memory.
        if (!NetworkUtil.isConnected(this)) {
            showTopTip(true, getString(R.string.txt_network_error), true);
        } else {
            if (scopeDialog == null) {
                View dialogView = getLayoutInflater().inflate(R.layout.mz_scope_dialog,
                        null);
                dialogView.findViewById(R.id.scope_dialog_cancal)
                        .setOnClickListener(this);
                dialogView.findViewById(R.id.scope_dialog_done)
                        .setOnClickListener(this);
                scopeGroup = (FlowLayout) dialogView
                        .findViewById(R.id.scope_dialog_group);
                scopeDialog = DialogUtil.createBottomDialog(dialogView, this);
            }
            scopeDialog.show();
            // The server list is fetched once, with type 2; later openings only rebuild the chips
            // from scopeList.
            if (scopeList == null || scopeList.size() == 0) {
                getScopeList(2);
            } else {
                refreshScopeList();
            }
        }
    }

    /**
     * tempScopeList starts as a copy of the committed tags, so picker edits can be thrown away.
     * Each chip keeps its selected state in its content description, "1" or "0", which
     * MyScopeItemClickListener reads and flips.
     */
    private void refreshScopeList() {
        scopeGroup.removeAllViews();
        tempScopeList.clear();

        for (String s : myScopeList) {
            tempScopeList.add(s);
        }
        for (ScopeItem si : scopeList) {
            View v = inflater.inflate(R.layout.item_scope_grid, null);
            v.setLayoutParams(scopeItemLp);
            TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
            tv.setOnClickListener(new MyScopeItemClickListener());
            if (isChecked(si.getScope_name())) {
                tv.setContentDescription("1");
                tv.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
                tv.setTextColor(0xffffffff);
            } else {
                tv.setContentDescription("0");
                tv.setBackgroundResource(R.drawable.bg_corner_b8_2dp);
                tv.setTextColor(Color.parseColor("#666666"));
            }
            tv.setText(si.getScope_name());
            scopeGroup.addView(v);
        }
    }

    /**
     * 获取所有技能列表
     *
     * @param type 只获取type类型
     */
    private void getScopeList(int type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",
                String.valueOf(account.getUser_id()));
        params.addQueryStringParameter("UUID", account.getUUID());
        params.addQueryStringParameter("type", String.valueOf(type));

        HttpUtils http = new HttpUtils();
        // 1000 * 60 * 60 is 3,600,000 ms, one hour, set as the xUtils cache expiry for this GET.
        http.configCurrentHttpCacheExpiry(1000 * 60 * 60);
        http.send(HttpRequest.HttpMethod.GET, "https://api.learning-portal.example/v3/getScopeList/",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtil.d("BaseActivity", "正在连接...");
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (!isFinishing()) {
                            try {
                                LogUtil.d("BaseActivity", "JSON--->" + responseInfo.result);
                                ResponseScopeEntity re = new Gson().fromJson(
                                        responseInfo.result,
                                        ResponseScopeEntity.class);

                                if (re.isSuccess()) {
                                    // Duplicates are dropped by name, with isHave checking the
                                    // list being built: srcList [A, B, A] becomes [A, B].
                                    srcList = re.getData().getList();

                                    scopeList = new ArrayList<>(0);
                                    for (ScopeItem src : srcList) {
                                        if (!isHave(src)) {
                                            scopeList.add(src);
                                        }
                                    }
                                    refreshScopeList();
                                } else {
                                    showTopTip(true, String.valueOf(re.getMessage()),
                                            true);
                                }

                            } catch (Exception e) {
                                // A parse error closes the picker, as a transport failure does, so
                                // an empty dialog is not left open.
                                showTopTip(true, "数据加载失败", true);
                                scopeDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showTopTip(true, "数据加载失败", true);
                        scopeDialog.dismiss();
                    }
                });
    }

    /**
     * 技能标签点击监听
     */
    private class MyScopeItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the chip's stored state, its colours and its presence in tempScopeList; tag
            // names are added or removed by their text.
            TextView tv = (TextView) v;
            if ("1".equals(tv.getContentDescription())) {
                tv.setContentDescription("0");
                tv.setBackgroundResource(R.drawable.bg_corner_b8_2dp);
                tv.setTextColor(Color.parseColor("#666666"));
                tempScopeList.remove(String.valueOf(tv.getText()));

            } else {
                tv.setContentDescription("1");
                tv.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
                tv.setTextColor(0xffffffff);
                tempScopeList.add(String.valueOf(tv.getText()));
            }
        }
    }

    /**
     * Linear scan of scopeList by tag name; used while scopeList is being filled, so it catches
     * repeats within the server list.
     */
    private boolean isHave(ScopeItem item) {
        boolean have = false;
        for (ScopeItem si : scopeList) {
            if (item.getScope_name().equals(si.getScope_name())) {
                have = true;
                break;
            }
        }
        return have;
    }

    /**
     * Compares against the committed myScopeList, not tempScopeList, so chips show the saved
     * selection each time the picker opens.
     */
    private boolean isChecked(String s) {
        boolean checked = false;
        for (String curr : myScopeList) {
            if (s.equals(curr)) {
                checked = true;
                break;
            }
        }
        return checked;
    }


    /**
     * 解析省市的json数据并保存
     */

    private void initCityJsonData() {

        // The whole asset is buffered into bytes first, then decoded with the platform's default
        // charset. Only IOException is caught, and a reply whose success flag is false leaves the
        // province data unset.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream is = this.getAssets().open("city.json");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            Gson gson = new Gson();
            // decode once so multi-byte characters are not split across chunks
            ResponseDivisionEntity resDivision = gson.fromJson(new String(bos.toByteArray()),
                    ResponseDivisionEntity.class);
            if (resDivision.isSuccess()) {
                mProvinces = new ArrayList<ResponseDivisionEntity.Province>();
                mProvinces = resDivision.getData().getList();

                // mProvinceDatas and mCitisDatasMap are built in the same loop, so wheel positions
                // line up with mProvinces.
                mProvinceDatas = new String[mProvinces.size()];
                for (int i = 0; i < mProvinces.size(); i++) {
                    mProvinceDatas[i] = mProvinces.get(i).getProvince();
                    String[] mCitiesDatas = new String[mProvinces.get(i)
                            .getCity_list().size()];
                    for (int j = 0; j < mProvinces.get(i).getCity_list().size(); j++) {
                        mCitiesDatas[j] = mProvinces.get(i).getCity_list()
                                .get(j).getName();

                    }

                    // Keyed by province name; if two provinces shared a name, the later city list
                    // would replace the earlier one.
                    mCitisDatasMap.put(mProvinces.get(i).getProvince(),
                            mCitiesDatas);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 控件内容改变监听
     */
    private class ProfileTextWatcher implements TextWatcher {

        /**
         * Type codes chosen at construction, telling afterTextChanged which edit text and field to
         * update.
         */
        public static final int TYPE_NICKNAME = 0;
        public static final int TYPE_DESC = 1;
        public static final int TYPE_JOB = 2;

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

            // Edits are ignored during the initial fill; afterwards the trimmed text is stored and
            // the save button follows isUpdateInfo.
            if (!isInit) {
                switch (type) {
                    case TYPE_JOB:
                        mJob = editJob.getText().toString().trim();
                        break;
                    case TYPE_NICKNAME:
                        mNickName = editUserName.getText().toString().trim();
                        break;
                    case TYPE_DESC:
                        mDesc = editUserDesc.getText().toString().trim();
                        break;
                }
                titleTxtRight.setEnabled(isUpdateInfo());
            }
        }

    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        // Marks the scroll so onChanged skips the positions passed on the way.
        isWheelScrolling = true;
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        isWheelScrolling = false;

        // The city wheel is rebuilt once the province wheel stops; scroll events from other wheels
        // are ignored.
        if (wheel == wheelProvice) {
            updataCitysInfo();
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Handles province changes that come without scrolling, such as a tap on an item; changes
        // from the city wheel are ignored here.
        if (!isWheelScrolling) {
            if (wheel == wheelProvice) {
                updataCitysInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the activity is destroyed, so their windows do not
        // outlive it.
        if (mAvatarDialog != null) {
            mAvatarDialog.dismiss();
        }
        if (mWheelDialog != null) {
            mWheelDialog.dismiss();
        }

        super.onDestroy();

    }
}
