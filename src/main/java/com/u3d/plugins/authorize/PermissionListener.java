package com.u3d.plugins.authorize;

/**
 * Gets a permission result code and description; returning true makes CTPermissionUtils drop this
 * listener.
 */
public interface PermissionListener {
    int GRANTED = 0; //允许授权
    int DENIED = -1; //拒绝授权
    int SETTING = -10000; // 在设置窗口，选择永久拒绝授权，跳转设置是否授权
    int CANCEL = -20000; //系统授权窗口或者开启窗口,取消授权
    int RESUME = -30000; //返回应用时仍未授权

    boolean doResult(int code,String desc);
}
