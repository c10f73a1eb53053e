/*
 * Screen for replying to a one-to-one service: the user types text, picks photos, and submits. The
 * picked photos go up in one multipart upload. Each returned URL is paired in order with a queued
 * local path and inserted into the editor as an ImageSpan, which shows a scaled bitmap while the
 * underlying text is an HTML img paragraph. Submitting posts the editor's text, markup included,
 * through the base class request flow. On success it sets V4OneToOneActivity's refresh flag and
 * closes. A layout listener sizes a blank view to the height the keyboard covers.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.bean.ImageBean;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResImages;
import com.bridalia.app.v4.photoselector.model.PhotoModel;
import com.bridalia.app.v4.photoselector.ui.PhotoSelectorActivity;
import com.bridalia.app.v4.photoselector.util.CommonUtils;
import com.bridalia.app.v4.utils.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className 回复1V1问题
 */
public class V4OneToOneReplyActivity extends BaseActivityV4 {

	private View blank;
	private EditText et_content;
	private ImageView iv_add_image, iv_camera;
	/**
	 * Created by the first showProgressDialog call and reused after that; the upload callbacks
	 * dismiss it.
	 */
	private Dialog progressDialog;
	/**
	 * Request type sent through requestData and handed back to onRequestSuccess; it is the only
	 * type either method acts on.
	 */
	private static final int POST = 2;
	public static final int REQUEST_PHOTO = 0;
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Queue of selected photos in selection order: onActivityResult fills it and onSuccess uses it
	 * from the front as URLs come back.
	 */
	private List<ImageBean> imageBeans = new ArrayList<>();

	/**
	 * Read from the intent extra; it is null if the extra is absent, and it is sent as coach_id.
	 */
	private String service_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_to_one_reply);

		service_id = getIntent().getStringExtra("service_id");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘弹出时,界面调整大小
		init();
	}

	private void addImageSpan(String path, String url) {
		Bitmap bitmap = small(BitmapFactory.decodeFile(path));
		ImageSpan span = new ImageSpan(this, bitmap);
		String tempUrl = "<p><img src=\"" + url + "\"/></p>";
		SpannableString spannableString = new SpannableString(tempUrl);
		// The span covers the whole HTML string, so the editor shows only the bitmap, but
		// getText().toString() still yields the markup.
		spannableString.setSpan(span, 0, tempUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int index = et_content.getSelectionStart();
		Editable editable = et_content.getEditableText();
		// This newline always goes at the end, before the length check. With "abc" and the cursor
		// at 3, the length becomes 4, so the image goes in at 3, giving "abc[img]\n\n" after the
		// closing newline.
		editable.append("\n");
		// A negative index means there is no selection.
		if (index < 0 || index >= editable.length()) {
			editable.append(spannableString);
		} else {
			editable.insert(index, spannableString);
		}
		editable.append("\n");
	}

	/**
	 * Scales to the screen width minus 32dp and keeps the aspect ratio. If 32dp is 96px on a
	 * 1080px screen, a 2000x1500 image becomes 984 wide and 984*1500/2000 = 738 high.
	 */
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		int setWidth = width - BitmapUtil.dip2px(this, 32); // 图片宽度为屏幕宽度减去32dp
		int setHeight = setWidth * bitmap.getHeight() / bitmap.getWidth();
		matrix.postScale(Float.valueOf(setWidth) / Float.valueOf(bitmap.getWidth()), Float.valueOf(setHeight) / Float.valueOf(bitmap.getHeight()));
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * The first call builds the dialog; later calls only retitle it, so progress updates reuse one
	 * dialog, and show() runs only when it is hidden.
	 */
	private void showProgressDialog(String msg) {
		if (progressDialog == null) {
			DialogParam dialogParam = new DialogParam(this, msg, false);
			progressDialog = DialogUtil.createLoadingDialog(dialogParam);
		} else {
			try {
				TextView tv = (TextView) progressDialog.findViewById(R.id.dialog_loading_title);
				tv.setText(msg);
			} catch (Exception e) {
				showToast("失败了:" + e.getMessage());
			}
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

    /***************************************************************************************
     *************************************************************************************** HTTP
     **********************************************************************************************/
	private void upload(RequestParams requestParams) {

		HttpUtil.upload(requestParams, "http://www.edu-site.example/v4/uploadImages/", new HttpUtil.UpLoadCallBack() {

			@Override
			public void onStart() {
				LogUtil.d(TAG, "正在连接服务器...");
				// The dialog opens at 0% before any bytes are reported.
				showProgressDialog("正在上传...0%");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					LogUtil.d(TAG, "upload: " + current + "/" + total);
					// Float division keeps the fraction: 512 of 2048 gives 25. A total of 0 makes
					// NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
					int percent = (int) ((float) current / total * 100);
					LogUtil.d(TAG, "已完成:percent: " + percent);
					showProgressDialog("上传中..." + percent + "%");
				} else {
					LogUtil.d(TAG, "reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "reply: " + responseInfo.result);
				V4ResImages v4ResImages = JSON.parseObject(responseInfo.result, V4ResImages.class);
				if (v4ResImages.isSuccess()) {
					try {
						// The images field is a JSON object string. Its values are matched to
						// queued beans by key iteration order.
						JSONObject jsonObject = new JSONObject(v4ResImages.getData().getImages());
						Iterator<String> it = jsonObject.keys();
						while (it.hasNext()) {
							// Extra URLs are dropped once the queue is empty. If fewer URLs
							// arrive, the leftover beans stay queued until the next selection
							// clears them.
							if (imageBeans.size() > 0) {
								ImageBean imageBean = imageBeans.get(0);
								imageBean.setUrl(jsonObject.getString(it.next()));
								addImageSpan(imageBean.getPath(), imageBean.getUrl());
								imageBeans.remove(0);
							} else {
								break;
							}
						}
					} catch (JSONException e) {
						// A parse error leaves the remaining beans unused. The dismiss below still
						// runs because it sits outside the try.
						e.printStackTrace();
					}
				} else {
					// The dialog is dismissed for server-reported failures as well as successes.
					showTopTip(true, v4ResImages.getMessage(), true);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(TAG, msg);
				showTopTip(true, "上传失败", true);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker produces no upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PHOTO:
					List<PhotoModel> list = CommonUtils.onActivityResult(this, requestCode, resultCode, data, requestCode);
					if (list != null) {
						RequestParams params = new RequestParams();
						// Clearing first keeps beans from an earlier selection from taking the new
						// URLs.
						imageBeans.clear();
						for (int i = 0; i < list.size(); i++) {
							PhotoModel model = list.get(i);
							// Parts are named image1, image2, and so on, one-based and in the same
							// order as imageBeans.
							params.addBodyParameter("image" + (i + 1),
									new File(model.getOriginalPath()));
							ImageBean imageBean = new ImageBean();
							imageBean.setPath(model.getOriginalPath());
							imageBeans.add(imageBean);
						}
						upload(params);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_add_image:
				CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, REQUEST_PHOTO);
				break;

			case R.id.titlebtn_left_act:
				onBackPressed();
				break;

			case R.id.titletxt_right_act:
				// Submits the reply text through the base class request flow.
				requestData(POST);
				break;
		}
	}

	@Override
	protected void requestData(int requestType) {

		switch (requestType) {
			case POST:
				// This uses org.xutils RequestParams because the base requestData takes that type,
				// unlike the lidroid type used by upload.
				org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://www.edu-site.example/v4/replyOneVOneService/");
				params.addBodyParameter("coach_id", service_id);
				// The text includes the img markup of every inserted image span.
				params.addBodyParameter("comment", et_content.getText().toString());
				super.requestData(params, requestType);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRequestSuccess(int requestType, String result) {

		switch (requestType) {
			case POST:
				V4ResBase v4ResBase = JSON.parseObject(result, V4ResBase.class);

				if (v4ResBase.isSuccess()) {
					showToast("提交成功!");
					finish();
					// Set after finish() so that V4OneToOneActivity sees a static flag asking it
					// to refresh.
					V4OneToOneActivity.isNeedRefresh = true;
				} else {
					showToast(v4ResBase.getMessage());
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRequestFailed(int requestType, Throwable exception) {
		// Reached for any transport failure of the submit request.
		showToast("提交失败!");
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.common_titlebar);

		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		// The center title is left empty; only the right action text is shown.
		titleTxtCenter.setText("");

		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		titleTxtRight.setText("提交");
		titleTxtRight.setVisibility(View.VISIBLE);

		findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
		titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
		titleTxtRight.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		et_content = (EditText) findViewById(R.id.et_content);
		iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		blank = findViewById(R.id.blank);

		iv_add_image.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		// Runs on every layout pass, so the spacer follows the keyboard as it opens and closes.
		et_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// 获取屏幕的高度
				int screenHeight = getWindow().getDecorView().getRootView().getHeight();
				// 计算键盘的高度
				int heightDifference = screenHeight - r.bottom;
				ViewGroup.LayoutParams layoutParams = blank.getLayoutParams();
				// Setting the params again triggers a relayout so the spacer pushes the content
				// above the keyboard.
				layoutParams.height = heightDifference;
				blank.setLayoutParams(layoutParams);
			}

		});
	}

}
