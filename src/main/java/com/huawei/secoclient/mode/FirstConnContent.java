/*
 * Holds ten String fields describing the result of a first connection step, such as a detect
 * result, an auth type, gateway delay, IP and port values, version parts and a verification value.
 * There is no constructor taking values, so every field starts null and is filled one by one
 * through its setter, then read back through the matching getter. Nothing here checks or converts
 * the values.
 */
package com.huawei.secoclient.mode;

/**
 * 第一次认证返回的内容
 */

public class FirstConnContent {
    /**
     * Field names start upper-case, as in DetectResult, while the accessors are getDetectResult
     * and setDetectResult, so code that matches by field name must use the upper-case spelling.
     */
    private String DetectResult;
    private String CauthType;
    private String GatewayListDelay;
    private String GatewayListIP;
    private String GatewayListPort;
    private String VersionLS;
    private String VersionMS;
    private String VpnclientClientName;
    private String BestGatewayListFlag;
    private String Verification;

    public String getBestGatewayListFlag() {
        return BestGatewayListFlag;
    }

    public String getCauthType() {
        return CauthType;
    }

    public String getDetectResult() {
        return DetectResult;
    }

    public String getGatewayListDelay() {
        return GatewayListDelay;
    }

    /**
     * The gateway IP, port and delay values are each kept as one String; no splitting or parsing
     * happens in this class.
     */
    public String getGatewayListIP() {
        return GatewayListIP;
    }

    public String getGatewayListPort() {
        return GatewayListPort;
    }

    public String getVerification() {
        return Verification;
    }

    public String getVersionLS() {
        return VersionLS;
    }

    public String getVersionMS() {
        return VersionMS;
    }

    public String getVpnclientClientName() {
        return VpnclientClientName;
    }

    public void setBestGatewayListFlag(String bestGatewayListFlag) {
        BestGatewayListFlag = bestGatewayListFlag;
    }

    public void setCauthType(String cauthType) {
        CauthType = cauthType;
    }

    public void setDetectResult(String detectResult) {
        DetectResult = detectResult;
    }

    public void setGatewayListDelay(String gatewayListDelay) {
        GatewayListDelay = gatewayListDelay;
    }

    public void setGatewayListIP(String gatewayListIP) {
        GatewayListIP = gatewayListIP;
    }

    public void setGatewayListPort(String gatewayListPort) {
        GatewayListPort = gatewayListPort;
    }

    public void setVerification(String verification) {
        Verification = verification;
    }

    public void setVersionLS(String versionLS) {
        VersionLS = versionLS;
    }

    public void setVersionMS(String versionMS) {
        VersionMS = versionMS;
    }

    public void setVpnclientClientName(String vpnclientClientName) {
        VpnclientClientName = vpnclientClientName;
    }


}
