/*
 * Round-trips VPN setting and certificate lists through CertStore backed by the shared preferences
 * file "store". A new CertStore is created for every read and write, so only what was persisted is
 * seen. Stored passwords come back in a form that VpnConfiguration.nativeDecryptData turns back
 * into the original text.
 */
package com.huawei.secoclient.util;

import android.content.Context;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.mode.CertInfoModel;
import com.huawei.secoclient.mode.ServerAddrMold;
import com.huawei.secoclient.mode.VpnSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * What the store keeps: written by one instance, read back by a new one over the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class CertStoreTest {

    @Test
    public void listsComeBackWholeAndEmptyWhenNothingReadable() {
        Context app = RuntimeEnvironment.getApplication();
        // A key never written, and a value that is not valid JSON, both give an empty list rather
        // than null or an exception.
        assertTrue(new CertStore(app, "store").getVpnList("vpn").isEmpty());
        app.getSharedPreferences("store", Context.MODE_PRIVATE).edit().putString("cert", "{broken").commit();
        assertTrue(new CertStore(app, "store").getCertList("cert").isEmpty());

        VpnSettingModel model = new VpnSettingModel("Office", "8443", "vpn.example.com", 1, "SSL", true, 1, 1,
                "/c/enc.p12", "/c/sig.p12", true, Arrays.asList(new ServerAddrMold("10.1.2.3", "443")));
        model.setCertName("client.p12");
        model.setTCPBufferSize(1);
        model.setAutoLoad(true);
        model.setUserName("alice");
        model.setPassWord("Alice@2024");
        new CertStore(app, "store").saveVpnList("vpn", Arrays.asList(model));
        new CertStore(app, "store").saveCertList("cert", Arrays.asList(new CertInfoModel("client.p12", "secret1")));
        VpnSettingModel back = new CertStore(app, "store").getVpnList("vpn").get(0);
        // Comparing the JSON of the saved and loaded models checks every serialized field at once,
        // including the nested server address list.
        assertEquals(JsonUtil.toJson(model), JsonUtil.toJson(back));
        assertEquals("10.1.2.3", back.getServerAddrMoldList().get(0).getServerAddress());
        // The password read back is not compared as is; decrypting it must give the text passed to
        // setPassWord.
        assertEquals("Alice@2024", VpnConfiguration.nativeDecryptData(back.getPassWord()));
        CertInfoModel cert = new CertStore(app, "store").getCertList("cert").get(0);
        assertEquals("client.p12 secret1", cert.getName() + " " + VpnConfiguration.nativeDecryptData(cert.getPassword()));
        // A save replaces the whole list under its key only.
        new CertStore(app, "store").saveVpnList("vpn", Collections.<VpnSettingModel>emptyList());
        // Saving an empty list under "vpn" leaves the one certificate under "cert" untouched.
        assertTrue(new CertStore(app, "store").getVpnList("vpn").isEmpty());
        assertEquals(1, new CertStore(app, "store").getCertList("cert").size());
    }
}
