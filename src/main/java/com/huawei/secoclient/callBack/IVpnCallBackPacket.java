package com.huawei.secoclient.callBack;

/**
 * Receives the IP packets that come out of the tunnel.
 */
public interface IVpnCallBackPacket {
    /**
     * Takes one packet of size bytes; returns 0 when it was handled and -1 on a write error.
     */
    int onPacketReceived(byte[] buffer, int size);
}
