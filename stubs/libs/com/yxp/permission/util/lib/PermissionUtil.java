/*
 * Stand-in for yxp PermissionUtil (com.yxp.permission.util.lib.PermissionUtil): asks Android for runtime permissions
 * and calls back granted/denied. The system's answer comes to a window-less Fragment added to the activity, so the
 * activity need not forward onRequestPermissionsResult.
 */
package com.yxp.permission.util.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final String TAG = "com.yxp.permission.request";
    private static final int REQUEST_CODE = 0x7A;
    private static PermissionUtil sInstance;

    public static synchronized PermissionUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionUtil();
        }
        return sInstance;
    }

    public void request(Activity activity, String[] permissions, PermissionResultCallBack callBack) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onPermissionGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.callBack = callBack;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** 无界面的 Fragment：发起请求并接收结果 */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionResultCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 重建后没有待处理的请求
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callBack == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            boolean rational = false;
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                    rational |= ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perms[i]);
                }
            }
            PermissionResultCallBack cb = callBack;
            callBack = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty() && !granted.isEmpty()) {
                cb.onPermissionGranted();
                return;
            }
            if (!granted.isEmpty()) {
                cb.onPermissionGranted(granted.toArray(new String[granted.size()]));
            }
            String[] deniedArray = denied.toArray(new String[denied.size()]);
            if (rational) {
                cb.onRationalShow(deniedArray);
            } else {
                cb.onPermissionDenied(deniedArray);
            }
        }
    }
}
