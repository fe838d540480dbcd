/*
 * Feeds JSON messages of the form func, result and optional content into
 * JniCallBack.pushJNICallback, and checks which callback of the registered screen listener fires
 * and with what arguments. Listeners, the route and DNS lists and the login flag are static on
 * JniCallBack, so tearDown resets them after each test. Each test records callbacks in order and
 * compares the list's toString at the end.
 */
package com.huawei.secoclient.callBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How the native side's JSON results are dispatched to the screens' callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class JniCallBackTest {
    /**
     * Each callback appends one tag, so both the order of calls and their arguments are checked by
     * a single string comparison.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // Without this reset, a listener or route list left by one test would receive or leak into
        // the next test's messages.
        JniCallBack.routeList.clear();
        JniCallBack.dnsserverList.clear();
        JniCallBack.exceptionList.clear();
        JniCallBack.setVpnConnectResult(null);
        JniCallBack.setVpnNetAuthenticateResult(null);
        JniCallBack.setVpnModifyPassResult(null);
        JniCallBack.haveLoginSusess = false;
    }

    /**
     * Builds the message text; a null content leaves the content key out entirely, e.g. push("x",
     * "0", null) sends {"func":"x","result":"0"}.
     */
    private void push(String func, String result, String content) {
        JniCallBack.pushJNICallback("{\"func\":\"" + func + "\",\"result\":\"" + result + "\""
                + (content == null ? "" : ",\"content\":" + content) + "}");
    }

    @Test
    public void firstConnectAndTunnelResults() {
        JniCallBack.setVpnConnectResult(new VpnConnectCallBack() {
            public void onFirstConnectSuccess(int authType, String ip, String port) {
                calls.add("ok" + authType + ip + ":" + port);
            }
            public void onFirstConnectFail() {
                calls.add("fail");
            }
            public void onNemInfoReceived() {
                calls.add("nem");
            }
            public void onForceExit() {
                calls.add("exit");
            }
            public void onInterruptReconnectFail() {
                calls.add("reconnect");
            }
            public void onContinueFail() {
                calls.add("dhcp");
            }
            public void onContinueUdpFail() {
                calls.add("udp");
            }
            public void onNetExpendFail() {
                calls.add("nef");
            }
        });
        // Per the expected list, CauthType 2 with a gateway gives ok2 with its ip and port.
        // DetectResult 3 with CauthType 0 gives ok5, and CauthType 9 gives ok4, both with null ip
        // and port. Result 65537 gives the fail callback.
        push("firstConnect_result", "65536", "{\"CauthType\":\"2\",\"GatewayListIP\":\"1.2.3.4\",\"GatewayListPort\":\"443\"}");
        push("firstConnect_result", "65536", "{\"DetectResult\":\"3\",\"CauthType\":\"0\"}");
        push("firstConnect_result", "65536", "{\"CauthType\":\"9\"}");
        push("firstConnect_result", "65537", null);
        // These five codes map in turn to exit, reconnect, dhcp, udp and nef in the expected list.
        for (String code : new String[] {"720896", "720898", "720900", "458758", "131072"}) {
            push("cnem_start_result", code, null);
        }
        // An unknown func adds nothing to the calls list.
        push("unknown_func", "0", null);
        // The expected list holds a single nem for these two calls, and the route mode, route list
        // and DNS list checked below come from the second message.
        JniCallBack.nativeGetNemInfo("{\"vip\":\"0\"}");
        JniCallBack.nativeGetNemInfo("{\"vip\":\"167772162\",\"routeType\":\"1\",\"DNSServerList\":[\"167772161\"],"
                + "\"routeTable\":[{\"vip\":\"168427520\",\"mask\":\"4294901760\"}]}");
        assertEquals("[ok21.2.3.4:443, ok5null:null, ok4null:null, fail, exit, reconnect, dhcp, udp, nef, nem]",
                calls.toString());
        assertEquals(1, JniCallBack.getRouteMode());
        assertEquals(1, JniCallBack.routeList.size());
        assertEquals("10.10.0.0", JniCallBack.routeList.get(0).getVip());
        assertEquals("4294901760", JniCallBack.routeList.get(0).getMask());
        assertEquals("[10.0.0.1]", JniCallBack.dnsserverList.toString());
    }

    @Test
    public void loginResultsAndPasswordAlarms() {
        JniCallBack.setVpnNetAuthenticateResult(new VpnNetAuthenticateCallBack() {
            public void onPasswordAlarm(int alarmTime, int enableModifyPw) {
                calls.add("alarm" + alarmTime + "/" + enableModifyPw);
            }
            public void onLoginResult(String resultCode) {
                calls.add(resultCode);
            }
        });
        // Each row is PwAlarmNotice, PwAlarmTime and EnableModifyPW on result 131072, giving the
        // first five expected entries in order. Row 0/7/1 gives alarm7/1, and 1/0/1 gives
        // alarm-2/1. Row 1/0/0 gives login result 196616, 0/0/2 gives 196614, and 0/0/1 gives
        // alarm0/1.
        String[][] alarms = {{"0", "7", "1"}, {"1", "0", "1"}, {"1", "0", "0"}, {"0", "0", "2"}, {"0", "0", "1"}};
        for (String[] alarm : alarms) {
            push("ssl_login_result", "131072", "{\"PwAlarmNotice\":\"" + alarm[0] + "\",\"PwAlarmTime\":\""
                    + alarm[1] + "\",\"EnableModifyPW\":\"" + alarm[2] + "\"}");
        }
        // Result 131072 leaves the login state true.
        assertTrue(JniCallBack.getLoginState());
        // Per the expected list, failure codes pass through unchanged except 196615, reported as
        // 196616, and 196609, reported as 10086.
        for (String code : new String[] {"196614", "196618", "196619", "196615", "196616", "196609"}) {
            push("ssl_login_result", code, null);
        }
        assertEquals("[alarm7/1, alarm-2/1, 196616, 196614, alarm0/1, 196614, 196618, 196619, 196616, 196616, 10086]",
                calls.toString());

        // With no login screen listening, every result is dropped.
        JniCallBack.setVpnNetAuthenticateResult(null);
        // These pushes only have to complete with no listener registered; the calls list is not
        // checked again.
        for (String code : new String[] {"196618", "196619", "196616"}) {
            push("ssl_login_result", code, null);
        }
    }

    @Test
    public void modifyPasswordAndSmsResults() {
        JniCallBack.setVpnModifyPassResult(new VpnModifyPassCallBack() {
            public void onModifyPassSuccess() {
                calls.add("changed");
            }
            public void onModifyPassFail(String errorCode) {
                calls.add(errorCode);
            }
        });
        // 262144 gives changed and the next four codes are passed on unchanged, while 262145 is
        // reported as 262999.
        for (String code : new String[] {"262144", "262157", "262156", "262155", "262152", "262145"}) {
            push("ssl_ModifyPWD_result", code, null);
        }
        assertEquals("[changed, 262157, 262156, 262155, 262152, 262999]", calls.toString());

        JniCallBack.setVpnSmsAuthenticateResult(new VpnSmsAuthenticateCallBack() {
            public void onSmsAuthSuccess() {
                calls.add("sms ok");
            }
            public void onSmsAuthFail() {
                calls.add("sms fail");
            }
        });
        // Only the login state is asserted here: 131072 sets it true and 196609 sets it false.
        push("ssl_SimCheck_result", "131072", null);
        assertTrue(JniCallBack.getLoginState());
        push("ssl_SimCheck_result", "196609", null);
        assertFalse(JniCallBack.getLoginState());
        // tearDown does not reset the SMS listener, so the test clears it itself.
        JniCallBack.setVpnSmsAuthenticateResult(null);
    }
}
