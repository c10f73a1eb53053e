/*
 * Runs the account settings screen. It binds views and click handlers, fills them from saved
 * preferences and the logged-in account, and reacts to taps by opening other screens, clearing
 * cached files and database tables, switching the push and mobile-playback options, choosing a
 * storage directory, or logging out. The update check posts the local version name, parses the
 * reply in onRequestSuccess, and passes the result to mHandler, which shows a confirm dialog.
 * Accepting that dialog enqueues the APK with the system DownloadManager. CompleteReceiver then
 * matches the finished download against downloadId and, after a package-name and signature check,
 * opens the installer.
 */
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
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.UpdateVersionEntity;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.UITools;
import com.bridalia.app.v2.utils.VersionUpdateUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.utils.StorageUtils;
import com.bridalia.app.v4.activities.V41BindPhoneActivity;
import com.bridalia.app.v4.activities.V41ModifyPwdActivity;
import com.bridalia.app.v4.activities.V4FeedbackActivity;
import com.bridalia.app.v4.activities.V4LoginActivity;
import com.bridalia.app.v4.activities.V4ProfileEditActivity;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.tencent.android.tpush.XGPushManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Arrays;

import org.xutils.http.RequestParams;

/**
 * HandlerLeak is suppressed for the anonymous mHandler below, and InflateParams for the dialog
 * layouts inflated with a null parent.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class V4SettingActivity extends BaseActivityV4 implements CompoundButton.OnCheckedChangeListener{
	
	
	private DownloadManager downloadManager;
	private CompleteReceiver completeReceiver;
	// Id returned by enqueue for the current APK download. It stays 0 until a download starts, and
	// CompleteReceiver ignores broadcasts that carry any other id.
	private long downloadId;
	// Id read from the latest download broadcast, or -1 when the broadcast has no id extra.
	private long completeDownloadId;
	// Last path segment of the download URL. It is set in startDownloadNewVersionAPK and read
	// again by CompleteReceiver to rebuild the install path, so both places depend on the same
	// value.
	private String apkFileName;
	// Parsed reply of the last update check. initUpdateVersionDialog and
	// startDownloadNewVersionAPK both read its nested new-version data.
	private UpdateVersionEntity updateVersion;
	
	// What codes for mHandler: the check result is ready, or a request failed.
	private static final int SHOW_VERSION_CHECK_RESULT = 1;

	private static final int MSG_NETWORK_ERROR 		= 2;
	
	private CircleImageView mAvatar;
	private SwitchButton sbDefault;
	private SwitchButton sbPush;
	private View optionClearCache, optionFeedback,optionCheckVersion, optionGuide, optionCacheDir;
	private Button logoutBtn;
	private View logoutLayout,bindLayout;
	private TextView tv_avatar;
	private TextView cacheSize;
	private TextView versionName, phoneNum,bindPhone,modifyPwd,tv_bind_mobile,tvCurrCacheDir;
	private Dialog mobilePlayConfirmDialog;
	private Dialog logoutDialog;
	private Dialog avatarDialog;
	private Dialog updateConfirmDialog;
	private static final String CURR_TITLE = "个人设置";

	// Read from a preference whose key ends with the version code, for example NEW_VERSION_12 for
	// version code 12, so a flag stored under another version code is ignored.
	private boolean hasNewVersion;
	private String localVersionName;
	// Stays true until initSettingVal has set both switches from preferences, so onCheckedChanged
	// ignores those setChecked calls instead of saving the values again and showing tips.
	private boolean isInit = true;
	// Set only after a check finds no new version. Later taps on the check row then show the
	// no-new-version tip without sending another request.
	private boolean isCheckUpdate = false;
	// Result of the latest check, read by mHandler. It is reset before each request.
	private boolean isNewVersion = false;
	private Dialog progressDialog;
	
	// Relative to the public Download folder, both for the download target and for the
	// install path.
	private String DOWNLOAD_FOLDER_NAME = "eduapp/apk";
	// Type codes passed to requestData and handed back to onRequestSuccess and onRequestFailed.
	private static final int REQUEST_TYPE_LOGOUT  = 0;
	private static final int REQUEST_TYPE_CHECK_UPDATE = 1;
	
	// Taken from the JUMP_4_CACHE_DIR extra. When true, onCreate opens the storage picker right
	// away.
	private boolean isJump4CacheDir = false;
	
	private GreenDAOManger daoManger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		daoManger = GreenDAOManger.getInstance();
		
		isJump4CacheDir = getIntent().getBooleanExtra("JUMP_4_CACHE_DIR", false);
		// 检测是否有新版本
		hasNewVersion = (boolean) SharedPreferencesUtil.getParam(this, "NEW_VERSION_"+ getVersionCode(), false);
		// Loaded before super.init() and initSettingVal, because initComponent reads mAccount to
		// mask the bound phone number and setAccountInfo reads it on resume.
		mAccount = V4AccountUtil.getLoginedAccount(this);
		super.init();
		
		// 初始化界面设置信息
		initSettingVal();
		
		//下载管理器
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		//下载完成监听器
		completeReceiver = new CompleteReceiver();
		//注册下载完成广播
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		//注册通知(点击)广播
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

		// Placed after initSettingVal has filled tvCurrCacheDir, so the picker can mark the
		// current directory.
		if(isJump4CacheDir){
			String currCacheDir = (String) tvCurrCacheDir.getText();
			showCacheDirDialog(currCacheDir);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header text, the avatar and the visibility of the logout
		// and bind sections follow whatever mAccount holds at that moment.
		setAccountInfo();
	}
	
	private void setAccountInfo() {
		if (mAccount == null) {
			tv_avatar.setText("点击登录");
			logoutLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.GONE);
		} else {
			tv_avatar.setText("来张照骗");
			loadAvatar(mAccount.getAvatar(),mAvatar);
			logoutLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
		}
	}

	// Fills the version label, the new-version tip, both switches, the cache size and the current
	// storage directory. It needs the view fields bound in initComponent.
	private void initSettingVal() {
		// 更新本地APP版本号信息
		localVersionName = super.getVersionName();
		versionName.setText("当前版本V"+localVersionName);
		if (hasNewVersion) {
			findViewById(R.id.has_new_version_tip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.has_new_version_tip).setVisibility(View.GONE);
		}
		// 设置移动网络下播放视频
		boolean isAble = (boolean) SharedPreferencesUtil.getParam(this, "MOBILE_PLAY_ABLE_V4", false);
		// These setChecked calls reach onCheckedChanged while isInit is still true, so nothing is
		// saved or shown.
		sbDefault.setChecked(isAble);
		//拒绝推送消息
		boolean isDisable = (boolean) SharedPreferencesUtil.getParam(this, "DISABLE_PUSH_MSG", false);
		sbPush.setChecked(isDisable);	
		// From here on, switch changes count as user actions.
		isInit = false;
		
		// 计算并显示缓存大小
		cacheSize.setText(this.getCacheSize());
		
		//显示当前缓存目录
		tvCurrCacheDir.setText(StorageUtils.getDownloadDir(this));
	}
	
	/**
	 * 获取缓存大小
	 * @return
	 */
	private String getCacheSize() {
		File cacheDir = this.getCacheDir();
		
		// Only the app's internal cache directory is measured. FileUtils turns the byte count into
		// the display string.
		final String len = FileUtils.formatFileSize(FileUtils.getDirSize(cacheDir));
		LogUtil.d("CacheFile", "len:"+ len);
		
		return len;
	}
	
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// 清除内部存储缓存
		File cacheDir = this.getCacheDir();
		// The cache folder is deleted first, then each cached table is emptied. An exception in
		// one table skips the tables after it, but the size refresh and tip below still run.
		FileUtils.deleteDir(cacheDir);
		try {
			daoManger.getDaoSession().getAdDao().deleteAll();
			daoManger.getDaoSession().getCareerDao().deleteAll();
			daoManger.getDaoSession().getCourseDao().deleteAll();
			daoManger.getDaoSession().getMyCourseDao().deleteAll();
			daoManger.getDaoSession().getTeacherDao().deleteAll();
			daoManger.getDaoSession().getCircleAskDao().deleteAll();
			daoManger.getDaoSession().getCircleArtDao().deleteAll();
			daoManger.getDaoSession().getCircleActDao().deleteAll();
			daoManger.getDaoSession().getCommonJsonDao().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cacheSize.setText(this.getCacheSize());
		
		showTopTip(false, "缓存已清空", true);
	}
	
	@Override
	public void onClick(View v){
		// One handler serves the screen rows, the title back button, and the buttons inside the
		// avatar and logout dialogs, which are wired to this listener when those dialogs are
		// built.
		switch(v.getId()){
		case R.id.tv_photo:
			// currClipType is sent to AvatarClipActivity as the type extra, telling it to use the
			// camera (0) or the album (1).
			currClipType = TYPE_PICK_PHOTO;
			jumpToClipSquare();
			break;
		case R.id.tv_gallery: 
			currClipType = TYPE_PICK_ALBUM;
			jumpToClipSquare();
			break;
		case R.id.tv_cancel:
			avatarDialog.dismiss();
			break;
		case R.id.edit_avatar:
			if (mAccount == null) {
				startActFinishCurr(new Intent(this, V4LoginActivity.class));
			} else {
				// 修改头像
				showEditAvatarDialog();
			}
			break;
		case R.id.modify_nickname:
			// 修改昵称
			Intent intent = new Intent(this, V4ProfileEditActivity.class).putExtra("MODIFY_INDEX", 0);
			startActivity(intent);
			break;
			case R.id.setting_clear_cache:// 清除缓存
				clearCache();
				break;
			case R.id.setting_cache_dir:
				try {
					String currCacheDir = (String) tvCurrCacheDir.getText();
					showCacheDirDialog(currCacheDir);
				} catch (Exception e) {
					showToast("读取失败");
				}
				break;
			case R.id.setting_feedback:// 用户反馈
				if (mAccount==null) {
					startActFinishCurr(new Intent(this, V4LoginActivity.class));
				}else {
					Intent intent1 = new Intent(this,V4FeedbackActivity.class);
					startActivity(intent1);
				}
				break;
			case R.id.setting_check_version:// 检测是否有可用更新
				//判断网络是否可用
				if(!NetworkUtil.isConnected(this)){
					showTopTip(true, getResources().getString(R.string.txt_network_error),true);
				}else{
					// isCheckUpdate is set only after a check returned no new version, so a repeat
					// tap skips the request and shows the same tip.
					if(!isCheckUpdate){//是否已经检测过
						//显示加载对话框
						DialogParam param = new DialogParam(this,getString(R.string.txt_check_updating),false);
						//创建加载对话框
						progressDialog = DialogUtil.createLoadingDialog(param);
						progressDialog.show();
				
						// Cleared so that mHandler reads only this request's result.
						isNewVersion = false;
						//检测是否是最新版本
						this.checkUpdate();
					}else{
						//关闭加载对话框
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showTopTip(false,
								getResources().getString(
										R.string.msg_no_new_version), true);
					}
				}
				break;
			case R.id.setting_guide:// 查看使用帮助
				Intent guideIntent = new Intent(this, SplashActivity.class);
				guideIntent.putExtra("JUMP_FROM_SETTING", true);
				startActivity(guideIntent);
				
				break;
			case R.id.bind_mobile:
				if (mAccount==null) {
					startActFinishCurr(new Intent(this, V4LoginActivity.class));
				}else {
					// The bind screen opens only while no phone is bound. With a bound phone, the
					// tap does nothing.
					if (mAccount!=null && !mAccount.isBindMobile()) {
						Intent bindIntent = new Intent(this, V41BindPhoneActivity.class);
						startActivity(bindIntent);
					}
				}
				break;
			case R.id.modify_password:
				if (mAccount==null) {
					startActFinishCurr(new Intent(this, V4LoginActivity.class));
				}else {
					Intent modifyIntent = new Intent(this, V41ModifyPwdActivity.class);
					startActivity(modifyIntent);
				}
				break;
			case R.id.btn_logout_setting:// 注销该账号
				// Built lazily once and reused on later taps. Its OK and cancel buttons come back
				// into this method as dialog_bottom_btn_ok and dialog_bottom_btn_cancel.
				if (logoutDialog == null) {
					this.initLogoutDialog();
				}
				logoutDialog.show();
				
				break;
			case R.id.titlebtn_left_act:// 返回我的(Activity销毁)
				this.finish();
				break;
			case R.id.dialog_bottom_btn_cancel:
				logoutDialog.dismiss();//只是取消
				break;
			case R.id.dialog_bottom_btn_ok:
				try {
					// Both account stores are cleared and the sections hidden before the logout
					// request is sent, so the local logout does not wait for the reply. An
					// exception at any step skips the steps after it, including finish.
					V4AccountUtil.logout(this);
					AccountUtil.logout(this);// 销毁账号信息
					logoutLayout.setVisibility(View.GONE);
					bindLayout.setVisibility(View.GONE);
					logoutDialog.dismiss();
					requestData(REQUEST_TYPE_LOGOUT);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 检测是否有新版本
	 */
	public void checkUpdate(){
		RequestParams params = new RequestParams("https://www.eduapp.example/v4/checkUpdate/");
		// Posts the local version name as currVno. The reply arrives in onRequestSuccess with type
		// REQUEST_TYPE_CHECK_UPDATE.
		params.addBodyParameter("currVno", localVersionName);
		super.requestData(params, REQUEST_TYPE_CHECK_UPDATE);
		
	}
	
	/**
	 * 开始下载新版本安装包
	 */
	public void startDownloadNewVersionAPK(){
		// 删除旧的APK文件
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
		// Removing the whole folder clears APKs left by earlier downloads. The folder is recreated
		// just before the request is configured.
		if (folder.exists()) { deleteDir(folder); }
		
		// 获取更新文件的下载地址
		String url = updateVersion.getData().getNew_version().getDown_url();
		LogUtil.d(TAG, "url: "+ url);
		//解析文件名
		apkFileName = url.substring(url.lastIndexOf("/")+1);
		LogUtil.d(TAG, "文件名："+ apkFileName);
		//创建下载请求
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		if(!folder.exists() || !folder.isDirectory()){folder.mkdirs(); }
		//设置下载文件路径
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + apkFileName);
		//设置Title
		request.setTitle("EduApp");
		//设置描述
		request.setDescription("正在下载EduApp v "+ apkFileName);
		//下载中及下载完成后在状态栏显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		//启动下载
		downloadId = downloadManager.enqueue(request);
		
		UITools.toastShowShort(this, getString(R.string.msg_setting_new_version));
	}
	
	/**
	 * 安装应用
	 * @param context	上下文
	 * @param filePath	文件的绝对路径
	 * @return	是否已启动安装界面
	 */
	public boolean install(Context context, String filePath){
		boolean flag = false;
		File file = new File(filePath);
		// The installer starts only for a non-empty regular file whose package name and signatures
		// match the running app. Otherwise nothing opens and false is returned.
		if(null != file && file.length() > 0 && file.exists() && file.isFile() && isSignedAsCurrentApp(context, file)){
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			i.addCategory("android.intent.category.DEFAULT");
			i.setType("application/vnd.android.package-archive");
			i.setData(Uri.fromFile(file));
			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(i);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 判断安装包与当前应用的包名及签名是否一致
	 * @param context	上下文
	 * @param file		安装包文件
	 * @return	是否一致
	 */
	private boolean isSignedAsCurrentApp(Context context, File file){
		try {
			PackageManager pm = context.getPackageManager();
			// Reads the package name and signatures from the archive without installing it. A null
			// result means the file could not be parsed as a package.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || !context.getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order. An
			// archive with a null or empty signature list is rejected even if the names match.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 系统下载完成广播处理
	 *
	 */
	private class CompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
				LogUtil.d(TAG, "APK下载通知");
				//获取下载完成的下载ID
				completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(completeDownloadId == downloadId && getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL){
					// 获取新安装包的路径
					String apkFilePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
										  .append(File.separator).append(DOWNLOAD_FOLDER_NAME)
										  .append(File.separator).append(apkFileName).toString();
					LogUtil.d(TAG, "安装APK路径："+ apkFilePath);
					//安装新安装包
					install(context, apkFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 递归删除文件或目录
	 * @param file		要删除的文件或目录
	 */
	public void deleteDir(File file) {    
        // Children are deleted depth-first because File.delete removes only empty directories. If
        // listFiles returns null, only the directory delete itself is attempted.
        if (file.isFile()) {    
            file.delete();    
        }else {    
            File[] lists = file.listFiles();    
            if (lists != null) for(File f : lists) {    
            	deleteDir(f);
            }    
            file.delete();    
        }    
    }
	
	/**
	 * 根据downloadId获取该次下载的状态
	 * @param downloadId	下载ID
	 * @return	下载状态
	 */
	public int getStatusById(long downloadId){
		return getInt(downloadId, DownloadManager.COLUMN_STATUS);
	}
	
	/**
	 * 根据downloadId，columnName获取该次下载对应列columnName的整型值
	 * @param downloadId	下载Id
	 * @param columnName	列名
	 * @return	列columnName的整型值
	 */
	private int getInt(long downloadId, String columnName){
		//创建Query查询对象
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		// Stays -1 when the query matches no row, for example an unknown id. -1 never equals
		// STATUS_SUCCESSFUL, so the receiver then skips install.
		int result = -1;
		//执行查询
		try {
			c = downloadManager.query(query);
			//判断游标是否存在并且是否已经定位到一个特定的行
			if(c != null && c.moveToFirst()){
				result = c.getInt(c.getColumnIndex(columnName));
			}
			
		} 
		finally {
			//如果游标不为null，则关闭
			if(c != null){ c.close(); }
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores the setChecked calls made while initSettingVal restores the saved values.
		if (!isInit) {
			if (buttonView.getId() == R.id.sb_push) {// 处理拒绝推送消息开关
				// 将接收消息的设置保存
				SharedPreferencesUtil.setParam(this, "DISABLE_PUSH_MSG", isChecked);
				if(isChecked){
					showTopTip(false, "拒绝接收推送消息", true);
					XGPushManager.unregisterPush(getApplicationContext());
				}else{
					showTopTip(false, "同意接收推送消息", true);
					// Push is turned back on through the index activity's static instance. If that
					// instance is null, only the preference changes here.
					if (V3IndexActivity.instance!=null) {
						//加载推送设置
						V3IndexActivity.instance.initXGPushForSetting();
					}
					
				}
			} else if (buttonView.getId() == R.id.sb_default) {// 处理移动网络播放开关
				// Turning mobile playback on asks for confirmation, but the true value is still
				// saved below at once. The dialog's cancel button switches it back off, which
				// comes through this method again with false and saves false.
				if (isChecked) {
					if (mobilePlayConfirmDialog == null) this.initConfirmDialog();
					mobilePlayConfirmDialog.show();
				} else {
					// cancelByDialog is true only when the off state came from the dialog's cancel
					// button. In that case the closed tip is skipped once and the flag is cleared.
					if(!cancelByDialog){
						showTopTip(false, getString(R.string.txt_setting_moblie_play) +" - 已关闭", true);
					}
					cancelByDialog = false;
				}
				SharedPreferencesUtil.setParam(this, "MOBILE_PLAY_ABLE_V4", isChecked);
			}
		}
	}

	boolean cancelByDialog = false;
	/** 初始化确认对话框 */	
	private void initConfirmDialog() {
		DialogParam param = new DialogParam(this, getString(R.string.txt_setting_dialog_content_use_gprs), false);
		// 为对话框的确认按钮设置点击事件
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobilePlayConfirmDialog.dismiss();
				showTopTip(false, getString(R.string.txt_setting_moblie_play)+ " - 已开启", true);
			}
		});
		// 为对话框的取消按钮设置点击事件
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobilePlayConfirmDialog.dismiss();
				// The flag is set before setChecked(false) so that onCheckedChanged sees it when
				// it handles the off state.
				cancelByDialog = true;
				sbDefault.setChecked(false);
			}
		});
		// 创建对话框
		mobilePlayConfirmDialog = DialogUtil.createConfirmDialog(param);
	}
	
	private void initLogoutDialog() {
		View view = getLayoutInflater().inflate(R.layout.exit_bottom_dialog, null);
		// Both buttons route to this activity's onClick, which dismisses the dialog or runs the
		// logout.
		view.findViewById(R.id.dialog_bottom_btn_ok).setOnClickListener(this);
		view.findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(this);
		logoutDialog = DialogUtil.createBottomDialog(view, this);
	}
	
	private void showCacheDirDialog(String currDir) {
		try {
			// One row is built per volume path. With no paths, the tip below is shown instead of
			// the dialog.
			String[] vp = StorageUtils.getVolumePaths(this);
			if(vp != null && vp.length != 0){
				View cacheDirDialogView = getLayoutInflater().inflate(R.layout.cache_dir_bottom_dialog, null);
				LinearLayout cacheMain = (LinearLayout) cacheDirDialogView.findViewById(R.id.cache_dir_main);
				for(String p : vp){
					View cacheDirLayoutView = getLayoutInflater().inflate(R.layout.item_storage_dir, null);
					TextView tvDirPath = (TextView) cacheDirLayoutView.findViewById(R.id.tv_storage_path);
					TextView tvDirSize = (TextView) cacheDirLayoutView.findViewById(R.id.tv_storage_space);
					ImageView ivDirChecked = (ImageView) cacheDirLayoutView.findViewById(R.id.iv_storage_checked);
					// The row equal to the current directory gets the check mark, and its listener
					// is marked checked, so choosing it again skips the size test.
					if(currDir != null && currDir.equals(p)){
						ivDirChecked.setVisibility(View.VISIBLE);
					
						cacheDirLayoutView.setOnClickListener(new CacheDirListener(p, true));
						
					}else{
						ivDirChecked.setVisibility(View.GONE);
						cacheDirLayoutView.setOnClickListener(new CacheDirListener(p, false));
					}
					tvDirPath.setText(p);
					tvDirSize.setText("总量 "+StorageUtils.getTotalSizeString(p)+"    剩余 "+StorageUtils.getAvailableSizeString(p));
					cacheMain.addView(cacheDirLayoutView);
				}
				// A new dialog replaces the field on each call. CacheDirListener dismisses
				// whichever dialog is stored here.
				cacheDirDialog = DialogUtil.createBottomDialog(cacheDirDialogView, this);
				cacheDirDialog.show();
			}else{
				showTopTip(true, "没有可用的外部存储", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showEditAvatarDialog() {
		try {
			View editAvatarDialogView = getLayoutInflater().inflate(R.layout.edit_avatar_bottom_dialog, null);
			TextView tvPhoto = (TextView) editAvatarDialogView.findViewById(R.id.tv_photo);
			TextView tvGallery = (TextView) editAvatarDialogView.findViewById(R.id.tv_gallery);
			TextView tvCancel = (TextView) editAvatarDialogView.findViewById(R.id.tv_cancel);
			tvPhoto.setOnClickListener(this);
			tvGallery.setOnClickListener(this);
			tvCancel.setOnClickListener(this);
			// Rebuilt on each call. tv_cancel dismisses it through onClick, while tv_photo and
			// tv_gallery open the clipping screen.
			avatarDialog = DialogUtil.createBottomDialog(editAvatarDialogView, this);
			avatarDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Click handler for one storage row. It keeps the row's path and whether that path is the
	// current selection.
	private class CacheDirListener implements View.OnClickListener {

		private String dir;
		private boolean isChecked;
		
		public CacheDirListener (String dir, boolean isChecked){
			this.dir = dir;
			this.isChecked = isChecked;
		}
		
		@Override
		public void onClick(View v) {
			// The directory cannot change while Downloader reports active work.
			if (Downloader.isWorking()) {
				showToast("请暂停下载后再进行修改");
			} else {
				// Any row other than the current one is accepted only when StorageUtils reports a
				// total size above zero. The path is then shown and saved under VIDEO_CACHE_DIR.
				if(isChecked || StorageUtils.getTotalSize(dir)>0){
					tvCurrCacheDir.setText(dir);
					SharedPreferencesUtil.setParam(V4SettingActivity.this, "VIDEO_CACHE_DIR", dir);
					cacheDirDialog.dismiss();
				}else{
					showToast("存储目录不可用");
				}
			}
		}
	}

	private Dialog cacheDirDialog;
	
	public static final int TYPE_PICK_PHOTO = 0; 
	public static final int TYPE_PICK_ALBUM = 1; 
	
	private int 	currClipType;
	// Request code passed to startActivityForResult, matched again in onActivityResult.
	public static final int INFO_TO_CLIPSQUARE = 2;
	
	private void jumpToClipSquare() {
		Intent intent = new Intent(this, AvatarClipActivity.class);
		intent.putExtra("type", currClipType);
		startActivityForResult(intent, INFO_TO_CLIPSQUARE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from the clipping screen are handled. RESULT_OK reloads the avatar from
		// mAccount, and any other result code shows the failure toast.
		if (requestCode == INFO_TO_CLIPSQUARE) {
			if(resultCode == RESULT_OK){
				this.showToast("头像保存成功");
				loadAvatar(mAccount.getAvatar(), mAvatar);
			}else{
				this.showToast("头像保存失败");
			}
		}
	}
	
	@Override
	protected void initTitlebar() {
		// Looks up the title views inside this screen's own title bar and routes the back button
		// to onClick.
		titlebarView = findViewById(R.id.titlebar_setting);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);
		
		LogUtil.d(TAG, "initTitlebar complete");
	}
	
	@Override
	protected void initComponent() {		
		// Every clickable row and button below uses this activity as its listener, so all taps
		// arrive in the one onClick switch.
		this.findViewById(R.id.edit_avatar).setOnClickListener(this);
		this.findViewById(R.id.modify_nickname).setOnClickListener(this);
		this.findViewById(R.id.bind_mobile).setOnClickListener(this);
		
		this.findViewById(R.id.modify_password).setOnClickListener(this);
		mAvatar = (CircleImageView) this.findViewById(R.id.v4_img_avatar);
		optionClearCache  	= findViewById(R.id.setting_clear_cache);
		optionFeedback 		= findViewById(R.id.setting_feedback);
		optionCheckVersion 	= findViewById(R.id.setting_check_version);
		optionGuide 		= findViewById(R.id.setting_guide);
		optionCacheDir 		= findViewById(R.id.setting_cache_dir);
		
		optionClearCache.setOnClickListener(this);
		optionFeedback.setOnClickListener(this);
		optionCheckVersion.setOnClickListener(this);
		optionGuide.setOnClickListener(this);
		optionCacheDir.setOnClickListener(this);
		
		tvCurrCacheDir = (TextView) this.findViewById(R.id.tv_curr_cache_dir);
		
		logoutBtn = (Button) this.findViewById(R.id.btn_logout_setting);
		logoutBtn.setOnClickListener(this);
		logoutLayout = this.findViewById(R.id.layout_setting_logout);
		bindLayout = this.findViewById(R.id.bind_layout);
		
		tv_avatar 	  = (TextView) this.findViewById(R.id.tv_avatar);
		cacheSize	  = (TextView) this.findViewById(R.id.setting_clear_cache_desc);
		versionName   = (TextView) this.findViewById(R.id.setting_about_desc);
		sbDefault 	  = (SwitchButton) findViewById(R.id.sb_default);
		sbDefault.setOnCheckedChangeListener(this);
		sbPush        = (SwitchButton) findViewById(R.id.sb_push);
		sbPush.setOnCheckedChangeListener(this);
		phoneNum      = (TextView) findViewById(R.id.tv_bind_phone);
		bindPhone     = (TextView) findViewById(R.id.btn_bind_phone);
		modifyPwd     = (TextView) findViewById(R.id.btn_modify_pwd);
		tv_bind_mobile= (TextView) findViewById(R.id.tv_bind_mobile);
		
		
		// 显示脱敏后的手机号，非11位的号码视为无效并清除
		if (mAccount!=null && mAccount.isBindMobile()) {
			String mobile = mAccount.getMobile();
			char[] c = {'*','*','*','*','*','*','*','*','*','*','*'};
			if (mobile.length()==11) {
				mobile.getChars(0, 3,c, 0);
				mobile.getChars(7, 11,c, 7);
				tv_bind_mobile.setText(String.copyValueOf(c));
			}else {
				// A bound number of any other length is cleared and the account saved again, which
				// leaves the masked field unset.
				mAccount.setMobile("");
				V4AccountUtil.saveLoginInfo(this, mAccount);
			}
			
		}
		

		bindPhone.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
}
	
    @Override
	protected void onPause() {
		super.onPause();
		// Open dialogs are dismissed whenever the screen is paused.
		try {
			if(logoutDialog != null) logoutDialog.dismiss();
			if(cacheDirDialog != null) cacheDirDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除下载完成监听器
		if(null != completeReceiver){unregisterReceiver(completeReceiver);}
		if(logoutDialog != null) logoutDialog.dismiss();
	}
	
	@Override
	protected void requestData(int type) {
		switch (type) {
		case 0://注销登录
			RequestParams params =new RequestParams("http://www.eduapp.example/v4/logout/");
			super.requestData(params, type);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onRequestSuccess(int type, String response) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:"+ response);
		
		
			// Only the update check's reply is parsed as an update check result and passed to the
			// handler; the logout reply needs nothing more.
			if (type != REQUEST_TYPE_CHECK_UPDATE) return;
			// Any reply whose isSuccess is true counts as a new version. The handler then builds
			// the update dialog from the new-version data in it.
			updateVersion = gson.fromJson(response, UpdateVersionEntity.class);
			if(updateVersion.isSuccess()){
				isNewVersion = true;
			}else{
				isNewVersion = false;
			}
			// The result is shown through mHandler rather than from this callback.
			mHandler.sendEmptyMessage(SHOW_VERSION_CHECK_RESULT);
	}
	
	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex!=null) {
			ex.printStackTrace();
		}
		// Every failed request, logout included, dismisses the loading dialog and shows the
		// network-error tip.
		mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
	}

	// The no-argument Handler posts to the looper of the thread that builds the activity, so the
	// dialogs and tips below run there.
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {				
			
			// 显示版本更新的检查结果
			case SHOW_VERSION_CHECK_RESULT: 
				// 如果已存在，关闭加载框
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (isNewVersion) {
					// Built once and then reused. initUpdateVersionDialog leaves it null when the
					// update log is empty, and in that case nothing is shown.
					if(updateConfirmDialog == null) initUpdateVersionDialog();
					if(updateConfirmDialog != null){
						updateConfirmDialog.show();
					}
				} else {
					isCheckUpdate = true;
					showTopTip(false, getString(R.string.msg_no_new_version),true);
				}
				break;
			case MSG_NETWORK_ERROR:
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showTopTip(true,
						getResources().getString(R.string.txt_network_error),
						true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 初始化更新确认对话框
	 */
	private void initUpdateVersionDialog() {
		// createUpdateLog formats the new version's data. An empty log means no dialog is created.
		UpdateVersionEntity.NewVersion nv = updateVersion.getData().getNew_version();
		String updateLog = VersionUpdateUtil.createUpdateLog(nv);
		//判断是否状态正常
		if(!TextUtils.isEmpty(updateLog)){
			//创建对话框属性
			DialogParam param = new DialogParam(this,updateLog,false);
			param.setOkBtnStr("更新");
			// 为对话框的确认按钮设置点击事件
			param.setOkBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					/**
					 * 1、开始下载新版本安装包
					 * 2、关闭升级确认对话框
					 */
					startDownloadNewVersionAPK();
					updateConfirmDialog.dismiss();
				}
			});
			// 为对话框的取消按钮设置点击事件
			param.setCancelBtnStr("残忍拒绝");
			param.setCancelBtnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					updateConfirmDialog.dismiss();
				}
			});
			//创建更新提示对话框
			updateConfirmDialog = DialogUtil.createConfirmDialogForUpdate(param);
			// Touching outside the dialog does not dismiss it, so it closes only through its two
			// buttons.
			updateConfirmDialog.setCanceledOnTouchOutside(false);
		}
		
	}
	
}
