/*
 * Declares the Java entry points of the native sslvpn library as static methods whose bodies live
 * in native code. The String methods take and return JSON text. The int methods return status
 * codes, and the activities here treat 0 as the positive outcome, such as an accepted password or
 * a certificate kept in the list.
 */
package com.huawei.secoclient.JniNative;

public class VpnConfiguration {
    // Loads the native VPN library the first time this class is used, so the natives below link.
    static {
        System.loadLibrary("sslvpn");
    }

    // JNI（c++ 和 java）
    public static native String nativeSSLSetCert(String jsonStr);
    public static native String nativeSSLFirstConn(String jsonStr);
    public static native String nativeSSLLinkSelConn(String jsonStr);
    public static native String nativeSSLLogin(String jsonStr);
    public static native String nativeSSLLogout(String jsonStr);
    public static native String nativeSSLModifyPwd(String jsonStr);
    public static native String nativeSSLSimCheck(String jsonStr);
    public static native String nativeSSLStartNem(String jsonStr);

    public static native String nativeEncryptData(String jsonStr);
    public static native String nativeDecryptData(String jsonStr);
    public static native String nativeMainTest(String jsonStr);

    public static native int nativeSSLSendPacket(byte data[], int len, int dataType);
    public static native int nativeSSLCertIsNeedPassWd(String certPath);
    public static native int nativeSSLCertFilter(String certPath, String passWd);
    public static native int nativeSSLcheckCertPasswd(String certPath, String passWd);
}
