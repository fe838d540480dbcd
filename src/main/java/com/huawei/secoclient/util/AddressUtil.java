package com.huawei.secoclient.util;

/**
 * Route target check for the VPN interface.
 */
public class AddressUtil {

    /**
     * True for a dotted IPv4 address that VpnService.Builder.addRoute accepts: loopback addresses
     * (127.x.x.x) are refused by the builder, so they are not valid route targets.
     */
    public static boolean isValidAddress(String address) {
        return IpAddressUtil.isIpAddress(address) && !address.startsWith("127.");
    }
}
