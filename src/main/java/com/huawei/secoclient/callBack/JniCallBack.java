/*
 * Receives JSON status messages and raw packets from native code and hands them to listeners held
 * in static fields. pushJNICallback reads the message's "func" field and dispatches to one handler
 * per kind. Each handler parses the JSON into a model and maps its result code onto calls of the
 * SMS, login, connect or modify-password listener. Listeners, the VPN service and the packet
 * callback are stored by the register and set methods, and a listener must be in place before its
 * message arrives to be told of it. nativeGetNemInfo fills the shared address, route and DNS state
 * read by the getters, and haveLoginSusess tracks login across handlers.
 */
package com.huawei.secoclient.callBack;

import android.os.RemoteException;

import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.mode.FirstCallBackMsgModel;
import com.huawei.secoclient.mode.NemInfoModel;
import com.huawei.secoclient.mode.RouteModel;
import com.huawei.secoclient.mode.SecondCallBackFirstConn;
import com.huawei.secoclient.mode.SecondCallBackLogin;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.util.IpConverter;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JniCallBack {
    public static final String Tag = "JniCallBack_emmapi";
    /**
     * Authentication-type codes from the first-connect message; pushJNIFirstConnResult maps each
     * to the matching number 0 to 3 for onFirstConnectSuccess.
     */
    public static final String USER_NAME_AUTH_MODE = "0";
    public static final String USER_CERT_AUTH_MODE = "1";
    public static final String USER_CERT_PASSWORD_AUTH_MODE = "2";
    public static final String USER_NAME_CERT_AUTH_MODE = "3";
    /**
     * Login result codes compared in pushJNIAuthResult; VPN_LOGIN_FAIL is the code sent for any
     * login result not matched there.
     */
    public static final String VPN_LOGIN_USEREXPIRESTRONG_ERROR = "196615";
    public static final String LOGIN_USEREXPIREWEAK_ERROR = "196616";
    public static final String VPN_LOGIN_SMSCHECK_WARNING = "196618";
    public static final String VPN_VERIFY_SERVER_LOGIN_RESULT = "196619";
    public static final String VPN_LOGIN_FAIL = "10086";
    /**
     * Password-change result codes; pushJNIModifyPwdResult forwards the low, middle, high and
     * old-password codes as they are and reports every other non-success code as
     * VPN_MODIFY_PASSWORD_OTHER_ERROR_CODE.
     */
    public static final String VPN_MODIFY_PASSWORD_FAIL_CODE = "262145";
    public static final String VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE = "262152";
    public static final String VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE = "262157";
    public static final String VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE = "262156";
    public static final String VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE = "262155";
    public static final String VPN_MODIFY_PASSWORD_OTHER_ERROR_CODE = "262999";
    /**
     * Detect result that, in pushJNIFirstConnResult, takes priority over the authentication type
     * and yields mode 5.
     */
    public static final String SERVER_IS_BUSY = "3";
    public static final String VPN_PASSWORD_OVERTIME = "1";
    /**
     * A vip equal to this code keeps nativeGetNemInfo from calling onNemInfoReceived.
     */
    public static final String ERROR_IP_CODE = "0";
    public static final String VPN_FIRST_LOGIN_RESULT = "196614";
    /**
     * Each analyzeRouteList call appends to these public lists, so entries from earlier calls stay
     * in them.
     */
    public static List<RouteModel> routeList = new ArrayList<>();
    public static List<String> dnsserverList = new ArrayList<>();
    public static List<RouteModel> exceptionList = new ArrayList<>();
    /**
     * Values of the "func" field that pushJNICallback dispatches on; a message with any other
     * value is ignored.
     */
    private static final String VPN_FIRST_CONNECT_RESULT = "firstConnect_result";
    private static final String VPN_MODIFY_PASSWORD_RESULT = "ssl_ModifyPWD_result";
    private static final String VPN_SIM_CHECK_RESULT = "ssl_SimCheck_result";
    private static final String VPN_NET_EXPEND_RESULT = "cnem_start_result";
    private static final String VPN_LOGIN_RESULT = "ssl_login_result";
    private static final String VPN_LOGIN_OUT_RESULT = "logoutResult";
    /**
     * Result codes matched by the first-connect, login, modify-password and network-extension
     * handlers.
     */
    private static final String VPN_FIRST_CONNECT_SUCCESS = "65536";
    private static final String VPN_FIRST_CONNECT_FAIL = "65537";
    private static final String VPN_LOGIN_SUCCESS = "131072";
    private static final String VPN_MODIFY_PASSWORD_SUCCESS_CODE = "262144";
    private static final String VPN_FORCE_EXIT = "720896";
    private static final String VPN_INTERRUPT_RECONNECT_FAIL = "720898";
    private static final String VPN_CONTINUE_FAIL = "720900";
    private static final String VPN_CONTINUE_UDP_FAIL = "458758";
    /**
     * Targets of the native callbacks, set through the register and set methods; a later call
     * replaces the earlier value.
     */
    private static IVpnCallBackPacket packetCallBack;
    private static SslVpnService vpnService;
    private static VpnSmsAuthenticateCallBack vpnSmsAuthenticateCallBack;
    private static VpnNetAuthenticateCallBack vpnNetAuthenticateCallBack;
    private static VpnConnectCallBack vpnConnectCallBack;
    private static VpnModifyPassCallBack vpnModifyPassCallBack;
    /**
     * Overwritten by each non-null nativeGetNemInfo message; vip, mask and gatewayIp are read back
     * through getters.
     */
    private static String vip;
    private static String mask;
    private static String gatewayIp;
    private static String dnsServerNum;
    /**
     * Stays 0 until analyzeRouteList first runs, then holds 1, 2 or 3 according to the route type.
     */
    private static int routeMode;
    /**
     * Holds the DNS list exactly as received and is replaced on each message, while dnsserverList
     * gets the converted form.
     */
    private static List<String> dnsServerListCache = new ArrayList<>();
    private static NemInfoModel nemInfo;

    /**
     * A null message is ignored. A message without "func" or with invalid JSON makes the parser
     * throw JSONException, which is logged here. Each handler gets the whole original string and
     * parses it again into its own model.
     */
    public static void pushJNICallback(String inParam) {
        LogUtil.logDebug(Tag, "native pushJNICallback：" + inParam);
        if (inParam != null) {
            try {
                JSONObject jsonObject = new JSONObject(inParam);
                String func = jsonObject.getString("func");
                if (VPN_MODIFY_PASSWORD_RESULT.equals(func)) {
                    pushJNIModifyPwdResult(inParam);
                } else if (VPN_NET_EXPEND_RESULT.equals(func)) {
                    pushJNINetExpendResult(inParam);
                } else if (VPN_FIRST_CONNECT_RESULT.equals(func)) {
                    pushJNIFirstConnResult(inParam);
                } else if (VPN_LOGIN_RESULT.equals(func)) {
                    pushJNIAuthResult(inParam);
                } else if (VPN_LOGIN_OUT_RESULT.equals(func)) {
                    // Logout needs no fields from the message, so the string is not passed on.
                    pushJNILoginOutResult();
                } else if (VPN_SIM_CHECK_RESULT.equals(func)) {
                    pushJNISmsAuthResult(inParam);
                }
            } catch (JSONException e) {
                LogUtil.logErrorWithThrowable(Tag, "pushJNICallback has a error.", e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the login flag and reports success only on VPN_LOGIN_SUCCESS; every other result counts
     * as failure. With no SMS listener registered, neither the flag nor any listener is touched.
     */
    public static void pushJNISmsAuthResult(String smsAuthResult) {
        LogUtil.logDebug(Tag, "短信验证回调");
        if (smsAuthResult != null) {
            FirstCallBackMsgModel callbackModel = JsonUtil.fromJson(smsAuthResult, FirstCallBackMsgModel.class);
            LogUtil.logDebug(Tag, "短信认证认证状态码" + callbackModel.getResult());
            if (VPN_LOGIN_SUCCESS.equals(callbackModel.getResult())) {
                if (vpnSmsAuthenticateCallBack != null) {
                    LogUtil.logDebug(Tag, "短信认证认证状态码-成功" + callbackModel.getResult());
                    haveLoginSusess = true;
                    vpnSmsAuthenticateCallBack.onSmsAuthSuccess();
                }
            } else if (vpnSmsAuthenticateCallBack != null) {
                LogUtil.logDebug(Tag, "短信认证认证状态码-失败" + callbackModel.getResult());
                haveLoginSusess = false;
                vpnSmsAuthenticateCallBack.onSmsAuthFail();
            }
        }

    }

    /**
     * The login flag is cleared before the remote call, so it stays cleared even when cleanSession
     * throws RemoteException.
     */
    public static void pushJNILoginOutResult() {
        try {
            LogUtil.logError(Tag, "退出登录");
            haveLoginSusess = false;
            VpnApp.getInstance().getVpnBinder().cleanSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The type argument is not used; a socket of -1 or an unregistered service makes the call do
     * nothing.
     */
    public static void nativeProtectVpnScoket(int type, int socket) {
        if (vpnService != null && socket != -1) {
            LogUtil.logDebug(Tag, "回调socket" + socket);
            vpnService.protect(socket);
        }

    }

    /**
     * Passes a tunnel packet up unchanged; a packet callback must be registered first, as
     * packetCallBack is used without a null check.
     */
    public static void nativeSSLRevcPacket(byte[] buff, int packetLen) {
        LogUtil.logInfo("JniCallBack", "收取IP数据包," + packetLen + "响应IP数据包长度");
        packetCallBack.onPacketReceived(buff, packetLen);
    }

    /**
     * With a null message the stored state stays as before, but the listener check below still
     * runs on the old vip.
     */
    public static void nativeGetNemInfo(String json) {
        LogUtil.logDebug(Tag, "native开启网络扩展成功同时下发路由信息：" + json);
        if (json != null) {
            nemInfo = JsonUtil.fromJson(json, NemInfoModel.class);
            vip = nemInfo.getVip();
            mask = nemInfo.getMask();
            gatewayIp = nemInfo.getGatewayIp();
            dnsServerNum = nemInfo.getDNSServerNum();
            // The raw list is kept as well; analyzeRouteList below converts the same entries into
            // dnsserverList.
            dnsServerListCache = nemInfo.getDNSServerList();
            analyzeRouteList(nemInfo);
        }

        // Example: vip "0" suppresses the call, while a vip never set is null, and since
        // "0".equals(null) is false the listener is still called.
        if (vpnConnectCallBack != null && !ERROR_IP_CODE.equals(vip)) {
            vpnConnectCallBack.onNemInfoReceived();
        }

    }

    /**
     * Entries arrive as decimal strings parsed with Long.parseLong before IpConverter.toIpString.
     * A non-numeric entry throws NumberFormatException, which nativeGetNemInfo does not catch.
     */
    public static void analyzeRouteList(NemInfoModel model) {
        if (model != null) {
            if (model.getDNSServerList() != null) {
                for (int i = 0; i < model.getDNSServerList().size(); ++i) {
                    String ip = IpConverter.toIpString(Long.parseLong(model.getDNSServerList().get(i)));
                    dnsserverList.add(ip);
                }
            }

            // Exception routes are read regardless of the route type.
            if (model.getExceptionRoute() != null) {
                for (int i = 0; i < model.getExceptionRoute().size(); ++i) {
                    RouteModel route = new RouteModel();
                    String ip = IpConverter.toIpString(Long.parseLong(model.getExceptionRoute().get(i).getVip()));
                    LogUtil.logDebug(Tag, ip + " 例外路由ip");
                    route.setVip(ip);
                    String rawMask = model.getExceptionRoute().get(i).getMask();
                    String maskAsIp = IpConverter.toIpString(Long.parseLong(rawMask));
                    LogUtil.logDebug(Tag, maskAsIp + " 例外路由掩码");
                    // The route keeps the raw numeric mask while its vip holds the converted form;
                    // maskAsIp above serves only the log.
                    route.setMask(rawMask);
                    exceptionList.add(route);
                }
            }

            // The route table is read only for route type "1". Type "1" gives mode 1 with or
            // without a table, "2" gives 2, and any other value, null included, gives 3.
            if ("1".equals(model.getRouteType()) && model.getRouteTable() != null) {
                for (int i = 0; i < model.getRouteTable().size(); ++i) {
                    RouteModel route = new RouteModel();
                    String ip = IpConverter.toIpString(Long.parseLong(model.getRouteTable().get(i).getVip()));
                    LogUtil.logDebug(Tag, ip + "目标ip");
                    LogUtil.logDebug(Tag, model.getRouteTable().get(i).getVip() + "长整形ip");
                    route.setVip(ip);
                    String rawMask = model.getRouteTable().get(i).getMask();
                    String maskAsIp = IpConverter.toIpString(Long.parseLong(rawMask));
                    LogUtil.logDebug(Tag, maskAsIp + "掩码");
                    LogUtil.logDebug(Tag, model.getRouteTable().get(i).getMask() + "长整形掩码");
                    route.setMask(rawMask);
                    routeList.add(route);
                }

                routeMode = 1;
            } else if ("1".equals(model.getRouteType())) {
                routeMode = 1;
            } else if ("2".equals(model.getRouteType())) {
                routeMode = 2;
            } else {
                routeMode = 3;
            }
        }

    }

    /**
     * The modify-password listener must be registered first, as it is used without a null check; a
     * null message does nothing.
     */
    public static void pushJNIModifyPwdResult(String inParam) {
        LogUtil.logDebug(Tag, "修改密码回调");
        if (inParam != null) {
            FirstCallBackMsgModel callbackModel = JsonUtil.fromJson(inParam, FirstCallBackMsgModel.class);
            LogUtil.logDebug(Tag, "修改密码状态码" + callbackModel.getResult());
            if (VPN_MODIFY_PASSWORD_SUCCESS_CODE.equals(callbackModel.getResult())) {
                vpnModifyPassCallBack.onModifyPassSuccess();
            } else if (VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE.equals(callbackModel.getResult())) {
                vpnModifyPassCallBack.onModifyPassFail(VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE);
            } else if (VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE.equals(callbackModel.getResult())) {
                vpnModifyPassCallBack.onModifyPassFail(VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE);
            } else if (VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE.equals(callbackModel.getResult())) {
                vpnModifyPassCallBack.onModifyPassFail(VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE);
            } else if (VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE.equals(callbackModel.getResult())) {
                vpnModifyPassCallBack.onModifyPassFail(VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE);
            } else {
                vpnModifyPassCallBack.onModifyPassFail(VPN_MODIFY_PASSWORD_OTHER_ERROR_CODE);
            }
        }

    }

    /**
     * Set true by SMS success and by a successful or first-login result, cleared by SMS failure
     * and logout; read through getLoginState.
     */
    public static boolean haveLoginSusess = false;

    /**
     * On success the alarm fields pick the path. Notice "0" with a non-zero time gives that time
     * in seconds. Notice "1" with time "0" gives -2 when modifying is enabled, otherwise the
     * weak-expiry code. All "0" with enable "2" counts as first login; every other mix gives alarm
     * 0. Nothing is reported when no login listener is registered.
     */
    public static void pushJNIAuthResult(String inParam) {
        LogUtil.logDebug(Tag, "登录验证回调:");
        // Both the message and the listener must be present; otherwise the result is dropped and
        // the login flag keeps its value.
        if (inParam != null && vpnNetAuthenticateCallBack != null) {
            SecondCallBackLogin login = JsonUtil.fromJson(inParam, SecondCallBackLogin.class);
            int second;
            if (VPN_LOGIN_SUCCESS.equals(login.getResult())) {
                if (vpnNetAuthenticateCallBack != null) {
                    haveLoginSusess = true;
                    // The alarm fields are compared as strings and the numeric ones parsed with
                    // Integer.parseInt. A non-numeric value throws NumberFormatException, which
                    // the JSONException handler in pushJNICallback does not catch.
                    if ("0".equals(login.getContent().getPwAlarmNotice()) && !"0".equals(login.getContent().getPwAlarmTime())) {
                        // Example: notice "0", time "30" and enable "1" give onPasswordAlarm(30,
                        // 1).
                        second = Integer.parseInt(login.getContent().getPwAlarmTime());
                        vpnNetAuthenticateCallBack.onPasswordAlarm(second, Integer.parseInt(login.getContent().getEnableModifyPW()));
                    } else if ("1".equals(login.getContent().getPwAlarmNotice()) && "0".equals(login.getContent().getPwAlarmTime())) {
                        if ("1".equals(login.getContent().getEnableModifyPW())) {
                            vpnNetAuthenticateCallBack.onPasswordAlarm(-2, Integer.parseInt(login.getContent().getEnableModifyPW()));
                        } else {
                            vpnNetAuthenticateCallBack.onLoginResult(LOGIN_USEREXPIREWEAK_ERROR);
                        }
                    } else if (!"0".equals(login.getContent().getPwAlarmNotice()) || !"0".equals(login.getContent().getPwAlarmTime()) || !"2".equals(login.getContent().getEnableModifyPW())) {
                        vpnNetAuthenticateCallBack.onPasswordAlarm(0, Integer.parseInt(login.getContent().getEnableModifyPW()));
                    } else {
                        vpnNetAuthenticateCallBack.onLoginResult(VPN_FIRST_LOGIN_RESULT);
                    }
                }
            } else if (VPN_FIRST_LOGIN_RESULT.equals(login.getResult())) {
                if (vpnNetAuthenticateCallBack == null) {
                    return;
                }

                haveLoginSusess = true;
                vpnNetAuthenticateCallBack.onLoginResult(VPN_FIRST_LOGIN_RESULT);
            } else if (VPN_LOGIN_SMSCHECK_WARNING.equals(login.getResult())) {
                vpnNetAuthenticateCallBack.onLoginResult(VPN_LOGIN_SMSCHECK_WARNING);
            } else if (VPN_VERIFY_SERVER_LOGIN_RESULT.equals(login.getResult())) {
                vpnNetAuthenticateCallBack.onLoginResult(VPN_VERIFY_SERVER_LOGIN_RESULT);
            } else if (LOGIN_USEREXPIREWEAK_ERROR.equals(login.getResult()) || VPN_LOGIN_USEREXPIRESTRONG_ERROR.equals(login.getResult())) {
                vpnNetAuthenticateCallBack.onLoginResult(LOGIN_USEREXPIREWEAK_ERROR);
            } else if (vpnNetAuthenticateCallBack != null) {
                vpnNetAuthenticateCallBack.onLoginResult(VPN_LOGIN_FAIL);
            }
        }

    }

    /**
     * equals is called on the result string, so a message without a result throws
     * NullPointerException. Any value other than VPN_FIRST_CONNECT_SUCCESS reports failure.
     */
    public static void pushJNIFirstConnResult(String inParam) {
        LogUtil.logDebug(Tag, "首次连接回调:");
        if (inParam != null) {
            SecondCallBackFirstConn firstConnResult = JsonUtil.fromJson(inParam, SecondCallBackFirstConn.class);
            if (firstConnResult.getResult().equals(VPN_FIRST_CONNECT_SUCCESS)) {
                if (vpnConnectCallBack != null) {
                    // Mode codes are 5 for a busy detect result, otherwise 0 to 3 for the matching
                    // authentication-type constant and 4 for any other type. The gateway IP and
                    // port lists are passed on as read.
                    if (SERVER_IS_BUSY.equals(firstConnResult.getContent().getDetectResult())) {
                        vpnConnectCallBack.onFirstConnectSuccess(5, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    } else if (USER_NAME_AUTH_MODE.equals(firstConnResult.getContent().getCauthType())) {
                        vpnConnectCallBack.onFirstConnectSuccess(0, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    } else if (USER_CERT_AUTH_MODE.equals(firstConnResult.getContent().getCauthType())) {
                        vpnConnectCallBack.onFirstConnectSuccess(1, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    } else if (USER_CERT_PASSWORD_AUTH_MODE.equals(firstConnResult.getContent().getCauthType())) {
                        vpnConnectCallBack.onFirstConnectSuccess(2, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    } else if (USER_NAME_CERT_AUTH_MODE.equals(firstConnResult.getContent().getCauthType())) {
                        vpnConnectCallBack.onFirstConnectSuccess(3, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    } else {
                        vpnConnectCallBack.onFirstConnectSuccess(4, firstConnResult.getContent().getGatewayListIP(), firstConnResult.getContent().getGatewayListPort());
                    }
                }
            } else if (vpnConnectCallBack != null) {
                vpnConnectCallBack.onFirstConnectFail();
            }
        }

    }

    /**
     * Only the four listed codes get their own listener call, and every other result goes to
     * onNetExpendFail. Nothing is reported without a connect listener.
     */
    public static void pushJNINetExpendResult(String inParam) {
        LogUtil.logDebug(Tag, "网络扩展回调:");
        if (inParam != null) {
            FirstCallBackMsgModel callbackModel = JsonUtil.fromJson(inParam, FirstCallBackMsgModel.class);
            if (vpnConnectCallBack != null) {
                if (VPN_FORCE_EXIT.equals(callbackModel.getResult())) {
                    vpnConnectCallBack.onForceExit();
                } else if (VPN_INTERRUPT_RECONNECT_FAIL.equals(callbackModel.getResult())) {
                    vpnConnectCallBack.onInterruptReconnectFail();
                } else if (VPN_CONTINUE_FAIL.equals(callbackModel.getResult())) {
                    vpnConnectCallBack.onContinueFail();
                } else if (VPN_CONTINUE_UDP_FAIL.equals(callbackModel.getResult())) {
                    vpnConnectCallBack.onContinueUdpFail();
                } else {
                    vpnConnectCallBack.onNetExpendFail();
                }
            }
        }

    }

    public static void registerPacketCallBack(IVpnCallBackPacket callBack) {
        packetCallBack = callBack;
    }

    /**
     * Needed by nativeProtectVpnScoket; until it is set, socket protect requests are ignored.
     */
    public static void registerVpnService(SslVpnService service) {
        vpnService = service;
    }

    public static void setVpnSmsAuthenticateResult(VpnSmsAuthenticateCallBack callBack) {
        vpnSmsAuthenticateCallBack = callBack;
    }

    public static void setVpnNetAuthenticateResult(VpnNetAuthenticateCallBack callBack) {
        vpnNetAuthenticateCallBack = callBack;
    }

    /**
     * The connect listener receives first-connect, network-extension and nemInfo results, and each
     * of those handlers skips the call while it is null.
     */
    public static void setVpnConnectResult(VpnConnectCallBack callBack) {
        vpnConnectCallBack = callBack;
    }

    /**
     * vip, mask and gatewayIp stay null until the first non-null nativeGetNemInfo message.
     */
    public static String getVip() {
        return vip;
    }

    public static String getMask() {
        return mask;
    }

    public static int getRouteMode() {
        return routeMode;
    }

    public static String getGatewayIp() {
        return gatewayIp;
    }

    /**
     * Returns the last parsed model, or null before any message.
     */
    public static NemInfoModel getNem() {
        return nemInfo;
    }

    public static boolean getLoginState() {
        return haveLoginSusess;
    }

    public static void setVpnModifyPassResult(VpnModifyPassCallBack callBack) {
        vpnModifyPassCallBack = callBack;
    }
}
