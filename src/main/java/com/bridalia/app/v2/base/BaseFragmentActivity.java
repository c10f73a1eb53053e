/*
 * Extends the fragment base with click handling, the update-dialog field and the push type
 * constants. It also has a helper that edits the offline progress list, which is kept as one JSON
 * string in shared preferences.
 */
package com.bridalia.app.v2.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.bridalia.app.v2.entity.OfflineVideoProgressEntity;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * v2 首页类 FragmentActivity 基类：在 BaseSimpleFragmentActivity 之上实现点击监听，
 * 持有版本更新对话框，并给出推送广播中 type 的取值。
 */
public abstract class BaseFragmentActivity extends BaseSimpleFragmentActivity implements View.OnClickListener {

	/** 推送广播 type：收到新消息，刷新消息数（广播不带 type 时即为此值） */
	public static final int SHOW_MESSAGE = 0;
	/** 推送广播 type：Token 绑定失败 */
	public static final int TOKEN_FAILED = 6;
	/** 推送广播 type：Token 绑定成功 */
	public static final int TOKEN_GETTED = 12;

	/** 版本更新确认框，由子类创建（同包的 Handler 与监听也会用到） */
	public Dialog updateConfirmDialog;

	/** Takes one uploaded entry out of the cached offline progress, leaving entries added since. */
	protected void removeCachedProgress(OfflineVideoProgressEntity item) {
		Gson gson = new Gson();
		String json = (String) SharedPreferencesUtil.getParam(this,
				"OFFLINE_CACHE_PROGRESS", "");
		// A missing or empty preference means nothing is cached.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		Type type = new TypeToken<List<OfflineVideoProgressEntity>>() {
		}.getType();
		List<OfflineVideoProgressEntity> list = gson.fromJson(json, type);
		if (list == null) {
			return;
		}
		// Entries are matched by comparing their Gson output, so every serialized field must be
		// equal; only the first match is removed.
		String target = gson.toJson(item);
		for (int i = 0; i < list.size(); i++) {
			if (gson.toJson(list.get(i)).equals(target)) {
				list.remove(i);
				break;
			}
		}
		// An emptied list is written back as an empty string, which the early return above treats
		// as nothing cached.
		SharedPreferencesUtil.setParam(this, "OFFLINE_CACHE_PROGRESS",
				list.isEmpty() ? "" : gson.toJson(list));
	}
}
