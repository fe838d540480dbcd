/*
 * Holds an auth type and an SMS code as two package-visible String fields with plain getters and
 * setters.
 */
package com.huawei.secoclient.mode;

/**
 * simkey方式登录类
 */

public class SimModle {
    String authType;
    String smsCode;

    public String getAuthType() {
        return authType;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
