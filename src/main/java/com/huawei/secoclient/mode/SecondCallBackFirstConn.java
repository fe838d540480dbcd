package com.huawei.secoclient.mode;

/**
 * 首次连接回调结果
 */
public class SecondCallBackFirstConn {
    private String result;
    /**
     * Auth type and gateway data; null when the callback carries no content.
     */
    private FirstConnContent content;

    public String getResult() {
        return result;
    }

    public FirstConnContent getContent() {
        return content;
    }
}
