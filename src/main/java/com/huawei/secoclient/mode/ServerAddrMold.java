package com.huawei.secoclient.mode;

import java.io.Serializable;

/**
 * 网关地址
 */
public class ServerAddrMold implements Serializable {
    /**
     * Address and port are kept as typed: the address is an IP literal or a domain name.
     */
    private String serverAddress;
    private String serverPort;

    public ServerAddrMold(String serverAddress, String serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }
}
