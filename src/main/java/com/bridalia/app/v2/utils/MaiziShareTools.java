/*
 * Sets up a share dialog anchored to the bottom of the screen, and writes a bitmap to a fixed file
 * on external storage for sharing. initShareDialog inflates the share layout, attaches the same
 * click listener to the cancel button and to the five share targets, and stretches the dialog
 * window to full width. saveShareImageToSDCard creates the folder if it is needed and returns the
 * fixed path.
 */
package com.bridalia.app.v2.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridalia.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 这是一个专门用在麦子学院APP内方便使用分享工具的工具支持类
 * 
 */
public class MaiziShareTools {

	// 填写上你的Mob管理后台的AppKey
	public final static String SHARE_MOB_APP_KEY = "YOUR_MOB_APP_KEY";
	// 分享图片时保存在sdcard的路径
	public static String SHARE_IMAGE_FOLDER_NAME = Environment
			.getExternalStorageDirectory() + "/bridalia";
	// 保存在sdcard上的文件名，文件的路径是：SHARE_IMAGE_FOLDER_NAME + SHARE_IMAGE_FILE_NAME
	public static String SHARE_IMAGE_FILE_NAME = "/bridalia_share.jpeg";

	/**
	 * 初始化分享窗
	 * 
	 * @param shareDialog
	 *            要初始化的分享窗口
	 * @param context
	 *            上下文
	 * @param layoutInflater
	 *            用于加载分享布局
	 * @param monitor
	 *            各按钮的点击监听器
	 */
	public static void initShareDialog(Dialog shareDialog, Context context,
			LayoutInflater layoutInflater, View.OnClickListener monitor) {
		// Inflated with a null parent because the view becomes the dialog's whole content; the
		// single listener has to tell the buttons apart by view id.
		View _DialogView = layoutInflater.inflate(R.layout.dialog_share, null);
		// 添加监听器
		_DialogView.findViewById(R.id.dialog_share_btn_cancel)
				.setOnClickListener(monitor);
		_DialogView.findViewById(R.id.share_to_wx).setOnClickListener(monitor);
		 _DialogView.findViewById(R.id.share_to_wx_circle).setOnClickListener(monitor);
		 _DialogView.findViewById(R.id.share_to_qzone).setOnClickListener(monitor);
		 _DialogView.findViewById(R.id.share_to_weibo).setOnClickListener(monitor);
		 _DialogView.findViewById(R.id.share_to_qq).setOnClickListener(monitor);
		// 将自定义好的xml显示在dialog上
		shareDialog.setContentView(_DialogView);
		// 排版：下排中，宽度撑满屏幕（对话框默认不撑满屏幕，只撑满包围他的布局宽度）
		Window dialogWindow = shareDialog.getWindow();// 获取该dialog的Window对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取属性对象
		dialogWindow.setGravity(Gravity.BOTTOM);//设置dialog显示在屏幕的位置 ，我这里是最底端显示
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);//设置到该dialog的Window对象上
		dialogWindow.setWindowAnimations(R.style.CustomDialogAnimation);
	}

	/***
	 * 函数：saveShareImageToSDCard 描述：保存分享的图片到sdcard上，文件已存在时不再写入
	 * 
	 * @param mybitmap
	 *            要保存的图片
	 * 
	 * @return 图片文件的路径
	 * */
	public static String saveShareImageToSDCard(Bitmap mybitmap) {
		File folder = new File(SHARE_IMAGE_FOLDER_NAME);
		// The file name starts with "/", so joining gives one separator, e.g. "<external
		// storage>/bridalia/bridalia_share.jpeg".
		File myCaptureFile = new File(SHARE_IMAGE_FOLDER_NAME,
				SHARE_IMAGE_FILE_NAME);
		// 返回给调用者的文件路径
		String filename = SHARE_IMAGE_FOLDER_NAME + SHARE_IMAGE_FILE_NAME;
		FileOutputStream out = null;
		try {
			if (!folder.exists()) {
				// The result of mkdirs is not checked; if the folder still cannot be written, the
				// stream below throws and the catch prints the error.
				folder.mkdirs();
			}
			// Because only a missing file is written, a later bitmap never replaces an existing
			// image until that file is deleted.
			if (!myCaptureFile.exists()) {
				out = new FileOutputStream(filename);
				if (out != null) {
					// Quality 100 requests the least JPEG compression.
					mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even when the write was skipped or failed, so callers cannot tell
		// from it whether the file holds this bitmap.
		return filename;
	}
}
