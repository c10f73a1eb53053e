/*
 * Stand-in for yxp PermissionUtil (com.yxp.permission.util.lib.callback): the answer to a permission request.
 */
package com.yxp.permission.util.lib.callback;

public interface PermissionResultCallBack {
    /** 所请求的权限全部已授予 */
    void onPermissionGranted();

    /** 只授予了其中这些 */
    void onPermissionGranted(String... permissions);

    /** 被拒绝的权限 */
    void onPermissionDenied(String... permissions);

    /** 被拒绝且系统建议向用户说明原因的权限 */
    void onRationalShow(String... permissions);
}
