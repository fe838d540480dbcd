/*
 * Holds three String values describing the state after login: whether password change is enabled,
 * a password alarm notice and a password alarm time, each null until its setter runs.
 */
package com.huawei.secoclient.mode;

/**
 * 登录后的内容
 */

public class LoginContent {
    private String EnableModifyPW;
    private String PwAlarmNotice;
    private String PwAlarmTime;

    public String getEnableModifyPW() {
        return EnableModifyPW;
    }

    public String getPwAlarmNotice() {
        return PwAlarmNotice;
    }

    public String getPwAlarmTime() {
        return PwAlarmTime;
    }

    public void setEnableModifyPW(String enableModifyPW) {
        EnableModifyPW = enableModifyPW;
    }

    public void setPwAlarmNotice(String pwAlarmNotice) {
        PwAlarmNotice = pwAlarmNotice;
    }

    public void setPwAlarmTime(String pwAlarmTime) {
        PwAlarmTime = pwAlarmTime;
    }
}
