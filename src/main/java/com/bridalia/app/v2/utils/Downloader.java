/*
 * Downloads lesson videos over HTTP one at a time and tracks their progress. addDownloadTask puts
 * each item in a shared task list and submits it to a single-thread pool, and download() then
 * streams the response into a file named after the item, under a folder named after its course.
 * Partial files are resumed with a Range request. Progress goes out as a broadcast carrying a copy
 * of the item, and the live item is written to the DAO through mHandler. Pausing only sets
 * download state 1, which the read loop checks before each write. init must run before any other
 * call, because it creates the task list and the pool.
 */
package com.bridalia.app.v2.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.DownloadNotificationActivity;
import com.bridalia.app.v2.dao.DownloadDao;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v3.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频下载工具类
 */
public class Downloader {

	/**
	 * Each read in the download loop fills at most this many bytes, 4096.
	 */
	public static final int BUFFER_SIZE = 1024 * 4;
	public static final String TAG = "Download";
	/**
	 * Guards the one-time creation of the list and the pool, so a later init only replaces the
	 * context and the DAO.
	 */
	public static boolean hasInit = false;
	public static final boolean INIT_EACH_TIME = true;
	public static final String BORDERCAST_ACTION = "android.intent.action.BridaLia.download.Broadcast";

	private static final int UPDATE_DATA = 0;
	private static final int TOAST_FULL = 1;
	
	/**
	 * Joined to a storage root, e.g. "<root>/bridalia/Videos" where the separator is "/"; the
	 * course folder and the file go below it.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "bridalia"+File.separator+"Videos";

	/**
	 * A single thread, so submitted downloads run strictly in submission order and only one
	 * streams at a time.
	 */
	private static ExecutorService pool;// 线程池
	/**
	 * A copy-on-write list lets pauseAll and pauseBatch iterate while a worker thread removes its
	 * finished item.
	 */
	private static List<DownloadInfoEntity> downList;// 下载任务列表
	private static boolean isWorking = false;// 是否有任务在执行
	/**
	 * Set when a download starts; pauseSingle compares against it before searching the list.
	 */
	private static DownloadInfoEntity currDownItem;// 当前正在下载的任务
	private static DownloadDao mDownloadDao;
	private static Activity mContext;

	/**
	 * Runs DAO writes and toasts on the looper this Handler was bound to when the class loaded,
	 * not on the download thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DATA:
				try {
					DownloadInfoEntity item = (DownloadInfoEntity) msg.obj;
					// msg.obj is the live item, so the row gets whatever state the item holds when
					// the message is handled, not when it was sent.
					mDownloadDao.update(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TOAST_FULL:
				try {
					Toast.makeText(mContext, "存储空间不足，已暂停下载", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Context and DAO are replaced on every call, even after the first; all static methods use
	 * whichever pair came last.
	 */
	public static void init(Activity context, DownloadDao downloadDao) {
		Downloader.mDownloadDao = downloadDao;
		Downloader.mContext = context;

		if (!hasInit) {
			downList = new CopyOnWriteArrayList<DownloadInfoEntity>();
			pool = Executors.newSingleThreadExecutor();// 线程池中只有一个线程操作任务
			hasInit = true;
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param item
	 */
	private static void sendBroadcast(DownloadInfoEntity item) {
		try {
			// Checked before every progress broadcast. pauseAll sets state 1 on all listed items,
			// so the running loop stops at its next read.
			if(StorageUtils.currSpaceIsFull(mContext)){ //如果存储目录已经写满，则暂停所有下载
				LogUtil.e(TAG, "**********当前存储目录空间已满**********");
				mHandler.sendEmptyMessage(TOAST_FULL);
				pauseAll();
			}
			Intent intent = new Intent(BORDERCAST_ACTION);
			// 传递一份克隆对象,而不是原对象
			DownloadInfoEntity transferItem = item.copy();
			Bundle bundle = new Bundle();
			bundle.putSerializable("DownloadInfoEntity", transferItem);
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);

			// On reaching 100 the item gets state 4 before the delayed DAO write, so the stored
			// row records completion.
			if (item.getPercent() >= 100) {
				item.setDownState(4);
				showNotification();
			}

			Message msg = mHandler.obtainMessage();
			msg.obj = item;
			msg.what = UPDATE_DATA;
			mHandler.sendMessageDelayed(msg, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bumps the shared completion counter, cancels all of this app's notifications and posts one
	 * with id 0. Three finished downloads therefore leave a single notice whose text starts with
	 * 3.
	 */
	private static void showNotification() {
		DownloadNotificationActivity.addCompleteCount();
		String title = mContext.getString(R.string.app_name);
		CharSequence tips = DownloadNotificationActivity.getCompleteCount() + "个下载任务已完成";
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, tips,
				System.currentTimeMillis());// 第一个参数是icon，第二个是通知在状态条显示的描述文本
											// 第三个是时间
		Intent intent = new Intent(mContext, DownloadNotificationActivity.class);
		intent.putExtra("msg", tips);
		// FLAG_CANCEL_CURRENT replaces any pending intent from earlier, so tapping the notice
		// delivers the latest count in "msg".
		PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pending;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		nm.cancelAll();
		nm.notify(0/* notification id */, notification);
	}

	/**
	 * 添加一条下载任务
	 * 
	 * @param item
	 */
	public static void addDownloadTask(final DownloadInfoEntity item) {
		// Added before submission so pause calls can find the item while it waits in the queue;
		// the finally removes it whether download returns or throws.
		downList.add(item);
		// The Thread object is never started itself; the pool only calls its run method.
		Thread downThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(item);
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					downList.remove(item);
				}
			}
		});
		pool.submit(downThread);
	}

	/**
	 * 从资源文件服务器上下载文件
	 * 
	 * @param item
	 * @throws Exception
	 */
	public static void download(DownloadInfoEntity item) throws Exception {
		// Returns early with only a broadcast, leaving the state as it was, when there is no
		// network, or on mobile data while the MOBILE_PLAY_ABLE_V4 preference is false.
		LogUtil.d(TAG, "download() called");
		if (!NetworkUtil.isConnected(mContext)) {
			sendBroadcast(item);
			return;
		} else {
			if (!NetworkUtil.isWIFI(mContext)) {
				boolean isAble = (Boolean) SharedPreferencesUtil.getParam(mContext, "MOBILE_PLAY_ABLE_V4", false);
				if(!isAble){
					sendBroadcast(item);
					return;
				}
			}
		}
		// An item paused while still queued is skipped when its turn comes.
		if (item.getDownState() == 1) {// 已经为暂停状态
			LogUtil.w(TAG, "[" + item.getName() + "]"+ "当前视频已经被暂停,终止操作!");
			return;
		}
		boolean isBroken = false; // 是否是被断点
		isWorking = true;
		// 设置下载状态
		setCurrDownItem(item);
		HttpURLConnection urlConn = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		String urlPath = item.getUrl();
		URL url = new URL(urlPath);
		try {
			// 打开连接，为网络 IO 流作准备
			System.setProperty( "http.keepAlive" , "false" );
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(10 * 1000);// 10s超时
			urlConn.setReadTimeout(20 * 1000);// 20s超时
			// 目标下载目录
			File rootPath = getDownloadDir(mContext);
			File path = new File(rootPath.getPath() + File.separator + item.getCourseName());
			if (!path.exists() || !path.isDirectory()) {
				LogUtil.d(TAG, "创建资源保存目录:" + path.getPath());
				path.mkdirs();
			}
			File downFile = new File(path + File.separator + item.getName());
			// 文件已下载的大小
			long downSize = downFile.length();
			long length = item.getLength();
			// With no stored length, or a stored length smaller than the file, a separate GET
			// reads Content-Length. The connection is then reopened, because a used
			// HttpURLConnection cannot be connected again.
			if (length == 0 || length < downSize) {
				// 获取资源的大小
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("GET");
				urlConn.connect(); //开始连接
				length = urlConn.getContentLength();
				urlConn.disconnect();//断开
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(10 * 1000);// 10s超时
				urlConn.setReadTimeout(20 * 1000);// 20s超时
			}
			// For example, a stored length of 5000 and a 5000-byte file gives percent 100 and a
			// broadcast, with no body read.
			if (downFile.exists() && downFile.length() == length) {
				LogUtil.d(TAG, "文件已存在,并且是完整的");
				item.setDownSize(length);
				item.setPercent(100);
				sendBroadcast(item);
				return;
			}
			// 接着从此位置继续下载
			if (downFile.exists()) {
				isBroken = true;
				// A 2000-byte partial file sends "bytes=2000-", so the server returns only the
				// rest.
				urlConn.setRequestProperty("RANGE", "bytes=" + downFile.length() + "-");
				LogUtil.d(TAG, "文件存在,准备断点续传---断点位置："+downFile.length()+" / "+length+"("+item.getPercent()+"%)");
			}
			LogUtil.d(TAG, "资源加载中...");
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");
			urlConn.connect();// 开始连接
			System.setProperty( "http.keepAlive" , "false" );
			int statuCode = urlConn.getResponseCode();
			LogUtil.d(TAG, "资源加载完成，即将下载");
			// A resumed request must return 206 and a fresh one 200; any other status throws, and
			// the generic catch below only logs it.
			if (downFile.exists() && statuCode != 206) {
				LogUtil.e(TAG, "断点返回的头不一样了");
				throw new Exception("Server Error:" + statuCode);
			}
			if (!downFile.exists() && statuCode != 200) {
				LogUtil.e(TAG, "Server Error:" + statuCode);
				throw new Exception("Server Error:" + statuCode);
			}
			// 从连接中获取输入流
			inStream = new BufferedInputStream(urlConn.getInputStream());
			// 准备随机文件输出流
			if(isBroken){//断点下载
				// Opened in append mode, so new bytes follow the partial file and downSize keeps
				// its on-disk starting value.
				outStream = new BufferedOutputStream(new FileOutputStream(downFile, true));
			}else{
				LogUtil.d(TAG, "资源加载完成,资源大小:"+FileUtils.formatFileSize(length));
				item.setLength(length);
				// The file is truncated, so counting restarts from zero.
				downSize = 0;// 下载的数量从0开始
				outStream = new BufferedOutputStream(new FileOutputStream(downFile));
				LogUtil.d(TAG, "即将开始下载...");
			}
			//开始下载视频
			byte[] buf = new byte[BUFFER_SIZE];
			int numRead = 0;
			int percent = 0;
			// When resuming, seeding with the stored percent means the first broadcast comes only
			// when the percent actually changes.
			int lastPercent = isBroken ? item.getPercent() : 0;
			System.setProperty( "http.keepAlive" , "false" );
			while ((numRead = inStream.read(buf)) != -1) {
				// Checked before each write. On pause the loop breaks, the finally closes the
				// streams, and the partial file stays on disk for a later resume.
				if (item.getDownState() == 1) {// 已经为暂停状态
					LogUtil.w(TAG, "暂停下载");
					// 向数据库发送控制信息
					Message msgObj = mHandler.obtainMessage();
					msgObj.obj = item;
					msgObj.what = UPDATE_DATA;
					mHandler.sendMessageDelayed(msgObj, 50);
					break;
				}
				outStream.write(buf, 0, numRead);
				// 设置下载大小
				downSize += numRead;
				// 更新数据任务进度
				item.setDownSize(downSize);
				// For example, 3,000,000 of 12,000,000 bytes gives 25. Since broadcasts fire only
				// when this value changes, a download sends about one per percent.
				percent = (int) (((float) downSize / length) * 100);
				item.setPercent(percent);
				if (lastPercent == percent) {
					continue;//进度相同不用修改数据库
				}
				lastPercent = percent;
				// Logs only at multiples of 5, e.g. 5, 10, 15.
				if (percent % 5 == 0) {
					LogUtil.i(TAG, "正在下载[" + item.getName() + "],已完成：" + percent + "%");
				}
				sendBroadcast(item);
			}
			
			LogUtil.d(TAG, "当前下载任务已结束,文件:"+downFile.getName() + ",已完成:"+ item.getPercent() + "%");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			item.setDownState(1);
			sendBroadcast(item);
		} catch (IOException e) {
			e.printStackTrace();
			item.setDownState(1);
			sendBroadcast(item);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared for every exit path, including the complete-file return.
			isWorking = false;
			if (inStream != null) {
				LogUtil.d(TAG, "正在关闭:InputStream...[已完成:" + item.getPercent()+"]");
				long lastTime = System.currentTimeMillis();
				inStream.close();
				LogUtil.d(TAG, "成功关闭InputStream,共耗时:"+(System.currentTimeMillis()-lastTime));
			}
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	/**
	 * 设置当前下载任务状态
	 * 
	 * @param item
	 */
	private static void setCurrDownItem(DownloadInfoEntity item) {
		// State 0 marks the item as the one currently downloading.
		currDownItem = item;
		item.setDownState(0);
	}

	/**
	 * 暂停单个任务
	 * 
	 * @param item
	 */
	public static void pauseSingle(DownloadInfoEntity item) {
		try {
			// Compared by id value, so a different object standing for the same download still
			// matches.
			if (item.getId().longValue() == currDownItem.getId().longValue()) {
				currDownItem.setDownState(1);
			} else {
				for (DownloadInfoEntity downItem : downList) {
					if (downItem.getId().longValue() == item.getId().longValue()) {
						downItem.setDownState(1);
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "暂停单个下载任务失败", e);
		}
	}
	
	/**
	 * 判断是否存在离线缓存，存在返回离线缓存视频路径，不存在返回null
	 * 
	 * @param item
	 * @param context
	 */
	public static String getOfflineVideoPath(LessonItem item, Context context) {
		try {
			// The stored row must exist and show 100 percent. If the lookup throws, the code falls
			// through to the file search anyway.
			DownloadInfoEntity downEntity = mDownloadDao.load(item.getVideo_id() );
			if(downEntity == null){
				return null;
			}
			if(downEntity.getPercent() < 100){
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] paths = null;
		try {
			paths = StorageUtils.getVolumePaths(context);
		} catch (Exception e) {
		}
		// Each volume is searched in order and the first match wins; the app download directory is
		// used only when no volumes are returned. The file name is the rank plus a space (e.g. "3
		// "), the video name, then the type derived from the URL.
		if(paths != null && paths.length>0){
			for (String rootPath : paths) {
				File path = new File(rootPath + File.separator + DOWNLOAD_FOLDER_NAME+File.separator + item.getCourseName());
				if (path.exists() && path.isDirectory()) {
					String rank = "";
					if(item.getLessonRank() != null){
						rank = item.getLessonRank()+" ";
					}
					File downFile = new File(path + File.separator + rank + item.getVideo_name() + FileUtils.getFileType(item.getVideo_url()));
					if (downFile.exists() && downFile.isFile()) {
						return downFile.getPath();
					}
				}
			}
		}else{
			File rootPath = getDownloadDir(context);
			File path = new File(rootPath.getPath() + File.separator + item.getCourseName());
			if (path.exists() && path.isDirectory()) {
				String rank = "";
				if(item.getLessonRank() != null){
					rank = item.getLessonRank()+" ";
				}
				File downFile = new File(path + File.separator + rank + item.getVideo_name() + FileUtils.getFileType(item.getVideo_url()));
				if (downFile.exists() && downFile.isFile()) {
					return downFile.getPath();
				}
			}
		}
		return null;
	}
	

	/**
	 * Returns true only when the item's file is missing from every location searched; a directory
	 * with that name does not count.
	 */
	public static boolean isDeleted(DownloadInfoEntity item) {
		String[] paths = null;
		try {
			paths = StorageUtils.getVolumePaths(mContext);
		} catch (Exception e) {
		}
		if(paths != null && paths.length>0){
			for (String rootPath : paths) {
				File path = new File(rootPath + File.separator + DOWNLOAD_FOLDER_NAME+File.separator + item.getCourseName());
				if (path.exists() && path.isDirectory()) {
					File downFile = new File(path + File.separator + item.getName());
					if (downFile.exists() && downFile.isFile()) {
						return false;
					}
				}
			}
		}else{
			File rootPath = getDownloadDir(mContext);
			File path = new File(rootPath.getPath() + File.separator + item.getCourseName());
			if (path.exists() && path.isDirectory()) {
				File downFile = new File(path + File.separator + item.getName());
				if (downFile.exists() && downFile.isFile()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 删除已下载资源
	 * @param item
	 */
	public static void delete(DownloadInfoEntity item) {
		// Removes the file from every volume where it exists. Course folders are left in place.
		String[] paths = null;
		try {
			paths = StorageUtils.getVolumePaths(mContext);
		} catch (Exception e) {
		}
		if(paths != null && paths.length>0){
			for (String rootPath : paths) {
				File path = new File(rootPath + File.separator + DOWNLOAD_FOLDER_NAME+File.separator + item.getCourseName());
				File downFile = new File(path + File.separator + item.getName());
				if (downFile.exists()) {
					downFile.delete();
				}
			}
		}else{
			File rootPath = getDownloadDir(mContext);
			File path = new File(rootPath.getPath() + File.separator + item.getCourseName());
			File downFile = new File(path + File.separator + item.getName());
			if (downFile.exists()) {
				downFile.delete();
			}
		}
	}

	/**
	 * 暂停所有下载任务
	 */
	public static void pauseAll() {
		// Reaches only items still in the task list, queued or running. Finished or cancelled
		// items are untouched.
		try {
			for (DownloadInfoEntity downEntity : downList) {
				downEntity.setDownState(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停一批下载任务
	 * 
	 * @param pauseItems
	 */
	public static void pauseBatch(List<DownloadInfoEntity> pauseItems) {
		// Marks every list entry whose id matches any requested item; ids absent from the list are
		// ignored.
		for (DownloadInfoEntity item1 : pauseItems) {
			for (DownloadInfoEntity item2 : downList) {
				if (item1.getId().longValue() == item2.getId().longValue()) {
					item2.setDownState(1);
				}
			}
		}
	}

	public static boolean isWorking() {
		return isWorking;
	}
	
	/**
	 * 获取资源下载根目录
	 * @param context
	 * @return
	 */
	public static File getDownloadDir(Context context){
		// Joins the storage root from StorageUtils with the bridalia/Videos folder. The directory
		// is not created here; download() creates the course folder when needed.
		String filepath = StorageUtils.getDownloadDir(context) + File.separator + DOWNLOAD_FOLDER_NAME;
		File mDownDir = new File(filepath);
		return mDownDir;
	}
}
