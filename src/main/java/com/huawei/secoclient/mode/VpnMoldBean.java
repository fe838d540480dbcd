/*
 * Holds one fixed option of the VPN mode picker. Neither the name nor the selected flag changes
 * after construction.
 */
package com.huawei.secoclient.mode;

/**
 * vpn类型选项
 */
public class VpnMoldBean {
    private String name;
    private boolean selected;

    public VpnMoldBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
