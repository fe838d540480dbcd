package com.huawei.secoclient.mode;

/**
 * 登录回调结果
 */
public class SecondCallBackLogin {
    private String result;
    /**
     * Password alarm data; null when the callback carries no content.
     */
    private LoginContent content;

    public String getResult() {
        return result;
    }

    public LoginContent getContent() {
        return content;
    }
}
