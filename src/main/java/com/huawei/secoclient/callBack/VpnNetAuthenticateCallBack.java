/*
 * Listener for login outcomes: a password alarm time or a result code.
 */
package com.huawei.secoclient.callBack;

public interface VpnNetAuthenticateCallBack {
    void onPasswordAlarm(int alarmTime, int enableModifyPw);

    void onLoginResult(String resultCode);
}
