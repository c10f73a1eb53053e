/*
 * Keeps the logged-in account in a static cache backed by two shared-preference entries: a login
 * flag and the account as Gson JSON. Saving, avatar updates and logout write the preferences, and
 * getLoginedAccount parses them again after the cache is cleared.
 */
package com.bridalia.app.v2.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.bridalia.app.v2.activities.V3IndexActivity;
import com.bridalia.app.v2.entity.AccountInfo;

public class AccountUtil {
	// 账户
	private static AccountInfo account;

	/**
	 * Set true by every save, avatar update, logout or removal; only callers reset it, through
	 * setUpdated, after reacting to the change.
	 */
	private static boolean isUpdated = true;

	public static void saveLoginInfo(Context context, AccountInfo mAccountInfo) {
		Gson gson = new Gson();
		String infoStr = gson.toJson(mAccountInfo);
		SharedPreferencesUtil.setParam(context, "IS_LOGIN", true);
		SharedPreferencesUtil.setParam(context, "ACCOUNT_INFO_V4", infoStr);
		isUpdated = true;
		// Clearing the cache makes the next getLoginedAccount parse the JSON just written.
		account = null;
		try {
			if (V3IndexActivity.instance != null) {
				// 绑定信鸽账号
				V3IndexActivity.instance.initXGPush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static AccountInfo getLoginedAccount(Context context) {

		// Once an account is loaded it is returned without rereading preferences, until
		// saveLoginInfo, logout or removeAccount clears it.
		if (account != null) {
			return account;
		} else {

			boolean isLogin = (boolean) SharedPreferencesUtil.getParam(context,
					"IS_LOGIN", false);

			if (!isLogin) {
				account = null;
			}

			String info = (String) SharedPreferencesUtil.getParam(context,
					"ACCOUNT_INFO_V4", "");

			if (!MyTextUtils.isEmail(info)) {
				try {
					Gson gson = new Gson();
					account = gson.fromJson(info, AccountInfo.class);
					// A saved avatar path containing default_big.png is blanked; if parsing or
					// this check throws, the catch leaves the result null.
					if (account.getAvatar().indexOf("default_big.png") != -1) {
						account.setAvatar("");
					}
				} catch (Exception e) {
					account = null;
				}
			} else {
				account = null;
			}

			return account;
		}
	}

	/**
	 * Reads only the cache, so this is false until getLoginedAccount has loaded an account.
	 */
	public static boolean isMyself(long userID) {
		return account != null && account.getUser_id() == userID;
	}

	public static void logout(Context context) {
		SharedPreferencesUtil.setParam(context, "IS_LOGIN", false);
		SharedPreferencesUtil.setParam(context, "ACCOUNT_INFO_V4", "");
		isUpdated = true;
		account = null;
	}

	public static void updateAvatar(Context context, String src) {
		if (account != null) {
			account.setAvatar(src);
			Gson gson = new Gson();
			String infoStr = gson.toJson(account);
			SharedPreferencesUtil.setParam(context, "IS_LOGIN", true);
			SharedPreferencesUtil.setParam(context, "ACCOUNT_INFO_V4", infoStr);
			isUpdated = true;
		}
	}

	/**
	 * Clears only the cache; the preferences stay, so the next getLoginedAccount rebuilds the
	 * account from them.
	 */
	public static void removeAccount() {
		account = null;
		isUpdated = true;
	}

	public static boolean isUpdated() {
		return isUpdated;
	}

	public static void setUpdated(boolean isUpdated) {
		AccountUtil.isUpdated = isUpdated;
	}
}
