/*
 * Checks two SslVpnService behaviors: removing the 14-byte Ethernet header from downlink frames,
 * and closing the tunnel descriptor when the service is destroyed.
 */
package com.huawei.secoclient.service;

import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SslVpnServiceTest {

    @Test
    public void ethernetHeaderIsStrippedFromDownlinkFrames() {
        SslVpnService service = new SslVpnService();
        byte[] frame = new byte[17];
        frame[14] = 0x45;
        frame[16] = 7;
        // In a 17-byte frame only bytes 14 to 16 survive, giving {0x45, 0, 7}. A frame of exactly
        // 14 bytes has nothing after the header and yields null.
        assertArrayEquals(new byte[] {0x45, 0, 7}, service.stripEthernetHeader(frame));
        assertNull(service.stripEthernetHeader(new byte[14]));
    }

    @Test
    public void destroyedWithTheTunnelOpenClosesIt() throws Exception {
        // No screen of an earlier test hears the service's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ServiceController<SslVpnService> controller = Robolectric.buildService(SslVpnService.class).create();
        ParcelFileDescriptor tunnel = ParcelFileDescriptor.open(File.createTempFile("tun", null),
                ParcelFileDescriptor.MODE_READ_WRITE);
        // vnetFd is set directly to a temporary file's descriptor, so destroy is exercised without
        // a real VPN interface. After destroy the descriptor reports valid() false.
        ReflectionHelpers.setField(controller.get(), "vnetFd", tunnel);
        controller.destroy();
        assertFalse(tunnel.getFileDescriptor().valid());
    }
}
