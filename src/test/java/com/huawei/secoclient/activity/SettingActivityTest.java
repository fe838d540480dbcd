/*
 * Checks that the Settings switch for verifying trusted servers is kept and that both login
 * screens send it as deviceCACheck. verifyBox builds a settings screen and replaces the app's
 * vpnBinder with a proxy that records the argument of every login call in sent; sentCheck clicks a
 * screen's login button and reads deviceCACheck from that recorded JSON. The binder is replaced
 * again with each new settings screen, so a login screen built after verifyBox sends to the
 * recording proxy.
 */
package com.huawei.secoclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.huawei.secoclient.api.EmmApi;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.JsonUtil;
import com.leagsoft.uniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

/**
 * Verify trusted servers: the Settings switch is kept and both login screens send it as the
 * login request's deviceCACheck.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** The last login request the screens handed to the service binder. */
    private String sent;

    /**
     * Returns the switch of a newly built settings screen; calling it a second time shows whether
     * the earlier setting was kept.
     */
    private CheckBox verifyBox() {
        SettingActivity setting = buildActivity(SettingActivity.class).setup().get();
        // The service binding has been delivered by now; record what the screens send to it.
        ReflectionHelpers.setField(VpnApp.getInstance(), "vpnBinder", Proxy.newProxyInstance(
                EmmApi.class.getClassLoader(), new Class<?>[]{EmmApi.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("login".equals(method.getName())) {
                            sent = (String) args[0];
                        }
                        // Every EmmApi method called through the proxy, login included, gets "0"
                        // back.
                        return "0";
                    }
                }));
        return (CheckBox) setting.findViewById(R.id.cbx_verify_trusted_servers);
    }

    private String sentCheck(Activity login) {
        // Clearing sent first means the value parsed below comes from this click and not from an
        // earlier login.
        sent = null;
        login.findViewById(R.id.bt_login).performClick();
        return JsonUtil.fromJson(sent, JsonObject.class).get("deviceCACheck").getAsString();
    }

    /**
     * The user name, password and privacy box are filled in before the click so that the login
     * request is sent.
     */
    private String passwordLoginCheck(VpnSettingModel vpn) {
        Activity login = buildActivity(LoginActivity.class, new Intent().putExtra("vpnDetails", vpn)).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("frank");
        ((EditText) login.findViewById(R.id.et_password)).setText("Frank@2024");
        ((CheckBox) login.findViewById(R.id.cbx_user_privacy)).setChecked(true);
        return sentCheck(login);
    }

    @Test
    public void verifySwitchIsKeptAndSentByBothLogins() {
        VpnSettingModel vpn = new VpnSettingModel();
        vpn.setConnectIp("127.0.0.1");
        vpn.setConnectPort("8443");
        vpn.setCertName("client.p12");
        CheckBox box = verifyBox();
        // The switch starts off, and the request carries "0".
        assertFalse(box.isChecked());
        assertEquals("0", passwordLoginCheck(vpn));

        box.performClick();
        // Clicking on the first settings screen turns it on; a newly built screen shows it
        // checked, so the value was kept.
        assertTrue(verifyBox().isChecked());
        assertEquals("1", passwordLoginCheck(vpn));
        // The name-and-certificate login with CauthType 1 sends the same "1".
        assertEquals("1", sentCheck(buildActivity(NameAndCertLoginActivity.class,
                new Intent().putExtra("vpnDetails", vpn).putExtra("CauthType", 1)).setup().get()));
    }
}
