/*
 * Lets the user compose and publish either an article or a question, chosen by the "POST_TYPE"
 * extra, which fixes the title, the image limit (1 or 6) and the publish address. Images come from
 * the camera or from a shared album selection in MyAdapter.mSelectedImage, are compressed into
 * TEMP_DIR, and are tracked in currPickImgList alongside one ImageView each in imgListLayout,
 * linked by the temp path. Article images first go through a square clip view before being added.
 * Tags come from a server list shown in a dialog, and invited users come back from
 * FollowListActivity. publish() posts everything as a multipart form, and the temp files are
 * removed on success and in onDestroy.
 */
package com.bridalia.app.v2.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.AccountInfo;
import com.bridalia.app.v2.entity.response.ResponseBaseEntity;
import com.bridalia.app.v2.entity.response.ResponseScopeEntity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.activities.ImagePagerActivity;
import com.bridalia.app.v3.entity.FriendItem;
import com.bridalia.app.v3.entity.ScopeItem;
import com.bridalia.app.v3.picture.imageloader.MyAdapter;
import com.bridalia.app.v3.picture.imageloader.SelectPicActivity;
import com.bridalia.app.v3.views.FlowLayout;
import com.bridalia.clipsquare.lib.ClipSquareImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 发布文章,提问
 */
public class PostArticleAskActivity extends BaseActivity {

	/** 文章发表 **/
	public static final String TYPE_ARTICLE = "TYPE_ARTICLE";
	/** 问答提问 **/
	public static final String TYPE_ASK = "TYPE_ASK";
	/** 标题:文章标题 **/
	private static final String ARTICLE_TITLE = "发表文章";
	/** 标题:问答提问 **/
	private static final String ASK_TITLE = "发布问答";

	/** 返回启动拍照 **/
	private static final int RESULT_TAKE_CAMEAR = 10;
	/** 返回邀请回答 **/
	private static final int RESULT_INVITE_ANSWER = 12;
	/** 返回启动相册 **/
	private static final int RESULT_TAKE_MULT = 13;

	/** 默认图片的临时存储文件夹 **/
	private static final String TEMP_DIR = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "AImageTemp";

	/** 使用android内置layout **/
	private LayoutInflater inflater;
	/** 最大图片数 **/
	private int maxImageCount = 0;
	/** 已经添加的图片数 **/
	private int photoCount = 0;
	/** 发表文章/提问 **/
	private String currType;
	/** 当前显示标题 **/
	private String currTitle;
	/** 当前确定按钮 **/
	private String currTag;
	/** 是否正在发布 **/
	private boolean isPublishing = false;
	/** 当前账户信息 **/
	private AccountInfo account;
	/** cookie管理 **/
	private PreferencesCookieStore preferencesCookieStore;
	/** 图片头像弹出框 **/
	private Dialog mAvatarDialog;
	/** 添加标签选择窗口 **/
	private Dialog scopeDialog;
	/** 提示:退出确定窗口 **/
	private Dialog exitConfirmDialog;
	/** 提示:删除确定窗口 **/
	private Dialog delConfirmDialog;
	/** 上传请求弹出框 **/
	private Dialog progressDialog;
	/** 发布文章类型选择dialog **/
	private Dialog mWheelDialog;
	/** 发布地址 **/
	private String mPublishUrl = "";

	/** 标题 **/
	private EditText etTitle;
	/** 内容 **/
	private EditText etContent;
	/** 添加标签按钮 **/
	private View addTagView;
	/** 添加发布类型按钮 **/
	private View addTypeView;
	/** 发布文章类型 **/
	private TextView addArtTypeTv;
	/** 文章发布类型 **/
	private int currArtType = 2;
	/** 添加邀请回答 **/
	private View addVisitView;
	/** 添加图片按钮 **/
	private ImageView postImgPlus;
	/** 当前所有要上传的图片信息 **/
	private List<PickImage> currPickImgList;
	/** 当前所有要上传的邀请信息 **/
	private List<FriendItem> inviteList;
	/** 当前所有显示的图片ImageView **/
	private LinearLayout imgListLayout;
	/** 图片裁切 **/
	private View clipLayout;
	/** 图片剪切组件 **/
	private ClipSquareImageView clipImageView;
	/**
	 * Image currently shown in the clip view; the doneBtn handler saves the clipped bitmap to its
	 * tempUrl and only then adds it to the post.
	 */
	private PickImage clipPickImage;
	/** 展示所有被添加的标签布局 **/
	private LinearLayout myScopeLayout;
	/**
	 * Holds one label per invited user's nickname and is rebuilt from scratch on each invite
	 * result.
	 */
	private LinearLayout inviteLayout;
	/** 所有可选标签弹出框中的布局 **/
	private FlowLayout scopeGroup;
	/** 原始标签列表集 **/
	private List<ScopeItem> srcList;
	/** 可供添加的标签集合 **/
	private List<ScopeItem> scopeList;
	/** 己经被添加的标签列表 **/
	private List<String> myTagList;
	/** 临时被添加的标签列表 **/
	private List<String> tempTagList;
	/**
	 * Target of the last camera launch, created in pickPhoto and read back in onActivityResult;
	 * its sourceUrl stays null, which is how camera shots are told apart from album picks.
	 */
	private PickImage photoPickImage;
	/**
	 * One wrap-content params object shared by every tag cell that refreshScopeList adds to the
	 * dialog.
	 */
	private LinearLayout.LayoutParams scopeItemLp;

	/**
	 * Labels for the category wheel; a wheel position maps to the sent type as 0 to 1, 1 to 2 and
	 * 2 to 5, both when confirming and when restoring the selection.
	 */
	private static final String[] ART_TYPES = { "就业故事", "技术文章", "吐槽" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_article);
		/** 每次启动时，重新选择 **/
		MyAdapter.mSelectedImage.clear();
		// The account's user id and UUID go into every request; without a logged-in account the
		// screen closes before any other setup.
		account = AccountUtil.getLoginedAccount(this);
		if (account == null) {
			showToast("登录信息错误");
			finish();
			return;
		}
		Intent intent = getIntent();
		currType = intent.getStringExtra("POST_TYPE");
		// Articles allow one image and questions six; publish later treats maxImageCount == 1 as
		// the article case that requires an image. Any other POST_TYPE value closes the screen.
		if (TYPE_ARTICLE.equals(currType)) {
			/** 文章发布 **/
			maxImageCount = 1;
			currTitle = ARTICLE_TITLE;
			currTag = "发表";
			mPublishUrl = "https://www.learnsite.example/group/article/appArticlePublish/";
		} else if (TYPE_ASK.equals(currType)) {
			maxImageCount = 6;
			currTitle = ASK_TITLE;
			currTag = "发布";
			mPublishUrl = "https://www.learnsite.example/group/article/appAskPublish/";
		} else {
			showToast("参数错误");
			finish();
			return;
		}

		/** 创建所需目录 **/
		File dir = new File(TEMP_DIR);
		// Camera shots, compressed copies and clipped images are all written here, and
		// deleteTempFiles empties it again.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		preferencesCookieStore = new PreferencesCookieStore(this);
		BasicClientCookie cookie = new BasicClientCookie("test", "hello");
		cookie.setDomain("http://api.learnsite.example/v3/");
		cookie.setPath("/");
		preferencesCookieStore.addCookie(cookie);
		scopeItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myTagList = new ArrayList<String>(0);
		tempTagList = new ArrayList<String>(0);
		currPickImgList = new ArrayList<PickImage>(0);
		myTagList = new ArrayList<String>(0);
		tempTagList = new ArrayList<String>(0);
		// currType, currTitle and currTag, which initComponent and initTitlebar read, are all set
		// before this point.
		super.init();
	}

	/** 初始化Dialog窗口 **/
	private void initAvatarDialog() {
		// Built lazily, once, by startPickImage or publish; its three buttons are routed to this
		// activity's onClick.
		View view = inflater.inflate(R.layout.mz_profile_avatar_dialog, null);
		/** 拍照 **/
		view.findViewById(R.id.btn_profile_avatar_photo)
				.setOnClickListener(this);
		/** 从相册选取 **/
		view.findViewById(R.id.btn_profile_avatar_select_from_album)
				.setOnClickListener(this);
		/** 取消 **/
		view.findViewById(R.id.btn_profile_avatar_cancel).setOnClickListener(
				this);
		/** 创建底部弹出框 **/
		mAvatarDialog = DialogUtil.createBottomDialog(view, this);
		mAvatarDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示删除图片提示
	 */
	private void showDelConfirmDialog(final String path) {
		// A new dialog is created on every call and stored in the field, so the listeners below
		// always dismiss the one just shown.
		DialogParam param = new DialogParam(this,
				"您确定要删除这张图片吗?", true);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delConfirmDialog.dismiss();
				deleteImage(path);
			}
		});
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delConfirmDialog.dismiss();
			}
		});
		delConfirmDialog = DialogUtil.createConfirmDialog(param);
		delConfirmDialog.show();
	}

	/**
	 * 删除图片操作
	 */
	private void deleteImage(String delPath) {
		LogUtil.i("BaseActivity", "*****删除图片,路径:" + delPath);

		/*** 查找要删除的文件对象 ***/
		if (!TextUtils.isEmpty(delPath)) {
			for (PickImage pic : currPickImgList) {
				if (delPath.equals(pic.getTempUrl())) {
					/** 从队列中删除 **/
					currPickImgList.remove(pic);
					// A camera shot frees one camera slot; an album pick is dropped from the
					// shared selection so the next album result does not bring it back.
					if (pic.getSourceUrl() == null) {
						photoCount--;
					} else {
						MyAdapter.mSelectedImage.remove(pic.getSourceUrl());
					}
					break;
				}
			}
			// The temp copy is deleted from disk; the original album file at sourceUrl is left
			// alone.
			File f = new File(delPath);
			f.delete();
			/*** 从界面中删除图片组件 ***/
			for (int i = 0; i < imgListLayout.getChildCount(); i++) {
				View child = imgListLayout.getChildAt(i);
				String desc = String.valueOf(child.getContentDescription());
				System.out.println(desc);
				if (delPath.equals(desc)) {
					imgListLayout.removeView(child);
					break;
				}
			}
		}
	}

	@Override
	protected void initComponent() {
		// Finds the views and wires click handling to this activity; the mode-specific part shows
		// the category picker only for articles and the invite row only for questions.
		inflater = getLayoutInflater();
		etTitle = (EditText) findViewById(R.id.edit_post_title);
		etContent = (EditText) findViewById(R.id.edit_post_content);
		addTagView = findViewById(R.id.add_tag_layout);
		addTagView.setOnClickListener(this);
		addTypeView = findViewById(R.id.add_type_layout);
		addTypeView.setOnClickListener(this);
		addArtTypeTv = (TextView) findViewById(R.id.tv_pick_type_name);
		addVisitView = findViewById(R.id.add_visit_layout);
		addVisitView.setOnClickListener(this);
		postImgPlus = (ImageView) findViewById(R.id.post_img_plus);
		postImgPlus.setOnClickListener(this);
		imgListLayout = (LinearLayout) findViewById(R.id.img_list_layout);
		clipLayout = findViewById(R.id.img_clip_layout);
		clipImageView = (ClipSquareImageView) findViewById(R.id.img_clip_square);
		findViewById(R.id.doneBtn).setOnClickListener(this);
		myScopeLayout = (LinearLayout) findViewById(R.id.profile_scope_layout);
		inviteLayout = (LinearLayout) findViewById(R.id.invite_layout);
		// 初始化界面
		if (TYPE_ARTICLE.equals(currType)) {
			addVisitView.setVisibility(View.GONE);
			addTypeView.setVisibility(View.VISIBLE);
			etTitle.setHint(this.getString(R.string.hint_article_title));
			etContent.setHint(this.getString(R.string.hint_article_content));
		} else if (TYPE_ASK.equals(currType)) {
			addVisitView.setVisibility(View.VISIBLE);
			addTypeView.setVisibility(View.GONE);
			etTitle.setHint(this.getString(R.string.hint_ask_title));
			etContent.setHint(this.getString(R.string.hint_ask_content));
		}
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtRight = (TextView) titlebarView
				.findViewById(R.id.titletxt_right_act);
		// The right title text acts as the publish button, labelled with currTag.
		titleTxtRight.setVisibility(View.VISIBLE);
		titleTxtRight.setTextColor(Color.WHITE);
		titleTxtCenter.setText(currTitle);
		titleTxtRight.setText(currTag);

		titleTxtRight.setOnClickListener(this);
		titleBtnLeft.setOnClickListener(this);
		LogUtil.d("BaseActivity", "initTitlebar complete");
	}

	/** 判断标签是否已经选中 **/
	private boolean isChecked(String s) {
		// Linear search of the confirmed tags, used to pre-mark cells when the tag dialog is
		// rebuilt.
		boolean checked = false;
		for (String curr : myTagList) {
			if (s.equals(curr)) {
				checked = true;
				break;
			}
		}
		return checked;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 拍照 **/
		if (requestCode == RESULT_TAKE_CAMEAR && resultCode == RESULT_OK) {
			try {
				if (photoPickImage == null) {
					showToast("图片加载失败");
				} else {
					Bitmap bmp = BitmapUtil.compressFile(this,
							photoPickImage.getTempUrl(),
							photoPickImage.getTempUrl());
					if (bmp != null) {
						// photoCount is raised before an article image is clipped, so it counts
						// the shot even if the clip is never confirmed.
						photoCount++;
						if (TYPE_ARTICLE.equals(currType)) {
							clipImage(bmp, photoPickImage);
						} else {
							putImage(bmp, photoPickImage);
						}
					} else {
						showToast("图片加载失败");
					}
				}
			} catch (Exception e) {
				LogUtil.e("BaseActivity", "图片选取失败", e);
				showToast("图片加载失败");
			}
		} else if (requestCode == RESULT_INVITE_ANSWER && data != null) {
			inviteLayout.removeAllViews();
			inviteList = new ArrayList<FriendItem>(0);
			try {
				// The "param" extra carries a JSON array of FriendItem; if parsing throws, the
				// exception is only printed and the invite row stays empty.
				String param = data.getExtras().getString("param");
				Type type = new TypeToken<List<FriendItem>>() {
				}.getType();
				inviteList = gson.fromJson(param, type);
				for (FriendItem friend : inviteList) {
					View v = inflater.inflate(R.layout.item_scope_single, null);
					TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
					tv.setText(friend.getNickname());
					inviteLayout.addView(v);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == RESULT_TAKE_MULT) {
			if (resultCode == RESULT_OK) {
				Handler handler = new Handler();
				/** 通过主线程Handler延后处理多图结果 **/
				handler.post(new Runnable() {
					@Override
					public void run() {
						multiSetImage();
					}
				});
			}
		}
	}

	/** 处理多图返回结果 **/
	protected void multiSetImage() {
		// 开始时清除
		int index = 0;
		// First pass keeps camera shots and removes every album image's view. Views sit in list
		// order, so index counts the camera shots kept so far: for [camera, album, album, camera]
		// the two album views are both removed at position 1, each removal shifting the next view
		// into that slot.
		List<PickImage> photoList = new ArrayList<PickImage>();
		for (PickImage pic : currPickImgList) {
			if (pic.getSourceUrl() == null) {
				index++;
				photoList.add(pic);
			} else {
				imgListLayout.removeViewAt(index);
			}
		}
		currPickImgList.clear();
		for (PickImage pic : photoList) {
			currPickImgList.add(pic);
		}

		// 然后再处理获得的新的照片
		for (String filePath : MyAdapter.mSelectedImage) {
			try {
				// Paths ending in .mp4, .3gp or .avi are skipped with a toast instead of being
				// compressed.
				if (filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".avi")) {
					showToast("请不要选取视频文件");
				} else {
					PickImage currPickImage = new PickImage();
					currPickImage.setTempUrl(TEMP_DIR + File.separator
							+ System.currentTimeMillis() + ".jpg");
					currPickImage.setSourceUrl(filePath);
					Bitmap bmp = BitmapUtil.compressFile(this, filePath,
							currPickImage.getTempUrl());
					if (bmp != null) {
						if (TYPE_ARTICLE.equals(currType)) {
							clipImage(bmp, currPickImage);
						} else {
							putImage(bmp, currPickImage);
						}

					} else {
						showToast("图片选取失败");
					}
				}
			} catch (Exception e) {
				LogUtil.e("BaseActivity", "图片选取失败", e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 裁切确定按钮 **/
		case R.id.doneBtn:
			// Confirms the clip: the clipped bitmap is saved over the pending image's temp file
			// and added only if saving succeeds; on failure the clip view stays open.
			Bitmap bitmap = clipImageView.clip();
			boolean saveBitmapSuccess = BitmapUtil.saveBitmap(bitmap, clipPickImage.getTempUrl(), 360.0);
			if (saveBitmapSuccess) {
				putImage(bitmap, clipPickImage);
				clipLayout.setVisibility(View.GONE);
			} else {
				showToast("图片保存失败");
			}
			break;
		/** 选取图片 **/
		case R.id.post_img_plus:
			startPickImage();
			break;
		/** 添加邀请回答 **/
		case R.id.add_visit_layout:
			inviteToAnswer();
			break;
		/** 添加标签按钮 **/
		case R.id.add_tag_layout:
			showScopeDiolog();
			break;
		/** 添加分类按钮 **/
		case R.id.add_type_layout:
			initWheelView();
			mWheelDialog.show();
			break;
		/** 返回按钮 **/
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		/** 拍照 **/
		case R.id.btn_profile_avatar_photo:
			pickPhoto(0);
			break;
		/** 从相册中选择 **/
		case R.id.btn_profile_avatar_select_from_album:
			pickPhoto(1);
			break;
		/** 取消 **/
		case R.id.btn_profile_avatar_cancel:
			mAvatarDialog.dismiss();
			break;
		/** 标签-取消 **/
		case R.id.scope_dialog_cancal:
			scopeDialog.dismiss();
			break;
		/** 标签-确定 **/
		case R.id.scope_dialog_done:
			refreshMyScope(tempTagList);
			scopeDialog.dismiss();
			break;
		/** 分类-取消 **/
		case R.id.btn_profile_wheelview_cancal:
			mWheelDialog.dismiss();
			break;
		/** 分类-确定 **/
		case R.id.btn_profile_wheelview_ok:
			// Wheel position 2 maps to type 5, and any other position p to p + 1, so position 0
			// gives 1 and position 1 gives 2.
			int index = wheelProvice.getCurrentItem();
			if (index == 2) {
				currArtType = 5;
			} else {
				currArtType = index + 1;
			}
			try {
				// If the position is outside ART_TYPES, the label and type fall back to their
				// defaults ("添加分类" and 2).
				addArtTypeTv.setText(ART_TYPES[index]);
			} catch (Exception e) {
				addArtTypeTv.setText("添加分类");
				currArtType = 2;
			}
			mWheelDialog.dismiss();
			break;
		/** 发布文章，问答 **/
		case R.id.titletxt_right_act:
			publish();
			break;
		default:
			break;
		}
	}

	/** 邀请回答 **/
	private void inviteToAnswer() {
		// Already invited ids are passed comma-terminated, for example "3,7," for users 3 and 7,
		// so the friend list can show them as selected.
		Intent intent = new Intent(this, FollowListActivity.class);
		if (inviteList != null && inviteList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (FriendItem item : inviteList) {
				sb.append(item.getUser_id()).append(",");
			}
			intent.putExtra("ids", sb.toString());
		}
		startActivityForResult(intent, RESULT_INVITE_ANSWER);
	}

	/** 显示ProgressDialog **/
	private void showProgressDialog(String msg) {
		// The loading dialog is created once and reused; later calls only replace its title text,
		// which is how upload progress is shown.
		if (progressDialog == null) {
			DialogParam param = new DialogParam(this, msg, false);
			progressDialog = DialogUtil.createLoadingDialog(param);
		} else {
			try {
				TextView tv = (TextView) progressDialog
						.findViewById(R.id.dialog_loading_title);
				tv.setText(msg);
			} catch (Exception e) {
				showToast("失败了:" + e.getMessage());
			}
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving with any entered data asks for confirmation through a dialog created on first
		// use; an empty form leaves at once.
		if (!isPostEmpty()) {
			if (exitConfirmDialog == null) {
				initExitConfirmDialog();
			}
			exitConfirmDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	/** 判断是否有输入信息 **/
	private boolean isPostEmpty() {
		// The form counts as non-empty as soon as one of title, content, images, tags or invites
		// has something in it.
		boolean isEmpty = true;

		String title = etTitle.getText().toString().trim();
		String content = etContent.getText().toString().trim();

		if (!TextUtils.isEmpty(title)) {
			isEmpty = false;
		} else if (!TextUtils.isEmpty(content)) {
			isEmpty = false;
		} else if (currPickImgList.size() > 0){
			isEmpty = false;
		} else if (myTagList != null && myTagList.size() > 0) {
			isEmpty = false;
		} else if (inviteList != null && inviteList.size() > 0) {
			isEmpty = false;
		}
		return isEmpty;
	}

	/** 初始化退出确认Dialog **/
	private void initExitConfirmDialog() {
		// The message embeds currTag, so it reads differently for articles and questions.
		DialogParam param = new DialogParam(this, "尚未" + currTag + ",你确定要退出吗?", true);
		param.setOkBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitConfirmDialog.dismiss();
				finish();
			}
		});
		param.setCancelBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitConfirmDialog.dismiss();
			}
		});
		exitConfirmDialog = DialogUtil.createConfirmDialog(param);
	}

	/**
	 * 发表提问与文章
	 * */
	private void publish() {
		// isPublishing is only set true in the request's onStart, so while a request is running
		// further taps do nothing.
		if (!isPublishing) {
			// Emptiness of the title is checked on the replaceEnter result, while the "title"
			// field sent below is built from the field text as typed.
			String title = MyTextUtils.replaceEnter(etTitle.getText()
					.toString());
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showToast(String.valueOf(etTitle.getHint()));
			} else if (TextUtils.isEmpty(content)) {
				showToast(String.valueOf(etContent.getHint()));
			} else if (maxImageCount == 1 && currPickImgList.size() < maxImageCount) {
				showToast("请为您的文章添加一张图片");
				if (mAvatarDialog == null) {
					initAvatarDialog();
				}
				mAvatarDialog.show();
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("client", "android");
				params.addBodyParameter("androidVersion",
						String.valueOf(V3IndexActivity.vCode));
				params.addBodyParameter("userId",
						String.valueOf(account.getUser_id()));
				params.addBodyParameter("UUID", account.getUUID());
				params.addBodyParameter("title",
						String.valueOf(etTitle.getText()));
				params.addBodyParameter("content",
						String.valueOf(etContent.getText()));
				params.addBodyParameter("type",
						String.valueOf(currArtType));
				// Build.MODEL is sent as the device name unless it is empty or all digits, in
				// which case a generic label is sent.
				String fromDevice = Build.MODEL;
				if (TextUtils.isEmpty(fromDevice) || CheckUtil.isAllNumber(fromDevice)) {
					fromDevice = "Android端";
				}
				params.addBodyParameter("from_device",
						fromDevice);
				// Tags are joined with commas and no trailing comma: ["a", "b", "c"] becomes
				// "a,b,c".
				if (myTagList != null && myTagList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					int x = 1;
					for (String t : myTagList) {
						sb.append(t);
						if (x < myTagList.size()) {
							sb.append(",");
						}
						x++;
					}
					params.addBodyParameter("tags",
							sb.toString());
				}
				int c = 1;
				// Images are attached as files named img1, img2 and so on, in currPickImgList
				// order, using the compressed or clipped temp copies.
				for (PickImage pic : currPickImgList) {
					params.addBodyParameter("img" + (c++), new File(pic.getTempUrl()));
				}
				if (inviteList != null && inviteList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					int y = 1;
					for (FriendItem fi : inviteList) {
						sb.append(fi.getUser_id());
						if (y < inviteList.size()) {
							sb.append(",");
						}
						y++;
					}
					params.addBodyParameter("inviteIds", sb.toString());
				}

				// The constructor argument sets the connection timeout used for this upload, given
				// in milliseconds.
				HttpUtils http = new HttpUtils(10000);
				http.configCookieStore(preferencesCookieStore);
				http.send(HttpRequest.HttpMethod.POST, mPublishUrl, params,
						new RequestCallBack<String>() {
					@Override
					public void onStart() {
						isPublishing = true;
						LogUtil.d("BaseActivity", "正在连接服务器...");
						showProgressDialog("正在" + currTitle + "...0%");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							LogUtil.d("BaseActivity", "upload: " + current + "/"
									+ total);
							// Upload progress is turned into a whole percent; 512 of 2048 bytes
							// gives 0.25 * 100 = 25.
							int percent = (int) ((current / (float) total) * 100);
							LogUtil.d("BaseActivity", "已完成:percent: " + percent);
							showProgressDialog("正在" + currTitle + "..."
									+ percent + "%");
						} else {
							LogUtil.d("BaseActivity", "reply: " + current + "/"
									+ total);
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						LogUtil.d("BaseActivity",
								"reply: " + responseInfo.result);
						ResponseBaseEntity re = new Gson().fromJson(
								responseInfo.result,
								ResponseBaseEntity.class);
						// On success the matching list-refresh flag is stored in shared
						// preferences, temp files are removed and the screen closes; otherwise the
						// server's message is shown and the form stays as it is.
						if (re.isSuccess()) {
							showToast(currTag + "成功");
							if (TYPE_ARTICLE.equals(currType)) {
								/** 刷新文章列表 **/
								SharedPreferencesUtil.setParam(
										PostArticleAskActivity.this,
										"NEED_REFRESH_ART_LIST", true);
							} else if (TYPE_ASK.equals(currType)) {
								/** 刷新问答列表 **/
								SharedPreferencesUtil.setParam(
										PostArticleAskActivity.this,
										"NEED_REFRESH_ASK_LIST", true);
							}
							deleteTempFiles();
							finish();
						} else {
							showTopTip(true, re.getMessage(), true);
						}
						// Reached on both branches, so the loading dialog is closed and publishing
						// is re-enabled even after a server-side rejection.
						progressDialog.dismiss();
						isPublishing = false;
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtil.d("BaseActivity", msg);
						// Network failure keeps every input so the user can try again.
						showTopTip(true, currTag + "失败", true);
						progressDialog.dismiss();
						isPublishing = false;
					}
				});
			}
		}
	}

	/** 删除所有临时文件 **/
	private void deleteTempFiles() {
		try {
			// Deletes every file directly inside TEMP_DIR, not only this screen's images; any
			// exception, including a null listing, is caught and printed.
			File dir = new File(TEMP_DIR);
			if (dir.exists()) {
				for (File f : dir.listFiles()) {
					if (f.delete()) {
						LogUtil.i("BaseActivity", "文件删除成功:" + f.getPath());
					} else {
						LogUtil.e("BaseActivity", "文件删除失败:" + f.getPath());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temp files are cleared whenever the screen is destroyed, whether or not it published.
		deleteTempFiles();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The image source dialog is dismissed when the screen is paused.
		if (mAvatarDialog != null) {
			mAvatarDialog.dismiss();
		}
	}

	/** 选择照片 **/
	private void pickPhoto(int type) {
		// Type 0 opens the camera and anything else opens the album grid.
		if (type == 0) {
			try {
				photoPickImage = new PickImage();
				photoPickImage.setTempUrl(TEMP_DIR + File.separator
						+ System.currentTimeMillis() + ".jpg");
				Intent cameraIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// The "output" extra tells the camera app to write the full image to the temp
				// file, which onActivityResult then reads by path.
				cameraIntent.putExtra(
						"output",
						Uri.fromFile(new File(photoPickImage.getTempUrl())));
				startActivityForResult(cameraIntent, RESULT_TAKE_CAMEAR);
			} catch (ActivityNotFoundException ae) {
				showToast("没有找到相机程序");
				ae.printStackTrace();
			} catch (Exception e) {
				showToast("打开相机失败");
				e.printStackTrace();
			}
		} else {
			pickImgFromGrid();
		}
	}

	/**
	 * 从相册网格中选取图片
	 * **/
	private void pickImgFromGrid() {
		// The album may add up to maxImageCount minus the camera shots, because album picks are
		// always re-applied as a whole; for a question with two camera shots, 6 - 2 = 4.
		SelectPicActivity.ALLOW_MAX = maxImageCount - photoCount;
		Intent intent = new Intent(this, SelectPicActivity.class);
		startActivityForResult(intent, RESULT_TAKE_MULT);
	}

	/**
	 * Rebuilds the confirmed tag row from arr; myTagList is replaced only when the two lists
	 * differ in content or order, and since arr is tempTagList, clearing myTagList does not empty
	 * it.
	 */
	private void refreshMyScope(List<String> arr) {
		myScopeLayout.removeAllViews();
		boolean isChanged = false;
		if (!arr.equals(myTagList)) {
			myTagList.clear();
			isChanged = true;
		}
		for (String s : arr) {
			View v = inflater.inflate(R.layout.item_scope_single, null);
			TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
			tv.setText(s);
			if (isChanged) {
				myTagList.add(s);
			}
			myScopeLayout.addView(v);
		}
	}

	/**
	 * 刷新所有已选和热门标签
	 * **/
	private void refreshScopeList() {
		// Rebuilds the selectable cells and seeds tempTagList from the confirmed tags, so changes
		// made in the dialog stay temporary until its done button copies them back.
		scopeGroup.removeAllViews();
		tempTagList.clear();
		for (String s : myTagList) {
			tempTagList.add(s);
		}
		for (ScopeItem si : scopeList) {
			View v = inflater.inflate(R.layout.item_scope_grid, null);
			v.setLayoutParams(scopeItemLp);
			TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
			tv.setOnClickListener(new MyScopeItemClickListener());
			// The content description "1" or "0" records each cell's selected state, which
			// MyScopeItemClickListener reads and flips.
			if (isChecked(si.getScope_name())) {
				tv.setContentDescription("1");
				tv.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
				tv.setTextColor(Color.WHITE);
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
	 * Shows the clip view for an article image and keeps the image pending in clipPickImage until
	 * doneBtn is tapped.
	 */
	private void clipImage(Bitmap bmp, PickImage currPickImage) {
		clipLayout.setVisibility(View.VISIBLE);
		clipImageView.setIniting(false);
		clipImageView.setImageBitmap(bmp);
		clipPickImage = currPickImage;
	}

	/**
	 * 将选中的图片添加到界面
	 * **/
	private void putImage(Bitmap bmp, final PickImage currPickImage) {
		// Once maxImageCount images are held, further images are dropped without a message.
		if (currPickImgList.size() < maxImageCount) {
			currPickImgList.add(currPickImage);
			
			int count = imgListLayout.getChildCount();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every thumbnail gets the same square size and margin from dimension resources.
			int mr = (int) getResources().getDimension(R.dimen.x6);
			int size = (int) getResources().getDimension(R.dimen.v3_post_img_size);
			lp.setMargins(mr, mr, mr, mr);
			lp.width = size;
			lp.height = size;
			ImageView img = new ImageView(this);
			img.setLayoutParams(lp);
			img.setImageBitmap(bmp);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			/********** 点击图片, 打开图片浏览界面 **********/
			MyImageClickListener listener = new MyImageClickListener(
					currPickImage.getTempUrl());
			img.setOnClickListener(listener);
			/** 长按进行删除 **/
			img.setLongClickable(true);
			img.setOnLongClickListener(listener);
			// The temp path stored here is what deleteImage uses to find this view again.
			img.setContentDescription(currPickImage.getTempUrl());
			// Each thumbnail is inserted before the last child, so images stay in the order they
			// were added.
			imgListLayout.addView(img, count - 1);
		}
		
	}

	/** 初始化可选择标签对话框 **/
	private void showScopeDiolog() {
		// The dialog view is built once; the tag list is fetched from the server on first use
		// (type 1 for articles, 0 for questions) and only redrawn afterwards.
		if (scopeDialog == null) {
			View dialogView = getLayoutInflater().inflate(
					R.layout.mz_scope_dialog, null);
			dialogView.findViewById(R.id.scope_dialog_cancal)
					.setOnClickListener(this);
			dialogView.findViewById(R.id.scope_dialog_done)
					.setOnClickListener(this);
			scopeGroup = (FlowLayout) dialogView
					.findViewById(R.id.scope_dialog_group);
			scopeDialog = DialogUtil.createBottomDialog(dialogView, this);
		}
		scopeDialog.show();
		if (scopeList == null || scopeList.size() == 0) {
			if (TYPE_ARTICLE.equals(currType)) {
				getScopeList(1);
			} else if (TYPE_ASK.equals(currType)) {
				getScopeList(0);
			}
		} else {
			refreshScopeList();
		}
	}

	/**
	 * 从后台获取标签列表
	 * 
	 * @param type
	 *            类型
	 * */
	private void getScopeList(int type) {
		// Requests the selectable tags with the account's id and UUID.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				String.valueOf(account.getUser_id()));
		params.addQueryStringParameter("UUID", account.getUUID());
		params.addQueryStringParameter("type", String.valueOf(type));

		HttpUtils http = new HttpUtils();
		// GET responses are cached for 60 * 60 * 1000 ms, one hour.
		http.configCurrentHttpCacheExpiry(60 * 60 * 1000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.learnsite.example/v3/getScopeList/",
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
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// A response arriving after the screen started finishing is ignored.
						if (!isFinishing()) {
							LogUtil.d("BaseActivity",
									"JSON--->" + responseInfo.result);
							ResponseScopeEntity re = new Gson().fromJson(
									responseInfo.result,
									ResponseScopeEntity.class);
							if (re.isSuccess()) {
								srcList = re.getData().getList();
								scopeList = new ArrayList<ScopeItem>(0);
								// Tags with a name already in scopeList are skipped, so duplicate
								// names from the server appear once.
								for (ScopeItem src : srcList) {
									if (!isHave(src)) {
										scopeList.add(src);
									}
								}
								refreshScopeList();
							} else {
								showTopTip(true, String.valueOf(re.getMessage()), true);
							}
						}
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						showTopTip(true, "数据加载失败", true);
						// On failure the tag dialog is closed, and since scopeList stays empty the
						// next open fetches again.
						scopeDialog.dismiss();
					}
				});
	}

	/** 判断是否已经存在列表中 **/
	private boolean isHave(ScopeItem item) {
		// Compares by scope name only, against the list being built.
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
	 * 选择图片,未达上限时弹出选择框
	 */
	private void startPickImage() {
		// The limit is tested against every child of imgListLayout, not only the thumbnails.
		if (imgListLayout.getChildCount() > maxImageCount) {
			showToast("最多只能添加" + maxImageCount + "张图片");
		} else {
			if (mAvatarDialog == null) {
				initAvatarDialog();
			}
			mAvatarDialog.show();
		}
	}

	/** 创建分类弹出框 **/
	private void initWheelView() {
		// A new wheel dialog is built on each tap; the selection is restored from currArtType, so
		// type 5 shows position 2 and the default type 2 shows position 1.
		View view = inflater.inflate(R.layout.mz_wheel_dialog_publish_type,
				null);
		/** 取消 **/
		view.findViewById(R.id.btn_profile_wheelview_cancal)
				.setOnClickListener(this);
		/** 确定 **/
		view.findViewById(R.id.btn_profile_wheelview_ok).setOnClickListener(
				this);
		wheelProvice = (WheelView) view
				.findViewById(R.id.wheel_profile_provice);
		wheelProvice.setDrawShadows(false);
		wheelProvice.setVisibleItems(3);
		wheelProvice.setViewAdapter(new ArrayWheelAdapter<String>(this,
				ART_TYPES));

		/** 初始化选中项 **/
		try {
			if (currArtType == 5) {
				wheelProvice.setCurrentItem(2);
			} else {
				wheelProvice.setCurrentItem(currArtType - 1);
			}
		} catch (Exception e) {
		}
		mWheelDialog = DialogUtil.createBottomDialog(view, this);
		mWheelDialog.setCanceledOnTouchOutside(true);
	}

	/** 选中的图片信息实例 **/
	private class PickImage {
		private String tempUrl;
		private String sourceUrl;

		public String getTempUrl() {
			return tempUrl;
		}

		public void setTempUrl(String tempUrl) {
			this.tempUrl = tempUrl;
		}

		public String getSourceUrl() {
			return sourceUrl;
		}

		public void setSourceUrl(String sourceUrl) {
			this.sourceUrl = sourceUrl;
		}

	}

	/** 标签选中结果结构实例 **/
	private class MyScopeItemClickListener implements View.OnClickListener {
		/**
		 * Toggles a tag cell in the dialog and updates tempTagList; unselecting is always allowed,
		 * while selecting a fourth tag is refused.
		 */
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			/** 如果已经选中的话 **/
			if ("1".equals(tv.getContentDescription())) {
				tv.setContentDescription("0");
				tv.setBackgroundResource(R.drawable.bg_corner_b8_2dp);
				tv.setTextColor(Color.parseColor("#666666"));
				tempTagList.remove(String.valueOf(tv.getText()));
				/** 如果数量已经超过三个 **/
			} else if (tempTagList.size() >= 3) {
				showToast("只能选择3个标签哦");
				/** 小于三个则放行 **/
			} else {
				tv.setContentDescription("1");
				tv.setBackgroundResource(R.drawable.bg_corner_blue_2dp);
				tv.setTextColor(Color.WHITE);
				tempTagList.add(String.valueOf(tv.getText()));
			}
		}

	}

	/** 添加图片的点击事件 **/
	private class MyImageClickListener implements View.OnClickListener,
			View.OnLongClickListener {
		private String path;

		public MyImageClickListener(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// Opens the viewer on every current image in list order as file URIs, starting at the
			// tapped one; with temp paths [a, b, c] and b tapped, the position sent is 1.
			String[] imgs = new String[currPickImgList.size()];
			int index = 0;
			for (int i = 0; i < currPickImgList.size(); i++) {
				String s = currPickImgList.get(i).getTempUrl();
				if (!TextUtils.isEmpty(s) && s.equals(path) && index == 0) {
					index = i;
				}
				imgs[i] = "file://" + s;
			}
			Intent intent = new Intent(PostArticleAskActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("com.bridalia.app.v3.IMAGES", imgs);
			intent.putExtra("com.bridalia.app.v3.IMAGE_POSITION", index);
			intent.setAction("IMAGE_DISPLAY");
			startActivity(intent);
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press asks before deleting and returns true so the press is consumed.
			showDelConfirmDialog(path);
			return true;
		}

	}

}
