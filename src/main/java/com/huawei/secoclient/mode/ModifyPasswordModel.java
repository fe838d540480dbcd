package com.huawei.secoclient.mode;

/**
 * 修改密码请求
 */
public class ModifyPasswordModel {
    /**
     * Both passwords are sent as the results of nativeEncryptData.
     */
    private String oldPassword;
    private String newPassword;

    public ModifyPasswordModel(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
