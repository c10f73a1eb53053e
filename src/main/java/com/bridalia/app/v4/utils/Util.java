/*
 * Static helpers shared by screens: a toast and a result dialog that each keep only their latest
 * instance in a static field, bitmap-to-PNG bytes, key=value parameter parsing, and status bar
 * colouring with vendor dark-icon switches reached through reflection. The toast helper may be
 * called from any thread. The dialog and status bar helpers work on views, so they need the main
 * thread and an Activity.
 */
package com.bridalia.app.v4.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用静态方法：提示、结果对话框、图片转字节、深度链接参数解析、状态栏颜色与深色图标
 */
public class Util {

    /**
     * Bound to the main looper so toastMessage can hand its work over from background threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last toast so the next one can cancel it instead of queueing behind it.
     */
    private static Toast mToast;

    // 最近一次由showResultDialog弹出的对话框
    private static Dialog mDialog;

    /**
     * 显示短提示，可在任意线程调用；新提示替换上一条
     */
    public static void toastMessage(final Context context, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        };
        // Runs at once on the main thread and is posted otherwise, since toasts must be made on a
        // looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /**
     * 弹出带标题的结果对话框，消息中的逗号换成换行；msg为null时不弹
     */
    public static void showResultDialog(Context context, String msg, String title) {
        if (msg == null) {
            return;
        }
        dismissDialog();
        // Dismissing first keeps mDialog pointing at the only result dialog on screen. The message
        // "ok,done" is shown as two lines, and the button has no listener, so it only closes the
        // dialog.
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg.replace(",", "\n"))
                .setNegativeButton("知道了", null)
                .create();
        mDialog.show();
    }

    /**
     * 关闭showResultDialog弹出的对话框
     */
    public static void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when the dialog is already hidden, so neither the dialog nor its
            // context stays referenced.
            mDialog = null;
        }
    }

    /**
     * Bitmap转PNG字节（微信分享缩略图用），needRecycle时转换后回收bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compressed before recycling because a recycled bitmap can no longer be read; PNG ignores
        // the quality value.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 解析 "type=1&coach_id=2" 形式的参数为Map；没有“=”的片段忽略，str为null时返回空Map
     */
    public static Map<String, String> getData(String str) {
        Map<String, String> map = new HashMap<>();
        if (str == null) {
            return map;
        }
        for (String pair : str.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 skips pieces without '=' and pieces that start with it:
            // "type=1&=x&coach_id=2" gives type→1 and coach_id→2, "a=b=c" gives a→b=c, and a
            // repeated key keeps its last value.
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }

    /**
     * 设置状态栏颜色（Android 5.0及以上），colorResId为颜色资源id
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the bar-background flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    /**
     * 小米MIUI状态栏深色图标开关；不是MIUI系统时返回false
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask) changes only the bits in mask, so passing the flag turns
            // dark icons on and passing 0 turns them off.
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method, ends here with false.
            return false;
        }
    }

    /**
     * 魅族Flyme状态栏深色图标开关；不是Flyme系统时返回false
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears just that bit, e.g. flags 0b100 with bit 0b001 become 0b101 when dark
            // and 0b100 when light.
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            // The changed flags take effect only once the attributes are written back to the
            // window.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
