/*
 * Runs the app's home screen. On create it swaps a fresh IndexFragment into content_frame and
 * registers for download broadcasts. When the device is online it also checks for an app update,
 * logs the saved account in again and resends cached offline play progress; when offline it offers
 * the offline videos. Network replies come back through Volley and xUtils callbacks, while dialogs
 * and progress sync run through MyHandler on the main thread. An update APK goes through
 * DownloadManager, and CompleteReceiver installs it only if the archive's package name and
 * signatures match this app's. XG push registration binds the device token to the server, and
 * onDestroy tears down that push state and the receivers.
 */
package com.bridalia.app.v2.activities;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridalia.app.R;
import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.base.BaseFragmentActivity;
import com.bridalia.app.v2.base.MainListener;
import com.bridalia.app.v2.dao.DownloadDao;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.OfflineVideoProgressEntity;
import com.bridalia.app.v2.entity.UpdateVersionEntity;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseCourseProgressEntity;
import com.bridalia.app.v2.entity.response.ResponseLogin;
import com.bridalia.app.v2.fragment.IndexFragment;
import com.bridalia.app.v2.fragment.IndexTabFragment;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.UITools;
import com.bridalia.app.v2.utils.VersionUpdateUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.MyInfiniteViewPager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3IndexActivity extends BaseFragmentActivity implements MainListener {

	/**
	 * Message codes handled by MyHandler. MyHandler also accepts the literal codes 12 and 6, and 6
	 * is sent when the push-token request fails.
	 */
	private static final int SHOW_VERSION_CHECK_RESULT = 1;
	private static final int WHAT_RESTORE_PROGRESS_INFO = 2;
	private static final int WHAT_CHECK_IS_OFFLINE = 3;
	private Gson gson;
	public static final boolean enableBLEFeature = false;
	/**
	 * Time of the last back press that showed the exit hint. A second press less than 2000 ms
	 * later leaves the activity.
	 */
	private long lastBackTime = 0;
	private MyHandler mHandler;
	/**
	 * Static pointer to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static V3IndexActivity instance;
	private DownloadManager downloadManager;
	private CompleteReceiver completeReceiver;
	private AccountInfo mAccountInfo;
	/**
	 * Token from the last successful XG registration. destroyXGPush clears it, and
	 * updatePushToken(0) sends nothing while it is empty.
	 */
	private static String mToken;
	protected RequestQueue mQueue;
	/**
	 * Id returned by DownloadManager.enqueue for the update APK. CompleteReceiver ignores
	 * broadcasts for any other id.
	 */
	private long downloadId;
	private long completeDownloadId;
	/**
	 * Folder relative to public external storage. It is both the DownloadManager destination and
	 * the base of the path CompleteReceiver rebuilds for install, so the two must stay in step.
	 */
	private String DOWNLOAD_FOLDER_NAME = "learnapp/apk";
	private String apkFileName;
	/**
	 * Package version code, which stays -1 until onCreate reads it. updatePushToken sends it as
	 * androidVersion.
	 */
	public static int vCode = -1;
	private Dialog updateConfirmDialog;
	private Dialog offlineConfirmDialog;
	private Dialog confirmDialog;
	private UpdateVersionEntity updateVersion;
	/**
	 * Set by the checkUpdate callbacks and read by MyHandler before it shows the update dialog.
	 */
	private boolean isNewVersion = false;
	private static Toast mToast;
	private MsgReceiver msgReceiver;
	private NotificationService notificationService;
	/**
	 * Keeps initXGPush from registering the receiver and push service twice. destroyXGPush resets
	 * it, and so does updatePushToken with a nonzero type.
	 */
	private boolean hasInitXGPush = false;
	private GreenDAOManger daoManger;
	private DownloadDao downloadDao;
	/**
	 * Taken from the IS_CHANGE_TO_DYNAMIC extra, and again in onNewIntent. changeToMe switches
	 * tabs when it is true.
	 */
	private boolean isChangeToDynamic;
	private MyInfiniteViewPager adViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_v3);
		instance = this;
		mHandler = new MyHandler(this);
		isChangeToDynamic = getIntent().getBooleanExtra(
				"IS_CHANGE_TO_DYNAMIC", false);
		LogUtil.d("BaseAutoLayoutFragmentActivity", getClass().getName()
				+ " onCreate called!");
		mQueue = Volley.newRequestQueue(this);
		gson = new Gson();

		daoManger = new GreenDAOManger(this);
		downloadDao = daoManger.getDaoSession().getDownloadDao();

		// After a restore, the fragment manager recreates the fragments that sat in content_frame.
		// Removing them first keeps them from stacking under the new IndexFragment added below.
		if(savedInstanceState != null && getSupportFragmentManager().getFragments() != null){
			FragmentTransaction removeTransaction = getSupportFragmentManager().beginTransaction();
			for(Fragment restored : getSupportFragmentManager().getFragments()){
				if(restored != null && restored.getId() == R.id.content_frame){
					removeTransaction.remove(restored);
				}
			}
			removeTransaction.commit();
		}
		// The static fields on IndexTabFragment point at the same fragment that is added here. A
		// null current fragment and direction -1 mean nothing is hidden and no animation plays.
		IndexTabFragment.indexFragment = new IndexFragment();
		IndexTabFragment.currFragment = IndexTabFragment.indexFragment;
		changeMainFragment(null, IndexTabFragment.indexFragment, -1);

		super.init();

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		completeReceiver = new CompleteReceiver();
		// One receiver handles both the completion action and the notification-click action. The
		// single unregisterReceiver call in onDestroy removes both.
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_NOTIFICATION_CLICKED));

		// Online, the version check, re-login and progress resend all start at once. Offline, the
		// offline dialog is checked 100 ms later.
		if (NetworkUtil.isConnected(this)) {
			checkUpdate();
			getAccountInfo();

			// onResume sends the same message while connected, so cached progress is resent on
			// every resume as well.
			mHandler.sendEmptyMessage(WHAT_RESTORE_PROGRESS_INFO);
		} else {
			mHandler.sendEmptyMessageDelayed(WHAT_CHECK_IS_OFFLINE, 100);
		}
		initXGPush();

		// VIDEO_CACHE_DIR gets the external storage root only when nothing is stored yet, so a
		// directory that was already set is kept.
		String cacheDir = (String) SharedPreferencesUtil.getParam(this,
				"VIDEO_CACHE_DIR", "");
		if (TextUtils.isEmpty(cacheDir)) {
			SharedPreferencesUtil.setParam(this,
					"VIDEO_CACHE_DIR", Environment
							.getExternalStorageDirectory().getPath());
		}
		initDownloder();

		vCode = getVersionCode();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onNewIntent calls onStart directly, so a new intent carrying the extra also reaches
		// changeToMe.
		changeToMe();
	}

	/**
	 * Builds its own DAO manager and DownloadDao, separate from the fields, and hands them to
	 * Downloader.init.
	 */
	private void initDownloder() {
		GreenDAOManger daoManger = new GreenDAOManger(this);
		DownloadDao downloadDao = daoManger.getDaoSession().getDownloadDao();
		Downloader.init(this, downloadDao);
	}

	/**
	 * Shows the offline dialog only when at least one download record exists. The dialog is built
	 * once and then reused.
	 */
	private void checkOfflineVideo() {
		if (downloadDao.count() > 0) {
			if (offlineConfirmDialog == null) {
				initOfflineConfirmDialog();
			}
			offlineConfirmDialog.show();
		}
	}

	/**
	 * Parses the JSON list stored under OFFLINE_CACHE_PROGRESS and sends one request per entry. A
	 * missing or empty value gives an empty list, and any parse error is caught, so in both cases
	 * nothing is sent.
	 */
	private void restoreProgressInfo() {
		try {
			LogUtil.d("BaseAutoLayoutFragmentActivity",
					"restoreProgressInfo called");
			String oldCacheJson = (String) SharedPreferencesUtil.getParam(this,
					"OFFLINE_CACHE_PROGRESS", "");
			LogUtil.d("BaseAutoLayoutFragmentActivity", "oldCacheJson:"
					+ oldCacheJson);

			List<OfflineVideoProgressEntity> cacheList = null;
			if (TextUtils.isEmpty(oldCacheJson)) {
				cacheList = new ArrayList<OfflineVideoProgressEntity>();
			} else {
				Type type = new TypeToken<List<OfflineVideoProgressEntity>>() {
				}.getType();
				cacheList = gson.fromJson(oldCacheJson, type);
			}

			// The requests run in parallel. An entry is passed to removeCachedProgress only when
			// its own response reports success, so failed entries remain for the next sync.
			for (OfflineVideoProgressEntity item : cacheList) {
				setCoursePlayProgress(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the entry's UUID, user, course, lesson and stage ids into a GET URL through
	 * VolleyUtil.getAbsolutUrl and queues it. A network error or unparsable reply is only logged,
	 * and removeCachedProgress is not called.
	 */
	private void setCoursePlayProgress(final OfflineVideoProgressEntity item) {

		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UUID", item.getUUID());
			params.put("userId", item.getUserId());
			params.put("courseId", item.getCourseId());
			params.put("lesson_id", item.getLessonId());
			params.put("stage_id", item.getStageId());

			String url = VolleyUtil.getAbsolutUrl(
					"https://api.learnapp.example/v2/setCoursePlayProgress", params);
			StringRequest stringRequest = new StringRequest(
					url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								LogUtil.d("BaseAutoLayoutFragmentActivity",
										"response:" + response);
								ResponseCourseProgressEntity re = gson
										.fromJson(
												response,
												ResponseCourseProgressEntity.class);
								if (re.isSuccess()) {
									removeCachedProgress(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.e("BaseAutoLayoutFragmentActivity",
										"Json 解析失败,response:" + response);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtil.e("BaseAutoLayoutFragmentActivity",
									error.getMessage(), error);
						}
					});
			mQueue.add(stringRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void changeActivity(Class<?> cls) {
		if (cls == null) {
			LogUtil.e("BaseAutoLayoutFragmentActivity",
					"The target Activity is Null");
			return;
		}
		Intent it = new Intent(this, cls);
		startActivity(it);
	}

	@Override
	public void changeMainFragment(Fragment currFragment,
			Fragment targetFragment, int direction) {
		LogUtil.d("Fragment/Debug", "currFragment:" + currFragment);
		LogUtil.d("Fragment/Debug", "targetFragment:" + targetFragment);
		LogUtil.d("Fragment/Debug", "direction:" + direction);
		if (targetFragment == currFragment) {
			LogUtil.d("Fragment/Debug", "targetFragment == currFragment");
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (direction == IndexTabFragment.DIRECTION_LEFT) {
				LogUtil.d("Fragment/Debug", "DIRECTION_LEFT");
				transaction.setCustomAnimations(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (direction == IndexTabFragment.DIRECTION_RIGHT) {
				LogUtil.d("Fragment/Debug", "DIRECTION_RIGHT");
				transaction.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			if (targetFragment.isAdded()) {
				LogUtil.d("Fragment/Debug", "targetFragment is Added");
				if (currFragment != null) {
					LogUtil.d("Fragment/Debug", "hide current");
					transaction.hide(currFragment);
				}
				transaction.show(targetFragment);
			} else {
				LogUtil.d("Fragment/Debug", "targetFragment is not Added");
				if (currFragment != null) {
					LogUtil.d("Fragment/Debug", "hide current");
					transaction.hide(currFragment); // 我使用Activity做为Fragment的容器
				}
				transaction.add(R.id.content_frame, targetFragment);
			}
			// commit is asynchronous, so the hide, show or add takes effect on a later pass of the
			// main loop, not on return.
			transaction.commit();
			LogUtil.d("Fragment/Debug",
					"************************* Complete *************************");
		}
	}

	@Override
	public void showTopTip(boolean isError, String msg, boolean autoHide) {
		super.showTopTip(isError, msg, autoHide);
	}

	/**
	 * Reuses one static Toast, so quick calls replace its text instead of queuing more toasts.
	 * Exceptions are swallowed.
	 */
	@Override
	public void showToast(String text) {

		try {
			if (mToast == null) {
				mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(text);
			}
			mToast.show();
		} catch (Exception e) {

		}
	}

	@Override
	public void showToastSingle(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void exitApp() {
		finish();
		System.exit(1);
	}

	/**
	 * Logs the stored account in again, using the email as user name and falling back to the
	 * phone. If both are empty, no request is made. When no account is stored, logout runs.
	 */
	private void getAccountInfo() {
		mAccountInfo = AccountUtil.getLoginedAccount(this);
		if (mAccountInfo != null) {
			LogUtil.i("IndexActivity", "Account is not null");
			if (!TextUtils.isEmpty(mAccountInfo.getEmail())) {
				loginFromNet(mAccountInfo.getEmail(), mAccountInfo.getPassword());
			} else if (!TextUtils.isEmpty(mAccountInfo.getPhone())) {
				loginFromNet(mAccountInfo.getPhone(), mAccountInfo.getPassword());
			}
		} else {
			LogUtil.e("IndexActivity", "Account is null");
			AccountUtil.logout(this);
		}
	}

	/**
	 * If the server accepts, its account data is saved with the local password and the current
	 * time. If it refuses, the user is logged out. A network error or bad JSON changes nothing.
	 */
	private void loginFromNet(final String mAccount,final String mPassword) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", mAccount);
		map.put("password", mPassword);
		String url = VolleyUtil.getAbsolutUrl("https://api.learnapp.example/v3/login/", map);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							ResponseLogin resLogin = new Gson().fromJson(
									response, ResponseLogin.class);
							if (resLogin.isSuccess()) {
								//登录成功
								mAccountInfo = resLogin.getData();
								// The password is copied onto the returned account before saving,
								// so the next getAccountInfo can log in with it again.
								mAccountInfo.setPassword(mPassword);
								mAccountInfo.setLast_login_time(System.currentTimeMillis());
								AccountUtil.saveLoginInfo(V3IndexActivity.this, mAccountInfo);// 保存信息
								LogUtil.i("IndexActivity_Login_Status",
										"--------" + "success");
							} else {
								//登录失败
								LogUtil.i("IndexActivity_Login_Status",
										"--------" + "fail");
								LogUtil.e("fail_reason",
										"---" + resLogin.getMessage());
								AccountUtil.logout(V3IndexActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseAutoLayoutFragmentActivity",
									"Json 解析失败,response:" + response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("BaseAutoLayoutFragmentActivity",
								error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currVno", getVersionName());
		String url = VolleyUtil.getAbsolutUrl("https://api.learnapp.example/v2/checkUpdate", map);

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							updateVersion = gson.fromJson(response,
									UpdateVersionEntity.class);
							if (updateVersion.isSuccess()) {
								isNewVersion = true;
								mHandler.sendEmptyMessage(SHOW_VERSION_CHECK_RESULT);
							} else {
								isNewVersion = false;
							}
						} catch (Exception e) {
							isNewVersion = false;
							LogUtil.e("BaseAutoLayoutFragmentActivity",
									"新版本JSON解析失败", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						LogUtil.e("BaseAutoLayoutFragmentActivity", "获取新版本失败",
								e);
						isNewVersion = false;
					}
				});
		mQueue.add(request);
	}

	/**
	 * 获取当前版本名称
	 * 
	 * @return
	 */
	@Override
	public String getVersionName() {
		// "0.0.0" is returned when the package lookup throws.
		String versionName = "0.0.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private int getVersionCode() {

		// -1 is returned when the package lookup throws.
		int versionCode = -1;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获取下载状态
	public int getStatusById(long downloadId) {
		return getInt(downloadId, DownloadManager.COLUMN_STATUS);
	}

	/**
	 * Filters the query by id and reads the column from the first row. The cursor is closed in
	 * finally, even when reading throws.
	 */
	private int getInt(long id, String column) {
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(id);
		int result = -1;
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				result = c.getInt(c.getColumnIndex(column));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Requires updateVersion to hold a successful reply with a new_version. It clears the folder,
	 * enqueues the APK and stores its id in downloadId for CompleteReceiver.
	 */
	public void startDownloadNewVersionAPK() {
		File folder = Environment
				.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
		if (folder.exists()) {
			deleteDir(folder);
		}
		String apkUrl = updateVersion.getData().getNew_version().getDown_url();
		LogUtil.d("BaseAutoLayoutFragmentActivity", "url: " + apkUrl);
		// The file name is everything after the last slash, so ".../files/app-2.apk" gives
		// "app-2.apk". A URL with no slash gives lastIndexOf -1, plus 1 is 0, so the whole URL is
		// used.
		apkFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		LogUtil.d("BaseAutoLayoutFragmentActivity", "文件名：" + apkFileName);
		Uri resource = Uri.parse(apkUrl);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		// deleteDir removed the folder itself, so it is created again before the request is
		// queued.
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				apkFileName);
		request.setTitle("LearnApp");
		request.setDescription("正在下载示例学院app v " + apkFileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadId = downloadManager.enqueue(request);
		UITools.toastShowShort(V3IndexActivity.this,
				getString(R.string.msg_setting_new_version));

	}

	/**
	 * 删除目录
	 * 
	 * @param file
	 */
	public void deleteDir(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		} else {
			File[] lists = file.listFiles();
			if (lists != null) for (File f : lists)
				deleteDir(f);
			file.delete();
		}
	}

	/**
	 * 安装APK
	 * 
	 * @param filePath
	 */
	public boolean install(Context context, String filePath) {
		boolean result = false;
		File file = new File(filePath);
		// The signature check parses the whole archive, so it comes after the cheaper file checks.
		if (file != null && file.length() > 0 && file.exists() && file.isFile()
				&& isSignedLikeThisApp(context, file)) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("application/vnd.android.package-archive");
			i.setData(Uri.fromFile(file));
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(i);
			result = true;
		}
		return result;
	}

	/**
	 * Reads the archive's signatures with GET_SIGNATURES. It returns true only when the archive's
	 * package name equals this app's and both signature arrays are equal element by element in the
	 * same order. An archive that cannot be parsed or has no signatures returns false.
	 */
	private boolean isSignedLikeThisApp(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * OK opens InfoCenterDownloadActivity and cancel opens the system settings, each after
	 * dismissing. The listeners read offlineConfirmDialog, which is assigned at the end of this
	 * method, before any click can happen.
	 */
	private void initOfflineConfirmDialog() {
		DialogParam param = new DialogParam(this, "当前没有网络连接\n"
				+ "马上去看离线视频", true);
		param.setOkBtnStr("去看离线");
		param.setOkBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				offlineConfirmDialog.dismiss();
				Intent intent = new Intent(V3IndexActivity.this,
						InfoCenterDownloadActivity.class);
				startActivity(intent);
			}
		});
		
		param.setCancelBtnStr("网络设置");
		param.setCancelBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				offlineConfirmDialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		offlineConfirmDialog = DialogUtil.createConfirmDialog(param);
	}

	/**
	 * 初始化新版本对话框
	 */
	private void initUpdateVersionDialog() {
		UpdateVersionEntity.NewVersion nv = updateVersion.getData().getNew_version();
		if (nv != null) {
			SharedPreferencesUtil.setParam(V3IndexActivity.this,
					"NEW_VERSION_" + getVersionCode(),
					true);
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
			// For a forced update, cancel finishes this activity instead of only closing the
			// dialog. Outside touches cannot dismiss the dialog in either case.
			if (nv.isIs_force()) {
				param.setCancelBtnStr("退出");
				param.setCancelBtnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						updateConfirmDialog.dismiss();
						finish();
					}
				});
			} else {
				param.setCancelBtnStr("残忍拒绝");
				param.setCancelBtnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						updateConfirmDialog.dismiss();

					}
				});
			}
			updateConfirmDialog = DialogUtil.createConfirmDialogForUpdate(param);
			updateConfirmDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_index);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left);
		titleBtnRight = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_right);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center);

		titleBtnLeft.setOnClickListener(this);
		titleBtnRight.setOnClickListener(this);
		titleTxtCenter.setOnClickListener(this);
		LogUtil.d("BaseAutoLayoutFragmentActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		
	}

	/**
	 * The back key is always consumed. While Downloader reports work, it shows the confirm dialog.
	 * Otherwise presses at t=0 and t=1500 ms leave the activity, while presses at t=0 and t=2500
	 * ms only show the hint again and reset lastBackTime. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (Downloader.isWorking()) {
				if (confirmDialog == null) {
					initConfirmDialog();
				}
				confirmDialog.show();
			} else {
				if (System.currentTimeMillis() - lastBackTime < 2 * 1000) {
					// Cancels the hint toast that the first press showed, so it does not stay on
					// screen after leaving.
					mToast.cancel();
					super.onBackPressed();
				} else {
					lastBackTime = System.currentTimeMillis();
					showToast("再按一次退出");
				}

			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * "Background download" sends the user to the home screen and leaves the downloads running.
	 * "Exit" pauses every Downloader task and then finishes.
	 */
	private void initConfirmDialog() {
		DialogParam param = new DialogParam(this, "正在下载，是否退出？", true);
		param.setOkBtnStr("后台下载");
		param.setOkBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// 还原到home
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
			}
		});
		
		param.setCancelBtnStr("退出");
		param.setCancelBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				Downloader.pauseAll(); // 暂停所有未完成的任务
				finish();
			}
		});
		confirmDialog = DialogUtil.createConfirmDialog(param);
		confirmDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adViewPager != null) {
			adViewPager.stopAutoScroll();
		}
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isChangeToDynamic = intent.getBooleanExtra(
				"IS_CHANGE_TO_DYNAMIC", false);
		setIntent(intent);
		onStart();
	}
	
	private void changeToMe() {
		if (isChangeToDynamic) {
			IndexTabFragment.instance.changeToDynamic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(NetworkUtil.isConnected(V3IndexActivity.this)){
			mHandler.sendEmptyMessage(WHAT_RESTORE_PROGRESS_INFO);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyXGPush();
		if(completeReceiver != null){
			unregisterReceiver(completeReceiver);
		}

		if (adViewPager != null) {
			adViewPager.stopAutoScroll();
		}

		IndexFragment.hasInitAd = false;
		instance = null;
		AccountUtil.removeAccount();
	}

	@Override
	public void setAdViewPager(MyInfiniteViewPager adViewPager) {
		this.adViewPager = adViewPager;
	}
	
	/**
	 * Acts only when the broadcast's download id equals downloadId and that download's status is
	 * successful. A missing extra reads as -1. The path is rebuilt from the external storage root,
	 * DOWNLOAD_FOLDER_NAME and apkFileName, the same place startDownloadNewVersionAPK used.
	 */
	private class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				LogUtil.d("BaseAutoLayoutFragmentActivity", "APK下载通知");
				completeDownloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (completeDownloadId == downloadId) {
					if (getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
						String apkFilePath = new StringBuilder(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath())
								.append(File.separator)
								.append(DOWNLOAD_FOLDER_NAME)
								.append(File.separator).append(apkFileName)
								.toString();
						LogUtil.d("BaseAutoLayoutFragmentActivity", "安装APK路径："
								+ apkFilePath);
						install(context, apkFilePath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The owner is held through a WeakReference, so queued messages do not keep the activity
	 * alive. Messages that arrive after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<V3IndexActivity> owner;
		public MyHandler(V3IndexActivity activity) {
			owner = new WeakReference<V3IndexActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			V3IndexActivity activity = owner.get();
			if (activity != null) {
				switch (msg.what) {
				case 12:// 绑定Token成功
					LogUtil.i("BaseAutoLayoutFragmentActivity", "绑定Token成功");
					break;

				case 6:// 绑定Token失败
					LogUtil.e("BaseAutoLayoutFragmentActivity", "绑定Token失败");
					break;
				case SHOW_VERSION_CHECK_RESULT:// 检测更新的弹窗
					try {
						// The dialog is built once and reused, so later checks show the dialog
						// built from the first reply.
						if (activity.isNewVersion) {
							if (activity.updateConfirmDialog == null) {
								activity.initUpdateVersionDialog();
							}
							activity.updateConfirmDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case WHAT_RESTORE_PROGRESS_INFO:// 离线观看时保存的进度信息重新同步到服务器
					activity.restoreProgressInfo();
					break;
				case WHAT_CHECK_IS_OFFLINE:
					activity.checkOfflineVideo();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Refreshes the counts as an update (type 1), but only between initXGPush and destroyXGPush,
	 * while notificationService is set.
	 */
	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (notificationService != null) {
				getNotifications(1);
			}
		}
	}

	/**
	 * 获取最新的未读通知
	 * 
	 * @param type
	 *            0：初始化，1：更新
	 */
	private void getNotifications(int type) {
		int msgCount = notificationService.getCount("com.bridalia.app.PushReceiveActivity");
		int dynCount = notificationService
				.getCount("com.bridalia.app.DynPushReceiveActivity");
		LogUtil.d("Push/Debug", "当前总共收到[" + msgCount + "]条消息");
		LogUtil.d("Push/Debug", "当前总共收到[" + dynCount + "]条动态");
		SharedPreferencesUtil.setParam(this,
				"KEY_PUSH_MSG_COUNT", msgCount);
		SharedPreferencesUtil.setParam(this,
				"KEY_PUSH_DYN_COUNT", dynCount);

		if (type == 1 && msgCount > 0 || dynCount > 0) {
			if (IndexTabFragment.instance != null) {
				try {
					IndexTabFragment.instance.refreshIsNewTips(msgCount,
							dynCount);
				} catch (Exception e) {

				}
			}

			// The message list is refreshed only when there is at least one message.
			if (InfoCenterMessageActivity.instance != null && msgCount > 0) {
				try {
					InfoCenterMessageActivity.instance.refreshData();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 初始化 信鸽推送
	 */
	public void initXGPush() {
		boolean isDisable = (Boolean) SharedPreferencesUtil.getParam(this,
				"DISABLE_PUSH_MSG", false);
		if (isDisable) {
			LogUtil.w("Push/Debug", "用户已开启免打扰");
			return;
		}

		if (hasInitXGPush) {
			LogUtil.w("Push/Debug", "信鸽推送已经初始化过了");
			return;
		}
		AccountInfo account = AccountUtil
				.getLoginedAccount(V3IndexActivity.this);
		if (account == null) {
			LogUtil.i("Push/Debug", "尚未登录，禁止初始化");
			return;
		}
		// The flag is set before registration reports back, so a registration that later fails
		// still counts as initialised. After that, initXGPushForSetting only calls registerPush
		// again.
		hasInitXGPush = true;

		LogUtil.i("Push/Debug", "初始化信鸽推送");

		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridalia.app.activity.UPDATE_LISTVIEW");
		registerReceiver(msgReceiver, intentFilter);

		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						LogUtil.w("Push/Debug", "+++ register push sucess. token:"
								+ data);
						mToken = data.toString();
						try {
							updatePushToken(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						LogUtil.w("Push/Debug",
								"+++ register push fail. token:" + data
										+ ", errCode:" + errCode + ",msg:" + msg);
					}
				});

		notificationService = NotificationService
				.getInstance(V3IndexActivity.this);
		getNotifications(0);
	}

	/**
	 * When push is already initialised, this only registers again, without a callback, and shows a
	 * toast. Otherwise it runs the full init, which can still stop on the disabled flag or a
	 * missing account.
	 */
	public void initXGPushForSetting() {
		if (hasInitXGPush) {
			showToast("允许接收推送消息");
			XGPushManager.registerPush(getApplicationContext());
		} else {
			initXGPush();
		}
	}

	/**
	 * 禁用信鸽推送 释放相关资源 &清除Token
	 */
	private void destroyXGPush() {
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		notificationService = null;
		mToken = null;
		hasInitXGPush = false;
	}

	/**
	 * 更新当前设备的Token
	 * 
	 * @param type 0：绑定当前Token，其他：解绑
	 */
	public void updatePushToken(int type) throws Exception {
		AccountInfo account = AccountUtil
				.getLoginedAccount(V3IndexActivity.this);
		if (account == null) {
			return;
		}
		String currToken = "";
		if (type == 0) {
			if (TextUtils.isEmpty(mToken)) {
				LogUtil.w("BaseAutoLayoutFragmentActivity",
						"Current Device Token is Null");
				return;
			}
			currToken = mToken;
		} else {
			hasInitXGPush = false;
		}
		LogUtil.w("BaseAutoLayoutFragmentActivity", "mToken:" + mToken);
		LogUtil.w("BaseAutoLayoutFragmentActivity", "currToken:" + currToken);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("androidVersion", String.valueOf(vCode));
		params.addQueryStringParameter("client", "android");
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("userId",
				String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("pushToken",
				currToken);

		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 stops xUtils from answering this GET from its response cache.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
		"https://api.learnapp.example/v2/updatePushToken/", params,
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
						try {
							LogUtil.w("BaseAutoLayoutFragmentActivity",
									"onResponse ,esponse:"
											+ responseInfo.result);
							ResponseBaseEntity re = gson.fromJson(
									responseInfo.result,
									ResponseBaseEntity.class);
							if (re.isSuccess()) {
								LogUtil.i("BaseAutoLayoutFragmentActivity", "绑定Token成功");
							} else {
								LogUtil.e("BaseAutoLayoutFragmentActivity", "绑定Token失败,"
										+ re.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("BaseAutoLayoutFragmentActivity",
									"Json 解析失败,response:" + responseInfo.result);
							LogUtil.e("BaseAutoLayoutFragmentActivity", "绑定Token失败", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e("BaseAutoLayoutFragmentActivity",
								error.getMessage(), error);
						mHandler.sendEmptyMessage(6);
						LogUtil.e("BaseAutoLayoutFragmentActivity", "绑定Token失败,"
								+ msg, error);
					}
				});

	}

	@Override
	public void changePage(int position) {
		
	}

	@Override
	public void changeTab(int position) {
		
	}

	/**
	 * 获取系统SDK版本号
	 * @return
	 */
	public static int getAndroidOSVersion() {
		int osVersion = 0;
		try {
			osVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return osVersion;
	}

	@Override
	public FragmentManager getParentSupportFragmentManager() {
		return getSupportFragmentManager();
	}

}
