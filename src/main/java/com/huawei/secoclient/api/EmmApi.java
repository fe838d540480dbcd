package com.huawei.secoclient.api;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Interface of the VPN service to the screens: each call hands a JSON request to the native
 * library and returns its immediate answer; the results of the work arrive later through
 * JniCallBack. The service and the screens run in one process, so the bound binder is used as
 * this interface directly.
 */
public interface EmmApi {
    /**
     * Sends a login request (a LoginModel as JSON).
     */
    String login(String param) throws RemoteException;

    /**
     * Ends the session on the gateway.
     */
    String logout(String param) throws RemoteException;

    /**
     * Tears the tunnel down after the native side reported the logout.
     */
    void cleanSession() throws RemoteException;

    /**
     * Sends a password change request (a ModifyPasswordModel as JSON).
     */
    String modifyPwd(String param) throws RemoteException;

    /**
     * Sends the SMS code of the second login step (a SimModle as JSON).
     */
    String simCheck(String param) throws RemoteException;

    String linkSelConn(String param) throws RemoteException;

    /**
     * Starts the network extension (a StartNemModel as JSON).
     */
    String startNem(String param) throws RemoteException;

    /**
     * Opens the first connection to the gateway (a ConnectModel as JSON).
     */
    String firstConn(String param) throws RemoteException;

    void mainTest(String param) throws RemoteException;

    /**
     * The binder the service returns from onBind; the service implements the calls.
     */
    public static abstract class EmmCallback extends Binder implements EmmApi {
    }
}
