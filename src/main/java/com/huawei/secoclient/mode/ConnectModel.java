/*
 * Carries the values for one connection attempt: server address and port, algorithm and route
 * settings, certificate paths and a library path, all set once through the constructor. Afterward
 * only the address, port, algorithm and TCP buffer size can be read or changed.
 */
package com.huawei.secoclient.mode;

/**
 * 认证内容实体类
 */

public class ConnectModel {
    private String serverAddress;
    private String serverPort;
    private String TCPbuffersize;
    private String gmAlgorithm;
    private String routeCover;
    private String gmEncCertPath;
    private String gmSigCertPath;
    private String certPath;
    private String soLibPath;

    /**
     * All eight arguments are Strings, so a swapped pair still compiles and lands in the wrong
     * fields. TCPbuffersize is not among them and stays null until setTCPbuffersize is called.
     */
    public ConnectModel(String serverAddress, String serverPort, String gmAlgorithm, String routeCover, String gmEncCertPath, String gmSigCertPath, String certPath, String soLibPath) {
        this.soLibPath = soLibPath;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.gmAlgorithm = gmAlgorithm;
        this.routeCover = routeCover;
        this.gmEncCertPath = gmEncCertPath;
        this.gmSigCertPath = gmSigCertPath;
        this.certPath = certPath;

    }


    public String getGmAlgorithm() {
        return gmAlgorithm;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getTCPbuffersize() {
        return TCPbuffersize;
    }


    public void setGmAlgorithm(String gmAlgorithm) {
        this.gmAlgorithm = gmAlgorithm;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public void setTCPbuffersize(String TCPbuffersize) {
        this.TCPbuffersize = TCPbuffersize;
    }


}
