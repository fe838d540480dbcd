/*
 * Holds one certificate entry as a name, a selected flag, a password and a needPassword flag, all
 * read and changed through plain getters and setters. Because it is Serializable, the whole entry
 * can be passed wherever Java serialization is used.
 */
package com.huawei.secoclient.mode;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 证书mode
 */
public class CertFileModel implements Serializable {

    /**
     * 证书名称
     */
    private String name;
    /**
     * 是否选中
     */
    private boolean isSelected;
    /**
     * 密码
     */
    private String password;
    /**
     * 是否需要密码
     */
    private boolean needPassword;

    /**
     * Leaves password null and needPassword false, so getPassword then yields the text "null".
     */
    public CertFileModel(String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public CertFileModel(String name, boolean isSelected, String password) {
        this.name = name;
        this.isSelected = isSelected;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    /**
     * Hands back the four-letter text "null" when password is null or empty, so callers always get
     * a non-null String; after setPassword(""), for example, this returns "null" and not "".
     */
    public String getPassword() {
        if (TextUtils.isEmpty(password)) {
            return "null";
        } else {
            return password;
        }
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only records the flag; it does not check or clear the stored password.
     */
    public void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
