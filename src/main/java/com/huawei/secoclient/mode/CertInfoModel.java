package com.huawei.secoclient.mode;

import android.text.TextUtils;

import com.huawei.secoclient.JniNative.VpnConfiguration;

import java.io.Serializable;

/**
 * 证书文件名及其密码
 */
public class CertInfoModel implements Serializable {
    private String name;
    /**
     * Held as the result of nativeEncryptData, like VpnSettingModel's password; callers decrypt
     * it when they need the password itself.
     */
    private String password;

    /**
     * A null password is stored as is and never passed to the native call.
     */
    public CertInfoModel(String name, String password) {
        this.name = name;
        this.password = password == null ? null : VpnConfiguration.nativeEncryptData(password);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the encrypted password, or the text "null" when none is stored, as CertFileModel
     * does.
     */
    public String getPassword() {
        return TextUtils.isEmpty(password) ? "null" : password;
    }
}
