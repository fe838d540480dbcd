package com.huawei.secoclient.mode;

/**
 * native回调结果
 */
public class FirstCallBackMsgModel {
    /**
     * Result code as text, for example "131072".
     */
    private String result;

    public String getResult() {
        return result;
    }
}
