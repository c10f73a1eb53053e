/*
 * Holds the logged-in account as a static cache backed by SharedPreferences. There it is stored as
 * Gson JSON under ACCOUNT_INFO_V4, alongside an IS_LOGIN flag. Reads go through getLoginedAccount,
 * which fills the cache on first use; writes either clear the cache or update and persist it.
 * isUpdated is raised by every change and cleared only by setUpdated, so consumers poll it and
 * reset it.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.builder.XGPushBuilder;
import com.bridalia.app.v4.entity.V4Account;

public class V4AccountUtil {

    private static V4Account account;
    private static boolean isUpdated = true;

    public static void saveLoginInfo(Context mContext, V4Account mAccountInfo) {
        String account = new Gson().toJson(mAccountInfo);
        SharedPreferencesUtil.setParam(mContext, "IS_LOGIN", true);
        SharedPreferencesUtil.setParam(mContext, "ACCOUNT_INFO_V4", account);
        V4AccountUtil.account = null;
        isUpdated = true;
    }

    public static V4Account getLoginedAccount(Context mContext) {
        if (account != null) {
            return account;
        }

        // A false IS_LOGIN only clears the cache here; the result still comes from whatever
        // ACCOUNT_INFO_V4 holds.
        boolean isLogin = (Boolean) SharedPreferencesUtil.getParam(mContext, "IS_LOGIN", false);

        if (!isLogin) {
            account = null;
        }

        String account_info = (String) SharedPreferencesUtil.getParam(mContext, "ACCOUNT_INFO_V4", "");
        // Parsing runs only when MyTextUtils.isEmail returns false for the stored string. Any
        // exception, such as from a null result or a null avatar, leaves the account null.
        if (!MyTextUtils.isEmail(account_info)){
            try {
                account = new Gson().fromJson(account_info, V4Account.class);
                // An avatar containing default_big.png is blanked in the cached copy only, not in
                // storage.
                if (account.getAvatar().indexOf("default_big.png") != -1) {
                    account.setAvatar("");
                }
            } catch (Exception e) {
                account = null;
            }
        }else{
            account = null;
        }

        return account;
    }

    public static String getNickname(Context mContext) {
        // Called for its side effect of filling the static cache that the next line reads.
        getLoginedAccount(mContext);
        if (account != null) {
            return account.getNick_name();
        } else {
            return "DemoSchool";
        }
    }

    public static String getAccountId(Context mContext) {
        getLoginedAccount(mContext);
        if (account != null) {
            return String.valueOf(account.getUser_id());
        } else {
            return "DEMOSCHOOL";
        }
    }

    /**
     * Reads only the cache, so it returns false until some call has loaded the account.
     */
    public static boolean isMyself(long accountId) {
        if (account != null && account.getUser_id() == accountId) {
            return true;
        }
        return false;
    }

    public static void logout(Context mContext) {
        SharedPreferencesUtil.setParam(mContext, "IS_LOGIN", false);
        SharedPreferencesUtil.setParam(mContext, "ACCOUNT_INFO_V4", "");
        isUpdated = true;
        //解绑信鸽别名
        try {
            // Exceptions from the push update are caught, so the cache is still cleared after it.
            XGPushBuilder.getInstance().updatePushToken(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        account = null;
    }

    /**
     * Does nothing when no account is cached. Otherwise it persists the new avatar and marks the
     * user as logged in.
     */
    public static void updateAvatar(Context mContext, String avatar_url) {
        if (account != null) {
            account.setAvatar(avatar_url);
            String strAccount = new Gson().toJson(account);
            SharedPreferencesUtil.setParam(mContext, "IS_LOGIN", true);
            SharedPreferencesUtil.setParam(mContext, "ACCOUNT_INFO_V4", strAccount);
            isUpdated = true;
        }
    }

    /**
     * Clears only the cache; the next getLoginedAccount reloads from SharedPreferences.
     */
    public static void removeAccount() {
        account = null;
        isUpdated = true;
    }

    public static boolean isUpdated() {
        return isUpdated;
    }

    public static void setUpdated(boolean isUpdated) {
        V4AccountUtil.isUpdated = isUpdated;
    }
}
