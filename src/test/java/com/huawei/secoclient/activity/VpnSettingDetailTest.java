/*
 * Covers choosing a configuration on the main screen and editing or deleting it on its details
 * screen. rows renders the main list's names, marking the chosen one with *, and a freshly started
 * main screen is used to show what was kept. The edit test changes the gateway, tunnel mode,
 * certificate, two switches and auto-load, then checks the saved model, the auto-login list in
 * prefs and the stored certificate list; the delete test removes rows one by one and follows where
 * the choice goes.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.CertStore;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.PrefsUtil;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.huawei.secoclient.activity.ConfigFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a configuration on the main screen, and editing or deleting it in its details.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingDetailTest {

    /**
     * Prefs key holding the auto-login configurations as a JSON list.
     */
    private static final String AUTO = "com.huewei.secolient.auto";

    @After
    public void tearDown() {
        // Clears the connect result held in JniCallBack so it does not carry into later tests.
        JniCallBack.setVpnConnectResult(null);
    }

    /**
     * Clicks the detail button of the row at position and returns the details screen it started.
     */
    private static UnConnectedVpnSettingDetailActivity details(MainActivity main, int position) {
        row(main, R.id.vpn_setting_list, position).findViewById(R.id.btn_vpn_detail).performClick();
        return open(main, UnConnectedVpnSettingDetailActivity.class);
    }

    @Test
    public void savedDetailsReplaceTheRowAndLeaveAutoLogin() throws Exception {
        // The certificate file must exist so it can be picked on the details screen.
        cert("client.p12");
        VpnSettingModel auto = config("B", false);
        auto.setAutoLoad(true);
        // B is stored in the auto-login list before the main screen starts, and it is expected to
        // be removed once auto-load is cleared.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), AUTO, JsonUtil.toJson(Arrays.asList(auto)));
        MainActivity main = start(config("A", false), auto, config("C", true));
        // Clicking row 1 moves the * from C to B.
        row(main, R.id.vpn_setting_list, 1).performClick();
        assertEquals("A B* C ", rows(main));

        UnConnectedVpnSettingDetailActivity details = details(main, 1);
        ServerAddrActivity gateways = tap(details, R.id.rl_server_addr, ServerAddrActivity.class);
        addGateway(gateways, "localhost", "8443");
        row(gateways, R.id.server_list, 0).performClick();
        back(details, gateways);
        TunnelModelChooseActivity tunnel = tap(details, R.id.rl_tunnel, TunnelModelChooseActivity.class);
        click(tunnel, R.id.rbt_fast);
        click(tunnel, R.id.toolbar_right_title);
        back(details, tunnel);
        click(details, R.id.cbx_cert_choose);
        pick(details, R.id.rl_cert_choose, "client.p12");
        type(details, R.id.ed_cert_password, "secret1");
        click(details, R.id.cbx_routecover);
        click(details, R.id.cbx_tcp_buffer);
        CheckBox autoLoad = (CheckBox) details.findViewById(R.id.cbx_auto_load);
        // The auto-load box shows B as checked, in line with its auto-load flag set above.
        assertTrue(autoLoad.isShown() && autoLoad.isChecked());
        click(details, R.id.cbx_auto_load);
        click(details, R.id.toolbar_right_title);
        back(main, details);

        // Saving leaves the order and the choice as they were.
        assertEquals("A B* C ", rows(main));
        VpnSettingModel s = (VpnSettingModel) ((ListView) start().findViewById(R.id.vpn_setting_list)).getItemAtPosition(1);
        // Expected values: localhost:8443 picked from the list, tunnel mode 1 after choosing fast,
        // the picked certificate, route cover and TCP buffer each 1 after one click, and auto-load
        // false.
        assertEquals("localhost:8443 1 client.p12 1 1 false", s.getConnectIp() + ":" + s.getConnectPort() + " "
                + s.getTunnelMold() + " " + s.getCertName() + " " + s.getRouteCover() + " " + s.getTCPBufferSize()
                + " " + s.isAutoLoad());
        // Clearing auto-load removed B, the only entry, leaving an empty list.
        assertEquals("[]", PrefsUtil.get(main, AUTO, ""));
        assertEquals("client.p12", new CertStore(main, "secoClientVpn").getCertList("com.leagsoft.uniconnect.cert").get(0).getName());
    }

    /**
     * Confirms the logout button's dialog with the positive button and returns to the main screen.
     */
    private static void delete(MainActivity main, int position) {
        UnConnectedVpnSettingDetailActivity details = details(main, position);
        click(details, R.id.btn_logout);
        press(DialogInterface.BUTTON_POSITIVE);
        back(main, details);
    }

    @Test
    public void deletingKeepsOrMovesTheChoice() {
        MainActivity main = start(config("A", true), config("B", false), config("C", false));
        row(main, R.id.vpn_setting_list, 2).performClick();
        // The choice is kept: a new main screen shows it.
        assertEquals("A B C* ", rows(start()));
        // Deleting B moves C to index 1 and keeps it chosen.
        delete(main, 1);
        assertEquals("A C* ", rows(main));
        // Deleting C, the chosen row, moves the choice to A.
        delete(main, 1);
        assertEquals("A* ", rows(start()));
        delete(main, 0);
        assertEquals("", rows(start()));
        // With no configuration left, the connect box is not clickable and a click starts no
        // activity.
        CheckBox connect = (CheckBox) main.findViewById(R.id.cbx_Connect);
        assertFalse(connect.isClickable());
        connect.performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
