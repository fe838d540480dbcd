/*
 * Walks the gateway list behind the add screen: adding, refusing, editing and deleting rows,
 * picking one back into the add screen, and turning on the preferred switch, which stands for the
 * whole list. The configuration is then saved and connected, and the address on the started login
 * screen shows which gateway was reached. A second test types into the port field, whose input
 * filter keeps the text within 0 to 65535.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static com.huawei.secoclient.activity.ConfigFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway list behind the add screen's gateway rows, and a preferred list connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddrActivityTest {

    @After
    public void tearDown() {
        // Clears the connect result held in JniCallBack, so a result from this class's connect
        // does not carry into later tests.
        JniCallBack.setVpnConnectResult(null);
    }

    @Test
    public void gatewayListEditsAndPreferredListConnectsThroughAll() throws Exception {
        MainActivity main = start();
        AddVpnActivity add = tap(main, R.id.tv_add_vpn_setting, AddVpnActivity.class);
        type(add, R.id.et_connect_name, "Backup");
        ServerAddrActivity gateways = tap(add, R.id.rl_server_addr, ServerAddrActivity.class);
        // With no gateways listed, the preferred switch does not stay checked and a dialog reports
        // the empty list.
        click(gateways, R.id.cbx_preferred);
        assertFalse(((CheckBox) gateways.findViewById(R.id.cbx_preferred)).isChecked());
        assertEquals(gateways.getString(R.string.remote_gateway_address_list_null), dialogMessage());
        AddServerAddrActivity form = tap(gateways, R.id.toolbar_right_title, AddServerAddrActivity.class);
        // vpn..example has an empty label between the dots; the form refuses it and stays open.
        type(form, R.id.et_gateway_add, "vpn..example");
        type(form, R.id.et_port, "443");
        click(form, R.id.toolbar_right_title);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.not_mather_ip_remind), dialogMessage());
        addGateway(gateways, "10.1.2.3", "443");
        addGateway(gateways, "vpn.example.com", "443");
        addGateway(gateways, "10.9.9.9", "1");
        addGateway(gateways, "10.1.2.3", "8443");
        assertToast(gateways, R.string.add_server_addr_again);
        // A row's edit button asks: negative modifies, positive deletes.
        row(gateways, R.id.server_list, 1).findViewById(R.id.btn_server_addr_edit).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        AddServerAddrActivity edit = open(gateways, AddServerAddrActivity.class);
        assertEquals("vpn.example.com", text(edit, R.id.et_gateway_add));
        type(edit, R.id.et_gateway_add, "127.0.0.1");
        type(edit, R.id.et_port, "8443");
        click(edit, R.id.toolbar_right_title);
        back(gateways, edit);
        row(gateways, R.id.server_list, 2).findViewById(R.id.btn_server_addr_edit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ((ListView) gateways.findViewById(R.id.server_list)).getCount());
        assertEquals("127.0.0.1:8443", ((TextView) row(gateways, R.id.server_list, 1)
                .findViewById(R.id.tv_server_addr_port)).getText().toString());

        // Leaving without a choice takes the first row; the list comes back for a tapped row.
        click(gateways, R.id.toolbar_left_title);
        back(add, gateways);
        assertEquals("10.1.2.3:443", text(add, R.id.et_gateway_add) + ":" + text(add, R.id.et_port));
        // Tapping the port row opens the same list, and tapping a row sends its address and port
        // back.
        gateways = tap(add, R.id.rl_server_port, ServerAddrActivity.class);
        row(gateways, R.id.server_list, 1).performClick();
        back(add, gateways);
        assertEquals("127.0.0.1:8443", text(add, R.id.et_gateway_add) + ":" + text(add, R.id.et_port));
        gateways = tap(add, R.id.rl_server_addr, ServerAddrActivity.class);
        // Now that the list is not empty, the switch can be turned on; the add screen then shows
        // the auto-preferred text and hides the port row.
        click(gateways, R.id.cbx_preferred);
        click(gateways, R.id.toolbar_left_title);
        back(add, gateways);
        assertEquals(add.getString(R.string.enable_auto_preferred), text(add, R.id.et_gateway_add));
        assertFalse(add.findViewById(R.id.rl_server_port).isShown());
        // Saves the configuration and returns to the main screen with it listed.
        click(add, R.id.toolbar_right_title);
        back(main, add);

        // Only the second address names a stand-in gateway: reaching it shows that the request
        // carried "10.1.2.3:443#127.0.0.1:8443".
        click(main, R.id.cbx_Connect);
        // The first activity the connect click starts for a result is answered with RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK, null);
        Intent login = null;
        // The login screen is started later, so the loop idles the main looper every 20 ms and
        // checks for it for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; login == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            login = next == null ? null : next.intent;
        }
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        VpnSettingModel vpn = (VpnSettingModel) login.getSerializableExtra("vpnDetails");
        // The gateway that was reached is the second address in the list.
        assertEquals("127.0.0.1:8443", vpn.getConnectIp() + ":" + vpn.getConnectPort());
    }

    @Test
    public void portFieldTakesOnlyPortsWithin0To65535() {
        AddServerAddrActivity form = Robolectric.buildActivity(AddServerAddrActivity.class).setup().get();
        EditText port = (EditText) form.findViewById(R.id.et_port);
        // Characters are appended one at a time, as if typed, so the filter sees each one.
        for (char c : "65536".toCharArray()) {
            port.getText().append(c);
        }
        // The final 6 would make 65536, above 65535, so it is refused and 6553 stays.
        assertEquals("6553", port.getText().toString());
        port.getText().append("5");
        // Neither a leading minus nor a letter gets through: the text stays 65535.
        port.getText().insert(0, "-");
        port.getText().append("x");
        assertEquals("65535", port.getText().toString());
        // Typed at the cursor, not at the end: "9" before "5000" would make 95000.
        port.setText("5000");
        port.getText().insert(0, "9");
        // A 1 at index 1 makes 51000, which is within range and kept.
        port.getText().insert(1, "1");
        assertEquals("51000", port.getText().toString());
        // The whole text selected and typed over, then deleted.
        port.getText().replace(0, 5, "8");
        assertEquals("8", port.getText().toString());
        port.getText().delete(0, 1);
        // An empty field is allowed.
        assertEquals("", port.getText().toString());
    }
}
