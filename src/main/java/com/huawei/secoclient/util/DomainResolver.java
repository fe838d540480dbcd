package com.huawei.secoclient.util;

import android.os.Handler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Name lookup of the gateway host before the first connect. It blocks, so callers run it on a
 * worker thread.
 */
public class DomainResolver {

    /**
     * Message code of the main screen's handler for a connect failure.
     */
    private static final int MSG_CONNECT_FAIL = 1;

    /**
     * Returns the first IPv4 address of the host in dotted form. When the host has none or the
     * lookup fails, the handler gets the connect-failure message and null is returned.
     */
    public static String resolve(String host, Handler handler) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.logError("DomainResolver", "lookup of " + host + " failed: " + e);
        }
        handler.sendEmptyMessage(MSG_CONNECT_FAIL);
        return null;
    }
}
