package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kyleduo.switchbutton.SwitchButton;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.UpdateVersionEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.UITools;
import com.bridalia.app.v2.utils.VersionUpdateUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.utils.StorageUtils;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 设置中心
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
@SuppressWarnings("deprecation") 
public class SettingActivity extends BaseSwipeActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String CURR_TITLE = "设置";
	private View optionClearCache;
	private View optionFeedback;
	private View optionCheckVersion;
	private View optionGuide;
	private View optionCacheDir;
	private Button logoutBtn;
	private TextView cacheSize;
	private TextView versionName;
	private View logoutLayout;
	private View bindLayout;
	
	private TextView tvCurrCacheDir;
	private Dialog cacheDirDialog;
	
	private SwitchButton sbDefault;
	private SwitchButton sbPush;
	private boolean isInit = true;  //初始化开关，避免 Checked 事件监听被触发
	
	private boolean isCheckUpdate = false;
	private boolean isNewVersion = false;
	private Dialog progressDialog;
	private Dialog updateConfirmDialog;
	private Dialog logoutDialog;
	private Dialog mobilePlayConfirmDialog;  //3G、流量开启确认对话框
	private String localVersionName;
	private UpdateVersionEntity updateVersion;
	private AccountInfo account;
	
	private TextView phoneNum;
	private TextView bindPhone;
	private TextView modifyPwd;
	
	private static final int SHOW_VERSION_CHECK_RESULT = 1;
	private static final int MSG_NETWORK_ERROR = 2;
	
	private DownloadManager downloadManager;
	private long downloadId;
	private long completeDownloadId;
	private CompleteReceiver completeReceiver;
	private String apkFileName;
	private String DOWNLOAD_FOLDER_NAME = "eduapp/apk";
	
	private GreenDAOManger daoManger;
	
	private boolean hasNewVersion;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		daoManger = GreenDAOManger.getInstance();
		
		isJump4CacheDir = getIntent().getBooleanExtra("JUMP_4_CACHE_DIR", false);
		
		// The key carries the version code, for example code 25 reads "NEW_VERSION_25", so the
		// flag starts over as false after each version change.
		hasNewVersion = (Boolean) SharedPreferencesUtil.getParam(this, "NEW_VERSION_"+ this.getVersionCode(), false);
		
		super.init(); //初始化标题栏等控件
		
		initSettingVal();
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //注册下载、通知广播
        completeReceiver = new CompleteReceiver();
        // One receiver is registered for both actions. The single unregisterReceiver in onDestroy
        // removes both filters, so a download that completes after the screen is gone triggers no
        // install.
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        
        // Must run after initSettingVal, which fills tvCurrCacheDir. The picker marks the row
        // whose path equals this text as current.
        if (isJump4CacheDir) {
        	String currCatchDir = (String) tvCurrCacheDir.getText();
        	showCacheDirDialog(currCatchDir);
        }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取账号信息
		setAccountInfo();	
	}
	
	/**
	 * 设置账号信息
	 */
	private void setAccountInfo() {
		account = AccountUtil.getLoginedAccount(this);
		if(account == null) {
			logoutLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
		}else{
			logoutLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
			if(CheckUtil.isPhoneNumber(account.getPhone())) {
				phoneNum.setText(account.getPhone());
				bindPhone.setText("更换");
			}else{
				bindPhone.setText("立即绑定");
			}
		}
	}

	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("static-access")
	private void initSettingVal() {
		//当前版本
		localVersionName = super.getVersionName();
		versionName.setText("版本：" + localVersionName);
		if (hasNewVersion) {
			findViewById(R.id.has_new_version_tip).setVisibility(View.VISIBLE);
			
		}else{
			findViewById(R.id.has_new_version_tip).setVisibility(View.GONE);
		}
		
		
		boolean isAble = (Boolean) SharedPreferencesUtil.getParam(this, "MOBILE_PLAY_ABLE", false);
		sbDefault.setChecked(isAble);
		
		boolean isDisable = (Boolean) SharedPreferencesUtil.getParam(this, "DISABLE_PUSH_MSG", false);
		sbPush.setChecked(isDisable);

		// Cleared only after both switches are restored from preferences. While it is true, the
		// setChecked calls above return early in onCheckedChanged instead of writing preferences
		// back, toggling push or opening the mobile-play dialog.
		isInit = false;
		
		cacheSize.setText(getCacheSize());

		//当前使用的缓存目录
		tvCurrCacheDir.setText(StorageUtils.getDownloadDir(this));
	}
	
	/**
	 * 获取缓存数据大小
	 * @return
	 */
	private String getCacheSize() {
		File cacheDir = getCacheDir();
		String len = FileUtils.formatFileSize(FileUtils.getDirSize(cacheDir));
		LogUtil.d("CacheFile", "len:" + len);
		return len;
	}
	
	/**
	 * 清理缓存
	 */
	private void clearCache() {
		File cacheDir = getCacheDir();
		FileUtils.deleteDir(cacheDir);  //文件目录的缓存
		// Besides the cache directory, every listed cached table is emptied. Login data stays,
		// since it comes through AccountUtil.
		daoManger.getDaoSession().getAdDao().deleteAll();             //焦点图
		daoManger.getDaoSession().getCareerDao().deleteAll();         //职业
		daoManger.getDaoSession().getCourseDao().deleteAll();         //课程列表信息
		daoManger.getDaoSession().getMyCourseDao().deleteAll();       //我的课程列表信息
		daoManger.getDaoSession().getTeacherDao().deleteAll();        //老师列表信息
		daoManger.getDaoSession().getCircleAskDao().deleteAll();      //圈子问答
		daoManger.getDaoSession().getCircleArtDao().deleteAll();      //圈子分享
		daoManger.getDaoSession().getCircleActDao().deleteAll();      //圈子活动
		daoManger.getDaoSession().getCommonJsonDao().deleteAll();	  //通用JSON缓存
		
		// Size is re-read after deletion so the label shows what remains in the cache dir.
		cacheSize.setText(getCacheSize());
		showTopTip(false, "缓存已清空", true);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_pwd: //修改密码
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.setting_clear_cache:
			clearCache();
			break;
		case R.id.setting_cache_dir:
			// The cast of getText and the dialog setup can throw. Any failure becomes the "读取失败"
			// toast instead of an exception.
			try {
				String currDir = (String) tvCurrCacheDir.getText();
				showCacheDirDialog(currDir);
			} catch (Exception e) {
				showToast("读取失败");
			}
			
			break;
		case R.id.setting_feedback:
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_check_version:
			if(!NetworkUtil.isConnected(this)) {
				showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				return;
			}
			
			// isCheckUpdate becomes true only after a check finds no new version. From then on
			// this screen answers "no new version" without a request, while a found version leaves
			// it false so every click checks again.
			if(!isCheckUpdate) { //未检测
				DialogParam param = new DialogParam(this, getString(R.string.txt_check_updating), false);
				progressDialog = DialogUtil.createLoadingDialog(param);
				progressDialog.show();
				isNewVersion = false;
				checkUpdate(); //检测
			}else{
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showTopTip(false, getResources().getString(R.string.msg_no_new_version), true);
			}
			break;
		case R.id.setting_guide:
			Intent guideIntent = new Intent(this, SplashActivity.class);
			guideIntent.putExtra("JUMP_FROM_SETTING", true);
			startActivity(guideIntent);
			break;
		case R.id.setting_device: //设备同步
			startActivity(new Intent(this, InfoCenterDeviceActivity.class));
			break;
		case R.id.btn_bind_phone: //绑定手机号码
			Intent i = new Intent(this, AddOrUpdatePhoneActivity.class);
			// The button text, "更换" or "立即绑定", is passed on as ACTION_TYPE, so the next screen's
			// mode follows setAccountInfo.
			i.putExtra("ACTION_TYPE", bindPhone.getText());
			startActivity(i);
			break;
		case R.id.btn_logout_setting: //退出登录
			if(logoutDialog == null) initLogoutDialog();
			logoutDialog.show();
			break;
		// These ids belong to the logout bottom dialog, whose buttons are wired to this same
		// handler in initLogoutDialog.
		case R.id.dialog_bottom_btn_cancel: //Cancel
			logoutDialog.dismiss();
			break;
		case R.id.dialog_bottom_btn_ok: //确认退出
			AccountUtil.logout(this);
			logoutLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
			logoutDialog.dismiss();
			finish();
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		}
	}
	
	
	/**
	 * 检测是否有新版本
	 */
	public void checkUpdate() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currVno", localVersionName);
		String url = VolleyUtil.getAbsolutUrl("https://api.eduapp.example/v2/checkUpdate", map);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				updateVersion = gson.fromJson(response, UpdateVersionEntity.class);
				if(updateVersion.isSuccess()) {
					isNewVersion = true;
				}else{
					isNewVersion = false;
				}
				mHandler.sendEmptyMessage(SHOW_VERSION_CHECK_RESULT);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				 e.printStackTrace();
				 mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		});
		mQueue.add(request);
	}
	
	
	/**
	 * 创建新版本APK下载任务
	 */
	public void startDownloadNewVersionAPK() {
		//删除旧版本
		File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
		// Clears APKs from earlier runs. deleteDir removes the folder itself too, so it is
		// recreated below before the download target is set in it.
		if(folder.exists()) {
			deleteDir(folder);
		}
		
		String apkUrl = updateVersion.getData().getNew_version().getDown_url();
		LogUtil.d("BaseActivity", "url: " + apkUrl);
		
		// File name is the text after the last "/". For example ".../apk/app-2.1.apk" gives
		// "app-2.1.apk", and a URL with no "/" gives the whole string.
		apkFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		LogUtil.d("BaseActivity","文件名：" + apkFileName);
		Uri apkUrlUri = Uri.parse(apkUrl);
		//配置下载请求
		DownloadManager.Request request = new DownloadManager.Request(apkUrlUri);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		} 
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, apkFileName);
		// setTitle
		request.setTitle("Eduapp");
		// setDescription
		request.setDescription("正在下载Eduapp app v " + apkFileName);
		// 通知栏的头部，状态栏
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		
		downloadId = downloadManager.enqueue(request);
		UITools.toastShowShort(this, getString(R.string.msg_setting_new_version));
	}
	
	public void deleteDir(File file) { 
        if (file.isFile()) {  
            file.delete();  
            return; 
        }  
        
        File[] childFiles = file.listFiles();  
        if (childFiles != null) for (File childFile : childFiles) {  
            deleteDir(childFile);  
        }  
        file.delete();  
	} 
	
	/**
	 * 安装
	 * @param context
	 * @param filePath
	 * @return
	 */
	public  boolean install(Context context, String filePath) {
		boolean res = false;
		File file = new File(filePath);
		// Empty or missing files are refused, and false is returned without starting any activity.
		if (null != file && file.length() > 0 && file.exists() && file.isFile()) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("application/vnd.android.package-archive");
			i.setData(Uri.fromFile(file));
			// setData and setType each clear the other, so only this final setDataAndType leaves
			// both the file URI and the APK MIME type on the intent.
			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(i);		
			res = true;	
		}
		return res;
	}
	
	/**
	 * 初始化free流量确认框
	 */
	private void initConfirmDialog() {
		DialogParam param = new DialogParam(this, getString(R.string.txt_setting_dialog_content_use_gprs), false);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobilePlayConfirmDialog.dismiss();
				showTopTip(false, getString(R.string.txt_setting_moblie_play) + " - 已开启", true);
			}
		});
		
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobilePlayConfirmDialog.dismiss();
				// setChecked(false) below fires onCheckedChanged with false. This flag makes that
				// callback skip the "已关闭" tip, and the callback resets the flag, so a later manual
				// switch-off shows the tip again.
				cancelByDialog = true;
				sbDefault.setChecked(false);
			}
		});
		mobilePlayConfirmDialog = DialogUtil.createConfirmDialog(param);
	}
	
	boolean cancelByDialog = false;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isInit) return;
		if(buttonView.getId() == R.id.sb_push) {
			//保存是否禁用推送消息
			SharedPreferencesUtil.setParam(SettingActivity.this, "DISABLE_PUSH_MSG", isChecked);
			// Checked means push is refused; the preference name is inverted against the switch
			// label. Push is re-registered only when V3IndexActivity.instance exists.
			if(isChecked) {
				showTopTip(false, "拒绝接收推送消息", true);
				XGPushManager.unregisterPush(getApplicationContext()); //取消推送
			}else{
				showTopTip(false, "同意接收推送消息", true);
				//重新注册
				if(V3IndexActivity.instance != null) {
					V3IndexActivity.instance.initXGPushForSetting();
				}
			}
		}else if(buttonView.getId() == R.id.sb_default) {
			if(isChecked) {
				if(mobilePlayConfirmDialog == null) initConfirmDialog();
				mobilePlayConfirmDialog.show();
			}else{
				if(!cancelByDialog) {
					showTopTip(false, getString(R.string.txt_setting_moblie_play) + " - 已关闭", true);
				}
				cancelByDialog = false;
			}
			// Saved as soon as the switch moves, so true is stored while the confirm dialog is
			// still open. A cancel is undone only by the unchecked callback it triggers.
			SharedPreferencesUtil.setParam(SettingActivity.this, "MOBILE_PLAY_ABLE", isChecked);
		}
	}
	
	/**
	 * APK下载通知器
	 */ 
	private class CompleteReceiver extends BroadcastReceiver {  
        @Override
		public void onReceive(Context context, Intent intent) {
        	try {
        		LogUtil.d("BaseActivity", "APK下载通知");
        		// get complete download id  
                completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
                // Only the download this screen enqueued, and only once it finished successfully,
                // goes on to the install step. A missing id extra reads as -1, and getStatusById
                // returns -1 for an id DownloadManager no longer knows.
                if (completeDownloadId == downloadId && getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {  
                    // if the downloaded file id is right, create an intent to install it  
                    String apkFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                    		.append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(apkFileName).toString();
                    LogUtil.d("BaseActivity", "安装APK路径：" + apkFilePath);
                    // The APK is handed to the installer only when its package name matches this
                    // app and its signer set equals the installed one. Otherwise it is only
                    // logged.
                    if (isSignedAsThisApp(context, apkFilePath)) {
                    	install(context, apkFilePath);
                    } else {
                    	LogUtil.d("BaseActivity", "APK签名不一致：" + apkFilePath);
                    }
                } 
        	} catch (Exception e) {
				e.printStackTrace();
			}
        } 
    }
	
	/**
	 * 校验APK包名及签名与当前应用一致
	 */
	private boolean isSignedAsThisApp(Context context, String apkFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
		// An unreadable archive, an unsigned archive or another package name fails here, before
		// any signature comparison.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Signer sets are compared as HashSets, so order does not matter but every signer must
			// match. An installed package reporting no signatures is rejected rather than matching
			// an empty archive set.
			return own != null && own.length > 0
					&& new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	 /** 
     * get download status by id
     *  
     */ 
    public int getStatusById(long downloadId) {  
        return getInt(downloadId, DownloadManager.COLUMN_STATUS);  
    }  
    
    /** 
     * Through a query to get the information  
     *  
     */ 
    private int getInt(long downloadId, String column) {  
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);  
        Cursor cursor = null;  
        int result = -1;  
        try {  
            cursor = downloadManager.query(query);  
            // Stays -1 when the cursor is null or has no row for this id. The cursor is closed in
            // finally on every path.
            if (cursor != null && cursor.moveToFirst()) {  
                result = cursor.getInt(cursor.getColumnIndex(column));  
            }  
        } finally {  
            if (cursor != null) {  
                cursor.close();  
            }  
        }  
        return result;  
    }
	
	
	/**
     * 确认更新对话框
     */
	private void initUpdateVersionDialog() {
		UpdateVersionEntity.NewVersion nv = updateVersion.getData().getNew_version();
		String updateLog = VersionUpdateUtil.createUpdateLog(nv);
		DialogParam param = new DialogParam(this, updateLog, false);
		param.setOkBtnStr("更新");
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDownloadNewVersionAPK();
				updateConfirmDialog.dismiss();
			}
		});
		param.setCancelBtnStr("残忍拒绝");
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateConfirmDialog.dismiss();
			}
		});
		updateConfirmDialog = DialogUtil.createConfirmDialogForUpdate(param);
		updateConfirmDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 初始化退出对话框
	 */
	private void initLogoutDialog() {
		View v = getLayoutInflater().inflate(R.layout.exit_bottom_dialog, null);
		v.findViewById(R.id.dialog_bottom_btn_ok).setOnClickListener(this);
		v.findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(this);
		logoutDialog = DialogUtil.createBottomDialog(v, this);
	}
	
	private boolean isJump4CacheDir = false;
	
	/**
	 * 显示下载目录选择对话框
	 */
	@SuppressWarnings("static-access")
	private void showCacheDirDialog(String currDir) {
		try {
			String[] dirs = StorageUtils.getVolumePaths(SettingActivity.this);
			// With no volume paths, no dialog is built and only a tip is shown.
			if (dirs != null && dirs.length != 0) {
				View v = getLayoutInflater().inflate(R.layout.cache_dir_bottom_dialog, null);
				LinearLayout cacheMain = (LinearLayout) v.findViewById(R.id.cache_dir_main);
				for (String dir : dirs) {
					View child = getLayoutInflater().inflate(R.layout.item_storage_dir, null);
					TextView tvPath = (TextView) child.findViewById(R.id.tv_storage_path);
					TextView tvSpace = (TextView) child.findViewById(R.id.tv_storage_space);
					ImageView ivChecked = (ImageView) child.findViewById(R.id.iv_storage_checked);

					// Rows are matched by exact string equality with the shown path. Only the
					// current directory's row gets the check mark.
					if (currDir != null && currDir.equals(dir)) { // 当前目录
						ivChecked.setVisibility(View.VISIBLE);
						child.setOnClickListener(new CacheDirListener(dir, true));
					} else {
						ivChecked.setVisibility(View.GONE);
						child.setOnClickListener(new CacheDirListener(dir, false));
					}

					tvPath.setText(dir);
					tvSpace.setText("总量 " + StorageUtils.getTotalSizeString(dir)
							+ "    剩余 " + StorageUtils.getAvailableSizeString(dir));
					cacheMain.addView(child);
				}


				// A fresh dialog is inflated on every call and replaces the previous reference,
				// which onPause dismisses.
				cacheDirDialog = DialogUtil.createBottomDialog(v, this);
				cacheDirDialog.show();
			}else{
				showTopTip(true, "没有可用的外部存储", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更改缓存目录
	 */
	private class CacheDirListener implements android.view.View.OnClickListener {
		private String dir;
		private boolean isChecked;
		
		public CacheDirListener(String dir, boolean isChecked) {
			this.dir = dir;
			this.isChecked = isChecked;
		}
		
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			if (Downloader.isWorking()) {
				showToast("请暂停下载后再进行修改"); //下载中
			} else if (isChecked || (!isChecked && StorageUtils.getTotalSize(dir) > 0)) { // 可用
				tvCurrCacheDir.setText(dir);
				// The chosen path is saved as VIDEO_CACHE_DIR and shown right away. The next
				// picker marks the current row by comparing against this text.
				SharedPreferencesUtil.setParam(SettingActivity.this, "VIDEO_CACHE_DIR", dir);
				cacheDirDialog.dismiss();
			}else{ //不可用
				showToast("存储目录不可用");
			}
		}
	}
	
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_setting);
		titleBtnLeft = (ImageView)titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView)titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}
	
	@Override
	protected void initComponent() {
		optionClearCache = findViewById(R.id.setting_clear_cache);
		optionFeedback = findViewById(R.id.setting_feedback);
		optionCheckVersion = findViewById(R.id.setting_check_version);
		optionGuide = findViewById(R.id.setting_guide);
		optionCacheDir = findViewById(R.id.setting_cache_dir);
		optionClearCache.setOnClickListener(this);
		optionFeedback.setOnClickListener(this);
		optionCheckVersion.setOnClickListener(this);
		optionGuide.setOnClickListener(this);
		optionCacheDir.setOnClickListener(this);
		tvCurrCacheDir = (TextView)findViewById(R.id.tv_curr_cache_dir);
		
		logoutBtn = (Button)findViewById(R.id.btn_logout_setting);
		logoutBtn.setOnClickListener(this);
		logoutLayout = findViewById(R.id.layout_setting_logout);
		bindLayout = findViewById(R.id.bind_layout);
		
		cacheSize = (TextView)findViewById(R.id.setting_clear_cache_desc);
		versionName = (TextView)findViewById(R.id.setting_about_desc);
		
		sbDefault = (SwitchButton) findViewById(R.id.sb_default);
		sbDefault.setOnCheckedChangeListener(this);
		
		sbPush = (SwitchButton) findViewById(R.id.sb_push);
		sbPush.setOnCheckedChangeListener(this);
		
		findViewById(R.id.setting_device).setOnClickListener(this);
		
		phoneNum = (TextView)findViewById(R.id.tv_bind_phone);
		bindPhone = (TextView)findViewById(R.id.btn_bind_phone);
		modifyPwd = (TextView)findViewById(R.id.btn_modify_pwd);
		bindPhone.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
		
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_VERSION_CHECK_RESULT:
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(isNewVersion) {
					// The dialog text is built from the first response that reported a new
					// version, and the dialog is reused for later results.
					if(updateConfirmDialog == null) initUpdateVersionDialog();
					updateConfirmDialog.show();
				}else{
					isCheckUpdate = true;
					showTopTip(false, getString(R.string.msg_no_new_version), true);
				}
				break;
			case MSG_NETWORK_ERROR:
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showTopTip(true, getResources().getString(R.string.txt_network_error), true);
				break;
			}
		}
		
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// Dialogs are dismissed when the screen leaves the foreground. Failures here are only
			// printed so onPause still completes.
			if (logoutDialog != null) {
				logoutDialog.dismiss();
			}
			
			if (cacheDirDialog != null) {
				cacheDirDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy download & notification receiver
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        
        if (logoutDialog != null) {
			logoutDialog.dismiss();
		}
	}
}
