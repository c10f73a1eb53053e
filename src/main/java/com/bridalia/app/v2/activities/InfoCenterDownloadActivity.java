/*
 * Shows the saved download tasks, lets the user pause, resume, delete and play them, and keeps a
 * storage-usage bar up to date. Tasks are loaded from the DownloadDao into mItems and handed to
 * Downloader; each change of state is written to the entity, saved through the DAO, and then the
 * adapter is redrawn. Progress arrives as broadcasts that DownReceiver turns into a single-row
 * update or a completion. mHandler redraws the storage bar and text, and pauses everything when
 * space runs out. The state codes 0 to 4 are shared by the list, the DAO rows and Downloader.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.InfoCenterDownloadListAdapter;
import com.bridalia.app.v2.base.BaseSwipeActivity;
import com.bridalia.app.v2.dao.DownloadDao;
import com.bridalia.app.v2.entity.DownloadInfoEntity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.sqlite.GreenDAOManger;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.Downloader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v2.views.CircleProgressBar;
import com.bridalia.app.v3.utils.StorageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载：下载任务列表及下载进度
 * <p/>
 * 下载状态 0：下载中 1：暂停 2：等待 3：下载错误 4：完成
 */
public class InfoCenterDownloadActivity extends BaseSwipeActivity implements
		AdapterView.OnItemClickListener, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
	 * exists.
	 */
	public static InfoCenterDownloadActivity instance;

	private static final int WHAT_REFRESH_SPACE = 1;

	private IntentFilter filter;
	private DownReceiver mReceiver;
	private InfoCenterDownloadListAdapter mAdapter;
	private ListView mListView;
	private View emptyTip;
	private List<DownloadInfoEntity> mItems;
	private Button selectAllBtn, pauseAllBtn, startAllBtn, deleteBtn;
	private View deleteBtnLayout, pauseBtnLayout;
	// 存储空间使用情况
	private ImageView ivSpaceUsed;
	private TextView tvSpaceused;
	private Dialog messageDialog; // 移动网络下载未开启的提示框
	private Dialog deleteConfirmDialog; // 删除任务提示框(批量操作)
	private Dialog spaceFullDialog; // 空间不足
	private Dialog errorDialog; // 下载任务的状态是错误。(再次提示)
	/**
	 * Decides whether a row tap toggles its check mark or acts on the task, and which bottom bar
	 * is shown.
	 */
	private boolean isEditing = false; // 是否在编辑状态

	private static final String CURR_TITLE = "我的下载";
	/** 当前下载任务 */
	private DownloadInfoEntity currDownItem;
	/** 是否需要重新获取当前下载任务 */
	private boolean needGetCurrDownItem = true;

	private GreenDAOManger daoManger;
	private DownloadDao downloadDao;

	/**
	 * downloadDao must exist before initData, because initData passes it to Downloader.init and
	 * loads every row through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center_download);
		instance = this;

		daoManger = new GreenDAOManger(this);
		downloadDao = daoManger.getDaoSession().getDownloadDao();

		initReceiver();

		// initData reads mListView and the bottom layouts, so the views must already be bound when
		// it runs.
		super.init();
		initData();
	}

	private void initReceiver() {
		mReceiver = new DownReceiver();
		filter = new IntentFilter();
		// Only broadcasts sent with exactly this action string reach DownReceiver.
		filter.addAction("android.intent.action.BridaLia.download.Broadcast");
		registerReceiver(mReceiver, filter);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_REFRESH_SPACE:
				try {
					String dir = StorageUtils
							.getDownloadDir(InfoCenterDownloadActivity.this);

					ViewGroup.LayoutParams lp = ivSpaceUsed.getLayoutParams();
					float percent = StorageUtils
							.getCurrentDirSpacePercent(InfoCenterDownloadActivity.this);
					// The used part of the bar is a share of the screen width; for example, 1080
					// px × 0.5 gives a bar 540 px wide.
					lp.width = (int) (getScreenWidth() * percent);
					ivSpaceUsed.setLayoutParams(lp);

					LogUtil.d(
							"Download",
							"刷新空间信息,总空间:" + StorageUtils.getTotalSize(dir)
									+ ", 剩余空间:"
									+ StorageUtils.getAvailableSize(dir));

					tvSpaceused
							.setText("手机存储： 总空间 "
									+ StorageUtils.getTotalSizeString(dir)
									+ " / 剩余 "
									+ StorageUtils.getAvailableSizeString(dir));

					// 当空间不足时停止所有任务，并提示空间不足
					checkIsFull(percent);
				} catch (Exception e) {
					e.printStackTrace();
					tvSpaceused.setText("存储信息获取失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call posts its own message after 100 ms and nothing removes pending ones, so repeated
	 * calls each redraw once.
	 */
	private void refreshSpaceInfo() {
		mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_SPACE, 100);
	}

	/**
	 * A second volume means the user can switch storage directory, so that case gets a title and a
	 * "设置" button that opens settings at the cache-directory option. If reading the volumes
	 * throws, dirs stays null and the plain message is used. Cancel in either case pauses every
	 * task without a tip.
	 */
	private void showSpaceFullDialog() {
		if (spaceFullDialog != null) {
			if (spaceFullDialog.isShowing()) {
				spaceFullDialog.dismiss();
			}
		}

		String[] dirs = null;
		try {
			dirs = StorageUtils.getVolumePaths(InfoCenterDownloadActivity.this);
		} catch (Exception e1) {
		}

		boolean modifyAble = false;
		String msg = "您的存储空间已不足 500 MB,为了保证手机的正常运行,请清理后,再来下载吧!";

		if (dirs != null && dirs.length > 1) {
			msg = "当前存储目录空间已不足 500 MB,为了保证手机的正常运行,请切换存储目录!";
			modifyAble = true;
		}

		DialogParam param = new DialogParam(this, msg, true);
		if (modifyAble) {
			param.setTitle("存储空间不足");
			param.setOkBtnStr("设置");
		}

		// The flag is copied into a final local so the anonymous listener can read it.
		final boolean boo = modifyAble;
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceFullDialog.dismiss();
				if (boo) {
					Intent intent = new Intent(
							InfoCenterDownloadActivity.this,
							V4SettingActivity.class);
					intent.putExtra("JUMP_4_CACHE_DIR", true);
					startActivity(intent);
				}
			}
		});
		param.setCancelBtnStr("取消");
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceFullDialog.dismiss();
				pauseAll(false);
			}
		});

		if (modifyAble) {
			spaceFullDialog = DialogUtil.createConfirmDialogForUpdate(param);
		} else {
			spaceFullDialog = DialogUtil.createMessageDialog(param);
		}
		spaceFullDialog.show();
	}

	/**
	 * Three colour bands: full storage also pauses all tasks and shows the dialog; otherwise 0.85
	 * turns the bar orange and 0.5 leaves it at C11.
	 */
	protected void checkIsFull(float percent) {
		if (StorageUtils.currSpaceIsFull(InfoCenterDownloadActivity.this)) {
			pauseAll(false);
			showSpaceFullDialog();
			ivSpaceUsed.setBackgroundColor(getResources().getColor(
					R.color.v2_maizi_red));
		} else if (percent >= 0.8) {
			ivSpaceUsed.setBackgroundColor(getResources().getColor(
					R.color.v2_maizi_orange));
		} else {
			ivSpaceUsed.setBackgroundColor(getResources().getColor(R.color.C11));
		}
	}

	/**
	 * If Downloader has not been initialised yet, every task that is neither complete (4) nor
	 * failed (3) is stored as paused (1). Tasks left as downloading or waiting therefore show as
	 * paused. On an empty table it shows the empty tip and returns before any adapter is created.
	 */
	private void initData() {
		boolean needSetPause = false;
		if (!Downloader.hasInit) {
			needSetPause = true;
		}

		Downloader.init(this, downloadDao);

		mItems = downloadDao.loadAll();
		if (mItems == null || mItems.size() == 0) {
			displayEmptyTip();
			return;
		}

		int position = 0;
		for (DownloadInfoEntity item : mItems) {
			// Only unfinished, non-error tasks get the tap-to-pause or tap-to-resume listener;
			// every task gets the check listener.
			if (item.getDownState() != 4
					&& item.getDownState() != 3) {
				if (needSetPause) {
					item.setDownState(1);
					downloadDao.update(item);
				}
				item.setOnClickListener(new OnProgressLayoutClickListener(item));
			}

			item.setOnCheckClickListener((new OnDelCheckedListener(item)));
			// The position is the index in mItems, which getRealPosition and notifySingle use to
			// find the visible row.
			item.setPosition(position++);
		}
		mAdapter = new InfoCenterDownloadListAdapter(this, mItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 重新配置位置
	 */
	private void resetPosition() {
		mItems.clear();
		mItems = downloadDao.loadAll();
		int position = 0;
		for (DownloadInfoEntity item : mItems) {
			item.setPosition(position++);
		}

		mAdapter.notifyDataSetChanged(mItems, isEditing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_btn_pause_all:
			pauseAll(true);
			break;
		case R.id.down_btn_start_all:
			// Checks run in this order: something paused exists, space is not full, the network is
			// connected, and mobile data is allowed when not on Wi-Fi.
			if (getPausedCount() == 0) {
				showTopTip(true, "没有可开始的下载任务", true);
				return;
			}
			if (StorageUtils
					.currSpaceIsFull(InfoCenterDownloadActivity.this)) {
				showSpaceFullDialog();
				return;
			}

			if (!NetworkUtil.isConnected(this)) {
				showTopTip(true, getString(R.string.txt_network_error), true);
				return;
			}

			// 非WIFI时需允许移动网络下载
			if (!NetworkUtil.isWIFI(this)) {
				boolean isAble = (Boolean) SharedPreferencesUtil.getParam(this,
						"MOBILE_PLAY_ABLE_V4", false);
				if (!isAble) {
					if (messageDialog == null) {
						initMessageDialog();
					}
					messageDialog.show();
					return;
				}
			}

			int startCount = 0;
			// Every task that is not complete is queued as waiting (2), including failed (3) and
			// running (0) ones. With 2 paused, 1 failed and 1 done, startCount is 3 even though
			// only 2 were paused.
			for (DownloadInfoEntity item : mItems) {
				// 未完成的任务才启动下载
				if (item.getDownState() != 4) {
					item.setDownState(2);
					downloadDao.update(item);

					Downloader.addDownloadTask(item);
					startCount++;
				}
			}
			mAdapter.notifyDataSetChanged();
			showTopTip(false, "成功开始[" + startCount + "]个任务", true);
			break;
		case R.id.down_btn_select_all:
			// The button label is the toggle state: "全选" checks every task and relabels the
			// button, any other label clears every check.
			boolean isCheck = false;
			CharSequence text = selectAllBtn.getText();
			if (TextUtils.equals(text, "全选")) {
				isCheck = true;
				text = "全不选";
			} else {
				text = "全选";
			}
			selectAllBtn.setText(text);

			for (DownloadInfoEntity die : mItems) {
				die.setChecked(isCheck);
			}
			mAdapter.notifyDataSetChanged(mItems, isEditing);
			break;
		case R.id.down_btn_delete:
			List<DownloadInfoEntity> delItems = getCheckedItems();
			if (delItems.size() == 0) {
				showTopTip(true, "请选择要删除的视频", true);
				return;
			}
			// Deletion only asks for confirmation in editing mode, where the delete bar is shown.
			if (isEditing) {
				initDeleteConfirmDialog(delItems);
			}
			break;
		case R.id.titlebtn_left_act:
			finish();
			break;
		case R.id.titletxt_right_act:
			// Leaving edit mode clears all checks; entering it keeps them. The select-all label is
			// reset both ways.
			if (deleteBtnLayout.getVisibility() == View.VISIBLE) {
				isEditing = false;
				deleteBtnLayout.setVisibility(View.GONE);
				pauseBtnLayout.setVisibility(View.VISIBLE);
				titleTxtRight.setText(getString(R.string.txt_edit));
				for (DownloadInfoEntity item : mItems) {
					item.setChecked(false);
				}
			} else {
				isEditing = true;
				deleteBtnLayout.setVisibility(View.VISIBLE);
				pauseBtnLayout.setVisibility(View.GONE);
				titleTxtRight.setText(getString(R.string.txt_complete));
			}
			mAdapter.notifyDataSetChanged(mItems, isEditing);
			selectAllBtn.setText("全选");
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless some task is downloading (0) or waiting (2). Otherwise it marks every
	 * unfinished task, failed ones included, as paused (1); with 1 running, 1 failed and 1 done
	 * the count is 2.
	 */
	private void pauseAll(boolean showTip) {
		if (getPauseAbleCount() == 0) {
			if (showTip) {
				showTopTip(true, "没有可暂停的下载任务", true);
			}
			return;
		}
		Downloader.pauseAll();
		int pauseCount = 0;

		for (DownloadInfoEntity item : mItems) {
			if (item.getDownState() != 4) {
				item.setDownState(1);
				downloadDao.update(item);

				pauseCount++;
			}
		}
		mAdapter.notifyDataSetChanged();
		if (showTip) {
			showTopTip(false, "已暂停[" + pauseCount + "]个任务", true);
		}
	}

	/**
	 * Returns true only when connected and either on Wi-Fi or allowed by the MOBILE_PLAY_ABLE_V4
	 * preference, whose default is false; each refusal shows its own tip.
	 */
	private boolean downloadAble() {
		boolean z = true;
		if (NetworkUtil.isConnected(this)) {
			// 非WIFI时需允许移动网络下载
			if (!NetworkUtil.isWIFI(this)) {
				boolean isAble = (Boolean) SharedPreferencesUtil.getParam(this,
						"MOBILE_PLAY_ABLE_V4", false);
				if (!isAble) {
					showTopTip(true,
							getString(R.string.msg_download_gprs_close), true);
					z = false;
				}
			}
		} else {
			z = false;
			showTopTip(true, getString(R.string.txt_network_error), true);
		}
		return z;
	}

	private List<DownloadInfoEntity> getCheckedItems() {
		List<DownloadInfoEntity> checkedItems = new ArrayList<DownloadInfoEntity>();
		for (DownloadInfoEntity item : mItems) {
			if (item.isChecked()) {
				checkedItems.add(item);
			}
		}
		return checkedItems;
	}

	/**
	 * Counts only paused (1) tasks, which is what start-all requires.
	 */
	private int getPausedCount() {
		int count = 0;
		for (DownloadInfoEntity item : mItems) {
			if (item.getDownState() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts downloading (0) and waiting (2) tasks, the ones pause-all can act on.
	 */
	private int getPauseAbleCount() {
		int count = 0;
		for (DownloadInfoEntity item : mItems) {
			if (item.getDownState() == 2
					|| item.getDownState() == 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The right-hand title text is the edit/complete toggle handled under titletxt_right_act in
	 * onClick.
	 */
	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_info_center_download);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);

		titleTxtRight = (TextView) titlebarView
				.findViewById(R.id.titletxt_right_act);
		titleTxtRight.setText(getString(R.string.txt_edit));
		titleTxtRight.setVisibility(View.VISIBLE);
		titleTxtRight.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		mListView = (ListView) findViewById(R.id.lv_infocenter_download);
		deleteBtnLayout = findViewById(R.id.infocenter_download_bottom_btns);
		pauseBtnLayout = findViewById(R.id.infocenter_download_pause_start_btns);

		emptyTip = findViewById(R.id.empty_tip_download);
		pauseAllBtn = (Button) findViewById(R.id.down_btn_pause_all);
		startAllBtn = (Button) findViewById(R.id.down_btn_start_all);
		selectAllBtn = (Button) findViewById(R.id.down_btn_select_all);
		deleteBtn = (Button) findViewById(R.id.down_btn_delete);
		pauseAllBtn.setOnClickListener(this);
		startAllBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		ivSpaceUsed = (ImageView) findViewById(R.id.iv_space_used);
		tvSpaceused = (TextView) findViewById(R.id.tv_space_used);
	}

	/**
	 * A new dialog is built on every request, and it keeps the list checked at tap time, so OK
	 * deletes exactly those items.
	 */
	private void initDeleteConfirmDialog(final List<DownloadInfoEntity> delItems) {
		DialogParam param = new DialogParam(this, "你确定要删除吗？", false);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteConfirmDialog.dismiss();
				deleteBatch(delItems);
			}
		});
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteConfirmDialog.dismiss();
			}
		});
		deleteConfirmDialog = DialogUtil.createConfirmDialog(param);
		deleteConfirmDialog.show();
	}

	/**
	 * Built once, the first time start-all is refused on mobile data, and reused after that.
	 */
	private void initMessageDialog() {
		DialogParam param = new DialogParam(this,
				getString(R.string.msg_download_gprs_close), true);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
		messageDialog = DialogUtil.createMessageDialog(param);
	}

	/**
	 * Rebuilt for each failing item so that OK re-downloads that specific item.
	 */
	private void initErrorDialog(final DownloadInfoEntity errorItem) {
		DialogParam param = new DialogParam(this, "未找到视频文件，是否重新下载？", true);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();

				reDownload(errorItem);
			}
		});
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		errorDialog = DialogUtil.createConfirmDialog(param);
	}

	/**
	 * Queues the task as waiting (2) if Downloader is busy and as downloading (0) otherwise, and
	 * saves the state before queuing it.
	 */
	protected void reDownload(DownloadInfoEntity item) {
		if (Downloader.isWorking()) {
			showToast("已加入下载队列...");
			item.setDownState(2);
		} else {
			item.setDownState(0);
			showToast("即将开始下载...");
		}
		downloadDao.update(item);

		Downloader.addDownloadTask(item);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pauses the batch first, then removes each item from the database, from mItems and from
	 * Downloader. Positions are then renumbered from the database, and the storage bar is
	 * refreshed because space was freed. An exception midway is only logged, so earlier items stay
	 * deleted.
	 */
	protected void deleteBatch(List<DownloadInfoEntity> delItems) {
		try {
			Downloader.pauseBatch(delItems);

			for (DownloadInfoEntity item : delItems) {
				downloadDao.delete(item);
				mItems.remove(item);
				Downloader.delete(item);
			}
			resetPosition();
			showToast("已删除");
			if (mItems.size() == 0) {
				displayEmptyTip();
			}
			AccountUtil.setUpdated(true);
			refreshSpaceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no tasks, the edit toggle and both bottom bars are hidden so no batch action can run on
	 * an empty list.
	 */
	private void displayEmptyTip() {
		emptyTip.setVisibility(View.VISIBLE);
		titleTxtRight.setVisibility(View.INVISIBLE);
		pauseBtnLayout.setVisibility(View.GONE);
		deleteBtnLayout.setVisibility(View.GONE);
	}

	/**
	 * Unregisters the receiver registered in onCreate and clears the static reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		instance = null;
	}

	/**
	 * 从下载列表中获取当前正在下载的item信息
	 * */
	private DownloadInfoEntity getDownItem(DownloadInfoEntity item) {
		DownloadInfoEntity downItem = null;
		for (DownloadInfoEntity temp : mItems) {
			LogUtil.d("notifySingle", "temp:" + temp.getId() + ", item:"
					+ item.getId());

			if (temp.getId().equals(item.getId())
					|| temp.getId().longValue() == item.getId().longValue()) {
				downItem = temp;
				break;
			}
		}
		return downItem;
	}

	/**
	 * Returns the stored position of the matching task, or -1 if it is not in the list.
	 */
	private int getRealPosition(DownloadInfoEntity item) {
		int position = -1;
		for (DownloadInfoEntity temp : mItems) {
			if (temp.getId().equals(item.getId())
					|| temp.getId().longValue() == item.getId().longValue()) {
				position = temp.getPosition();
				break;
			}
		}
		return position;
	}

	/**
	 * 单独更新进度
	 * */
	private void notifySingle(DownloadInfoEntity item) {
		int position = getRealPosition(item);
		int firstPos = mListView.getFirstVisiblePosition();
		// ListView children cover only visible rows; for position 7 with the first visible row at
		// 5, the child index is 2. An off-screen row gives null and is skipped.
		View currView = mListView.getChildAt(position - firstPos);
		LogUtil.d("notifySingle", "position:" + position + ", firstPos:"
				+ firstPos);
		if (currView != null) {
			LogUtil.d("notifySingle", "currView:" + currView);

			TextView percent = (TextView) currView
					.findViewById(R.id.infocenter_download_percent);
			CircleProgressBar progress = (CircleProgressBar) currView
					.findViewById(R.id.down_circle_progress);
			currDownItem.setPercent(item.getPercent());

			percent.setText(item.getPercent() + "%");
			percent.setTextColor(getResources()
					.getColor(R.color.v2_maizi_blue));
			if (progress.isPause() || progress.isWait()) {
				progress.setPause(false);
				progress.setWait(false);
			}
			progress.setProgress(item.getPercent());
		} else {
			LogUtil.w("notifySingle", "currView is invisible");
		}
	}

	/**
	 * A tap pauses a downloading (0) or waiting (2) task. A paused (1) task resumes only after the
	 * space and network checks pass. Complete and failed tasks are ignored, and the list is
	 * redrawn in every case.
	 */
	private class OnProgressLayoutClickListener implements View.OnClickListener,
			Serializable {
		private static final long serialVersionUID = 1L;

		private DownloadInfoEntity item;

		public OnProgressLayoutClickListener(DownloadInfoEntity item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (item.getDownState()) {
			case 0:
				item.setDownState(1);
				downloadDao.update(item);

				Downloader.pauseSingle(item);
				showToast("已暂停");
				break;
			case 1:
				// 需先判断可用空间是否不足500MB
				if (StorageUtils
						.currSpaceIsFull(InfoCenterDownloadActivity.this)) {
					showSpaceFullDialog();
					break;
				}
				if (downloadAble()) {
					if (Downloader.isWorking()) {
						showToast("已加入下载队列...");
						item.setDownState(2);
					} else {
						item.setDownState(0);
						showToast("即将开始下载...");
					}
					downloadDao.update(item);

					Downloader.addDownloadTask(item);
				}
				break;
			case 2:
				item.setDownState(1);
				downloadDao.update(item);

				Downloader.pauseSingle(item);
				showToast("已暂停");
				break;
			default:
				break;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * In edit mode a tap toggles the check. A failed (3) task offers a re-download. A complete (4)
	 * task opens the player, unless its file has gone; then it is reset to failed with zero
	 * progress. Any other state shows a not-finished toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		DownloadInfoEntity item = (DownloadInfoEntity) mAdapter
				.getItem(position);
		if (isEditing) { // 如果在编辑状态，点击的是选项.
			item.setChecked(!item.isChecked());
			updateSeleteState();
			return;
		}
		if (item.getDownState() == 3) {
			initErrorDialog(item);
			errorDialog.show();
		} else if (item.getDownState() == 4) {
			// 当前下载任务，是否已经被删除了
			if (Downloader.isDeleted(item)) {
				// The dialog is built before the state changes so that it is ready to show once
				// the reset has been saved.
				initErrorDialog(item);
				item.setDownState(3);
				// 初始化下载进度
				item.setPercent(0);
				item.setLength(0L);
				item.setDownSize(0L);

				downloadDao.update(item);
				mAdapter.notifyDataSetChanged();
				errorDialog.show();
				return;
			}

			ExcellentCourseItem courseItem = new ExcellentCourseItem();
			courseItem.setCourse_id(item.getCourseId());
			courseItem.setCourse_name(item.getCourseName());
			courseItem.setImg_url(item.getImgUrl());
			courseItem.setStage_id(item.getStage_id());

			// A course id of -1 is rejected before the player is opened.
			if (courseItem.getCourse_id() == -1) {
				showToast("未知的课程信息,ID=-1");
				return;
			}
			LessonItem lessonItem = new LessonItem();
			lessonItem.setVideo_id(item.getId());
			lessonItem.setVideo_name(FileUtils.getFileName(item.getName()));
			lessonItem.setVideo_url(item.getUrl());
			lessonItem.setCourseName(item.getCourseName());
			Intent intent = new Intent(this, CoursePlayingActivityVtm.class);
			// The course and lesson are passed to the player as JSON strings, with a flag marking
			// a launch from the download list.
			intent.putExtra("COURSE_JSON", gson.toJson(courseItem));
			intent.putExtra("LESSON_JSON", gson.toJson(lessonItem));
			intent.putExtra("JUMP_FROM_DOWNLOAD", true);
			startActivity(intent);
		} else {
			showToast("视频尚未下载完成");
		}
	}

	/**
	 * Finds the task in mItems with the same id, toggles its check, then refreshes the select-all
	 * label.
	 */
	private class OnDelCheckedListener implements View.OnClickListener, Serializable {
		private static final long serialVersionUID = 1L;

		private DownloadInfoEntity item;

		public OnDelCheckedListener(DownloadInfoEntity item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View arg0) {
			for (DownloadInfoEntity temp : mItems) {
				if (temp.getId() == item.getId()) {
					temp.setChecked(!temp.isChecked());
					break;
				}
			}
			updateSeleteState();
		}
	}

	/**
	 * If downloading is no longer allowed, such as after a switch to mobile data with the
	 * preference off, every task is paused. Otherwise the broadcast entity is matched to its list
	 * entry again when flagged, when none is cached or when the id differs. At 100% the entry is
	 * marked complete (4) and the next broadcast looks it up again. Otherwise only its row is
	 * updated, and the storage bar is refreshed after each broadcast.
	 */
	private class DownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!downloadAble()) {
				pauseAll(false);
			} else {
				try {
					DownloadInfoEntity item = (DownloadInfoEntity) intent
							.getSerializableExtra("DownloadInfoEntity");

					if (needGetCurrDownItem || currDownItem == null
							|| !currDownItem.getId().equals(item.getId())) {
						currDownItem = getDownItem(item);
						needGetCurrDownItem = false;
					}

					if (item.getPercent() >= 100) {
						currDownItem.setPercent(100);
						currDownItem
								.setDownState(4);
						mAdapter.notifyDataSetChanged();
						needGetCurrDownItem = true;
					} else {
						notifySingle(item);
					}

					refreshSpaceInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recomputes space each time the screen returns to the foreground, for example after the
	 * storage directory was changed in settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshSpaceInfo();// 重新计算剩余空间
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The label shows "全不选" only when every task is checked, for example 3 of 3; 2 of 3 shows
	 * "全选".
	 */
	private void updateSeleteState() {
		mAdapter.notifyDataSetChanged(mItems, isEditing);

		if (getCheckedItems().size() == mItems.size()) {
			selectAllBtn.setText("全不选");
		} else {
			selectAllBtn.setText("全选");
		}
	}
}
