/*
 * Runs the app's home screen: a sliding menu around a content frame whose fragments are swapped by
 * changeMainFragment, with a cover view that closes the menu when tapped. On create, and when a
 * network is available, it sends locally cached video progress to the server one entry per
 * request, logs in again with the stored account, and asks the server whether a newer app version
 * exists. A newer version is fetched with DownloadManager, and CompleteReceiver starts the APK
 * install when the finished download matches downloadId and apkFileName. One Volley queue and one
 * Gson instance, both created in onCreate, serve every request, and results move through mHandler
 * by message code. initUpdateVersionDialog and startDownloadNewVersionAPK read updateVersion, so
 * they need a checkUpdate response with non-null data first.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;
import com.bridalia.app.v2.views.MyInfiniteViewPager;
import com.google.gson.reflect.TypeToken;
import com.bridalia.app.R;
import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.base.BaseFragmentActivity;
import com.bridalia.app.v2.base.MainListener;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.AlertUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.BaseEntity;
import com.bridalia.app.v2.entity.OfflineVideoProgressEntity;
import com.bridalia.app.v2.entity.UpdateVersionEntity;
import com.bridalia.app.v2.fragment.IndexFragment;
import com.bridalia.app.v2.fragment.IndexMenuFragment;
import com.bridalia.app.v2.fragment.IndexTabFragment;
import com.bridalia.app.v2.views.SlidingMenu;
import com.bridalia.app.v2.views.SlidingMenu.OnMenuStateListener;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends BaseFragmentActivity implements MainListener,OnMenuStateListener {
	
	/**
	 * Assigned in initComponent; the menu callbacks, onClick and onKeyDown all dereference it.
	 */
	private SlidingMenu mMenu;
	private View mIndexCover;
	/**
	 * Handed in by a fragment through setAdViewPager and possibly never set, so every use is
	 * guarded by a null check.
	 */
	private MyInfiniteViewPager adViewPager;
	/**
	 * Static and reused, so repeated showToast calls replace the visible text instead of queuing
	 * new toasts; it is built with the context of the first caller.
	 */
	private static Toast mToast;
	
	/**
	 * Created in onCreate; the progress, login, update and push-token requests are all added to
	 * this one queue.
	 */
	protected RequestQueue mQueue;
	com.google.gson.Gson gson;
	
	/**
	 * Time in milliseconds of the back press that last showed the exit hint; onKeyDown compares it
	 * against a 2000 ms window.
	 */
	private long lastBackTime = 0;
	/**
	 * True from onPause until onResume, so onMenuClose does not restart ad auto-scroll while the
	 * screen is in the background.
	 */
	private boolean isPausedByUser = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy, giving static access to the live activity.
	 */
	public static IndexActivity instance = null;
	
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue; CompleteReceiver installs only when the broadcast's
	 * id equals it.
	 */
	long downloadId;
	long completeDownloadId;
	private CompleteReceiver completeReceiver;
	
	/**
	 * Path relative to the external public storage directory, used to wipe and recreate the
	 * folder, as the download destination, and to rebuild the file path on completion.
	 */
	String DOWNLOAD_FOLDER_NAME = "learnly/apk";
	/**
	 * Last URL segment of the update link; CompleteReceiver rebuilds the expected file path from
	 * it.
	 */
	String apkFileName;
	boolean isNewVersion = false; //判断是否是新版本
	/**
	 * Written by the checkUpdate response and read by initUpdateVersionDialog and
	 * startDownloadNewVersionAPK through getData().
	 */
	UpdateVersionEntity updateVersion;
	
	AccountInfo mAccountInfo;
	
	/**
	 * what codes for mHandler; MsgReceiver also forwards the token result types as what.
	 */
	private static final int SHOW_VERSION_CHECK_RESULT = 1;
	private static final int WHAT_RESTORE_PROGRESS_INFO = 2;
	
	/**
	 * Built with a reference to this activity, which it receives in its constructor.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new IndexHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_index);
		
		// Set before anything else so static lookups of the activity work during the rest of
		// setup.
		instance = this;
		
		LogUtil.d("BaseFragmentActivity", getClass().getName() + " onCreate called!");
		// The queue and Gson must exist before checkUpdate, getAccountInfo and the restore message
		// below, since each request and response uses them.
		mQueue = Volley.newRequestQueue(this);
		gson = new com.google.gson.Gson();
		
		LogUtil.d("Fragment/Debug", "-------------------------1-----------------------------");
		LogUtil.d("Fragment/Debug", "IndexTabFragment.indexFragment:" + IndexTabFragment.indexFragment);
		LogUtil.d("Fragment/Debug", "IndexTabFragment.currFragment:" + IndexTabFragment.currFragment);
		LogUtil.d("Fragment/Debug", "-------------------------1-----------------------------");
		
		// After recreation the fragment manager restores the fragments that sat in content_frame;
		// removing them first keeps the frame from holding the old ones next to the new
		// IndexFragment. getFragments() can be null, hence the check.
		if(savedInstanceState != null && getSupportFragmentManager().getFragments() != null){
			FragmentTransaction removeTransaction = getSupportFragmentManager().beginTransaction();
			for(Fragment restored : getSupportFragmentManager().getFragments()){
				if(restored != null && restored.getId() == R.id.content_frame){
					removeTransaction.remove(restored);
				}
			}
			removeTransaction.commit();
		}
		// Resets the shared static fragment references so later changeMainFragment calls pass a
		// fresh fragment as the current one.
		IndexTabFragment.indexFragment = new IndexFragment();
		IndexTabFragment.currFragment = IndexTabFragment.indexFragment;
		
		LogUtil.d("Fragment/Debug", "-------------------------2-----------------------------");
		LogUtil.d("Fragment/Debug", "IndexTabFragment.indexFragment:" + IndexTabFragment.indexFragment);
		LogUtil.d("Fragment/Debug", "IndexTabFragment.currFragment:" + IndexTabFragment.currFragment);
		LogUtil.d("Fragment/Debug", "-------------------------2-----------------------------");
		
		// With a null current fragment nothing is hidden and the new fragment is simply added to
		// content_frame.
		changeMainFragment(null, IndexTabFragment.indexFragment, -1);
		
		LogUtil.d("Fragment/Debug", "-------------------------3-----------------------------");
		LogUtil.d("Fragment/Debug", "IndexTabFragment.indexFragment:" + IndexTabFragment.indexFragment);
		LogUtil.d("Fragment/Debug", "IndexTabFragment.currFragment:" + IndexTabFragment.currFragment);
		LogUtil.d("Fragment/Debug", "-------------------------3-----------------------------");
		
		init();

		// One receiver is registered for two actions; onReceive branches on the action, and
		// onDestroy's single unregister removes both filters.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		completeReceiver = new CompleteReceiver();
		//注册广播监听Download Manager 下载完成
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		//注册广播监听Notification被点击
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		
		//检查版本更新
		if(NetworkUtil.isConnected(this)){
			// Skipped offline; onResume also posts WHAT_RESTORE_PROGRESS_INFO, so with a network
			// the restore message is sent twice at launch.
			checkUpdate();
			getAccountInfo();
			mHandler.sendEmptyMessage(WHAT_RESTORE_PROGRESS_INFO);
		}
		
		// Returns early unless an account is logged in.
		initXGPush();
	}
	
	/**
	 * Reads the JSON list stored under OFFLINE_CACHE_PROGRESS (an empty string yields an empty
	 * list) and sends one request per cached entry. Any parse or runtime failure is caught and
	 * only printed, so a malformed cache does nothing.
	 */
	final void restoreProgressInfo(){
		try{
			LogUtil.d("BaseFragmentActivity", "restoreProgressInfo called");
			String oldCacheJson = (String) SharedPreferencesUtil.getParam(this, "OFFLINE_CACHE_PROGRESS", "");
			LogUtil.d("BaseFragmentActivity", "oldCacheJson:" + oldCacheJson);
	        List<OfflineVideoProgressEntity> oldCacheList = null;
	        if(TextUtils.isEmpty(oldCacheJson)){
	            oldCacheList = new ArrayList<OfflineVideoProgressEntity>();
	        }else{
	            Type type = new TypeToken<List<OfflineVideoProgressEntity>>(){}.getType();
	            oldCacheList = gson.fromJson(oldCacheJson, type);
	        }
			for(OfflineVideoProgressEntity entity : oldCacheList){
				setCoursePlayProgress(entity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends one cached progress entry as a Volley GET. When the server answers with code 0000 the
	 * entry is removed from the cache; 1001 and 1002 only show the server message, and any other
	 * code, a parse failure or a network error leaves the entry cached for the next restore.
	 */
	private void setCoursePlayProgress(final OfflineVideoProgressEntity info){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("client", "android");
			params.put("UUID", info.getUUID());
			params.put("userId", info.getUserId());
			params.put("courseId", info.getCourseId());
			params.put("lesson_id", info.getLessonId());
			params.put("stage_id", info.getStageId());
			String url = VolleyUtil.getAbsolutUrl("https://www.learnly.example/service/setCoursePlayProgress", params);
			StringRequest videoRequest = new StringRequest(url, new Listener<String>() {
				@Override
				public void onResponse(String postResponse) {
					LogUtil.d("BaseFragmentActivity", "postResonse:" + postResponse);
					BaseEntity entity = null;
					try {
						entity = gson.fromJson(postResponse, BaseEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(entity == null){
						LogUtil.d("BaseFragmentActivity", "setCoursePlayProgress entity is null");
					}else{
						String code = entity.getCode();
						if(code.equals("0000")){
							LogUtil.d("BaseFragmentActivity", "设置课程观看进度成功");
							removeCachedProgress(info);
						}else if(code.equals("1001")){
							String msg = entity.getMsg();
							if(!TextUtils.isEmpty(msg)){
								showToast(msg);
							}
						}else if(code.equals("1002")){
							String msg = entity.getMsg();
							if(!TextUtils.isEmpty(msg)){
								showToast(msg);
							}
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e("BaseFragmentActivity", error.getMessage());
				}
			});
			// The request runs asynchronously, so removeCachedProgress happens on the main thread
			// when the response arrives.
			mQueue.add(videoRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void toggleMenu(View view){
		mMenu.toggle();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_left:
			showMenu();
			break;
		case R.id.titlebar_btn_right:
			startActivity(new Intent(this, SearchActivityV2.class));
			break;
		case R.id.v2_index_menu_cover:
			mMenu.closeMenu();
			break;
		default:
			break;
		}
	}


	@Override
	public void changeActivity(Class<?> cls) {
		if (cls == null) {
			LogUtil.e("BaseFragmentActivity", "The target Activity is Null");
			return;
		}
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	@Override
	public void changeMainFragment(Fragment currFragment, Fragment targetFragment, int direction) {
		LogUtil.d("Fragment/Debug", "currFragment:" + currFragment);
		LogUtil.d("Fragment/Debug", "targetFragment:" + targetFragment);
		LogUtil.d("Fragment/Debug", "direction:" + direction);
		
		
		if(targetFragment == currFragment){
			LogUtil.d("Fragment/Debug", "targetFragment == currFragment");
			return;
		}else{
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			if(direction == IndexTabFragment.DIRECTION_LEFT){
				LogUtil.d("Fragment/Debug", "DIRECTION_LEFT");
				beginTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			}else if(direction == IndexTabFragment.DIRECTION_RIGHT){
				LogUtil.d("Fragment/Debug", "DIRECTION_RIGHT");
				beginTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			
			if(targetFragment.isAdded()){
				LogUtil.d("Fragment/Debug", "targetFragment is Added");
				if(currFragment != null){
					LogUtil.d("Fragment/Debug", "hide current");
					beginTransaction.hide(currFragment);
				}
				beginTransaction.show(targetFragment);
			}else{
				LogUtil.d("Fragment/Debug", "targetFragment is not Added");
				if(currFragment != null){
					LogUtil.d("Fragment/Debug", "hide current");
					beginTransaction.hide(currFragment);
				}
				beginTransaction.add(R.id.content_frame, targetFragment);
			}
			// commit schedules the transaction; it runs on a later main-thread pass, not here.
			beginTransaction.commit();
			LogUtil.d("Fragment/Debug", "************************* Complete *************************");
		}
	}
	
	/**
	 * Both tab and page switching are no-ops in this activity.
	 */
	@Override
	public void changeTab(int index) {
	}

	@Override
	public void changePage(int index) {
	}

	@Override
	public void showTopTip(boolean isSuccessCase, String topText,
			boolean isShortTime) {
		super.showTopTip(isSuccessCase, topText, isShortTime);
	}
	
	@Override
	public void showToast(String text) {
		if(mToast == null){
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
		}
		mToast.show();
	}
	
	/**
	 * A new long-duration toast every time, independent of the shared one.
	 */
	public void showToastSingle(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public FragmentManager getParentSupportFragmentManager() {
		return getSupportFragmentManager();
	}

	public void showMenu(){
		mMenu.openMenu();
	}
	
	@Override
	public void hideMenu(boolean isAnim) {
		if(isAnim){
			mMenu.smoothCloseMenu();
		}else{
			mMenu.closeMenu();
		}
	}

	/**
	 * finish() is followed by System.exit(1), which ends the whole process with status 1 right
	 * away.
	 */
	public void exitApp() {
		finish();
		System.exit(1);
	}
	
	/**
	 * Re-logs in with the stored email, or the phone number when the email is empty; an account
	 * with neither sends nothing. Without any stored account the local logout is run.
	 */
	private void getAccountInfo(){
		mAccountInfo = com.bridalia.app.v2.utils.AccountUtil.getLoginedAccount(this);
		if(mAccountInfo != null){
			LogUtil.i("IndexActivity", "Account is not null");
			if(!TextUtils.isEmpty(mAccountInfo.getEmail())){
				loginFromNet(mAccountInfo.getEmail(), mAccountInfo.getPassword());
			}else if(!TextUtils.isEmpty(mAccountInfo.getPhone())){
				loginFromNet(mAccountInfo.getPhone(), mAccountInfo.getPassword());
			}
		}else{
			LogUtil.e("IndexActivity", "Account is null");
			com.bridalia.app.v2.utils.AccountUtil.logout(this);
		}
	}
	
	/**
	 * On the response, a parse failure returns quietly; code 0000 only logs, 1001 logs the message
	 * and logs out locally, and 1002 only logs. Network errors are only logged.
	 */
	private void loginFromNet(String account, String password){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("userName", account);
		params.put("password", password);
		
		String url = VolleyUtil.getAbsolutUrl("https://www.learnly.example/service/login", params);
		StringRequest loginRequest = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String postResonse) {
				LogUtil.d("IndexActivity", "postResonse:" + postResonse);
				BaseEntity entity = null;
				try {
					entity = gson.fromJson(postResonse, BaseEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if(entity == null){
					LogUtil.e("IndexActivity", "后台返回对象为空");
				}else{
					String code = entity.getCode();
					if(code.equals("0000")){
						LogUtil.i("IndexActivity", "登录成功");
					}else if(code.equals("1001")){
						String msg = entity.getMsg();
						if(!TextUtils.isEmpty(msg)){
							LogUtil.e("IndexActivity", msg);
						}
						com.bridalia.app.v2.utils.AccountUtil.logout(IndexActivity.this);
					}else if(code.equals("1002")){
						String msg = entity.getMsg();
						if(!TextUtils.isEmpty(msg)){
							LogUtil.e("IndexActivity", msg);
						}
					}
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("IndexActivity", error.getMessage());
			}
		});
		mQueue.add(loginRequest);
		
	}
	
	/**
	 * Sends the installed versionName; only a code 0000 response with non-null data posts
	 * SHOW_VERSION_CHECK_RESULT, and every other outcome is logged.
	 */
	public void checkUpdate(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client", "android");
		params.put("currVno", getVersionName());
		String url = VolleyUtil.getAbsolutUrl("https://www.learnly.example/service/checkUpdate", params);
		StringRequest updateRequest = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.d("BaseFragmentActivity", "checkUpdate Response:" + response);
				boolean isdata = false;
				if(!TextUtils.isEmpty(response)){
					updateVersion = gson.fromJson(response, UpdateVersionEntity.class);
					if(updateVersion != null){
						String code = updateVersion.getCode();
						if(code.equals("0000")){
							UpdateVersionEntity.DataEntity data = updateVersion.getData();
							if(data != null){
								LogUtil.i("BaseFragmentActivity", data.getNew_version() + "");
								isdata = true;
								mHandler.sendEmptyMessage(SHOW_VERSION_CHECK_RESULT);
							}
						}
					}
				}
				if(!isdata){
					LogUtil.w("BaseFragmentActivity", "服务器返回的数据不正确");
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("BaseFragmentActivity", "更新的请求失败error:" + error.getMessage());
			}
		});
		mQueue.add(updateRequest);
	}

	
	/**
	 * Falls back to "0.0.0" when the package lookup throws.
	 */
	public String getVersionName() {
		String versionName = "0.0.0";
		try {
			versionName = IndexActivity.this.getPackageManager().getPackageInfo(
					IndexActivity.this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
    
    /**
     * 根据任务ID获取下载状态
     * @param id: 任务的ID
     */
    public int getStatusById(long id) {
        return getInt(id, DownloadManager.COLUMN_STATUS);
    }
    
    /**
     * Reads the column from the first matching row; the finally block closes the cursor on both
     * the early return and the -1 path.
     */
    private int getInt(long id, String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(column);
                return c.getInt(index);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
	

	/**
	 * 判断是新版本后，就在后台去下载，并且弹出下载进度提示。完成后，就去提示安装
	 **/
	public void startDownloadNewVersionAPK() {
		// The whole download folder is wiped first so no earlier APK remains; the same folder is
		// recreated below before enqueuing.
		File directory = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (directory.exists()) {
            deleteDir(directory);
        }
		
		String url = updateVersion.getData().getNew_version().getDown_url();
		Log.d("BaseFragmentActivity", "url: " + url);
		// Takes the text after the last slash, e.g. "a/b/c.apk" gives "c.apk"; with no slash,
		// lastIndexOf returns -1 and the whole URL is used.
		apkFileName = url.substring(url.lastIndexOf("/") + 1);
		Log.d("BaseFragmentActivity", "文件名：" + apkFileName);
		
		//创建下载请求
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		
		File fileDir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        
		//设置下载后文件存放的位置
		down.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, apkFileName);
		down.setTitle("Learnly");
		down.setDescription("正在下载Learnly app v " + apkFileName);
		// The system notification stays visible during the download and after it completes, so
		// clicking it delivers ACTION_NOTIFICATION_CLICKED to CompleteReceiver.
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadId = downloadManager.enqueue(down);
		
		AlertUtil.toast(this, getString(R.string.download_background));
	}
	
	//定义一个BroadcastReceiver，监听下载的状态
	class CompleteReceiver extends BroadcastReceiver {
	    /**
	     * On completion the id extra defaults to -1; the install starts only when it equals
	     * downloadId and the file rebuilt from apkFileName exists, and any other case shows the
	     * failure toast.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	//获取广播的类型
	        String action = intent.getAction();
	        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	            completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	            String apkFilePath = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME) + "/" + apkFileName;
	            Log.d("BaseFragmentActivity", "apkFilePath:" + apkFilePath);
	            if (downloadId == completeDownloadId && new File(apkFilePath).exists()) {
	            	install(IndexActivity.this, apkFilePath);
	            }else{
	            	/*
	            	 * 某种原因，导致下载失败，比如，手机网络断掉，ＷＩＦＩ断掉，
	            	 * 导致下载失败。
	            	 * 提示信息
	            	 * */
	            	Log.d("BaseFragmentActivity", "更新版本失败!");
	            	AlertUtil.toast(context, getString(R.string.download_failed));
	            }
	        }else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
	        	/*
	        	 * 用户在点击通知的时候，这里给出提示信息
	        	 * 以提示用户，放到后台下载了
	        	 * */
	        	LogUtil.d("BaseFragmentActivity", "点击通知，弹出信息");
	        	AlertUtil.toast(context, getString(R.string.download_background));
	        }
	    }
	}
	
	/**
	 * 删除文件夹或里面的文件
	 * */
	public void deleteDir(File dir) {
		// A plain file is deleted directly; a directory has its children deleted first, since
		// File.delete cannot remove a non-empty directory.
		if(dir.isFile()){
			dir.delete();
			return ;
		}
        File[] children = dir.listFiles();
        // listFiles returns null on an I/O error, which the guard skips.
        if (children != null) for (int i=0, len= children.length; i < len; i++) {
            deleteDir(children[i]);
        }
        dir.delete();
    }
	
	
	/**
	 * 安装apk文件
	 * */
	public boolean install(Context context, String filePath) {
		boolean isSuccess = false;
		File file = new File(filePath);
		if ((file != null) && (file.length() > 0) && file.exists()
				&& file.isFile()) {

			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("application/vnd.android.package-archive");
			i.setData(Uri.fromFile(file));
			// setType clears the data and setData clears the type on an Intent, so this final
			// combined call sets both.
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(i);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Builds the update dialog but does not show it; OK dismisses it and starts the download
	 * through UpdateConfirmListener. When the server sent no new_version nothing is built and
	 * updateConfirmDialog keeps its previous value.
	 */
	final void initUpdateVersionDialog(){
		UpdateVersionEntity.NewVersion newVersion = updateVersion.getData().getNew_version();
		if(newVersion != null){
			String msg = com.bridalia.app.v2.utils.VersionUpdateUtil.createUpdateLog(newVersion);
			com.bridalia.app.v2.utils.dialog.DialogParam confirmBuilder = new com.bridalia.app.v2.utils.dialog.DialogParam(IndexActivity.this, msg, false);
			confirmBuilder.setOkBtnStr("更新");
			confirmBuilder.setOkBtnClickListener(new UpdateConfirmListener(this));
			confirmBuilder.setCancelBtnStr("残忍拒绝");
			confirmBuilder.setCancelBtnClickListener(new UpdateDismissListener(this));
			updateConfirmDialog = com.bridalia.app.v2.utils.dialog.DialogUtil.createConfirmDialogForUpdate(confirmBuilder);
			updateConfirmDialog.setCanceledOnTouchOutside(false);
		}
	}


	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_index);
		titleBtnLeft = (ImageView)titlebarView.findViewById(R.id.titlebar_btn_left);
		titleBtnRight = (ImageView)titlebarView.findViewById(R.id.titlebar_btn_right);
		titleTxtCenter = (TextView)titlebarView.findViewById(R.id.titlebar_txt_middle);
		
		titleBtnLeft.setOnClickListener(this);
		titleBtnRight.setOnClickListener(this);
		titleTxtCenter.setOnClickListener(this);
		
		LogUtil.d("BaseFragmentActivity", "initTitlebar complete");
	}


	@Override
	protected void initComponent() {
		mMenu = (SlidingMenu) findViewById(R.id.v2_index_menu);
		mMenu.setDrawer(true);
		mIndexCover = findViewById(R.id.v2_index_menu_cover);
		mIndexCover.setOnClickListener(this);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mMenu.isOpen()){
				mMenu.closeMenu();
			}else{
				if(com.bridalia.app.v2.utils.Downloader.isWorking()){
					if(confirmDialog == null){
						initConfirmDialog();
					}
					confirmDialog.show();
				}else {
					if((System.currentTimeMillis() - lastBackTime) < 2000){
						mToast.cancel();
						super.onBackPressed();
					}else{
						lastBackTime = System.currentTimeMillis();
						showToast("再按一次退出");
					}
				}
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Created on first use by initConfirmDialog and reused afterwards.
	 */
	Dialog confirmDialog;
	
	/**
	 * OK ("后台下载") dismisses the dialog and finishes the activity; cancel ("退出") only dismisses it.
	 * Outside touches do not close it.
	 */
	private void initConfirmDialog(){
		com.bridalia.app.v2.utils.dialog.DialogParam confirmBuilder = new com.bridalia.app.v2.utils.dialog.DialogParam(IndexActivity.this, "正在下载，是否退出？", true);
		confirmBuilder.setOkBtnStr("后台下载");
		confirmBuilder.setOkBtnClickListener(new ConfirmCancelListener(this));
		confirmBuilder.setCancelBtnStr("退出");
		confirmBuilder.setCancelBtnClickListener(new ConfirmConfirmListener(this));
		confirmDialog = com.bridalia.app.v2.utils.dialog.DialogUtil.createConfirmDialog(confirmBuilder);
		confirmDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onMenuOpen() {
		if(mIndexCover.getVisibility() != View.VISIBLE){
			mIndexCover.setVisibility(View.VISIBLE);
		}
		if(adViewPager != null){
			adViewPager.stopAutoScroll();
		}
	}

	@Override
	public void onMenuClose() {
		if(mIndexCover.getVisibility() != View.GONE){
			mIndexCover.setVisibility(View.GONE);
		}
		if(adViewPager != null 
				&& IndexTabFragment.currFragment instanceof IndexFragment
				&& !isPausedByUser
				&& IndexFragment.hasInitAd){
			adViewPager.startAutoScroll();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adViewPager != null){
			adViewPager.stopAutoScroll();
		}
		isPausedByUser = true;
		
		XGPushManager.onActivityStoped(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPausedByUser = false;
		if(NetworkUtil.isConnected(this)){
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
		if(adViewPager != null){
			adViewPager.stopAutoScroll();
		}
		IndexFragment.hasInitAd = false;
		instance = null;
		com.bridalia.app.v2.utils.AccountUtil.removeAccount();
	}

	@Override
	public void setAdViewPager(MyInfiniteViewPager viewPager) {
		adViewPager = viewPager;
	}

	@Override
	public boolean isMenuOpened() {
		return mMenu.isOpen();
	}
	
	/**
	 * Static device push token, read by updatePushToken and cleared by destroyXGPush.
	 */
	static String mToken;
	private MsgReceiver msgReceiver;
	NotificationService notificationService;
	/**
	 * Last notification count read by getNotifications, also saved under KEY_PUSH_MSG_COUNT.
	 */
	private int allRecorders = 0;
	/**
	 * Makes initXGPush run its setup once until destroyXGPush resets it.
	 */
	private boolean hasInitXGPush = false;
	
    /**
     * The type extra defaults to 0; SHOW_MESSAGE refreshes the counts with a UI refresh, and the
     * two token results are forwarded to mHandler with the type as what. The single | evaluates
     * both comparisons but gives the same result as ||.
     */
    private class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if(type == BaseFragmentActivity.SHOW_MESSAGE){
            	getNotifications(1);
            }else if(type == BaseFragmentActivity.TOKEN_GETTED | type == BaseFragmentActivity.TOKEN_FAILED){
            	mHandler.sendEmptyMessage(type);
            }
        }
    }
    
    /**
     * Always stores the current count; only when what is 1 and the count is above 0 are the menu
     * badge and any open message-centre screen refreshed, which needs IndexMenuFragment.instance
     * to be set.
     */
    final void getNotifications(int what){
        allRecorders = notificationService.getCount("com.bridalia.app.PushReceiveActivity");
        SharedPreferencesUtil.setParam(this, "KEY_PUSH_MSG_COUNT", allRecorders);
        if(allRecorders > 0){
        	// 1 = 收到新消息时刷新界面
        	if(what == 1){
        		IndexMenuFragment.instance.refreshPushCount(allRecorders);
        		if(InfoCenterMessageActivity.instance != null){
        			InfoCenterMessageActivity.instance.refreshData();
        		}
        	}
        }
    }

    /**
     * Does nothing if already initialised or no account is logged in. It registers MsgReceiver,
     * starts device push registration with a callback, then gets the notification service before
     * the first count, since getNotifications reads notificationService.
     */
    public void initXGPush(){
    	if(hasInitXGPush){
    		LogUtil.w("BaseFragmentActivity", "信鸽推送已经初始化过了");
    		return;
    	}
    	AccountInfo accountInfo = com.bridalia.app.v2.utils.AccountUtil.getLoginedAccount(this);
    	if(accountInfo == null){
    		LogUtil.i("BaseFragmentActivity", "尚未登录，禁止初始化");
    		return;
    	}
    	hasInitXGPush = true;
    	LogUtil.i("BaseFragmentActivity", "初始化信鸽推送");
    	//注册对应的广播接收器
        msgReceiver = new MsgReceiver();
        IntentFilter sintentFilter = new IntentFilter();
        sintentFilter.addAction("com.bridalia.app.activity.UPDATE_LISTVIEW");
        registerReceiver(msgReceiver, sintentFilter);
        //注册设备token信息
        XGPushManager.registerPush(getApplicationContext(), new IndexXGIOperateCallback(this));
        
        notificationService = NotificationService.getInstance(this);
        getNotifications(0);
    }
    
    /**
     * Resets the flag and token so initXGPush can run again on a later create.
     */
    private void destroyXGPush(){
    	if(msgReceiver != null){
    		unregisterReceiver(msgReceiver);
    	}
    	notificationService = null;
    	mToken = null;
    	hasInitXGPush = false;
    }
    
    /**
     * A type of 0 binds the stored token and returns early if it is empty; any other type sends an
     * empty token. Nothing is sent while logged out, and only code 0000 counts as success.
     */
    public void updatePushToken(int type){
    	AccountInfo accountInfo = com.bridalia.app.v2.utils.AccountUtil.getLoginedAccount(this);
		if(accountInfo != null){
			String currToken = "";
			// 0 = 绑定当前设备token，其他值则清空token
			if(type == 0){
				if(TextUtils.isEmpty(mToken)){
					LogUtil.w("BaseFragmentActivity", "Current Device Token is Null");
					return;
				}
				currToken = mToken;
			}
			LogUtil.w("BaseFragmentActivity", "mToken:" + mToken);
			LogUtil.w("BaseFragmentActivity", "currToken:" + currToken);
			
		    Map<String, Object> params = new HashMap<String, Object>();
			params.put("client", "android");
			params.put("UUID", accountInfo.getUUID());
			params.put("userId", accountInfo.getUser_id());
			params.put("pushToken", currToken);
			String url = VolleyUtil.getAbsolutUrl("https://www.learnly.example/service/updatePushToken/", params);
			StringRequest updateRequest = new StringRequest(url, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogUtil.d("BaseFragmentActivity", "updateToken Response:" + response);
					boolean isdata = false;
					if(!TextUtils.isEmpty(response)){
						BaseEntity resultEntity = gson.fromJson(response, BaseEntity.class);
						if(resultEntity != null){
							String code = resultEntity.getCode();
							if(code.equals("0000")){
								isdata = true;
								LogUtil.w("BaseFragmentActivity", "服务器多设备推送Token绑定成功");
							}
						}
					}
					if(!isdata){
						LogUtil.w("BaseFragmentActivity", "服务器多设备推送Token绑定失败");
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e("BaseFragmentActivity", "绑定信鸽Token请求失败error:" + error.getMessage());
				}
			});
			mQueue.add(updateRequest);
		}
    }
    
    /**
     * 更新Dialog的更新按钮：关闭dialog并开始下载新版本
     * */
    static class UpdateConfirmListener implements View.OnClickListener{
    	final IndexActivity indexActivity;
    	
    	UpdateConfirmListener(IndexActivity activity){
    		this.indexActivity = activity;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		indexActivity.updateConfirmDialog.dismiss();
    		indexActivity.startDownloadNewVersionAPK();
    	}
    }
    
    /***
     * 退出确认的后台下载按钮：关闭dialog并结束页面
     */
    static class ConfirmCancelListener implements View.OnClickListener{
    	final IndexActivity indexActivity;
    	
    	ConfirmCancelListener(IndexActivity activity){
    		this.indexActivity = activity;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		indexActivity.confirmDialog.dismiss();
    		indexActivity.finish();
    	}
    }
    
    /***
     * 退出确认的退出按钮：关闭dialog
     */
    static class ConfirmConfirmListener implements View.OnClickListener{
    	final IndexActivity indexActivity;
    	
    	ConfirmConfirmListener(IndexActivity activity){
    		this.indexActivity = activity;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		indexActivity.confirmDialog.dismiss();
    	}
    }

}
