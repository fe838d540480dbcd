package com.huawei.secoclient.mode;

/**
 * 路由
 */
public class RouteModel {
    /**
     * The native side sends both as decimal numbers in strings; JniCallBack turns vip into
     * dotted form and keeps mask as the raw number.
     */
    private String vip;
    private String mask;

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
