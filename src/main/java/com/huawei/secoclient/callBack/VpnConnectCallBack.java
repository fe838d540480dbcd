package com.huawei.secoclient.callBack;

/**
 * Reports the connect sequence and the later state of the tunnel, as the native layer pushes it.
 */
public interface VpnConnectCallBack {
    /**
     * The first connection succeeded. authType is the gateway's auth type 0 to 3, 4 for another
     * type, or 5 when the gateway is busy; gatewayIp and gatewayPort are the gateway actually used.
     */
    void onFirstConnectSuccess(int authType, String gatewayIp, String gatewayPort);

    void onFirstConnectFail();

    /**
     * The tunnel addresses and routes have arrived, so the virtual interface can be set up.
     */
    void onNemInfoReceived();

    void onForceExit();

    void onInterruptReconnectFail();

    void onContinueFail();

    void onContinueUdpFail();

    void onNetExpendFail();
}
