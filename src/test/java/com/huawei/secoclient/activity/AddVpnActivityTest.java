/*
 * Robolectric tests that start on MainActivity, open AddVpnActivity from its add button and walk
 * through the pickers the add screen uses: gateways, tunnel, mode and certificates. After saving,
 * each test checks the main list, the configuration list kept in the "secoClientVpn" store, and
 * the certificate list under its own key. The refusal test fixes the order in which the save
 * checks fire. It also fixes the limit of sixteen configurations. Static connect state in
 * JniCallBack is cleared after each test.
 */
package com.huawei.secoclient.activity;

import android.widget.ListView;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.CertStore;
import com.leagsoft.uniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.huawei.secoclient.activity.ConfigFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a configuration from the main screen's add button, with every picker it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AddVpnActivityTest {

    /**
     * The connect result goes through JniCallBack's static setter, so it outlives a single test;
     * it is reset to null after every test.
     */
    @After
    public void tearDown() {
        JniCallBack.setVpnConnectResult(null);
    }

    @Test
    public void addedConfigurationIsSelectedOnMainAndStored() throws Exception {
        // Three certificate files are placed for the pickers: one for the client certificate row,
        // and the encryption and signature pair for the GM rows.
        cert("client.p12");
        cert("enc.p12");
        cert("sig.p12");
        MainActivity main = start();
        AddVpnActivity add = tap(main, R.id.tv_add_vpn_setting, AddVpnActivity.class);
        type(add, R.id.et_connect_name, "Office");
        ServerAddrActivity gateways = tap(add, R.id.rl_server_addr, ServerAddrActivity.class);
        // The gateway is added on the gateway screen, then row 0 is tapped to choose it; back()
        // returns to the add screen with that screen's result.
        addGateway(gateways, "127.0.0.1", "443");
        row(gateways, R.id.server_list, 0).performClick();
        back(add, gateways);
        TunnelModelChooseActivity tunnel = tap(add, R.id.rl_tunnel, TunnelModelChooseActivity.class);
        click(tunnel, R.id.rbt_safe);
        click(tunnel, R.id.toolbar_right_title);
        back(add, tunnel);
        VpnMoldSelectActivity mold = tap(add, R.id.rl_mold, VpnMoldSelectActivity.class);
        // The mode screen is confirmed without a change, so its default is kept; the stored mode
        // is read back below as "SSL".
        click(mold, R.id.toolbar_right_title);
        back(add, mold);
        click(add, R.id.cbx_cert_choose);
        pick(add, R.id.rl_cert_choose, "client.p12");
        // Picking a certificate must reveal the password row before a password can be typed.
        assertTrue(add.findViewById(R.id.rl_cert_password).isShown());
        type(add, R.id.ed_cert_password, "secret1");
        click(add, R.id.cbx_algorithm);
        pick(add, R.id.rl_gm_enc, "enc.p12");
        pick(add, R.id.rl_gm_sig, "sig.p12");
        // Route cover and TCP buffer are ticked here; the stored model reads both back as 1.
        click(add, R.id.cbx_routecover);
        click(add, R.id.cbx_tcp_buffer);
        click(add, R.id.toolbar_right_title);
        back(main, add);

        // The main list must show the new configuration alone, in the text form built by rows().
        assertEquals("Office* ", rows(main));
        // A new main screen reads what the store kept.
        MainActivity again = start();
        // A fresh main screen reads its list from storage, so item 0 reflects what was saved, not
        // what the first screen still holds in memory.
        VpnSettingModel s = (VpnSettingModel) ((ListView) again.findViewById(R.id.vpn_setting_list)).getItemAtPosition(0);
        // The fields are, in order: name, gateway and port, tunnel mold 0, mode SSL, certificate
        // name, GM flag, route cover and TCP buffer as 1, and selected.
        assertEquals("Office 127.0.0.1:443 0 SSL client.p12 1 1 1 true", s.getConnectName() + " " + s.getConnectIp() + ":"
                + s.getConnectPort() + " " + s.getTunnelMold() + " " + s.getMode() + " " + s.getCertName() + " "
                + s.getGmAlgorithm() + " " + s.getRouteCover() + " " + s.getTCPBufferSize() + " " + s.isSelected());
        // The GM pair is stored as full paths inside the "cert" folder, not as bare names.
        assertTrue(s.getGmEncCertPath().endsWith("/cert/enc.p12") && s.getGmSigCertPath().endsWith("/cert/sig.p12"));
        // The certificate password is stored encrypted; nativeDecryptData must give back the typed
        // "secret1".
        CertInfoModel cert = new CertStore(again, "secoClientVpn").getCertList("com.leagsoft.uniconnect.cert").get(0);
        assertEquals("client.p12 secret1", cert.getName() + " " + VpnConfiguration.nativeDecryptData(cert.getPassword()));
    }

    /**
     * Opens a new add screen with a gateway typed straight into its field and client.p12 picked
     * with its password, but the name is left empty for the caller.
     */
    private static AddVpnActivity withCertificate(MainActivity main) {
        AddVpnActivity add = tap(main, R.id.tv_add_vpn_setting, AddVpnActivity.class);
        type(add, R.id.et_gateway_add, "127.0.0.1");
        click(add, R.id.cbx_cert_choose);
        pick(add, R.id.rl_cert_choose, "client.p12");
        type(add, R.id.ed_cert_password, "secret1");
        return add;
    }

    @Test
    public void certificateIsSavedAsTheBoxLeavesIt() throws Exception {
        cert("client.p12");
        MainActivity main = start();
        // Refused for its name, then saved with the box unticked: no certificate.
        AddVpnActivity add = withCertificate(main);
        refused(add, R.string.please_input_connect_name);
        click(add, R.id.cbx_cert_choose);
        type(add, R.id.et_connect_name, "Home");
        click(add, R.id.toolbar_right_title);
        back(main, add);
        // Unticked and ticked again: the picked certificate, under its own name.
        add = withCertificate(main);
        // Unticking and ticking again must keep the earlier pick, so "Office" is saved with
        // client.p12.
        click(add, R.id.cbx_cert_choose);
        click(add, R.id.cbx_cert_choose);
        type(add, R.id.et_connect_name, "Office");
        click(add, R.id.toolbar_right_title);
        back(main, add);

        CertStore store = new CertStore(main, "secoClientVpn");
        StringBuilder saved = new StringBuilder();
        for (VpnSettingModel s : store.getVpnList("com.huawei.secoclient.vpn.config")) {
            saved.append(s.getConnectName()).append(" ").append(s.getCertName()).append(";");
        }
        // Saved in this order, "Home" has no certificate name even though one had been picked
        // before its box was unticked.
        assertEquals("Home null;Office client.p12;", saved.toString());
        List<CertInfoModel> certs = store.getCertList("com.leagsoft.uniconnect.cert");
        // Two saves that pick the same certificate leave a single certificate record.
        assertEquals(1, certs.size());
        assertEquals("client.p12", certs.get(0).getName());
    }

    /**
     * Tapping save must raise the given toast and leave the add screen open.
     */
    private static void refused(AddVpnActivity add, int toast) {
        click(add, R.id.toolbar_right_title);
        assertToast(add, toast);
        assertFalse(add.isFinishing());
    }

    @Test
    public void saveIsRefusedUntilEveryCheckPassesAndSixteenAtMost() throws Exception {
        // Fifteen stored configurations, with "Office" first and selected, so one more reaches
        // sixteen, and a seventeenth is then refused.
        VpnSettingModel[] saved = new VpnSettingModel[15];
        for (int i = 0; i < 15; i++) {
            saved[i] = config(i == 0 ? "Office" : "vpn" + i, i == 0);
        }
        cert("client.p12");
        MainActivity main = start(saved);
        AddVpnActivity add = tap(main, R.id.tv_add_vpn_setting, AddVpnActivity.class);

        // The checks fire in this order: empty name, a name already used ("Office"), then a
        // missing gateway address.
        refused(add, R.string.please_input_connect_name);
        type(add, R.id.et_connect_name, "Office");
        refused(add, R.string.add_vpn_name_again);
        type(add, R.id.et_connect_name, "Home");
        refused(add, R.string.please_input_connect_address);

        // The gateway screen can also be opened from the port row. Here it is left with the left
        // toolbar button after a gateway is added, and the next refusal no longer names the
        // address.
        ServerAddrActivity gateways = tap(add, R.id.rl_server_port, ServerAddrActivity.class);
        addGateway(gateways, "127.0.0.1", "8443");
        click(gateways, R.id.toolbar_left_title);
        back(add, gateways);
        // With GM ticked and only the encryption certificate picked, the save is refused;
        // unticking GM removes that check.
        click(add, R.id.cbx_algorithm);
        pick(add, R.id.rl_gm_enc, "client.p12");
        refused(add, R.string.please_select_gm_cert);
        click(add, R.id.cbx_algorithm);

        click(add, R.id.cbx_cert_choose);
        pick(add, R.id.rl_cert_choose, "client.p12");
        // The certificate checks come in this order: no password, a password that does not open
        // the file, then the file gone from disk.
        refused(add, R.string.cert_password_null);
        type(add, R.id.ed_cert_password, "wrong1");
        refused(add, R.string.cert_password_error);
        type(add, R.id.ed_cert_password, "secret1");
        // cert() hands back the file itself, so deleting it lets the missing-file check fire while
        // the picked name stays.
        assertTrue(cert("client.p12").delete());
        refused(add, R.string.cert_file_null);

        // Putting the file back lets this save pass every check.
        cert("client.p12");
        click(add, R.id.toolbar_right_title);
        back(main, add);
        // Fifteen stored configurations plus the new one give sixteen rows.
        assertEquals(16, ((ListView) main.findViewById(R.id.vpn_setting_list)).getCount());
        // A 17th is refused.
        click(main, R.id.tv_add_vpn_setting);
        assertToast(main, R.string.add_vpn_over);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
