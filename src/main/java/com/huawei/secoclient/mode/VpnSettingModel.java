/*
 * Stores one VPN connection profile: name, IP and port, tunnel and mode choices, algorithm and
 * route flags, certificate paths, saved user credentials, state flags, TCP buffer size and a list
 * of server address entries. equals and hashCode both rest on connectName alone, so hash-based
 * collections treat two profiles with the same name as one. The password passes through
 * VpnConfiguration.nativeEncryptData on the way in and is kept only in that form. The class is
 * Serializable, so a profile can be written out as a whole.
 */
package com.huawei.secoclient.mode;

import android.text.TextUtils;

import com.huawei.secoclient.JniNative.VpnConfiguration;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * vpn设置类
 */
public class VpnSettingModel implements Serializable {

    private String connectName;
    private String connectPort;
    private String connectIp;
    private int tunnelMold;
    private String mode;
    private boolean isSelected;
    private boolean preferred;
    /**
     * gmAlgorithm and routeCover start at 0 under the no-argument constructor; the full
     * constructor overwrites both with its arguments.
     */
    private int gmAlgorithm = 0;
    private int routeCover = 0;
    private String gmEncCertPath;
    private String gmSigCertPath;
    private String certName;
    private String passWord;
    private String userName;
    private boolean isSavePassWord;
    /**
     * ConnectStated and isAutoLoad are not taken by either constructor and stay false until their
     * setters run.
     */
    private boolean ConnectStated;
    private boolean isAutoLoad;
    private int TCPbuffersize;
    private List<ServerAddrMold> serverAddrMoldList;

    public static final String Tag = "VpnSettingModel";


    /**
     * Two models are equal when connectName matches (two null names match too); other fields are
     * ignored. hashCode follows the same name, so hash-based collections agree with this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VpnSettingModel) {
            VpnSettingModel vpnSettingModel = (VpnSettingModel) obj;
            return TextUtils.equals(this.connectName, vpnSettingModel.connectName);
        }

        // Reached only when obj is not a VpnSettingModel, including null; Object.equals then
        // compares identity, which cannot match here, so the result is false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null connectName, which keeps it consistent with equals
        // treating two null names as equal.
        return Objects.hashCode(connectName);
    }

    public boolean isAutoLoad() {
        return isAutoLoad;
    }

    public boolean isConnectStated() {
        return ConnectStated;
    }

    public VpnSettingModel() {
    }

    public void setAutoLoad(boolean autoLoad) {
        isAutoLoad = autoLoad;
    }

    /**
     * The list argument is stored as given, not copied. userName, passWord, certName and
     * TCPbuffersize keep their defaults until set.
     */
    public VpnSettingModel(String connectName, String connectPort, String connectIp, int tunnelMold, String mode, boolean isSelected,
                           int gmAlgorithm, int routeCover, String gmEncCertPath, String gmSigCertPath, boolean preferred, List serverAddrMoldList) {
        this.connectName = connectName;
        this.connectPort = connectPort;
        this.connectIp = connectIp;
        this.tunnelMold = tunnelMold;
        this.mode = mode;
        this.isSelected = isSelected;
        this.gmAlgorithm = gmAlgorithm;
        this.routeCover = routeCover;
        this.gmEncCertPath = gmEncCertPath;
        this.gmSigCertPath = gmSigCertPath;
        this.preferred = preferred;
        this.serverAddrMoldList = serverAddrMoldList;
    }

    public void setConnectStated(boolean connectStated) {
        ConnectStated = connectStated;
    }

    public boolean isSavePassWord() {
        return isSavePassWord;
    }

    public void setSavePassWord(boolean savePassWord) {
        isSavePassWord = savePassWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns what setPassWord stored, which is the output of nativeEncryptData and not the text
     * passed in. Handing this result back to setPassWord would run it through nativeEncryptData a
     * second time.
     */
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        // Null is stored directly, so the native call never receives null. Any other value,
        // including an empty string, is passed to nativeEncryptData.
        if (passWord == null) {
            this.passWord = null;
        } else {
            this.passWord = VpnConfiguration.nativeEncryptData(passWord);
        }
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }


    public String getConnectName() {
        return connectName;
    }

    public void setConnectName(String connectName) {
        this.connectName = connectName;
    }

    public String getConnectPort() {
        return connectPort;
    }

    public void setConnectPort(String connectPort) {
        this.connectPort = connectPort;
    }

    public String getConnectIp() {
        return connectIp;
    }

    public void setConnectIp(String connectIp) {
        this.connectIp = connectIp;
    }

    public int getTunnelMold() {
        return tunnelMold;
    }

    public void setTunnelMold(int tunnelMold) {
        this.tunnelMold = tunnelMold;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public int getGmAlgorithm() {
        return gmAlgorithm;
    }

    public void setGmAlgorithm(int gmAlgorithm) {
        this.gmAlgorithm = gmAlgorithm;
    }

    public int getRouteCover() {
        return routeCover;
    }

    public void setRouteCover(int routeCover) {
        this.routeCover = routeCover;
    }

    public String getGmEncCertPath() {
        return gmEncCertPath;
    }

    public void setGmEncCertPath(String gmEncCertPath) {
        this.gmEncCertPath = gmEncCertPath;
    }

    public String getGmSigCertPath() {
        return gmSigCertPath;
    }

    public void setGmSigCertPath(String gmSigCertPath) {
        this.gmSigCertPath = gmSigCertPath;
    }

    public List<ServerAddrMold> getServerAddrMoldList() {
        return serverAddrMoldList;
    }

    public void setServerAddrMoldList(List<ServerAddrMold> serverAddrMoldList) {
        this.serverAddrMoldList = serverAddrMoldList;
    }

    /**
     * Reads the field spelled TCPbuffersize; the accessor and field capitalization differ, so a
     * text search for one spelling misses the other.
     */
    public int getTCPBufferSize() {
        return TCPbuffersize;
    }

    public void setTCPBufferSize(int TCPBufferSize) {
        this.TCPbuffersize = TCPBufferSize;
    }

    @Override
    public String toString() {
        // Shows the stored passWord, which is the nativeEncryptData output. It leaves out
        // preferred, routeCover, the certificate paths, certName, ConnectStated and
        // serverAddrMoldList, and prints gmAlgorithm under the label isGMAlgorithm.
        return "VpnSettingModel{" +
                "connectName='" + connectName + '\'' +
                ", connectPort='" + connectPort + '\'' +
                ", connectIp='" + connectIp + '\'' +
                ", tunnelMold=" + tunnelMold +
                ", mode='" + mode + '\'' +
                ", isSelected=" + isSelected +
                ", userName='" + userName + '\'' +
                ", passWord='" + passWord + '\'' +
                ", isSavePassWord=" + isSavePassWord +
                ", isAutoLoad=" + isAutoLoad +
                ", isGMAlgorithm=" + gmAlgorithm +
                ", tcpBufferSize=" + TCPbuffersize +
                '}';
    }
}
