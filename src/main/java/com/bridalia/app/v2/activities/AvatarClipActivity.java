/*
 * Takes the user from shooting or picking a photo to an avatar change on the server. onCreate
 * launches the camera or gallery, onActivityResult loads the image into the square clip view, and
 * the title-bar “完成” button clips, saves and uploads it. Both sources end up in the same fixed
 * sourceFile, so later steps read only that path. The uploading flag and the disabled right button
 * stop a second upload from starting while one is running, and every failure or back press ends
 * the screen through cancel().
 */
package com.bridalia.app.v2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.http.ServerHostV4;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.clipsquare.lib.ClipSquareImageView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像裁剪：按 extra "type"（0 拍照，1 相册）取得图片，在方框内裁剪，点“完成”后保存为 360 像素以内的 JPEG，
 * 上传到 /v4/updateAvatar/（文件字段 avatar），成功后把返回的 data.avatar 存入当前账号，
 * 以 RESULT_OK 返回，并在 extra "path" 中带上裁剪图的本地路径。取消或失败返回 RESULT_CANCELED。
 */
public class AvatarClipActivity extends BaseActivity {

	public static final int TYPE_CAMERA = 0;
	public static final int TYPE_ALBUM = 1;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** 裁剪图长边的最大像素 */
	private static final double AVATAR_SIZE = 360.0;

	private ClipSquareImageView clipImageView;
	private File sourceFile;
	/**
	 * True from the start of a post until xUtils calls onFinished.
	 */
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_clip);
		super.init();
		// Falls back to the internal cache when external storage is unavailable and
		// getExternalCacheDir returns null.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The fixed name lets a recreated instance rebuild the same path and still find the photo
		// the camera wrote.
		sourceFile = new File(dir, "avatar_source.jpg");
		// Launches the picker only on first creation; after recreation the pending result arrives
		// in onActivityResult, so no second picker opens.
		if (savedInstanceState == null) {
			// A missing extra falls back to the camera.
			pickPicture(getIntent().getIntExtra("type", TYPE_CAMERA));
		}
	}

	private void pickPicture(int type) {
		try {
			if (type == TYPE_ALBUM) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image into sourceFile, so the camera result needs no
				// data intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceFile));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} catch (ActivityNotFoundException e) {
			showToast(type == TYPE_ALBUM ? "没有找到相册程序" : "没有找到相机程序");
			cancel();
		} catch (Exception e) {
			LogUtil.e(TAG, "打开图片来源失败", e);
			showToast("打开图片失败");
			cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Covers a user cancel in the camera or gallery as well as any other non-OK result.
		if (resultCode != RESULT_OK) {
			cancel();
			return;
		}
		if (requestCode == REQUEST_ALBUM) {
			// Gallery results arrive as a content Uri and are copied into sourceFile, so both
			// sources share the load step below.
			if (data == null || data.getData() == null || !copyToSource(data.getData())) {
				showToast("图片加载失败");
				cancel();
				return;
			}
		}
		// Source and target are the same path; a null bitmap is treated as an unreadable image.
		Bitmap bmp = BitmapUtil.compressFile(this, sourceFile.getPath(), sourceFile.getPath());
		if (bmp == null) {
			showToast("图片加载失败");
			cancel();
			return;
		}
		clipImageView.setIniting(false);
		clipImageView.setImageBitmap(bmp);
	}

	/** 把相册返回的图片复制到 sourceFile */
	private boolean copyToSource(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			out = new FileOutputStream(sourceFile);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "读取相册图片失败", e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/** 裁剪、保存并上传 */
	private void clipAndUpload() {
		if (uploading) {
			return;
		}
		Bitmap bitmap = clipImageView.clip();
		// The timestamped name gives every attempt its own file, and this path is what the caller
		// receives in "path".
		final File avatarFile = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		// Returns before uploading is set, so the user can tap “完成” again.
		if (bitmap == null || !BitmapUtil.saveBitmap(bitmap, avatarFile.getPath(), AVATAR_SIZE)) {
			showToast("头像保存失败");
			return;
		}
		// Set only once the file exists, and cleared in onFinished whether the post succeeds,
		// fails or is cancelled.
		uploading = true;
		titleTxtRight.setEnabled(false);
		RequestParams params = new RequestParams(ServerHostV4.UPDATE_AVATAR);
		params.setMultipart(true);
		params.addBodyParameter("client", "android");
		params.addBodyParameter("vno", "4.2.0");
		params.addBodyParameter("avatar", avatarFile);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A missing data object gives an empty string, so the check below fails
					// instead of throwing.
					String avatar = json.optJSONObject("data") == null ? "" : json.optJSONObject("data").optString("avatar");
					// Both conditions must hold: success true with an empty avatar still counts as
					// a failure.
					if (json.optBoolean("success") && avatar.length() > 0) {
						V4AccountUtil.updateAvatar(AvatarClipActivity.this, avatar);
						Intent intent = new Intent();
						intent.putExtra("path", avatarFile.getPath());
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
					String msg = json.optString("message");
					// Shows the server's message when it sent one, otherwise a generic failure
					// text.
					showToast(msg.length() > 0 ? msg : "头像上传失败");
				} catch (Exception e) {
					LogUtil.e(TAG, "头像上传结果解析失败:" + result, e);
					showToast("头像上传失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(TAG, "头像上传失败", ex);
				showToast("头像上传失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				uploading = false;
				titleTxtRight.setEnabled(true);
			}
		});
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The left button cancels; the right text starts the clip and upload.
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			cancel();
			break;
		case R.id.titletxt_right_act:
			clipAndUpload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_CANCELED, even while an upload is running.
		cancel();
	}

	@Override
	protected void initTitlebar() {
		// Runs from init() before initComponent and must set titleTxtRight, because clipAndUpload
		// disables and re-enables it.
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
		titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
		titleTxtCenter.setText("裁剪头像");
		titleTxtRight.setText("完成");
		titleTxtRight.setVisibility(View.VISIBLE);
		titleBtnLeft.setOnClickListener(this);
		titleTxtRight.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		// Looked up in onCreate before pickPicture runs, so the view exists by the time any picker
		// result arrives.
		clipImageView = (ClipSquareImageView) findViewById(R.id.img_clip_square);
	}
}
