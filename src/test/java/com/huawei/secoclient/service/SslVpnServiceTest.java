package com.huawei.secoclient.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SslVpnServiceTest {

    @Test
    public void ethernetHeaderIsStrippedFromDownlinkFrames() {
        SslVpnService service = new SslVpnService();
        byte[] frame = new byte[17];
        frame[14] = 0x45;
        frame[16] = 7;
        assertArrayEquals(new byte[] {0x45, 0, 7}, service.stripEthernetHeader(frame));
        assertNull(service.stripEthernetHeader(new byte[14]));
    }
}
