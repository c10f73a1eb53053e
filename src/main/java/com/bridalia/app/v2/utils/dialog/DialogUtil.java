/*
 * Builds dialogs from a DialogParam without showing them. Most builders inflate one shared
 * two-button layout through inflateCommon, then adjust it: they set text, hide a button, or append
 * rows to its content area through addLine or content. Every such view then goes through wrap,
 * which creates the Dialog, applies the cancelable flag and attaches the button listeners. The
 * loading builder uses its own layout but still goes through wrap. The two View-based builders
 * skip the shared layout and take a ready view. Callers own the returned Dialog and must call show
 * themselves.
 */
package com.bridalia.app.v2.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v4.activities.V4DownloadListActivity;

import java.util.List;
import java.util.Map;

/**
 * 对话框工厂：按 DialogParam 创建（不显示）各类对话框，由调用方 show。
 * 按钮没有设置监听时，点击只关闭对话框；设置了监听时由监听自己决定是否关闭。
 */
public class DialogUtil {

	/** 确认框：标题（可空）、内容、取消与确定 */
	public static Dialog createConfirmDialog(DialogParam param) {
		// The defaults apply only when the param leaves the button text empty; a caller's own text
		// always wins.
		View view = inflateCommon(param, "确定", "取消");
		return wrap(param, view, param.isCancelable());
	}

	/** 版本更新确认框：内容是多行更新说明，左对齐 */
	public static Dialog createConfirmDialogForUpdate(DialogParam param) {
		View view = inflateCommon(param, "立即更新", "以后再说");
		((TextView) view.findViewById(R.id.dialog_txt_msg)).setGravity(Gravity.LEFT);
		return wrap(param, view, param.isCancelable());
	}

	/** 只有一个确定按钮的消息框 */
	public static Dialog createMessageDialog(DialogParam param) {
		// Delegates entirely; nothing in this class shapes that dialog.
		return V4DialogUtil.createMessageDialog(param);
	}

	/** 加载中对话框，文字在 R.id.dialog_loading_title 中，可再修改 */
	public static Dialog createLoadingDialog(DialogParam param) {
		View view = LayoutInflater.from(param.getContext()).inflate(R.layout.v2_dialog_loading, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_loading_title);
		// A null message becomes an empty string, so the loading view never shows the text "null".
		title.setText(param.getMsg() == null ? "" : param.getMsg());
		return wrap(param, view, param.isCancelable());
	}

	/**
	 * 删除确认框。listener 不为空时多一行“同时删除本地文件”的勾选项：勾选图由 listener 切换，
	 * 初始为未勾选（contentDescription "0"）
	 */
	public static Dialog createDeleteDialog(DialogParam param, V4DownloadListActivity.OnDialogCheckedListener listener) {
		View view = inflateCommon(param, "删除", "取消");
		// Without a listener no row is added, and the dialog matches a plain confirm dialog with
		// delete and cancel buttons.
		if (listener != null) {
			Context ctx = param.getContext();
			LinearLayout row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv = new ImageView(ctx);
			iv.setImageResource(R.drawable.v4_check_normal);
			// The content description carries the checked state: "0" marks the starting, unchecked
			// image that the listener later swaps.
			iv.setContentDescription("0");
			TextView tv = new TextView(ctx);
			tv.setText("同时删除本地文件");
			// The 12 is in raw pixels, not dp, so the gap looks smaller on dense screens.
			tv.setPadding(12, 0, 0, 0);
			row.addView(iv);
			row.addView(tv);
			// The listener is handed the image before the row is clickable, so the first tap can
			// already change it.
			listener.setIvChecked(iv);
			row.setOnClickListener(listener);
			// Appended after the message, so the check row sits below the text inside the content
			// area.
			content(view).addView(row);
		}
		return wrap(param, view, param.isCancelable());
	}

	/**
	 * 领取任务结果：标题为任务名，内容为预计用时，下面逐行列出知识点；
	 * 取消键为“开始任务”，确定键为“稍后开始”
	 */
	public static Dialog createFetchTaskDialog(DialogParam param, List<String> knowledges) {
		View view = inflateCommon(param, "稍后开始", "开始任务");
		// inflateCommon already hid the message when it was empty, so only a non-empty message is
		// rewritten. For example, a message of 30 becomes "预计用时：30".
		if (!TextUtils.isEmpty(param.getMsg())) {
			((TextView) view.findViewById(R.id.dialog_txt_msg)).setText("预计用时：" + param.getMsg());
		}
		// A null list adds nothing. Each item becomes its own centered line, so ["A","B"] yields
		// "· A" then "· B".
		if (knowledges != null) {
			for (String item : knowledges) {
				addLine(view, "· " + item);
			}
		}
		return wrap(param, view, param.isCancelable());
	}

	/** 测试结果：标题为正确率，附答对/答错题数；按钮 id 为 dialog_btn_cancel / dialog_btn_ok */
	public static Dialog createResultDialog(DialogParam param, int right, int wrong) {
		View view = inflateCommon(param, "确定", "取消");
		// With right = 8 and wrong = 2 the extra line reads "答对 8 题，答错 2 题"; the title still comes
		// from the param.
		addLine(view, "答对 " + right + " 题，答错 " + wrong + " 题");
		return wrap(param, view, param.isCancelable());
	}

	/** 报到完成提示：只有确定键 */
	public static Dialog createReportDoneDialog(DialogParam param) {
		View view = inflateCommon(param, "我知道了", null);
		// inflateCommon hid an empty title, so making it visible again is needed for the fallback
		// text to show.
		if (TextUtils.isEmpty(param.getTitle())) {
			TextView title = (TextView) view.findViewById(R.id.dialog_txt_title);
			title.setText("报到成功");
			title.setVisibility(View.VISIBLE);
		}
		// The cancel button is hidden but still receives a listener in wrap; only the ok button
		// can be tapped.
		view.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
		return wrap(param, view, param.isCancelable());
	}

	/** 预约成功提示：显示 data 中的 date 与 time，只有一个按钮（取消键的文字与监听） */
	public static Dialog createAppointmentSuccessDialog(DialogParam param) {
		// The ok default is null, so without caller text that button shows no text until it is
		// hidden below.
		View view = inflateCommon(param, null, "我知道了");
		TextView title = (TextView) view.findViewById(R.id.dialog_txt_title);
		if (TextUtils.isEmpty(param.getTitle())) {
			title.setText("预约成功");
			title.setVisibility(View.VISIBLE);
		}
		Map<String, String> data = param.getData();
		if (data != null) {
			// Each key is checked on its own: a map with only "time" yields just the time line.
			// The date line always comes before the time line.
			if (data.get("date") != null) {
				addLine(view, "日期：" + data.get("date"));
			}
			if (data.get("time") != null) {
				addLine(view, "时间：" + data.get("time"));
			}
		}
		view.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
		return wrap(param, view, param.isCancelable());
	}

	/** 从屏幕底部滑出、撑满宽度的对话框，点外部可关闭 */
	public static Dialog createBottomDialog(View view, Context context) {
		// Takes no DialogParam, so there is no cancelable flag: back and outside touches both
		// close this dialog.
		Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// getWindow can return null; the window changes are skipped then, and the dialog uses the
		// style's default position and size.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// MATCH_PARENT width with bottom gravity makes the view span the screen edge to edge,
			// while its height follows the content.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.CustomDialogAnimation);
		}
		return dialog;
	}

	/** 居中显示给定布局的对话框，点外部可关闭 */
	public static Dialog createNormalDialog(View view, Context context) {
		// Same style as the bottom dialog, but the window is left untouched, so the style decides
		// size and position.
		Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 填好通用布局：标题为空时隐藏；按钮文字取参数，参数为空取默认文字；默认文字为 null 的按钮不设置
	 */
	private static View inflateCommon(DialogParam param, String defOk, String defCancel) {
		View view = LayoutInflater.from(param.getContext()).inflate(R.layout.v2_dialog_confirm, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_txt_title);
		// TextUtils.isEmpty treats null and "" alike, so both hide the view. Hiding it with GONE
		// removes its space from the layout.
		if (TextUtils.isEmpty(param.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(param.getTitle());
		}
		TextView msg = (TextView) view.findViewById(R.id.dialog_txt_msg);
		if (TextUtils.isEmpty(param.getMsg())) {
			msg.setVisibility(View.GONE);
		} else {
			msg.setText(param.getMsg());
		}
		Button ok = (Button) view.findViewById(R.id.dialog_btn_ok);
		// An empty caller text falls back to the default. When that default is null, setText
		// receives null and the button shows empty text; the caller then hides that button.
		ok.setText(TextUtils.isEmpty(param.getOkBtnStr()) ? defOk : param.getOkBtnStr());
		Button cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);
		cancel.setText(TextUtils.isEmpty(param.getCancelBtnStr()) ? defCancel : param.getCancelBtnStr());
		return view;
	}

	private static LinearLayout content(View view) {
		// The cast assumes the dialog_content view in the inflated layout is a LinearLayout; any
		// other type throws ClassCastException here.
		return (LinearLayout) view.findViewById(R.id.dialog_content);
	}

	private static void addLine(View view, String text) {
		// Built from the inflated view's own context, so it shares the theme of the dialog layout.
		TextView tv = new TextView(view.getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		content(view).addView(tv);
	}

	/** 建对话框并接上按钮（布局里有的话）：监听为空时点击关闭对话框 */
	private static Dialog wrap(DialogParam param, View view, boolean cancelable) {
		// The dialog is final so the anonymous dismiss listener below can reach it.
		final Dialog dialog = new Dialog(param.getContext(), R.style.custom_dialog_style);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		// Back key and outside touch share one flag, so a dialog that cannot be cancelled ignores
		// both.
		dialog.setCanceledOnTouchOutside(cancelable);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		View.OnClickListener okL = param.getOkBtnClickListener();
		View.OnClickListener cancelL = param.getCancelBtnClickListener();
		// findViewById returns null when the layout has no such id, so the wiring is skipped then,
		// not failing.
		View ok = view.findViewById(R.id.dialog_btn_ok);
		if (ok != null) {
			// A caller's listener replaces the dismiss fallback entirely; that listener must call
			// dismiss itself if the dialog should close.
			ok.setOnClickListener(okL != null ? okL : dismiss);
		}
		View cancel = view.findViewById(R.id.dialog_btn_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(cancelL != null ? cancelL : dismiss);
		}
		return dialog;
	}
}
