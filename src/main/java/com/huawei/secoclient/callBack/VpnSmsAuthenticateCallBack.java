/*
 * Listener told whether SMS verification passed or failed.
 */
package com.huawei.secoclient.callBack;

public interface VpnSmsAuthenticateCallBack {
    void onSmsAuthSuccess();

    void onSmsAuthFail();
}
