/*
 * Gathers the twelve String values for a login request, such as certificate name, profile, host
 * ID, domain, user name and passwords, all set at once by the constructor. Nine of them have
 * getters and setters. certPassword, cauthType and deviceCACheck can only be given through the
 * constructor and have no accessor in this class.
 */
package com.huawei.secoclient.mode;

/**
 * 登录内容实体类
 */

public class LoginModel {
    private String certName;
    private String cert1;
    private String profileName;
    private String hostID;
    private String file1;
    private String domain;
    private String china;
    private String password;
    private String userName;
    private String certPassword;
    private String cauthType;
    private String deviceCACheck;

    public String getCert1() {
        return cert1;
    }

    public String getCertName() {
        return certName;
    }

    public String getChina() {
        return china;
    }

    public String getDomain() {
        return domain;
    }

    public String getFile1() {
        return file1;
    }

    public String getHostID() {
        return hostID;
    }

    /**
     * Returns the value exactly as it was passed in; unlike VpnSettingModel.setPassWord, nothing
     * here runs it through nativeEncryptData.
     */
    public String getPassword() {
        return password;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getUserName() {
        return userName;
    }


    public void setCert1(String cert1) {
        this.cert1 = cert1;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setChina(String china) {
        this.china = china;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Every parameter is a String, so callers must match this signature's order exactly: swapping
     * password and userName, for example, compiles but stores each value in the other's field.
     * Assigning china after password in the body does not change the result, since each field gets
     * its own argument.
     */
    public LoginModel(String certName, String cert1, String profileName, String hostID, String file1, String domain, String china, String password, String userName, String certPassword, String cauthType, String deviceCACheck) {

        this.certName = certName;
        this.cert1 = cert1;
        this.profileName = profileName;
        this.hostID = hostID;
        this.file1 = file1;
        this.domain = domain;
        this.password = password;
        this.china = china;
        this.userName = userName;
        this.certPassword = certPassword;
        this.cauthType = cauthType;
        this.deviceCACheck = deviceCACheck;
    }
}
