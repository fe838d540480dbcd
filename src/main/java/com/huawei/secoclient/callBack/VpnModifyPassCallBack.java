/*
 * Listener told of a password-change result, with a code on failure.
 */
package com.huawei.secoclient.callBack;

public interface VpnModifyPassCallBack {
    void onModifyPassSuccess();

    void onModifyPassFail(String errorCode);
}
