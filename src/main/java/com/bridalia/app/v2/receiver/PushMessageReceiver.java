package com.bridalia.app.v2.receiver;

import android.content.Context;

import com.bridalia.app.common.NotificationService;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.bean.PushJsonData;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送的消息接收器：自定义内容（JSON）里的 type 为 1 学习提醒、2 班级动态、3 系统消息时，
 * 记下这条通知，给该类和总的未读数各加一，并通知首页和消息页刷新角标
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		PushJsonData data;
		try {
			data = new Gson().fromJson(message.getCustomContent(), PushJsonData.class);
		} catch (JsonSyntaxException e) {
			data = null;
		}
		int type = data == null ? 0 : data.getType();
		if (type < 1 || type > 3) {
			return;
		}
		NotificationService.getInstance(context).save("com.bridalia.app.PushReceiveActivity",
				message.getTitle(), message.getContent());
		addOne(context, "V4_CACHE_MSG_COUNT_" + type);
		addOne(context, "KEY_PUSH_MSG_COUNT");
		XGPushBuilder.getInstance().refreshCount();
	}

	private static void addOne(Context context, String key) {
		SharedPreferencesUtil.setParam(context, key, (Integer) SharedPreferencesUtil.getParam(context, key, 0) + 1);
	}
}
