/*
 * Shared singleton that shows share dialogs and sends the current share entity to WeChat chat or
 * timeline, QQ, QQ Zone, or a Weibo share activity. init must precede any dialog: it creates the
 * WeChat API once, drops cached dialogs when the context changes, and stores the entity on every
 * call. All dialog buttons feed one click listener, which dismisses the dialogs and dispatches by
 * target. QQ results return through onActivityResult, which the host activity must forward so
 * qqShareListener can report success to the callback.
 */
package com.bridalia.app.v4.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WbShareActivity;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v3.entity.WeiboShareItem;
import com.bridalia.app.v3.utils.TencentUtilsV4;
import com.bridalia.app.v4.commom.V4ShareCallback;
import com.bridalia.app.v4.entity.V4ShareEntity;
import com.bridalia.app.v4.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class V4ShareBuilder extends V4BaseBuilder {

	private static V4ShareBuilder instance;

	private Activity mActivity;
	private boolean disableWeibo = false;

	public static final String SHARE_MOB_APP_KEY = "YOUR_SHAREMOB_APP_KEY";

	/**
	 * Both dialogs are built lazily and cached until init is called with a different context.
	 */
	private Dialog mUnlockDialog, mNormalDialog;
	/**
	 * Assigned only by showUnlockDialog (showNormalDialog uses a local view). The i-wanna-share
	 * handler toggles sections on this field.
	 */
	private View dialogView;

	private V4ShareCallback shareCallback;

	public static V4ShareBuilder getInstance() {
		if (instance == null) {
			synchronized (V4ShareBuilder.class) {
				if (instance == null) {
					instance = new V4ShareBuilder();
				}
			}
		}
		return instance;
	}

	public V4ShareCallback getShareCallback() {
		return shareCallback;
	}

	public V4ShareBuilder init(Context context, V4ShareEntity shareEntity, V4ShareCallback shareCallback) {
		// The WeChat API is created only once, bound to the first context passed in.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		}

		// Compared by reference. The callback is replaced only when the context changes, so a new
		// callback passed with the same context is ignored; the entity, by contrast, is replaced
		// on every call.
		if (this.context != context) {
			this.context = context;
			this.shareCallback = shareCallback;
			this.mActivity = (Activity) context;
			this.mNormalDialog = null;
			this.mUnlockDialog = null;
		}
		this.mShareEntity = shareEntity;
		return this;
	}

	public void showUnlockDialog(String[] heads) {
		// Without a network only a toast is shown and no dialog opens.
		if(!NetworkUtil.isConnected(context)){
			showToast(context.getString(R.string.msg_playing_net_error));
			return;
		}

		// The QQ SDK instance is a shared static field, created once from the application context.
		if (TencentUtilsV4.mTencent == null) {
			TencentUtilsV4.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		}
		if (mUnlockDialog == null) {
			dialogView = LayoutInflater.from(context).inflate(R.layout.v4_share_to_ulock_bottom_dialog,null);
			addClickListener(dialogView);
			// Headings are applied only when the dialog is first built; later calls reuse it and
			// ignore new heads. With two or more heads, an entity type equal to 4369 goes straight
			// to the share buttons, and any other type shows the head section first. With fewer
			// than two heads, the buttons show directly.
			if (heads != null && heads.length >= 2) {
				TextView tvTitle = (TextView) dialogView.findViewById(R.id.v4_tv_share_title);
				TextView tvContent = (TextView) dialogView.findViewById(R.id.v4_tv_share_content);
				tvTitle.setText(heads[0]);
				tvContent.setText(heads[1]);
				if (mShareEntity.getType() == 4369) {
					dialogView.findViewById(R.id.v4_layout_share_head).setVisibility(View.GONE);
					dialogView.findViewById(R.id.layout_share_button).setVisibility(View.VISIBLE);

				} else {
					dialogView.findViewById(R.id.v4_layout_share_head).setVisibility(View.VISIBLE);
					dialogView.findViewById(R.id.layout_share_button).setVisibility(View.GONE);
				}

			} else {
				dialogView.findViewById(R.id.v4_layout_share_head).setVisibility(View.GONE);
				dialogView.findViewById(R.id.layout_share_button).setVisibility(View.VISIBLE);
			}
			mUnlockDialog = DialogUtil.createNormalDialog(dialogView, context);
			// The unlock dialog ignores outside touches, while the normal dialog can be cancelled
			// that way.
			mUnlockDialog.setCanceledOnTouchOutside(false);
		}
		mUnlockDialog.show();
	}

	public void showNormalDialog() {
		if (!NetworkUtil.isConnected(context)) {
			showToast(context.getString(R.string.msg_playing_net_error));
			return;
		}

		if (TencentUtilsV4.mTencent == null) {
			TencentUtilsV4.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		}
		if (mNormalDialog == null) {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.v4_share_to_ulock_bottom_dialog,null);
			dialogView.findViewById(R.id.v4_layout_share_head).setVisibility(View.GONE);
			addClickListener(dialogView);
			mNormalDialog = DialogUtil.createNormalDialog(dialogView,	context);
			mNormalDialog.setCanceledOnTouchOutside(true);
		}
		mNormalDialog.show();
	}

	private void addClickListener(View dialogView) {
		// The root view gets the listener too, so a tap on its background hits the default branch
		// and closes the dialogs.
		dialogView.setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.share_to_wx).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.share_to_wx_circle).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.share_to_qzone).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.share_to_weibo).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.share_to_qq).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.tv_i_wanna_share).setOnClickListener(onShareListener);
		dialogView.findViewById(R.id.tv_i_wanna_report).setOnClickListener(onShareListener);

	}

	private void dismissDialogs() {
		if (mNormalDialog != null && mNormalDialog.isShowing()) {
			mNormalDialog.dismiss();
		}
		if (mUnlockDialog != null && mUnlockDialog.isShowing()) {
			mUnlockDialog.dismiss();
		}
	}

	private View.OnClickListener onShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each share target shows a toast, closes the dialogs and then shares. The
			// i-wanna-share button swaps the head for the buttons and keeps the dialog open.
			// Report calls the callback and returns with the dialog open; with no callback it does
			// nothing.
			switch (v.getId()) {
				case R.id.share_to_qq:
					showToast("分享到QQ");
					dismissDialogs();
					onShareQq();
					break;
				case R.id.share_to_qzone:
					showToast("分享到QQ空间");
					dismissDialogs();
					onShareQzone();
					break;
				case R.id.share_to_wx:
					showToast("分享到微信");
					dismissDialogs();
					onShareWx(false);
					break;
				case R.id.share_to_wx_circle:
					showToast("分享到朋友圈");
					dismissDialogs();
					onShareWx(true);
					break;
				case R.id.share_to_weibo:
					showToast("分享到新浪微博");
					dismissDialogs();
					onShareWeibo();
					break;
				case R.id.tv_i_wanna_share:
					dialogView.findViewById(R.id.v4_layout_share_head).setVisibility(View.GONE);
					dialogView.findViewById(R.id.layout_share_button).setVisibility(View.VISIBLE);
					return;
				case R.id.tv_i_wanna_report:
					if (shareCallback != null) {
						shareCallback.onReport();
						return;
					}
					break;
				default:
					dismissDialogs();
					break;

			}
		}
	};

	/****************************************** QQ 与 QQ 空间 ************************************************/
	private final static int TYPE_SHARE_TO_QQ = 0;
	private final static int TYPE_SHARE_TO_QZONE = 1;

	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onError(UiError error) {
			showToast("分享失败");
		}

		@Override
		public void onComplete(Object response) {
			// Only a completed QQ or Zone share notifies the callback; errors and cancels just
			// show a toast.
			showToast("分享成功");
			if (shareCallback != null) {
				shareCallback.onShareSuccess();
			}
		}

		@Override
		public void onCancel() {
			showToast("分享已取消");
		}
	};

	private void onShareQq() {
		doShareToQQ(TencentUtilsV4.getShareQqBundle(mShareEntity), TYPE_SHARE_TO_QQ);
	}

	private void onShareQzone() {
		doShareToQQ(TencentUtilsV4.getShareQzoneBundle(mShareEntity),TYPE_SHARE_TO_QZONE);
	}

	private void doShareToQQ(final Bundle params, final int target) {
		// The Tencent instance is checked when the posted task runs on the main handler, not when
		// it is queued.
		Runnable r = new Runnable() {
			public void run() {
				if (TencentUtilsV4.mTencent != null) {
					if (target == TYPE_SHARE_TO_QQ) {
						TencentUtilsV4.mTencent.shareToQQ(mActivity,params, qqShareListener);
					} else if (target == TYPE_SHARE_TO_QZONE) {
						TencentUtilsV4.mTencent.shareToQzone(mActivity,params, qqShareListener);
					}

				}
			}
		};
		ThreadManager.getMainHandler().post(r);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103: QQ 分享请求码，10104: QQ 空间分享请求码
		if (requestCode == 10103) {
			// Results other than RESULT_OK are not forwarded, so qqShareListener gets no callback
			// for them.
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if (requestCode == 10104) {
			if (resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}

	/**************** 微信、朋友圈 ********************************/
	private V4ShareEntity mShareEntity;

	private IWXAPI api;

	/**
	 * Width and height in pixels of the square thumbnail sent to WeChat.
	 */
	private static final int THUMB_SIZE = 150;

	private void onShareWx(boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareEntity.getTargetUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline posts use the summary as their title, while chat posts use the entity title;
		// both use the summary as the description.
		if (isTimeline) {
			msg.title = mShareEntity.getSummary();

		} else {
			msg.title = mShareEntity.getTitle();
		}
		msg.description = mShareEntity.getSummary();
		// The drawable is decoded, scaled to a 150x150 thumbnail and then recycled; only the
		// thumbnail is turned into bytes.
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.v4_pic_share);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Gives the type followed by the current milliseconds, for example "webpage" plus the
		// timestamp, or only the timestamp when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**************** 分享到新浪微博 ********************************/

	private void onShareWeibo() {
		if (disableWeibo) {
			showToast("请安装最新版微博客户端");
			return;
		}
		try {
			// Title, summary and URL are packed into a WeiboShareItem and passed as JSON under
			// KEY_WEIBO_SHARE_JSON. Any exception from building or starting the intent shows a
			// failure toast instead of propagating.
			Intent intent = new Intent(context, WbShareActivity.class);
			WeiboShareItem item = new WeiboShareItem();
			item.setTitle(mShareEntity.getTitle());
			item.setDesc(mShareEntity.getSummary());
			item.setTargetUrl(mShareEntity.getTargetUrl());
			intent.putExtra("KEY_WEIBO_SHARE_JSON", new Gson().toJson(item));
			context.startActivity(intent);
		} catch (Exception e) {
			showToast("创建微博分享失败");
		}
	}

}
