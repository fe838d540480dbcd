package com.huawei.secoclient.mode;

/**
 * 开启网络扩展请求
 */
public class StartNemModel {
    /**
     * Tunnel mode as text: "0" safe, "1" fast, "2" adapter.
     */
    private String tunnelMode;

    public StartNemModel(String tunnelMode) {
        this.tunnelMode = tunnelMode;
    }
}
